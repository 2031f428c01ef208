// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: hears what happens to rewarded videos.
package com.mitavio.sdk.video;

import com.mitavio.sdk.utils.error.Error;

public interface RewardedVideoListener {
    void onRewardedVideoLoaded(String placementId);

    void onRewardedVideoLoadFailed(String placementId, Error error);

    void onRewardedVideoShowed(String placementId, String scene);

    void onRewardedVideoShowFailed(String placementId, Error error);

    void onRewardedVideoStarted(String placementId);

    void onRewardedVideoClicked(String placementId);

    /** The video was watched to the end: the user earns the reward. */
    void onRewardedVideoCompleted(String placementId);

    void onRewardedVideoClosed(String placementId);
}
