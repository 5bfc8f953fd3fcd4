/*
 * Interface used purely as a holder of shared constants: every field is implicitly public static
 * final, so classes refer to them as QckTagConstants.X. The groups are tag markers, intent extra
 * keys, call-direction codes, SharedPreferences key names, sort-option codes and dialog argument
 * keys.
 */
package com.apps.sreeni.qcktag.constants;

public interface QckTagConstants {
    /**
     * "*" and SEARCH_ALL_TAGS_INCLUDING_IGNORE ("#") are two distinct markers; the second name
     * says it also covers entries tagged with IGNORE_TAG.
     */
    String SEARCH_ALL_TAGS = "*";
    String IGNORE_TAG = "-IGN-";
    String DEFAULT_TAG = "-DEF-";
    String ACTION_DELETE = "DELETE";
    String INTENT_EXTRA_TAG = "INTENT_EXTRA_TAG";
    String INTENT_EXTRA_ACTION = "INTENT_EXTRA_ACTION";
    String ACTION_IGNORE = "IGNORE";
    String INTENT_EXTRA_INOUT_FLAG = "INTENT_EXTRA_INOUT_FLAG";
    String INTENT_EXTRA_INOUT_CALL_TIME = "INTENT_EXTRA_INOUT_CALL_TIME";
    String INTENT_EXTRA_PHONE_NUMBER = "INTENT_EXTRA_PHONE_NUMBER";
    String INTENT_EXTRA_IS_EXISTING_TAG = "INTENT_EXTRA_IS_EXISTING_TAG";
    String INTENT_EXTRA_POSITION = "INTENT_EXTRA_POSITION";
    String INTENT_EXTRA_NOTIFY_ID = "INTENT_EXTRA_NOTIFY_ID";
    String EXTRA_VOICE_REPLY = "extra_voice_reply";
    /**
     * Three direction codes, not two, so any code testing the flag cannot treat it as a simple
     * in/out boolean.
     */
    String INOUT_FLAG_IN = "IN";
    String INOUT_FLAG_OUT = "OUT";
    String INOUT_FLAG_MANUAL = "MAN";
    int FREE_LIMIT = 6;
    /**
     * SharedPreferences values are found only by these exact strings; renaming a key leaves
     * settings saved under the old name unread.
     */
    String SHARED_PREF_NAME_TAG_ALL = "sp_tag_all";
    String SHARED_PREF_NAME_LAST_MOD_TIME = "sp_last_mod_time";
    String SHARED_PREF_NAME_INCOMING_IN_PROGRESS = "sp_incoming_progress";
    String SHARED_PREF_NAME_OUTGOING_IN_PROGRESS = "sp_outgoing_progress";
    String SHARED_PREF_NAME_INCOMING_NUMBER = "sp_incoming_number";
    String SHARED_PREF_NAME_OUTGOING_NUMBER = "sp_outgoing_number";
    String SHARED_PREF_NAME_CALL_TIME = "sp_call_time";
    String SHARED_PREF_NAME_DRIVE_SYNC = "sp_enable_drive_sync";
    String SHARED_PREF_NAME_DRIVE_RESOURCE_ID = "sp_drive_resource_id";
    String SHARED_PREF_NAME_AUTO_TAG = "sp_auto_tag";
    String SHARED_PREF_NAME_SHOW_NOTIF = "sp_popup_vs_notification";
    String SHARED_PREF_NAME_UNKNOWN_ONLY = "sp_only_unknown_numbers";
    String SHARED_PREF_NAME_IS_PRO = "sp_is_pro";
    String SHARED_PREF_NAME_SHOW_KEYB = "sp_auto_show_keyboard";
    String SHARED_PREF_NAME_WEAR_NOTIF = "sp_wear_notifications";
    String SHARED_PREF_NAME_CALLER_ID_ENABLED = "sp_caller_id_enabled";
    String SHARED_PREF_NAME_CALLER_ID_ANIMATE = "sp_caller_id_animate";
    String SHARED_PREF_NAME_CALLER_ID_POSITION = "sp_caller_id_position";
    String SHARED_PREF_NAME_CALLER_ID_GRAVITY = "sp_caller_id_gravity";
    String SHARED_PREF_NAME_SHOW_SEPARATE_NOTIFICATIONS = "sp_separate_notif";
    String SHARED_PREF_NAME_AUTO_REMOVE_NOTIFICATION = "sp_auto_remove_notification";
    String SHARED_PREF_NAME_FIRST_LAUNCH = "sp_first_launch";
    String DEFAULT_TAG_DESC = "Touch to tag";
    String SHARED_PREF_NAME_SORT_OPTION = "sp_sort_option";
    /**
     * Consecutive codes starting at 0, so they can serve directly as the checked index of a
     * single-choice list such as the one SortOptionsDialogFragment preselects from
     * SharedPreferenceHelper.getSortOption.
     */
    int SORT_OPTION_NEWEST_FIRST = 0;
    int SORT_OPTION_OLDEST_FIRST = 1;
    int SORT_OPTION_ALPHA = 2;
    /**
     * DialogHelper writes its bundle with the literals "DIALOG_TITLE" and "DIALOG_MESSAGE" instead
     * of these constants, so these values must stay identical to those literals.
     */
    String DIALOG_TITLE = "DIALOG_TITLE";
    String DIALOG_MESSAGE = "DIALOG_MESSAGE";
    String SEARCH_ALL_TAGS_INCLUDING_IGNORE = "#";
}
