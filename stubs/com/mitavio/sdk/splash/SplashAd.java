// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: splash ads, one per placement. A load makes the
// placement ready; showAd puts a blank placeholder view into the container and reports showed (and an impression), and
// dismissed after SHOW_MILLIS. Tapping the view is a click; tapping its child tagged PlaceholderAdView.CLOSE_TAG
// is the user skipping (dismissed at once).
package com.mitavio.sdk.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.core.PlaceholderAdView;
import com.mitavio.sdk.utils.AdLog;
import com.mitavio.sdk.utils.AdScenesManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SplashAd {
    public static final long SHOW_MILLIS = 5000;

    private static final Map<String, SplashAdListener> sListeners = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, Long> sLoadTimeouts = Collections.synchronizedMap(new HashMap<>());
    private static final Set<String> sReady = Collections.synchronizedSet(new HashSet<>());

    public static void setSplashAdListener(String placementId, SplashAdListener listener) {
        sListeners.put(placementId, listener);
    }

    /** Kept for the placement; a stand-in load answers at once, so it never runs out. */
    public static void setLoadTimeout(String placementId, long timeoutMillis) {
        sLoadTimeouts.put(placementId, timeoutMillis);
    }

    public static void loadAd(String placementId) {
        AdLog.getSingleton().LogE("SplashAd loadAd " + placementId + " timeout " + sLoadTimeouts.get(placementId));
        new Handler(Looper.getMainLooper()).post(() -> {
            SplashAdListener listener = sListeners.get(placementId);
            if (TextUtils.isEmpty(placementId)) {
                if (listener != null) {
                    listener.onSplashAdFailed(placementId, "placement id is empty");
                }
                return;
            }
            sReady.add(placementId);
            if (listener != null) {
                listener.onSplashAdLoad(placementId);
            }
        });
    }

    public static boolean isReady(String placementId) {
        return sReady.contains(placementId);
    }

    public static void showAd(Activity activity, String placementId, ViewGroup container) {
        Handler handler = new Handler(Looper.getMainLooper());
        SplashAdListener listener = sListeners.get(placementId);
        if (!sReady.remove(placementId)) {
            if (listener != null) {
                handler.post(() -> listener.onSplashAdShowFailed(placementId, "splash ad is not ready"));
            }
            return;
        }
        boolean[] dismissed = new boolean[1];
        Runnable dismiss = () -> {
            if (!dismissed[0]) {
                dismissed[0] = true;
                if (listener != null) {
                    listener.onSplashAdDismissed(placementId);
                }
            }
        };
        PlaceholderAdView view = new PlaceholderAdView(activity, Color.DKGRAY, null,
                () -> handler.post(() -> {
                    if (listener != null && !dismissed[0]) {
                        listener.onSplashAdClicked(placementId);
                    }
                }),
                () -> handler.post(dismiss));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(() -> {
            if (listener != null) {
                listener.onSplashAdShowed(placementId);
            }
            OmManager.getInstance().reportImpression("Splash", placementId, AdScenesManager.instance().getSplashData());
        });
        handler.postDelayed(dismiss, SHOW_MILLIS);
    }
}
