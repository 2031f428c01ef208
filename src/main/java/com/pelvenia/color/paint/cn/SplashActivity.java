/*
 * Gates the launch of UnityPlayerActivity behind a one-time permission prompt on Android 6.0 (API
 * 23) and later. If any permission is still denied and the saved flag in SPFUtils says the prompt
 * was never shown, a PermissionAccessPop is shown: Allow starts the system permission request and
 * Reject closes the app. The permission result callback saves the flag, dismisses the popup and
 * starts the main activity whatever the user chose. Each step is sent to analytics as a
 * SysAuthorize event with a steps name and a 1/0 result.
 */
package com.pelvenia.color.paint.cn;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvenia.color.paint.cn.thirdparty.SPFUtils;
import com.pelvenia.color.paint.cn.utility.PermissionUtil;
import com.pelvenia.color.paint.cn.view.PermissionAccessPop;
import com.pelvenia.color.paint.cn.view.PermissionHintPop;
import com.priletec.analytics.Analytics;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private PermissionAccessPop mPermissionAccessPop;
    private PermissionHintPop mPermissionHintPop;
    /**
     * Selects the hint popup button's action: true asks for permissions again, false opens this
     * app's system settings page.
     */
    private boolean mIsHaveShouldShowRequestPermissionRationale = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        View view = findViewById(R.id.unity_root);
        // Runtime permission requests start at API 23; below that, permissions are granted at
        // install, so the splash goes straight to the main activity.
        if(Build.VERSION.SDK_INT>=23){
            // Once onRequestPermissionsResult saves the flag, later launches skip the popup even
            // if permissions are still denied.
            if(PermissionUtil.isHaveDeniedPermissions(this) && !SPFUtils.getShowPermission(this)){
                reportEvent("open",1);
                mPermissionAccessPop = new PermissionAccessPop(this);
                mPermissionAccessPop.setClickListener(new PermissionAccessPop.IPermissionAccessListener() {
                    @Override
                    public void onClickAllow() {
                        reportEvent("all",1);
                        PermissionUtil.requestPermissions(SplashActivity.this);
                    }

                    @Override
                    public void onClickReject() {
                        reportEvent("all",0);
                        finish();
                    }
                });
                // Posting to the root view delays showAtLocation until the view is attached,
                // because a PopupWindow shown before the window has a token fails.
                view.post(() -> mPermissionAccessPop.showAtLocation(getWindow().getDecorView(),Gravity.NO_GRAVITY,0,0));
            }else {
                startMain();
            }
            mPermissionHintPop = new PermissionHintPop(this);
            mPermissionHintPop.setClickListener(() -> {
                if(mIsHaveShouldShowRequestPermissionRationale){
                    PermissionUtil.requestPermissions(SplashActivity.this);
                }else {
                    startSettingPage();
                }
            });
        }else {
            startMain();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored, and the splash stays open.
        if(requestCode == PermissionUtil.PERMISSIONS_REQUEST_CODE){
            reportUserPermissionEvent(permissions, grantResults);
            // The flag is saved and the main activity started on grant and on denial, so refusing
            // a permission never blocks entry to the app.
            SPFUtils.setShowPermission(this,true);
            if(mPermissionAccessPop!=null) {
                mPermissionAccessPop.dismiss();
            }
            startMain();
        }
    }

    /**
     * A granted permission is reported as result 1, any other grant value as 0.
     * Mismatched array lengths report nothing, and only READ_PHONE_STATE is reported.
     */
    private void reportUserPermissionEvent(String[] permissions, int[] grantResults){
        if(permissions.length == grantResults.length){
            for (int i = 0; i < permissions.length; i++) {
                int result = 0;
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    result = 1;
                switch (permissions[i]){
                    case Manifest.permission.READ_PHONE_STATE:
                        reportEvent("phonebook",result);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * JSON or analytics exceptions are logged and swallowed, so a failed report does not break the
     * launch flow.
     */
    private void reportEvent(String steps, int result){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("steps",steps);
            jsonObject.put("result",result);
            Analytics.instance().logThinkingDataEvent("SysAuthorize", jsonObject);
        }catch (Exception e){
            Log.e("permission error",e.getMessage());
        }
    }

    private void startMain(){
        Intent main = new Intent(this, UnityPlayerActivity.class);
        startActivity(main);
        // Finishing removes the splash from the back stack, and the transition override, called
        // after startActivity, fades the main activity in with no exit animation for the splash.
        finish();
        overridePendingTransition(R.anim.alpha_in,0);
    }

    private void startSettingPage(){
        Intent localIntent = new Intent();
        // Opens this app's details page in system Settings, addressed by a package URI, and closes
        // the splash.
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(localIntent);
        finish();
    }

    public void logE(String key, Object value) {}
}
