/*
 * Robolectric tests of sharing and saving from UnityPlayerActivity. A share request is a lenient
 * JSON string built by json; other apps are installed into the shadow package manager and answer
 * through intents or results. The resolver has output streams registered for the first image
 * insert and the second video insert, so saved() shows the bytes written to the album and the
 * messages sent back to Unity. inserts() counts MediaStore inserts, and that count is how the
 * tests show a path enters the album only once.
 */
package com.pelvenia.color.paint.cn;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.*;
import static com.tencent.tauth.Tencent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;

import com.bytedance.sdk.open.aweme.share.Share;
import com.pelvenia.color.paint.cn.douyinapi.DouYinEntryActivityTest;
import com.pelvenia.color.paint.cn.social.*;
import com.tencent.mm.opensdk.modelmsg.*;
import com.unity3d.player.UnityPlayer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

/** Sharing (startShare; the other apps played by intents) and saving to the album, from the game. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndAlbumTest {
    private static final String ALBUM = "content://media/external/images/media/1";
    private final ByteArrayOutputStream image = new ByteArrayOutputStream(), video = new ByteArrayOutputStream();
    private UnityPlayerActivity game;
    private String png;

    @Before
    public void setUp() throws Exception {
        // Both lists are static and would otherwise carry messages and paths over from earlier
        // tests.
        UnityPlayer.sentMessages.clear();
        ShareUtil.mSharePath.clear();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        png = file("pic.png");
        // The douyin package is installed up front, so that share can be sent in every test.
        DouYinEntryActivityTest.installDouyin(game);
        // album items: this run's first and second insert
        shadowOf(game.getContentResolver()).registerOutputStream(Uri.parse(ALBUM), image);
        shadowOf(game.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/video/media/2"), video);
    }

    @Test
    public void pictureToDouyinEntersTheAlbumOnce() {
        for (int i = 0; i < 2; i++) {
            // Both shares name the same album URI and the whole run makes one insert, so the
            // second share reuses the first.
            game.startShare(json("douyin", png));
            Intent sent = started();
            assertEquals("com.ss.android.ugc.aweme", sent.getPackage());
            Share.Request req = new Share.Request();
            req.fromBundle(sent.getExtras());
            assertEquals("s1[" + ALBUM + "]", req.mState + req.mMediaContent.mMediaObject.mVideoPaths);
        }
        assertEquals(1, inserts());
        // The image stream got the file's three bytes, the video stream nothing, and no message
        // was sent to Unity.
        assertEquals("[1, 2, 3][] []", saved());
    }

    @Test
    public void qqAndQzoneAnswersReachTheListener() {
        game.startShare(json("qq", png));
        // With QQ missing the share stops at a toast and starts no activity.
        assertEquals("请安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        install("com.tencent.mobileqq", null);

        List<Integer> codes = new ArrayList<>();
        ShareUtil.startShare(game, json("qq", png), (code, msg) -> codes.add(code));
        Bundle p = shareInQQ(ACTION_SHARE_TO_QQ, RESULT_OK, new Intent().putExtra(KEY_RESPONSE, "{}"));
        assertEquals("T D 5 " + png, p.get("title") + " " + p.get("summary") + " " + p.get("req_type") + " " + p.get("imageLocalUrl"));
        ShareUtil.startShare(game, json("qq_zone", png), (code, msg) -> codes.add(code));
        p = shareInQQ(ACTION_SHARE_TO_QZONE, RESULT_CANCELED, null);
        assertEquals("T 3 [" + png + "]", p.get("title") + " " + p.get("req_type") + " " + p.get("imageUrl"));
        assertEquals("[0, 2]", codes.toString());

        game.startShare(json("qq", png));
        // An answer with an error code shows its message as a toast; the toast is posted, so the
        // looper is drained first.
        shareInQQ(ACTION_SHARE_TO_QQ, RESULT_OK, new Intent().putExtra(KEY_ERROR_CODE, 9).putExtra(KEY_ERROR_MSG, "oops"));
        ShadowLooper.idleMainLooper();
        assertEquals("oops", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatAndMomentsNeedWeChat() throws Exception {
        game.startShare(json("wechat", png));
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // The signature is the one the WeChat SDK checks against, read from its own static field,
        // so the installed package passes that check.
        install("com.tencent.mm", new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE")));

        for (int scene = 0; scene < 2; scene++) {
            game.startShare(json(scene == 0 ? "wechat" : "wechat_moment", png));
            Intent sent = started();
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
            // Scene 0 is a chat share and scene 1 a moments share; both send the album URI as the
            // image path.
            assertEquals(scene + "T" + ALBUM, req.scene + req.message.title + ((WXImageObject) req.message.mediaObject).imagePath);
        }
    }

    @Test
    public void otherAppsGetTheChooserBadJsonNothing() throws Exception {
        for (String type : new String[]{"image", "video"}) {
            game.startShare(json("weibo", type.equals("image") ? png : file("clip.mp4")));
            Intent chooser = started();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(type + "/* T", send.getType() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/external/" + type));
        }
        // This request has a path but no type or title, and it starts nothing and adds no insert:
        // the two inserts are the image and video from the loop.
        game.startShare("{app:'douyin',path:'" + png + "'}");
        assertNull(started());
        assertEquals(2, inserts());
    }

    @Test
    public void savedPictureEntersTheAlbumOncePerPath() {
        game.saveToAlbum("G", "m", game, png, 0);
        game.saveToAlbum("G", "m", game, png, 0);
        assertEquals(1, inserts());
        // Each save sends G.m.0 to the game, but the second save of the same path makes no new
        // insert.
        assertEquals("[1, 2, 3][] [G.m.0, G.m.0]", saved());
    }

    @Test
    public void v2AsksPermissionThenSavesImageAndVideo() throws IOException {
        UnityPlayerActivity.saveToAlbumV2("G", "m", game, png, 0);
        // Without the write permission, the first call only asks for it and saves nothing.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("[][] []", saved());
        shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        UnityPlayerActivity.saveToAlbumV2("G", "m", game, png, 0);
        UnityPlayerActivity.saveToAlbumV2("G", "m", game, file("clip.mp4"), 1);
        assertEquals("[1, 2, 3][1, 2, 3] [G.m.0, G.m.0]", saved());
    }

    @Test
    public void belowAndroid10ShareFindsTheFileSaveCopiesAndScansOrAnswersTwo() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 28 through reflection to take the pre-Android 10 path; the finally
        // block puts the real value back for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
            // Registers Scanner under the media authority so scan requests land in its list.
            Robolectric.setupContentProvider(Scanner.class, "media");
            File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4"); // not at the root
            clip.getParentFile().mkdirs();
            Files.write(clip.toPath(), new byte[]{1, 2, 3});
            game.startShare(json("weibo", clip.getPath()));
            Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
            // For a file under Movies, the stream URI is built from its path under external
            // storage.
            assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/external/Movies/clip.mp4"));
            game.saveToAlbum("G", "m", game, png, 0);
            File copy = new File(Environment.getExternalStorageDirectory(), "pic.png");
            assertEquals("[1, 2, 3]", Arrays.toString(Files.readAllBytes(copy.toPath())));
            // The scan arrives off the test thread, so the list is polled every 20 ms for up to 5
            // s.
            for (int i = 0; i < 250 && Scanner.scanned.isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertEquals("[" + copy.getCanonicalPath() + "]", Scanner.scanned.toString());
            // A missing file makes the game hear code 2 and adds nothing to the album.
            game.saveToAlbum("G", "m", game, png + ".gone", 0);
            assertEquals("[][] [G.m.0, G.m.2]", saved());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private String file(String name) throws IOException {
        File f = new File(game.getCacheDir(), name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f.getPath();
    }

    private static String json(String app, String path) {
        return "{app:" + app + ",type:" + (path.endsWith("4") ? "video" : "image") + ",path:'file://" + path
                + "',title:T,desc:D,content:C,shareId:s1}";
    }

    private Intent started() {
        return shadowOf(game).getNextStartedActivity();
    }

    private int inserts() {
        // Counts every insert made through the resolver in this test.
        return shadowOf(game.getContentResolver()).getInsertStatements().size();
    }

    /** The album's image and video items, and what the game heard. */
    private String saved() {
        List<String> sent = new ArrayList<>();
        // Each Unity message is a string array joined with '.', so object G, method m and argument
        // 0 read as G.m.0.
        UnityPlayer.sentMessages.forEach(m -> sent.add(String.join(".", m)));
        return Arrays.toString(image.toByteArray()) + Arrays.toString(video.toByteArray()) + " " + sent;
    }

    private void install(String pkg, Signature sign) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // A null signature gives an array holding one null.
        info.signatures = new Signature[]{sign};
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /** QQShareActivity sends the share to QQ, whose answer comes back as the result. */
    private Bundle shareInQQ(String action, int result, Intent data) {
        // The bridge activity is built from the intent the game started. Its result request is
        // answered as if by QQ, and the bridge must finish after handing the answer back.
        QQShareActivity bridge = Robolectric.buildActivity(QQShareActivity.class, started()).setup().get();
        Intent sent = shadowOf(bridge).getNextStartedActivityForResult().intent;
        assertEquals(action + "@com.tencent.mobileqq", sent.getAction() + "@" + sent.getPackage());
        shadowOf(bridge).receiveResult(sent, result, data);
        assertTrue(bridge.isFinishing());
        return sent.getBundleExtra(KEY_PARAMS);
    }

    /** The media scanner's side of MediaStore: keeps the paths it is asked to scan. */
    public static class Scanner extends ContentProvider {
        /**
         * A Vector is used because calls can come from a thread other than the polling one.
         * onCreate clears it, so each registration starts empty.
         */
        static final List<String> scanned = new Vector<>();

        @Override public boolean onCreate() { scanned.clear(); return true; }
        /**
         * The scan target arrives as arg and is recorded; an empty Bundle is returned as the
         * reply.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) { scanned.add(arg); return new Bundle(); }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
