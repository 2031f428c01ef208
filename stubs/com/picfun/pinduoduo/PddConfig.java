// Stand-in for the PDD reporting SDK (com.picfun.pinduoduo), which cannot be had here: keeps and logs the reports it is handed.
package com.picfun.pinduoduo;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PddConfig {
    /** Each report as "register:ref:success" or "purchase:ref:amount:success", oldest first. */
    public static final List<String> reports = new ArrayList<>();

    public static void init(Application application, boolean isDebug) {
        Log.i("PddConfig", "init debug=" + isDebug);
    }

    public static void reportRegister(String ref, boolean success) {
        report("register:" + ref + ":" + success);
    }

    public static void reportPurchase(String ref, long amount, boolean success) {
        report("purchase:" + ref + ":" + amount + ":" + success);
    }

    private static void report(String event) {
        Log.i("PddConfig", event);
        reports.add(event);
    }
}
