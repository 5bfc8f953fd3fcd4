/*
 * Answers whether a phone number is known, either in the device contacts provider or in the app's
 * own tag table. The table lookups read every row through DBUtil.getTagsFromDB with "#", which
 * applies no filter and sorts newest first, so both the -DEF- and -IGN- marker rows are included.
 * Numbers are matched in memory with PhoneNumberUtils.compare, so differently formatted forms of
 * one number can still match. The first matching row in that newest-first order decides the
 * answer.
 */
package com.apps.sreeni.qcktag.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.apps.sreeni.qcktag.beans.QckTagBean;

import java.util.Iterator;
import java.util.List;

public class ContactsUtil
{
    /**
     * Return codes of isExistingTag; NOT_IN_DB is the answer when no stored number matches.
     */
    public static int NOT_IN_DB         = 1;
    public static int IN_DB_DEFAULT_TAG = 2;
    public static int IN_DB_VALID_TAG   = 3;
    public static int IN_DB_IGNORE      = 4;
    /**
     * Queries PhoneLookup with the number URI-encoded into the filter path and returns true as
     * soon as one contact row exists; the projected columns are never read.
     */
    public static boolean contactExists(Context context, String number)
    {
        /// number is the phone number
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        String[] mPhoneNumberProjection = {
            ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME
        };

        Cursor cur = context.getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
        try
        {
            if (cur.moveToFirst()){
                return true;
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return false;
    }


    /**
     * Walks rows newest first and stops at the first one whose number compares equal. A -DEF- tag
     * gives IN_DB_DEFAULT_TAG, -IGN- gives IN_DB_IGNORE and any other tag gives IN_DB_VALID_TAG.
     * Example: if the rows for a number are ("-IGN-", newer) and ("Taxi driver", older), the
     * result is IN_DB_IGNORE. A null list or no match gives NOT_IN_DB.
     */
    public static int isExistingTag(Context context,String number)
    {
        List<QckTagBean> myBeans = DBUtil.getTagsFromDB(context, "#");
        if (myBeans != null && !myBeans.isEmpty())
        {
            for (Iterator<QckTagBean> iterator = myBeans.iterator(); iterator.hasNext(); ) {
                QckTagBean bean = iterator.next();
                if (PhoneNumberUtils.compare(number, bean.getPhoneNumber()) && "-DEF-".equals(bean.getTag()))
                {
                    return IN_DB_DEFAULT_TAG;
                }else if (PhoneNumberUtils.compare(number, bean.getPhoneNumber()) && "-IGN-".equals(bean.getTag()))
                {
                    return IN_DB_IGNORE;
                }else if (PhoneNumberUtils.compare(number,bean.getPhoneNumber()))
                {
                    return IN_DB_VALID_TAG;
                }
            }
        }
        return NOT_IN_DB;
    }
    /**
     * Returns the stored tag of the newest matching row as it is, so the result can be the -DEF-
     * or -IGN- marker. Returns null when nothing matches or the table is empty.
     */
    public static String getTagForPhoneNumberInexact(Context context,String number)
    {
        List<QckTagBean> myBeans = DBUtil.getTagsFromDB(context, "#");
        if (myBeans != null && !myBeans.isEmpty())
        {
            for (Iterator<QckTagBean> iterator = myBeans.iterator(); iterator.hasNext(); ) {
                QckTagBean bean = iterator.next();
                if (PhoneNumberUtils.compare(number, bean.getPhoneNumber()))
                {
                    return bean.getTag();
                }
            }
        }
        return null;
    }
}
