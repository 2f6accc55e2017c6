/*
 * Sends all output to android.util.Log under one tag. debug and info format only when arguments
 * are given, so a message containing % with no arguments is logged unchanged; log never formats.
 */
package lib.log;

import android.util.Log;

/**
 * The app's one logger. A message with arguments is a format string; one without is logged as it is.
 */
public class Logger {
    public static final String TAG = "minigame";

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    private static String format(String message, Object[] args) {
        return args.length == 0 ? message : String.format(message, args);
    }
}
