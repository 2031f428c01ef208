package com.priletec.ads;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class AppUtils {

    static int getPhoneWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The revenue with six decimals, e.g. "0.001250". An empty revenue means none was reported and
     * gives "0.000000"; text that is not a number throws NumberFormatException.
     */
    static String getDecimalFormat(String revenue) {
        double value = TextUtils.isEmpty(revenue) ? 0 : Double.parseDouble(revenue);
        return String.format(Locale.US, "%.6f", value);
    }
}
