package com.pelvenia.color.paint.cn.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQUtil {

    /** Listener of the latest login; the activity hands it the result in onActivityResult. */
    private static IUiListener sLoginListener;

    public static IUiListener getLoginListener() {
        return sLoginListener;
    }

    public static void qqLoginIn(Activity activity, final QQLogInListener listener) {
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        sLoginListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                JSONObject json = (JSONObject) o;
                listener.onLoginResult("success", json.optString("openid"), json.toString());
            }

            @Override
            public void onError(UiError uiError) {
                listener.onLoginResult(uiError.errorMessage, "", "");
            }

            @Override
            public void onCancel() {
                listener.onLoginResult("cancel", "", "");
            }
        };
        tencent.login(activity, "all", sLoginListener);
    }

    /**
     * Opens QQ's join-group page for the group key; false when no app can open the link.
     */
    public static boolean joinQQGroup(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
