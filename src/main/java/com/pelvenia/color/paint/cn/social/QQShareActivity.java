/*
 * Activity that reads a JSON share request from its launching intent and sends an image to QQ chat
 * or Qzone through the Tencent SDK, then reports the outcome through ShareUtil.disposeShareResult
 * and finishes. ShareUtil.startShare launches it with the "shareInfo" extra, and onCreate parses
 * it, builds the parameter Bundle, starts the share and sets isStartShare. Results return through
 * onActivityResult, which hands them to Tencent.onActivityResultData, and the SDK calls back
 * onComplete, onError or onCancel, mapped to codes 0, 1 and 2. Each onResume posts a 300 ms check
 * that finishes the activity if the share flag is still set.
 */
package com.pelvenia.color.paint.cn.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QQShareActivity extends Activity implements IUiListener {

    /**
     * Set once onCreate hands the request to the SDK, and cleared by onActivityResult and every
     * result callback; the delayed check in onResume reads it.
     */
    private boolean isStartShare;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String shareInfo = getIntent().getStringExtra("shareInfo");
            // A missing or empty extra ends the activity without sending any result to the
            // listener.
            if(TextUtils.isEmpty(shareInfo)){
                finish();
                return;
            }
            JSONObject json = new JSONObject(shareInfo);
            // getString throws if any of these keys is absent, including ones unused here; the
            // catch below then logs, and isStartShare stays false.
            String app = json.getString("app");
            String type = json.getString("type");
            String filePath = json.getString("path");
            filePath = filePath.replace("file://", "");
            Log.e("DEV==imgPath",filePath);
            String title = json.getString("title");
            String desc = json.getString("desc");
            String content = json.getString("content");


            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", QQShareActivity.this);//这里的参数是自己申请的QQ接口的appid
            final Bundle params = new Bundle();
            params.putString("title", title);//title小标题
            // Any app value other than "qq" or "qq_zone" leaves only the title in params, and
            // neither share call below runs.
            if("qq".equalsIgnoreCase(app)){
                params.putString("summary", desc);//文字
                params.putInt("req_type", 5);//分享图片
                params.putString("appName", "好运连连看YOUR_QQ_APP_ID");
                params.putString("imageLocalUrl", filePath);//图片的本地地址
            }else if("qq_zone".equalsIgnoreCase(app)){
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(filePath);
                params.putInt("req_type", 3);
                params.putStringArrayList("imageUrl",imageUrls);
            }

            if("qq".equalsIgnoreCase(app)) {
                mTencent.shareToQQ(QQShareActivity.this, params, QQShareActivity.this);
            }else if("qq_zone".equalsIgnoreCase(app)) {
                mTencent.publishToQzone(QQShareActivity.this, params, QQShareActivity.this);
            }
            // Set even when no share call ran, so the next delayed check in onResume finishes the
            // activity.
            isStartShare = true;

        }catch (Exception e){
            Log.e("DEV==share",e.getMessage());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //在调用分享的Activity中的有关回调函数中处理分享结果
        isStartShare = false;
        // The flag is cleared before dispatch, so the check posted by the following onResume does
        // not finish the activity ahead of the SDK callback.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object o) {
        isStartShare = false;
        // Code 0 is success, 1 is an error carrying the SDK message, and 2 is cancel; whichever
        // listener ShareUtil.startShare stored last receives them.
        ShareUtil.disposeShareResult(0,"onComplete");
        finish();
    }

    @Override
    public void onError(UiError uiError) {
        isStartShare = false;
        ShareUtil.disposeShareResult(1,uiError.errorMessage);
        finish();
    }

    @Override
    public void onCancel() {
        isStartShare = false;
        ShareUtil.disposeShareResult(2,"onCancel");
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume right after onCreate; if no result has cleared the
        // flag within 300 ms, the activity finishes without reporting any result.
        handler.postDelayed(()->{
            if(isStartShare){
                finish();
            }
        },300);
    }
}
