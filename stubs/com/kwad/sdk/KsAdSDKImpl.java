// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: the SDK core that keeps the
// context it was started with and registers its services.
package com.kwad.sdk;

import android.app.Application;
import android.content.Context;

import com.kwad.sdk.core.lifecycle.AppLifecycleHelper;
import com.kwad.sdk.service.ServiceProvider;
import com.kwad.sdk.service.kwai.ContextProviderService;

public class KsAdSDKImpl {
    private static final KsAdSDKImpl INSTANCE = new KsAdSDKImpl();

    private volatile Context mContext;

    public static KsAdSDKImpl get() {
        return INSTANCE;
    }

    /** Keeps the application context, offers it as ContextProviderService and starts tracking activities. */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        ServiceProvider.put(ContextProviderService.class, () -> mContext);
        AppLifecycleHelper.getInstance().init((Application) mContext);
    }

    public Context getContext() {
        return mContext;
    }
}
