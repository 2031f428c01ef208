// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: where the SDK put an ad app's downloaded APK.
package com.kwad.sdk.core.download;

import com.kwad.sdk.core.response.model.AdInfo;

public class DownloadHelper {
    /** The APK path the ad info names, or null when there is none. */
    public static String getDownloadFilePath(AdInfo adInfo) {
        return adInfo == null ? null : adInfo.downloadFilePath;
    }
}
