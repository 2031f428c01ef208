// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: reads an ad template.
package com.kwad.sdk.core.response.helper;

import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

public class AdTemplateHelper {
    public static AdInfo getAdInfo(AdTemplate adTemplate) {
        return adTemplate.adInfo;
    }

    /** The template's ad id, 0 when it has no ad info. */
    public static long getAdId(AdTemplate adTemplate) {
        AdInfo adInfo = getAdInfo(adTemplate);
        return adInfo == null ? 0 : adInfo.adId;
    }
}
