// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: hears what happens to interstitial ads.
package com.mitavio.sdk.interstitial;

import com.mitavio.sdk.utils.error.Error;

public interface InterstitialAdListener {
    void onInterstitialAdLoaded(String placementId);

    void onInterstitialAdLoadFailed(String placementId, Error error);

    void onInterstitialAdShowed(String placementId, String scene);

    void onInterstitialAdShowFailed(String placementId, Error error);

    void onInterstitialAdClicked(String placementId);

    void onInterstitialAdClosed(String placementId);
}
