// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: a splash ad of one placement; a load fills it with a blank placeholder view (or times out when the network answers too late), show puts that in the given container.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetwork;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATSplashAd {
    private final Context mContext;
    private final String mPlacementId;
    private final ATSplashAdListener mListener;
    private final Map<String, Object> mLocalExtra;
    private final int mFetchAdTimeout;
    private View mAdView;

    /** A load that the network answers later than the fetch timeout (ms) ends in onAdLoadTimeout. */
    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener, int fetchAdTimeout,
                      Map<String, Object> localExtra) {
        mContext = context;
        mPlacementId = placementId;
        mListener = listener;
        mLocalExtra = localExtra;
        mFetchAdTimeout = fetchAdTimeout;
    }

    public void loadAd() {
        long delay = ATNetwork.fillDelay(mPlacementId);
        if (delay > mFetchAdTimeout) {
            ATNetwork.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.onAdLoadTimeout();
                }
            }, mFetchAdTimeout);
            return;
        }
        ATNetwork.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdError error = ATNetwork.loadError(mPlacementId);
                if (error != null) {
                    mListener.onNoAdError(error);
                    return;
                }
                mAdView = new View(mContext);
                // This stub always passes false; in TopOn, onAdLoaded(true) reports an ad that
                // finished loading after the fetch timeout. Here a late answer only ever gives
                // onAdLoadTimeout, and the load is then dropped.
                mListener.onAdLoaded(false);
            }
        }, delay);
    }

    public boolean isAdReady() {
        return mAdView != null;
    }

    public void show(Activity activity, ViewGroup container) {
        if (mAdView == null) {
            return;
        }
        final View adView = mAdView;
        mAdView = null;
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ATAdInfo info = ATNetwork.newAdInfo(mPlacementId, mLocalExtra);
        ATNetwork.putShown(mPlacementId, new ATNetwork.ShownAd() {
            @Override
            public void click() {
                mListener.onAdClick(info);
            }

            @Override
            public void close() {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                mListener.onAdDismiss(info, new ATSplashAdExtraInfo());
            }
        });
        ATNetwork.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdShow(info);
            }
        });
    }
}
