/*
 * Guards one-time setup of TTAdSdk with a static flag. init and ensureInit call TTAdSdk.init with
 * the config from buildConfig only while the flag is false, and getAdManager refuses to return a
 * manager before then.
 */
package app.rewardads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 只需要调用一次，类似于TTAdSdk.init()
 */
public class AdSdkInit {
    /**
     * Set only after TTAdSdk.init returns, so if init throws, the flag stays false and a later
     * call tries again.
     */
    public static boolean initialized=false;

    public static TTAdManager getAdManager() {
        // RewardAdManager.initAds calls ensureInit before this, so its call always passes the
        // check.
        if(!initialized)
            throw new RuntimeException("TTAdSdk is not init, please check.");
        return TTAdSdk.getAdManager();
    }
    public static void init(Context context,String appId,String appName) {
        if(!initialized) {
            TTAdSdk.init(context, buildConfig(context,appId,appName));
            initialized = true;
        }
    }

    public static void ensureInit(Context context,String appId,String appName) {
        init(context,appId,appName);
    }

    public static TTAdConfig buildConfig(Context context,String appId,String appName) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(false)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .allowShowNotify(false)
                .build();
    }
}
