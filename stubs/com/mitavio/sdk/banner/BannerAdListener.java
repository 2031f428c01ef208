// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: hears what happens to a banner.
package com.mitavio.sdk.banner;

import android.view.View;

public interface BannerAdListener {
    void onAdReady(View view);

    void onAdFailed(String msg);

    void onAdClicked();

    void onAdShowed();
}
