// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: hears what happens to page-interstitial (interspage) ads.
package com.mitavio.sdk.interspage;

import com.mitavio.sdk.utils.error.Error;

public interface IntersPageAdListener {
    void onIntersPageAdLoaded(String placementId);

    void onIntersPageAdLoadFailed(String placementId, Error error);

    void onIntersPageAdShowed(String placementId, String scene);

    void onIntersPageAdShowFailed(String placementId, Error error);

    void onIntersPageAdClicked(String placementId);

    void onIntersPageAdClosed(String placementId);
}
