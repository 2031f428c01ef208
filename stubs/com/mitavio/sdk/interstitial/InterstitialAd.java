// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: full-screen interstitial ads, one per placement. A load makes
// the placement ready; showAd reports showed (and an impression). clickAd / closeAd are the user tapping or closing the shown ad.
package com.mitavio.sdk.interstitial;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.utils.AdScenesManager;
import com.mitavio.sdk.utils.error.Error;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class InterstitialAd {
    private static final Set<String> sReady = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> sShowing = Collections.synchronizedSet(new HashSet<>());
    private static volatile InterstitialAdListener sListener;

    public static void setAdListener(InterstitialAdListener listener) {
        sListener = listener;
    }

    public static void loadAd(String placementId) {
        post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                sListener.onInterstitialAdLoadFailed(placementId, new Error(Error.CODE_EMPTY_PLACEMENT, "placement id is empty"));
                return;
            }
            sReady.add(placementId);
            sListener.onInterstitialAdLoaded(placementId);
        });
    }

    public static void showAd(String placementId, String scene) {
        if (!sReady.remove(placementId)) {
            post(() -> sListener.onInterstitialAdShowFailed(placementId, new Error(Error.CODE_NOT_READY, "ad is not ready")));
            return;
        }
        sShowing.add(placementId);
        post(() -> {
            sListener.onInterstitialAdShowed(placementId, scene);
            OmManager.getInstance().reportImpression("Interstitial", placementId, AdScenesManager.instance().getInterstitialData());
        });
    }

    /** The user taps the ad shown for this placement; nothing happens if none is shown. */
    public static void clickAd(String placementId) {
        if (sShowing.contains(placementId)) {
            post(() -> sListener.onInterstitialAdClicked(placementId));
        }
    }

    /** The user closes the ad shown for this placement; nothing happens if none is shown. */
    public static void closeAd(String placementId) {
        if (sShowing.remove(placementId)) {
            post(() -> sListener.onInterstitialAdClosed(placementId));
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
