/*
 * Converts a QckTagBackup, which holds preferences and a list of tag beans, to a JSON string and
 * back. It also reports whether external storage can be written or read. The JSON has a
 * "preferences" object keyed by the JSON_NAME_NAME_* constants and an optional "tags" array whose
 * objects use the JSON_NAME_TAG_* keys. getBackupFromJSON reads the same keys that getBackupJSON
 * writes. Both converters return null on a JSONException.
 */
package com.apps.sreeni.qcktag.util;

import android.os.Environment;

import com.apps.sreeni.qcktag.beans.QckTagBackup;
import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.beans.QckTagPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil
{

    /**
     * Keys inside the "preferences" object. Renaming one means existing backups lose that setting
     * on restore, because a missing key is skipped.
     */
    public static final String JSON_NAME_NAME_CALLER_ID_ANIMATE = "sp_caller_id_animate";
    public static final String JSON_NAME_NAME_CALLER_ID_ENABLED = "sp_caller_id_enabled";
    public static final String JSON_NAME_NAME_CALLER_ID_GRAVITY = "sp_caller_id_gravity";
    public static final String JSON_NAME_NAME_CALLER_ID_POSITION= "sp_caller_id_position";
    public static final String JSON_NAME_NAME_SHOW_KEYB = "sp_auto_show_keyboard";
    public static final String JSON_NAME_NAME_SHOW_NOTIF = "sp_popup_vs_notification";
    public static final String JSON_NAME_NAME_TAG_ALL = "sp_tag_all";
    public static final String JSON_NAME_NAME_UNKNOWN_ONLY = "sp_only_unknown_numbers";
    public static final String JSON_NAME_NAME_WEAR_NOTIF = "sp_wear_notifications";
    public static final String JSON_NAME_NAME_TAG_SMS = "sp_tag_sms";
    public static final String JSON_NAME_NAME_LAST_MOD = "sp_last_mod_time";

    /**
     * Keys of each object in the "tags" array; on restore every one of them is required.
     */
    public static final String JSON_NAME_TAG_NAME = "tag";
    public static final String JSON_NAME_TAG_TIME = "time";
    public static final String JSON_NAME_TAG_NUMBER = "number";
    public static final String JSON_NAME_TAG_POSITION = "position";
    public static final String JSON_NAME_TAG_INOUT = "inout";


    /**
     * True only for MEDIA_MOUNTED, so a read-only mount counts as not writable.
     */
    public static boolean isExternalStorageWritable(){

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Also accepts a read-only mount, because reading is enough here.
     */
    public static boolean isExternalStorageReadable(){

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
    /**
     * Writes eleven preference values into "preferences", then one object per bean into "tags".
     * Returns null if any put throws JSONException.
     */
    public static String getBackupJSON(QckTagBackup backupPrefs)
    {
        String myJSON = null;
        try {
            JSONObject backupRecord = new JSONObject();
            JSONObject backupPref = new JSONObject();
            backupPref.put(JSON_NAME_NAME_CALLER_ID_ANIMATE,backupPrefs.getPreferences().isAnimateCallerID());
            backupPref.put(JSON_NAME_NAME_CALLER_ID_ENABLED,backupPrefs.getPreferences().isEnableCallerId());
            backupPref.put(JSON_NAME_NAME_CALLER_ID_GRAVITY,backupPrefs.getPreferences().getCallerIdGravity());
            backupPref.put(JSON_NAME_NAME_CALLER_ID_POSITION,backupPrefs.getPreferences().getCallerIdPosition());
            backupPref.put(JSON_NAME_NAME_SHOW_KEYB,backupPrefs.getPreferences().isShowKB());
            backupPref.put(JSON_NAME_NAME_SHOW_NOTIF,backupPrefs.getPreferences().isShowNotifications());
            backupPref.put(JSON_NAME_NAME_TAG_ALL,backupPrefs.getPreferences().isTagAll());
            backupPref.put(JSON_NAME_NAME_UNKNOWN_ONLY,backupPrefs.getPreferences().isUnknownOnly());
            backupPref.put(JSON_NAME_NAME_WEAR_NOTIF,backupPrefs.getPreferences().isWearEnabled());
            backupPref.put(JSON_NAME_NAME_TAG_SMS,backupPrefs.getPreferences().isTagSMS());
            backupPref.put(JSON_NAME_NAME_LAST_MOD,backupPrefs.getPreferences().getLastModDate());
            backupRecord.put("preferences",backupPref);
            // A null or empty bean list leaves out the "tags" key entirely instead of writing an
            // empty array; restore treats both the same way.
            if (backupPrefs.getBeans() != null && !backupPrefs.getBeans().isEmpty())
            {
                JSONArray tagList = new JSONArray();
                for (Iterator<QckTagBean> iterator = backupPrefs.getBeans().iterator(); iterator.hasNext(); ) {
                    QckTagBean bean = iterator.next();
                    JSONObject theBean = new JSONObject();
                    theBean.put(JSON_NAME_TAG_NAME, bean.getTag());
                    theBean.put(JSON_NAME_TAG_INOUT, bean.getInOutFlag());
                    theBean.put(JSON_NAME_TAG_NUMBER, bean.getPhoneNumber());
                    // Position is written as an int-valued field and read back with getInt.
                    theBean.put(JSON_NAME_TAG_POSITION, bean.getPosition());
                    theBean.put(JSON_NAME_TAG_TIME, bean.getDate());
                    tagList.put(theBean);

                }
                backupRecord.put("tags",tagList);
            }
            // Compact output with no indentation.
            myJSON = backupRecord.toString();

        }catch (JSONException e)
        {
        }

        return myJSON;
    }
    /**
     * Starts from a backup holding default QckTagPreferences and an empty bean list, then
     * overwrites only the preference keys that are present and not null. This lets a backup that
     * lacks some keys still load. Tag objects get no such leniency: a missing field throws, and
     * the whole result becomes null. A missing "preferences" object also gives null.
     */
    public static QckTagBackup getBackupFromJSON(String json)
    {
        QckTagBackup myReturn = null;
        try
        {
            myReturn = new QckTagBackup();
            QckTagPreferences mPrefs = new QckTagPreferences();
            List<QckTagBean> myBeans = new ArrayList<QckTagBean>();
            myReturn.setPreferences(mPrefs);
            myReturn.setBeans(myBeans);
            JSONObject ajson = new JSONObject(json);
            JSONObject apref = ajson.getJSONObject("preferences");
            // isNull is true for both an absent key and an explicit JSON null, so either one keeps
            // the default value.
            if (!apref.isNull(JSON_NAME_NAME_WEAR_NOTIF))
                mPrefs.setWearEnabled(apref.getBoolean(JSON_NAME_NAME_WEAR_NOTIF));
            if (!apref.isNull(JSON_NAME_NAME_UNKNOWN_ONLY))
                mPrefs.setUnknownOnly(apref.getBoolean(JSON_NAME_NAME_UNKNOWN_ONLY));
            if (!apref.isNull(JSON_NAME_NAME_TAG_ALL))
                mPrefs.setTagAll(apref.getBoolean(JSON_NAME_NAME_TAG_ALL));
            if (!apref.isNull(JSON_NAME_NAME_SHOW_NOTIF))
                mPrefs.setShowNotifications(apref.getBoolean(JSON_NAME_NAME_SHOW_NOTIF));
            if (!apref.isNull(JSON_NAME_NAME_CALLER_ID_ANIMATE))
                mPrefs.setAnimateCallerID(apref.getBoolean(JSON_NAME_NAME_CALLER_ID_ANIMATE));
            if (!apref.isNull(JSON_NAME_NAME_CALLER_ID_GRAVITY))
                mPrefs.setCallerIdGravity(apref.getString(JSON_NAME_NAME_CALLER_ID_GRAVITY));
            if (!apref.isNull(JSON_NAME_NAME_CALLER_ID_POSITION))
                mPrefs.setCallerIdPosition(apref.getString(JSON_NAME_NAME_CALLER_ID_POSITION));
            if (!apref.isNull(JSON_NAME_NAME_CALLER_ID_ENABLED))
                mPrefs.setEnableCallerId(apref.getBoolean(JSON_NAME_NAME_CALLER_ID_ENABLED));
            if (!apref.isNull(JSON_NAME_NAME_SHOW_KEYB))
                mPrefs.setShowKB(apref.getBoolean(JSON_NAME_NAME_SHOW_KEYB));
            if (!apref.isNull(JSON_NAME_NAME_TAG_SMS))
                mPrefs.setTagSMS(apref.getBoolean(JSON_NAME_NAME_TAG_SMS));
            if (!apref.isNull(JSON_NAME_NAME_LAST_MOD))
                mPrefs.setLastModDate(apref.getString(JSON_NAME_NAME_LAST_MOD));
            // If "tags" is absent, the restored backup keeps an empty list rather than null.
            if (!ajson.isNull("tags"))
            {
                JSONArray atags = ajson.getJSONArray("tags");
                if(atags!=null)
                {
                    for (int i = 0; i < atags.length(); i++)
                    {
                        QckTagBean myBean = new QckTagBean();
                        JSONObject theBean = atags.getJSONObject(i);
                myBean.setDate(theBean.getString(JSON_NAME_TAG_TIME));
                myBean.setInOutFlag(theBean.getString(JSON_NAME_TAG_INOUT));
                myBean.setTag(theBean.getString(JSON_NAME_TAG_NAME));
                myBean.setPhoneNumber(theBean.getString(JSON_NAME_TAG_NUMBER));
                myBean.setPosition(theBean.getInt(JSON_NAME_TAG_POSITION));
                myBeans.add(myBean);
                }
                }

            }
        }catch (JSONException e)
        {
            // Any parse error discards the partly built backup.
            myReturn = null;
        }

        return myReturn;
    }

}
