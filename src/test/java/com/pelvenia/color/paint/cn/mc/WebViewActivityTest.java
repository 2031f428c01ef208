/*
 * Robolectric tests for WebViewActivity, the in-app page host reached through
 * WebViewActivity.launch or UnityPlayerActivity.startWeb. open builds a host activity, lets it
 * launch the page and builds WebViewActivity from the started intent. webView finds the DWebView,
 * and page fetches its registered bridge object so tests call bridge methods by name as a page
 * script would. Effects are read from UnityPlayer.sentMessages, the shadow WebView's loaded URLs
 * and evaluated scripts, started intents and toasts. One test adds a loopback image server and a
 * MediaProvider that records scan requests.
 */
package com.pelvenia.color.paint.cn.mc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.pelvenia.color.paint.cn.R;
import com.pelvenia.color.paint.cn.UnityPlayerActivity;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import wendu.dsbridge.DWebView;

/** The in-app web page; the test plays the page through the DWebView stand-in's bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Loopback page URL; navigation on its host stays in the WebView, while other hosts go to an
     * outside VIEW intent.
     */
    private static final String PAGE = "http://127.0.0.1/help.html";

    @Before
    public void setUp() {
        // Cleared before each test because assertions count and index the messages.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void startWebOpensThePageWhoseScriptTalksToUnity() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // startWeb takes the URL and a page name, and the name comes back in the close message.
        game.startWeb(PAGE, "help");
        idle();
        ActivityController<WebViewActivity> web =
                Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        DWebView wv = webView(web.get());
        assertEquals(PAGE, shadowOf(wv).getLastLoadedUrl());
        // Finishing the load hides the progress bar and keeps the page open.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, PAGE);
        assertEquals(View.GONE, web.get().findViewById(R.id.web_progress).getVisibility());
        assertFalse(web.get().isFinishing());
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // Both URLs are overridden: the same-host one is loaded in the WebView and the other is
        // sent out, so the last loaded URL stays next.html.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://127.0.0.1/next.html"));
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://example.com/")); // another site: the browser
        assertEquals("http://127.0.0.1/next.html", shadowOf(wv).getLastLoadedUrl());
        Intent browser = shadowOf(web.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/", browser.getAction() + " " + browser.getDataString());

        // Cleared again so only the sync call and the close are counted.
        UnityPlayer.sentMessages.clear();
        // invokeUnitySync forwards the data to Unity as ReceiveMsg, answers code 0 and finishes
        // the page; after destroy a close message names the page "help".
        assertEquals("{\"code\":0}", page(wv).call("tapColor.invokeUnitySync", "{\"data\":\"level=3\"}"));
        assertTrue(web.get().isFinishing());
        web.destroy();
        assertEquals(2, UnityPlayer.sentMessages.size());
        assertArrayEquals(new String[]{"AdsManager", "ReceiveMsg", "level=3"}, UnityPlayer.sentMessages.get(0));
        assertArrayEquals(new String[]{"AdsManager", "ReceiveMsg", "{\"action\":\"close\",\"data\":{\"name\":\"help\"}}"},
                UnityPlayer.sentMessages.get(1));
    }

    @Test
    public void bridgeAnswersAsyncCallsJoinsQQSharesAndCallsThePage() {
        WebViewActivity a = open();
        DWebView wv = webView(a);
        // The async answer evaluates the named callback with code 0 and the data plus " [Hello JS
        // async]" once the looper runs.
        page(wv).call("tapColor.invokeUnityAsync", "{\"data\":\"hi\",\"callback\":\"onAnswer\"}");
        idle();
        assertEquals("onAnswer({\"code\":0,\"data\":\"hi [Hello JS async]\"})", shadowOf(wv).getLastEvaluatedJavascript());
        // invokeJs calls into the page through _dsbridgeHandle with the data as its only argument.
        page(wv).call("tapColor.invokeJs", "{\"data\":\"ping\"}");
        idle();
        assertEquals("_dsbridgeHandle(\"invokeJs\",[\"ping\"])", shadowOf(wv).getLastEvaluatedJavascript());

        // joinQQGroup starts an mqqopensdkapi intent whose URL ends with the encoded key,
        // k%3DK123.
        page(wv).call("tapColor.joinQQGroup", "{\"data\":\"K123\"}");
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString()
                .matches("mqqopensdkapi://bizAgent/qm/qr\\?url=.*k%3DK123"));
        // With app "other", socialShare starts a chooser that wraps an ACTION_SEND intent in
        // EXTRA_INTENT.
        page(wv).call("tapColor.socialShare", "{\"data\":{\"app\":\"other\",\"type\":\"image\",\"path\":\"/a.png\","
                + "\"title\":\"T\",\"desc\":\"\",\"content\":\"\"}}");
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
    }

    @Test
    public void closeButtonWindowCloseAndErrorsCloseThePage() throws Exception {
        WebViewActivity a = open();
        View close = a.findViewById(R.id.id_back);
        DWebView.Bridge page = page(webView(a));
        // The calls return code 0 at once on the bridge thread, but the visibility change shows
        // only after the main looper idles.
        assertEquals("{\"code\":0}", onBridgeThread(() -> page.call("tapColor.hideCloseBtn", null)));
        idle();
        assertEquals(View.GONE, close.getVisibility());
        assertEquals("{\"code\":0}", onBridgeThread(() -> page.call("tapColor.showCloseBtn", null)));
        idle();
        assertEquals(View.VISIBLE, close.getVisibility());
        // The close button finishes the page.
        close.performClick();
        assertTrue(a.isFinishing());

        a = open();
        // The bridge's own _dsb.closePage call also finishes it.
        page(webView(a)).call("_dsb.closePage", null);
        idle();
        assertTrue(a.isFinishing());

        a = open();
        DWebView wv = webView(a);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        client.onPageFinished(wv, PAGE);
        // Starting a load after one has finished shows the progress bar again.
        client.onPageStarted(wv, PAGE, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.web_progress).getVisibility());
        // An error with code -2 during a load, followed by the load finishing, leaves the activity
        // finishing.
        client.onReceivedError(wv, -2, "offline", PAGE);
        client.onPageFinished(wv, PAGE);
        assertTrue(a.isFinishing());

        a = open();
        wv = webView(a);
        // A "404 Error" title followed by the load finishing also closes the page.
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "404 Error");
        shadowOf(wv).getWebViewClient().onPageFinished(wv, PAGE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void longPressOnImageAsksForStorageThenSavesAndScansIt() throws Exception {
        // Bytes served for the image, compared later with the saved file.
        byte[] png = "PNG".getBytes();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img/", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        // Registers MediaProvider under "media", the MediaStore authority, so the scan request
        // lands in it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        try {
            WebViewActivity a = open();
            DWebView wv = webView(a);
            // Type 7 is WebView.HitTestResult.SRC_ANCHOR_TYPE, a link, and the long press on it is
            // not consumed.
            shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(7, PAGE));
            assertFalse(longPress(wv));
            String img = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/pic.png";
            // Type 5 is IMAGE_TYPE; the press is consumed and, without storage permission, asks
            // only for WRITE_EXTERNAL_STORAGE.
            shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(5, img));
            assertTrue(longPress(wv));
            String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Once permission is granted the press saves the image; the loop waits up to 250 × 20
            // ms for both the toast and the scan.
            assertTrue(longPress(wv));
            // The file keeps the URL's file name inside a fixed folder under external storage.
            File saved = new File(Environment.getExternalStorageDirectory(), "微社区/pic.png");
            for (int i = 0; i < 250 && (ShadowToast.getLatestToast() == null || MediaProvider.scanned == null); i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
            assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
            // The scan is asked for the file's canonical path.
            assertEquals(saved.getCanonicalPath(), MediaProvider.scanned);
        } finally {
            server.stop(0);
            // Resets the static so later tests do not see this scan.
            MediaProvider.scanned = null;
        }
    }

    @Test
    public void fileChooserHandsBackPickedFilesAndNothingWhenCancelled() {
        WebViewActivity a = open();
        DWebView wv = webView(a);
        Uri one = Uri.parse("content://media/1");
        Uri two = Uri.parse("content://media/2");
        ClipData both = ClipData.newRawUri("", one);
        both.addItem(new ClipData.Item(two));
        Intent multiple = new Intent();
        multiple.setClipData(both);
        List<Uri[]> got = new ArrayList<>();
        // Three rounds: a single data URI, two URIs in ClipData, and a cancel; each round opens a
        // chooser for a result and answers it.
        for (Intent pick : new Intent[]{new Intent().setData(one), multiple, null}) {
            assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, got::add, null));
            Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
            shadowOf(a).receiveResult(chooser, pick == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, pick);
        }
        // Each round hands one value to the callback, and the cancel hands null.
        assertEquals(3, got.size());
        assertArrayEquals(new Uri[]{one}, got.get(0));
        assertArrayEquals(new Uri[]{one, two}, got.get(1));
        assertNull(got.get(2));
    }

    /** Plays the system's media provider, which runs the scans. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test reads it without the provider instance; volatile because it is polled
         * while the save runs.
         */
        static volatile String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only "scan_file" calls are recorded, with arg as the path.
            if ("scan_file".equals(method)) {
                scanned = arg;
            }
            return new Bundle();
        }

        /**
         * Members ContentProvider requires; they have no effect.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Goes through a plain host activity so WebViewActivity gets the intent launch builds for PAGE
     * and the name "help".
     */
    private static WebViewActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.launch(host, PAGE, "help");
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static DWebView webView(Activity a) {
        // The DWebView is the first child of web_root.
        return (DWebView) ((RelativeLayout) a.findViewById(R.id.web_root)).getChildAt(0);
    }

    private static DWebView.Bridge page(DWebView wv) {
        // The object registered as a JavaScript interface under BRIDGE_NAME.
        return (DWebView.Bridge) shadowOf(wv).getJavascriptInterface(DWebView.BRIDGE_NAME);
    }

    /** A page's calls come on the WebView's JavaBridge thread, not on the main one. */
    private static String onBridgeThread(Callable<String> call) throws Exception {
        // Runs the call on a new thread named JavaBridge; get() blocks until it returns and
        // rethrows any failure wrapped.
        FutureTask<String> task = new FutureTask<>(call);
        new Thread(task, "JavaBridge").start();
        return task.get();
    }

    /**
     * Invokes the WebView's long-click listener directly and returns whether the press was
     * consumed.
     */
    private static boolean longPress(DWebView wv) {
        return shadowOf(wv).getOnLongClickListener().onLongClick(wv);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
