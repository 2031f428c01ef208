/*
 * Tests DouYinEntryActivity, which receives Douyin authorization answers, together with the
 * UnityPlayerActivity calls that start authorization. A request is read from the intent the game
 * starts toward the registered Douyin package. The answer is a fresh DouYinEntryActivity built
 * from a serialized Authorization.Response. HTTPS calls to open.douyin.com are routed by a URL
 * handler factory to a loopback HttpServer whose port travels in a system property, and outcomes
 * come back as UnityPlayer messages polled by await. route runs once per class; setUp starts a new
 * server and game before each test.
 */
package com.pelvenia.color.paint.cn.douyinapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.*;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.pelvenia.color.paint.cn.UnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.*;
import java.util.*;

/** Douyin login / auth data; Douyin played by intents, open.douyin.com by a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class DouYinEntryActivityTest {
    /**
     * Shared tail of the expected auth JSON once quotes are swapped; %s gives "openid" for login
     * and "openId" for auth data.
     */
    private static final String AUTH = "'accessToken':'at','open%s':'oid','expiresIn':'7200','refreshExpiresIn':'9','refreshToken':'rt'}}";
    /**
     * URIs the server saw, appended from its handler threads.
     */
    private final List<String> asked = new Vector<>();
    /**
     * Status for the next responses; volatile because server threads read it.
     */
    private volatile int status = 200;
    private HttpServer server;
    private UnityPlayerActivity game;

    @BeforeClass
    public static void route() throws IOException {
        URL jdk = new URL("https://localhost/"); // URLs made in its context get the JDK's handler
        try { // once per JVM (the port is a property)
            URL.setURLStreamHandlerFactory(p -> !"https".equals(p) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    // HttpServer answers 400 to the code's "//oauth/userinfo": one slash
                    return "open.douyin.com".equals(u.getHost()) ? new URL("http://127.0.0.1:" + System.getProperty("t2.douyin")
                            + u.getFile().replace("//", "/")).openConnection() : new URL(jdk, u.toString()).openConnection();
                }
            });
        } catch (Error alreadySet) {
        }
    }

    @Before
    public void setUp() throws Exception {
        // Cleared before each test because await finds messages by index.
        UnityPlayer.sentMessages.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request, whichever its path, is recorded and answered with the current status and
        // one body.
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().toString());
            byte[] body = ("{data:{access_token:at,open_id:oid,expires_in:'7200',refresh_expires_in:'9',refresh_token:rt,"
                    + "avatar:a.png,city:Hangzhou,nickname:Nick,union_id:uid,gender:1}}").getBytes(); // token and user info
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Port 0 takes a free port, and the router reads this property on each connection, so
        // every test reaches its own server.
        System.setProperty("t2.douyin", "" + server.getAddress().getPort());
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Makes the game's authorization intent resolve to a Douyin activity.
        installDouyin(game);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void loginGoesFromDouyinToTheGame() throws Exception {
        game.DouYinLogin();
        // Code c1 with the echoed state finishes the entry activity and triggers the code
        // exchange, then the user-info fetch.
        assertTrue(answer("c1", sentState("user_info"), 0).isFinishing());
        assertEquals("{'pt':'douyin','openid':'oid','Nickname':'Nick','AvatarURL':'a.png','Province':'Hangzhou','Gender':1,"
                + "'unionid':'uid','douyinAuthData':{" + String.format(AUTH, "id"), await(0, "LoginSucceeded"));
        // The first request exchanges the code, and the second fetches user info with the token
        // and open id from that exchange.
        assertTrue(asked.get(0).endsWith("&code=c1&grant_type=authorization_code"));
        assertTrue(asked.get(1).endsWith("userinfo?access_token=at&open_id=oid"));
    }

    @Test
    public void authDataThenDeniedFailedUnreachableAndEmptyAnswers() throws Exception {
        // The auth-data request uses state "auth_code" and reports douYinAuthData with state 1
        // rather than a login.
        game.getDouyinAuthData();
        answer("c2", sentState("auth_code"), 0);
        assertEquals("{'state':1,'msg':'','douyinAuthData':{" + String.format(AUTH, "Id"), await(0, "douYinAuthData"));

        // errorCode -2 is reported as "-2".
        assertTrue(answer(null, "user_info", -2).isFinishing()); // the user said no: no exchange
        assertEquals("-2", await(1, "LoginFailed"));
        status = 500;
        answer("c3", "user_info", 0);
        assertEquals("网络异常", await(2, "LoginFailed"));
        // Two requests in all: the auth-data answer made only the exchange, and the failed
        // exchange made no user-info request.
        assertEquals(2, asked.size());
        // With the server stopped the connection fails; this too is reported through LoginFailed,
        // even for state auth_code.
        server.stop(0);
        answer("c4", "auth_code", 0);
        assertEquals("网络异常", await(3, "LoginFailed"));

        // An intent without response extras finishes at once with an error toast and sends
        // nothing, leaving four messages.
        assertTrue(Robolectric.buildActivity(DouYinEntryActivity.class, new Intent()).setup().get().isFinishing());
        assertEquals("登录出错啦", ShadowToast.getTextOfLatestToast());
        assertEquals(4, UnityPlayer.sentMessages.size());
    }

    /**
     * The started intent must target the Douyin package with the given state and the three scopes;
     * the state is returned for the answer to echo.
     */
    private String sentState(String state) {
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.ss.android.ugc.aweme", sent.getPackage());
        Authorization.Request req = new Authorization.Request();
        req.fromBundle(sent.getExtras());
        assertEquals(state + "|user_info,video.data,item.comment", req.state + "|" + req.scope);
        return req.state;
    }

    /**
     * Serializes the response into intent extras and builds the entry activity on them; a null
     * code with a nonzero errorCode models a refusal.
     */
    private Activity answer(String code, String state, int error) {
        Authorization.Response resp = new Authorization.Response();
        resp.authCode = code;
        resp.state = state;
        resp.errorCode = error;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return Robolectric.buildActivity(DouYinEntryActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper each time until
     * message index exists. It then checks the message went to AdsManager.method and returns its
     * payload with double quotes turned into single ones.
     */
    private String await(int index, String method) throws InterruptedException {
        for (int i = 0; i < 250 && UnityPlayer.sentMessages.size() <= index; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String[] m = UnityPlayer.sentMessages.get(index);
        assertEquals("AdsManager." + method, m[0] + "." + m[1]);
        return m[2].replace('"', '\'');
    }

    /** A Douyin app that answers the sign-in and share requests. */
    public static void installDouyin(Activity game) throws Exception {
        ComponentName douyin = new ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.Open");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(douyin);
        // The one filter covers both the authorize and share actions in the default category.
        IntentFilter filter = new IntentFilter(DouYinOpenApi.ACTION_AUTHORIZE);
        filter.addAction(DouYinOpenApi.ACTION_SHARE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(douyin, filter);
    }
}
