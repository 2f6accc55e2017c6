/*
 * The static instance holds the most recently constructed Reporter, which GameUtils.reportEvent
 * uses; report only writes an info log line.
 */
package app.core.util;

import android.content.Context;

import lib.log.Logger;

/**
 * The app's one event reporter: each event it is handed is recorded in the log, by name.
 */
public class Reporter {
    public static Reporter instance;

    public Reporter(Context context) {
        instance = this;
    }

    public void report(String event) {
        Logger.info("report event %s", event);
    }
}
