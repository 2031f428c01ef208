// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: full-screen page-interstitial (interspage) ads, one per
// placement. A load makes the placement ready; showAd reports showed (and an impression). clickAd / closeAd are the user tapping or closing the shown ad.
package com.mitavio.sdk.interspage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.utils.AdScenesManager;
import com.mitavio.sdk.utils.error.Error;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IntersPageAd {
    private static final Set<String> sReady = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> sShowing = Collections.synchronizedSet(new HashSet<>());
    private static volatile IntersPageAdListener sListener;

    public static void setAdListener(IntersPageAdListener listener) {
        sListener = listener;
    }

    public static void loadAd(String placementId) {
        post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                sListener.onIntersPageAdLoadFailed(placementId, new Error(Error.CODE_EMPTY_PLACEMENT, "placement id is empty"));
                return;
            }
            sReady.add(placementId);
            sListener.onIntersPageAdLoaded(placementId);
        });
    }

    public static void showAd(String placementId, String scene) {
        if (!sReady.remove(placementId)) {
            post(() -> sListener.onIntersPageAdShowFailed(placementId, new Error(Error.CODE_NOT_READY, "ad is not ready")));
            return;
        }
        sShowing.add(placementId);
        post(() -> {
            sListener.onIntersPageAdShowed(placementId, scene);
            OmManager.getInstance().reportImpression("IntersPage", placementId, AdScenesManager.instance().getIntersPageData());
        });
    }

    /** The user taps the ad shown for this placement; nothing happens if none is shown. */
    public static void clickAd(String placementId) {
        if (sShowing.contains(placementId)) {
            post(() -> sListener.onIntersPageAdClicked(placementId));
        }
    }

    /** The user closes the ad shown for this placement; nothing happens if none is shown. */
    public static void closeAd(String placementId) {
        if (sShowing.remove(placementId)) {
            post(() -> sListener.onIntersPageAdClosed(placementId));
        }
    }

    /** Listener calls go to the main looper, and to whichever listener is set by then. */
    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sListener != null) {
                runnable.run();
            }
        });
    }
}
