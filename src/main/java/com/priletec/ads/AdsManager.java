/*
 * Connects an ad SDK to a game engine: it loads and shows banner, native and splash ads in views
 * it adds to or receives from the activity, and turns most ad callbacks, its own or those passed
 * up through BaseAdsEvent, into string messages sent through AdsCallbackCenter, often also to
 * mAdsStateChangeListener and to analytics. One shared instance holds the containers, the current
 * BannerAd and NativeAd, and the last loaded native view. Load methods destroy and replace the
 * previous ad object, while show methods only display what a load has already delivered. initAds
 * supplies the screen width used to place the banner close button and creates mAdImpressionData,
 * which onImpression fills and reads. Attribution results from the analytics layer are cached in
 * memory and persisted for the next launch.
 */
package com.priletec.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitavio.sdk.ImpressionData;
import com.mitavio.sdk.ImpressionDataListener;
import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.banner.BannerAd;
import com.mitavio.sdk.banner.BannerAdListener;
import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.core.imp.splash.SplashAdManager;
import com.mitavio.sdk.nativead.AdInfo;
import com.mitavio.sdk.nativead.NativeAd;
import com.mitavio.sdk.nativead.NativeAdHelper;
import com.mitavio.sdk.nativead.NativeAdListener;
import com.mitavio.sdk.splash.SplashAd;
import com.mitavio.sdk.splash.SplashAdListener;
import com.mitavio.sdk.utils.AdScenesManager;
import com.mitavio.sdk.utils.AnalyticsPrefers;
import com.mitavio.sdk.utils.DensityUtil;
import com.mitavio.sdk.utils.KKSplashUtil;
import com.mitavio.sdk.utils.cache.DataCache;
import com.priletec.analytics.Analytics;
import com.priletec.analytics.DeviceUtil;
import com.priletec.analytics.thinking.ThinkingManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class connects the MitaVio ad callbacks to engine messages through AdsCallbackCenter,
 * to the optional state listener and to analytics events. All views are built and changed on the
 * UI thread.
 */
public class AdsManager extends BaseAdsEvent implements SplashAdListener, ImpressionDataListener, Analytics.ReYunNetworkListener {
    private String mRealCountry;

    /**
     * Only stored and returned here; nothing else in this class reads the value.
     */
    String getRealCountry() {
        return mRealCountry;
    }

    void setRealCountry(String country) {
        mRealCountry = country;
    }

    /**
     * Applies to the SDK's video sound setting as a whole, not to one placement.
     */
    public void setAdSoundEnable(boolean enable) {
        OmManager.getInstance().setVideoSoundEnable(enable);
    }

    /**
     * Created lazily by instance(), so every caller shares the same containers, ad objects and
     * flags.
     */
    private static AdsManager instance;

    public static AdsManager instance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * Set by requestSplash from the parent passed in; showSplash shows into it, and a failed or
     * dismissed splash empties it.
     */
    private FrameLayout splashContainer;

    /**
     * Either the FrameLayout built by showBanner(Activity, boolean) or a view the caller supplied;
     * it holds the banner view plus the close button.
     */
    private ViewGroup bannerContainer;

    private ViewGroup mNativeContainer;//原生广告父view
    /**
     * Set by the native onAdReady and cleared on failure or close, so both showNativeAd overloads
     * do nothing until a load has succeeded.
     */
    private View mNativeAdView;//原生广告

    /**
     * One button, reused across banner loads; onImpression decides whether it is visible.
     */
    private ImageView mBannerCloseView;
    private boolean mIsClose;
    private ImageView splashImage;

    /**
     * Screen width in pixels from initAds; used to place the banner close button near the right
     * edge.
     */
    private int mWidthPixels;

    /**
     * 判断是否为有效用户
     */
    public boolean isValidUser() {
        return ThinkingManager.instance().isIsValidUser();
    }

    public void setTrackingEvent(String eventName) {
        Analytics.instance().setTrackingEvent(eventName);
    }

    public void logReYunRegister(String actName) {
        Analytics.instance().logReYunRegister(actName);
    }

    public void logReYunRevenue(String currencyType, String revenueType, String network, float revenue) {
        Analytics.instance().logReYunRevenue(currencyType, revenueType, network, revenue);
    }

    @Override
    void initAds(Activity activity) {
        super.initAds(activity);
        // Resets the dialog flag on each init; showAppDialog later writes "1" or "2", so "0" means
        // it has not been called since init.
        DataCache.getInstance().setMEM("ad_show_dialog", "0");
        mWidthPixels = AppUtils.getPhoneWidth(activity);

        // Restores the attribution network that onReYunResult persisted on an earlier run, so the
        // cache has a value before any new result arrives.
        String trackNetwork = AnalyticsPrefers.getTrackNetwork(DeviceUtil.getApplication());
        if (!TextUtils.isEmpty(trackNetwork)) {
            mNetWorkName = trackNetwork;
            DataCache.getInstance().setMEM("attribution_network", mNetWorkName);
        }
        log("initAds 本地归因值:trackNetwork == " + mNetWorkName);
        // Registers for onReYunResult, which updates mNetWorkName and the cached attribution
        // network.
        Analytics.instance().setReYunNetworkListener(this);

        // Registers for onImpression, which needs mAdImpressionData, created just below if it is
        // absent.
        OmAds.addImpressionDataListener(this);
        if (mAdImpressionData == null) {
            mAdImpressionData = new AdImpressionData();
        }
    }

    public void showAppDialog(boolean isShow) {
        // true maps to "1" and false to "2".
        String value = isShow ? "1" : "2";
        DataCache.getInstance().setMEM("ad_show_dialog", value);
    }


    protected void showBanner(Activity activity, boolean isTop) {
        // The container is built only once and then reused; later calls only build new layout
        // params for it.
        if (bannerContainer == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerContainer = new FrameLayout(activity);
            bannerContainer.setLayoutParams(params);
            bannerContainer.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isTop) {
            bannerLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            bannerLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        // Ten density-independent pixels converted to pixels for the top and bottom margins; the
        // side margins are 5 raw pixels.
        int dip = AppUtils.dip2px(activity, 10f);
        bannerLayoutParams.setMargins(5, dip, 5, dip);
        activity.runOnUiThread(() -> {
            // addContentView fails on a view that already has a parent, so the container is
            // detached from wherever a previous call placed it.
            if (bannerContainer.getParent() != null) {
                ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
            }
            activity.addContentView(bannerContainer, bannerLayoutParams);
            // Runs inside the UI-thread block, after the container is attached, and starts the
            // actual ad request.
            showBanner(activity, bannerContainer);

        });
    }

    private BannerAd bannerAd;

    /**
     * Also callable directly with a caller-owned container, which then replaces bannerContainer
     * for every later banner action.
     */
    void showBanner(Activity activity, ViewGroup bannerView) {
        // Returns before the container is stored, so an empty id leaves bannerContainer unchanged.
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id 不能为空");
            return;
        }
        bannerContainer = bannerView;

        // Each call destroys the previous BannerAd and creates a new one.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = new BannerAd(activity, mBannerId, new BannerAdListener() {
            @Override
            public void onAdReady(View view) {
                // Reported before layout, so if the try block throws, both the loaded and the
                // failed callbacks run for the same load.
                onBannerLoaded();
                try {
                    // The SDK view may still be attached elsewhere, and adding a view that has a
                    // parent would throw.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    if (bannerContainer != null) {
                        // Drops the previous banner and the close button before the new view goes
                        // in.
                        bannerContainer.removeAllViews();
                        FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        bannerLayoutParams.gravity = Gravity.START;
                        view.setLayoutParams(bannerLayoutParams);
                        bannerContainer.addView(view);
                        if (mBannerCloseView == null) {
                            mBannerCloseView = new ImageView(activity);
                        }
                        if (mBannerCloseView.getParent() != null) {
                            ((ViewGroup) mBannerCloseView.getParent()).removeView(mBannerCloseView);
                        }
                        // Starts hidden; onImpression makes it visible only for one banner network
                        // name.
                        mBannerCloseView.setVisibility(View.INVISIBLE);
                        // A click only empties the container; the BannerAd stays alive, unlike in
                        // hideBanner.
                        mBannerCloseView.setOnClickListener(v -> {
                            closeBanner();
                        });
                        mBannerCloseView.setImageResource(R.drawable.tt_banner_close);

                        FrameLayout.LayoutParams bannerCloseLayoutParams = new FrameLayout.LayoutParams(
                                60,
                                60);
                        // Example: with mWidthPixels 1080 the margin is 980, so the 60-pixel
                        // button spans pixels 980 to 1040 from the container's left edge.
                        bannerCloseLayoutParams.leftMargin = mWidthPixels - 100;
                        bannerContainer.addView(mBannerCloseView, bannerCloseLayoutParams);
                    }
                } catch (Exception e) {
                    // Any layout error turns into a banner failure callback instead of reaching
                    // the SDK.
                    log("banner" + e.getLocalizedMessage());
                    onBannerLoadedFailed(e.getMessage());
                }
            }

            @Override
            public void onAdFailed(String msg) {
                onBannerLoadedFailed(msg);

            }

            @Override
            public void onAdClicked() {
                onBannerClick();
            }

            @Override
            public void onAdShowed() {
                onBannerImpression();
            }
        });
        // The request starts only after the listener is attached, so no callback is lost.
        bannerAd.loadAd();
    }

    void hideBanner() {
        // Posted to the main looper, so it may be called from any thread; the view changes happen
        // later, not before the method returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
            if (bannerAd != null) {
                // Destroying and nulling the ad means the next showBanner creates a fresh
                // BannerAd; the container itself stays in the layout.
                bannerAd.destroy();
                bannerAd = null;
            }
        });
    }

    void closeBanner() {
        // Only the views are removed; bannerAd keeps its state, so the SDK object is not released
        // here.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
        });
    }

    private NativeAd mNativeAd;

    void loadNativeAd(Activity activity, double widthPixels, double heightPixels) {
        // Created once and kept invisible until showNativeAd makes it visible.
        if (mNativeContainer == null) {
            mNativeContainer = new FrameLayout(activity);
            mNativeContainer.setVisibility(View.INVISIBLE);
        }
        FrameLayout.LayoutParams nativeLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        activity.runOnUiThread(() -> {
            // Detached first because addContentView fails on a view that already has a parent.
            if (mNativeContainer.getParent() != null) {
                ((ViewGroup) mNativeContainer.getParent()).removeView(mNativeContainer);
            }
            activity.addContentView(mNativeContainer, nativeLayoutParams);
            loadNativeAd(activity, mNativeContainer, widthPixels, heightPixels);
        });
    }

    void loadNativeAd(Activity activity, ViewGroup view, double widthPixels, double heightPixels) {
        // Stored before the id check, so even an empty id changes which container the show and
        // hide methods use.
        mNativeContainer = view;
        if (TextUtils.isEmpty(mNativeId)) {
            log("native id 不能为空");
            return;
        }
        // The two values go to NativeAdHelper as width and height ratios; the overload without
        // sizes passes 0 for both.
        NativeAdHelper.instance().setWidthRatio((float) widthPixels);
        NativeAdHelper.instance().setHeightRatio((float) heightPixels);
        if (mNativeAd != null) {
            // The previous ad is released before its replacement is created and loaded.
            mNativeAd.destroy();
        }
        mNativeAd = new NativeAd(activity, mNativeId,
                new NativeAdListener() {
                    @Override
                    public void onAdReady(AdInfo adInfo) {
                        log("native加载成功");
                        // Read by hasNative; hideNative and onAdFailed set it back to false.
                        nativeLoaded = true;
                        if (mAdsStateChangeListener != null) {
                            mAdsStateChangeListener.onAdsStateChange("NATIVE_LOADED", "");
                        }
                        AdsCallbackCenter.sendMessageToEngine("NATIVE_LOADED");
                        try {
                            // Detached from any SDK parent so that showNativeAd can add it to
                            // mNativeContainer.
                            if (adInfo.getAdView().getParent() != null) {
                                ((ViewGroup) adInfo.getAdView().getParent()).removeView(adInfo.getAdView());
                            }
                            // Kept but not displayed; displaying waits for a showNativeAd call.
                            mNativeAdView = adInfo.getAdView();
                        } catch (Exception e) {
                            log("native" + e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onAdFailed(String msg) {
                        nativeLoaded = false;
                        log("native广告加载失败 msg = " + msg);
                        mNativeAdView = null;
                        if (mAdsStateChangeListener != null) {
                            mAdsStateChangeListener.onAdsStateChange("NATIVE_FAILED", msg);
                        }
                        AdsCallbackCenter.sendMessageToEngine("NATIVE_FAILED");
                    }

                    @Override
                    public void onAdClicked() {
                        log("native 广告点击");
                        if (mAdsStateChangeListener != null) {
                            mAdsStateChangeListener.onAdsStateChange("NATIVE_CLICK", "");
                        }
                        AdsCallbackCenter.sendMessageToEngine("NATIVE_CLICK");
                    }

                    @Override
                    public void onNativeAdShowed() {
                        log("native 广告展示");
                        if (mAdsStateChangeListener != null) {
                            mAdsStateChangeListener.onAdsStateChange("NATIVE_OPEN", "");
                        }
                        // Sends the analytics task event for the native type before the engine
                        // message.
                        ThinkingTaskEvent("native");
                        AdsCallbackCenter.sendMessageToEngine("NATIVE_OPEN");
                    }

                    @Override
                    public void onNativeAdClosed() {
                        log("native 广告关闭");
                        // Cleared so that later show calls do nothing until another load succeeds.
                        mNativeAdView = null;
                        if (mAdsStateChangeListener != null) {
                            mAdsStateChangeListener.onAdsStateChange("NATIVE_CLOSE", "");
                        }
                        AdsCallbackCenter.sendMessageToEngine("NATIVE_CLOSE");
                    }
                }
        );
        mNativeAd.loadAd();
    }

    /**
     * Shows the stored view and moves the container to a point given as fractions of the real
     * screen size.
     */
    void showNativeAd(Activity activity, double widthPixels, double heightPixels) {
        if (mNativeAdView != null) {
            activity.runOnUiThread(() -> {
                if (mNativeContainer != null) {
                    mNativeContainer.setVisibility(View.VISIBLE);
                    mNativeContainer.removeAllViews();
                    mNativeContainer.addView(mNativeAdView);
                    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    Display defaultDisplay = windowManager.getDefaultDisplay();
                    Point point = new Point();
                    int widthBefore;
                    int heightBefore;
                    try {
                        // getRealSize includes the system bars; if it throws, the helper's screen
                        // size is used instead.
                        defaultDisplay.getRealSize(point);
                        widthBefore = point.x;
                        heightBefore = point.y;
                    } catch (Throwable e) {
                        widthBefore = DensityUtil.getPhoneWidth(activity);
                        heightBefore = DensityUtil.getPhoneHeight(activity);
                    }
                    // Example: a 1080 x 2340 screen with fractions 0.5 and 0.1 gives x 540 and y
                    // 234; the int cast drops any fractional pixel.
                    int widthAfter = (int) (widthBefore * widthPixels);
                    int heightAfter = (int) (heightBefore * heightPixels);
                    // setX and setY place the container relative to its parent's left and top
                    // edges, on top of any layout position.
                    mNativeContainer.setX(widthAfter);
                    mNativeContainer.setY(heightAfter);
                }
            });
        }
    }


    void loadNativeAd(Activity activity, ViewGroup view) {
        loadNativeAd(activity, view, 0, 0);
    }

    /**
     * Same as the overload above but keeps the container at its current position.
     */
    void showNativeAd(Activity activity) {
        if (mNativeAdView != null) {
            activity.runOnUiThread(() -> {
                if (mNativeContainer != null) {
                    mNativeContainer.setVisibility(View.VISIBLE);
                    mNativeContainer.removeAllViews();
                    mNativeContainer.addView(mNativeAdView);
                }
            });
        }
    }

    void hideNative() {
        log("销毁native广告");
        // Cleared at once, before the posted view work runs, so hasNative reports false right
        // after this call.
        nativeLoaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (mNativeContainer != null) {
                    mNativeContainer.setVisibility(View.INVISIBLE);
                    mNativeContainer.removeAllViews();
                }
                if (mNativeAd != null) {
                    mNativeAd.destroy();
                    mNativeAd = null;
                }
            } catch (Exception exception) {
                log("native广告销毁异常.....");
                // Dropping the container means hasNative returns false and the next
                // loadNativeAd(Activity, double, double) builds a new container.
                mNativeContainer = null;
                if (mNativeAd != null) {
                    mNativeAd.destroy();
                    mNativeAd = null;
                }
            }
        });
    }

    boolean nativeLoaded = false;

    /**
     * Needs both a container and a successful load; the log records only the flag.
     */
    boolean hasNative() {
        log("原生广告是否加载成功" + nativeLoaded);
        return mNativeContainer != null && nativeLoaded;
    }

    /**
     * Each interstitial, inters-page and reward override below runs the BaseAdsEvent handling
     * first and then sends its engine message; the SHOW messages come from the trigger step and
     * the OPEN messages from the show step.
     */
    @Override
    public void onInterstitialLoadedFailed(String msg) {
        super.onInterstitialLoadedFailed(msg);
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_FAILED");
    }

    @Override
    public void onInterstitialLoaded() {
        super.onInterstitialLoaded();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_LOADED");
    }

    @Override
    protected void onInterstitialTrigger() {
        super.onInterstitialTrigger();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_SHOW");
    }

    @Override
    protected void onInterstitialShow() {
        super.onInterstitialShow();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_OPEN");
    }

    @Override
    protected void onInterstitialClick() {
        super.onInterstitialClick();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_CLICK");
    }

    @Override
    public void onInterstitialClose() {
        super.onInterstitialClose();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_CLOSE");
    }

    @Override
    public void onIntersPageLoadedFailed(String msg) {
        super.onIntersPageLoadedFailed(msg);
        AdsCallbackCenter.sendMessageToEngine("INTERSPAGE_FAILED");
    }

    @Override
    public void onIntersPageLoaded() {
        super.onIntersPageLoaded();
        AdsCallbackCenter.sendMessageToEngine("INTERSPAGE_LOADED");
    }

    @Override
    protected void onIntersPageTrigger() {
        super.onIntersPageTrigger();
        AdsCallbackCenter.sendMessageToEngine("INTERSPAGE_SHOW");
    }

    @Override
    protected void onIntersPageShow() {
        super.onIntersPageShow();
        AdsCallbackCenter.sendMessageToEngine("INTERSPAGE_OPEN");
    }

    @Override
    protected void onIntersPageClick() {
        super.onIntersPageClick();
        AdsCallbackCenter.sendMessageToEngine("INTERSPAGE_CLICK");
    }

    @Override
    public void onIntersPageClose() {
        super.onIntersPageClose();
        AdsCallbackCenter.sendMessageToEngine("INTERSPAGE_CLOSE");
    }

    @Override
    protected void onRewardVideoLoadedFailed(String msg) {
        super.onRewardVideoLoadedFailed(msg);
        log("激励加载失败" + msg);
        AdsCallbackCenter.sendMessageToEngine("REWARD_FAILED");
    }

    @Override
    protected void onRewardVideoLoaded() {
        super.onRewardVideoLoaded();
        AdsCallbackCenter.sendMessageToEngine("REWARD_LOADED");
    }

    @Override
    protected void onRewardVideoTrigger() {
        super.onRewardVideoTrigger();
        AdsCallbackCenter.sendMessageToEngine("REWARD_SHOW");
    }

    /**
     * Sends no engine message; REWARD_OPEN is sent from onRewardVideoShow instead.
     */
    @Override
    protected void onRewardVideoOpen() {
        super.onRewardVideoOpen();
    }

    @Override
    protected void onRewardVideoShow() {
        super.onRewardVideoShow();
        AdsCallbackCenter.sendMessageToEngine("REWARD_OPEN");
    }

    @Override
    protected void onRewardVideoClick() {
        super.onRewardVideoClick();
        AdsCallbackCenter.sendMessageToEngine("REWARD_CLICK");
    }

    @Override
    protected void onRewardVideoClose() {
        super.onRewardVideoClose();
        AdsCallbackCenter.sendMessageToEngine("REWARD_CLOSE");
    }

    @Override
    protected void onRewardVideoComplete() {
        super.onRewardVideoComplete();
        AdsCallbackCenter.sendMessageToEngine("REWARD_COMPLETE");
        // A count of 1 under reward_im_times is handed to setThinkingDataUserAdd after each
        // completed reward video.
        JSONObject object = new JSONObject();
        try {
            object.put("reward_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(object);
    }

    @Override
    protected void onRewardVideoPlayFailed(String msg) {
        super.onRewardVideoPlayFailed(msg);
        AdsCallbackCenter.sendMessageToEngine("REWARD_PLAY_ERROR");
    }

    /**
     * Inflates the splash layout, lays it over the activity content at full size and requests the
     * ad into its inner container.
     */
    void loadSplash(Activity activity, boolean imageVisible) {
        if (TextUtils.isEmpty(mSplashId)) {
            log("splash id 不能为空");
            return;
        }
        activity.runOnUiThread(() -> {
            // With a null root the attach flag has no effect; the view is attached by
            // addContentView below.
            View splash = LayoutInflater.from(activity).inflate(R.layout.open_mediation_splash, null, true);

            LinearLayout.LayoutParams splashLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout spContainer = splash.findViewById(R.id.sp_container);
            splashImage = splash.findViewById(R.id.iv_logo);
            // Clears any earlier splash container before this call replaces it in requestSplash.
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
            if (!imageVisible) {
                splashImage.setVisibility(View.VISIBLE);
            }
            activity.addContentView(splash, splashLayoutParams);
            // The inner sp_container becomes splashContainer, where showSplash later displays the
            // ad.
            requestSplash(spContainer);
        });
    }

    /**
     * Unlike the overload above, nothing is inflated or added; the caller's view must already be
     * in the layout.
     */
    void loadSplash(ViewGroup view) {
        log("请求开屏广告");
        if (view == null) {
            log("splashView 父view不能为空");
            return;
        }
        requestSplash(view);
    }

    private void requestSplash(ViewGroup splashViewParent) {
        // Logs the request event before the load, whether or not the load later succeeds.
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "request", true, thinkingTaskArgs("splash", "", "1"));
        try {
            // A parent that is not a FrameLayout throws a ClassCastException. The catch below
            // reports it, as any other failure here, as a failed splash load.
            splashContainer = (FrameLayout) splashViewParent;
            // The local splash check needs an Activity; a parent with any other context skips that
            // setup.
            if (splashViewParent.getContext() instanceof Activity) {
                if (KKSplashUtil.isLocalSplash((Activity) splashViewParent.getContext())) {
                    SplashAdManager.getInstance().initSplashAd(mSplashId);//本地开屏初始化
                }
            }
            // This instance handles the placement's callbacks; loads that take longer than 3000 ms
            // time out.
            SplashAd.setSplashAdListener(mSplashId, this);
            SplashAd.setLoadTimeout(mSplashId, 3000);
            SplashAd.loadAd(mSplashId);

        } catch (Exception e) {
            // Sends any failure through onSplashAdFailed, so the view cleanup, the listener call
            // and SPLASH_FAILED all happen.
            onSplashAdFailed(mSplashId, e.getMessage());
        }
    }

    void showSplash(Activity activity) {
        // Only logs; the posted block checks again and does nothing if the container is still
        // null.
        if (splashContainer == null) {
            log("开屏 === showSplash  splashContainer 不能为空");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (splashContainer != null) {
                log("开屏展示 showSplash");
                SplashAd.showAd(activity, mSplashId, splashContainer);
            }
        });
    }

    @Override
    public void onSplashAdLoad(String placementId) {
        log("开屏 === onSplashAdLoad");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", true, thinkingTaskArgs("splash", "", "1"));
        // The success result is logged before this check, but SPLASH_LOADED is sent only if the
        // SDK says the ad is ready.
        if (SplashAd.isReady(mSplashId)) {
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("SPLASH_LOADED", "");
            }
            AdsCallbackCenter.sendMessageToEngine("SPLASH_LOADED");
        }
    }

    @Override
    public void onSplashAdFailed(String placementId, String error) {
        log("开屏加载失败" + error);
        // Only the view cleanup is posted; the listener call and engine message below run on the
        // calling thread and may arrive before the views are cleared.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (splashImage != null) {
                splashImage.setVisibility(View.GONE);
            }
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
        });
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("SPLASH_FAILED", error);
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", false, thinkingTaskArgs("splash", error, "1"));
        AdsCallbackCenter.sendMessageToEngine("SPLASH_FAILED");
    }

    @Override
    public void onSplashAdTick(String placementId, long millisUntilFinished) {

    }

    @Override
    public void onSplashAdShowFailed(String placementId, String error) {

    }

    @Override
    public void onSplashAdClicked(String placementId) {
        log("点击开屏广告");
        AdsCallbackCenter.sendMessageToEngine("SPLASH_CLICK");
        // Logs a click analytics event with an empty error and empty count argument.
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content",
                "adclick", thinkingTaskArgs("splash", "", ""));
    }

    @Override
    public void onSplashAdShowed(String placementId) {
        log("onSplashAdShowed 开屏广告展示...");
        // Counts the show under kkad_splash_show, then logs the task event and the impression
        // event.
        ThinkingManager.instance().sdkAdShowCountAds("kkad_splash_show");
        ThinkingTaskEvent("splash");
        ThinkingManager.instance().logShowEventWithPageAds("ad", "content",
                "impression", thinkingTaskArgs("splash", "", ""));
    }

    @Override
    public void onSplashAdDismissed(String placementId) {
        // The engine receives SPLASH_IMPRESSION on dismissal, not in onSplashAdShowed.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (splashImage != null) {
                splashImage.setVisibility(View.GONE);
            }
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
        });
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("SPLASH_IMPRESSION", "");
        }
        AdsCallbackCenter.sendMessageToEngine("SPLASH_IMPRESSION");
        // A count of 1 under splash_im_times is handed to setThinkingDataUserAdd on each
        // dismissal.
        JSONObject object = new JSONObject();
        try {
            object.put("splash_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(object);
    }

    @Override
    public void onImpression(com.mitavio.sdk.utils.error.Error error, ImpressionData impressionData) {
        try {
            log("Ads-----impressionData: |_|" + impressionData);
            // Banner close button visibility follows the network of the current banner data; a
            // null network name leaves it unchanged.
            if (AdScenesManager.instance().getBannerData() != null) {
                String adNetworkName = AdScenesManager.instance().getBannerData().getAdNetworkName();
                if (adNetworkName != null) {
                    if (adNetworkName.equals("TikTok")) {
                        mIsClose = true;
                    } else {
                        mIsClose = false;
                    }
                    if (mBannerCloseView != null) {
                        mBannerCloseView.setVisibility(mIsClose ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
            // The SDK object's string form is parsed as JSON; if it is not valid JSON the catch
            // below logs it and no event is sent.
            JSONObject impressionData_V2 = new JSONObject(impressionData.toString());

            // optString returns an empty string for a missing key, so the equals and contains
            // calls below do not meet a null.
            String ad_network_name = impressionData_V2.optString("ad_network_name");
            String placement_ad_type = impressionData_V2.optString("placement_ad_type");
            String ad_network_unit_id = impressionData_V2.optString("ad_network_unit_id");
            String placement_id = impressionData_V2.optString("placement_id");
            String revenue = impressionData_V2.optString("revenue");

            String lifetime_value = impressionData_V2.optString("lifetime_value");
            String instance_name = impressionData_V2.optString("instance_name");

            // The formatted revenue is sent alongside the raw string in the event below.
            String value = AppUtils.getDecimalFormat(revenue);

            // For these three network names the unit id, instance name and lifetime value are
            // stored on the matching ad type and the method returns without sending a revenue
            // event.
            if (ad_network_name.equals("ALMax") || ad_network_name.equals("ISMediation") || ad_network_name.equals("TopOn")) {
                // The first matching substring wins, in the order interstitial, rewarded, banner,
                // splash, native, inters-page.
                if (placement_ad_type.contains("Interstitial")) {
                    mAdImpressionData.getInterstitialData().setInstanceName(instance_name);
                    mAdImpressionData.getInterstitialData().setPlacementId(ad_network_unit_id);
                    mAdImpressionData.getInterstitialData().setLifeTimeValue(lifetime_value);
                } else if (placement_ad_type.contains("Rewarded")) {
                    mAdImpressionData.getRewardData().setInstanceName(instance_name);
                    mAdImpressionData.getRewardData().setPlacementId(ad_network_unit_id);
                    mAdImpressionData.getRewardData().setLifeTimeValue(lifetime_value);
                } else if (placement_ad_type.contains("Banner")) {
                    mAdImpressionData.getBannerData().setInstanceName(instance_name);
                    mAdImpressionData.getBannerData().setPlacementId(ad_network_unit_id);
                    mAdImpressionData.getBannerData().setLifeTimeValue(lifetime_value);
                } else if (placement_ad_type.contains("Splash")) {
                    mAdImpressionData.getSplashData().setInstanceName(instance_name);
                    mAdImpressionData.getSplashData().setPlacementId(ad_network_unit_id);
                    mAdImpressionData.getSplashData().setLifeTimeValue(lifetime_value);
                } else if (placement_ad_type.contains("Native")) {
                    mAdImpressionData.getNativeData().setInstanceName(instance_name);
                    mAdImpressionData.getNativeData().setPlacementId(ad_network_unit_id);
                    mAdImpressionData.getNativeData().setLifeTimeValue(lifetime_value);
                } else if (placement_ad_type.contains("IntersPage")) {
                    mAdImpressionData.getIntersPageData().setInstanceName(instance_name);
                    mAdImpressionData.getIntersPageData().setPlacementId(ad_network_unit_id);
                    mAdImpressionData.getIntersPageData().setLifeTimeValue(lifetime_value);
                }
                return;
            }
            // type stays empty if no substring matches; a scene name is kept only for
            // interstitial, rewarded and inters-page ads. Example: a placement type containing
            // "Rewarded" gives type "reward" with the reward scene name.
            String type = "";

            String sceneName = "";
            if (placement_ad_type.contains("Interstitial")) {
                type = "inter";
                sceneName = mAdImpressionData.getInterstitialData().getSceneName();
            } else if (placement_ad_type.contains("Rewarded")) {
                type = "reward";
                sceneName = mAdImpressionData.getRewardData().getSceneName();
            } else if (placement_ad_type.contains("Banner")) {
                type = "banner";

            } else if (placement_ad_type.contains("Splash")) {
                type = "splash";
            } else if (placement_ad_type.contains("Native")) {
                type = "native";
            } else if (placement_ad_type.contains("IntersPage")) {
                type = "interspage";
                sceneName = mAdImpressionData.getIntersPageData().getSceneName();

            }

            //收入回调 网络名称 广告位id 实例名称 广告类型 广告位名称 广告revenue 场景名称
            ThinkingTaskEvent(ad_network_name, ad_network_unit_id, instance_name, type, placement_id, revenue, sceneName, value, lifetime_value);

        } catch (Exception e) {
            log("Ads-----impressionData 解析异常 msg = " + e.getMessage());
        }
    }

    /**
     * Forwards a result string received from outside to the engine unchanged.
     */
    public void setReYunResult(String result) {
        log("unity热云数据回传" + result);
        AdsCallbackCenter.sendReYunResultData(result);
    }

    void getReYunId() {
        // The id goes back through AdsCallbackCenter rather than as a return value.
        AdsCallbackCenter.sendReYunId(ThinkingManager.instance().getReYunId());
    }

    /**
     * Holds the restored or last non-organic attribution network; it stays null if neither has
     * ever been set.
     */
    private String mNetWorkName;

    @Override
    public void onReYunResult(String netWorkName) {
        log("热云...network == " + netWorkName);
        // An "organic" result is neither stored nor persisted, so an earlier network attribution
        // survives it.
        if (!netWorkName.equals("organic")) {
            mNetWorkName = netWorkName;
            AnalyticsPrefers.setTrackNetwork(DeviceUtil.getApplication(), mNetWorkName);
        }
        // Example: with "x" stored, a later "organic" result still caches "x"; with nothing
        // stored, "organic" itself is cached.
        DataCache.getInstance().setMEM("attribution_network", TextUtils.isEmpty(mNetWorkName) ? netWorkName : mNetWorkName);
    }

    /**
     * Releases nothing; hideBanner and hideNative are the methods that destroy the ad objects.
     */
    void onDestroy(Activity activity) {

    }
}
