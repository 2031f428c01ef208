// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: what a banner reports (load, show, click, refresh, close).
package com.anythink.banner.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATBannerListener {
    void onBannerLoaded();

    void onBannerFailed(AdError adError);

    void onBannerClicked(ATAdInfo aTAdInfo);

    void onBannerShow(ATAdInfo aTAdInfo);

    void onBannerAutoRefreshed(ATAdInfo aTAdInfo);

    void onBannerAutoRefreshFail(AdError adError);

    void onBannerClose(ATAdInfo aTAdInfo);
}
