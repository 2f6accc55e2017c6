/*
 * Stand-in for the ad service SDK, which is not rebuilt here: only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public static TTAdConfig config;
    static TTAdManager manager;

    public static void init(Context context, TTAdConfig config) {
        TTAdSdk.config = config;
        manager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
