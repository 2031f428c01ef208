// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: requests native ads of one placement; a fill is kept until getNativeAd takes it.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATNetwork;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATNative {
    private final Context mContext;
    private final String mPlacementId;
    private final ATNativeNetworkListener mListener;
    private Map<String, Object> mLocalExtra;
    private NativeAd mNativeAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        mContext = context;
        mPlacementId = placementId;
        mListener = listener;
    }

    /** Kept as handed in (e.g. key_width / key_height of the wanted ad size). */
    public void setLocalExtra(Map<String, Object> localExtra) {
        mLocalExtra = localExtra;
    }

    public void makeAdRequest() {
        ATNetwork.post(new Runnable() {
            @Override
            public void run() {
                AdError error = ATNetwork.loadError(mPlacementId);
                if (error != null) {
                    mListener.onNativeAdLoadFail(error);
                    return;
                }
                mNativeAd = new NativeAd(mContext, mPlacementId, mLocalExtra);
                mListener.onNativeAdLoaded();
            }
        });
    }

    /** Hands out the filled ad once; null when there is none. */
    public NativeAd getNativeAd() {
        NativeAd nativeAd = mNativeAd;
        mNativeAd = null;
        return nativeAd;
    }
}
