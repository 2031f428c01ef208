// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: the last shown ad of each format, as the adapters record it.
package com.mitavio.sdk.utils;

public class AdScenesManager {
    private static final AdScenesManager INSTANCE = new AdScenesManager();

    private final SceneData mBannerData = new SceneData();
    private final SceneData mNativeData = new SceneData();
    private final SceneData mSplashData = new SceneData();
    private final SceneData mInterstitialData = new SceneData();
    private final SceneData mIntersPageData = new SceneData();
    private final SceneData mRewardData = new SceneData();

    public static AdScenesManager instance() {
        return INSTANCE;
    }

    public SceneData getBannerData() {
        return mBannerData;
    }

    public SceneData getNativeData() {
        return mNativeData;
    }

    public SceneData getSplashData() {
        return mSplashData;
    }

    public SceneData getInterstitialData() {
        return mInterstitialData;
    }

    public SceneData getIntersPageData() {
        return mIntersPageData;
    }

    public SceneData getRewardData() {
        return mRewardData;
    }

    public static class SceneData {
        private String mPlacementAdType;
        private String mAdNetworkName;
        private String mInstanceId;
        private String mEcpm;
        private double mRevenue;
        private String mRvBase64Value;

        public String getPlacementAdType() {
            return mPlacementAdType;
        }

        public void setPlacementAdType(String placementAdType) {
            mPlacementAdType = placementAdType;
        }

        public String getAdNetworkName() {
            return mAdNetworkName;
        }

        public void setAdNetworkName(String adNetworkName) {
            mAdNetworkName = adNetworkName;
        }

        public String getInstanceId() {
            return mInstanceId;
        }

        public void setInstanceId(String instanceId) {
            mInstanceId = instanceId;
        }

        public String getEcpm() {
            return mEcpm;
        }

        public void setEcpm(String ecpm) {
            mEcpm = ecpm;
        }

        public double getRevenue() {
            return mRevenue;
        }

        public void setRevenue(double revenue) {
            mRevenue = revenue;
        }

        public String getRvBase64Value() {
            return mRvBase64Value;
        }

        public void setRvBase64Value(String rvBase64Value) {
            mRvBase64Value = rvBase64Value;
        }
    }
}
