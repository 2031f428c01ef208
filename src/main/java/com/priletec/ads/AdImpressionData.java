package com.priletec.ads;

/**
 * What is known about the last impression of each ad format: the mediation instance, the
 * network's unit id, the lifetime value, and the scene the game showed it in.
 */
public class AdImpressionData {
    private final AdData mInterstitialData = new AdData();
    private final AdData mRewardData = new AdData();
    private final AdData mBannerData = new AdData();
    private final AdData mSplashData = new AdData();
    private final AdData mNativeData = new AdData();
    private final AdData mIntersPageData = new AdData();

    public AdData getInterstitialData() {
        return mInterstitialData;
    }

    public AdData getRewardData() {
        return mRewardData;
    }

    public AdData getBannerData() {
        return mBannerData;
    }

    public AdData getSplashData() {
        return mSplashData;
    }

    public AdData getNativeData() {
        return mNativeData;
    }

    public AdData getIntersPageData() {
        return mIntersPageData;
    }

    public static class AdData {
        private String mInstanceName;
        private String mPlacementId;
        private String mLifeTimeValue;
        private String mSceneName = "";

        public void setInstanceName(String instanceName) {
            mInstanceName = instanceName;
        }

        public String getPlacementId() {
            return mPlacementId;
        }

        public void setPlacementId(String placementId) {
            mPlacementId = placementId;
        }

        public void setLifeTimeValue(String lifeTimeValue) {
            mLifeTimeValue = lifeTimeValue;
        }

        public String getSceneName() {
            return mSceneName;
        }

        public void setSceneName(String sceneName) {
            mSceneName = sceneName;
        }
    }
}
