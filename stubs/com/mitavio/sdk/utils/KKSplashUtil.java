// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: tells whether a splash has to be set up locally.
package com.mitavio.sdk.utils;

import android.app.Activity;

import com.mitavio.sdk.core.OmManager;

public class KKSplashUtil {
    /** True while the SDK has not been initialised (OmAds.init), so the splash placement must be set up locally. */
    public static boolean isLocalSplash(Activity activity) {
        return !OmManager.getInstance().isInit();
    }
}
