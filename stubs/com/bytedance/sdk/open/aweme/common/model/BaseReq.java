// Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which cannot be had here: a request to the
// Douyin app, written into and read back from the extras of the intent that carries it.
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseReq {
    public static final String KEY_TYPE = "_douyin_open_type";

    /** 1 authorization request, 3 share request. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
    }

    public void fromBundle(Bundle bundle) {
    }
}
