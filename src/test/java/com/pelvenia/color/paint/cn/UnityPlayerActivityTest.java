/*
 * Robolectric tests for UnityPlayerActivity as host of the UnityPlayer view and as the bridge the
 * game calls into. They cover forwarding of lifecycle, input and memory callbacks, deep links,
 * store and settings pages, installed-app checks and device queries. start builds and resumes a
 * fresh activity into controller and game, which every test uses afterwards. install and pm()
 * change the shadow package manager so that the activity's lookups see chosen packages. Results
 * are read from the next started intent, from toasts and from the calls the player records.
 */
package com.pelvenia.color.paint.cn;

import static org.junit.Assert.*;
import static android.view.KeyEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;

import com.anythink.core.api.ATSDK;
import com.priletec.analytics.DeviceUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept beside the activity so tests can drive pause, resume, window focus and new intents.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity game;

    @Test
    public void hostsPlayerAndHandsItEvents() {
        start(new Intent());
        View spinner = game.findViewById(R.id.purchase_pb);
        // The player is the first child of the layout that also holds the purchase spinner.
        UnityPlayer player = (UnityPlayer) ((ViewGroup) spinner.getParent()).getChildAt(0);
        // Drops calls recorded during setup so the list below holds only this test's calls.
        player.getReceived().clear();
        spinner.setVisibility(View.VISIBLE);
        // The spinner, made visible just before, must be hidden after pause, resume and focus.
        controller.pause().resume().windowFocusChanged(true);
        idle();
        assertEquals(View.GONE, spinner.getVisibility());
        Configuration config = new Configuration();
        game.onConfigurationChanged(config);
        game.onLowMemory();
        game.onTrimMemory(Application.TRIM_MEMORY_RUNNING_LOW);
        // Three memory callbacks give two "lowMemory" entries in the expected list, so one of them
        // forwards nothing.
        game.onTrimMemory(Application.TRIM_MEMORY_RUNNING_CRITICAL);
        // A key down, a key up and a key repeated three times.
        KeyEvent down = new KeyEvent(ACTION_DOWN, KEYCODE_A), up = new KeyEvent(ACTION_UP, KEYCODE_A), many = new KeyEvent(0, 0, ACTION_MULTIPLE, KEYCODE_A, 3);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0), scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 5, 5, 0);
        for (KeyEvent key : new KeyEvent[]{down, up, many}) game.dispatchKeyEvent(key);
        game.dispatchTouchEvent(touch);
        game.dispatchGenericMotionEvent(scroll);
        // Entries follow the order of the calls; focus is recorded as "focus:true" and events as
        // the objects passed.
        assertEquals(Arrays.asList("pause", "resume", "focus:true", config, "lowMemory", "lowMemory", down, up, many, touch, scroll), player.getReceived());
        // Unloading the player moves the task to the back.
        player.unload();
        assertTrue(shadowOf(game).isTaskMovedToBack());
    }

    @Test
    public void deepLinksAreHandedOutOnce() {
        start(link("https://colorbynumber/p?7"));
        // The launch intent's link is stored and returned by the first read.
        assertEquals("https://colorbynumber/p?7", game.getWebLinkData());
        controller.newIntent(link("https://colorbynumber/p?8"));
        // A link to another host does not replace the stored one, so the same-host link from just
        // before is the one read.
        controller.newIntent(link("https://example.com/p"));
        assertEquals("https://colorbynumber/p?8", game.getWebLinkData());
        // Reading consumes the link, so a second read returns the empty string.
        assertEquals("", game.getWebLinkData());
    }

    @Test
    public void storePageOpensInInstalledStore() {
        start(new Intent());
        install("com.oppo.market");
        // checkStore takes comma-separated store names and returns the package of one that is
        // installed; here only one of the two is.
        assertEquals("com.oppo.market", game.checkStore("huawei,oppo"));
        game.startShop("com.oppo.market");
        assertMarket("com.oppo.market");
        // The review page goes to the same installed store, with the market details URI of this
        // app.
        game.startStoreReview();
        assertMarket("com.oppo.market");
    }

    @Test
    public void storeChoiceRules() {
        start(new Intent());
        // With no store installed, checkStore gives "" and the review and shop intents carry no
        // package.
        assertEquals("", game.checkStore("oppo"));
        game.startStoreReview();
        assertMarket(null);
        game.startShop("");
        assertMarket(null);
        // Setting the CHANNEL_NAME meta-data makes startShop("") target that channel's store
        // package even though it is not installed.
        pm().getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("CHANNEL_NAME", "vivo");
        game.startShop("");
        assertMarket("com.bbk.appstore");
        install("com.oppo.market");
        assertEquals("com.oppo.market", game.checkStore("oppo"));
        game.startStoreReview();
        assertMarket("com.oppo.market");
        // Once the channel's own store is installed, review prefers it over the other installed
        // store.
        install("com.bbk.appstore");
        game.startStoreReview();
        assertMarket("com.bbk.appstore");
    }

    @Test
    public void deviceAndAppChecks() throws Exception {
        start(new Intent());
        // Each check yields 0 or 1, so nothing installed reads "000".
        assertEquals("000", "" + game.checkDyInstall() + game.checkQQInstall() + game.checkWXInstall());
        // checkWXInstall also checks signatures, so that package gets the SDK's expected
        // signature, read by reflection from its private constant.
        var sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        install("com.tencent.mm", new Signature((String) sign.get(null)));
        install("com.ss.android.ugc.aweme");
        install("com.tencent.mobileqq");
        assertEquals("111", "" + game.checkDyInstall() + game.checkQQInstall() + game.checkWXInstall());
        ShadowBuild.setBrand("HONOR");
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals("HONOR/HUAWEI", game.getPhoneBrand() + "/" + game.getPhoneManufacturer());
        DeviceUtil.mShuMeiDeviceId = "sm1";
        assertEquals("sm1", game.getShuMeiID());
        game.setChannel("douyin");
        game.setSubChannel("dy1");
        // The channel and sub-channel are passed on to ATSDK.
        assertEquals("douyin/dy1", ATSDK.getChannel() + "/" + ATSDK.getSubChannel());
        game.startSettingPage();
        Intent settings = shadowOf(game).getNextStartedActivity();
        // The settings page is the app-details screen, with data "package:" plus this app's
        // package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + app.getPackageName(), settings.getAction() + " " + settings.getDataString());
        // From here, starting an intent that no activity resolves fails, so the first joinQQGroup
        // takes its not-installed path and shows a toast.
        shadowOf(app).checkActivities(true);
        game.joinQQGroup("k1");
        idle();
        assertEquals("未安装qq或安装的版本不支持", ShadowToast.getTextOfLatestToast());
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "Jump");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqopensdkapi");
        // Registering an activity for VIEW on the mqqopensdkapi scheme lets the next call start
        // it; the key ends the data URL-encoded, "&k=k2" becoming "%26k%3Dk2".
        pm().addActivityIfNotPresent(qq);
        pm().addIntentFilterForActivity(qq, filter);
        game.joinQQGroup("k2");
        idle();
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().endsWith("%26k%3Dk2"));
        // Only the failed call showed a toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * Leaves the built, resumed activity in controller and game, then runs posted main-looper
     * work.
     */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
        game = controller.get();
        idle();
    }

    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private ShadowPackageManager pm() {
        return shadowOf(app.getPackageManager());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Installs a package with the given signatures, none by default.
     */
    private void install(String name, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.signatures = signatures;
        pm().installPackage(info);
    }

    /**
     * The next started intent must VIEW this app's market details page with its package set to
     * store; a null store shows as "null".
     */
    private void assertMarket(String store) {
        Intent market = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.pelvenia.color.paint.cn " + store,
                market.getAction() + " " + market.getDataString() + " " + market.getPackage());
    }
}
