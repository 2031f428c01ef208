// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: the common base of banner, native and splash adapter events; keeps the instance key and adapter name from the load map and hands every event to the listener the mediation SDK sets.
package com.mitavio.sdk.mediation;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Map;

public abstract class CustomAdEvent {
    /** Load map key of the network's placement (instance) id. */
    public static final String KEY_INSTANCES = "Instances";
    /** Load map key of the network's app key. */
    public static final String KEY_APP_KEY = "AppKey";
    /** Load map key of the adapter's name, used in the errors it reports. */
    public static final String KEY_ADAPTER_NAME = "AdapterName";

    /** How an event reaches the mediation SDK; each method gets the event it came from. */
    public interface Listener {
        default void onInsReady(CustomAdEvent event, Object ad) {
        }

        default void onInsError(CustomAdEvent event, AdapterError error) {
        }

        default void onInsClicked(CustomAdEvent event) {
        }

        default void onInsShowSuccess(CustomAdEvent event) {
        }

        default void onInsShowFailed(CustomAdEvent event, AdapterError error) {
        }

        default void onInsDismissed(CustomAdEvent event) {
        }

        default void onBannerShow(CustomAdEvent event) {
        }

        default void onNativeOpen(CustomAdEvent event) {
        }

        default void onNativeClose(CustomAdEvent event) {
        }
    }

    private final String mAdType;
    private Listener mListener;

    protected boolean isDestroyed;
    protected String mInstancesKey;
    protected String mAdapterName;

    protected CustomAdEvent(String adType) {
        mAdType = adType;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public Listener getListener() {
        return mListener;
    }

    public void loadAd(Activity activity, Map<String, String> config) throws Throwable {
        mInstancesKey = config.get(KEY_INSTANCES);
        mAdapterName = config.get(KEY_ADAPTER_NAME);
    }

    public abstract void destroy(Activity activity);

    public abstract int getMediation();

    protected boolean check(Activity activity) {
        return activity != null;
    }

    /** True when the load can go on; else reports a load-check error itself and returns false. */
    protected boolean check(Activity activity, Map<String, String> config) {
        String error = null;
        if (!check(activity)) {
            error = "Activity is null";
        } else if (TextUtils.isEmpty(config.get(KEY_INSTANCES))) {
            error = "instance id is empty";
        }
        if (error != null) {
            onInsError(AdapterErrorBuilder.buildLoadCheckError(mAdType, mAdapterName, error));
            return false;
        }
        return true;
    }

    protected void onInsReady(Object ad) {
        if (mListener != null) {
            mListener.onInsReady(this, ad);
        }
    }

    protected void onInsError(AdapterError error) {
        if (mListener != null) {
            mListener.onInsError(this, error);
        }
    }

    protected void onInsClicked() {
        if (mListener != null) {
            mListener.onInsClicked(this);
        }
    }

    protected void onInsShowSuccess() {
        if (mListener != null) {
            mListener.onInsShowSuccess(this);
        }
    }

    protected void onInsShowFailed(AdapterError error) {
        if (mListener != null) {
            mListener.onInsShowFailed(this, error);
        }
    }

    protected void onInsDismissed() {
        if (mListener != null) {
            mListener.onInsDismissed(this);
        }
    }
}
