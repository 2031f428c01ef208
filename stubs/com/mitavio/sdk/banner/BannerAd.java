// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: a banner whose load gives a blank placeholder view.
// It reports showed (and an impression) when that view is first attached to a window, and a click when the view is tapped.
package com.mitavio.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.core.PlaceholderAdView;
import com.mitavio.sdk.utils.AdScenesManager;

public class BannerAd {
    private final Context mContext;
    private final String mPlacementId;
    private BannerAdListener mListener;

    public BannerAd(Context context, String placementId, BannerAdListener listener) {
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
                            mListener.onAdShowed();
                            OmManager.getInstance().reportImpression("Banner", mPlacementId,
                                    AdScenesManager.instance().getBannerData());
                        }
                    }),
                    () -> handler.post(() -> {
                        if (mListener != null) {
                            mListener.onAdClicked();
                        }
                    }),
                    null);
            // 320 x 50 dp, the usual banner size.
            float density = mContext.getResources().getDisplayMetrics().density;
            view.setMinimumWidth((int) (320 * density));
            view.setMinimumHeight((int) (50 * density));
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mListener.onAdReady(view);
        });
    }

    /** After destroy the banner reports nothing more. */
    public void destroy() {
        mListener = null;
    }
}
