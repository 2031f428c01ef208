// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: keeps the app id/key it is started with, the channel and sub-channel.
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

public class ATSDK {
    private static final String SDK_VERSION_NAME = "stand-in-1.0";

    private static String sAppId;
    private static String sAppKey;
    private static String sChannel;
    private static String sSubChannel;

    public static synchronized void init(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
    }

    /**
     * Returns a fixed string, unlike the TopOn SDK, which reports the version of the SDK in use.
     */
    public static String getSDKVersionName() {
        return SDK_VERSION_NAME;
    }

    public static synchronized void setChannel(String channel) {
        sChannel = channel;
    }

    public static synchronized void setSubChannel(String subChannel) {
        sSubChannel = subChannel;
    }

    /** The real SDK sends the map with the placement's requests; nothing here reads it. */
    public static void initPlacementCustomMap(String placementId, Map<String, Object> map) {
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

    /** Forgets everything init and the setters kept (used by ATNetwork.reset). */
    static synchronized void reset() {
        sAppId = null;
        sAppKey = null;
        sChannel = null;
        sSubChannel = null;
    }
}
