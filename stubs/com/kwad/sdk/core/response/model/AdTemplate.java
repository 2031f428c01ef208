// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: one ad as the SDK hands it
// around, holding its ad info.
package com.kwad.sdk.core.response.model;

public class AdTemplate {
    public AdInfo adInfo;

    public AdTemplate(AdInfo adInfo) {
        this.adInfo = adInfo;
    }
}
