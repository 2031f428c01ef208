// Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which cannot be had here: the sign-in
// request (scopes and a state tag) and the Douyin app's answer (auth code and the same state tag).
package com.bytedance.sdk.open.aweme.authorize.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static final String KEY_SCOPE = "_douyin_open_authorize_scope";
    public static final String KEY_STATE = "_douyin_open_authorize_state";
    public static final String KEY_AUTH_CODE = "_douyin_open_authorize_code";

    public static class Request extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_SCOPE, scope);
            bundle.putString(KEY_STATE, state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            scope = bundle.getString(KEY_SCOPE);
            state = bundle.getString(KEY_STATE);
        }
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_AUTH_CODE, authCode);
            bundle.putString(KEY_STATE, state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            authCode = bundle.getString(KEY_AUTH_CODE);
            state = bundle.getString(KEY_STATE);
        }
    }
}
