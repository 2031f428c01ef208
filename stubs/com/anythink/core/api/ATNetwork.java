// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: not an SDK class but the ad network's side of it, which a test plays (load failures, what a show reports, clicks and closes of a shown ad).
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class ATNetwork {

    /** What the user can do to an ad while it is shown; each ad class registers one on show. */
    public interface ShownAd {
        void click();

        void close();

        /** Plays the video to its end and grants the reward; only rewarded videos do. */
        default boolean reward() {
            return false;
        }

        /** The shown video fails to play with the error; only interstitials and rewarded videos report it. */
        default boolean fail(AdError error) {
            return false;
        }
    }

    private static final Map<String, AdError> sLoadErrors = new HashMap<>();
    private static final Map<String, ATAdInfo> sAdInfos = new HashMap<>();
    private static final Map<String, ShownAd> sShownAds = new HashMap<>();
    private static final Map<String, Long> sFillDelays = new HashMap<>();

    /** Loads of this placement fail with the error from now on; null lets them fill again. */
    public static synchronized void setLoadError(String placementId, AdError error) {
        if (error == null) {
            sLoadErrors.remove(placementId);
        } else {
            sLoadErrors.put(placementId, error);
        }
    }

    /** Loads of this placement take this many ms to answer from now on (at once by default). */
    public static synchronized void setFillDelay(String placementId, long millis) {
        sFillDelays.put(placementId, millis);
    }

    /** Shows of this placement report a copy of the info (network firm id, network placement id, eCPM, revenue, ext info map). */
    public static synchronized void setAdInfo(String placementId, ATAdInfo info) {
        sAdInfos.put(placementId, info);
    }

    /** The user clicks the shown ad of this placement; false if none is shown. */
    public static boolean click(String placementId) {
        ShownAd ad = shownAd(placementId);
        if (ad == null) {
            return false;
        }
        ad.click();
        return true;
    }

    /** The user closes the shown ad of this placement; false if none is shown. */
    public static boolean close(String placementId) {
        ShownAd ad;
        synchronized (ATNetwork.class) {
            ad = sShownAds.remove(placementId);
        }
        if (ad == null) {
            return false;
        }
        ad.close();
        return true;
    }

    /** The shown rewarded video of this placement plays to its end and rewards; false if there is none. */
    public static boolean reward(String placementId) {
        ShownAd ad = shownAd(placementId);
        return ad != null && ad.reward();
    }

    /** The shown video of this placement fails to play with the error; false if none is shown that reports it. */
    public static boolean fail(String placementId, AdError error) {
        ShownAd ad = shownAd(placementId);
        return ad != null && ad.fail(error);
    }

    /** Forgets all load errors, ad infos and shown ads, and what ATSDK kept. */
    public static synchronized void reset() {
        sLoadErrors.clear();
        sAdInfos.clear();
        sShownAds.clear();
        sFillDelays.clear();
        ATSDK.reset();
    }

    // ---- used by the stand-in's ad classes ----

    /** The error a load of this placement ends with now, or null when it fills. */
    public static synchronized AdError loadError(String placementId) {
        if (!ATSDK.isInited()) {
            return new AdError("-1", "ATSDK.init has not been called");
        }
        return sLoadErrors.get(placementId);
    }

    /** How many ms a load of this placement takes to answer. */
    public static synchronized long fillDelay(String placementId) {
        Long millis = sFillDelays.get(placementId);
        return millis == null ? 0 : millis;
    }

    /** The info one show of this placement reports. */
    public static synchronized ATAdInfo newAdInfo(String placementId, Map<String, Object> localExtra) {
        ATAdInfo template = sAdInfos.get(placementId);
        ATAdInfo info = template != null ? new ATAdInfo(template) : new ATAdInfo();
        info.mTopOnPlacementId = placementId;
        info.mChannel = ATSDK.getChannel();
        info.mSubChannel = ATSDK.getSubChannel();
        if (localExtra != null) {
            info.mLocalExtra = new HashMap<>(localExtra);
        }
        return info;
    }

    public static synchronized void putShown(String placementId, ShownAd ad) {
        sShownAds.put(placementId, ad);
    }

    public static synchronized void removeShown(String placementId, ShownAd ad) {
        if (sShownAds.get(placementId) == ad) {
            sShownAds.remove(placementId);
        }
    }

    public static void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public static void postDelayed(Runnable runnable, long millis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, millis);
    }

    private static synchronized ShownAd shownAd(String placementId) {
        return sShownAds.get(placementId);
    }
}
