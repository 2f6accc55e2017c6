/*
 * Stand-in for the ad service SDK, which is not rebuilt here: only the members the app calls.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    /**
     * Answers on the main thread: a loaded ad, or an error when the slot has no code id.
     */
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (null == adSlot.codeId || adSlot.codeId.isEmpty()) {
                    listener.onError(40004, "code id is empty");
                    return;
                }
                // Any non-empty code id loads; the SDK fetches over the network and can fail
                // otherwise.
                listener.onRewardVideoAdLoad(new TTRewardVideoAd());
                listener.onRewardVideoCached();
            }
        });
    }
}
