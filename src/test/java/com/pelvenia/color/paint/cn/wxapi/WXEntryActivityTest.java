/*
 * Each test checks what WechatLogin does from the game and what reaches Unity afterwards. The test
 * acts as WeChat twice: installWeChat registers the package with the signature value taken from
 * the SDK, and answer builds a SendAuth.Resp into extras and launches WXEntryActivity with them.
 * answer also adds token, package and checksum extras marking the message as coming from WeChat.
 */
package com.pelvenia.color.paint.cn.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.os.Bundle;

import com.pelvenia.color.paint.cn.UnityPlayerActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

/** WeChat login with the real OpenSDK: WechatLogin, WeChat played by intents, WXEntryActivity, GameRoot. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private UnityPlayerActivity game;

    @Before
    public void setUp() {
        // The message list is static, so it is cleared for assertSent's counts to start at zero.
        UnityPlayer.sentMessages.clear();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void loginGoesFromWeChatToTheGame() throws Exception {
        installWeChat();
        game.WechatLogin();
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The request is rebuilt from the started intent's extras to check its scope and to get
        // its state, which answer echoes in the response.
        SendAuth.Req req = new SendAuth.Req(sent.getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        // The WXEntryActivity that handled the reply is expected to finish itself.
        assertTrue(answer(0, "wxcode", req.state).isFinishing());
        // errCode 0 and code "wxcode" are expected as msg '0' with the code as data.
        assertSent(0, "{'msg':'0','data':'wxcode'}");
    }

    @Test
    public void notInstalledThenErrorAnswer() throws Exception {
        game.WechatLogin();
        // Without WeChat nothing starts, and msg '-1' goes out with empty data.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertSent(0, "{'msg':'-1','data':''}");
        installWeChat();
        game.WechatLogin();
        // On an error with no code, errStr "denied" is expected in place of data.
        answer(-4, null, "denied");
        assertSent(1, "{'msg':'-4','data':'denied'}");
    }

    private void installWeChat() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The signature is read from the SDK's WX_APP_SIGNATURE field by reflection, so the test
        // never hard-codes it.
        wx.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(game.getPackageManager()).installPackage(wx);
    }

    /** WeChat's answer, as it starts WXEntryActivity. */
    private Activity answer(int errCode, String code, String errStr) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.errStr = errStr;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // Token key and app package extras name WeChat as the sender.
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        // The checksum comes from the SDK's own helper for the same package name, with no content
        // and length 0.
        extras.putByteArray("_mmessage_checksum", a.a(null, 0, "com.tencent.mm"));
        // WeChat's reply is played as the launch intent of WXEntryActivity; setup runs its
        // creation so the reply is handled at once.
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    /**
     * The parts of the message at index, joined with dots, must read "GameRoot.weChatLogin."
     * followed by text, quotes kept as given.
     */
    private static void assertSent(int index, String text) {
        assertEquals(index + 1, UnityPlayer.sentMessages.size());
        assertEquals("GameRoot.weChatLogin." + text, String.join(".", UnityPlayer.sentMessages.get(index)));
    }
}
