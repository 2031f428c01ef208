// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: the ad's info as the ad
// server delivers it (only what the tips read: ad id, app, downloaded APK, tip style).
package com.kwad.sdk.core.response.model;

public class AdInfo {
    public long adId;
    public String appName;
    public String appPackageName;
    /** Where the SDK saved the downloaded APK, or null before the download. */
    public String downloadFilePath;
    /** The install tip's style: 1 is the bottom bar, anything else the top card. */
    public int installTipsStyle;

    public AdInfo(long adId, String appName, String appPackageName, String downloadFilePath, int installTipsStyle) {
        this.adId = adId;
        this.appName = appName;
        this.appPackageName = appPackageName;
        this.downloadFilePath = downloadFilePath;
        this.installTipsStyle = installTipsStyle;
    }
}
