// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: the app's part of drawing a native ad (make the view, then fill it from the ad).
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;

public interface ATNativeAdRenderer<T extends CustomNativeAd> {
    View createView(Context context, int networkFirmId);

    void renderAdView(View view, T ad);
}
