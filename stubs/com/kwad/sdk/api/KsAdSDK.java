// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: the SDK's public entry point.
package com.kwad.sdk.api;

import android.content.Context;

import com.kwad.sdk.KsAdSDKImpl;

public class KsAdSDK {
    /** Starts the SDK with the given context (its application context is kept). */
    public static void init(Context context) {
        KsAdSDKImpl.get().init(context);
    }

    /** The context the SDK was started with, or null before init. */
    public static Context getContext() {
        return KsAdSDKImpl.get().getContext();
    }
}
