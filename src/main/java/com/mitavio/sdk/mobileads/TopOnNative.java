/*
 * Adapts the AnyThink native SDK to CustomNativeEvent. loadAd initialises the SDK and loadNativeAd
 * requests an ad sized from the screen and NativeAdHelper's ratios. When onNativeAdLoaded fires,
 * the new NativeAd replaces and destroys the old one, gets impression, click and close listeners,
 * and is rendered into one reused ATNativeAdView. The inner renderer moves the ad's media view
 * into the layout's image area and hands that area, through mAdInfo, to onInsReady. Impressions
 * record revenue and network data in the scene manager's native data, and the load, impression,
 * click and failure callbacks are ignored once destroy has set isDestroyed.
 */
package com.mitavio.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.mitavio.sdk.ImpressionManager;
import com.mitavio.sdk.mediation.AdapterErrorBuilder;
import com.mitavio.sdk.mediation.CustomNativeEvent;
import com.mitavio.sdk.mobileads.topon.R;
import com.mitavio.sdk.nativead.NativeAdHelper;
import com.mitavio.sdk.nativead.NativeAdView;
import com.mitavio.sdk.utils.AdLog;
import com.mitavio.sdk.utils.AdScenesManager;
import com.mitavio.sdk.utils.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class TopOnNative extends CustomNativeEvent implements ATNativeNetworkListener {
    private static final String TAG = "OM-TopOnNative";
    /**
     * Created on the first load and reused by later loads until destroy.
     */
    private ATNativeAdView anyThinkNativeAdView;
    private ATNative atNative;
    private NativeAd mNativeAd;
    /**
     * The image area taken from the inflated layout at each render; it is the view passed on as
     * the ad.
     */
    private FrameLayout mNativeView;

    /**
     * Holds a single inflated layout, so repeated createView calls return the same view.
     */
    private class NativeDemoRender implements ATNativeAdRenderer<CustomNativeAd> {
        private View mDevelopView;

        @Override
        public View createView(Context context, int networkFirmId) {
            if (this.mDevelopView == null) {
                this.mDevelopView = LayoutInflater.from(context).inflate(R.layout.native_ad_view, null);
            }
            // A view can have only one parent, so it is detached before being returned again.
            if (this.mDevelopView.getParent() != null) {
                ((ViewGroup) this.mDevelopView.getParent()).removeView(this.mDevelopView);
            }
            return this.mDevelopView;
        }

        @Override
        public void renderAdView(View view, CustomNativeAd customNativeAd) {
            AdLog.getSingleton().LogE(getClass().getName() + "native 开始渲染");
            // Looked up afresh at every render and cleared of any earlier media view.
            TopOnNative.this.mNativeView = view.findViewById(R.id.native_ad_content_image_area);
            TopOnNative.this.mNativeView.removeAllViews();
            View adMediaView = customNativeAd.getAdMediaView(TopOnNative.this.mNativeView, TopOnNative.this.mNativeView.getWidth());
            // A media view still in a parent is detached first, since addView throws for a view
            // that already has one.
            if (adMediaView.getParent() != null) {
                ((ViewGroup) adMediaView.getParent()).removeView(adMediaView);
            }
            TopOnNative.this.mNativeView.addView(adMediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The image area leaves the inflated layout so the caller can add it to its own
            // container; the rest of the layout is not passed on.
            if (TopOnNative.this.mNativeView.getParent() != null) {
                ((ViewGroup) TopOnNative.this.mNativeView.getParent()).removeView(TopOnNative.this.mNativeView);
            }
            TopOnNative.this.mAdInfo.setAdView(TopOnNative.this.mNativeView);
            // Readiness is reported from rendering, not from onNativeAdLoaded, and this path does
            // not check isDestroyed.
            TopOnNative.this.onInsReady(TopOnNative.this.mAdInfo);
        }
    }

    private synchronized void initSDK(Activity activity, String toponAppKey) {
        // An empty or null key skips init and loading still goes ahead.
        if (TextUtils.isEmpty(toponAppKey)) {
            return;
        }
        try {
            // "a#b" gives app id "a" and key "b"; a key without '#' throws inside the try and init
            // is skipped.
            String[] split = toponAppKey.split("#");
            ATSDK.init(activity, split[0], split[1]);
        } catch (Exception e) {
        }
    }

    @Override
    public void loadAd(Activity activity, Map<String, String> map) throws Throwable {
        super.loadAd(activity, map);
        if (activity != null && !activity.isFinishing() && check(activity, map)) {
            initSDK(activity, map.get("AppKey"));
            // mInstancesKey, inherited from the base class, serves as the ad unit id.
            loadNativeAd(activity, mInstancesKey);
        }
    }

    private void loadNativeAd(Activity activity, String adUnitId) {
        AdLog.getSingleton().LogE(getClass().getName() + "native 加载广告");
        // A new ATNative replaces any earlier one on each load; this class is its network
        // listener.
        this.atNative = new ATNative(activity, adUnitId, this);
        if (this.anyThinkNativeAdView == null) {
            this.anyThinkNativeAdView = new ATNativeAdView(activity);
        }
        // Sizes are screen size times the helper's ratios, truncated; e.g. 1080 px wide at ratio
        // 0.9 gives 972.
        int widthPixels = (int) (DensityUtil.getPhoneWidth(activity) * NativeAdHelper.instance().getWidthRatio());
        int heightPixels = (int) (DensityUtil.getPhoneHeight(activity) * NativeAdHelper.instance().getHeightRatio());
        // Passed as local extra under "key_width" and "key_height" for the request.
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", widthPixels);
        localExtra.put("key_height", heightPixels);
        this.atNative.setLocalExtra(localExtra);
        this.atNative.makeAdRequest();
    }

    @Override
    public void destroy(Activity activity) {
        // Set first; clearing atNative as well makes a late onNativeAdLoaded return early.
        this.isDestroyed = true;
        if (this.anyThinkNativeAdView != null) {
            this.anyThinkNativeAdView.destory();
        }
        if (this.mNativeAd != null) {
            this.mNativeAd.destory();
        }
        if (this.atNative != null) {
            this.atNative = null;
        }
    }

    @Override
    public void onNativeAdLoaded() {
        NativeAd nativeAd;
        AdLog.getSingleton().LogE(getClass().getName() + "native 广告 请求成功 ");
        // Returns without doing anything after destroy, when no ad is available or when no ad view
        // exists; nativeAd is assigned inside the condition.
        if (this.isDestroyed || this.atNative == null || (nativeAd = this.atNative.getNativeAd()) == null || this.anyThinkNativeAdView == null) {
            return;
        }
        this.anyThinkNativeAdView.removeAllViews();
        // The earlier ad is destroyed before being replaced so only one is held.
        if (this.mNativeAd != null) {
            this.mNativeAd.destory();
        }
        this.mNativeAd = nativeAd;
        this.mNativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                AdLog.getSingleton().LogE(getClass().getName() + "native 展示");
                if (!TopOnNative.this.isDestroyed) {
                    // With null ad info nothing is recorded, but onNativeOpen is still called.
                    if (atAdInfo != null) {
                        double publisherRevenue = atAdInfo.getPublisherRevenue();
                        int networkFirmId = atAdInfo.getNetworkFirmId();
                        String networkName = "";
                        // Firm ids outside these six leave the network name empty.
                        if (networkFirmId == 8) {
                            networkName = "TencentAd";
                        } else if (networkFirmId == 15) {
                            networkName = "TikTok";
                        } else if (networkFirmId == 28) {
                            networkName = "Kuaishou";
                        } else if (networkFirmId == 29) {
                            networkName = "Sigmob";
                        } else if (networkFirmId == 39) {
                            networkName = "Huawei";
                        } else if (networkFirmId == 22) {
                            networkName = "Baidu";
                        }
                        String networkPlacementId = atAdInfo.getNetworkPlacementId();
                        String ecpm = String.valueOf(atAdInfo.getEcpm());
                        AdScenesManager.instance().getNativeData().setPlacementAdType("native");
                        AdScenesManager.instance().getNativeData().setAdNetworkName(networkName);
                        AdScenesManager.instance().getNativeData().setInstanceId(networkPlacementId);
                        AdScenesManager.instance().getNativeData().setEcpm(ecpm);
                        AdScenesManager.instance().getNativeData().setRevenue(publisherRevenue);
                        // Revenue also goes to ImpressionManager on each impression with ad info.
                        ImpressionManager.onSaveKKBidIns(publisherRevenue);
                        AdLog.getSingleton().LogE(TAG + "onAdImpressed native展示成功 adType = native revenue = " + publisherRevenue + " networkName = " + networkName + " adUnitId = " + networkPlacementId + " eCpm = " + ecpm + " 流量分组ID = " + atAdInfo.getSegmentId() + " Channel = " + atAdInfo.getChannel() + " SubChannel = " + atAdInfo.getSubChannel());
                    }
                    TopOnNative.this.onNativeOpen();
                }
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                AdLog.getSingleton().LogE(getClass().getName() + "native 点击");
                if (!TopOnNative.this.isDestroyed) {
                    TopOnNative.this.onInsClicked();
                }
            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int progress) {
            }
        });
        this.mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                // Not guarded by isDestroyed: it notifies the base, empties the image area and
                // detaches the ad view from its parent.
                TopOnNative.this.onNativeClose();
                if (TopOnNative.this.mNativeView != null) {
                    TopOnNative.this.mNativeView.removeAllViews();
                }
                if (atNativeAdView.getParent() != null) {
                    ((ViewGroup) atNativeAdView.getParent()).removeView(atNativeAdView);
                }
            }
        });
        NativeDemoRender nativeDemoRender = new NativeDemoRender();
        // The renderer supplies and fills the layout; its renderAdView is what calls onInsReady.
        nativeAd.renderAdView(this.anyThinkNativeAdView, nativeDemoRender);
        nativeAd.prepare(this.anyThinkNativeAdView, null, null);
    }

    @Override
    public void onNativeAdLoadFail(AdError adError) {
        AdLog.getSingleton().LogE(getClass().getName() + "native加载失败 msg = " + adError.getDesc() + " code = " + adError.getCode());
        if (!this.isDestroyed) {
            // The adapter name is the fixed string "TopOnNative", and code and description are
            // joined with no separator.
            onInsError(AdapterErrorBuilder.buildLoadError("Native", "TopOnNative", adError.getCode() + adError.getDesc()));
        }
    }

    /**
     * Left empty; registering a view has no effect for this adapter.
     */
    @Override
    public void registerNativeView(NativeAdView nativeAdView) {
    }

    @Override
    public int getMediation() {
        // Same mediation id as TopOnBanner.
        return 52;
    }
}
