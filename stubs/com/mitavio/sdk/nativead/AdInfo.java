// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: a loaded native ad and the view that shows it.
package com.mitavio.sdk.nativead;

import android.view.View;

public class AdInfo {
    private View mAdView;

    public View getAdView() {
        return mAdView;
    }

    public void setAdView(View adView) {
        mAdView = adView;
    }
}
