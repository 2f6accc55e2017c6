/*
 * Gives the page methods for ads, sharing, restarting and readiness. Each method posts a Runnable
 * to MainActivity's shared handler, so the activity, the splash and the ad manager are only
 * touched when that handler runs the task. The three methods without the annotation work in the
 * other direction: Java calls them to notify the page through the activity.
 */
package app.core.util;

import android.webkit.JavascriptInterface;

import com.prilarel.minigame.MainActivity;

import app.rewardads.RewardAdManager;
import lib.log.Logger;

/**
 * The object the page calls as window.JsBridge. Each call is handed to the main thread.
 */
public class JsBridge {
    public final MainActivity activity;
    public final RewardAdManager adManager;

    public JsBridge(MainActivity activity, RewardAdManager adManager) {
        this.activity = activity;
        this.adManager = adManager;
    }

    public void runOnMain(Runnable task) {
        MainActivity.m_Handler.post(task);
    }

    /**
     * The page is up: the splash closes.
     */
    @JavascriptInterface
    public void ready() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The splash is static on MainActivity and cannot be cancelled by the user, so the
                // page's ready call is what closes it.
                MainActivity.mSplashDialog.dismiss();
            }
        });
    }

    @JavascriptInterface
    public void loadAd(final String userId, final String codeId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A load started by the page always asks for a callback, so the page hears the
                // load's result.
                adManager.loadAd(userId, codeId, true);
            }
        });
    }

    @JavascriptInterface
    public void playAd(final String adType, final String codeId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                adManager.playAd(adType, codeId);
            }
        });
    }

    @JavascriptInterface
    public void share(final String content, final String img, final String url) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                activity.Share(content, img, url);
            }
        });
    }

    @JavascriptInterface
    public void restart() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                activity.restart();
            }
        });
    }

    public void onHideCallback() {
        activity.invokeJsWithParam("onHide", "");
    }

    public void onShowCallback() {
        activity.invokeJsWithParam("onShow", "");
    }

    /**
     * The reason is only logged; the page receives just the success flag.
     */
    public void shareEndCallback(boolean success, String reason) {
        Logger.debug("share ended: %s", reason);
        activity.operateEndCallback("shareEnd", success);
    }
}
