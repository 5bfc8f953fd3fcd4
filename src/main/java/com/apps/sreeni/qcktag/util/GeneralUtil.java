package com.apps.sreeni.qcktag.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;

import com.apps.sreeni.qcktag.R;
import com.apps.sreeni.qcktag.beans.QckTagBackup;
import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.constants.QckTagConstants;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers for dates, sharing and restoring backups.
 */
public class GeneralUtil {
    private static final String TAG = "QckTag";
    /**
     * The separate paid app; while it is installed the free limit does not apply.
     */
    public static final String PRO_PACKAGE_NAME = "com.apps.sreeni.qcktagpro";
    /**
     * The stored date form: always UTC, so the text sorts in time order.
     */
    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static SimpleDateFormat getISOFormat() {
        SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String fromCalendar(Calendar calendar) {
        return getDateInISOFormat(calendar.getTime());
    }

    public static String getDateInISOFormat(Date date) {
        return getISOFormat().format(date);
    }

    /**
     * Text that is not in the stored form comes back unchanged.
     */
    public static String getFormattedDateString(String isoDate) {
        try {
            Date date = getISOFormat().parse(isoDate);
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
        } catch (Exception e) {
            return isoDate;
        }
    }

    public static void addToCalendar(Context context, String tag, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, tag);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, phoneNumber);
        context.startActivity(intent);
    }

    public static void showShareChooser(Context context, String tag, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, tag + " " + phoneNumber);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.title_share)));
    }

    public static boolean isProInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PRO_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Writes the backup's settings back, then its tags. Replace clears the stored tags first;
     * numbers still stored (all of them on a merge, the ignored ones on a replace) are skipped.
     * Without pro no tag is added once the free limit is reached.
     */
    public static void restoreBackup(Context context, QckTagBackup backup, boolean isMerge) {
        SharedPreferenceHelper.setAllPreferences(context, backup.getPreferences());
        if (!isMerge) {
            DBUtil.removeAllTags(context);
        }
        for (QckTagBean bean : backup.getBeans()) {
            if (ContactsUtil.isExistingTag(context, bean.getPhoneNumber()) != ContactsUtil.NOT_IN_DB) {
                continue;
            }
            if (!isProInstalled(context) && DBUtil.getNumberOfTags(context) >= QckTagConstants.FREE_LIMIT) {
                break;
            }
            DBUtil.saveTagToDB(context, bean.getTag(), bean.getPhoneNumber(), bean.getInOutFlag(), bean.getDate());
        }
    }

    public static void dumpIntent(Intent intent) {
        Log.d(TAG, "Intent action: " + intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Log.d(TAG, "Intent extra: " + key + " = " + extras.get(key));
            }
        }
    }
}
