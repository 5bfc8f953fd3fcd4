/*
 * Keeps the app's settings and short-lived call state in the default SharedPreferences through
 * static getters and setters, so the class itself holds no state. Each method looks up the store
 * from the given Context and reads or writes one key with a fixed default. The call-tracking group
 * stores a number, a shared call time and an in-progress flag, and another part of the app reads
 * them back later. getAllPreferences and setAllPreferences copy the same eleven settings to and
 * from a QckTagPreferences bean as one unit.
 */
package com.apps.sreeni.qcktag.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.apps.sreeni.qcktag.beans.QckTagPreferences;
import com.apps.sreeni.qcktag.constants.QckTagConstants;

/**
 * Has only static members, so any Context, such as an activity, service or receiver, can read or
 * write the same keys without creating an instance.
 */
public class SharedPreferenceHelper {
    /**
     * The gravity is stored as a string under sp_caller_id_gravity, and only the value "1" counts
     * as top; "2" or any other stored string reads as not top in isShowCallerIdAtTop.
     */
    public static final String CALLER_ID_GRAVITY_TOP = "1";
    public static final String CALLER_ID_GRAVITY_BOTTOM = "2";

    public static boolean isNotification(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns true until the key has been written, so a fresh install reports notification
        // mode.
        return sharedPref.getBoolean("sp_popup_vs_notification", true);
    }

    public static void setDriveSync(Context context, boolean isDriveSync) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously before it returns, and every setter in this class follows
        // that pattern. Its boolean result is not passed back to the caller.
        sharedPref.edit().putBoolean("sp_enable_drive_sync", isDriveSync).commit();
    }

    public static boolean getDriveSync(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("sp_enable_drive_sync", false);
    }

    public static void setLastModTime(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The stamp is the current UTC time as text from DateUtil. setAllPreferences can later
        // overwrite it with whatever date the bean carries.
        String modDate = DateUtil.getUTCdatetimeAsString();
        sharedPref.edit().putString("sp_last_mod_time", modDate).commit();
    }

    public static String getLastModTime(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null if no stamp has been written, and getAllPreferences passes that null into
        // the bean unchanged.
        return sharedPref.getString("sp_last_mod_time", null);
    }

    public static void setDriveResourceID(Context context, String resourceID) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString("sp_drive_resource_id", resourceID).commit();
    }

    public static String getDriveResourceID(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null until a Drive resource id has been saved.
        return sharedPref.getString("sp_drive_resource_id", null);
    }

    public static void setFirstLaunch(Context context, boolean isFirstLaunch) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean("sp_first_launch", isFirstLaunch).commit();
    }

    public static boolean isFirstLaunch(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the app counts as being on its first launch until some caller
        // stores false.
        return sharedPref.getBoolean("sp_first_launch", true);
    }

    public static boolean isUnknownNumbersOnly(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("sp_only_unknown_numbers", true);
    }

    public static boolean isTagAll(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("sp_tag_all", true);
    }

    public static boolean isShowKeyboard(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("sp_auto_show_keyboard", true);
    }

    public static boolean isWearEnabled(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("sp_wear_notifications", false);
    }

    public static boolean isShowSeparateNotifications(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("sp_separate_notif", true);
    }

    public static boolean isShowCallerId(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("sp_caller_id_enabled", true);
    }

    public static boolean isAnimateCallerId(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("sp_caller_id_animate", true);
    }

    public static boolean isTagSMS(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("sp_tag_sms", true);
    }

    public static void setTagSMS(Context context, boolean isTagSMS) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean("sp_tag_sms", isTagSMS).commit();
    }

    public static boolean isAutoTag(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("sp_auto_tag", true);
    }

    public static void setAutoTag(Context context, boolean isAutoTag) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean("sp_auto_tag", isAutoTag).commit();
    }

    public static int getCallerIdPosition(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The position is stored as a string and parsed here. If the key is absent, the default
        // "200" gives 200. Integer.valueOf throws NumberFormatException if the stored text is not
        // a decimal integer.
        return Integer.valueOf(sharedPref.getString("sp_caller_id_position", 200+""));
    }

    public static int getAutoRemoveNotifyTime(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // If the key is absent, the default "0" parses to 0.
        return Integer.valueOf(sharedPref.getString("sp_auto_remove_notification", 0 + ""));
    }

    public static void setSortOption(Context context, int sortOption) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The sort option is stored as an int, unlike the caller-id position, which is stored as a
        // string.
        sharedPref.edit().putInt("sp_sort_option", sortOption).commit();
    }

    public static int getSortOption(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // If nothing has been stored, the default is the newest-first constant.
        return sharedPref.getInt("sp_sort_option", QckTagConstants.SORT_OPTION_NEWEST_FIRST);
    }

    public static boolean isShowCallerIdAtTop(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key falls back to the top constant, so by default the caller id shows at the
        // top.
        String callerIdGravity = sharedPref.getString("sp_caller_id_gravity", CALLER_ID_GRAVITY_TOP);
        return CALLER_ID_GRAVITY_TOP.equals(callerIdGravity);
    }

    public static boolean isOutgoingInProgress(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("sp_outgoing_progress", false);
    }

    public static boolean isIncomingInProgress(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("sp_incoming_progress", false);
    }

    public static String getOutgoingNumber(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string, not null, when no outgoing number has been stored; the incoming
        // getter below does the same.
        return sharedPref.getString("sp_outgoing_number", "");
    }

    public static String getIncomingNumber(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("sp_incoming_number", "");
    }

    public static void setIncomingNumber(Context context, String incomingNumber) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString("sp_incoming_number", incomingNumber).commit();
    }

    public static void setOutgoingNumber(Context context, String outgoingNumber) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putString("sp_outgoing_number", outgoingNumber).commit();
    }

    public static void setCallTime(Context context, String callTime) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Incoming and outgoing calls share this one sp_call_time key, so whichever details were
        // written last determine the value.
        sharedPref.edit().putString("sp_call_time", callTime).commit();
    }

    public static String getCallTime(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("sp_call_time", "");
    }

    public static void setOutgoingInd(Context context, boolean isOutgoing) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean("sp_outgoing_progress", isOutgoing).commit();
    }

    public static void setIncomingInd(Context context, boolean isIncoming) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit().putBoolean("sp_incoming_progress", isIncoming).commit();
    }

    public static void setIncomingDetails(Context context, String incomingNumber, String callTime) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor batches the number, the time and the in-progress flag into a single commit,
        // so all three change together. setIncomingInd(context, false) clears only the flag and
        // leaves the number and time stored.
        sharedPref.edit().putString("sp_incoming_number", incomingNumber)
                .putString("sp_call_time", callTime)
                .putBoolean("sp_incoming_progress", true)
                .commit();
    }

    public static void setOutgoingDetails(Context context, String outgoingNumber, String callTime) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Same batching as the incoming case, but it sets the outgoing flag. Because sp_call_time
        // is shared, this overwrites any time saved for an incoming call.
        sharedPref.edit().putString("sp_outgoing_number", outgoingNumber)
                .putString("sp_call_time", callTime)
                .putBoolean("sp_outgoing_progress", true)
                .commit();
    }

    /**
     * Reuses the single-key getters so the bean gets the same defaults as direct reads. The
     * position goes from string to int and back: a stored "350" becomes 350 and then "350". The
     * bean does not carry the sort option, auto tag, separate notifications, auto-remove time,
     * Drive sync, first launch or any call state.
     */
    public static QckTagPreferences getAllPreferences(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        QckTagPreferences prefBean = new QckTagPreferences();
        prefBean.setAnimateCallerID(isAnimateCallerId(context));
        // There is no getter that returns the raw gravity string, so the key is read here with the
        // same top default that isShowCallerIdAtTop uses.
        prefBean.setCallerIdGravity(sharedPref.getString("sp_caller_id_gravity", CALLER_ID_GRAVITY_TOP));
        prefBean.setCallerIdPosition(String.valueOf(getCallerIdPosition(context)));
        prefBean.setEnableCallerId(isShowCallerId(context));
        prefBean.setShowKB(isShowKeyboard(context));
        prefBean.setShowNotifications(isNotification(context));
        prefBean.setTagAll(isTagAll(context));
        prefBean.setUnknownOnly(isUnknownNumbersOnly(context));
        prefBean.setWearEnabled(isWearEnabled(context));
        prefBean.setTagSMS(isTagSMS(context));
        prefBean.setLastModDate(getLastModTime(context));
        return prefBean;
    }

    /**
     * Writes the same eleven keys that getAllPreferences reads, all in one commit, so a bean from
     * one store can be applied to another. A null string in the bean removes that key on Android,
     * and the matching getter then falls back to its default.
     */
    public static void setAllPreferences(Context context, QckTagPreferences prefs) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPref.edit()
                .putBoolean("sp_popup_vs_notification", prefs.isShowNotifications())
                .putBoolean("sp_auto_show_keyboard", prefs.isShowKB())
                .putBoolean("sp_wear_notifications", prefs.isWearEnabled())
                .putBoolean("sp_caller_id_enabled", prefs.isEnableCallerId())
                .putBoolean("sp_caller_id_animate", prefs.isAnimateCallerID())
                .putString("sp_caller_id_position", prefs.getCallerIdPosition())
                .putString("sp_caller_id_gravity", prefs.getCallerIdGravity())
                .putBoolean("sp_only_unknown_numbers", prefs.isUnknownOnly())
                .putBoolean("sp_tag_sms", prefs.isTagSMS())
                .putBoolean("sp_tag_all", prefs.isTagAll())
                .putString("sp_last_mod_time", prefs.getLastModDate())
                .commit();
    }
}
