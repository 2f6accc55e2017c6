/*
 * Sets the immersive full-screen flags again so the game covers the whole display after focus
 * returns, since the system clears them when it shows its bars.
 */
package app.core.util;

import android.app.Activity;
import android.view.View;

public class FocusHelper {
    /**
     * Hides the system bars again: immersive full screen.
     */
    public static void onFocusGained(Activity activity) {
        // The LAYOUT_ flags lay the content out as if the bars were hidden, so the page does not
        // resize when they appear; IMMERSIVE_STICKY lets a swipe show them only for a moment.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
