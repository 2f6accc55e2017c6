/*
 * Static helpers: the entry page's address from resources, URL encoding, the device's Android ID,
 * and passing events on to the Reporter.
 */
package app.core.util;

import android.content.Context;
import android.provider.Settings;

import com.prilarel.minigame.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GameUtils {
    public static String getEntryUrl(Context context) {
        return context.getString(R.string.entry_url);
    }

    /**
     * Every Java platform must support UTF-8, so the catch is not expected to run; if it did, the
     * value would come back unencoded. Example: "a b&c" becomes "a+b%26c".
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The context is not used; events are dropped until a Reporter has been constructed and has
     * set its instance.
     */
    public static void reportEvent(Context context, String event) {
        if (null != Reporter.instance) {
            Reporter.instance.report(event);
        }
    }
}
