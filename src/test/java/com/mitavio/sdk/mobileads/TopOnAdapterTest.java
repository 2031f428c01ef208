/*
 * Robolectric tests of TopOnAdapter and the TopOnBanner, TopOnNative and TopOnSplash custom
 * events, driven from the ATNetwork side. Each callback is a proxy from rec, which appends a short
 * name to calls and keeps its last argument in args. So each test checks the exact order of
 * callbacks and then the scene data that AdScenesManager kept for the placement. The AppKey extra
 * "id#key" is split at '#' into the app id and key given to ATSDK. heard collects each ATAdInfo
 * passed to the eCPM listener. idle drains the main looper and waitWorker waits on the
 * WorkExecutor.
 */
package com.mitavio.sdk.mobileads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.view.*;
import android.widget.FrameLayout;

import com.anythink.core.api.*;
import com.mitavio.sdk.mediation.*;
import com.mitavio.sdk.mobileads.topon.R;
import com.mitavio.sdk.nativead.AdInfo;
import com.mitavio.sdk.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

/** The test plays the mediation SDK; ATNetwork plays TopOn's ad network. */
@RunWith(RobolectricTestRunner.class)
public class TopOnAdapterTest {
    /**
     * Short callback names in the order the proxies received them.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Keyed by short name; holds the last argument of the latest call with that name, so a later
     * call of the same name overwrites it.
     */
    private final Map<String, Object> args = new HashMap<>();
    private final List<ATAdInfo> heard = new ArrayList<>();
    private final Map<String, Object> extras = Map.of("AppKey", "id#key");
    /**
     * A singleton, so scene data from one test stays visible to the next unless the next show
     * writes over it.
     */
    private final AdScenesManager scenes = AdScenesManager.instance();
    private Activity act;
    private TopOnAdapter adapter;

    @Before
    public void setUp() throws Exception {
        // Clears per-placement fills, errors and delays set by earlier tests.
        ATNetwork.reset();
        AdtUtil.getInstance().init(RuntimeEnvironment.getApplication());
        TopOnSingleTon.getInstance().setAdsShowECpmListener(heard::add);
        act = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new TopOnAdapter();
        // The adapter is built, then the worker is waited on, as the rewarded test does after
        // building a new one.
        waitWorker();
    }

    @Test
    public void mediationShowsInterstitialThroughTopOn() {
        // The channel and sub-channel set here come back on the first ATAdInfo the eCPM listener
        // hears.
        TopOnSingleTon.getInstance().setChannel("huawei");
        TopOnSingleTon.getInstance().setSubChannel("store");
        ATNetwork.setAdInfo("is", info(15, null));
        var cb = rec(InterstitialAdCallback.class);
        adapter.initInterstitialAd(act, extras, cb);
        adapter.loadInterstitialAd(act, "is", extras, cb);
        idle();
        assertTrue(adapter.isInterstitialAdAvailable("is"));
        adapter.showInterstitialAd(act, "is", cb);
        idle();
        assertFalse(adapter.isInterstitialAdAvailable("is"));
        ATNetwork.click("is");
        // A failure after the show still reaches the callback as ShowFailed, with the error code
        // and text joined into one message.
        assertTrue(ATNetwork.fail("is", new AdError("4001", "video")));
        ATNetwork.close("is");
        assertEquals(List.of("InitSuccess", "LoadSuccess", "ShowSuccess", "Click", "ShowFailed", "Closed"), calls);
        assertEquals("4001video", ((AdapterError) args.get("ShowFailed")).getMessage());
        assertEquals("id key", ATSDK.getAppId() + " " + ATSDK.getAppKey());
        assertScene(scenes.getInterstitialData(), "inter TikTok net-15");
        assertEquals("huawei store", heard.get(0).getChannel() + " " + heard.get(0).getSubChannel());
    }

    @Test
    public void interstitialAndInterspageBranches() {
        var isp = rec(IntersPageAdCallback.class);
        // A null activity makes init report InitFailed; the second init with a real activity
        // succeeds.
        adapter.initIntersPageAd(null, extras, isp);
        adapter.initIntersPageAd(act, extras, isp);
        // Showing before any load fails at once with a not-ready message.
        adapter.showIntersPageAd(act, "isp", isp);
        idle();
        assertTrue(((AdapterError) args.get("ShowFailed")).getMessage().contains("not ready"));
        // A load error becomes LoadFailed. Clearing it and setting a fill makes the next load
        // succeed.
        ATNetwork.setLoadError("isp", new AdError("3001", "no fill"));
        adapter.loadIntersPageAd(act, "isp", extras, isp);
        idle();
        ATNetwork.setLoadError("isp", null);
        ATNetwork.setAdInfo("isp", info(29, null));
        adapter.loadIntersPageAd(act, "isp", extras, isp);
        idle();
        adapter.loadIntersPageAd(act, "isp", extras, isp); // already ready: at once
        adapter.showIntersPageAd(act, "isp", isp);
        idle();
        ATNetwork.click("isp");
        ATNetwork.close("isp");
        assertEquals(List.of("InitFailed", "InitSuccess", "ShowFailed", "LoadFailed", "LoadSuccess",
                "LoadSuccess", "ShowSuccess", "Click", "Closed"), calls);
        assertScene(scenes.getIntersPageData(), "interspage Sigmob net-29");
    }

    @Test
    public void rewardedVideoUserDataAndRequestIdRepeatGuard() throws Exception {
        // Request id r1 with a count of 5 is stored before the adapter is rebuilt.
        AdsPrefersUtils.setParam(act, TopOnAdapter.KEY_TIKTOK_REQUEST_ID, "r1");
        AdsPrefersUtils.setParam(act, TopOnAdapter.KEY_TIKTOK_REQUEST_ID_COUNT, 5);
        adapter = new TopOnAdapter(); // reads the stored ids and count
        waitWorker();
        var cb = rec(RewardedVideoCallback.class);
        adapter.initRewardedVideo(act, extras, cb);
        // r2 is new, so it is added and the count goes from 5 to 6. r1 is already stored, so the
        // final check sees "r1,r2" and 6.
        for (String id : new String[]{"r2", "r1"}) {
            playRewarded(id, cb);
            Map<String, Object> extra = heard.get(heard.size() - 1).getLocalExtra();
            String joined = extra.get("user_id") + "+" + extra.get("user_custom_data");
            // The reward scene keeps the Base64 of user_id, '+' and user_custom_data, taken from
            // the local extra of the last heard ATAdInfo.
            assertEquals(Base64.encodeToString(joined.getBytes(), Base64.DEFAULT), scenes.getRewardData().getRvBase64Value());
        }
        assertEquals(List.of("InitSuccess", "LoadSuccess", "ShowSuccess", "Started", "Clicked", "Ended", "Rewarded",
                "Closed"), calls.subList(0, 8));
        assertScene(scenes.getRewardData(), "reward Baidu net-22");
        assertEquals(List.of("r1,r2", 6), List.of(AdsPrefersUtils.getParam(act, TopOnAdapter.KEY_TIKTOK_REQUEST_ID, ""),
                AdsPrefersUtils.getParam(act, TopOnAdapter.KEY_TIKTOK_REQUEST_ID_COUNT, 0)));
        // The fill still carries request id r1, which is already stored, so this show is refused
        // with the repeat-guard message.
        adapter.loadRewardedVideo(act, "rv", extras, cb);
        idle();
        adapter.showRewardedVideo(act, "rv", cb);
        idle();
        assertTrue(((AdapterError) args.get("ShowFailed")).getMessage().contains("重复"));
    }

    @Test
    public void rewardedPlayFailureAndUnknownNetwork() {
        ATNetwork.setAdInfo("rv", info(99, null));
        var cb = rec(RewardedVideoCallback.class);
        adapter.initRewardedVideo(act, extras, cb);
        adapter.loadRewardedVideo(act, "rv", extras, cb);
        idle();
        adapter.showRewardedVideo(act, "rv", cb);
        idle();
        assertTrue(ATNetwork.fail("rv", new AdError("4002", "decode")));
        assertEquals(List.of("InitSuccess", "LoadSuccess", "ShowSuccess", "Started", "ShowFailed"), calls);
        assertEquals("4002decode", ((AdapterError) args.get("ShowFailed")).getMessage());
        // Firm id 99 maps to no network name, hence the two spaces before net-99.
        assertScene(scenes.getRewardData(), "reward  net-99");
    }

    @Test
    public void bannerLoadsThroughTopOnAndStopsAfterDestroyButShow() throws Throwable {
        // Without '#' the key is not split, init is skipped and ATSDK keeps a null app id; both
        // loads end in Error.
        load(new TopOnNative(), "nt", "key"); // no "#": init skipped, so the loads fail
        load(new TopOnSplash(), "sp", "key");
        idle();
        assertNull(ATSDK.getAppId());
        ATNetwork.setAdInfo("bn", info(28, null));
        TopOnBanner banner = load(new TopOnBanner(), "bn", "id#key");
        idle();
        View view = (View) args.get("Ready");
        int width = act.getResources().getDisplayMetrics().widthPixels;
        // The banner fills the screen width at a 6.4:1 ratio; a 1080 px screen gives (int) 168.75,
        // which is 168.
        assertEquals(List.of(width, (int) (width / 6.4f)), List.of(view.getLayoutParams().width, view.getLayoutParams().height));
        ((ViewGroup) act.findViewById(android.R.id.content)).addView(view);
        idle();
        ATNetwork.click("bn");
        assertScene(scenes.getBannerData(), "banner Kuaishou net-28");
        // After destroy the click is dropped, but onBannerShow is still recorded, as the last
        // entry in calls shows.
        banner.destroy(act);
        banner.onBannerClicked(null);
        banner.onBannerShow(null);
        assertEquals(List.of("Error", "Error", "Ready", "onBannerShow", "Clicked", "onBannerShow"), calls);
    }

    @Test
    public void nativeFrameAndSplashContainer() throws Throwable {
        ATNetwork.setAdInfo("nt", info(39, null));
        ATNetwork.setAdInfo("sp", info(8, null));
        TopOnNative ad = load(new TopOnNative(), "nt", "a#b");
        idle();
        ViewGroup frame = (ViewGroup) ((AdInfo) args.get("Ready")).getAdView();
        // The native view is a frame with this id and one child, not yet attached to any parent;
        // closing the ad empties it.
        assertEquals(List.of(R.id.native_ad_content_image_area, 1), List.of(frame.getId(), frame.getChildCount()));
        assertNull(frame.getParent());
        ATNetwork.click("nt");
        ATNetwork.close("nt");
        assertEquals(0, frame.getChildCount());
        TopOnSplash splash = load(new TopOnSplash(), "sp", "a#b");
        idle();
        // show without a container fails. show with a container succeeds and adds one child. After
        // close, showing again fails.
        splash.show(act);
        FrameLayout box = new FrameLayout(act);
        splash.show(act, box);
        idle();
        assertEquals(1, box.getChildCount());
        ATNetwork.click("sp");
        ATNetwork.close("sp");
        splash.show(act, box);
        assertScene(scenes.getNativeData(), "native Huawei net-39");
        assertScene(scenes.getSplashData(), "splash TencentAd net-8");
        // destroy comes before the load's answer, so no further Ready is recorded.
        load(ad, "nt", "a#b").destroy(act); // its answer comes after destroy
        idle();
        assertEquals(List.of("Ready", "onNativeOpen", "Clicked", "onNativeClose", "Ready", "ShowFailed", "ShowSuccess",
                "Clicked", "Dismissed", "ShowFailed"), calls);

        // The fill takes 4000 ms but the placement's Timeout is 3000, so Error is due once 3000 ms
        // have passed.
        ATNetwork.setFillDelay("sp", 4000);
        splash = new TopOnSplash();
        splash.setListener(rec(CustomAdEvent.Listener.class));
        splash.loadAd(act, Map.of("Instances", "sp", "AppKey", "a#b", "Timeout", "3000"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000)); // its own timeout, not 5000
        assertEquals("Error", calls.get(calls.size() - 1));
    }

    private void playRewarded(String requestId, RewardedVideoCallback cb) throws Exception {
        ATNetwork.setAdInfo("rv", info(22, requestId));
        adapter.loadRewardedVideo(act, "rv", extras, cb);
        idle();
        adapter.showRewardedVideo(act, "rv", cb);
        idle();
        ATNetwork.click("rv");
        ATNetwork.reward("rv");
        ATNetwork.close("rv");
        waitWorker();
    }

    private <T extends CustomAdEvent> T load(T event, String placement, String key) throws Throwable {
        event.setListener(rec(CustomAdEvent.Listener.class));
        event.loadAd(act, Map.of("Instances", placement, "AppKey", key));
        return event;
    }

    private static ATAdInfo info(int firmId, String requestId) {
        ATAdInfo info = new ATAdInfo();
        info.setNetworkFirmId(firmId);
        info.setNetworkPlacementId("net-" + firmId);
        info.setEcpm(12.5);
        info.setPublisherRevenue(0.0125);
        info.setExtInfoMap(Collections.singletonMap("request_id", requestId));
        return info;
    }

    private static void assertScene(AdScenesManager.SceneData d, String expected) {
        assertEquals(expected + " 12.5 0.0125", d.getPlacementAdType() + " " + d.getAdNetworkName() + " "
                + d.getInstanceId() + " " + d.getEcpm() + " " + d.getRevenue());
    }

    private <T> T rec(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // Strips "on" plus Interstitial, RewardedVideo or Ins and an optional "Ad", so
            // onInterstitialAdClosed would be recorded as Closed. A name such as onBannerShow
            // matches none and is kept whole.
            String name = m.getName().replaceFirst("^on(Interstitial|RewardedVideo|Ins)(Ad)?", "");
            calls.add(name);
            // Keeps the last argument, or null for a call with none.
            args.put(name, a == null ? null : a[a.length - 1]);
            return null;
        }));
    }

    private static void waitWorker() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // Queues a marker task and waits up to five seconds for it to run; the test fails if it
        // does not.
        WorkExecutor.execute(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
