/*
 * Robolectric tests for SplashActivity's consent popup. Each launch shows a PopupWindow, and the
 * tests drive its links, its compliance panel and its reject and allow buttons. The authorization
 * steps each run logs are read back from recorded analytics events. setUp snapshots that log, so
 * each test compares only what it added. Permission grants and the SPFUtils flag persist across
 * launches within a test, so the order of launches decides which path each launch takes.
 */
package com.pelvenia.color.paint.cn;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.*;

import com.pelvenia.color.paint.cn.thirdparty.SPFUtils;
import com.priletec.analytics.Analytics;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Steps already recorded before the test starts; assertions append to this snapshot rather
     * than expect an empty log.
     */
    private String earlier;

    @Before
    public void setUp() {
        earlier = steps();
    }

    @Test
    public void consentLinksAndComplianceInfo() {
        SplashActivity splash = launch();
        TextView content = popup().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] expected = {"《隐私政策》 https://files.example/privacy-notice.html", "《服务协议》 https://files.example/service-policy.html"};
        // The joined string pairs each span's visible text with the data URI of the activity its
        // click starts, so link 0 must be the first title and open the first page.
        for (int i = 0; i < 2; i++) {
            links[i].onClick(content);
            assertEquals(expected[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])) + " "
                    + shadowOf(splash).getNextStartedActivity().getDataString());
        }
        // The compliance icon opens a second PopupWindow, which becomes the latest one; its close
        // button must dismiss it.
        popup().findViewById(R.id.iv_hegui).performClick();
        PopupWindow hegui = shadowOf(app).getLatestPopupWindow();
        assertTrue(hegui.isShowing());
        hegui.getContentView().findViewById(R.id.iv_close).performClick();
        assertFalse(hegui.isShowing());
        // Showing the popup logs one entry, "open1"; the link clicks and the compliance panel add
        // nothing.
        assertEquals(earlier + "open1 ", steps());
    }

    @Test
    public void rejectClosesAnyAnswerOpensGame() {
        SplashActivity first = launch();
        // Rejecting finishes the splash without starting any activity.
        popup().findViewById(R.id.tv_reject).performClick();
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());

        // Location is granted beforehand, and the allow button then asks only for phone state and
        // storage.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        SplashActivity second = launch();
        popup().findViewById(R.id.btn_allow).performClick();
        PermissionsRequest request = shadowOf(second).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Request code 101 with both permissions denied (-1) still leads to the game.
        second.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{-1, -1});
        assertOpensGame(second);

        assertOpensGame(launch());
        // Turning off the SPFUtils show-permission flag and granting both permissions gives a
        // further path that also reaches the game.
        SPFUtils.setShowPermission(app, false);
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        assertOpensGame(launch());
        // The log holds exactly these five entries in order, and each of the two popups shown
        // accounts for one "open1".
        assertEquals(earlier + "open1 all0 open1 all1 phonebook0 ", steps());
    }

    /**
     * Runs the activity through create, start and resume, then drains the main looper so posted
     * work such as showing the popup is done before the caller looks.
     */
    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /**
     * Content view of the most recently shown PopupWindow; callers rely on the consent popup being
     * the latest one.
     */
    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /**
     * Opening the game means finishing the splash, starting UnityPlayerActivity and applying the
     * alpha_in enter animation.
     */
    private static void assertOpensGame(SplashActivity splash) {
        assertTrue(splash.isFinishing());
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.anim.alpha_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
    }

    /**
     * Joins, for every "SysAuthorize" event, its "steps" text, its integer "result" and a space:
     * steps "open" with result 1 gives "open1 ". optInt yields 0 when result is absent.
     */
    private static String steps() {
        String steps = "";
        for (Analytics.Event e : Analytics.instance().getEvents()) {
            if (e.name.equals("SysAuthorize")) steps += e.properties.optString("steps") + e.properties.optInt("result") + " ";
        }
        return steps;
    }
}
