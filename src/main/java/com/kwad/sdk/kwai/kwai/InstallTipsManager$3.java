package com.kwad.sdk.kwai.kwai;

import com.kwad.sdk.core.response.helper.AdInfoHelper;
import com.kwad.sdk.core.response.helper.AdTemplateHelper;
import com.kwad.sdk.core.response.model.AdTemplate;

/**
 * Posted to the UI thread by InstallTipsManager.postTipsView: shows the tip in the ad's tip style.
 */
final class InstallTipsManager$3 implements Runnable {
    final InstallTipsManager manager;
    final boolean installTips;
    final AdTemplate adTemplate;

    InstallTipsManager$3(InstallTipsManager installTipsManager, boolean installTips, AdTemplate adTemplate) {
        this.manager = installTipsManager;
        this.installTips = installTips;
        this.adTemplate = adTemplate;
    }

    @Override
    public final void run() {
        int styleType = AdInfoHelper.getInstallTipsStyle(AdTemplateHelper.getAdInfo(adTemplate));
        InstallTipsManager.showTipsView(manager, adTemplate, installTips, styleType);
    }
}
