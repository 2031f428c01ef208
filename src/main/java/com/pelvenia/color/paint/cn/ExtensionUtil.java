package com.pelvenia.color.paint.cn;

import android.content.Context;
import android.net.Uri;

import com.priletec.tools.FileUtils;

import java.io.File;

public class ExtensionUtil {

    /**
     * Puts the file into the shared album, as an image or a video by its extension, and returns
     * the new item's content URI as text, or "" when it could not be saved.
     */
    public static String insert2Album(Context context, String path) {
        File file = new File(path);
        String name = file.getName().toLowerCase();
        Uri uri;
        if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            uri = FileUtils.saveImage(context, file);
        } else {
            uri = FileUtils.saveVideo(context, file);
        }
        return uri == null ? "" : uri.toString();
    }
}
