// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: the view a host may register for a native ad.
package com.mitavio.sdk.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }
}
