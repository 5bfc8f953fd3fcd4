/*
 * Stores the rating prompt's install time, launch count and agree flag in a private preferences
 * file named PREF_NAME. Every setter commits synchronously, so the value is written when the call
 * returns. Reads fall back to defaults: install time 0, launch count 0, agree flag true.
 * QckTagUIActivity reads and updates these values on each onCreate to decide whether to show the
 * prompt.
 */
package com.apps.sreeni.qcktag.util.apprate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The rating prompt's counters, in a preferences file of their own.
 */
public class PreferenceUtils {
    private static final String PREF_NAME = "qcktag_app_rate";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Clears the counters only; the app's settings are in another file.
     */
    public static void clearSharedPreferences(Context context) {
        getPreferences(context).edit().clear().commit();
    }

    public static void setAgreeShowDialog(Context context, boolean isAgree) {
        getPreferences(context).edit().putBoolean(AppRateConstants.PREF_KEY_IS_AGREE_SHOW_DIALOG, isAgree).commit();
    }

    public static boolean getIsAgreeShowDialog(Context context) {
        // Defaults to true, so the prompt can appear until setAgreeShowDialog(context, false) is
        // called.
        return getPreferences(context).getBoolean(AppRateConstants.PREF_KEY_IS_AGREE_SHOW_DIALOG, true);
    }

    /**
     * 0 until setInstallDate has run.
     */
    public static long getInstallDate(Context context) {
        return getPreferences(context).getLong(AppRateConstants.PREF_KEY_INSTALL_DATE, 0);
    }

    public static void setInstallDate(Context context) {
        // Stores milliseconds since the epoch, so callers compare it with
        // System.currentTimeMillis().
        getPreferences(context).edit().putLong(AppRateConstants.PREF_KEY_INSTALL_DATE, System.currentTimeMillis()).commit();
    }

    public static int getLaunchTimes(Context context) {
        return getPreferences(context).getInt(AppRateConstants.PREF_KEY_LAUNCH_TIMES, 0);
    }

    public static void setLaunchTimes(Context context, int launchTimes) {
        getPreferences(context).edit().putInt(AppRateConstants.PREF_KEY_LAUNCH_TIMES, launchTimes).commit();
    }
}
