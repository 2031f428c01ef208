// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: holds the application context the SDK was started with.
package com.mitavio.sdk.utils;

import android.content.Context;

public class AdtUtil {
    private static final AdtUtil INSTANCE = new AdtUtil();
    private Context mContext;

    public static AdtUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
