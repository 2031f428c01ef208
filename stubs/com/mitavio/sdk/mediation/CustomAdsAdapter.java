// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: the base of an ad network adapter for interstitial, interspage and rewarded video; init keeps the app key and adapter name from the extras.
package com.mitavio.sdk.mediation;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Map;

public abstract class CustomAdsAdapter {
    /** Extras key of the network's app key. */
    public static final String KEY_APP_KEY = "AppKey";
    /** Extras key of the adapter's name, used in the errors it reports. */
    public static final String KEY_ADAPTER_NAME = "AdapterName";

    protected String mAppKey;
    protected String mAdapterName;

    public abstract String getMediationVersion();

    public abstract int getAdNetworkId();

    public abstract String getAdapterVersion();

    /** Empty when the activity can be used, else why not. */
    protected String check(Activity activity) {
        if (activity == null) {
            return "Activity is null";
        }
        if (activity.isFinishing()) {
            return "Activity is finishing";
        }
        return "";
    }

    /** Empty when the activity can be used and the instance id is set, else why not. */
    protected String check(Activity activity, String id) {
        String error = check(activity);
        if (!TextUtils.isEmpty(error)) {
            return error;
        }
        if (TextUtils.isEmpty(id)) {
            return "instance id is empty";
        }
        return "";
    }

    private void keepExtras(Map<String, Object> extras) {
        if (extras == null) {
            return;
        }
        mAppKey = (String) extras.get(KEY_APP_KEY);
        mAdapterName = (String) extras.get(KEY_ADAPTER_NAME);
    }

    public void initInterstitialAd(Activity activity, Map<String, Object> extras, InterstitialAdCallback callback) {
        keepExtras(extras);
    }

    public void loadInterstitialAd(Activity activity, String id, Map<String, Object> extras, InterstitialAdCallback callback) {
    }

    public void showInterstitialAd(Activity activity, String id, InterstitialAdCallback callback) {
    }

    public boolean isInterstitialAdAvailable(String id) {
        return false;
    }

    public void initIntersPageAd(Activity activity, Map<String, Object> extras, IntersPageAdCallback callback) {
        keepExtras(extras);
    }

    public void loadIntersPageAd(Activity activity, String id, Map<String, Object> extras, IntersPageAdCallback callback) {
    }

    public void showIntersPageAd(Activity activity, String id, IntersPageAdCallback callback) {
    }

    public boolean isIntersPageAdAvailable(String id) {
        return false;
    }

    public void initRewardedVideo(Activity activity, Map<String, Object> extras, RewardedVideoCallback callback) {
        keepExtras(extras);
    }

    public void loadRewardedVideo(Activity activity, String id, Map<String, Object> extras, RewardedVideoCallback callback) {
    }

    public void showRewardedVideo(Activity activity, String id, RewardedVideoCallback callback) {
    }

    public boolean isRewardedVideoAvailable(String id) {
        return false;
    }
}
