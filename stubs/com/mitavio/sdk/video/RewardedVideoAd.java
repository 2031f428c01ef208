// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: rewarded videos, one per placement. A load makes the
// placement ready; showAd reports showed (and an impression) and started. clickAd / finishVideo / closeAd are the user tapping the
// shown video, watching it to the end, and closing it.
package com.mitavio.sdk.video;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.utils.AdScenesManager;
import com.mitavio.sdk.utils.error.Error;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RewardedVideoAd {
    private static final Set<String> sReady = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> sShowing = Collections.synchronizedSet(new HashSet<>());
    private static volatile RewardedVideoListener sListener;

    public static void setAdListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    public static void loadAd(String placementId) {
        post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                sListener.onRewardedVideoLoadFailed(placementId, new Error(Error.CODE_EMPTY_PLACEMENT, "placement id is empty"));
                return;
            }
            sReady.add(placementId);
            sListener.onRewardedVideoLoaded(placementId);
        });
    }

    public static void showAd(String placementId, String scene) {
        if (!sReady.remove(placementId)) {
            post(() -> sListener.onRewardedVideoShowFailed(placementId, new Error(Error.CODE_NOT_READY, "ad is not ready")));
            return;
        }
        sShowing.add(placementId);
        post(() -> {
            sListener.onRewardedVideoShowed(placementId, scene);
            OmManager.getInstance().reportImpression("Rewarded Video", placementId, AdScenesManager.instance().getRewardData());
            sListener.onRewardedVideoStarted(placementId);
        });
    }

    /** The user taps the video shown for this placement; nothing happens if none is shown. */
    public static void clickAd(String placementId) {
        if (sShowing.contains(placementId)) {
            post(() -> sListener.onRewardedVideoClicked(placementId));
        }
    }

    /** The video shown for this placement plays to its end; nothing happens if none is shown. */
    public static void finishVideo(String placementId) {
        if (sShowing.contains(placementId)) {
            post(() -> sListener.onRewardedVideoCompleted(placementId));
        }
    }

    /** The user closes the video shown for this placement; nothing happens if none is shown. */
    public static void closeAd(String placementId) {
        if (sShowing.remove(placementId)) {
            post(() -> sListener.onRewardedVideoClosed(placementId));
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
