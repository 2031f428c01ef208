package com.priletec.ads;

import android.app.Activity;
import android.app.Application;

import com.pelvenia.color.paint.cn.BuildConfig;
import com.pelvenia.color.paint.cn.thirdparty.PddHelper;
import com.priletec.analytics.Analytics;

public class KKApplication extends Application {
    private static KKApplication sInstance;

    public static KKApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Analytics.instance().init(this);
        PddHelper.getInstance().checkPddExist(this, BuildConfig.DEBUG);
    }

    /**
     * Starts the ad layer; UnityPlayerActivity calls it once its player view exists.
     */
    public void initSDK(Activity activity) {
        AdsManager.instance().initAds(activity);
    }
}
