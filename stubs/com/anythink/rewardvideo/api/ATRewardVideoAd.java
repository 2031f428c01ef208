// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: a rewarded video of one placement; keeps its local extra (user_id, user_custom_data) and reports it in the ATAdInfo of its show.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetwork;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATRewardVideoAd {
    private final Context mContext;
    private final String mPlacementId;
    private ATRewardVideoListener mListener;
    private Map<String, Object> mLocalExtra;
    private View mAdView;

    public ATRewardVideoAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        mLocalExtra = localExtra;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        mListener = listener;
    }

    public void load() {
        ATNetwork.post(new Runnable() {
            @Override
            public void run() {
                AdError error = ATNetwork.loadError(mPlacementId);
                if (error != null) {
                    mListener.onRewardedVideoAdFailed(error);
                    return;
                }
                mAdView = new View(mContext);
                mListener.onRewardedVideoAdLoaded();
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
        final ATAdInfo info = ATNetwork.newAdInfo(mPlacementId, mLocalExtra);
        ATNetwork.putShown(mPlacementId, new ATNetwork.ShownAd() {
            @Override
            public void click() {
                mListener.onRewardedVideoAdPlayClicked(info);
            }

            @Override
            public boolean fail(AdError error) {
                mListener.onRewardedVideoAdPlayFailed(error, info);
                return true;
            }

            @Override
            public boolean reward() {
                mListener.onRewardedVideoAdPlayEnd(info);
                mListener.onReward(info);
                return true;
            }

            @Override
            public void close() {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                mListener.onRewardedVideoAdClosed(info);
            }
        });
        ATNetwork.post(new Runnable() {
            @Override
            public void run() {
                mListener.onRewardedVideoAdPlayStart(info);
            }
        });
    }
}
