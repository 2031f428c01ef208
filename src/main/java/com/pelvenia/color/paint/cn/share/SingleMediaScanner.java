/*
 * Queues files for the Android media scanner and runs an optional callback for each path once its
 * scan completes. The constructor opens the connection. scanFile either scans at once or stores
 * the path and reconnects, and onMediaScannerConnected later scans every stored path.
 * onScanCompleted removes the path from the queue and runs, then drops, its callback. The queue
 * and the callback map are both keyed by the path string, so repeated calls for one path share a
 * single callback slot. release closes the connection.
 */
package com.pelvenia.color.paint.cn.share;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mMediaScannerConnection;
    /**
     * One callback per path: a later non-null runnable for the same path replaces the earlier one,
     * while a null runnable leaves any existing entry alone.
     */
    private HashMap<String, Runnable> mRunnableHashMap = new HashMap<String, Runnable>();
    /**
     * Entries leave only in onScanCompleted, so every path still listed is scanned again each time
     * the connection reports connected.
     */
    private List<String> mPendingFileNameList = new LinkedList<String>();

    public SingleMediaScanner(Context context) {
        mMediaScannerConnection = new MediaScannerConnection(context, this);
        mMediaScannerConnection.connect();
    }

    public void scanFile(String pendingFile, Runnable runnable) {
        if (mMediaScannerConnection.isConnected()) {
            mMediaScannerConnection.scanFile(pendingFile, checkMime(pendingFile));
        } else {
            mPendingFileNameList.add(pendingFile);
            mMediaScannerConnection.connect();
        }

        if (runnable != null) {
            // Registered after the scan request, relying on completion arriving later through
            // onScanCompleted.
            mRunnableHashMap.put(pendingFile, runnable);
        }
    }
    
    @Override
    public void onMediaScannerConnected() {
        for (int i = 0; i < mPendingFileNameList.size(); i++) {
            mMediaScannerConnection.scanFile(mPendingFileNameList.get(i), checkMime(mPendingFileNameList.get(i)));
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Removes the first equal string; it does nothing for paths that were scanned directly and
        // never queued.
        mPendingFileNameList.remove(path);
        if (mRunnableHashMap.containsKey(path)) {
            Runnable runnable = mRunnableHashMap.get(path);
            if (runnable != null) {
                runnable.run();
            }
            mRunnableHashMap.remove(path);
        }
    }

    public void release() {
        if (mMediaScannerConnection.isConnected()) {
            mMediaScannerConnection.disconnect();
        }
    }

    private String checkMime(String pendingFile){
        if(TextUtils.isEmpty(pendingFile)){
            return "";
        }
        // Suffix test only and case-sensitive: "a.png" gives "image/jpeg", "a.JPG" or "a.mov"
        // gives "video/mp4", and null or "" gives "".
        if(pendingFile.endsWith("jpg") || pendingFile.endsWith("png")){
            return "image/jpeg";
        }

        return "video/mp4";
    }
}
