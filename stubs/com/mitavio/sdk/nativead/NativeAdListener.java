// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: hears what happens to a native ad.
package com.mitavio.sdk.nativead;

public interface NativeAdListener {
    void onAdReady(AdInfo adInfo);

    void onAdFailed(String msg);

    void onAdClicked();

    void onNativeAdShowed();

    void onNativeAdClosed();
}
