/*
 * Adapts an ATSplashAd to the CustomSplashEvent contract. loadAd validates its input, initialises
 * the SDK from the "AppKey" entry and starts a load with the configured timeout. The SDK then
 * calls back into this object, and each callback becomes the matching onIns* event unless destroy
 * has already set isDestroyed. Showing renders into the caller's container only when one is given
 * and the ad is ready. On display, revenue, eCPM, network name and placement are copied into the
 * shared splash scene data.
 */
package com.mitavio.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.mitavio.sdk.ImpressionManager;
import com.mitavio.sdk.mediation.AdapterErrorBuilder;
import com.mitavio.sdk.mediation.CustomSplashEvent;
import com.mitavio.sdk.utils.AdLog;
import com.mitavio.sdk.utils.AdScenesManager;

import java.util.Map;

public class TopOnSplash extends CustomSplashEvent implements ATSplashAdListener {
    private static final String TAG = "OM-TopOnSplash";
    private ATSplashAd mSplashAD;

    /**
     * The key is expected as two parts joined by "#". Without a "#" the second index throws, the
     * exception is swallowed and initialisation is skipped, as it is for an empty or null key.
     * Synchronized so two loads on this adapter never run init at once.
     */
    private synchronized void initSDK(Activity activity, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            String[] keys = key.split("#");
            ATSDK.init(activity, keys[0], keys[1]);
        } catch (Exception ex) {
        }
    }

    @Override
    public void loadAd(Activity activity, Map<String, String> adUnitIdObject) throws Throwable {
        super.loadAd(activity, adUnitIdObject);
        AdLog.getSingleton().LogE(getClass().getName() + "加载splash广告");
        // Two checks run in order: the map-based check returns from here without a further error,
        // then the activity check reports a load error.
        if (!check(activity, adUnitIdObject)) {
            return;
        }
        if (!check(activity)) {
            onInsError(AdapterErrorBuilder.buildLoadError("Splash", mAdapterName,
                    "Activity is null"));
            return;
        }

        // The SDK is initialised before every load, and the inherited mInstancesKey is the
        // placement id used for the load.
        initSDK(activity, adUnitIdObject.get("AppKey"));
        loadSplashAd(activity, mInstancesKey, adUnitIdObject.get("Timeout"));
    }

    private void loadSplashAd(Activity activity, String mKey, String timeout) {
        // The configured Timeout in milliseconds, or 5000 when it is missing or not a number, is what
        // the ATSplashAd constructor below receives.
        int overtime = 5000;
        try {
            overtime = Integer.parseInt(timeout);
        } catch (Exception ignored) {
        }

        // Each load builds a fresh ATSplashAd with this object as listener, replacing any earlier
        // one.
        mSplashAD = new ATSplashAd(activity, mKey, this, overtime, null);
        mSplashAD.loadAd();
    }

    @Override
    public void show(Activity activity) {
        // This overload has no container, so it always ends in a show failure that asks for the
        // two-argument form.
        super.show(activity);
        showSplashAd(activity, null);
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        super.show(activity, container);
        showSplashAd(activity, container);
    }

    private void showSplashAd(Activity context, ViewGroup container) {
        // The container is checked before readiness, so a null container is reported even when no
        // ad was loaded.
        if (container == null) {
            onInsShowFailed(AdapterErrorBuilder.buildShowError("Splash", mAdapterName,
                    "Splash container is null, please use \"SplashAd.showAd(Activity, ViewGroup)\""));
            return;
        }

        if (!isReady()) {
            onInsShowFailed(AdapterErrorBuilder.buildShowError("Splash", mAdapterName,
                    "SplashAd not ready"));
            return;
        }
        mSplashAD.show(context, container);
    }

    @Override
    public boolean isReady() {
        // False after destroy, before any load, or until the SDK reports the ad ready.
        return !isDestroyed && mSplashAD != null && mSplashAD.isAdReady();
    }

    @Override
    public void onAdLoaded(boolean isTimeout) {
        AdLog.getSingleton().LogE(getClass().getName() + "splash加载成功");
        if (isDestroyed) {
            return;
        }
        // A load that arrives after the timeout is reported as a load error rather than as ready.
        if (!isTimeout) {
            onInsReady(null);
        } else {
            onInsError(AdapterErrorBuilder.buildLoadError("Splash", mAdapterName,
                    "onAdLoaded isTimeout..."));
        }
    }

    @Override
    public void onAdLoadTimeout() {
        if (isDestroyed) {
            return;
        }
        onInsError(AdapterErrorBuilder.buildLoadError("Splash", mAdapterName,
                "onAdLoaded isTimeout..."));
    }

    @Override
    public void onNoAdError(AdError adError) {
        if (isDestroyed) {
            return;
        }
        onInsError(AdapterErrorBuilder.buildLoadError("Splash", mAdapterName,
                adError.getCode() + adError.getDesc()));
    }

    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        AdLog.getSingleton().LogE(getClass().getName() + "splash展示");
        if (isDestroyed) {
            return;
        }
        if (atAdInfo != null) {
            double revenue = atAdInfo.getPublisherRevenue();
            int sourceType = atAdInfo.getNetworkFirmId();
            String networkName = "";
            // Network firm ids not listed here leave networkName empty, which is still stored and
            // logged.
            switch (sourceType) {
                case 8:
                    networkName = "TencentAd";
                    break;
                case 15:
                    networkName = "TikTok";
                    break;
                case 28:
                    networkName = "Kuaishou";
                    break;
                case 29:
                    networkName = "Sigmob";
                    break;
                case 39:
                    networkName = "Huawei";
                    break;
                case 22:
                    networkName = "Baidu";
                    break;
            }

            String adUnitId = atAdInfo.getNetworkPlacementId();
            String eCpm = String.valueOf(atAdInfo.getEcpm());
            String adType = "splash";

            // Each show overwrites the previous values in the shared splash data, so readers only
            // see the latest impression.
            AdScenesManager.instance().getSplashData().setPlacementAdType(adType);
            AdScenesManager.instance().getSplashData().setAdNetworkName(networkName);
            AdScenesManager.instance().getSplashData().setInstanceId(adUnitId);
            AdScenesManager.instance().getSplashData().setEcpm(eCpm);
            AdScenesManager.instance().getSplashData().setRevenue(revenue);
            ImpressionManager.onSaveKKBidIns(revenue);
            AdLog.getSingleton().LogE(TAG + "onAdShow "
                    + "splash展示成功"
                    + " adType = " + adType + " revenue = " + revenue + " networkName = " + networkName
                    + " adUnitId = " + adUnitId + " eCpm = " + eCpm + " 流量分组ID = " + atAdInfo.getSegmentId()
                    + " Channel = " + atAdInfo.getChannel() + " SubChannel = " + atAdInfo.getSubChannel());
        }
        // Show success is reported even when atAdInfo is null, in which case nothing is recorded.
        onInsShowSuccess();
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        if (isDestroyed) {
            return;
        }
        onInsClicked();
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
        AdLog.getSingleton().LogE(getClass().getName() + "splash结束");
        if (isDestroyed) {
            return;
        }
        onInsDismissed();
    }

    @Override
    public void destroy(Activity activity) {
        // Setting the flag makes every later SDK callback return early. Clearing mSplashAD makes
        // isReady false, so a later show fails as not ready.
        isDestroyed = true;
        if (mSplashAD != null) {
            mSplashAD = null;
        }
    }

    @Override
    public int getMediation() {
        return 52;
    }
}
