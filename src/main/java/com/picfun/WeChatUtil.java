package com.picfun;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatUtil {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public interface LoginCallback {
        /**
         * msg is the WeChat error code as text ("0" on success, "-1" when WeChat is not installed);
         * data is the auth code on success, else the error text or "".
         */
        void onResult(String msg, String data);
    }

    /** Callback of the login waiting for WXEntryActivity; a new login replaces it. */
    private static LoginCallback sLoginCallback;

    public static void weChatLogin(Activity activity, LoginCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        if (!api.isWXAppInstalled()) {
            callback.onResult("-1", "");
            return;
        }
        api.registerApp(APP_ID);
        sLoginCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = String.valueOf(System.currentTimeMillis());
        api.sendReq(req);
    }

    /** Called by WXEntryActivity with WeChat's answer to the login request. */
    public static void onLoginResp(BaseResp resp) {
        if (sLoginCallback == null) {
            return;
        }
        LoginCallback callback = sLoginCallback;
        sLoginCallback = null;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            callback.onResult("0", ((SendAuth.Resp) resp).code);
        } else {
            callback.onResult(String.valueOf(resp.errCode), resp.errStr == null ? "" : resp.errStr);
        }
    }
}
