/*
 * Reads and writes two boolean flags in one private preferences file; each reads as false until it
 * has been written.
 */
package com.pelvenia.color.paint.cn.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * USER_PROPERTY_FILE
 */
public class SPFUtils {
    public static final String SHOW_PERMISSION = "show_permission";
    /**
     * Resolves through the application context, so any Context passed in, an Activity included,
     * reaches the same file.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        Context applicationContext = context.getApplicationContext();
        return applicationContext.getSharedPreferences("USER_PROPERTY_FILE", Context.MODE_PRIVATE);
    }

    public static boolean getShowPermission(Context context) {
        return getSharedPreferences(context).getBoolean(SHOW_PERMISSION, false);
    }

    /**
     * 设置是否处理过隐私等提示框
     */
    public static void setShowPermission(Context context, boolean showPermission) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read straight after sees the new value.
        getSharedPreferences(context).edit().putBoolean(SHOW_PERMISSION, showPermission).apply();
    }
    /**
     * 设置oppo环境下,是否上报adjust
     */
    public static void setOppoHasAdjust(Context context, boolean storage) {
        getSharedPreferences(context).edit().putBoolean("OppoHasAdjust", storage).apply();
    }

    /**
     * 获取oppo环境下,是否上报adjust
     */
    public static boolean getOppoHasAdjust(Context context) {
        return getSharedPreferences(context).getBoolean("OppoHasAdjust", false);
    }



}
