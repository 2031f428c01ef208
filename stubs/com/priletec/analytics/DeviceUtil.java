// Stand-in for the analytics/attribution SDK (com.priletec.analytics), which cannot be had here: the Application it was started
// with and the device id it reports under.
package com.priletec.analytics;

import android.app.Application;

public class DeviceUtil {
    /** The device's ANDROID_ID, read at Analytics.init. */
    public static String mShuMeiDeviceId;

    private static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }

    static void setApplication(Application application) {
        sApplication = application;
    }
}
