/*
 * Posts one task to the main looper, which builds the view, reports the fractions step/steps, then
 * calls onViewReady. All of the listener's calls happen inside that task, after load has returned.
 */
package app.core.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.prilarel.minigame.X5WebView;

import lib.log.Logger;

/**
 * Creates the game's web view on the main thread, reporting its progress in steps up to 1, and
 * hands the view on.
 */
public class WebViewLoader {
    public interface Listener {
        void onProgress(double percentage);

        void onViewReady(View view);
    }

    public static void load(final Activity activity, final String url, final int steps, final Listener listener) {
        Logger.debug("WebViewLoader.load %s", url);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                X5WebView view = new X5WebView(activity, null);
                // With steps 4 the listener sees 0.25, 0.5, 0.75 and 1.0; with steps 0 or less it
                // sees no progress but still receives the view.
                for (int step = 1; step <= steps; step++) {
                    listener.onProgress((double) step / steps);
                }
                listener.onViewReady(view);
            }
        });
    }
}
