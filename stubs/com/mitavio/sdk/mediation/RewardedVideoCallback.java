// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: how an adapter reports a rewarded video to the mediation SDK.
package com.mitavio.sdk.mediation;

public interface RewardedVideoCallback {
    void onRewardedVideoInitSuccess();

    void onRewardedVideoInitFailed(AdapterError error);

    void onRewardedVideoLoadSuccess();

    void onRewardedVideoLoadFailed(AdapterError error);

    void onRewardedVideoAdShowSuccess();

    void onRewardedVideoAdShowFailed(AdapterError error);

    void onRewardedVideoAdStarted();

    void onRewardedVideoAdEnded();

    void onRewardedVideoAdClicked();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdRewarded();
}
