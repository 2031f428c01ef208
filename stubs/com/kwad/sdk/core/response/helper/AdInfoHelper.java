// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: reads an ad's info.
package com.kwad.sdk.core.response.helper;

import com.kwad.sdk.core.response.model.AdInfo;

public class AdInfoHelper {
    public static String getPackageName(AdInfo adInfo) {
        return adInfo == null ? null : adInfo.appPackageName;
    }

    public static String getAppName(AdInfo adInfo) {
        return adInfo == null ? null : adInfo.appName;
    }

    /** The install tip's style: 1 is the bottom bar, anything else the top card. */
    public static int getInstallTipsStyle(AdInfo adInfo) {
        return adInfo == null ? 0 : adInfo.installTipsStyle;
    }
}
