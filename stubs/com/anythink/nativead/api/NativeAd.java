// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: one filled native ad; renders through the app's renderer, and prepare shows it (impression, then click/close through ATNetwork).
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetwork;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.List;
import java.util.Map;

public class NativeAd {
    private final String mPlacementId;
    private final CustomNativeAd mCustomNativeAd;
    private final ATAdInfo mAdInfo;
    private ATNativeEventListener mEventListener;
    private ATNativeDislikeListener mDislikeListener;
    private ATNetwork.ShownAd mShownAd;

    NativeAd(Context context, String placementId, Map<String, Object> localExtra) {
        mPlacementId = placementId;
        mCustomNativeAd = new CustomNativeAd(context);
        mAdInfo = ATNetwork.newAdInfo(placementId, localExtra);
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        mEventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        mDislikeListener = listener;
    }

    public void renderAdView(ATNativeAdView view, ATNativeAdRenderer<CustomNativeAd> renderer) {
        View content = renderer.createView(view.getContext(), mAdInfo.getNetworkFirmId());
        view.addView(content);
        renderer.renderAdView(content, mCustomNativeAd);
    }

    /**
     * This stub ignores clickViews and closeViewParams. In TopOn, they choose which views take
     * clicks and where the close button is placed.
     */
    public void prepare(final ATNativeAdView view, List<View> clickViews, FrameLayout.LayoutParams closeViewParams) {
        mShownAd = new ATNetwork.ShownAd() {
            @Override
            public void click() {
                mEventListener.onAdClicked(view, mAdInfo);
            }

            @Override
            public void close() {
                mDislikeListener.onAdCloseButtonClick(view, mAdInfo);
            }
        };
        ATNetwork.putShown(mPlacementId, mShownAd);
        ATNetwork.post(new Runnable() {
            @Override
            public void run() {
                mEventListener.onAdImpressed(view, mAdInfo);
            }
        });
    }

    public void destory() {
        ATNetwork.removeShown(mPlacementId, mShownAd);
    }
}
