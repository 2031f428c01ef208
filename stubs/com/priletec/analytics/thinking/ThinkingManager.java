// Stand-in for the analytics/attribution SDK (com.priletec.analytics), which cannot be had here: page/ad events, recorded through
// Analytics; the ReYun device id; the valid-user flag (true once an ad show has been counted).
package com.priletec.analytics.thinking;

import android.content.Context;
import android.content.SharedPreferences;

import com.priletec.analytics.Analytics;
import com.priletec.analytics.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public class ThinkingManager {
    private static final ThinkingManager INSTANCE = new ThinkingManager();
    private static final String PREFS = "priletec_analytics";
    private static final String KEY_REYUN_ID = "reyun_id";

    private int mAdShowCount;

    public static ThinkingManager instance() {
        return INSTANCE;
    }

    public boolean isIsValidUser() {
        return mAdShowCount > 0;
    }

    public void logTaskEventWithPageAds(String page, String module, String action, boolean success, JSONObject args) {
        JSONObject properties = pageProperties(page, module, action, args);
        try {
            properties.put("success", success);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Analytics.instance().logThinkingDataEvent("task_event", properties);
    }

    public void logClickEventWithPageAds(String page, String module, String action, JSONObject args) {
        Analytics.instance().logThinkingDataEvent("click_event", pageProperties(page, module, action, args));
    }

    public void logShowEventWithPageAds(String page, String module, String action, JSONObject args) {
        Analytics.instance().logThinkingDataEvent("show_event", pageProperties(page, module, action, args));
    }

    /** Counts one ad show under key, as a user property add. */
    public void sdkAdShowCountAds(String key) {
        synchronized (this) {
            mAdShowCount++;
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put(key, 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Analytics.instance().setThinkingDataUserAdd(properties);
    }

    /** The id the attribution SDK registers this install under: made once and kept in its preferences. */
    public synchronized String getReYunId() {
        SharedPreferences prefs = DeviceUtil.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REYUN_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_REYUN_ID, id).apply();
        }
        return id;
    }

    private static JSONObject pageProperties(String page, String module, String action, JSONObject args) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("page", page);
            properties.put("module", module);
            properties.put("action", action);
            Iterator<String> keys = args.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                properties.put(key, args.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }
}
