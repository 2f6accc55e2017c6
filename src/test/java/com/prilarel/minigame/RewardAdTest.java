/*
 * Tests RewardAdManager's load and play cycle through the page's bridge. The tests read its
 * rewardVideoAds and loadingAds maps and the callbacks the page receives. They also check
 * AdSdkInit's guard before init and its rule that the first init wins. Loads, plays and the
 * delayed reloads and retries only take effect when the main looper is idled, which makes their
 * order and timing visible.
 */
package com.prilarel.minigame;

import static com.prilarel.minigame.Start.bridge;
import static com.prilarel.minigame.Start.idle;
import static com.prilarel.minigame.Start.launch;
import static com.prilarel.minigame.Start.pageCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.core.util.JsBridge;
import app.rewardads.AdSdkInit;
import app.rewardads.RewardAdManager;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {
    /**
     * The page's answer when an ad is ready: success true, not expired.
     */
    private static final String LOADED = "loadBuAd {\"success\":true,\"expired\":false}";

    @Test
    public void theFirstLoadRequestsAnAdAndRepeatsWhileInFlightOrReadyMakeNone() {
        MainActivity activity = launch();
        List<String> page = pageCalls(activity);
        JsBridge bridge = bridge(activity);
        RewardAdManager ads = activity.mRewardAdManager;

        // Two loads before idling, so the second arrives while the first is still in flight.
        bridge.loadAd("player", "reward_video");
        bridge.loadAd("player", "reward_video");
        idle();
        // The repeat that arrives in flight is answered with success false and expired true,
        // before the first load's success arrives.
        assertEquals(Arrays.asList("loadBuAd {\"success\":false,\"expired\":true}", LOADED), page);
        TTRewardVideoAd ready = ads.rewardVideoAds.get("reward_video");

        page.clear();
        // With an ad ready, loading again answers success at once and keeps the same ad object.
        bridge.loadAd("player", "reward_video");
        idle();
        assertEquals(Arrays.asList(LOADED), page);
        assertSame(ready, ads.rewardVideoAds.get("reward_video"));
    }

    @Test
    public void playingAReadyAdReportsItsEventsAndLoadsTheNextOneASecondAfterClose() {
        MainActivity activity = launch();
        JsBridge bridge = bridge(activity);
        RewardAdManager ads = activity.mRewardAdManager;
        bridge.loadAd("player", "reward_video");
        idle();
        TTRewardVideoAd played = ads.rewardVideoAds.get("reward_video");

        List<String> page = pageCalls(activity);
        // The first argument is the ad type. The page hears the play events in order, and the play
        // result before the close event.
        bridge.playAd("Toutiao", "reward_video");
        idle();
        assertEquals(Arrays.asList("adStats {\"event\":\"adPlay\"}", "adStats {\"event\":\"adRealStart\"}",
                "adStats {\"event\":\"adRealComplete\"}", "adStats {\"event\":\"adRewardVerify\"}",
                "playBuAd {\"success\":true,\"expired\":false}", "adStats {\"event\":\"adClose\"}"), page);
        // The played ad is removed when it closes.
        assertFalse(ads.rewardVideoAds.containsKey("reward_video"));

        // One second later a new load has put a different ad under the same code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotSame(played, ads.rewardVideoAds.get("reward_video"));
        assertTrue(ads.rewardVideoAds.containsKey("reward_video"));
    }

    @Test
    public void playingWithNoReadyAdTellsThePageItExpired() {
        MainActivity activity = launch();
        List<String> page = pageCalls(activity);
        // A code that was never loaded has no ad, so the page gets adPlayNone and an expired
        // result.
        bridge(activity).playAd("Toutiao", "not_loaded");
        idle();
        assertEquals(Arrays.asList("adStats {\"event\":\"adPlayNone\"}",
                "playBuAd {\"success\":false,\"expired\":true}"), page);
    }

    @Test
    public void aFailedLoadIsReportedClearedAndRetriedFiveSecondsLater() {
        MainActivity activity = launch();
        List<String> page = pageCalls(activity);
        RewardAdManager ads = activity.mRewardAdManager;
        // This load fails with the empty code; the page hears only adLoadError, with no loadBuAd
        // answer.
        bridge(activity).loadAd("player", "");
        idle();
        assertEquals(Arrays.asList("adStats {\"event\":\"adLoadError\"}"), page);
        // The in-flight flag is cleared, so a later load may try again.
        assertFalse(ads.loadingAds.get(""));

        // At 4900 ms there is no retry yet. The next 100 ms reaches the five-second retry, which
        // fails again and logs a second error, while the page hears only of the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(1, loadErrors());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, loadErrors());
        assertEquals(1, page.size());
    }

    private static long loadErrors() {
        // Counts load failures by their log line, since retries never reach the page.
        return ShadowLog.getLogsForTag(lib.log.Logger.TAG).stream().filter(item -> item.msg.startsWith("load:  onError")).count();
    }

    @Test
    public void theAdSdkRefusesBeforeInitAndKeepsTheFirstInitsAppIdAndName() {
        // Resets the static flag so the test does not depend on earlier launches having
        // initialized the SDK.
        AdSdkInit.initialized = false;
        try {
            AdSdkInit.getAdManager();
            fail("getAdManager before init");
        } catch (RuntimeException expected) {
        }
        // The second init is ignored: the config keeps the first app id and name.
        AdSdkInit.init(RuntimeEnvironment.getApplication(), "first", "First");
        AdSdkInit.init(RuntimeEnvironment.getApplication(), "second", "Second");
        assertEquals("first", TTAdSdk.config.appId);
        assertEquals("First", TTAdSdk.config.appName);
        // After init, getAdManager returns the SDK's own manager.
        assertSame(TTAdSdk.getAdManager(), AdSdkInit.getAdManager());
    }
}
