/*
 * Robolectric tests of MainActivity as seen from outside. They cover the startup permission order
 * and splash, the restart dialogs for no network and for a page that never reports it is inited,
 * back-to-quit, lifecycle notices to the page, network change notices, restart, immersive mode,
 * the user agent, saved state and sharing. Most tests start from Start.launch, which grants every
 * permission and drains the main looper. They observe the page through Start.pageCalls, which
 * swaps in a recording BridgeCallback. The splash dialog is static on MainActivity, so a test
 * reads the dialog created by the latest launch.
 */
package com.prilarel.minigame;

import static com.prilarel.minigame.Start.answer;
import static com.prilarel.minigame.Start.bridge;
import static com.prilarel.minigame.Start.idle;
import static com.prilarel.minigame.Start.launch;
import static com.prilarel.minigame.Start.pageCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Resolves a string resource through the test application, so the assertions follow whatever
     * the resources say.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void startUpAsksPermissionsInTurnThenLoadsTheEntryPageAndClosesTheSplashWhenReady() {
        // setup() runs the lifecycle from create through resume without answering any permission,
        // so the activity waits at its first request.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(MainActivity.mSplashDialog.isShowing());
        assertTrue(MainActivity.mSplashDialog.messageView.getText().toString().startsWith(string(R.string.init_permissions)));

        // 1 is optional: its denial is toasted and the next is asked; 2 and 3 are asked until granted
        assertEquals(1, answer(activity, false));
        assertEquals(string(R.string.optional_permission_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(2, answer(activity, false));
        assertEquals(string(R.string.mandatory_permission_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(2, answer(activity, true));
        assertEquals(3, answer(activity, false));
        assertEquals(3, answer(activity, true));
        // webView stays null until the looper is drained, so its creation waits on posted work.
        assertNull(activity.webView);

        idle();
        assertTrue(MainActivity.mSplashDialog.messageView.getText().toString().startsWith(string(R.string.init_game)));
        // A progress of 100 means the loader's steps reached 1.0 on a bar whose maximum is 100.
        assertEquals(100, MainActivity.mSplashDialog.progressBar.getProgress());
        assertNotNull(activity.mRewardAdManager.adNative);
        assertSame(activity.webView, ((android.view.ViewGroup) activity.findViewById(R.id.root)).getChildAt(0));
        // The interface registered on the web view under the name JsBridge is the activity's own
        // jsBridge.
        assertSame(activity.jsBridge, bridge(activity));
        assertEquals("https://minigame.example/hamster/android/index.html", shadowOf(activity.webView).getLastLoadedUrl());

        // ready() only posts the dismissal; the splash closes on the next idle.
        bridge(activity).ready();
        idle();
        assertFalse(MainActivity.mSplashDialog.isShowing());
    }

    @Test
    public void noNetworkAtStartShowsTheRestartDialogWhoseButtonRestartsTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes NetworkUtil report NETWORK_NONE when the activity starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = launch();

        assertTrue(ShadowToast.showedToast(string(R.string.network_not_available)));
        // The web view exists, but no URL is loaded without a network.
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.network_restart_app), shadowOf(dialog).getMessage());

        // The negative button is the restart action: it schedules an alarm that reopens
        // MainActivity, and it finishes this activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(string(R.string.restarting_app), ShadowToast.getTextOfLatestToast());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Unwraps the alarm's PendingIntent to the intent it will start.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlessThePageAnswersItIsInitedThirtySecondsAfterLoadingTheRestartDialogShows() {
        MainActivity activity = launch();
        // Thirty seconds after loading, the activity asks the page by script whether it is inited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("window.wkbridge.inited()"));
        // An answer of "true" changes nothing. The same callback answered with "null" counts as
        // not inited and brings up the restart dialog.
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals(string(R.string.network_restart_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        MainActivity activity = launch();
        // The first press only shows a toast.
        activity.onBackPressed();
        assertEquals(string(R.string.press_back_again_to_quit), ShadowToast.getTextOfLatestToast());
        // After three seconds the first press no longer counts, so the next press starts the count
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // A press within three seconds of the previous one finishes the activity and kills the
        // process.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void pauseAndResumeTellThePageAndKeepTheScreenOnOnlyInFront() {
        // Returns the controller so the test can drive pause and resume.
        ActivityController<MainActivity> controller = launch(false);
        MainActivity activity = controller.get();
        // Calls are recorded only from this point on, so the ones made during launch are left out.
        List<String> page = pageCalls(activity);
        X5WebView webView = activity.webView;

        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        // While paused the keep-screen-on flag is cleared; after resume it is set again.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        controller.resume();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Each notice carries empty data, which is why "onHide " and "onShow " end with a space.
        assertEquals(Arrays.asList("onHide ", "onShow "), page);
        // onShow also reaches the page as script that calls window.wkbridge.onShow with an empty
        // string.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("window.wkbridge.onShow('')"));
    }

    @Test
    public void aNetworkChangeIsToldToThePageOnlyWhenTheTypeChanges() {
        MainActivity activity = launch();
        List<String> page = pageCalls(activity);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int before = manager.getActiveNetworkInfo().getType();

        // A broadcast where the type has not changed tells the page nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(page.isEmpty());

        // Picks whichever of Wi-Fi and mobile the current network is not, so the next reading
        // differs.
        int other = before == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, other, 0, true, android.net.NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The page receives the new type number as its data.
        assertEquals(Arrays.asList("onNetworkEvent " + other), page);
    }

    @Test
    public void thePagesRestartRereadsTheNetworkAndLoadsTheEntryPageAgain() {
        MainActivity activity = launch();
        // -999 matches no reading, so the assertion below shows that restart stored a new one.
        activity.networkType = -999;
        // Loading another page first means the entry URL check proves that restart loaded it
        // again.
        activity.webView.loadUrl("about:blank");
        bridge(activity).restart();
        idle();
        assertEquals(activity.networkType, app.core.util.NetworkUtil.getNetworkType(activity));
        assertEquals("https://minigame.example/hamster/android/index.html", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void regainingFocusHidesTheSystemBarsAgain() {
        MainActivity activity = launch();
        // Clearing every flag first means the assertion sees only what the focus handler set.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Only these three flags are compared; the layout flags are masked out.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                flags & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    @Test
    public void theUserAgentCarriesPackageChannelGameDeviceAndVersion() {
        MainActivity activity = launch();
        String agent = activity.webView.getSettings().getUserAgentString();
        // The device segment of the user agent is built from the same Android ID that GameUtils
        // reads.
        String device = app.core.util.GameUtils.getDeviceId(activity);
        assertTrue(agent, agent.contains(" package/com.prilarel.minigame channel/longrui game/hamster device/" + device
                + " conchWebview taptap fvmini/1 version/1"));
    }

    @Test
    public void theWebViewsStateGoesIntoTheSavedBundle() {
        MainActivity activity = launch();
        // A history entry gives the saved state a current page to restore.
        shadowOf(activity.webView).pushEntryToHistory("https://minigame.example/hamster/android/index.html");
        Bundle saved = new Bundle();
        activity.onSaveInstanceState(saved);
        // A new web view that restores from the bundle proves the state was written into it.
        X5WebView restored = new X5WebView(activity, null);
        restored.restoreState(saved);
        assertEquals("https://minigame.example/hamster/android/index.html", restored.copyBackForwardList().getCurrentItem().getUrl());
    }

    @Test
    public void shareWritesTheImageAndOpensAChooserOnlyWithTheStoragePermission() {
        MainActivity activity = launch();
        List<String> page = pageCalls(activity);
        // Without the write storage permission, share starts no activity and reports failure to
        // the page.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clearNextStartedActivities();
        bridge(activity).share("Come and play", "share", "https://minigame.example/");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge(activity).share("Come and play", "share", "https://minigame.example/");
        idle();
        // Both outcomes reach the page as shareEnd with a JSON success flag, in the order of the
        // calls.
        assertEquals(Arrays.asList("shareEnd {\"success\":false}", "shareEnd {\"success\":true}"), page);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, whose text and stream extras carry the shared
        // content.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and play", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI points through a file provider at share.png, and the next assertion shows
        // that file was written to the external cache directory.
        assertEquals("content://com.prilarel.hamster.fileprovider/share/share.png", uri.toString());
        assertTrue(new File(activity.getExternalCacheDir(), "share.png").length() > 0);
    }
}
