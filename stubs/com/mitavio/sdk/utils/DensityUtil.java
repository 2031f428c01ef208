// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: screen size in pixels.
package com.mitavio.sdk.utils;

import android.content.Context;

public class DensityUtil {
    public static int getPhoneWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPhoneHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
