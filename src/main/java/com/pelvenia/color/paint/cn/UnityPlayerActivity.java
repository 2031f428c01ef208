/*
 * Hosts the Unity player in an Android activity and forwards lifecycle, focus, configuration,
 * memory and input events to it. Its public methods start logins, share, store, web and album
 * actions through helper utilities, and report results either by return value or with
 * UnitySendMessage to the GameRoot or AdsManager objects, or to an object named by the caller.
 * Deep-link state is shared: disposeDeepLink fills mWebLinkData from the current intent in
 * onCreate and onNewIntent, and getWebLinkData hands it out once. UI work from other threads is
 * posted to mHandler, whose pending posts onDestroy drops.
 */
package com.pelvenia.color.paint.cn;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.pelvenia.color.paint.cn.mc.WebViewActivity;
import com.pelvenia.color.paint.cn.share.SingleMediaScanner;
import com.pelvenia.color.paint.cn.social.ShareUtil;
import com.pelvenia.color.paint.cn.tencent.QQLogInListener;
import com.pelvenia.color.paint.cn.tencent.QQUtil;
import com.pelvenia.color.paint.cn.utility.AdChannelUtil;
import com.mitavio.sdk.mobileads.TopOnSingleTon;
import com.picfun.WeChatUtil;
import com.priletec.ads.AdsManager;
import com.priletec.ads.KKApplication;
import com.priletec.analytics.Analytics;
import com.priletec.analytics.DeviceUtil;
import com.priletec.tools.CommonUtils;
import com.priletec.tools.FileUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class UnityPlayerActivity extends Activity
        implements IUnityPlayerLifecycleEvents, Analytics.AdsReYunCallback {
    /**
     * Built in onCreate; every lifecycle and input forwarder below uses it without a null check,
     * so they rely on onCreate having run.
     */
    protected UnityPlayer mUnityPlayer;
    private ProgressBar mPurchasePb;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread calls the
     * public methods.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ViewGroup mUnityRoot;
    /**
     * Holds the last matching deep-link URI until getWebLinkData reads and clears it.
     */
    private String mWebLinkData;

    @Override
    protected void onCreate(Bundle bundle) {
        // A window feature must be requested before any content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);

        // The "unity" extra goes through updateUnityCommandLineArguments and is written back
        // before the UnityPlayer is built below.
        String cmdLine = getIntent().getStringExtra("unity");
        cmdLine = updateUnityCommandLineArguments(cmdLine);
        getIntent().putExtra("unity", cmdLine);

        setContentView(R.layout.activity_main);

        // Registers this activity so onReYunResult receives the analytics result.
        Analytics.instance().setReYunCallback(this);
        mPurchasePb = findViewById(R.id.purchase_pb);
        mUnityRoot = findViewById(R.id.unity_root);
        mUnityPlayer = new UnityPlayer(this, this);
        // Index 0 places the player beneath any other children unity_root already has.
        mUnityRoot.addView(mUnityPlayer, 0);
        mUnityPlayer.requestFocus();
        // Reads the launch intent; onNewIntent repeats this for later intents.
        disposeDeepLink();
        KKApplication.getInstance().initSDK(this);
    }

    public void DouYinLogin() {
        // Same scope as getDouyinAuthData; the state string ("user_info" here, "auth_code" there)
        // is the only difference.
        Authorization.Request request = new Authorization.Request();
        request.scope = "user_info,video.data,item.comment";
        request.state = "user_info";
        DouYinOpenApiFactory.create(this).authorize(request);
    }

    //检测抖音是否安装
    public int checkDyInstall() {
        // Answers 1 when the package is installed, 0 otherwise.
        if (!ShareUtil.isAppExist(this, "com.ss.android.ugc.aweme")) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setChannel(String channel) {
        TopOnSingleTon.getInstance().setChannel(channel);
    }

    public void setSubChannel(String subChannel) {
        TopOnSingleTon.getInstance().setSubChannel(subChannel);
    }

    public void getDouyinAuthData() {
        Authorization.Request request = new Authorization.Request();
        request.scope = "user_info,video.data,item.comment";
        request.state = "auth_code";
        DouYinOpenApiFactory.create(this).authorize(request);
    }

    public void WechatLogin() {
        // The callback's msg and data are joined into a single-quoted JSON-like string for
        // GameRoot.weChatLogin.
        WeChatUtil.weChatLogin(this, (msg, data) -> {
            Log.e("CJY==wechatLog", msg + "====" + data);
            UnityPlayer.UnitySendMessage(
                    "GameRoot",
                    "weChatLogin",
                    "{'msg':'" + msg + "','data':'" + data + "'}"
            );
        });
    }

    /**
     * QQ登录
     */
    public void qqLogin() {
        // Without QQ installed, LoginFailed gets "-1" at once and no login is attempted.
        if (!ShareUtil.isAppExist(this, "com.tencent.mobileqq")) {
            UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", "-1");
            return;
        }

        QQUtil.qqLoginIn(
                this,
                new QQLogInListener() {
                    @Override
                    public void onLoginResult(String res, String openid, String data) {
                        logE("CJY==qqLogin", res + "==" + openid + "==" + data);
                        // Only the exact string "success" counts; any other res is passed on as
                        // the failure reason.
                        if ("success".equals(res)) {
                            UnityPlayer.UnitySendMessage("AdsManager", "LoginSucceeded", data);
                        } else {
                            UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", res);
                        }
                    }
                }
        );
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent lets disposeDeepLink read the new link instead of the launch
        // one.
        setIntent(intent);
        logE("CJY==deepLink", "onNewIntent");
        disposeDeepLink();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the QQ login result back to the listener QQUtil.qqLoginIn made.
        Tencent.onActivityResultData(requestCode, resultCode, data, QQUtil.getLoginListener());
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.destroy();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A visible purchase spinner is hidden on return to the activity; the hide is posted
        // rather than done inline.
        if (mPurchasePb != null && mPurchasePb.getVisibility() == View.VISIBLE) {
            mHandler.post(() -> mPurchasePb.setVisibility(View.GONE));
        }
        mUnityPlayer.resume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded; other trim levels reach super alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events are injected here; the rest take normal dispatch, which
        // reaches onKeyDown and onKeyUp, where they are injected too.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The player's result is returned, so it decides whether the key counts as handled.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // The task is moved to the back rather than the activity being finished.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {
    }

    public void startWeb(String infoUrl, String urlType) {
        // Launching runs on the main thread; an exception is only passed to logE and nothing
        // reaches Unity.
        mHandler.post(() -> {
            try {
                WebViewActivity.launch(this, infoUrl, urlType);
            } catch (Exception e) {
                logE("Unity", e.getMessage());
            }
        });
    }

    public void startShop(String shopPckName) {
        AdChannelUtil.openShop(this, shopPckName);
    }

    public String checkStore(String fixShops) {
        return AdChannelUtil.checkStore(this, fixShops);
    }

    public void startStoreReview() {
        AdChannelUtil.checkStoreReview(this);
    }

    public void startShare(String shareInfo) {
        logE("CJY==share", shareInfo);
        // Only result code 1 shows its message as a long toast; other codes are silent.
        ShareUtil.startShare(this, shareInfo, (code, message) -> {
            if (code == 1) {
                mHandler.post(() -> {
                    Toast toast = Toast.makeText(UnityPlayerActivity.this, message, Toast.LENGTH_LONG);
                    toast.show();
                });
            }
        });
    }

    public int checkWXInstall() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // Answers 1 when the WeChat API reports the app installed, 0 otherwise.
        if (!(wxapi.isWXAppInstalled())) {
            return 0;
        } else {
            return 1;
        }
    }

    //检测QQ是否安装
    public int checkQQInstall() {
        if (!ShareUtil.isAppExist(this, "com.tencent.mobileqq")) {
            return 0;
        } else {
            return 1;
        }
    }

    public void joinQQGroup(String key) {
        logE("CJY==joinQQ", key);
        // A false result from joinQQGroup shows a short toast; a true one shows nothing.
        mHandler.post(() -> {
            if (!QQUtil.joinQQGroup(this, key)) {
                Toast.makeText(this, "未安装qq或安装的版本不支持", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void disposeDeepLink() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = intent.getData();
        if (Intent.ACTION_VIEW.equalsIgnoreCase(action) && uri != null) {
            logE("CJY==deepLink==uri", uri.toString());
            if ("colorbynumber".equalsIgnoreCase(uri.getHost())) {
                mWebLinkData = uri.toString();
            }
        }
    }

    // 取web存储的数据
    public String getWebLinkData() {
        if (TextUtils.isEmpty(mWebLinkData)) {
            return "";
        }

        String data = mWebLinkData;
        mWebLinkData = "";
        return data;
    }

    public String getPhoneBrand() {
        return Build.BRAND;
    }

    //获取手机厂商
    public String getPhoneManufacturer() {
        return Build.MANUFACTURER;
    }

    // 获取数美id
    public String getShuMeiID() {
        return DeviceUtil.mShuMeiDeviceId;
    }

    public void startSettingPage() {
        Intent mIntent = new Intent();
        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        mIntent.setData(Uri.fromParts("package", getPackageName(), null));
        // Opens this app's details page in the system settings in a new task.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
    }

    private static void sendUnityMessage(String objectName, String methodName, String parameters) {
        // Empty names return silently; a null name throws before the try is reached.
        if (objectName.length() == 0 || methodName.length() == 0) {
            return;
        }
        try {
            // The class and method are looked up by reflection on each call, and any failure is
            // swallowed, so the caller gets no signal.
            @SuppressWarnings("rawtypes") Class classz = Class.forName("com.unity3d.player.UnityPlayer");
            @SuppressWarnings("unchecked") Method method = classz.getMethod("UnitySendMessage", String.class, String.class, String.class);
            method.invoke(null, objectName, methodName, parameters);
        } catch (Exception e) {

        }
    }

    /**
     * Both streams are closed however the copy ends.
     */
    private static int copyFile(File src, File dst) {
        int ret = 0;
        // Returns 0 after a full copy and -1 on any exception, including a missing source or an
        // unopenable destination.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            ret = -1;
        }
        return ret;
    }

    public static void saveToAlbumV2(String objectName, String methodName, Context context, String filePath, int type) {
        // On API levels above 28 the file is handed to FileUtils for saving; below that it is
        // copied under external storage and then media-scanned. Either way Unity gets "0" on
        // success and "2" on failure.
        if (Build.VERSION.SDK_INT > 28) {
            // 已经申请过权限,走保存流程
            if (CommonUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A type other than 0 or 1 saves nothing and sends no message.
                if (type == 0) {//文件类型，0：图片，1：视频
                    Uri saved = FileUtils.saveImage(context, new File(filePath));
                    sendUnityMessage(objectName, methodName, saved != null ? "0" : "2");
                } else if (type == 1) {
                    Uri saved = FileUtils.saveVideo(context, new File(filePath));
                    sendUnityMessage(objectName, methodName, saved != null ? "0" : "2");
                }
            } else {//没权限,申请权限
                // In this branch no message reaches Unity.
                CommonUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            // 已经申请过权限，做想做的事
            if (CommonUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The destination is the external storage root plus the source's last path
                // segment, e.g. "/cache/pic.png" becomes "<external root>/pic.png".
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/" + Uri.parse(filePath).getLastPathSegment());

                File sourceFile = new File(filePath);
                ArrayList<String> filepath = new ArrayList<>();
                ArrayList<String> tempType = new ArrayList<>();
                // The copy result alone decides between "0" and "2".
                int ret = copyFile(sourceFile, file);
                if (ret == 0) {
                    filepath.add(file.getAbsolutePath());
                    // tempType is not handed on: SingleMediaScanner takes the MIME type from the
                    // file's suffix.
                    if (type == 0) {
                        tempType.add("image/png");
                    } else {
                        tempType.add("video/mp4");
                    }
                    // The copied path is scanned with a null MIME type.
                    new SingleMediaScanner(context).scanFile(filepath.get(0), null);
                    sendUnityMessage(objectName, methodName, "0");
                } else {
                    sendUnityMessage(objectName, methodName, "2");
                }
            } else {
                CommonUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    public void saveToAlbum(String objectName, String methodName, Context context, String filePath, int type) {
        // android 10及以上写入相册并缓存返回的路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // ShareUtil.mSharePath caches inserted paths by source path, so a repeat save of the
            // same file skips the insert and answers "0" again.
            if (!ShareUtil.mSharePath.containsKey(filePath)) {
                String uriPath = ExtensionUtil.insert2Album(context, filePath);
                // A failed insert answers "2" and is not cached, so a later save tries again.
                if (uriPath.isEmpty()) {
                    UnityPlayer.UnitySendMessage(objectName, methodName, "2");
                    return;
                }
                ShareUtil.mSharePath.put(filePath, uriPath);
            }
            UnityPlayer.UnitySendMessage(objectName, methodName, "0");
        } else {
            // Q is API 29, so here SDK_INT is at most 28 and saveToAlbumV2 always takes its
            // copy-and-scan branch.
            saveToAlbumV2(objectName, methodName, context, filePath, type);
        }
    }

    protected String updateUnityCommandLineArguments(String cmdLine) {
        // Returns the arguments unchanged; a subclass can override it to alter them before the
        // player is built.
        return cmdLine;
    }

    @Override
    public void onReYunResult(String result) {
        // Passes the analytics result straight to AdsManager.
        AdsManager.instance().setReYunResult(result);
    }

    /**
     * The body is empty, so every logE call in this class has no effect; the WeChat callback logs
     * through Log.e directly instead.
     */
    public void logE(String key, Object object) {
    }
}
