/*
 * Provides one shared instance, built on the first getInstance call, that passes channel,
 * sub-channel and per-placement custom maps straight to ATSDK. It also keeps an eCPM listener for
 * classes in this package and reports the app package name and the current Unix time in seconds as
 * strings.
 */
package com.mitavio.sdk.mobileads;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.mitavio.sdk.utils.AdtUtil;

import java.util.Date;
import java.util.Map;

public class TopOnSingleTon {
    AdsShowECpmListener mAdsShowECpmListener;

    protected interface AdsShowECpmListener {
        void onAdsShowECpm(ATAdInfo mEntity);
    }

    /**
     * The holder class is loaded, and INSTANCE built, only when getInstance first reads it, so no
     * explicit locking is needed.
     */
    private static class TopOnHolder {
        private static TopOnSingleTon INSTANCE = new TopOnSingleTon();
    }

    TopOnSingleTon() {
    }

    public static TopOnSingleTon getInstance() {
        return TopOnHolder.INSTANCE;
    }

    public void setAdsShowECpmListener(AdsShowECpmListener mAdsShowECpmListener) {
        this.mAdsShowECpmListener = mAdsShowECpmListener;
    }

    public void setChannel(String channel) {
        ATSDK.setChannel(channel);
    }

    public void setSubChannel(String subchannel) {
        ATSDK.setSubChannel(subchannel);
    }

    public void initPlacementCustomMap(String placementId, Map<String, Object> map) {
        ATSDK.initPlacementCustomMap(placementId, map);
    }

    public String getPackageName() {
        // Stays empty if the context or the package lookup throws.
        String packName = "";
        try {
            packName = AdtUtil.getInstance().getApplicationContext().getPackageManager().getPackageInfo(AdtUtil.getInstance().getApplicationContext().getPackageName(), 0).packageName;
        } catch (Exception ignored) {
        }
        return packName;
    }

    public String getCurrentSecond() {
        // Milliseconds divided by 1000 with integer truncation, e.g. 12345 ms gives "12".
        return String.valueOf(new Date().getTime() / 1000);
    }
}
