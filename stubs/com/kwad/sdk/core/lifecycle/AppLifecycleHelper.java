// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: follows the app's activities
// through the application's lifecycle callbacks and knows which one is in front.
package com.kwad.sdk.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class AppLifecycleHelper implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycleHelper INSTANCE = new AppLifecycleHelper();
    private static WeakReference<Activity> sCurrentActivity = new WeakReference<>(null);

    private Application mApplication;

    public static AppLifecycleHelper getInstance() {
        return INSTANCE;
    }

    /** Starts following the application's activities (once per application). */
    public synchronized void init(Application application) {
        if (mApplication != application) {
            if (mApplication != null) {
                mApplication.unregisterActivityLifecycleCallbacks(this);
            }
            mApplication = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    /** The activity last created or resumed and not yet destroyed, or null. */
    public static Activity getCurrentActivity() {
        return sCurrentActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        sCurrentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sCurrentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (sCurrentActivity.get() == activity) {
            sCurrentActivity = new WeakReference<>(null);
        }
    }
}
