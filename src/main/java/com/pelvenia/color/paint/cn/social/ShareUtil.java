/*
 * Sends a JSON share request to Douyin, QQ or Qzone, WeChat chat or moments, or the system share
 * chooser. startShare stores the listener in a static slot, parses the JSON, and on API 29+ first
 * swaps the local path for an album content URI, cached in mSharePath. It then branches on "app".
 * QQ requests go through QQShareActivity, which reports back through disposeShareResult. On older
 * APIs, the chooser's stream URI comes from getMediaUriFromPath, with a FileProvider or file URI
 * as fallback. isAppExist and scanFile are standalone helpers.
 */
package com.pelvenia.color.paint.cn.social;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.pelvenia.color.paint.cn.ExtensionUtil;
import com.pelvenia.color.paint.cn.share.SingleMediaScanner;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoFileObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShareUtil {

    /**
     * Maps a stripped local path to the URI string returned by ExtensionUtil.insert2Album. It is
     * process-wide and filled only on API 29+, and an empty result is not stored, so the next call
     * for that path tries the insert again.
     */
    public static HashMap<String,String> mSharePath = new HashMap<>();

    public interface  IShareResultListener{
        void onShareResult(int resultCode,String errorMsg);
    }

    /**
     * A single slot that each startShare call overwrites; disposeShareResult does nothing while it
     * is null.
     */
    private static IShareResultListener sIShareResultListener;
    /**
     * Created lazily with the application context on the first pre-29 share of an existing file.
     */
    private static SingleMediaScanner singleMediaScanner;

    public static void disposeShareResult(int resultCode,String errorMsg){
        if(sIShareResultListener != null){
            sIShareResultListener.onShareResult(resultCode,errorMsg);
        }
    }


    private static void logE(Object log){
    }

    /**
     * Scans every installed package with a case-insensitive name match; a null or empty name
     * returns false without querying.
     */
    public static boolean isAppExist(Context context, String packageName) {
        boolean returnVal = false;

        if (!TextUtils.isEmpty(packageName)) {
            /**
             * 通过PackageManager获取系统已安装的应用的信息，在通过针对报名的判定获取是否已安装此应用
             */
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> allapp = packageManager.getInstalledPackages(0);
            for (PackageInfo pi : allapp) {
                if (packageName.equalsIgnoreCase(pi.packageName)) {
                    returnVal = true;
                }
            }
        }
        return returnVal;
    }

    public static void startShare(Context context,String shareJson,IShareResultListener listener ){
        try {
            logE(shareJson);
            sIShareResultListener = listener;
            // app, type, path, title, desc and content are all required, and Douyin also needs
            // shareId. A missing key throws a JSONException, which the catch at the bottom
            // absorbs, so nothing is shared and no result is reported.
            JSONObject json = new JSONObject(shareJson);
            String app = json.getString("app");
            String type = json.getString("type");
            String filePath = json.getString("path");
            filePath = filePath.replace("file://","");
            String title = json.getString("title");
            String desc = json.getString("desc");
            String content = json.getString("content");

            // For "/sdcard/x.png", the first call inserts it and caches the returned URI, and
            // later calls reuse the cached URI without inserting again. An empty insert result
            // leaves filePath as "" for this call.
            if(Build.VERSION.SDK_INT>=29){
                if(!mSharePath.containsKey(filePath)){
                    String uri = ExtensionUtil.insert2Album(context,filePath);
                    if(!uri.isEmpty()){
                        mSharePath.put(filePath,uri);
                    }
                    filePath = uri;
                }else{
                    filePath = mSharePath.get(filePath);
                }
            }

            if("douyin".equalsIgnoreCase(app)){
                String shareId = json.getString("shareId");
                // The context must be an Activity; any other context throws a ClassCastException,
                // which is caught below.
                DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create((Activity) context);
                Share.Request request = new Share.Request();
                ArrayList<String> localImageList = new ArrayList<>();
                // The single path, which is a content URI string on API 29+, is sent as the video
                // path list, and shareId travels as the request state.
                localImageList.add(filePath);
                //创建MediaContent 所需的VideoObject
                VideoObject videoObject = new VideoObject();
                //此处指定分享的URI数据
                videoObject.mVideoPaths = localImageList;
                //创建MediaContent
                MediaContent mediaContent = new MediaContent();
                mediaContent.mMediaObject = videoObject;
                //为Request 设置MediaContent
                request.mMediaContent = mediaContent;
                //为Request 设置唯一标识
                request.mState = shareId;
                //发起分享
                douYinOpenApi.share(request);
            }else if("qq".equalsIgnoreCase(app) || "qq_zone".equalsIgnoreCase(app)){

                    boolean bInstalled = isAppExist(context, "com.tencent.mobileqq");
                    if (!bInstalled) {
                        Toast.makeText(context, "请安装QQ", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(context,QQShareActivity.class);
                    intent.putExtra("shareInfo",shareJson);
                    context.startActivity(intent);

            }else if("wechat".equalsIgnoreCase(app) || "wechat_moment".equalsIgnoreCase(app)){

                    // The API object is created with the check flag set to true, and the app is
                    // registered only after WeChat is confirmed installed.
                    IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",true);

                    boolean isWXInstalled = api.isWXAppInstalled();
                    if (!isWXInstalled) {
                        Toast.makeText(context, "请安装微信", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    api.registerApp("YOUR_WECHAT_APP_ID");
                    WXMediaMessage msg = new WXMediaMessage();
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = content;
                    msg.title = title;
                    msg.description = desc;

                    WXMediaMessage.IMediaObject mediaObject = null;
                    // "image" and "video" take the mapped local path, while "web" uses the same
                    // path value as the page URL. Any other type leaves mediaObject null, and the
                    // request is still sent.
                    if("image".equalsIgnoreCase(type)){
                        mediaObject = new WXImageObject();
                        ((WXImageObject)mediaObject).imagePath = filePath;
                    }else if("text".equalsIgnoreCase(type)){
                        mediaObject = new WXTextObject();
                        ((WXTextObject)mediaObject).text = content;
                    }else if("video".equalsIgnoreCase(type)){
                        mediaObject = new WXVideoFileObject();
                        ((WXVideoFileObject)mediaObject).filePath = filePath;
                    }else if("web".equalsIgnoreCase(type)){
                        mediaObject = new WXWebpageObject();
                        ((WXWebpageObject)mediaObject).webpageUrl = filePath;
                    }else{
                        logE("unSupport share type");
                    }

                    msg.mediaObject = mediaObject;
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Current milliseconds as a string, giving each request its own transaction
                    // value.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;

                    if("wechat".equalsIgnoreCase(app)){
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }else if("wechat_moment".equalsIgnoreCase(app)){
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    }

                    api.sendReq(req);

            }else {

                // This branch handles any other app value. On API 29+, filePath is already a
                // content URI string, so it is parsed directly.
                if(Build.VERSION.SDK_INT>=29){
                    //Android 10及以上分享
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    if (type.equals("image")) {
                        intent.setType("image/*");
                    } else {
                        intent.setType("video/*");
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
                    // Both intents carry NEW_TASK because the chooser may be started from a
                    // non-Activity context, which Android requires to start a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent chooser = Intent.createChooser(intent, title);
                    chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooser);
                }else  {
                    //Android 9及以下分享
                    File shareFile = new File(filePath);
                    // If the file is missing, the method shares nothing and reports nothing.
                    if(shareFile.exists()){
                        String localPath = shareFile.getAbsolutePath();

                        if (singleMediaScanner == null) {
                            singleMediaScanner = new SingleMediaScanner(context.getApplicationContext());
                        }

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        if (type.equals("image")) {
                            intent.setType("image/*");
                        } else {
                            intent.setType("video/*");
                        }
                        intent.putExtra(Intent.EXTRA_SUBJECT, title);

                        //通过文件路径查询媒体库Uri，查不到则使用FileProvider或文件Uri
                        Uri sharePath = getMediaUriFromPath(context,localPath);
                        if(null == sharePath) {
                            File fileToShare = new File(localPath);
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                sharePath = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",fileToShare);
                            }else {
                                sharePath = Uri.fromFile(fileToShare);
                            }
                        }

                        intent.putExtra(Intent.EXTRA_STREAM, sharePath);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent chooser = Intent.createChooser(intent, title);
                        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(chooser);
                    }

                }

            }

        }catch (Exception e){
            logE(e.getMessage());
        }

    }

    public static void scanFile(Context context,String path){
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.parse(path));
        context.sendBroadcast(scanIntent);
    }


    /**
     * Looks only in the external video table for an exact DATA match. A match on row _ID 42
     * returns EXTERNAL_CONTENT_URI with "/42" appended, and no match or a null cursor returns
     * null.
     */
    public static Uri getMediaUriFromPath(Context context, String path) {
        Uri mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(mediaUri,
                new String[] {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[] {path}, null);

        Uri uri = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                for (int index = 0; index < cursor.getCount(); index++) {
                    cursor.moveToPosition(index);

                    int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    // Without a DATA column the loop stops, and null is returned.
                    if(dataIndex == -1) {
                        break;
                    }

                    String foundPath = cursor.getString(dataIndex);
                    if(foundPath.equals(path)) {
                        int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                        long id = cursor.getLong(idIndex);
                        uri = ContentUris.withAppendedId(mediaUri, id);
                        break;
                    }
                }
            }

            // The cursor is closed whenever the query returned one, whether or not a row matched.
            cursor.close();
        }

        return uri;
    }
}
