// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: a banner view of one placement; a load fills it with a blank placeholder view, and it reports its show once loaded and attached to a window.
package com.anythink.banner.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetwork;
import com.anythink.core.api.AdError;

public class ATBannerView extends FrameLayout {
    private String mPlacementId;
    private ATBannerListener mListener;
    private boolean mLoaded;
    private boolean mShowReported;
    private boolean mDestroyed;
    private ATNetwork.ShownAd mShownAd;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        ATNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                AdError error = ATNetwork.loadError(mPlacementId);
                if (error != null) {
                    mListener.onBannerFailed(error);
                    return;
                }
                removeAllViews();
                addView(new View(getContext()), new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mLoaded = true;
                mShowReported = false;
                mListener.onBannerLoaded();
                reportShowIfAttached();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportShowIfAttached();
    }

    private void reportShowIfAttached() {
        if (!mLoaded || mShowReported || mDestroyed || !isAttachedToWindow()) {
            return;
        }
        mShowReported = true;
        final ATAdInfo info = ATNetwork.newAdInfo(mPlacementId, null);
        mShownAd = new ATNetwork.ShownAd() {
            @Override
            public void click() {
                mListener.onBannerClicked(info);
            }

            @Override
            public void close() {
                removeAllViews();
                mLoaded = false;
                mListener.onBannerClose(info);
            }
        };
        ATNetwork.putShown(mPlacementId, mShownAd);
        ATNetwork.post(new Runnable() {
            @Override
            public void run() {
                mListener.onBannerShow(info);
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
        removeAllViews();
        ATNetwork.removeShown(mPlacementId, mShownAd);
    }
}
