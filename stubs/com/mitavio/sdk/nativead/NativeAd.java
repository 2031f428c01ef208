// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: a native ad whose load gives a blank placeholder view
// (in AdInfo). It reports showed (and an impression) when that view is first attached to a window, a click when the view is
// tapped, and closed when its child tagged PlaceholderAdView.CLOSE_TAG is tapped.
package com.mitavio.sdk.nativead;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.core.PlaceholderAdView;
import com.mitavio.sdk.utils.AdScenesManager;

public class NativeAd {
    private final Context mContext;
    private final String mPlacementId;
    private NativeAdListener mListener;

    public NativeAd(Context context, String placementId, NativeAdListener listener) {
        mContext = context;
        mPlacementId = placementId;
        mListener = listener;
    }

    public void loadAd() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (mListener == null) {
                return;
            }
            if (TextUtils.isEmpty(mPlacementId)) {
                mListener.onAdFailed("placement id is empty");
                return;
            }
            if (OmManager.loadError(mPlacementId) != null) {
                mListener.onAdFailed(OmManager.loadError(mPlacementId));
                return;
            }
            PlaceholderAdView view = new PlaceholderAdView(mContext, Color.LTGRAY,
                    () -> handler.post(() -> {
                        if (mListener != null) {
                            mListener.onNativeAdShowed();
                            OmManager.getInstance().reportImpression("Native", mPlacementId,
                                    AdScenesManager.instance().getNativeData());
                        }
                    }),
                    () -> handler.post(() -> {
                        if (mListener != null) {
                            mListener.onAdClicked();
                        }
                    }),
                    () -> handler.post(() -> {
                        if (mListener != null) {
                            mListener.onNativeAdClosed();
                        }
                    }));
            float density = mContext.getResources().getDisplayMetrics().density;
            view.setLayoutParams(new ViewGroup.LayoutParams((int) (300 * density), (int) (250 * density)));
            AdInfo adInfo = new AdInfo();
            adInfo.setAdView(view);
            mListener.onAdReady(adInfo);
        });
    }

    /** After destroy the ad reports nothing more. */
    public void destroy() {
        mListener = null;
    }
}
