/*
 * A harness the test classes share, which can also be run on its own. launch drives MainActivity
 * through startup, answer plays the part of the system permission screen, and idle drains the main
 * looper so posted work runs. pageCalls records what the activity sends to the page, and bridge
 * fetches the object the web view exposes. The start test runs the whole sequence and prints each
 * stage.
 */
package com.prilarel.minigame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.core.util.BridgeCallback;
import app.core.util.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android would, with Robolectric as its host: `mvn -q test -Dtest=Start`.
 * It does Android's part alone: starts MainActivity, answers its permission requests, runs the
 * main looper, loads the page as the web engine would, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Starts MainActivity, grants each permission it asks for, and runs the main looper.
     */
    public static MainActivity launch() {
        return launch(false).get();
    }

    /**
     * With show true each stage is printed. The controller is returned so callers can drive
     * further lifecycle steps.
     */
    public static ActivityController<MainActivity> launch(boolean show) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        if (show) {
            System.out.println("splash: " + MainActivity.mSplashDialog.messageView.getText());
        }
        ShadowActivity.PermissionsRequest answered = null;
        // Each answer may lead to the next request, and the loop stops once the last request is
        // the one just answered. References are compared by identity, so a repeated request for
        // the same permission is a new object and is answered too. If nothing was requested, both
        // values are null and the loop is skipped.
        while (shadowOf(activity).getLastRequestedPermission() != answered) {
            answered = shadowOf(activity).getLastRequestedPermission();
            if (show) {
                System.out.println("asks for " + answered.requestedPermissions[0] + ": granted");
            }
            answer(activity, true);
        }
        idle();
        return controller;
    }

    /**
     * Gives Android's answer to the activity's last permission request, as the permission screen
     * hands it back. Returns the request's code.
     */
    public static int answer(MainActivity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            // Granting in the shadow application first makes later checkSelfPermission calls agree
            // with the answer.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // These extras are the ones the framework packs into a permission result; the activity
        // unpacks them for onRequestPermissionsResult.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // This who-string marks the result as a permission answer, so the activity routes it to
        // onRequestPermissionsResult rather than onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, answer);
        return request.requestCode;
    }

    public static void idle() {
        // Runs only the tasks that are already due; delayed ones, such as the thirty-second check,
        // need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the page is told from here on, as "callback data" lines.
     */
    public static List<String> pageCalls(MainActivity activity) {
        final List<String> calls = new ArrayList<>();
        // Replacing the field redirects callbacks made after this point; anything sent earlier is
        // not recorded.
        activity.bridgeCallback = new BridgeCallback() {
            @Override
            public void invokeCallback(String func, String data) {
                calls.add(func + " " + data);
            }
        };
        return calls;
    }

    public static JsBridge bridge(MainActivity activity) {
        // The web view's shadow keeps interfaces by name, so this is the object the page reaches
        // as JsBridge.
        return (JsBridge) shadowOf(activity.webView).getJavascriptInterface("JsBridge");
    }

    @Test
    public void start() {
        MainActivity activity = launch(true).get();
        System.out.println("splash: " + MainActivity.mSplashDialog.messageView.getText()
                + " (progress " + MainActivity.mSplashDialog.progressBar.getProgress() + "%)");
        // Prints any toast or dialog raised during startup, such as the ones shown when there is
        // no network.
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (null != dialog) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        String loaded = shadowOf(activity.webView).getLastLoadedUrl();
        System.out.println("web view loaded: " + loaded);
        // Without a loaded page nothing would call ready, so the run ends here.
        if (null == loaded) {
            return;
        }
        // the page's script tells the bridge that it is ready
        bridge(activity).ready();
        idle();
        System.out.println("page ready; splash showing: " + MainActivity.mSplashDialog.isShowing());
    }
}
