// Stand-in for the QQ SDK (com.tencent.tauth), which cannot be had here: starts the QQ app for a result
// with the sign-in or share request in the intent extras, and parses the result intent the QQ app sends
// back (through the activity's onActivityResult) for the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.tauth.LOGIN";
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.SHARE_TO_QQ";
    public static final String ACTION_SHARE_TO_QZONE = "com.tencent.tauth.SHARE_TO_QZONE";
    public static final int REQUEST_LOGIN = 10101;
    public static final int REQUEST_SHARE_TO_QQ = 10102;
    public static final int REQUEST_SHARE_TO_QZONE = 10103;
    /** Extras of the request. */
    public static final String KEY_APP_ID = "tauth_app_id";
    public static final String KEY_SCOPE = "tauth_scope";
    public static final String KEY_PARAMS = "tauth_params";
    /** Extras of the QQ app's result intent: the JSON answer, or an error code (not 0) with message and detail. */
    public static final String KEY_RESPONSE = "tauth_response";
    public static final String KEY_ERROR_CODE = "tauth_error_code";
    public static final String KEY_ERROR_MSG = "tauth_error_msg";
    public static final String KEY_ERROR_DETAIL = "tauth_error_detail";

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The listener is ignored here, and without the QQ app startActivityForResult throws; the QQ
     * SDK keeps the listener and can fall back to a web sign-in.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = newRequest(ACTION_LOGIN);
        intent.putExtra(KEY_SCOPE, scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = newRequest(ACTION_SHARE_TO_QQ);
        intent.putExtra(KEY_PARAMS, params);
        activity.startActivityForResult(intent, REQUEST_SHARE_TO_QQ);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = newRequest(ACTION_SHARE_TO_QZONE);
        intent.putExtra(KEY_PARAMS, params);
        activity.startActivityForResult(intent, REQUEST_SHARE_TO_QZONE);
    }

    private Intent newRequest(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(KEY_APP_ID, mAppId);
        return intent;
    }

    /**
     * Parses a result of one of the requests above for the listener: no result (back pressed) is a
     * cancel, an error code is an error, otherwise the JSON answer completes. Other request codes are
     * not QQ's and return false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE_TO_QQ
                && requestCode != REQUEST_SHARE_TO_QZONE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra(KEY_ERROR_MSG),
                    data.getStringExtra(KEY_ERROR_DETAIL)));
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (Exception e) {
            listener.onError(new UiError(-4, "bad response", response));
            return true;
        }
        listener.onComplete(json);
        return true;
    }
}
