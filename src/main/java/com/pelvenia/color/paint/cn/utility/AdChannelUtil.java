package com.pelvenia.color.paint.cn.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Set;

public class AdChannelUtil {
    /**
     * Insertion order matters: getExistAppShop returns the first installed package in this order.
     */
    public static LinkedHashMap<String, String> shopList = new LinkedHashMap<>();

    static {
        shopList.put("huawei", "com.huawei.appmarket");
        shopList.put("oppo", "com.oppo.market");
        shopList.put("vivo", "com.bbk.appstore");
        shopList.put("xiaomi", "com.xiaomi.market");
        shopList.put("yingyongbao", "com.tencent.android.qqdownloader");
        shopList.put("baidu", "com.baidu.appsearch");
        shopList.put("taptap", "com.taptap");
    }

    /**
     * Pins the intent to the channel's store only when that store is installed; otherwise, or when
     * the channel has no entry, the system picks any handler for the market URI.
     */
    public static void checkPlatformMarket(Context context) {
        try {
            String pckName = getPlatformChannelPkgName(context);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("market://details?id=" + context.getPackageName());
            if (checkAppInstalled(context, pckName)) {
                intent.setPackage(pckName);
            }
            intent.setData(url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignore) {
        }
    }

    /**
     * Works like checkPlatformMarket, but when the channel's store is missing it falls back to the
     * first installed store in shopList; if none is installed, the intent is left unpinned.
     */
    public static void checkStoreReview(Context context) {
        try {
            String patchshop = getPlatformChannelPkgName(context);

            if (!checkAppInstalled(context, patchshop)) {
                patchshop = "";
            }

            if (TextUtils.isEmpty(patchshop)) {
                patchshop = getExistAppShop(context);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("market://details?id=" + context.getPackageName());
            if (checkAppInstalled(context, patchshop)) {
                intent.setPackage(patchshop);
            }
            intent.setData(url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns "" when no listed store is installed, and checkAppInstalled treats "" as not
     * installed.
     */
    public static String getExistAppShop(Context context) {

        Set<String> strings = shopList.keySet();
        String shopPck;
        for (String s : strings) {
            shopPck = shopList.get(s);
            if (checkAppInstalled(context, shopPck)) {
                return shopPck;
            }
        }
        return "";
    }


    /**
     * A missing or unknown channel, a null metadata value included, matches no key and yields "".
     */
    private static String getPlatformChannelPkgName(Context context) {
        String pkg = "";
        String platformChannel = getAppChannelNAME(context);
        if (shopList.containsKey(platformChannel)) {
            pkg = shopList.get(platformChannel);
        }
        return pkg;
    }

    private static String getPckNameForShop(String shop) {
        String commerceName = "";
        if (shopList.containsKey(shop)) {
            commerceName = shopList.get(shop);
        }
        return commerceName;
    }

    /**
     * Accepts one key or a comma-separated list; keys are matched exactly with no trimming, so "a,
     * b" looks up " b". For "a,b" it returns a's package if installed, else b's, else ""; unknown
     * keys map to "" and count as not installed.
     */
    public static String checkStore(Context context, String shop) {
        if (TextUtils.isEmpty(shop)) {
            return "";
        }
        if (shop.contains(",")) {
            String[] split = shop.split(",");
            for (String s : split) {
                String pckNameForShop = getPckNameForShop(s);
                if (checkAppInstalled(context, pckNameForShop)) {
                    return pckNameForShop;
                }
            }

        } else {
            String pckNameForShop = getPckNameForShop(shop);
            if (checkAppInstalled(context, pckNameForShop)) {
                return pckNameForShop;
            }
        }
        return "";
    }


    /**
     * A non-empty fixedShop is used as the package name exactly as given, with no installed check;
     * if no app can take the pinned intent, startActivity throws and the catch drops it.
     */
    public static void openShop(Context context, String fixedShop) {
        try {
            String patchshop;
            if (!TextUtils.isEmpty(fixedShop)) {
                patchshop = fixedShop;
            } else {
                patchshop = getPlatformChannelPkgName(context);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri url = Uri.parse("market://details?id=" + context.getPackageName());
            if (!TextUtils.isEmpty(patchshop)) {
                intent.setPackage(patchshop);
            }
            intent.setData(url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception ignore) {
        }
    }


    /**
     * 判断APP是否安装
     */
    private static boolean checkAppInstalled(Context context, String pkgName) {
        // This check runs before the try, so a null name throws instead of returning false.
        if (pkgName.isEmpty()) {
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(pkgName, 0);
            // A package that exists but is disabled counts as not installed; a missing one throws
            // NameNotFoundException and also gives false.
            if (info.enabled) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }


    /**
     * 获取应用渠道名
     *
     * @return 若获取失败，则返回空；
     */
    private static String getAppChannelNAME(final Context ctx) {
        if (ctx == null) {
            return "";
        }
        String channelName = "";
        try {
            final PackageManager pm = ctx.getApplicationContext()
                    .getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    // Gives null, not "", when the metadata bundle exists but lacks this key.
                    channelName = appInfo.metaData.getString("CHANNEL_NAME");
                }
            }
        } catch (Exception ignore) {
        }
        return channelName;
    }
}
