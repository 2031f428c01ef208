// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: hears what happens to the splash ad of a placement.
package com.mitavio.sdk.splash;

public interface SplashAdListener {
    void onSplashAdLoad(String placementId);

    void onSplashAdFailed(String placementId, String error);

    void onSplashAdTick(String placementId, long millisUntilFinished);

    void onSplashAdShowFailed(String placementId, String error);

    void onSplashAdClicked(String placementId);

    void onSplashAdShowed(String placementId);

    void onSplashAdDismissed(String placementId);
}
