/*
 * Adapts the AnyThink banner SDK to CustomBannerEvent. loadAd checks the activity and parameters,
 * initialises the SDK from the "AppKey" entry, then builds an ATBannerView for the instance key
 * and loads it on the main thread. SDK callbacks are passed on to the base class as ready, error
 * and click events unless destroy has run. Each show also records revenue, network name, placement
 * and eCPM in the scene manager's banner data.
 */
package com.mitavio.sdk.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.mitavio.sdk.ImpressionManager;
import com.mitavio.sdk.mediation.AdapterErrorBuilder;
import com.mitavio.sdk.mediation.CustomBannerEvent;
import com.mitavio.sdk.utils.AdLog;
import com.mitavio.sdk.utils.AdScenesManager;

import java.util.Map;

public class TopOnBanner extends CustomBannerEvent implements ATBannerListener {
    private static final String TAG = "OM-TopOnBanner";
    private ATBannerView mBannerView;

    @Override
    public void loadAd(Activity activity, Map<String, String> map) throws Throwable {
        AdLog.getSingleton().LogE(getClass().getName() + "请求Banner广告");
        // The base class runs first; mInstancesKey, used below as the placement id, is inherited
        // from it.
        super.loadAd(activity, map);
        if (activity != null && !activity.isFinishing() && check(activity, map)) {
            initSDK(activity, map.get("AppKey"));
            loadBannerAd(activity, mInstancesKey);
        }
    }

    private synchronized void initSDK(Activity activity, String toponAppKey) {
        // An empty or null key skips init and the load still goes ahead.
        if (TextUtils.isEmpty(toponAppKey)) {
            return;
        }
        try {
            // The key is expected as two parts joined by '#', e.g. "a#b" gives app id "a" and key
            // "b"; a key without '#' throws inside the try and init is skipped silently.
            String[] split = toponAppKey.split("#");
            ATSDK.init(activity, split[0], split[1]);
        } catch (Exception e) {
        }
    }

    private void loadBannerAd(Activity activity, String placementId) {
        // A previous banner is destroyed before being replaced, so only the newest view loads and
        // reports.
        if (this.mBannerView != null) {
            this.mBannerView.destroy();
        }
        this.mBannerView = new ATBannerView(activity);
        this.mBannerView.setPlacementId(placementId);
        this.mBannerView.setBannerAdListener(this);
        int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
        // Height is width / 6.4 truncated; e.g. 1080 px wide gives 168 px.
        this.mBannerView.setLayoutParams(new FrameLayout.LayoutParams(widthPixels, (int) (widthPixels / 6.4f)));
        // The SDK load is posted to the main looper, so it runs after loadBannerAd returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TopOnBanner.this.mBannerView.loadAd();
            }
        });
    }

    @Override
    public void destroy(Activity activity) {
        // Set first so that callbacks arriving later are ignored.
        this.isDestroyed = true;
        if (this.mBannerView != null) {
            this.mBannerView.destroy();
        }
    }

    @Override
    public void onBannerLoaded() {
        AdLog.getSingleton().LogE(getClass().getName() + "加载成功");
        // Guarded, like the error and click callbacks, so a destroyed adapter reports nothing
        // here.
        if (!this.isDestroyed) {
            onInsReady(this.mBannerView);
        }
    }

    @Override
    public void onBannerFailed(AdError adError) {
        AdLog.getSingleton().LogE(getClass().getName() + "加载失败:code=" + adError.getCode() + "msg=" + adError.getDesc());
        if (!this.isDestroyed) {
            // The message is code and description joined with no separator, e.g. code 3001 and
            // "timeout" give "3001timeout".
            onInsError(AdapterErrorBuilder.buildLoadError("Banner", this.mAdapterName, adError.getCode() + adError.getDesc()));
        }
    }

    @Override
    public void onBannerClicked(ATAdInfo atAdInfo) {
        AdLog.getSingleton().LogE(getClass().getName() + "banner 广告点击");
        if (!this.isDestroyed) {
            onInsClicked();
        }
    }

    @Override
    public void onBannerShow(ATAdInfo atAdInfo) {
        AdLog.getSingleton().LogE(getClass().getName() + " banner 广告展示");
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
            AdScenesManager.instance().getBannerData().setPlacementAdType("banner");
            AdScenesManager.instance().getBannerData().setAdNetworkName(networkName);
            AdScenesManager.instance().getBannerData().setInstanceId(networkPlacementId);
            AdScenesManager.instance().getBannerData().setEcpm(ecpm);
            AdScenesManager.instance().getBannerData().setRevenue(publisherRevenue);
            // Revenue is also passed to ImpressionManager for every show with ad info.
            ImpressionManager.onSaveKKBidIns(publisherRevenue);
            AdLog.getSingleton().LogE(TAG + "onBannerShow banner展示成功 adType = banner revenue = " + publisherRevenue + " networkName = " + networkName + " adUnitId = " + networkPlacementId + " eCpm = " + ecpm + " 流量分组ID = " + atAdInfo.getSegmentId() + " Channel = " + atAdInfo.getChannel() + " SubChannel = " + atAdInfo.getSubChannel());
        }
        // Unlike the other callbacks this is not guarded by isDestroyed and runs even when
        // atAdInfo is null.
        onBannerShow();
    }

    /**
     * Successful auto refreshes report nothing.
     */
    @Override
    public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
    }

    @Override
    public void onBannerAutoRefreshFail(AdError adError) {
        AdLog.getSingleton().LogE(getClass().getName() + "加载自动刷新失败:code=" + adError.getCode() + "msg=" + adError.getDesc());
        // A failed auto refresh is reported as a load error.
        if (!this.isDestroyed) {
            onInsError(AdapterErrorBuilder.buildLoadError("Banner", this.mAdapterName, adError.getCode() + adError.getDesc()));
        }
    }

    @Override
    public void onBannerClose(ATAdInfo atAdInfo) {
    }

    @Override
    public int getMediation() {
        // Same mediation id as TopOnNative.
        return 52;
    }
}
