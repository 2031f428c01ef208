/*
 * Bridge object whose annotated methods the page in WebViewActivity calls through DSBridge under
 * the tapColor namespace. The calls toggle the activity's close button, forward text to the Unity
 * object AdsManager, start a QQ-group join or a share, echo a value back, or call into the page's
 * JavaScript.
 */
package com.pelvenia.color.paint.cn.mc;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.pelvenia.color.paint.cn.social.ShareUtil;
import com.pelvenia.color.paint.cn.tencent.QQUtil;
import com.unity3d.player.UnityPlayer;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * js 要调用的java
 */

public class JsApi {

    private DWebView mDWebView;
    private WebViewActivity mWebViewActivity;
    public JsApi(DWebView dWebView,WebViewActivity webViewActivity){
        mDWebView = dWebView;
        mWebViewActivity = webViewActivity;
    }

    @JavascriptInterface
    public void showCloseBtn(Object msg){
        if(mWebViewActivity != null){
            // Bridge calls arrive off the main thread, so view changes are posted with
            // runOnUiThread; msg is ignored.
            mWebViewActivity.runOnUiThread(() -> mWebViewActivity.showCloseBtn());
        }
    }

    @JavascriptInterface
    public void hideCloseBtn(Object msg){
        if(mWebViewActivity != null){
            mWebViewActivity.runOnUiThread(() -> mWebViewActivity.hideCloseBtn());
        }
    }

    @JavascriptInterface
    public void invokeUnitySync(Object msg) {
        if(mWebViewActivity != null){
            // The activity is finished before the message is sent, and its onDestroy later sends a
            // separate close message to the same ReceiveMsg method.
            mWebViewActivity.finish();
        }
        // A null msg throws on toString and is silently dropped by the empty catch.
        try{
            String ret = msg.toString();
            UnityPlayer.UnitySendMessage("AdsManager", "ReceiveMsg", ret);
        }catch (Exception e){

        }
    }

    @JavascriptInterface
    public void joinQQGroup(Object msg) {
        if(mWebViewActivity != null){
            QQUtil.joinQQGroup(mWebViewActivity,msg.toString());
        }
    }

    @JavascriptInterface
    public void invokeUnityAsync(Object msg, CompletionHandler<String> handler) {
        // Echoes the argument to the JS callback with a fixed suffix and makes no Unity call; for
        // example, "abc" completes as "abc [Hello JS async]".
        handler.complete(msg + " [Hello JS async]");
    }

    @JavascriptInterface
    public void socialShare(Object msg) {
        ShareUtil.startShare(mWebViewActivity, msg.toString(), new ShareUtil.IShareResultListener() {
            @Override
            public void onShareResult(int resultCode, String error) {
                // The share result is only logged; nothing is returned to the page.
                Log.e("Unity==web==share",resultCode+"=="+error);
            }
        });
    }

    @JavascriptInterface
    public void invokeJs(Object msg) {
        if(mDWebView != null){
            // Works in the reverse direction, calling the page's registered invokeJs handler with
            // msg as its only argument.
            mDWebView.callHandler("invokeJs", new Object[]{msg});
        }
    }

}
