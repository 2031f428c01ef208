// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: wraps a context for the SDK's
// own resources; here the SDK's resources are the app's, so the context is used as it is.
package com.kwad.sdk.api.loader;

import android.content.Context;

public class Wrapper {
    public static Context wrapContextIfNeed(Context context) {
        return context;
    }
}
