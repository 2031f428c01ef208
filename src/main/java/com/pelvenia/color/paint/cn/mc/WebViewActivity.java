/*
 * Full-screen in-app browser that loads the URL from its launch intent into a DWebView and exposes
 * JsApi to the page as tapColor. Links to the launch host stay inside, other hosts go to an
 * external viewer, and a load error or an error-like page title closes the activity once the page
 * finishes. Long-pressing an image downloads it on a background thread into external storage and
 * queues it for the media scanner, with the shared lists guarded by the activity's monitor. Page
 * file inputs open a system image chooser whose result goes back to the WebView callback, and
 * onDestroy notifies AdsManager with the launch type.
 */
package com.pelvenia.color.paint.cn.mc;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvenia.color.paint.cn.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

import wendu.dsbridge.DWebView;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener, MediaScannerConnection.MediaScannerConnectionClient {

    /**
     * Intent extra keys shared by launch and onCreate; shouldOverrideUrlLoading rereads URL to get
     * the launch host.
     */
    private static final String URL = "url";
    private static final String URL_TYPE = "url_type";
    /**
     * Request code that ties onActivityResult back to the chooser started by
     * openImageChooserActivity.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser; it is delivered once in onActivityResultAboveL and
     * then cleared so it is not reused.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private ProgressBar mProgress;
    private DWebView mWebView;
    private JsApi mJsApi;
    private View mCloseView;

    private String mUrlType;
    private MediaScannerConnection mMediaScannerConnection;
    /**
     * mFileName and mFileMimeTypes are parallel lists, index i pairing a saved file with its MIME
     * type. Both are created lazily along with the scanner connection and are accessed under the
     * activity's lock.
     */
    private ArrayList<String> mFileName;
    private ArrayList<String> mFileMimeTypes;
    /**
     * Main-thread handler that download threads use to show toasts. onDestroy nulls it, which is
     * why saveImg copies it into a local before checking.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Image URLs with a download in flight; a second long-press on the same URL is ignored until
     * the first attempt ends.
     */
    private LinkedList<String> pendingImgNameList = new LinkedList<>();

    /**
     * Set by onReceivedError or by an error title and never reset, so once it is set, the next
     * onPageFinished closes the activity.
     */
    private boolean loadError = false;

    /**
     * The type extra comes back in the close message that onDestroy sends to Unity.
     */
    public static void launch(Context context, final String url, final String type) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(URL_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        RelativeLayout rootView = findViewById(R.id.web_root);

        mProgress = findViewById(R.id.web_progress);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mWebView = new DWebView(getApplicationContext());
        mWebView.setLayoutParams(params);
        mWebView.setLongClickable(true);
        mWebView.setOnLongClickListener(v -> {
            final WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();
            if (hitTestResult == null) {
                return false;
            }
            // Only image hits start a save, with getExtra supplying the image URL; returning true
            // consumes the long-press.
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                savePaintImg(hitTestResult.getExtra());
                return true;
            }
            return false;
        });
        // Index 0 puts the WebView beneath the layout's existing children.
        rootView.addView(mWebView,0);

        Intent intent = getIntent();
        String url = intent.getStringExtra(URL);
        mUrlType = intent.getStringExtra(URL_TYPE);
        mWebView.loadUrl(url);

        mJsApi = new JsApi(mWebView, this);
        mWebView.addJavascriptObject(mJsApi, "tapColor");

        WebSettings webSettings = mWebView.getSettings();
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
        // network only on a miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Two null hosts, as with URLs that have no authority, also count as equal. If
                // starting the external activity throws, returning false lets the WebView load the
                // URL itself.
                try {
                    // Only the launching page's own site stays in this view, where tapColor is exposed.
                    if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra(URL)).getHost())) {
                        view.loadUrl(url);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    return true;
                }catch (Exception e){
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
                if (loadError) {
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                finish();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // Storing the callback and returning true takes ownership of it; the chosen files
                // come back through onActivityResult.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Catches error pages that load without a network error; the match is
                // case-insensitive and anywhere in the title, e.g. "Server Error 500".
                if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                    loadError = true;
                }
            }
        });

        mWebView.setJavascriptCloseWindowListener(() -> {
            finish();
            return false;
        });

        mCloseView = findViewById(R.id.id_back);
        mCloseView.setOnClickListener(this);
    }

    private synchronized void savePaintImg(final String imgUrl) {
        // Without storage permission, the permission request is shown and this press saves
        // nothing; the user must long-press again after granting.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        } else {
            // Checked and added under the same lock as saveImg's removal in its finally block, so
            // concurrent presses cannot start two downloads of one URL.
            if (pendingImgNameList.contains(imgUrl)) {
                return;
            }
            // The scanner connection and its file lists are created on the first save and reused
            // afterwards.
            if (mMediaScannerConnection == null) {
                mMediaScannerConnection = new MediaScannerConnection(this, this);
                mFileName = new ArrayList<>();
                mFileMimeTypes = new ArrayList<>();
            }
            pendingImgNameList.add(imgUrl);
            saveImg(imgUrl);
        }
    }

    private void saveImg(final String imgUrl) {
        // One new thread per image. The body is read only on HTTP 200, and any exception,
        // including one from a URL with no last path segment, ends silently.
        Thread loadImgTask = new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(imgUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == 200) {
                    Uri uri = Uri.parse(imgUrl);
                    String picName = uri.getLastPathSegment();

                    InputStream is = conn.getInputStream();

                    File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"微社区" + File.separator);
                    if (!dirs.exists()) {
                        dirs.mkdirs();
                    }
                    // getName keeps only the final component of the segment, and an existing file
                    // with the same name in the folder is overwritten.
                    File savedPicture = new File(dirs, new File(picName).getName());
                    OutputStream os = new FileOutputStream(savedPicture);
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                    os.flush();
                    is.close();
                    os.close();
                    synchronized (WebViewActivity.this) {
                        mFileName.add(savedPicture.getAbsolutePath());
                        // The MIME type is recorded as image/jpeg whatever format was downloaded.
                        mFileMimeTypes.add("image/jpeg");
                    }
                    // Called from this download thread; because the path is already in the lists,
                    // it is scanned either now or when the connection reports connected.
                    scanFile(savedPicture.getAbsolutePath(),"image/jpeg");

                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.post(() -> Toast.makeText(WebViewActivity.this, "保存成功", Toast.LENGTH_SHORT).show());
                    }
                }
            } catch (Exception e) {
            } finally {
                // Removal runs on success and failure alike, so the same URL can be saved again.
                synchronized (WebViewActivity.this) {
                    pendingImgNameList.remove(imgUrl);
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
        loadImgTask.start();
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == this.uploadMessage && null == this.uploadMessageAboveL) return;
            // Used only for the legacy single-Uri callback; it is null on cancel or when the
            // intent is missing.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multi-select results fill the array from clipData, but a non-null data string
                // then replaces it with one Uri; a result with three clip items and a data Uri
                // delivers only that one Uri.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The WebView always gets an answer, which is null on cancel or when no intent came back.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        // Sent first and unconditionally. With type "shop" the message is
        // {"action":"close","data":{"name":"shop"}}, and a null type is inserted as the text null.
        UnityPlayer.UnitySendMessage("AdsManager", "ReceiveMsg", "{\"action\":\"close\",\"data\":{\"name\":\""+mUrlType +"\"}}");
        if (mMediaScannerConnection != null && mMediaScannerConnection.isConnected()) {
            mMediaScannerConnection.disconnect();
        }
        if (mWebView != null) {
            // Teardown order: blank the page, clear history, detach the view from its parent,
            // destroy it, then drop the reference.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }

        // Drops pending toast posts and nulls the handler so later download threads skip posting.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, including Back, so key presses never close the activity.
        return true;
    }

    public void showCloseBtn(){
        if(mCloseView != null){
            mCloseView.setVisibility(View.VISIBLE);
        }
    }

    public void hideCloseBtn(){
        if(mCloseView != null){
            mCloseView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if(id == R.id.id_back){
            finish();
        }
    }

    @Override
    public synchronized void onMediaScannerConnected() {
        // Scans every queued path on connect; the loop bound comes from mFileName, and the null
        // check guards only the MIME list.
        for (int i = 0; i < mFileName.size(); ++i) {
            if (mFileMimeTypes != null) {
                mMediaScannerConnection.scanFile(mFileName.get(i), mFileMimeTypes.get(i));
            }
        }
    }

    @Override
    public synchronized void onScanCompleted(String path, Uri uri) {
        // The first completed scan clears both lists, including paths whose scans are still
        // pending on the connection.
        mFileName.clear();
        mFileMimeTypes.clear();
    }

    public void scanFile(String filePathName, String mimeType) {
        if (mMediaScannerConnection != null) {
            // connect() is asynchronous, so an unconnected scanner scans the file later from
            // onMediaScannerConnected; with no connection yet (no save started), nothing happens.
            if (!mMediaScannerConnection.isConnected()) {
                mMediaScannerConnection.connect();
            } else {
                mMediaScannerConnection.scanFile(filePathName, mimeType);
            }
        }
    }
}
