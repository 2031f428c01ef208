// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: what one shown ad reports (network, placement, eCPM, revenue, channel, ext info, local extra).
package com.anythink.core.api;

import java.util.HashMap;
import java.util.Map;

public class ATAdInfo {
    String mTopOnPlacementId;
    int mNetworkFirmId;
    String mNetworkPlacementId;
    double mEcpm;
    double mPublisherRevenue;
    int mSegmentId;
    String mChannel;
    String mSubChannel;
    Map<String, Object> mExtInfoMap = new HashMap<>();
    Map<String, Object> mLocalExtra = new HashMap<>();

    /** A test builds one of these and hands it to ATNetwork.setAdInfo to say what shows report. */
    public ATAdInfo() {
    }

    /** A copy of the given info, as reported by one show. */
    ATAdInfo(ATAdInfo other) {
        mNetworkFirmId = other.mNetworkFirmId;
        mNetworkPlacementId = other.mNetworkPlacementId;
        mEcpm = other.mEcpm;
        mPublisherRevenue = other.mPublisherRevenue;
        mSegmentId = other.mSegmentId;
        mExtInfoMap = other.mExtInfoMap == null ? null : new HashMap<>(other.mExtInfoMap);
    }

    public int getNetworkFirmId() {
        return mNetworkFirmId;
    }

    public void setNetworkFirmId(int networkFirmId) {
        mNetworkFirmId = networkFirmId;
    }

    public String getNetworkPlacementId() {
        return mNetworkPlacementId;
    }

    public void setNetworkPlacementId(String networkPlacementId) {
        mNetworkPlacementId = networkPlacementId;
    }

    public double getEcpm() {
        return mEcpm;
    }

    public void setEcpm(double ecpm) {
        mEcpm = ecpm;
    }

    public double getPublisherRevenue() {
        return mPublisherRevenue;
    }

    public void setPublisherRevenue(double publisherRevenue) {
        mPublisherRevenue = publisherRevenue;
    }

    public int getSegmentId() {
        return mSegmentId;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getSubChannel() {
        return mSubChannel;
    }

    public Map<String, Object> getExtInfoMap() {
        return mExtInfoMap;
    }

    public void setExtInfoMap(Map<String, Object> extInfoMap) {
        mExtInfoMap = extInfoMap;
    }

    /** The local extra the ad was loaded with (e.g. user_id, user_custom_data of a rewarded video). */
    public Map<String, Object> getLocalExtra() {
        return mLocalExtra;
    }

    @Override
    public String toString() {
        return "ATAdInfo{topOnPlacementId=" + mTopOnPlacementId + ", networkFirmId=" + mNetworkFirmId
                + ", networkPlacementId=" + mNetworkPlacementId + ", ecpm=" + mEcpm
                + ", publisherRevenue=" + mPublisherRevenue + ", extInfoMap=" + mExtInfoMap + "}";
    }
}
