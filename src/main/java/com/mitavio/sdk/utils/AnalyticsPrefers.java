/*
 * Stores and reads user identifiers, a tracking network name and two consent flags as static
 * get/set pairs on one private SharedPreferences file. A missing string reads as "" and a missing
 * flag as false. Writes go through apply, so they update the in-memory values at once and reach
 * disk in the background.
 */
package com.mitavio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AnalyticsPrefers {

    private static final String USER_PROPERTY_FILE = "Analytics_User_property";
    private static final String TRACK_NETWORK = "TRACK_NETWORK";
    private static final String USER_IDFA = "USER_IDFA";
    private static final String OAID_NETWORK = "KK_OAID_NETWORK";
    private static final String GPS_ADID_NETWORK = "KK_GPS_ADID_NETWORK";
    private static final String USER_GP_GAID = "KK_USER_GP_GAID";
    private static final String USER_GP_ADMOB_GDPR = "user_gp_admob_gdpr";
    private static final String USER_GP_MAX_GDPR = "user_gp_max_gdpr";
    /**
     * Going through the application context lets callers pass any Context and still reach the same
     * file.
     */
    private static SharedPreferences getSharedPreferences(Context context){
        Context appContext = context.getApplicationContext();
        return appContext.getSharedPreferences(USER_PROPERTY_FILE, Context.MODE_PRIVATE);
    }

    /**
     * A null network removes the key, as putString with null does, so the getter then returns "".
     */
    public static void setTrackNetwork(Context context, String network) {
        getSharedPreferences(context).edit().putString(TRACK_NETWORK, network).apply();
    }

    public static String getTrackNetwork(Context context) {
        return getSharedPreferences(context).getString(TRACK_NETWORK, "");
    }

    public static void setUserIDFA(Context context, String idfa) {
        getSharedPreferences(context).edit().putString(USER_IDFA, idfa).apply();
    }

    public static String getUserIDFA(Context context) {
        return getSharedPreferences(context).getString(USER_IDFA, "");
    }

    /**
     * An empty or null OAID is ignored, so a blank value never clears one already stored;
     * setGpsAdId follows the same rule.
     */
    public static void setUserOAID(Context context, String oaid) {
        if (TextUtils.isEmpty(oaid)) {
            return;
        }
        getSharedPreferences(context).edit().putString(OAID_NETWORK, oaid).apply();
    }

    public static String getUserOAID(Context context) {
        return getSharedPreferences(context).getString(OAID_NETWORK, "");
    }

    public static void setGpsAdId(Context context, String adId){
        if (TextUtils.isEmpty(adId)){
            return;
        }
        getSharedPreferences(context).edit().putString(GPS_ADID_NETWORK, adId).apply();
    }

    public static String getGpsAdId(Context context) {
        return getSharedPreferences(context).getString(GPS_ADID_NETWORK, "");

    }

    /**
     * Unlike setGpsAdId, this setter stores empty values as given.
     */
    public static void setUserGAID(Context context, String gpsAid) {
        getSharedPreferences(context).edit().putString(USER_GP_GAID, gpsAid).apply();
    }

    public static String getUserGAID(Context context) {
        return getSharedPreferences(context).getString(USER_GP_GAID, "");

    }

    public static void setUserAdmobGDPR(Context context, boolean consent) {
        getSharedPreferences(context).edit().putBoolean(USER_GP_ADMOB_GDPR, consent).apply();
    }

    /**
     * Reads false until setUserAdmobGDPR has stored a value; the Max flag below behaves the same
     * way.
     */
    public static boolean getUserAdmobGDPR(Context context) {
        return getSharedPreferences(context).getBoolean(USER_GP_ADMOB_GDPR, false);
    }

    public static void setUserMaxGDPR(Context context, boolean consent) {
        getSharedPreferences(context).edit().putBoolean(USER_GP_MAX_GDPR, consent).apply();
    }

    public static boolean getUserMaxGDPR(Context context) {
        return getSharedPreferences(context).getBoolean(USER_GP_MAX_GDPR, false);
    }

}
