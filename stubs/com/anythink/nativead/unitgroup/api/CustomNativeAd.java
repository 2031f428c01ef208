// Stand-in for the TopOn SDK (com.anythink), which cannot be had here: the content of a filled native ad; its media is a blank placeholder view.
package com.anythink.nativead.unitgroup.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CustomNativeAd {
    private final View mMediaView;

    public CustomNativeAd(Context context) {
        mMediaView = new View(context);
    }

    public View getAdMediaView(ViewGroup parent, int width) {
        return mMediaView;
    }
}
