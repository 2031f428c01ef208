// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: the splash placements set up locally, before the SDK's
// own init has run (see KKSplashUtil.isLocalSplash).
package com.mitavio.sdk.core.imp.splash;

import com.mitavio.sdk.utils.AdLog;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SplashAdManager {
    private static final SplashAdManager INSTANCE = new SplashAdManager();
    private final Set<String> mLocalPlacements = ConcurrentHashMap.newKeySet();

    public static SplashAdManager getInstance() {
        return INSTANCE;
    }

    public void initSplashAd(String placementId) {
        AdLog.getSingleton().LogE("SplashAdManager initSplashAd " + placementId);
        mLocalPlacements.add(placementId);
    }
}
