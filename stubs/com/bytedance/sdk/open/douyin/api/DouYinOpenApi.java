// Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which cannot be had here: starts the Douyin
// app with a sign-in or share request in the intent extras, and reads the answer the Douyin app sends
// back by starting <caller package>.douyinapi.DouYinEntryActivity.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_AUTHORIZE = "com.bytedance.sdk.open.douyin.AUTHORIZE";
    public static final String ACTION_SHARE = "com.bytedance.sdk.open.douyin.SHARE";
    /** Extras of the request: the package and the activity the Douyin app answers to. */
    public static final String KEY_CALLER_PACKAGE = "_douyin_open_caller_package";
    public static final String KEY_CALLER_ENTRY = "_douyin_open_caller_entry";

    private final Activity mActivity;

    public DouYinOpenApi(Activity activity) {
        mActivity = activity;
    }

    public boolean authorize(Authorization.Request request) {
        return send(ACTION_AUTHORIZE, request);
    }

    public boolean share(Share.Request request) {
        return send(ACTION_SHARE, request);
    }

    /** Starts nothing and returns false when no Douyin app answers the request. */
    private boolean send(String action, BaseReq request) {
        Bundle extras = new Bundle();
        request.toBundle(extras);
        String callerPackage = mActivity.getPackageName();
        extras.putString(KEY_CALLER_PACKAGE, callerPackage);
        extras.putString(KEY_CALLER_ENTRY, callerPackage + ".douyinapi.DouYinEntryActivity");
        Intent intent = new Intent(action);
        intent.setPackage(DOUYIN_PACKAGE);
        intent.putExtras(extras);
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            return false;
        }
        mActivity.startActivity(intent);
        return true;
    }

    /** Parses the Douyin app's answer and hands it to the handler; an intent without one is an error. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        int type = extras == null ? 0 : extras.getInt(BaseResp.KEY_TYPE);
        BaseResp resp;
        if (type == 2) {
            resp = new Authorization.Response();
        } else if (type == 4) {
            resp = new Share.Response();
        } else {
            handler.onErrorIntent(intent);
            return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
