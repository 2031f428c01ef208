// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: how an adapter reports an interstitial page (interspage) ad to the mediation SDK.
package com.mitavio.sdk.mediation;

public interface IntersPageAdCallback {
    void onInterstitialAdInitSuccess();

    void onInterstitialAdInitFailed(AdapterError error);

    void onInterstitialAdLoadSuccess();

    void onInterstitialAdLoadFailed(AdapterError error);

    void onInterstitialAdShowSuccess();

    void onInterstitialAdShowFailed(AdapterError error);

    void onInterstitialAdClick();

    void onInterstitialAdClosed();
}
