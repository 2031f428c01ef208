// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: its log helper.
package com.mitavio.sdk.utils;

import android.util.Log;

public class AdLog {
    private static final AdLog SINGLETON = new AdLog();

    public static AdLog getSingleton() {
        return SINGLETON;
    }

    public void LogE(String msg) {
        Log.e("AdLog", String.valueOf(msg));
    }
}
