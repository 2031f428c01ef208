// Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which cannot be had here: holds the media
// object of a share request.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public VideoObject mMediaObject;
}
