// Stand-in for the analytics/attribution SDK (com.priletec.analytics), which cannot be had here: keeps every event in memory (see
// getEvents) and logs it; onAttributionResult is where the attribution (ReYun) result arrives, as the real SDK would deliver it.
package com.priletec.analytics;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Analytics {
    public static final String TYPE_THINKING = "thinking";
    public static final String TYPE_USER_ADD = "user_add";
    public static final String TYPE_TRACKING = "reyun_event";
    public static final String TYPE_REGISTER = "reyun_register";
    public static final String TYPE_REVENUE = "reyun_revenue";

    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();

    private final List<Event> mEvents = Collections.synchronizedList(new ArrayList<>());
    private volatile AdsReYunCallback mReYunCallback;
    private volatile ReYunNetworkListener mReYunNetworkListener;

    public interface AdsReYunCallback {
        void onReYunResult(String result);
    }

    public interface ReYunNetworkListener {
        void onReYunResult(String netWorkName);
    }

    /** One recorded event: its kind (TYPE_*), its name and its properties. */
    public static class Event {
        public final String type;
        public final String name;
        public final JSONObject properties;

        Event(String type, String name, JSONObject properties) {
            this.type = type;
            this.name = name;
            this.properties = properties;
        }

        @Override
        public String toString() {
            return type + ":" + name + " " + properties;
        }
    }

    public static Analytics instance() {
        return INSTANCE;
    }

    public void init(Application application) {
        DeviceUtil.setApplication(application);
        DeviceUtil.mShuMeiDeviceId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i(TAG, "init deviceId = " + DeviceUtil.mShuMeiDeviceId);
    }

    /** Every event recorded so far, oldest first. */
    public List<Event> getEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    private void record(String type, String name, JSONObject properties) {
        Event event = new Event(type, name, properties);
        Log.i(TAG, event.toString());
        mEvents.add(event);
    }

    public void logThinkingDataEvent(String eventName, JSONObject properties) {
        record(TYPE_THINKING, eventName, properties);
    }

    /** A user-property add (numbers to add to the user's properties of the same names), recorded as one event. */
    public void setThinkingDataUserAdd(JSONObject properties) {
        record(TYPE_USER_ADD, "user_add", properties);
    }

    public void setTrackingEvent(String eventName) {
        record(TYPE_TRACKING, eventName, new JSONObject());
    }

    public void logReYunRegister(String actName) {
        record(TYPE_REGISTER, actName, new JSONObject());
    }

    public void logReYunRevenue(String currencyType, String revenueType, String network, float revenue) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("currency_type", currencyType);
            properties.put("revenue_type", revenueType);
            properties.put("network", network);
            properties.put("revenue", revenue);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        record(TYPE_REVENUE, revenueType, properties);
    }

    public void setReYunCallback(AdsReYunCallback callback) {
        mReYunCallback = callback;
    }

    public void setReYunNetworkListener(ReYunNetworkListener listener) {
        mReYunNetworkListener = listener;
    }

    /**
     * The attribution result (the network the install is attributed to, e.g. "organic") arrives
     * here; it is handed on the main looper to the callback and the network listener set by then.
     */
    public void onAttributionResult(String netWorkName) {
        Log.i(TAG, "attribution result " + netWorkName);
        new Handler(Looper.getMainLooper()).post(() -> {
            AdsReYunCallback callback = mReYunCallback;
            if (callback != null) {
                callback.onReYunResult(netWorkName);
            }
            ReYunNetworkListener listener = mReYunNetworkListener;
            if (listener != null) {
                listener.onReYunResult(netWorkName);
            }
        });
    }
}
