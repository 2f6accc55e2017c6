/*
 * Reduces the active network to one int so readings can be compared. NETWORK_NONE is -1, below all
 * of ConnectivityManager's TYPE_ constants, which start at 0.
 */
package app.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static final int NETWORK_NONE = -1;

    /**
     * NETWORK_NONE when nothing is connected, else the connected network's type.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as none.
        if (null == info || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType();
    }
}
