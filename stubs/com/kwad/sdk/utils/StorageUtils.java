// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: whether scoped storage keeps
// the app out of other apps' folders on external storage.
package com.kwad.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

public class StorageUtils {
    /** True from Android 10 on unless the app still runs with legacy external storage. */
    public static boolean isStorageRestricted(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy();
    }
}
