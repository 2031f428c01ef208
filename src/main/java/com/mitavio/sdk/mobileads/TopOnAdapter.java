/*
 * Connects the mediation layer to the ATSDK ad library for three formats: interstitial,
 * inters-page and rewarded video, each keyed by an ad unit id string. Callers init, which starts
 * ATSDK at most once, then load, then show. A load reports success at once if a ready ad is
 * cached. Otherwise it builds a new SDK ad object on the main thread and stores it, with its
 * callback, in per-format concurrent maps, and an inner listener relays SDK events to whatever
 * callback is stored for that id. Show uses the cached ad and drops it from the map, so each show
 * needs a fresh load. Show events copy revenue, eCPM and network data into AdScenesManager
 * records. Rewarded video also tracks repeated request ids in preferences and refuses to show once
 * the repeat count reaches 6.
 */
package com.mitavio.sdk.mobileads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.mitavio.sdk.ImpressionManager;
import com.mitavio.sdk.mediation.AdapterErrorBuilder;
import com.mitavio.sdk.mediation.CustomAdsAdapter;
import com.mitavio.sdk.mediation.IntersPageAdCallback;
import com.mitavio.sdk.mediation.InterstitialAdCallback;
import com.mitavio.sdk.mediation.RewardedVideoCallback;
import com.mitavio.sdk.utils.AdLog;
import com.mitavio.sdk.utils.AdScenesManager;
import com.mitavio.sdk.utils.AdsPrefersUtils;
import com.mitavio.sdk.utils.AdtUtil;
import com.mitavio.sdk.utils.WorkExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds one cached ad and one callback per ad unit id for each format. The inner listeners read
 * these maps when SDK events arrive, so replacing a callback in a map redirects every later event
 * for that id.
 */
public class TopOnAdapter extends CustomAdsAdapter {

    /**
     * Preference key for the comma-joined list of request ids taken from closed rewarded ads. It
     * is read at construction and appended to in saveVerificationAsyncRunnable.
     */
    public static final String KEY_TIKTOK_REQUEST_ID = "key_tiktok_request_id";

    /**
     * Preference key for how many closed rewarded ads carried a request id that was already in the
     * stored list. showRewardedVideo refuses to show once this reaches 6.
     */
    public static final String KEY_TIKTOK_REQUEST_ID_COUNT = "key_tiktok_request_id_count";


    /**
     * Prefix used by the show-success log lines in the listeners.
     */
    private final String TAG = "Om-" + TopOnAdapter.class.getSimpleName();


    /**
     * Set only after ATSDK.init returns without throwing, so a failed init lets the next init call
     * try again.
     */
    private final AtomicBoolean hasInit = new AtomicBoolean(false);
    /**
     * Interstitial ads by ad unit id. An entry is replaced on each real load and removed right
     * after show.
     */
    private ConcurrentMap<String, ATInterstitial> mIsAds = new ConcurrentHashMap<>();
    /**
     * Inters-page ads by ad unit id. These are the same ATInterstitial type as mIsAds but kept
     * apart, so the two formats never share a cached ad for one id.
     */
    private ConcurrentMap<String, ATInterstitial> mIspAds = new ConcurrentHashMap<>();
    /**
     * Rewarded ads by ad unit id, replaced on each real load and removed after a show attempt,
     * including a blocked one.
     */
    private ConcurrentMap<String, ATRewardVideoAd> mRvAds = new ConcurrentHashMap<>();
    /**
     * Load stores a callback here and show overwrites it, and the listener looks the id up on
     * every event. Events therefore go to the most recently stored callback. No code in this class
     * removes entries.
     */
    private ConcurrentMap<String, InterstitialAdCallback> mIsCallbacks = new ConcurrentHashMap<>();
    private ConcurrentMap<String, IntersPageAdCallback> mIspCallbacks = new ConcurrentHashMap<>();
    private ConcurrentMap<String, RewardedVideoCallback> mRvCallbacks = new ConcurrentHashMap<>();

    //每个广告位的 base64(user_id + "+" + 自定义数据)，奖励时写入 RewardData
    private ConcurrentMap<String, String> mRvBase64Value = new ConcurrentHashMap<>();


    /**
     * Stays 0 until verificationAsyncRunnable has read the stored value. After that, only
     * saveVerificationAsyncRunnable raises it, and it is never lowered here.
     */
    private int mRequestIdCount;

    /**
     * In-memory copy of the stored request ids, used to tell whether a closed ad's request id has
     * been seen before.
     */
    private List<String> mRequestIdList = new ArrayList<>();


    /**
     * The read runs on WorkExecutor. Until it finishes, mRequestIdList is empty and
     * mRequestIdCount is 0.
     */
    public TopOnAdapter() {
        WorkExecutor.execute(new verificationAsyncRunnable());
    }

    @Override
    public String getMediationVersion() {
        return ATSDK.getSDKVersionName();
    }

    /**
     * Synchronized and guarded by hasInit, so init calls from different formats start ATSDK once.
     * mAppKey must hold two parts joined by '#': for "A#B", "A" and "B" become the second and
     * third arguments of ATSDK.init. Without a '#', reading index 1 throws, the catch swallows it
     * and hasInit stays false. An empty or null mAppKey skips init entirely.
     */
    private synchronized void initSDK(final Activity activity) {
        if (!hasInit.get()) {
            if (!TextUtils.isEmpty(mAppKey)) {
                try {
                    String[] splitAppKeyIDArr = mAppKey.split("#");
                    ATSDK.init(activity, splitAppKeyIDArr[0], splitAppKeyIDArr[1]);
                    hasInit.set(true);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * True only for a non-empty id whose cached inters-page ad reports isAdReady. After a show the
     * entry is removed, so this stays false until the next load.
     */
    @Override
    public boolean isIntersPageAdAvailable(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        ATInterstitial ad = mIspAds.get(id);
        return ad != null && ad.isAdReady();
    }

    /**
     * The check string from the base class decides the branch. An empty or null string means the
     * check passed: ATSDK is started and success is reported. Any other string is wrapped as an
     * init error for this format.
     */
    @Override
    public void initIntersPageAd(Activity activity, Map<String, Object> extras, IntersPageAdCallback interactionCallback) {
        super.initIntersPageAd(activity, extras, interactionCallback);
        String error = this.check(activity);
        if (TextUtils.isEmpty(error)) {
            initSDK(activity);
            if (interactionCallback != null) {
                interactionCallback.onInterstitialAdInitSuccess();
            }
        } else {
            if (interactionCallback != null) {
                interactionCallback.onInterstitialAdInitFailed(AdapterErrorBuilder.buildInitError(
                        "IntersPage", mAdapterName, error));
            }
        }
    }

    @Override
    public void loadIntersPageAd(final Activity activity, final String id, Map<String, Object> extras, final IntersPageAdCallback interactionCallback) {
        // The extras go only to the base class. The private load path does not use them.
        super.loadIntersPageAd(activity, id, extras, interactionCallback);
        AdLog.getSingleton().LogE(this.getClass().getName() + "插页加载中");
        loadIntersPage(activity, id, interactionCallback);
    }

    /**
     * A ready cached ad is reported as loaded without a new request. Only a missing or unready ad
     * triggers realLoadIntersPage. A failed check is reported as a load-check error and nothing is
     * loaded.
     */
    private void loadIntersPage(final Activity activity, final String id, IntersPageAdCallback interactionCallback) {
        String error = check(activity, id);
        if (TextUtils.isEmpty(error)) {
            if (isIntersPageAdAvailable(id)) {
                if (interactionCallback != null) {
                    interactionCallback.onInterstitialAdLoadSuccess();
                }
                return;
            }
            realLoadIntersPage(activity, id, interactionCallback);
            return;
        }
        if (interactionCallback != null) {
            interactionCallback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError(
                    "IntersPage", mAdapterName, error));
        }

    }

    /**
     * Posts to the main looper, so the SDK object is created and loaded on the main thread, and
     * the outcome arrives later through InnerIspAdListener. The callback is stored before load so
     * the listener can find it for this id. The new ATInterstitial replaces any cached one for the
     * same id.
     */
    private void realLoadIntersPage(final Activity activity, final String id, final IntersPageAdCallback interactionCallback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interactionCallback != null) {
                    mIspCallbacks.put(id, interactionCallback);
                }
                InnerIspAdListener listener = new InnerIspAdListener(id);
                ATInterstitial ispAd = new ATInterstitial(activity, id);
                ispAd.setAdListener(listener);
                // Stored before load, so isIntersPageAdAvailable turns true as soon as the SDK
                // marks this ad ready.
                mIspAds.put(id, ispAd);
                ispAd.load();
            }
        });
    }

    /**
     * Both the check and the show run inside the posted main-thread task, so every outcome reaches
     * the callback asynchronously, after this method returns.
     */
    @Override
    public void showIntersPageAd(final Activity activity, final String id, final IntersPageAdCallback interactionCallback) {
        super.showIntersPageAd(activity, id, interactionCallback);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String error = check(activity, id);
                if (!TextUtils.isEmpty(error)) {
                    if (interactionCallback != null) {
                        interactionCallback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError(
                                "IntersPage", mAdapterName, error));
                    }
                    return;
                }
                if (isIntersPageAdAvailable(id)) {
                    if (interactionCallback != null) {
                        // Replacing the stored callback sends this ad's show, click and close
                        // events to the show caller rather than the load caller.
                        mIspCallbacks.put(id, interactionCallback);
                    }
                    ATInterstitial ispAd = mIspAds.get(id);
                    if (ispAd != null) {
                        ispAd.show(activity);
                    }
                    // Removed right after show, so a second show of this id fails as not ready
                    // until a new load. The listener still relays this ad's events because it
                    // keeps the id, not the map entry.
                    mIspAds.remove(id);
                } else {
                    if (interactionCallback != null) {
                        interactionCallback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError(
                                "IntersPage", mAdapterName, "TopOn IntersPageAd not ready"));
                    }
                }

            }
        });
    }

    @Override
    public boolean isInterstitialAdAvailable(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // Reads only the interstitial map. An inters-page ad loaded under the same id does not
        // count here.
        ATInterstitial ad = mIsAds.get(id);
        return ad != null && ad.isAdReady();
    }

    /**
     * Same branching as the inters-page init, with "Interstitial" as the format label in the
     * error.
     */
    @Override
    public void initInterstitialAd(Activity activity, Map<String, Object> extras, InterstitialAdCallback interactionCallback) {
        super.initInterstitialAd(activity, extras, interactionCallback);
        String error = this.check(activity);
        if (TextUtils.isEmpty(error)) {
            initSDK(activity);
            if (interactionCallback != null) {
                interactionCallback.onInterstitialAdInitSuccess();
            }
        } else {
            if (interactionCallback != null) {
                interactionCallback.onInterstitialAdInitFailed(AdapterErrorBuilder.buildInitError(
                        "Interstitial", mAdapterName, error));
            }
        }
    }

    @Override
    public void loadInterstitialAd(final Activity activity, final String id, Map<String, Object> extras, final InterstitialAdCallback interactionCallback) {
        super.loadInterstitialAd(activity, id, extras, interactionCallback);
        AdLog.getSingleton().LogE(this.getClass().getName() + "插屏加载中");
        loadInterstitial(activity, id, interactionCallback);
    }

    /**
     * A ready cached ad short-circuits to a success callback. Otherwise a real load is posted, and
     * its success or failure comes later from InnerIsAdListener.
     */
    private void loadInterstitial(final Activity activity, final String id, InterstitialAdCallback interactionCallback) {
        String error = check(activity, id);
        if (TextUtils.isEmpty(error)) {
            if (isInterstitialAdAvailable(id)) {
                if (interactionCallback != null) {
                    interactionCallback.onInterstitialAdLoadSuccess();
                }
                return;
            }
            realLoadInterstitial(activity, id, interactionCallback);

            return;
        }
        if (interactionCallback != null) {
            interactionCallback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadCheckError(
                    "Interstitial", mAdapterName, error));
        }
    }


    /**
     * The callback is stored before the ad is created and loaded on the main thread, so
     * InnerIsAdListener finds it when the load finishes.
     */
    private void realLoadInterstitial(final Activity activity, final String id, final InterstitialAdCallback interactionCallback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interactionCallback != null) {
                    mIsCallbacks.put(id, interactionCallback);
                }
                InnerIsAdListener listener = new InnerIsAdListener(id);
                ATInterstitial isAd = new ATInterstitial(activity, id);
                isAd.setAdListener(listener);
                mIsAds.put(id, isAd);
                isAd.load();
            }
        });
    }

    @Override
    public void showInterstitialAd(final Activity activity, final String id, final InterstitialAdCallback interactionCallback) {
        super.showInterstitialAd(activity, id, interactionCallback);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String error = check(activity, id);
                if (!TextUtils.isEmpty(error)) {
                    if (interactionCallback != null) {
                        interactionCallback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError(
                                "Interstitial", mAdapterName, error));
                    }
                    return;
                }
                if (isInterstitialAdAvailable(id)) {
                    if (interactionCallback != null) {
                        // The show caller's callback replaces the load caller's, so close and
                        // click reach whoever asked to show.
                        mIsCallbacks.put(id, interactionCallback);
                    }
                    ATInterstitial isAd = mIsAds.get(id);
                    if (isAd != null) {
                        isAd.show(activity);
                    }
                    // The ad is dropped after show, so the next show needs a new load even if this
                    // one fails later in the SDK.
                    mIsAds.remove(id);
                } else {
                    if (interactionCallback != null) {
                        interactionCallback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildShowError(
                                "Interstitial", mAdapterName, "TopOn InterstitialAd not ready"));
                    }
                }
            }
        });
    }


    @Override
    public boolean isRewardedVideoAvailable(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // A rewarded ad is available only while it is still cached. A blocked show removes it too,
        // so this returns false afterwards.
        ATRewardVideoAd rvAd = mRvAds.get(id);
        return rvAd != null && rvAd.isAdReady();
    }

    /**
     * Init uses the same check and starts ATSDK through the shared initSDK, so whichever format
     * initializes first starts the SDK for all three.
     */
    @Override
    public void initRewardedVideo(Activity activity, Map<String, Object> extras, RewardedVideoCallback interactionCallback) {
        super.initRewardedVideo(activity, extras, interactionCallback);
        String error = this.check(activity);
        if (TextUtils.isEmpty(error)) {
            initSDK(activity);
            if (interactionCallback != null) {
                interactionCallback.onRewardedVideoInitSuccess();
            }
        } else {
            if (interactionCallback != null) {
                interactionCallback.onRewardedVideoInitFailed(AdapterErrorBuilder.buildInitError(
                        "Rewarded Video", mAdapterName, error));
            }
        }
    }

    @Override
    public void loadRewardedVideo(final Activity activity, final String id, Map<String, Object> extras, final RewardedVideoCallback interactionCallback) {
        super.loadRewardedVideo(activity, id, extras, interactionCallback);
        loadRvAd(activity, id, interactionCallback);
    }

    /**
     * A ready cached ad is reported as loaded without building new user data. The base64 value
     * from the earlier load therefore stays in mRvBase64Value.
     */
    private void loadRvAd(final Activity activity, final String id, RewardedVideoCallback interactionCallback) {
        String error = check(activity, id);
        if (TextUtils.isEmpty(error)) {
            if (isRewardedVideoAvailable(id)) {
                if (interactionCallback != null) {
                    interactionCallback.onRewardedVideoLoadSuccess();
                }
                return;
            }
            realLoadRvAd(activity, id, interactionCallback);

            return;
        }
        if (interactionCallback != null) {
            interactionCallback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadCheckError(
                    "Rewarded Video", mAdapterName, error));
        }
    }

    /**
     * Besides creating and loading the ad, each real load builds a fresh user_id and
     * user_custom_data. It passes them to the SDK through setLocalExtra and keeps their base64
     * form per id for onReward.
     */
    private void realLoadRvAd(final Activity activity, final String id, final RewardedVideoCallback interactionCallback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (interactionCallback != null) {
                    mRvCallbacks.put(id, interactionCallback);
                }
                InnerRvAdListener listener = new InnerRvAdListener(id);
                ATRewardVideoAd rvAd = new ATRewardVideoAd(activity, id);
                Map<String, Object> localExtraMap = new HashMap<>();

                String timeStamp = TopOnSingleTon.getInstance().getCurrentSecond();
                // The high 64 bits come from the int hash of the device pseudo id, sign-extended
                // to long. The low 64 bits are the current time in milliseconds, so loads in
                // different milliseconds on one device give different custom data.
                UUID uuid = new UUID(getUniquePsuedoId().hashCode(), System.currentTimeMillis());

                // The UUID text is followed directly by the getCurrentSecond string, with no
                // separator.
                String customData = uuid.toString() + timeStamp;
                // A new random user_id on every load, unrelated to the device pseudo id.
                String userId = UUID.randomUUID().toString();

                localExtraMap.put("user_custom_data", customData); //自定义奖励信息
                localExtraMap.put("user_id", userId);

                //拼接 user_id 与自定义数据并做 base64
                // The joined form is user_id, then "+", then customData. For example, user_id "u1"
                // and custom data "c1" give "u1+c1" before encoding.
                String str = userId + "+" + customData;

                // Base64.DEFAULT inserts line breaks in long output and ends it with a newline, so
                // the stored value is not a single bare token.
                String base64Str = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);

                // Overwrites any value from an earlier load of this id, so a reward carries the
                // data of the most recent load.
                mRvBase64Value.put(id, base64Str);


                // The extras are attached before load so they go out with this request.
                rvAd.setLocalExtra(localExtraMap);
                rvAd.setAdListener(listener);
                mRvAds.put(id, rvAd);
                rvAd.load();
            }
        });
    }


    /**
     * Builds "35" followed by 13 digits, each the length modulo 10 of one Build field. For
     * example, a BOARD of "abcdefgh" contributes 8 and a BRAND of length 12 contributes 2. The
     * resulting string's hash becomes the high half of a UUID, and the hash of the SERIAL field
     * becomes the low half.
     */
    private String getUniquePsuedoId() {
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);

        try {
            // The field is read by reflection. A missing field, a failed access or a null value's
            // toString all throw and fall to the catch.
            String serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // The fallback uses a fixed low half, so devices in this branch differ only by the
            // high half built from field lengths.
            return new UUID(m_szDevIDShort.hashCode(), -905839116).toString();
        }
    }


    /**
     * Checks, the repeat-count gate and the show all run in one posted main-thread task, and
     * results reach the callback asynchronously.
     */
    @Override
    public void showRewardedVideo(final Activity activity, final String id, final RewardedVideoCallback interactionCallback) {
        super.showRewardedVideo(activity, id, interactionCallback);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String error = check(activity, id);
                if (!TextUtils.isEmpty(error)) {
                    if (interactionCallback != null) {
                        interactionCallback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError(
                                "Rewarded Video", mAdapterName, error));
                    }
                    return;
                }
                if (isRewardedVideoAvailable(id)) {
                    if (interactionCallback != null) {
                        mRvCallbacks.put(id, interactionCallback);
                    }
                    ATRewardVideoAd rvAd = mRvAds.get(id);
                    if (rvAd != null) {
                        // A repeat count of 6 or more blocks the show and reports a show failure
                        // instead. For example, a count of 6 left from an earlier session blocks
                        // every rewarded show here, whatever the ad.
                        if (mRequestIdCount >= 6) {
                            if (interactionCallback != null) {
                                interactionCallback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError("Rewarded Video", mAdapterName, "TopOn 用户tag 或 requestId 重复 show失败"));
                            }
                        } else {
                            rvAd.show(activity);
                        }
                        // Runs for both the shown and the blocked case, so a blocked ad also has
                        // to be loaded again.
                        mRvAds.remove(id);
                    }
                } else {
                    if (interactionCallback != null) {
                        interactionCallback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError(
                                "Rewarded Video", mAdapterName, "TopOn ad not ready"));
                    }
                }
            }
        });
    }

    @Override
    public int getAdNetworkId() {
        return 52;
    }


    @Override
    public String getAdapterVersion() {
        return "1.2.0";
    }

    /**
     * 子线程获取记录的 requestId 数据，存入list中
     */
    private class verificationAsyncRunnable implements Runnable {

        /**
         * Reads the comma-joined ids into mRequestIdList and the repeat count into
         * mRequestIdCount. For a stored "a,b,c" the list gains a, b and c. An empty stored string
         * adds nothing, and the count defaults to 0. Any exception is logged, and whatever was not
         * yet read keeps its default.
         */
        @Override
        public void run() {
            try {
                //子线程读取本地历史保存的的requestId string
                String requstIds = (String) AdsPrefersUtils.getParam(AdtUtil.getInstance().getApplicationContext(), KEY_TIKTOK_REQUEST_ID, "");
                if (!TextUtils.isEmpty(requstIds)) {
                    String[] ids = requstIds.split(",");
                    // Appends rather than replaces, so ids added by an earlier close stay in the
                    // list.
                    mRequestIdList.addAll(Arrays.asList(ids));
                    AdLog.getSingleton().LogE(getClass().getName() + "mRequestIdList = " + mRequestIdList);

                }
                // The stored value is unboxed through an int cast, so it must be an Integer.
                // Another type throws and is caught below.
                mRequestIdCount = (int) AdsPrefersUtils.getParam(AdtUtil.getInstance().getApplicationContext(), KEY_TIKTOK_REQUEST_ID_COUNT, 0);
                AdLog.getSingleton().LogE(getClass().getName() + "mRequestIdCount = " + mRequestIdCount);
            } catch (Exception e) {
                AdLog.getSingleton().LogE("verificationAsyncRunnable  异常" + e.getMessage());
            }
        }
    }

    /**
     * 记录点位信息runnable
     */
    private class saveVerificationAsyncRunnable implements Runnable {
        /**
         * Info of the closed rewarded ad. Its ext info map supplies the request_id being checked.
         */
        ATAdInfo adInfo;
        /**
         * Callback captured at close time. It receives the failure when the repeat count reaches 6
         * or more.
         */
        private RewardedVideoCallback mCallback;

        saveVerificationAsyncRunnable(ATAdInfo entity, RewardedVideoCallback callback) {
            this.adInfo = entity;
            this.mCallback = callback;
        }

        /**
         * Returns early when there is no ext info map or no request_id entry. A request_id already
         * in the list raises and stores the count. A new one is added to the list and appended to
         * the stored string. Example: stored "a,b" plus request_id "c" stores "a,b,c". A later "b"
         * raises the count, say from 5 to 6, which reports the failure and blocks later shows.
         */
        @Override
        public void run() {
            if (adInfo.getExtInfoMap() == null || adInfo.getExtInfoMap().get("request_id") == null) {
                return;
            }
            // Adding "" turns whatever object the map holds into its string form, so it can be
            // matched against the stored string entries.
            String currentNewId = adInfo.getExtInfoMap().get("request_id") + "";

            //存在过,才计次追加
            if (mRequestIdList.contains(currentNewId)) {
                mRequestIdCount++;
                AdsPrefersUtils.setParam(AdtUtil.getInstance().getApplicationContext(), KEY_TIKTOK_REQUEST_ID_COUNT, mRequestIdCount);
                AdLog.getSingleton().LogE(getClass().getName() + "request_id 重复次数 ===" + mRequestIdCount + " requestId == " + currentNewId);
                // This runs on a worker thread after the close was relayed, so the failure can
                // reach the callback after onRewardedVideoAdClosed.
                if (mRequestIdCount >= 6) {
                    if (mCallback != null) {
                        mCallback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildLoadError("Rewarded Video", "TikTokAdapter", "requestId"));
                    }
                }
            } else {
                mRequestIdList.add(currentNewId);

                // Re-reads the stored string instead of joining mRequestIdList, then appends with
                // a comma. An empty stored string gives just the new id.
                String requstIds = (String) AdsPrefersUtils.getParam(AdtUtil.getInstance().getApplicationContext(), KEY_TIKTOK_REQUEST_ID, "");

                if (!TextUtils.isEmpty(requstIds)) {
                    currentNewId = requstIds + "," + currentNewId;
                }
                AdLog.getSingleton().LogE(getClass().getName() + "request_id 本地保存 === " + currentNewId);

                AdsPrefersUtils.setParam(AdtUtil.getInstance().getApplicationContext(), KEY_TIKTOK_REQUEST_ID, currentNewId);
            }
        }
    }


    /**
     * Relays rewarded events for one ad unit id to the callback currently stored in mRvCallbacks.
     * A relay is skipped when no callback is stored.
     */
    private class InnerRvAdListener implements ATRewardVideoListener {

        private String mAdUnitId;

        private InnerRvAdListener(String id) {
            mAdUnitId = id;
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            AdLog.getSingleton().LogE(this.getClass().getName() + "激励加载成功 : " + mAdUnitId);
            RewardedVideoCallback callback = mRvCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onRewardedVideoLoadSuccess();
            }
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            // The error text passed on is the code followed directly by the description. The full
            // error info goes only to the log.
            AdLog.getSingleton().LogE(this.getClass().getName() + "激励加载失败 : " + adError.getCode() + "msg:" + adError.getFullErrorInfo());

            RewardedVideoCallback callback = mRvCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onRewardedVideoLoadFailed(AdapterErrorBuilder.buildLoadError(
                        "Rewarded Video", mAdapterName, adError.getCode() + adError.getDesc()));
            }
        }

        /**
         * Show success and started are reported here, on play start, and only for a non-null
         * entity. Together they record revenue, eCPM, the network placement id and a network name
         * into the shared reward data. A null entity records nothing and sends no callback.
         */
        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "激励开始播放");
            if (entity != null) {
                double revenue = entity.getPublisherRevenue();
                int networkFirmId = entity.getNetworkFirmId();
                String adNetworkName = "";
                // Firm ids outside the six handled values leave the network name as an empty
                // string.
                if (networkFirmId == 8) {
                    adNetworkName = "TencentAd";
                } else if (networkFirmId == 15) {
                    adNetworkName = "TikTok";
                } else if (networkFirmId == 28) {
                    adNetworkName = "Kuaishou";
                } else if (networkFirmId == 29) {
                    adNetworkName = "Sigmob";
                } else if (networkFirmId == 39) {
                    adNetworkName = "Huawei";
                } else if (networkFirmId == 22) {
                    adNetworkName = "Baidu";
                }

                String adUnitId = entity.getNetworkPlacementId();
                String ecpm = String.valueOf(entity.getEcpm());

                AdScenesManager.instance().getRewardData().setPlacementAdType("reward");
                AdScenesManager.instance().getRewardData().setAdNetworkName(adNetworkName);
                AdScenesManager.instance().getRewardData().setInstanceId(adUnitId);
                AdScenesManager.instance().getRewardData().setEcpm(ecpm);
                AdScenesManager.instance().getRewardData().setRevenue(revenue);
                // The publisher revenue also goes to ImpressionManager, as it does on interstitial
                // and inters-page shows.
                ImpressionManager.onSaveKKBidIns(revenue);
                RewardedVideoCallback callback = mRvCallbacks.get(mAdUnitId);
                if (callback != null) {
                    callback.onRewardedVideoAdShowSuccess();
                    callback.onRewardedVideoAdStarted();
                }
                AdLog.getSingleton().LogE(
                        TAG + "onRewardedVideoAdPlayStart 激励Show成功" +
                                " adType = " + "reward"
                                + " revenue = " + revenue
                                + " networkName = " + adNetworkName
                                + " adUnitId = " + adUnitId
                                + " eCpm = " + ecpm
                                + " 流量分组ID = " + entity.getSegmentId()
                                + " Channel = " + entity.getChannel()
                                + " SubChannel = " + entity.getSubChannel());
            }
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "激励播放End");
            // Reports play end without touching the reward data. The reward itself arrives
            // separately through onReward.
            RewardedVideoCallback callback = mRvCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onRewardedVideoAdEnded();
            }
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "激励播放失败 : " + adError.getCode() + "msg:" + adError.getDesc());
            // A playback failure after load is reported as a show failure, with the code and
            // description joined.
            RewardedVideoCallback callback = mRvCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onRewardedVideoAdShowFailed(AdapterErrorBuilder.buildShowError(
                        "Rewarded Video", mAdapterName, adError.getCode() + adError.getDesc()));
            }

        }

        /**
         * Schedules the request_id bookkeeping on WorkExecutor before relaying the close. The
         * repeat check therefore runs in the background and may finish after the closed callback.
         */
        @Override
        public void onRewardedVideoAdClosed(ATAdInfo entity) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "激励关闭");
            RewardedVideoCallback callback = mRvCallbacks.get(mAdUnitId);

            WorkExecutor.execute(new saveVerificationAsyncRunnable(entity, callback));


            if (callback != null) {
                callback.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "激励点击 " + mAdUnitId);
            // The click goes to the callback stored last for this id, which is the show caller's
            // after a show.
            RewardedVideoCallback callback = mRvCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onRewardedVideoAdClicked();
            }
        }

        /**
         * Passes entity to the eCPM listener on TopOnSingleTon if one is set. Then, when a
         * callback exists, it copies the base64 user data saved by realLoadRvAd for this id into
         * the reward data before reporting the reward. If nothing is stored for the id, null is
         * copied.
         */
        @Override
        public void onReward(ATAdInfo entity) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "激励得到奖励");
            RewardedVideoCallback callback = mRvCallbacks.get(mAdUnitId);


            if (TopOnSingleTon.getInstance().mAdsShowECpmListener != null) {
                TopOnSingleTon.getInstance().mAdsShowECpmListener.onAdsShowECpm(entity);
            }

            if (callback != null && !TextUtils.isEmpty(mAdUnitId)) {
                String base64Str = mRvBase64Value.get(mAdUnitId);

                AdScenesManager.instance().getRewardData().setRvBase64Value(base64Str);

                callback.onRewardedVideoAdRewarded();
            }

        }
    }

    /**
     * Relays interstitial events for one ad unit id to the callback currently stored in
     * mIsCallbacks, and records show data into the interstitial record.
     */
    private class InnerIsAdListener implements ATInterstitialListener {

        private String mAdUnitId;

        InnerIsAdListener(String id) {
            mAdUnitId = id;
        }

        @Override
        public void onInterstitialAdLoaded() {
            AdLog.getSingleton().LogE(this.getClass().getName() + "插屏加载成功");
            InterstitialAdCallback callback = mIsCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onInterstitialAdLoadSuccess();
            }
        }

        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            // The code and full error info are logged, but only the code and description go to the
            // callback.
            AdLog.getSingleton().LogE(this.getClass().getName() + " 插屏加载失败 msg: = " + adError.getCode() + adError.getFullErrorInfo());
            InterstitialAdCallback callback = mIsCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError(
                        "Interstitial", mAdapterName, adError.getCode() + adError.getDesc()));
            }
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo entity) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "插屏点击");
            InterstitialAdCallback callback = mIsCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onInterstitialAdClick();
            }

        }

        /**
         * Unlike the rewarded path, the eCPM listener is called before the null check, and show
         * success is reported even when entity is null. Only the interstitial data recording needs
         * entity.
         */
        @Override
        public void onInterstitialAdShow(ATAdInfo entity) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "插屏show");

            if (TopOnSingleTon.getInstance().mAdsShowECpmListener != null) {
                TopOnSingleTon.getInstance().mAdsShowECpmListener.onAdsShowECpm(entity);
            }
            if (entity != null) {
                double revenue = entity.getPublisherRevenue();
                int networkFirmId = entity.getNetworkFirmId();
                String adNetworkName = "";
                // Same firm-id mapping as the rewarded listener. Any other id leaves the name
                // empty.
                if (networkFirmId == 8) {
                    adNetworkName = "TencentAd";
                } else if (networkFirmId == 15) {
                    adNetworkName = "TikTok";
                } else if (networkFirmId == 28) {
                    adNetworkName = "Kuaishou";
                } else if (networkFirmId == 29) {
                    adNetworkName = "Sigmob";
                } else if (networkFirmId == 39) {
                    adNetworkName = "Huawei";
                } else if (networkFirmId == 22) {
                    adNetworkName = "Baidu";
                }

                String adUnitId = entity.getNetworkPlacementId();
                String ecpm = String.valueOf(entity.getEcpm());

                // "inter" marks this record as interstitial, as opposed to "reward" and
                // "interspage" in the other listeners.
                AdScenesManager.instance().getInterstitialData().setPlacementAdType("inter");
                AdScenesManager.instance().getInterstitialData().setAdNetworkName(adNetworkName);
                AdScenesManager.instance().getInterstitialData().setInstanceId(adUnitId);
                AdScenesManager.instance().getInterstitialData().setEcpm(ecpm);
                AdScenesManager.instance().getInterstitialData().setRevenue(revenue);
                ImpressionManager.onSaveKKBidIns(revenue);
                AdLog.getSingleton().LogE(
                        TAG + "onInterstitialAdShow 插屏Show成功" +
                                " adType = " + "inter"
                                + " revenue = " + revenue
                                + " networkName = " + adNetworkName
                                + " adUnitId = " + adUnitId
                                + " eCpm = " + ecpm
                                + " 流量分组ID = " + entity.getSegmentId()
                                + " Channel = " + entity.getChannel()
                                + " SubChannel = " + entity.getSubChannel());
            }

            InterstitialAdCallback callback = mIsCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onInterstitialAdShowSuccess();
            }
        }

        /**
         * Video start sends nothing to the callback.
         */
        @Override
        public void onInterstitialAdVideoStart(ATAdInfo entity) {

        }

        /**
         * Video end is only logged. The callback learns the ad is over from onInterstitialAdClose.
         */
        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo entity) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "插屏结束End");
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo entity) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "插屏关闭");
            InterstitialAdCallback callback = mIsCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onInterstitialAdClosed();
            }
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            // The callback receives a show failure, with the code followed directly by the
            // description.
            AdLog.getSingleton().LogE(this.getClass().getName() + "插屏show失败 msg = " + adError.getCode() + adError.getDesc());
            InterstitialAdCallback callback = mIsCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildLoadError(
                        "Interstitial", mAdapterName, adError.getCode() + adError.getDesc()));
            }

        }
    }

    /**
     * Uses the same event mapping as InnerIsAdListener, but routes through mIspCallbacks and
     * records into the inters-page data. Its error texts use the full error info instead of the
     * description.
     */
    private class InnerIspAdListener implements ATInterstitialListener {

        private String mAdUnitId;

        InnerIspAdListener(String id) {
            mAdUnitId = id;
        }

        @Override
        public void onInterstitialAdLoaded() {
            AdLog.getSingleton().LogE(this.getClass().getName() + "插页加载成功");
            IntersPageAdCallback callback = mIspCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onInterstitialAdLoadSuccess();
            }
        }

        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            AdLog.getSingleton().LogE(this.getClass().getName() + " 插页加载失败 msg: = " + adError.getCode() + adError.getFullErrorInfo());

            // The callback text joins the code with the full error info, the same text that is
            // logged.
            IntersPageAdCallback callback = mIspCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onInterstitialAdLoadFailed(AdapterErrorBuilder.buildLoadError(
                        "IntersPage", mAdapterName, adError.getCode() + adError.getFullErrorInfo()));
            }
        }

        @Override
        public void onInterstitialAdClicked(ATAdInfo entity) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "插页点击");
            IntersPageAdCallback callback = mIspCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onInterstitialAdClick();
            }
        }

        @Override
        public void onInterstitialAdShow(ATAdInfo entity) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "插页show");

            // As in the interstitial listener, the eCPM listener runs before the null check and
            // may receive a null entity.
            if (TopOnSingleTon.getInstance().mAdsShowECpmListener != null) {
                TopOnSingleTon.getInstance().mAdsShowECpmListener.onAdsShowECpm(entity);
            }

            if (entity != null) {
                double revenue = entity.getPublisherRevenue();
                int networkFirmId = entity.getNetworkFirmId();
                String adNetworkName = "";
                if (networkFirmId == 8) {
                    adNetworkName = "TencentAd";
                } else if (networkFirmId == 15) {
                    adNetworkName = "TikTok";
                } else if (networkFirmId == 28) {
                    adNetworkName = "Kuaishou";
                } else if (networkFirmId == 29) {
                    adNetworkName = "Sigmob";
                } else if (networkFirmId == 39) {
                    adNetworkName = "Huawei";
                } else if (networkFirmId == 22) {
                    adNetworkName = "Baidu";
                }

                String adUnitId = entity.getNetworkPlacementId();
                String ecpm = String.valueOf(entity.getEcpm());

                // "interspage" marks this record as inters-page, separate from the interstitial
                // record even though both use ATInterstitial.
                AdScenesManager.instance().getIntersPageData().setPlacementAdType("interspage");
                AdScenesManager.instance().getIntersPageData().setAdNetworkName(adNetworkName);
                AdScenesManager.instance().getIntersPageData().setInstanceId(adUnitId);
                AdScenesManager.instance().getIntersPageData().setEcpm(ecpm);
                AdScenesManager.instance().getIntersPageData().setRevenue(revenue);
                ImpressionManager.onSaveKKBidIns(revenue);
                AdLog.getSingleton().LogE(
                        TAG + "onInterstitialAdShow 插页Show成功" +
                                " adType = " + "interspage"
                                + " revenue = " + revenue
                                + " networkName = " + adNetworkName
                                + " adUnitId = " + adUnitId
                                + " eCpm = " + ecpm
                                + " 流量分组ID = " + entity.getSegmentId()
                                + " Channel = " + entity.getChannel()
                                + " SubChannel = " + entity.getSubChannel());
            }

            // Show success is reported whether or not entity was null.
            IntersPageAdCallback callback = mIspCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onInterstitialAdShowSuccess();
            }
        }

        @Override
        public void onInterstitialAdVideoStart(ATAdInfo entity) {

        }

        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo entity) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "插页结束End");
        }

        @Override
        public void onInterstitialAdClose(ATAdInfo entity) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "插页关闭");
            IntersPageAdCallback callback = mIspCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onInterstitialAdClosed();
            }
        }

        @Override
        public void onInterstitialAdVideoError(AdError adError) {
            AdLog.getSingleton().LogE(this.getClass().getName() + "插页show失败 msg = " + adError.getCode() + adError.getFullErrorInfo());


            IntersPageAdCallback callback = mIspCallbacks.get(mAdUnitId);
            if (callback != null) {
                callback.onInterstitialAdShowFailed(AdapterErrorBuilder.buildLoadError(
                        "IntersPage", mAdapterName, adError.getCode() + adError.getFullErrorInfo()));
            }
        }
    }
}
