// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: the base of a banner adapter event (its ready ad is the banner View).
package com.mitavio.sdk.mediation;

public abstract class CustomBannerEvent extends CustomAdEvent {
    protected CustomBannerEvent() {
        super("Banner");
    }

    protected void onBannerShow() {
        Listener listener = getListener();
        if (listener != null) {
            listener.onBannerShow(this);
        }
    }
}
