/*
 * Checks three outputs of AdsManager: messages to Unity (condensed by sent()), analytics events
 * logged since setUp (events()) and values in DataCache's memory map (mem()). Inputs are the
 * game's calls into AdsManager and the mediation SDK classes' calls, such as clicks and closes.
 * setUp nulls the AdsManager singleton by reflection so each test, and the second launch in the
 * attribution test, starts from a new instance. Tests call idle() after each step so work queued
 * on the main looper has run before asserting.
 */
package com.priletec.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.*;
import android.widget.FrameLayout;

import com.mitavio.sdk.ImpressionData;
import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.core.OmManager;
import com.mitavio.sdk.core.PlaceholderAdView;
import com.mitavio.sdk.interspage.IntersPageAd;
import com.mitavio.sdk.interstitial.InterstitialAd;
import com.mitavio.sdk.splash.SplashAd;
import com.mitavio.sdk.utils.*;
import com.mitavio.sdk.utils.cache.DataCache;
import com.mitavio.sdk.video.RewardedVideoAd;
import com.pelvenia.color.paint.cn.UnityPlayerActivity;
import com.priletec.analytics.Analytics;
import com.priletec.analytics.thinking.ThinkingManager;
import com.unity3d.player.UnityPlayer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

/** The game calls AdsManager as Unity does; the mediation SDK stand-in answers. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * The shared scene data; tests set network names, revenues and instance ids on it to stand for
     * what an ad reports.
     */
    private final AdScenesManager scenes = AdScenesManager.instance();
    private UnityPlayerActivity act;
    private AdsManager ads;
    private ViewGroup content;
    /**
     * Analytics events already logged before this test's activity was built; events() skips them.
     */
    private int mark;

    @Before
    public void setUp() throws Exception {
        // Unregisters the previous instance so it does not also receive impressions after the
        // singleton is replaced.
        OmAds.removeImpressionDataListener(AdsManager.instance());
        Field f = AdsManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null); // a new AdsManager, as in a new process
        // Blanks the cached attribution network so one test's result does not leak into the next.
        DataCache.getInstance().setMEM("attribution_network", "");
        mark = Analytics.instance().getEvents().size();
        act = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ads = AdsManager.instance();
        content = act.findViewById(android.R.id.content);
        // Messages produced while the activity starts up are run out and then dropped, so sent()
        // starts empty.
        idle();
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void gameShowsFullScreenAds() {
        // Before any showAppDialog call the flag reads "0"; true then false later make it "1" then
        // "2".
        assertEquals("0", mem("ad_show_dialog"));
        scenes.getInterstitialData().setAdNetworkName("Sigmob");
        scenes.getInterstitialData().setRevenue(0.00125);
        scenes.getIntersPageData().setAdNetworkName("TopOn"); // filed, not sent
        scenes.getIntersPageData().setInstanceId("unit-1");
        scenes.getRewardData().setAdNetworkName("TikTok");
        scenes.getRewardData().setRevenue(0.002);
        ads.loadInterstitial();
        ads.loadIntersPage();
        ads.loadRewardVideo();
        idle();
        ads.showInterstitial("level_end");
        ads.showIntersPage("home");
        ads.showRewardVideo("revive");
        idle();
        // These static calls stand for the user acting on the ad shown for each of AdsManager's
        // placement ids.
        InterstitialAd.clickAd(ads.mInterstitialId);
        InterstitialAd.closeAd(ads.mInterstitialId);
        IntersPageAd.clickAd(ads.mIntersPageId);
        IntersPageAd.closeAd(ads.mIntersPageId);
        RewardedVideoAd.clickAd(ads.mRewardId);
        RewardedVideoAd.finishVideo(ads.mRewardId);
        RewardedVideoAd.closeAd(ads.mRewardId);
        idle();
        ads.onImpression(null, new ImpressionData("ISMediation", "Rewarded", "u", "p", 1, 1, "i") {
            public String toString() {
                return "ISMediation Rewarded"; // not JSON: logged, nothing filed or sent
            }
        });
        assertNull(ads.mAdImpressionData.getRewardData().getPlacementId());
        // A parse error is expected in the log under the "AdsManager" tag.
        assertTrue(ShadowLog.getLogsForTag("AdsManager").stream().anyMatch(l -> l.msg.contains("解析异常")));
        // Because idle() separates the phases, every load comes before every show, every show
        // before every open, then the user's actions in call order.
        assertEquals(List.of("INTERSTITIAL_LOADED", "INTERSPAGE_LOADED", "REWARD_LOADED", "INTERSTITIAL_SHOW",
                "INTERSPAGE_SHOW", "REWARD_SHOW", "INTERSTITIAL_OPEN", "INTERSPAGE_OPEN", "REWARD_OPEN",
                "INTERSTITIAL_CLICK", "INTERSTITIAL_CLOSE", "INTERSPAGE_CLICK", "INTERSPAGE_CLOSE", "REWARD_CLICK",
                "REWARD_COMPLETE", "REWARD_CLOSE"), sent());
        // Revenue is logged with six decimals, e.g. 0.00125 → "0.001250"; no revenue row is
        // expected for the inters-page ad.
        assertEquals(List.of("inter level_end 0.001250", "reward revive 0.002000"),
                events("ad_revenue", "ad_type", "scene_name", "value"));
        assertEquals("unit-1", ads.mAdImpressionData.getIntersPageData().getPlacementId());
        // One rewarded impression makes reward_im_times "1".
        assertEquals(List.of("1"), events("user_add", "reward_im_times"));
    }

    @Test
    public void attributionKeepsNetworkOverOrganicAndReachesUnity() throws Exception {
        // The first "organic" is cached; a later "toutiao" replaces it, but a following "organic"
        // must not overwrite it.
        Analytics.instance().onAttributionResult("organic");
        idle();
        assertEquals("organic", mem("attribution_network"));
        Analytics.instance().onAttributionResult("toutiao");
        Analytics.instance().onAttributionResult("organic");
        idle();
        assertEquals("toutiao", mem("attribution_network"));
        // The network is also persisted, which the second setUp below relies on.
        assertEquals("toutiao", AnalyticsPrefers.getTrackNetwork(act));
        ads.getReYunId();
        // Every attribution result reaches Unity, including the ignored second organic, followed
        // by the ReYun id.
        assertEquals(List.of("OnReYunResult organic", "OnReYunResult toutiao", "OnReYunResult organic",
                "OnReYunId " + ThinkingManager.instance().getReYunId()), sent());
        ads.showAppDialog(true);
        assertEquals("1", mem("ad_show_dialog"));
        ads.showAppDialog(false);
        assertEquals("2", mem("ad_show_dialog"));
        // setUp blanks the memory cache and builds a new AdsManager, so "toutiao" returning shows
        // init reads the persisted value back.
        setUp(); // next launch: the stored network is cached at init
        assertEquals("toutiao", mem("attribution_network"));
    }

    @Test
    public void bannerPlacementCloseButtonAndTeardown() {
        scenes.getBannerData().setAdNetworkName("TikTok");
        ads.showBanner(act, true);
        idle();
        // Child count with the banner attached; showing again must reuse this container rather
        // than add one.
        int views = content.getChildCount();
        ViewGroup banner = last();
        var lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        // Top placement: TOP|CENTER_HORIZONTAL, right margin 5, bottom margin 10, and the close
        // button (child 1) visible.
        assertEquals(List.of(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 5, 10, View.VISIBLE),
                List.of(lp.gravity, lp.rightMargin, lp.bottomMargin, banner.getChildAt(1).getVisibility()));
        scenes.getBannerData().setAdNetworkName("ALMax"); // filed, not sent
        scenes.getBannerData().setInstanceId("unit-2");
        ads.showBanner(act, false);
        idle();
        lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        // Bottom placement keeps the same container count, holds ad plus close button, and hides
        // the button.
        assertEquals(List.of(views, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 2, View.INVISIBLE), List.of(
                content.getChildCount(), lp.gravity, banner.getChildCount(), banner.getChildAt(1).getVisibility()));
        View ad = banner.getChildAt(0);
        ad.performClick();
        banner.getChildAt(1).performClick(); // close button
        idle();
        // The close button empties the banner; no close message appears in the expected list.
        assertEquals(0, banner.getChildCount());
        ads.hideBanner();
        idle();
        ad.performClick(); // destroyed: reports nothing
        // A set load error makes the next show report BANNER_FAILED; clearing it lets later loads
        // fill.
        OmManager.setLoadError(ads.mBannerId, "no fill");
        ads.showBanner(act, true);
        idle();
        OmManager.setLoadError(ads.mBannerId, null);
        String id = ads.mBannerId;
        // With an empty placement id the show is expected to send nothing and leave the banner
        // empty.
        ads.mBannerId = "";
        ads.showBanner(act, true);
        idle();
        assertEquals(0, banner.getChildCount());
        assertEquals(List.of("BANNER_LOADED", "BANNER_OPEN", "BANNER_LOADED", "BANNER_OPEN", "BANNER_CLICK",
                "BANNER_FAILED"), sent());
        assertEquals("unit-2", ads.mAdImpressionData.getBannerData().getPlacementId());
        // Only the first banner's revenue row carries a network name.
        assertEquals(List.of("banner TikTok"), events("ad_revenue", "ad_type", "ad_network_name"));

        ads.mBannerId = id;
        ads.showBanner(act, true);
        idle();
        FrameLayout other = new FrameLayout(act);
        ads.showBanner(act, other); // the next banner, with its close button, in another container
        idle();
        // The other container gets the ad and its close button, and the last message is the new
        // load.
        assertEquals(List.of(2, "BANNER_LOADED"), List.of(other.getChildCount(), sent().get(sent().size() - 1)));
    }

    @Test
    public void nativeHiddenUntilShownAtScreenFractions() {
        ads.loadNativeAd(act, 0.25, 0.5);
        // The native container is added at once, before idle, so last() can take it here.
        ViewGroup box = last();
        idle();
        // A loaded native ad stays hidden and empty until showNativeAd.
        assertEquals(List.of(true, View.INVISIBLE, 0), List.of(ads.hasNative(), box.getVisibility(), box.getChildCount()));
        ads.showNativeAd(act, 0.25, 0.5);
        idle();
        Point real = new Point();
        act.getWindowManager().getDefaultDisplay().getRealSize(real);
        // Position is a fraction of the real display size: x = width × 0.25, y = height × 0.5.
        assertEquals(List.of(View.VISIBLE, real.x / 4f, real.y / 2f), List.of(box.getVisibility(), box.getX(), box.getY()));
        View ad = box.getChildAt(0);
        ad.performClick();
        ad.findViewWithTag(PlaceholderAdView.CLOSE_TAG).performClick();
        ads.hideNative();
        idle();
        ad.performClick(); // destroyed: reports nothing
        idle();
        // After hideNative nothing is loaded and the container is hidden and emptied.
        assertEquals(List.of(false, View.INVISIBLE, 0), List.of(ads.hasNative(), box.getVisibility(), box.getChildCount()));
        ads.loadNativeAd(act, 0.25, 0.5);
        idle();
        // The second load fails, so hasNative is false and the last message is NATIVE_FAILED.
        OmManager.setLoadError(ads.mNativeId, "no fill");
        ads.loadNativeAd(act, 0.25, 0.5);
        idle();
        OmManager.setLoadError(ads.mNativeId, null);
        assertFalse(ads.hasNative());
        assertEquals(List.of("NATIVE_LOADED", "NATIVE_OPEN", "NATIVE_CLICK", "NATIVE_CLOSE", "NATIVE_LOADED",
                "NATIVE_FAILED"), sent());
    }

    @Test
    public void splashLoadsShowsDismissesAndFails() {
        ads.loadSplash(act, true);
        idle();
        ViewGroup sp = last().findViewById(R.id.sp_container);
        // loadSplash with true hides the logo; the load with false below shows it.
        assertEquals(View.GONE, last().findViewById(R.id.iv_logo).getVisibility());
        ads.showSplash(act);
        idle();
        assertEquals(1, sp.getChildCount());
        // Running the looper for SplashAd.SHOW_MILLIS lets the shown splash time out and leave its
        // container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashAd.SHOW_MILLIS));
        assertEquals(0, sp.getChildCount());
        // One splash impression makes splash_im_times "1".
        assertEquals(List.of("1"), events("user_add", "splash_im_times"));
        ads.loadSplash(act, false);
        sp = last().findViewById(R.id.sp_container);
        View logo = last().findViewById(R.id.iv_logo);
        assertEquals(View.VISIBLE, logo.getVisibility());
        idle();
        ads.showSplash(act);
        idle();
        // With an empty placement id the load fails, leaving the container empty and the logo
        // gone.
        ads.mSplashId = "";
        ads.loadSplash(sp);
        idle();
        assertEquals(List.of(0, View.GONE), List.of(sp.getChildCount(), logo.getVisibility()));
        assertEquals(List.of("SPLASH_LOADED", "SPLASH_IMPRESSION", "SPLASH_LOADED", "SPLASH_FAILED"), sent());
    }

    /**
     * The newest child of the content view, where the ad containers are added.
     */
    private ViewGroup last() {
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private static Object mem(String key) {
        return DataCache.getInstance().getMEM(key);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> sent() {
        // OnAdsEvent messages reduce to their payload, others to method and payload, e.g. {…,
        // "OnReYunResult", "organic"} → "OnReYunResult organic".
        return UnityPlayer.sentMessages.stream().map(m -> m[1].equals("OnAdsEvent") ? m[2] : m[1] + " " + m[2]).toList();
    }

    /**
     * Keeps events after mark that have this name and the first key; each row joins the keys'
     * values with spaces, missing ones as "".
     */
    private List<String> events(String name, String... keys) {
        var all = Analytics.instance().getEvents();
        return all.subList(mark, all.size()).stream().filter(e -> e.name.equals(name) && e.properties.has(keys[0]))
                .map(e -> String.join(" ", Arrays.stream(keys).map(e.properties::optString).toList())).toList();
    }
}
