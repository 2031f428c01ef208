// Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which cannot be had here: an answer from
// the Douyin app, written into and read back from the extras of the intent that carries it.
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_TYPE = BaseReq.KEY_TYPE;
    public static final String KEY_ERROR_CODE = "_douyin_open_error_code";
    public static final String KEY_ERROR_MSG = "_douyin_open_error_msg";

    /** 0 is success. */
    public int errorCode;
    public String errorMsg;

    /** 2 authorization answer, 4 share answer. */
    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERROR_CODE, errorCode);
        bundle.putString(KEY_ERROR_MSG, errorMsg);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt(KEY_ERROR_CODE);
        errorMsg = bundle.getString(KEY_ERROR_MSG);
    }
}
