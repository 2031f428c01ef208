// Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which cannot be had here: the share request
// (media paths and a state tag) and the Douyin app's answer to it.
package com.bytedance.sdk.open.aweme.share;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Share {
    public static final String KEY_PATHS = "_douyin_open_share_paths";
    public static final String KEY_STATE = "_douyin_open_share_state";

    public static class Request extends BaseReq {
        public MediaContent mMediaContent;
        public String mState;

        @Override
        public int getType() {
            return 3;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putStringArrayList(KEY_PATHS, mMediaContent.mMediaObject.mVideoPaths);
            bundle.putString(KEY_STATE, mState);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = bundle.getStringArrayList(KEY_PATHS);
            mMediaContent = new MediaContent();
            mMediaContent.mMediaObject = videoObject;
            mState = bundle.getString(KEY_STATE);
        }
    }

    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return 4;
        }
    }
}
