// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: runs work on the main thread.
package com.kwad.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    /** Runs at once when called on the main thread, else posts to the main looper. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
