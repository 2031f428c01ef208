// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: the SDK's entry point (init, impression listeners).
package com.mitavio.sdk;

import android.content.Context;

import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.utils.AdtUtil;

public class OmAds {
    public static void init(Context context, String appKey) {
        AdtUtil.getInstance().init(context);
        OmManager.getInstance().init(appKey);
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        OmManager.getInstance().addImpressionDataListener(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        OmManager.getInstance().removeImpressionDataListener(listener);
    }
}
