/*
 * Hosts the game in a full-screen web view and drives its startup. onCreate shows a splash and
 * requests permissions through PermissionGetter, and only when all are done does it start ads,
 * check the network and start WebViewLoader. When the loader hands back the view, init() attaches
 * jsBridge to the page and loads the entry page; 30 seconds later checkJSInit asks the page
 * whether its bridge reports inited and offers a restart if not. Native results go back to the
 * page through invokeCallback and invokeJsWithParam, which call window.wkbridge functions and
 * mirror each call to BridgeCallback. The static instance and the handler field are shared by
 * dialogs, X5WebView and delayed tasks, so they must be set before those run.
 */
package com.prilarel.minigame;

import app.rewardads.RewardAdManager;
import app.core.bridge.JsCallback;
import app.core.util.BridgeCallback;
import app.core.util.FocusHelper;
import app.core.util.GameUtils;
import app.core.util.JsBridge;
import app.core.util.NetworkUtil;
import app.core.util.PermissionGetter;
import app.core.util.Reporter;
import app.core.util.SplashDialog;
import app.core.util.WebViewLoader;
import lib.log.Logger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements JsCallback so the ad and bridge code can push results into the page, and
 * OnRequestPermissionsResultCallback so permission answers can be forwarded to PermissionGetter.
 */
public class MainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, JsCallback {

    /**
     * Bound to the main looper when the class loads, so Runnables posted to it from any thread run
     * on the UI thread, where WebView calls belong.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());

    public X5WebView webView;

    /**
     * Set in onCreate and cleared in onDestroy; dialogs, the delayed JS check and X5WebView all
     * reach the activity through it, and the JS check does nothing once it is null.
     */
    public static MainActivity instance = null;

    // record pause timestamp
    public long pausedAt = System.currentTimeMillis() / 1000;

    // js bridge callback from Java
    public BridgeCallback bridgeCallback;

    // 用于检测正在按返回按钮的次数
    public int nBackClickCounter = 0;

    // 记录操作权限的请求
    public PermissionGetter mPermissionGetter;

    /**
     * Static, so the permission listener and the loader listener in initWebView both update the
     * same splash created in onCreate.
     */
    public static SplashDialog mSplashDialog;

    public RewardAdManager mRewardAdManager;
    public JsBridge jsBridge;

    /**
     * Created anew in init(); loadEntryPage, checkJSInit and restartApp all use it, so they rely
     * on init() having run first.
     */
    public Handler handler;
    public Runnable jsCheckTask;

    /**
     * Kept from onCreate only so init() can log whether a saved state exists; nothing is restored
     * from it here.
     */
    public Bundle savedState;

    @Override
    public void invokeCallback(final String func, final String data) {
        Logger.debug("MainActivity.invokeCallback func=%s", func);
        if (null != webView) {
            // The script is built and evaluated on the main looper because the WebView must be
            // driven from its UI thread, while bridge callers may be on other threads.
            m_Handler.post(new Runnable() {
                @Override
                public void run() {
                    // Calls window.wkbridge.responseCallbacks[func](data) only if the bridge
                    // object and that entry both exist, so a missing callback evaluates to false
                    // instead of throwing; data is placed inside single quotes as given.
                    String script = String.format("typeof window.wkbridge === 'object' && window.wkbridge.responseCallbacks['%s']  && window.wkbridge.responseCallbacks['%s']('%s')", func, func, data);
                    webView.evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Logger.debug("invoke3 js callback %s result: %s", func, s);
                        }
                    });
                }
            });
        }
        // Every callback is also mirrored to BridgeCallback, whether or not a web view exists yet.
        if(bridgeCallback != null) {
            bridgeCallback.invokeCallback(func, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            FocusHelper.onFocusGained(this);
        }
    }

    /**
     * Called from onPause: stores the pause time in whole seconds, pauses the web view, tells the
     * page through JsBridge that it is hidden, and lets the screen turn off again.
     */
    public final void recordPause() {
        pausedAt = System.currentTimeMillis() / 1000;
        Logger.debug("MainActivity.onActivityPause: on pause, pausedAt: %d", pausedAt);

        if (null != webView) {
            webView.onPause();
        }

        jsBridge.onHideCallback();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public final void recordResume() {

        long now = System.currentTimeMillis() / 1000;
        Logger.debug("MainActivity.onActivityResume: on resume, now: %d", now);

        if (null != webView) {
            webView.onResume();

            Logger.debug("on resume, now: %d, pausedAt: %d", now, pausedAt);

            // Seconds since the last recordPause; because pausedAt is also set when the activity
            // object is built, the first resume gives about 0. Example: paused at 1000 and resumed
            // at 8200 gives 7200, which meets the 2 * 3600 limit.
            final long pausedTime = now - pausedAt;

            // 暂停时间超过2小时时只记录日志
            if (pausedTime >= 2 * 3600) {
                Logger.debug("paused too long, reload");
            }
        }

        jsBridge.onShowCallback();

        // Paired with the flag cleared in recordPause, so the screen stays on only while the
        // activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Started only from onAllCompleted, after permissions; the splash switches from permission
     * text to web view text, cycling through three dot steps.
     */
    public final void initWebView() {
        Logger.debug("MainActivity.initUCEnvironment...");

        mSplashDialog.setMessages(new String[]{getResources().getString(R.string.init_webview) + ".  ", getResources().getString(R.string.init_webview) + ".. ", getResources().getString(R.string.init_webview) + "..."});
        mSplashDialog.setProgress(0);

        WebViewLoader.load(this, GameUtils.getEntryUrl(this), 10, new WebViewLoader.Listener() {
            @Override
            public void onProgress(double percentage) {
                // Maps loader progress through sqrt(0.64 * p) = 0.8 * sqrt(p): 0.25 shows 0.4 and
                // 1 shows 0.8, so the bar rises fast early and leaves the last fifth for
                // onViewReady, which sets 1.
                double newPercentage = Math.pow(percentage * 0.64, 0.5);
                mSplashDialog.setProgress(newPercentage);
            }

            @Override
            public void onViewReady(View view) {
                mSplashDialog.setMessages(new String[]{ getResources().getString(R.string.init_game)+ "..."});
                mSplashDialog.setProgress(1);
                // The view is cast to X5WebView and stored before init() runs, because init()
                // attaches JsBridge and loads the entry page through webView; only afterwards is
                // the view added to the root layout at full size.
                webView = (X5WebView) view;
                init();
                RelativeLayout root = findViewById(R.id.root);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, 0, 0);
                root.addView(view, layoutParams);


            }
        });
    }

    public final void showNetworkToast()
    {
        // Only the NETWORK_NONE case has a visible effect: a long toast saying the network is not
        // available.
        int nNetworkType = NetworkUtil.getNetworkType(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("network_type", nNetworkType);
        } catch (JSONException err) {
            Logger.debug("[ohayoo] gt_network_status error " + err.toString());
        }

        if(NetworkUtil.NETWORK_NONE == nNetworkType) {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Last seen network type; it is -999 until onCreate reads the real one, and
     * onNetworkStatusChanged compares against it so that only changes are reported.
     */
    public int networkType = -999;

    /**
     * Registered in onCreate for connectivity broadcasts and unregistered in onDestroy; each
     * broadcast just triggers the comparison in onNetworkStatusChanged.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkStatusChanged();
        }
    };

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so title removal, the
        // fullscreen flag and the cutout mode all come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // On Android P and later the layout never extends into a display cutout, so the game
            // area stays clear of notches.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;

        Logger.debug("onCreate....");

        instance = this;
        setContentView(R.layout.activity_main);

        // The type is read before the receiver is registered, so a broadcast delivered at
        // registration that carries the same type is ignored by onNetworkStatusChanged.
        networkType = NetworkUtil.getNetworkType(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        new Reporter(this);

        // RewardAdManager and JsBridge are built before any web view exists; jsBridge is later
        // exposed to the page in init() and is also used by recordPause and recordResume, which
        // run after onCreate.
        mRewardAdManager = new RewardAdManager(getApplicationContext(), this);
        jsBridge = new JsBridge(this, mRewardAdManager);
        bridgeCallback = new BridgeCallback();

        mSplashDialog = new SplashDialog(this);

        mSplashDialog.show();
        mSplashDialog.setMessages(new String[]{getResources().getString(R.string.init_permissions) + ".  ", getResources().getString(R.string.init_permissions) + ".. ", getResources().getString(R.string.init_permissions) + "..."});
        mSplashDialog.setProgress(0);
        mSplashDialog.setProgressVisible(true);

        // Permission ids 1, 2 and 3 are handed to PermissionGetter; its listener below decides how
        // each refusal is shown and when startup continues.
        mPermissionGetter = new PermissionGetter(this, new int[] {
                1,
                2,
                3
        }, new PermissionGetter.Listener() {

            /**
             * 用户选择授权完成后,调用该方法
             * @return 用户是否拒绝了当前修选权限的请求
             */
            @Override
            public boolean onPermissionResult(int permissionId, @NonNull String[] strings, @NonNull int[] grantResults) {
                // Only a refusal of permission id 1 counts as optional: it shows the
                // optional-permission toast and returns true, while refusing id 2 or 3 shows the
                // mandatory toast and returns false to PermissionGetter.
                boolean bAllowDeny = (permissionId == 1);
                if(bAllowDeny) {
                    Toast.makeText(instance, R.string.optional_permission_fail, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(instance, R.string.mandatory_permission_fail, Toast.LENGTH_LONG).show();
                }
                return bAllowDeny;
            }

            /**
             * 所有操作权限申请完成
             */
            @Override
            public void onAllCompleted() {
                mSplashDialog.setProgress(1);
                // Startup continues from here only: ads are initialised, a toast appears when
                // there is no network, and then WebViewLoader begins.
                mRewardAdManager.initAds("YOUR_AD_APP_ID", getString(R.string.app_name));

                checkNetworkStatus(MainActivity.this);

                startWebViewInit(MainActivity.this);
            }

        });

        // 所有权限申请完成后，进入初始化UC SDK的过程
        mPermissionGetter.start();

        // The bar shows 0.1 once the permission requests have been started.
        mSplashDialog.setProgress(0.1);
    }

    public static RewardAdManager getSdkManager(MainActivity main) {
        return main.mRewardAdManager;
    }

    /**
     * checkNetworkStatus and startWebViewInit are thin static wrappers that the permission
     * listener calls with MainActivity.this.
     */
    public static void checkNetworkStatus(MainActivity main) {
        main.showNetworkToast();
    }

    public static void startWebViewInit(MainActivity main) {
        main.initWebView();
    }

    public static Handler getHandler(MainActivity main) {
        return main.handler;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("MainActivity.onNewIntent");
    }

    /**
     * Re-reads the network type through the static instance and reruns init(), which either shows
     * the restart dialog again or reloads the entry page.
     */
    public void restart() {
        Logger.debug("restart...");

        networkType = NetworkUtil.getNetworkType(MainActivity.instance);
        init();
    }

    public void restartApp()
    {
        Logger.debug("restartApp");
        Toast.makeText(instance, R.string.restarting_app, Toast.LENGTH_LONG).show();

        Context context = getApplicationContext();
        int PENDING_INTENT_ID = 19842002;
        Intent restartIntent = new Intent(context, MainActivity.class);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so the
        // alarm launches a fresh MainActivity.
        PendingIntent intent = PendingIntent.getActivity(
                context,
                PENDING_INTENT_ID,
                restartIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires 100 ms later in wall-clock time and relaunches the app after the process
        // is gone; the task is removed now and the process is killed one second later through
        // handler, which exists only after init() has run.
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
        finishAndRemoveTask();
        final int pid = android.os.Process.myPid();
        this.handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                android.os.Process.killProcess(pid);
            }

        }, 1000);

    }

    /**
     * Removes the task and kills the process at once, with no relaunch; reached from the second
     * back press.
     */
    public void exitApp() {
        Logger.debug("exitApp");
        finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Called from onViewReady and restart. With no network it shows a non-cancelable dialog whose
     * only button restarts the app, and returns before loading anything; otherwise it exposes
     * jsBridge to page scripts as JsBridge and loads the entry page.
     */
    public void init() {
        Logger.debug("MainActivity.init....");

        // Each call makes a new handler on the calling thread's looper; loadEntryPage, checkJSInit
        // and restartApp use whichever one is current.
        handler = new Handler();

        if (networkType == NetworkUtil.NETWORK_NONE) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getResources().getString(R.string.network_restart_app));
            alertDialog.setNegativeButton(getResources().getString(R.string.restart_app),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.debug("alertDialog onClick");
                            instance.restartApp();
                        }
                    });
            alertDialog.show();
            return;
        }

        // Both saved-state checks only log; no state is put back into the web view.
        if(null != savedState) {
            Logger.debug("onCreate try restore....");
        }

        if(null != savedState && !savedState.isEmpty() && null != webView)
        {
            Logger.debug("onCreate restore....");
        }

        Logger.debug("onCreate loading entry page.........");

        if(null != webView) {
            // The interface is added before loadUrl so the entry page, which is loaded next, can
            // see the JsBridge object from its first script.
            webView.addJavascriptInterface(jsBridge, "JsBridge");

        }

        loadEntryPage();
    }

    /**
     * Loads the entry URL and schedules checkJSInit 30000 ms later on handler; the task goes
     * through instance, so it does nothing after onDestroy has cleared it.
     */
    public final void loadEntryPage()
    {
        if (null != webView) {
            webView.loadUrl(GameUtils.getEntryUrl(this));
        }

        this.jsCheckTask = new Runnable() {
            @Override
            public void run() {
                if(null != instance) {
                    instance.checkJSInit();
                }
            }
        };

        this.handler.postDelayed(this.jsCheckTask, 30000);
    }

    /**
     * Wraps the outcome as a JSON object with a single success field and sends it to the page
     * callback registered under func.
     */
    public void operateEndCallback(String func, boolean success) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("success", success);
            this.invokeCallback(func, obj.toString());
        } catch(JSONException err) {
            err.printStackTrace();
        }
    }

    @Override
    public void adStatsCallback(String event) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("event", event);
            this.invokeCallback("adStats", obj.toString());
        } catch(JSONException err) {
            err.printStackTrace();
        }
    }

    public void Share(String content, String img, String url) {
        Logger.debug("=======share native");
        // Without storage write permission the page gets shareEndCallback(false) with the
        // permission reason and nothing is written.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            instance.jsBridge.shareEndCallback(false, "reason.permission_denied");
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, content);

        Bitmap bmpShare = BitmapFactory.decodeResource(this.getResources(), R.drawable.share);

        // The share drawable is written as a full-quality PNG to share.png in the external cache,
        // replacing any earlier copy; if the write fails, write_failed is reported and sharing
        // stops.
        String tmpPath = getExternalCacheDir() + "/share.png";
        File f = new File(tmpPath);
        try {
            FileOutputStream fOut = new FileOutputStream(f);
            bmpShare.compress(Bitmap.CompressFormat.PNG, 100, fOut);

            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            instance.jsBridge.shareEndCallback(false, "reason.write_failed");
            return;
        }
        String imagePath = f.getPath();
        Uri uri = null;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getApplicationContext(),  "com.prilarel.hamster.fileprovider", f);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.parse("file://" + imagePath);
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "分享"));

        // Success is reported as soon as the chooser is started, not when the user finishes
        // sharing.
        instance.jsBridge.shareEndCallback(true, "success");
    }

    @Override
    public void onBackPressed() {
        Logger.debug("onBackPressed..... %d", nBackClickCounter);
        // The first press shows a toast and resets the counter after 3 seconds; a second press
        // inside that window reaches 2 and exits. Example: presses at 0 s and 2 s exit, while
        // presses at 0 s and 4 s only toast twice.
        ++nBackClickCounter;
        if (nBackClickCounter >= 2) {
            exitApp();
        }
        else {
            Toast.makeText(this, R.string.press_back_again_to_quit, Toast.LENGTH_SHORT).show();
            //reset nBackClickCounter in 3 sec.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nBackClickCounter = 0;
                }
            }, 3000);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        recordPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        recordResume();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.debug("onRestart.....");
    }

    @Override
    public void onStop(){
        super.onStop();
        Logger.debug("onStop.....");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("onDestroy.....");
        // The receiver is unregistered and the web view destroyed before instance is cleared, so
        // the pending JS check does nothing afterwards.
        unregisterReceiver(networkReceiver);
        if (null != webView)
            webView.destroy();
        instance = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult: %d, %d", requestCode, resultCode);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.debug("on save instance state, now: %d", System.currentTimeMillis() / 1000);

        if(null != webView) {
            // Writes web view state into the bundle; onCreate keeps that bundle in savedState,
            // where init() only logs it.
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permissionId, @NonNull String[] strings, @NonNull int[] grantResults) {
        // The superclass call is made only from Android M on; the result is always forwarded to
        // PermissionGetter, which drives the listener set up in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.onRequestPermissionsResult(permissionId, strings, grantResults);
        }
        mPermissionGetter.onRequestPermissionsResult(permissionId, strings, grantResults);
    }


    ///////////////////////////////////////////////////////////// Check JS ///////////////////////////////////////

    public void invokeJsWithParam(final String js, final String param) {
        // Calls window.wkbridge.<js>(param) when both the object and the function exist,
        // evaluating on the calling thread unlike invokeCallback, and mirrors the call to
        // BridgeCallback.
        if (null != webView) {
            String script = String.format("typeof window.wkbridge === 'object' && window.wkbridge.%s  && window.wkbridge.%s('%s')", js, js, param);
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    Logger.debug("invoke2 js %s result: %s", js, s);
                }
            });
        }

        if(bridgeCallback != null) {
            bridgeCallback.invokeCallback(js, param);
        }
    }

    public void onNetworkStatusChanged() {
        // The local shadows the field; an equal type returns early, so the page hears only real
        // changes. Example: the stored type matches the new one and nothing happens; otherwise the
        // field is updated and onNetworkEvent receives the type as a string.
        int networkType = NetworkUtil.getNetworkType(this);
        if(networkType == this.networkType)
            return;
        this.networkType = networkType;
        Logger.debug("invoke js onNetworkEvent " + networkType);
        this.invokeJsWithParam("onNetworkEvent", "" + NetworkUtil.getNetworkType(this));
    }

    /**
     * Runs 30 seconds after loadEntryPage through jsCheckTask; without a web view it does nothing.
     */
    public void checkJSInit() {
        if(null == this.webView)
            return;

        String jsScript = String.format("typeof window.wkbridge === 'object' && window.wkbridge.%s  && window.wkbridge.%s()", "inited", "inited");
        webView.evaluateJavascript(jsScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Logger.debug("checkJSInit %s result: %s", "inited", s);
                // evaluateJavascript hands back the JSON form of the result, so only a boolean
                // true from inited() matches, and a missing bridge or function gives false.
                // Success clears every pending task and message on handler; anything else shows
                // the restart dialog.
                if("true".equals(s)) {
                    handler.removeCallbacksAndMessages(null);
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(instance);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getResources().getString(R.string.network_restart_app));
                    alertDialog.setNegativeButton(getResources().getString(R.string.restart_app),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Logger.debug("alertDialog onClick");
                                    instance.restartApp();
                                }
                            });
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Shows a non-cancelable dialog with the given hint and a single restart button; X5WebView
     * calls it when the entry page itself gets an HTTP error.
     */
    public void HttpErrorHandle(String hint)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(hint);
        alertDialog.setNegativeButton(getResources().getString(R.string.restart_app),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.debug("alertDialog onClick");
                        instance.restartApp();
                    }
                });
        alertDialog.show();
    }

}
