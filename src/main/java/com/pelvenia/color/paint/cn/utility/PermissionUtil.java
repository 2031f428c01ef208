/*
 * Checks three runtime permissions and requests the ones not granted in a single dialog.
 * isHaveDeniedPermissions rebuilds the shared static permissionList, and requestPermissions sends
 * whatever that list holds, so the check has to run first. The result arrives in the caller's
 * onRequestPermissionsResult with PERMISSIONS_REQUEST_CODE.
 */
package com.pelvenia.color.paint.cn.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一步做判断
 * 检查是否全部授予了权限,isHaveDeniedPermissions,如果为true,则去做授权
 * 处理授权后结果,判断是否全都允许了
 */
public class PermissionUtil {


    private static final String PERMISSION_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    private static final String PERMISSION_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PERMISSION_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Shared by every caller and rewritten on each check; it holds the missing ones in the order
     * phone state, location, storage.
     */
    public static List<String> permissionList = new ArrayList<>();
    public static final int PERMISSIONS_REQUEST_CODE = 101;


    //判断权限是否授予过
    public static boolean isHaveDeniedPermissions(Activity activity) {
        // Cleared first so that permissions granted since the last check are not asked for again.
        permissionList.clear();
        //权限没有授予
        String phoneState = PERMISSION_PHONE_STATE;
        int phoneStateCode = ContextCompat.checkSelfPermission(activity, phoneState);
        if (phoneStateCode == PackageManager.PERMISSION_DENIED) {
            permissionList.add(phoneState);
        }

        String fineLocation = PERMISSION_FINE_LOCATION;
        int fineLocationCode = ContextCompat.checkSelfPermission(activity, fineLocation);
        if (fineLocationCode == PackageManager.PERMISSION_DENIED) {
            permissionList.add(fineLocation);
        }

        String externalStorage = PERMISSION_EXTERNAL_STORAGE;
        int externalCode = ContextCompat.checkSelfPermission(activity, externalStorage);
        if (externalCode == PackageManager.PERMISSION_DENIED) {
            permissionList.add(externalStorage);
        }

        return permissionList.size() > 0;
    }




    //需要在调用方重写onRequestPermissionsResult方法
    public static void requestPermissions(Activity activity) {
        // With an empty list nothing is requested, and no result callback follows.
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
            //将denied的权限收集起来,一次性弹窗提示,不要循环调
        }
    }



    /**
     * Only the phone-state permission has a name here; any other permission leaves the %s empty in
     * the returned sentence.
     */
    public static String getMappingText(String permission) {
        String content = "";

        switch (permission) {
            case PERMISSION_PHONE_STATE:
                content = "读取手机状态权限";
                break;
            default:
                break;
        }
        String contentMapping = String.format("需要%s才可以继续哦", content);
        return contentMapping;
    }




}
