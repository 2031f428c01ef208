// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: screen size from the display metrics.
package com.kwad.sdk.utils;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
