// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: keeps the app id/key it is started with, the channel, sub-channel and per-placement custom maps.
package com.anythink.core.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ATSDK {
    private static final String SDK_VERSION_NAME = "stand-in-1.0";

    private static String sAppId;
    private static String sAppKey;
    private static String sChannel;
    private static String sSubChannel;
    private static final Map<String, Map<String, Object>> sPlacementCustomMaps = new HashMap<>();

    public static synchronized void init(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
    }

    public static String getSDKVersionName() {
        return SDK_VERSION_NAME;
    }

    public static synchronized void setChannel(String channel) {
        sChannel = channel;
    }

    public static synchronized void setSubChannel(String subChannel) {
        sSubChannel = subChannel;
    }

    public static synchronized void initPlacementCustomMap(String placementId, Map<String, Object> map) {
        sPlacementCustomMaps.put(placementId, map);
    }

    /** True once init has been called; loads fail before that. */
    public static synchronized boolean isInited() {
        return sAppId != null;
    }

    public static synchronized String getAppId() {
        return sAppId;
    }

    public static synchronized String getAppKey() {
        return sAppKey;
    }

    public static synchronized String getChannel() {
        return sChannel;
    }

    public static synchronized String getSubChannel() {
        return sSubChannel;
    }

    public static synchronized Map<String, Object> getPlacementCustomMap(String placementId) {
        return sPlacementCustomMaps.get(placementId);
    }

    /** Forgets everything init and the setters kept (used by ATNetwork.reset). */
    static synchronized void reset() {
        sAppId = null;
        sAppKey = null;
        sChannel = null;
        sSubChannel = null;
        sPlacementCustomMaps.clear();
    }
}
