// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: the base of a native adapter event; each load starts a fresh AdInfo that the adapter fills and hands to onInsReady.
package com.mitavio.sdk.mediation;

import android.app.Activity;

import com.mitavio.sdk.nativead.AdInfo;
import com.mitavio.sdk.nativead.NativeAdView;

import java.util.Map;

public abstract class CustomNativeEvent extends CustomAdEvent {
    protected AdInfo mAdInfo;

    protected CustomNativeEvent() {
        super("Native");
    }

    @Override
    public void loadAd(Activity activity, Map<String, String> config) throws Throwable {
        super.loadAd(activity, config);
        mAdInfo = new AdInfo();
    }

    public abstract void registerNativeView(NativeAdView nativeAdView);

    protected void onNativeOpen() {
        Listener listener = getListener();
        if (listener != null) {
            listener.onNativeOpen(this);
        }
    }

    protected void onNativeClose() {
        Listener listener = getListener();
        if (listener != null) {
            listener.onNativeClose(this);
        }
    }
}
