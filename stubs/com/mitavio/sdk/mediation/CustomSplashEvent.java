// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: the base of a splash adapter event, which the mediation SDK asks whether it is ready and tells to show.
package com.mitavio.sdk.mediation;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class CustomSplashEvent extends CustomAdEvent {
    protected CustomSplashEvent() {
        super("Splash");
    }

    public void show(Activity activity) {
    }

    public void show(Activity activity, ViewGroup container) {
    }

    public abstract boolean isReady();
}
