/*
 * Each test checks the messages the game sends to Unity, which land in the static
 * UnityPlayer.sentMessages list. setUp clears that list and builds a fresh activity. installQQ
 * registers QQ's package with the shadow package manager, so qqLogin sees it installed. answer
 * takes the activity the game started for a result and feeds it the reply.
 */
package com.pelvenia.color.paint.cn.tencent;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.pelvenia.color.paint.cn.UnityPlayerActivity;
import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** QQ login from the game (qqLogin), QQ played by the activity result it sends back. */
@RunWith(RobolectricTestRunner.class)
public class QQUtilTest {
    private UnityPlayerActivity game;

    @Before
    public void setUp() {
        // The list is static and outlives each test; without clearing it, the size check in
        // assertSent would count earlier tests' messages.
        UnityPlayer.sentMessages.clear();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void loginGoesFromQQToTheGame() {
        installQQ();
        game.qqLogin();
        Intent login = answer(RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, "{'openid':'o1'}"));
        assertEquals("com.tencent.mobileqq all", login.getPackage() + " " + login.getStringExtra(Tencent.KEY_SCOPE));
        // The reply carries single-quoted JSON, and the test expects it back double-quoted, so the
        // game must re-serialize it rather than pass the string on.
        assertSent(0, "LoginSucceeded.{\"openid\":\"o1\"}");
    }

    @Test
    public void noQQThenErrorThenCancel() {
        game.qqLogin();
        // With no QQ installed nothing is started, so answer must not be called here: it would
        // dereference a null.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertSent(0, "LoginFailed.-1");
        installQQ();
        game.qqLogin();
        // Only the error message "bad" is expected to reach Unity, not the code -6.
        answer(RESULT_OK, new Intent().putExtra(Tencent.KEY_ERROR_CODE, -6).putExtra(Tencent.KEY_ERROR_MSG, "bad"));
        assertSent(1, "LoginFailed.bad");
        game.qqLogin();
        // A cancel with no data is expected to report "cancel".
        answer(RESULT_CANCELED, null);
        assertSent(2, "LoginFailed.cancel");
    }

    private void installQQ() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(game.getPackageManager()).installPackage(qq);
    }

    /**
     * Each call consumes the next started-for-result intent, so it must follow a qqLogin that
     * started one.
     */
    private Intent answer(int result, Intent data) {
        Intent sent = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(sent, result, data);
        return sent;
    }

    /**
     * Checks that exactly index + 1 messages exist so far, then the one at index; its parts joined
     * with dots must read "AdsManager." plus message.
     */
    private static void assertSent(int index, String message) {
        assertEquals(index + 1, UnityPlayer.sentMessages.size());
        assertEquals("AdsManager." + message, String.join(".", UnityPlayer.sentMessages.get(index)));
    }
}
