// Stand-in for the Douyin open SDK (com.bytedance.sdk.open), which cannot be had here: the media
// (file paths or content URIs) a share request hands to the Douyin app.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
