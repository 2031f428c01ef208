// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: the service that hands out the
// context the SDK was started with.
package com.kwad.sdk.service.kwai;

import android.content.Context;

public interface ContextProviderService {
    Context getContext();
}
