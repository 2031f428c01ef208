package com.priletec.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CommonUtils {
    private static final int PERMISSION_REQUEST_CODE = 1001;

    /**
     * True when the permission is granted. Otherwise it is asked for, when the context is an
     * Activity, and false is returned; the caller tries again after the user answers.
     */
    public static boolean checkPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
        return false;
    }
}
