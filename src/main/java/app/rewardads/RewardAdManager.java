/*
 * Loads and shows rewarded-video ads per slot id and reports each stage to the host activity when
 * it implements JsCallback. loadAd marks a slot as loading and requests an ad. RewardLoadListener
 * then either stores the ad in rewardVideoAds or clears the flag and retries after 5 s. playAd
 * removes the stored ad and shows it, and RewardInteractionListener reports show, click, reward
 * and close events and reloads the slot one second after a close or a video error. initAds must
 * run before loadAd because it sets adNative.
 */
package app.rewardads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lib.log.Logger;
import app.ads.core.AdInterface;
import app.core.bridge.JsCallback;

public class RewardAdManager implements AdInterface {
	public Context context;
	public Activity activity;
	public TTAdNative adNative;//穿山甲广告加载类
	public Handler handler;
	public JsCallback callback;
	//用来存储广告请求，如存在说明视频已经加载完毕，准备播放。
	public Map<String, TTRewardVideoAd> rewardVideoAds = new HashMap<>();
	/**
	 * True from the request in loadAd until the load listener reports success or error; together
	 * with rewardVideoAds it blocks duplicate requests for a slot.
	 */
	public Map<String, Boolean> loadingAds = new HashMap<>();

	public RewardAdManager(Context context, Activity activity){
		this.context=context;
		this.activity=activity;
		// If the activity is not a JsCallback, callback stays null and every notify and invoke
		// call does nothing.
		if(activity instanceof JsCallback){
			this.callback=(JsCallback)activity;
		}
		// The no-argument Handler uses the looper of the constructing thread, so the delayed
		// retries and reloads run on that thread.
		handler = new Handler();
	}

	public void notifyAdStats(String event){
		if(this.callback!=null)
			this.callback.adStatsCallback(event);
	}

	public void initAds(String appId,String appName) {
		AdSdkInit.ensureInit(this.context,appId,appName);
		//创建TTAdNative对象
		this.adNative = AdSdkInit.getAdManager().createAdNative(this.context);
	}

	public void invokeCallback(String eventName,String params){
		if(this.callback!=null) {
			this.callback.invokeCallback(eventName,params);
		}
	}

	@Override
	public void loadAd(String userId,String platform,Boolean needCallback){
		// Seeding false lets the next line unbox loadingAds.get without a null for a slot seen for
		// the first time.
		if(!loadingAds.containsKey(platform)){
			loadingAds.put(platform,false);
		}
		if(loadingAds.get(platform)||rewardVideoAds.containsKey(platform)) {//加载过程中或者视频已加载完毕
			// A slot with a stored ad reports success true and expired false; a slot still loading
			// reports success false and expired true.
			if(needCallback)
				notifyLoadResult("Toutiao",rewardVideoAds.containsKey(platform),!rewardVideoAds.containsKey(platform));
			return;
		}
		// Set before the request so that another loadAd for this slot returns early until a
		// listener clears it.
		loadingAds.put(platform,true);
		//创建广告请求参数AdSlot
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(platform)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(1080, 1920)
				.setUserID(userId)//用户id
				.setMediaExtra(userId) //附加参数
				.setOrientation(1)//期望视频的播放方向
				.build();
		//请求广告
		adNative.loadRewardVideoAd(adSlot,new RewardLoadListener(this,platform,userId,needCallback));
	}

	/**
	 * Wraps the flags as {"success":…, "expired":…}; sendLoadResult forwards it as loadBuAd only
	 * when adtype is "Toutiao".
	 */
	public void notifyLoadResult(String adtype,boolean success,boolean expired){
		JSONObject json = new JSONObject();
		try {
			json.put("success",success);
			json.put("expired",expired);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendLoadResult(adtype,json);
	}

	public void sendLoadResult(String adtype,JSONObject json){
		if(adtype.equals("Toutiao")) {
			invokeCallback("loadBuAd", json.toString());
		}
	}

	public void notifyPlayResult(String adtype,boolean success,boolean expired){
		JSONObject json = new JSONObject();
		try {
			json.put("success",success);
			json.put("expired",expired);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(adtype=="Toutiao") {
			invokeCallback("playBuAd", json.toString());
		}
	}

	@Override
	public void playAd(String adtype,String platform) {
		boolean hasAd=false;
		if(adtype.equals("Toutiao") ){
			TTRewardVideoAd videoAd=null;
			if(rewardVideoAds.containsKey(platform)){
				videoAd=rewardVideoAds.get(platform);
			}
			if(videoAd!=null){
				Logger.log("Toutiao playAd");
				hasAd=true;
				notifyAdStats("adPlay");
				// Removed before showing, so a second playAd finds nothing and reports adPlayNone
				// until the close or error reload refills the slot.
				rewardVideoAds.remove(platform);
				videoAd.showRewardVideoAd(this.activity);//播放
			}
			else{
				notifyAdStats("adPlayNone");
				// With no stored ad, hasAd is false, so this reports success false and expired
				// true.
				notifyPlayResult("Toutiao",hasAd,!hasAd);
			}
		}
	}

	public class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener{
		public String userId;
		public String slotId;
		public RewardInteractionListener(String userId,String slotId){
			this.slotId=slotId;
			this.userId=userId;
		}
		@Override
		public void onAdShow() {
			Logger.log("Toutiao video show");
			notifyAdStats("adRealStart");
		}
		@Override
		public void onAdVideoBarClick() {
			Logger.log("Toutiao bar click");
			notifyAdStats("adClick");
		}
		@Override
		public void onAdClose() {
			Logger.log("Toutiao close");
			// A close always reports success true and expired false, whatever onRewardVerify
			// received.
			notifyPlayResult("Toutiao",true,false);
			//关闭后延迟1秒重新加载
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadAd(userId,slotId,false);
				}
			}, 1000);
			notifyAdStats("adClose");
		}
		@Override
		public void onVideoComplete() {
			Logger.log("Toutiao complete");
			notifyAdStats("adRealComplete");

		}
		@Override
		public void onVideoError() {
			Logger.log("Toutiao error");
			notifyAdStats("adVideoError");
			//出错后延迟1秒重新加载
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadAd(userId,slotId,false);
				}
			}, 1000);
		}
		@Override
		public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
			Logger.log("Toutiao verify"+rewardVerify+" amount:"+rewardAmount+" name:"+rewardName);
			notifyAdStats("adRewardVerify");
		}
		@Override
		public void onSkippedVideo() {
			Logger.log("Toutiao has onSkippedVideo");
			notifyAdStats("adSkipped");
		}

	}

	public class RewardLoadListener implements TTAdNative.RewardVideoAdListener {
		public final String userId;
		public final String slotId;
		public final Boolean needCallback;

		public final RewardAdManager manager;
		public RewardLoadListener(RewardAdManager manager,String slotId,String userId,Boolean needCallback){
			super();
			this.manager=manager;
			this.slotId=slotId;
			this.userId=userId;
			this.needCallback=needCallback;
		}

		@Override
		public void onError(int code, String message) {
			Logger.log("load: "+this.slotId+" onError: " + message);
			// Cleared first so the retried loadAd is not turned away as still loading.
			loadingAds.put(this.slotId,false);
			//延迟5s
			handler.postDelayed(new RetryLoadTask(this), 5000);
			if(needCallback)
				notifyAdStats("adLoadError");
		}
		public class RetryLoadTask implements Runnable{
			public final RewardLoadListener listener;
			public RetryLoadTask(RewardLoadListener listener){
				super();
				this.listener = listener;
			}
			@Override
			public void run() {
				listener.manager.loadAd(this.listener.userId,this.listener.slotId,false);
			}
		}
		@Override
		public void onRewardVideoCached() {
			Logger.log("Toutiao video cached");
		}

		@Override
		public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
			Logger.log("Toutiao video loaded");
			// The interaction listener is attached before the ad is stored, so events from a later
			// show reload this same slot.
			ad.setRewardAdInteractionListener(new RewardInteractionListener(this.userId,this.slotId));
			loadingAds.put(this.slotId,false);
			// Once stored, playAd can show the ad, and loadAd reports the slot as ready instead of
			// requesting again.
			rewardVideoAds.put(this.slotId,ad);
			if(needCallback)
				manager.notifyLoadResult("Toutiao",true,false);
		}
	}
}
