// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: the SDK's state (app key, impression listeners) and its impression reports.
package com.mitavio.sdk.core;

import android.os.Handler;
import android.os.Looper;

import com.mitavio.sdk.ImpressionData;
import com.mitavio.sdk.ImpressionDataListener;
import com.mitavio.sdk.utils.AdLog;
import com.mitavio.sdk.utils.AdScenesManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OmManager {
    private static final OmManager INSTANCE = new OmManager();
    private static final Map<String, String> sLoadErrors = new ConcurrentHashMap<>();

    /** The ad network's part, for a test: banner and native loads of this placement fail with the message; null lets them fill again. */
    public static void setLoadError(String placementId, String message) {
        if (message == null) {
            sLoadErrors.remove(placementId);
        } else {
            sLoadErrors.put(placementId, message);
        }
    }

    /** The message a banner or native load of this placement fails with now, or null when it fills. */
    public static String loadError(String placementId) {
        return sLoadErrors.get(placementId);
    }

    private final List<ImpressionDataListener> mImpressionListeners = new CopyOnWriteArrayList<>();
    private String mAppKey;
    private boolean mInit;
    private double mLifetimeValue;

    public static OmManager getInstance() {
        return INSTANCE;
    }

    public void init(String appKey) {
        mAppKey = appKey;
        mInit = true;
        AdLog.getSingleton().LogE("OmManager init appKey = " + appKey);
    }

    public boolean isInit() {
        return mInit;
    }

    public String getAppKey() {
        return mAppKey;
    }

    /** Sound is the real SDK's players' concern; no ad here plays any. */
    public void setVideoSoundEnable(boolean enable) {
    }

    /** A listener already registered is not added twice. */
    public void addImpressionDataListener(ImpressionDataListener listener) {
        if (!mImpressionListeners.contains(listener)) {
            mImpressionListeners.add(listener);
        }
    }

    public void removeImpressionDataListener(ImpressionDataListener listener) {
        mImpressionListeners.remove(listener);
    }

    /**
     * Called by the ad formats when an ad is shown. The impression is built from what the
     * adapters recorded for that format in AdScenesManager (network, unit id, revenue) and the
     * placement that was shown; the lifetime value is the sum of all revenue reported so far.
     */
    public void reportImpression(String placementAdType, String placementId, AdScenesManager.SceneData sceneData) {
        double revenue = sceneData.getRevenue();
        synchronized (this) {
            mLifetimeValue += revenue;
        }
        ImpressionData data = new ImpressionData(sceneData.getAdNetworkName(), placementAdType,
                sceneData.getInstanceId(), placementId, revenue, mLifetimeValue, sceneData.getInstanceId());
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ImpressionDataListener listener : mImpressionListeners) {
                listener.onImpression(null, data);
            }
        });
    }
}
