package com.priletec.ads;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.interspage.IntersPageAd;
import com.mitavio.sdk.interspage.IntersPageAdListener;
import com.mitavio.sdk.interstitial.InterstitialAd;
import com.mitavio.sdk.interstitial.InterstitialAdListener;
import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.video.RewardedVideoAd;
import com.mitavio.sdk.video.RewardedVideoListener;
import com.priletec.analytics.Analytics;
import com.priletec.analytics.thinking.ThinkingManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The placement ids from the manifest, the mediation SDK init, the interstitial, interspage and
 * rewarded-video load/show calls the game makes, and the base of every ad hook: each logs, tells
 * the optional state listener and records an analytics event. AdsManager overrides the hooks to
 * send the engine messages; the banner hooks send theirs here.
 */
public class BaseAdsEvent {
    private static final String TAG = "AdsManager";

    public interface AdsStateChangeListener {
        void onAdsStateChange(String event, String message);
    }

    protected String mAppKey;
    protected String mBannerId;
    protected String mNativeId;
    protected String mSplashId;
    protected String mInterstitialId;
    protected String mIntersPageId;
    protected String mRewardId;

    protected AdsStateChangeListener mAdsStateChangeListener;
    protected AdImpressionData mAdImpressionData;

    public void setAdsStateChangeListener(AdsStateChangeListener listener) {
        mAdsStateChangeListener = listener;
    }

    void initAds(Activity activity) {
        try {
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            mAppKey = metaString(metaData, "AD_APP_KEY");
            mBannerId = metaString(metaData, "AD_BANNER_ID");
            mNativeId = metaString(metaData, "AD_NATIVE_ID");
            mSplashId = metaString(metaData, "AD_SPLASH_ID");
            mInterstitialId = metaString(metaData, "AD_INTERSTITIAL_ID");
            mIntersPageId = metaString(metaData, "AD_INTERSPAGE_ID");
            mRewardId = metaString(metaData, "AD_REWARD_ID");
        } catch (PackageManager.NameNotFoundException e) {
            log("initAds meta-data: " + e.getMessage());
        }
        OmAds.init(activity, mAppKey);

        InterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(String placementId) {
                onInterstitialLoaded();
            }

            @Override
            public void onInterstitialAdLoadFailed(String placementId, Error error) {
                onInterstitialLoadedFailed(error.getErrorMessage());
            }

            @Override
            public void onInterstitialAdShowed(String placementId, String scene) {
                onInterstitialShow();
            }

            @Override
            public void onInterstitialAdShowFailed(String placementId, Error error) {
                log("interstitial show failed: " + error.getErrorMessage());
            }

            @Override
            public void onInterstitialAdClicked(String placementId) {
                onInterstitialClick();
            }

            @Override
            public void onInterstitialAdClosed(String placementId) {
                onInterstitialClose();
            }
        });

        IntersPageAd.setAdListener(new IntersPageAdListener() {
            @Override
            public void onIntersPageAdLoaded(String placementId) {
                onIntersPageLoaded();
            }

            @Override
            public void onIntersPageAdLoadFailed(String placementId, Error error) {
                onIntersPageLoadedFailed(error.getErrorMessage());
            }

            @Override
            public void onIntersPageAdShowed(String placementId, String scene) {
                onIntersPageShow();
            }

            @Override
            public void onIntersPageAdShowFailed(String placementId, Error error) {
                log("interspage show failed: " + error.getErrorMessage());
            }

            @Override
            public void onIntersPageAdClicked(String placementId) {
                onIntersPageClick();
            }

            @Override
            public void onIntersPageAdClosed(String placementId) {
                onIntersPageClose();
            }
        });

        RewardedVideoAd.setAdListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoLoaded(String placementId) {
                onRewardVideoLoaded();
            }

            @Override
            public void onRewardedVideoLoadFailed(String placementId, Error error) {
                onRewardVideoLoadedFailed(error.getErrorMessage());
            }

            @Override
            public void onRewardedVideoShowed(String placementId, String scene) {
                onRewardVideoShow();
            }

            @Override
            public void onRewardedVideoShowFailed(String placementId, Error error) {
                onRewardVideoPlayFailed(error.getErrorMessage());
            }

            @Override
            public void onRewardedVideoStarted(String placementId) {
                onRewardVideoOpen();
            }

            @Override
            public void onRewardedVideoClicked(String placementId) {
                onRewardVideoClick();
            }

            @Override
            public void onRewardedVideoCompleted(String placementId) {
                onRewardVideoComplete();
            }

            @Override
            public void onRewardedVideoClosed(String placementId) {
                onRewardVideoClose();
            }
        });
    }

    /** Meta-data that looks like a number is stored as one, so it is read as an Object. */
    private static String metaString(Bundle metaData, String key) {
        Object value = metaData.get(key);
        return value == null ? null : value.toString();
    }

    public void loadInterstitial() {
        adRequest("inter");
        InterstitialAd.loadAd(mInterstitialId);
    }

    public void showInterstitial(String scene) {
        mAdImpressionData.getInterstitialData().setSceneName(scene);
        onInterstitialTrigger();
        InterstitialAd.showAd(mInterstitialId, scene);
    }

    public void loadIntersPage() {
        adRequest("interspage");
        IntersPageAd.loadAd(mIntersPageId);
    }

    public void showIntersPage(String scene) {
        mAdImpressionData.getIntersPageData().setSceneName(scene);
        onIntersPageTrigger();
        IntersPageAd.showAd(mIntersPageId, scene);
    }

    public void loadRewardVideo() {
        adRequest("reward");
        RewardedVideoAd.loadAd(mRewardId);
    }

    public void showRewardVideo(String scene) {
        mAdImpressionData.getRewardData().setSceneName(scene);
        onRewardVideoTrigger();
        RewardedVideoAd.showAd(mRewardId, scene);
    }

    protected void onBannerLoaded() {
        adResult("banner", "BANNER_LOADED", true, "");
        AdsCallbackCenter.sendMessageToEngine("BANNER_LOADED");
    }

    protected void onBannerLoadedFailed(String msg) {
        adResult("banner", "BANNER_FAILED", false, msg);
        AdsCallbackCenter.sendMessageToEngine("BANNER_FAILED");
    }

    protected void onBannerClick() {
        adClick("banner", "BANNER_CLICK");
        AdsCallbackCenter.sendMessageToEngine("BANNER_CLICK");
    }

    protected void onBannerImpression() {
        adShow("banner", "BANNER_OPEN");
        AdsCallbackCenter.sendMessageToEngine("BANNER_OPEN");
    }

    public void onInterstitialLoaded() {
        adResult("inter", "INTERSTITIAL_LOADED", true, "");
    }

    public void onInterstitialLoadedFailed(String msg) {
        adResult("inter", "INTERSTITIAL_FAILED", false, msg);
    }

    protected void onInterstitialTrigger() {
        adState("inter", "INTERSTITIAL_SHOW", "");
    }

    protected void onInterstitialShow() {
        adShow("inter", "INTERSTITIAL_OPEN");
    }

    protected void onInterstitialClick() {
        adClick("inter", "INTERSTITIAL_CLICK");
    }

    public void onInterstitialClose() {
        adState("inter", "INTERSTITIAL_CLOSE", "");
    }

    public void onIntersPageLoaded() {
        adResult("interspage", "INTERSPAGE_LOADED", true, "");
    }

    public void onIntersPageLoadedFailed(String msg) {
        adResult("interspage", "INTERSPAGE_FAILED", false, msg);
    }

    protected void onIntersPageTrigger() {
        adState("interspage", "INTERSPAGE_SHOW", "");
    }

    protected void onIntersPageShow() {
        adShow("interspage", "INTERSPAGE_OPEN");
    }

    protected void onIntersPageClick() {
        adClick("interspage", "INTERSPAGE_CLICK");
    }

    public void onIntersPageClose() {
        adState("interspage", "INTERSPAGE_CLOSE", "");
    }

    protected void onRewardVideoLoaded() {
        adResult("reward", "REWARD_LOADED", true, "");
    }

    protected void onRewardVideoLoadedFailed(String msg) {
        adResult("reward", "REWARD_FAILED", false, msg);
    }

    protected void onRewardVideoTrigger() {
        adState("reward", "REWARD_SHOW", "");
    }

    /** The video has started playing. */
    protected void onRewardVideoOpen() {
        adState("reward", "REWARD_START", "");
    }

    protected void onRewardVideoShow() {
        adShow("reward", "REWARD_OPEN");
    }

    protected void onRewardVideoClick() {
        adClick("reward", "REWARD_CLICK");
    }

    protected void onRewardVideoClose() {
        adState("reward", "REWARD_CLOSE", "");
    }

    /** The video was watched to the end, so the user earns the reward. */
    protected void onRewardVideoComplete() {
        adState("reward", "REWARD_COMPLETE", "");
    }

    protected void onRewardVideoPlayFailed(String msg) {
        adState("reward", "REWARD_PLAY_ERROR", msg);
    }

    protected void log(String msg) {
        Log.d(TAG, msg);
    }

    /** The arguments of an ad page event: ad type, error message and request count ("1" for a request and its result). */
    protected JSONObject thinkingTaskArgs(String adType, String errorMsg, String requestCount) {
        JSONObject args = new JSONObject();
        try {
            args.put("ad_type", adType);
            args.put("error_msg", errorMsg);
            args.put("request_count", requestCount);
        } catch (JSONException e) {
            log("thinkingTaskArgs " + e.getMessage());
        }
        return args;
    }

    /** One shown ad of the given type. */
    protected void ThinkingTaskEvent(String adType) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("ad_type", adType);
        } catch (JSONException e) {
            log("ThinkingTaskEvent " + e.getMessage());
        }
        Analytics.instance().logThinkingDataEvent("ad_impression", properties);
    }

    /** The revenue of one impression, as the mediation SDK reported it. */
    protected void ThinkingTaskEvent(String adNetworkName, String adNetworkUnitId, String instanceName, String adType,
                                     String placementId, String revenue, String sceneName, String value,
                                     String lifetimeValue) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("ad_network_name", adNetworkName);
            properties.put("ad_network_unit_id", adNetworkUnitId);
            properties.put("instance_name", instanceName);
            properties.put("ad_type", adType);
            properties.put("placement_id", placementId);
            properties.put("revenue", revenue);
            properties.put("scene_name", sceneName);
            properties.put("value", value);
            properties.put("lifetime_value", lifetimeValue);
        } catch (JSONException e) {
            log("ThinkingTaskEvent " + e.getMessage());
        }
        log("revenue event " + properties);
        Analytics.instance().logThinkingDataEvent("ad_revenue", properties);
    }

    private void adState(String adType, String event, String message) {
        log(adType + " " + event + " " + message);
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange(event, message);
        }
    }

    private void adRequest(String adType) {
        log(adType + " request");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "request", true,
                thinkingTaskArgs(adType, "", "1"));
    }

    private void adResult(String adType, String event, boolean success, String message) {
        adState(adType, event, message);
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", success,
                thinkingTaskArgs(adType, message, "1"));
    }

    private void adShow(String adType, String event) {
        adState(adType, event, "");
        ThinkingManager.instance().sdkAdShowCountAds("kkad_" + adType + "_show");
        ThinkingTaskEvent(adType);
        ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression",
                thinkingTaskArgs(adType, "", ""));
    }

    private void adClick(String adType, String event) {
        adState(adType, event, "");
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick",
                thinkingTaskArgs(adType, "", ""));
    }
}
