// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: an interstitial of one placement; a load fills it with a blank placeholder view, show lays that over the activity.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetwork;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final Context mContext;
    private final String mPlacementId;
    private ATInterstitialListener mListener;
    private View mAdView;

    public ATInterstitial(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        mListener = listener;
    }

    public void load() {
        ATNetwork.post(new Runnable() {
            @Override
            public void run() {
                AdError error = ATNetwork.loadError(mPlacementId);
                if (error != null) {
                    mListener.onInterstitialAdLoadFail(error);
                    return;
                }
                mAdView = new View(mContext);
                mListener.onInterstitialAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return mAdView != null;
    }

    public void show(Activity activity) {
        if (mAdView == null) {
            return;
        }
        final View adView = mAdView;
        mAdView = null;
        activity.addContentView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ATAdInfo info = ATNetwork.newAdInfo(mPlacementId, null);
        ATNetwork.putShown(mPlacementId, new ATNetwork.ShownAd() {
            @Override
            public void click() {
                mListener.onInterstitialAdClicked(info);
            }

            @Override
            public boolean fail(AdError error) {
                mListener.onInterstitialAdVideoError(error);
                return true;
            }

            @Override
            public void close() {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                mListener.onInterstitialAdClose(info);
            }
        });
        ATNetwork.post(new Runnable() {
            @Override
            public void run() {
                // This stub sends only onInterstitialAdShow. It never calls
                // onInterstitialAdVideoStart or onInterstitialAdVideoEnd, which TopOn sends for
                // video interstitials.
                mListener.onInterstitialAdShow(info);
            }
        });
    }
}
