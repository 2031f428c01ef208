/*
 * Robolectric tests of the InstallTipsManager singleton. A tip is posted through postTipsView or
 * found missing by AppDirCheckTask; it then goes in as the first child of the front activity's
 * content frame, laid out by style, reported through AdReportManager and counted. Install tips
 * (flag true) count in showCounts and open tips (flag false) in dismissCounts, both keyed by the
 * ad id as text. The tip leaves on its own timer or when tapped. Time moves only when idle
 * advances the main looper, so the timed removal and posted work run in a fixed order.
 */
package com.kwad.sdk.kwai.kwai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kwad.components.core.tips.kwai.TipsSuppression;
import com.kwad.sdk.R;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.core.report.AdReportManager;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/** Kuaishou install / open tips and install dialog; the test plays the Kuaishou SDK. */
@RunWith(RobolectricTestRunner.class)
public class InstallTipsManagerTest {
    private Application app;
    private InstallTipsManager manager;
    private Activity front;

    @Before
    public void setUp() {
        // The manager, its counters and queue, the report list and the suppression flag are all
        // static or singleton state. Clearing them here keeps counts and reports from leaking
        // between tests.
        app = RuntimeEnvironment.getApplication();
        KsAdSDK.init(app);
        manager = InstallTipsManager.getInstance();
        manager.clearTipsView();
        manager.showCounts.clear();
        manager.dismissCounts.clear();
        manager.pendingTemplates.clear();
        AdReportManager.reports.clear();
        TipsSuppression.setSuppressed(false);
        // A set-up activity in the foreground is where tips are attached and the install dialog is
        // shown.
        front = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void missingAppFolderShowsAnOpenTipThatGoesAwayAfterTenSeconds() throws Exception {
        AdTemplate ad = ad(7, 1);
        // The folder check runs on a plain thread and is joined. idle(0) then runs whatever it
        // posted to the main looper, so the tip is attached by the time the assertions run.
        Thread sdk = new Thread(new AppDirCheckTask(manager, ad.adInfo, ad));
        sdk.start();
        sdk.join();
        idle(0);
        FrameLayout content = front.findViewById(android.R.id.content);
        assertSame(manager.tipsView.rootView, content.getChildAt(0));
        assertEquals("App 7", text(R.id.ksad_install_tips_name));
        assertEquals("打开", text(R.id.ksad_install_tips_action));
        assertEquals(1, (int) manager.dismissCounts.get("7"));
        assertEquals("[action 93 ad=7]", AdReportManager.reports.toString());

        // The tip is still there after 9000 ms and gone after 11000 ms, so its timeout falls
        // between the two.
        idle(9000);
        assertEquals(1, content.getChildCount());
        idle(2000);
        assertEquals(0, content.getChildCount());
        assertNull(manager.tipsView);
    }

    @Test
    public void tappedInstallTipShowsTheDialogOnceOnTheFrontActivityAndIsCounted() {
        AdTemplate ad = ad(8, 0);
        // Each round posts an install tip, taps it and lets a second pass, after which the tip
        // must be gone.
        for (int tap = 0; tap < 2; tap++) {
            InstallTipsManager.postTipsView(manager, ad, true);
            manager.tipsView.rootView.performClick();
            idle(1000);
            assertNull(manager.tipsView);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(front, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals("App 8", shadowOf(dialog).getTitle());
        assertEquals("安装", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Two taps still yield one shown dialog. The count of 3 is more than the two posted tips,
        // so the tap path also adds to showCounts for this ad.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(3, (int) manager.showCounts.get("8"));
        dialog.dismiss();
        idle(0);
        assertFalse(InstallTipsDialog.isShowing());
    }

    @Test
    public void tappedOpenTipStartsTheAppAndGoesAway() throws Exception {
        // The package manager gets a launcher activity for com.app6, so a launch intent for that
        // package resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.app6", "com.app6.Main"));
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.app6", "com.app6.Main"), launcher);
        InstallTipsManager.postTipsView(manager, ad(6, 0), false);
        manager.tipsView.rootView.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.app6", started.getComponent().getPackageName());
        // The start comes with FLAG_ACTIVITY_NEW_TASK, which is the flag used when an activity is
        // started from outside an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        idle(1000);
        assertNull(manager.tipsView);
        AdTemplate noPackage = ad(7, 0);
        // With no package name, tapping starts nothing, but the tip is still removed.
        noPackage.adInfo.appPackageName = null;
        InstallTipsManager.postTipsView(manager, noPackage, false);
        manager.tipsView.rootView.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(1000);
        assertNull(manager.tipsView);
    }

    @Test
    public void appFolderCheckShowsNothingOnlyWhenTheFolderIsThere() {
        // Legacy storage plus the read permission let the task look at the external Android/data
        // folder when run on the calling thread.
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AdTemplate ad = ad(9, 0);
        new AppDirCheckTask(manager, ad.adInfo, ad).run();
        // With no folder the open tip shows and is counted once. Clearing it lets the second run
        // start from an empty state.
        assertEquals(1, (int) manager.dismissCounts.get("9"));
        manager.clearTipsView();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/com.app9").mkdirs());
        new AppDirCheckTask(manager, ad.adInfo, ad).run();
        assertNull(manager.tipsView);
    }

    @Test
    public void installTipStyleOneIsTheBottomBarAndEveryOtherTipTheTopCard() {
        Resources res = app.getResources();
        int left = res.getDimensionPixelSize(R.dimen.ksad_install_tips_bottom_margin_left);
        InstallTipsManager.postTipsView(manager, ad(1, 1), true);
        FrameLayout.LayoutParams bar = params();
        assertEquals(Gravity.BOTTOM, bar.gravity);
        assertEquals(left, bar.leftMargin);
        assertEquals(res.getDimensionPixelSize(R.dimen.ksad_install_tips_bottom_margin_bottom), bar.bottomMargin);
        assertEquals(res.getDimensionPixelSize(R.dimen.ksad_install_tips_bottom_height), bar.height);
        // The bar starts shifted right by screen width minus its left margin, which puts it off
        // the right edge.
        assertEquals(res.getDisplayMetrics().widthPixels - left, manager.tipsView.rootView.getTranslationX(), 0);
        assertEquals("安装", text(R.id.ksad_install_tips_action));

        int margin = res.getDimensionPixelSize(R.dimen.ksad_install_tips_card_margin);
        int height = res.getDimensionPixelSize(R.dimen.ksad_install_tips_card_height);
        for (AdTemplate ad : new AdTemplate[]{ad(2, 2), ad(3, 1)}) {
            manager.clearTipsView();
            // Ad 2 (style 2) is an install tip and ad 3 (style 1) an open tip; both get the card,
            // so only an install tip with style 1 gets the bar.
            InstallTipsManager.postTipsView(manager, ad, ad.adInfo.adId == 2);
            FrameLayout.LayoutParams card = params();
            assertEquals(Gravity.TOP, card.gravity);
            assertEquals(margin, card.leftMargin);
            assertEquals(margin, card.topMargin);
            assertEquals(height, card.height);
            // The card starts lifted by its height plus its margin, just above the top edge.
            assertEquals(-(height + margin), manager.tipsView.rootView.getTranslationY(), 0);
        }
        // Install tips report as event 92 and open tips as action 93, in posting order.
        assertEquals("[event 92 ad=1, event 92 ad=2, action 93 ad=3]", AdReportManager.reports.toString());
    }

    @Test
    public void noTipWhileOneIsShowingOrTipsAreSuppressedAndCountsGrow() {
        InstallTipsManager.postTipsView(manager, ad(4, 0), true);
        // A second tip posted while one is showing is dropped and not counted, so the first tip
        // stays.
        InstallTipsManager.postTipsView(manager, ad(5, 0), false);
        assertEquals(4, manager.tipsView.adTemplate.adInfo.adId);
        assertTrue(manager.dismissCounts.isEmpty());

        // After 11 s the first tip has timed out. A post while suppressed shows nothing and is not
        // counted, so ad 4 ends with 2.
        idle(11000);
        TipsSuppression.setSuppressed(true);
        InstallTipsManager.postTipsView(manager, ad(4, 0), true);
        assertNull(manager.tipsView);
        TipsSuppression.setSuppressed(false);
        InstallTipsManager.postTipsView(manager, ad(4, 0), true);
        assertEquals(2, (int) manager.showCounts.get("4"));
        assertEquals(1, ((ViewGroup) front.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void onlyDownloadedAppsThatAreNotInstalledAreQueued() throws Exception {
        String apk = File.createTempFile("app", ".apk").getPath();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.app13";
        shadowOf(app.getPackageManager()).installPackage(installed);
        // Index 0 is an existing file for uninstalled com.app10, so it is queued. Index 1 points
        // at a missing file, index 2 is null, and index 3 (com.app13) is already installed; none
        // of those three is queued.
        String[] paths = {apk, apk + ".gone", null, apk};
        for (int i = 0; i < paths.length; i++) {
            AdTemplate ad = ad(10 + i, 0);
            ad.adInfo.downloadFilePath = paths[i];
            manager.queueTemplate(ad);
        }
        // A null template is ignored rather than queued or thrown on.
        manager.queueTemplate(null);
        assertEquals(1, manager.pendingTemplates.size());
        assertEquals(10, manager.pendingTemplates.peek().adInfo.adId);
    }

    private static AdTemplate ad(long id, int style) {
        // Ad id n gets the name "App n" and the package "com.appn"; style picks the layout checked
        // in the style test.
        return new AdTemplate(new AdInfo(id, "App " + id, "com.app" + id, null, style));
    }

    private FrameLayout.LayoutParams params() {
        return (FrameLayout.LayoutParams) manager.tipsView.rootView.getLayoutParams();
    }

    private String text(int id) {
        return ((TextView) manager.tipsView.rootView.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task due by then; 0 runs only what
        // is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
