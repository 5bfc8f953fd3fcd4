/*
 * Reads and writes the QckTag table, whose columns are tag, number, inoutflag and date. Each
 * method creates its own QckTagSQLHelper and closes it before returning, so no database handle is
 * shared between calls. The tag values "-DEF-" and "-IGN-" act as markers that the queries include
 * or exclude explicitly; updateUntaggedTag overwrites -DEF- rows with real tags, and getIgnoreList
 * returns the -IGN- rows. Every writing method calls performActionsOnModify in its finally block,
 * even when the write threw. Errors are caught rather than rethrown: writes return -1, and list
 * reads return null, which is also what they return for an empty result.
 */
package com.apps.sreeni.qcktag.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.constants.QckTagConstants;
import com.apps.sreeni.qcktag.db.QckTagSQLHelper;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class DBUtil {
    /**
     * Inserts one row and returns the new row id from SQLiteDatabase.insert. It returns -1 if
     * insert reports failure or an exception is caught; in both cases the finally block still
     * closes the helper and records the modification time.
     */
    public static long saveTagToDB(Context context, String tagName, String phoneNumber, String inOutFlag,
                                   String callTime)
    {
        QckTagSQLHelper helper = new QckTagSQLHelper(context);
        // -1 is also SQLiteDatabase.insert's own failure value, so callers check one value for
        // both kinds of failure.
        long myReturn = -1;
        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("tag", tagName);
            values.put("number", phoneNumber);
            values.put("inoutflag",inOutFlag);
            values.put("date", callTime);
            myReturn = db.insert("QckTag",null,values);
        }
        catch (Exception e) {
            return myReturn;
        }
        finally {
            if (helper != null) {
                helper.close();
                // Runs after the helper is closed and regardless of whether the insert succeeded.
                performActionsOnModify(context);
            }
        }
        return myReturn;
    }

    /**
     * Shared hook for all write paths; it only stamps the last-modified time through
     * SharedPreferenceHelper.
     */
    private static void performActionsOnModify(Context context)
    {
        SharedPreferenceHelper.setLastModTime(context);
    }

    /**
     * Deletes the rows whose tag and number both match the bean and returns the count, or -1 on
     * exception. The comparison is LIKE, so a % or _ in either value acts as a wildcard, and
     * SQLite's LIKE ignores ASCII case; for example, the tag "taxi%" would also match "Taxi
     * driver".
     */
    public static int deleteTagFromDB(Context context, QckTagBean tag)
    {
        QckTagSQLHelper helper = new QckTagSQLHelper(context);
        int myReturn = -1;
        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            String selection = "tag LIKE ? AND number LIKE ?";
            String[] selectionArgs = { tag.getTag(), tag.getPhoneNumber() };
            myReturn = db.delete("QckTag", selection, selectionArgs);
        }
        catch (Exception e) {
            return myReturn;
        }
        finally {
            if (helper != null) {
                helper.close();
                performActionsOnModify(context);
            }
        }
        return myReturn;
    }

    /**
     * Turns the -DEF- rows of the bean's number into a real tag by overwriting tag, inoutflag and
     * date. Rows for that number with any other tag are left unchanged. Returns the number of rows
     * updated, which is 0 when the number has no -DEF- row, or -1 on exception.
     */
    public static int updateUntaggedTag(Context context, QckTagBean tag)
    {
        QckTagSQLHelper helper = new QckTagSQLHelper(context);
        int myReturn = -1;
        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            String selection = "tag LIKE ? AND number LIKE ?";
            String[] selectionArgs = { "-DEF-", tag.getPhoneNumber() };
            ContentValues values = new ContentValues();
            values.put("tag", tag.getTag());
            values.put("inoutflag", tag.getInOutFlag());
            values.put("date", tag.getDate());
            myReturn = db.update("QckTag",values,selection, selectionArgs);

        }
        catch (Exception e) {
            return myReturn;
        }
        finally {
            if (helper != null) {
                helper.close();
                performActionsOnModify(context);
            }
        }
        return myReturn;

    }

    /**
     * Deletes every row except -IGN- rows, so the ignore list survives. Rows whose tag is NULL
     * also survive, because NULL <> ? is never true in SQL. Returns the count deleted, or -1 on
     * exception.
     */
    public static int removeAllTags(Context context)
    {
        QckTagSQLHelper helper = new QckTagSQLHelper(context);
        int myReturn = -1;
        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            String selection = "tag <> ?";
            String[] selectionArgs = { "-IGN-" };
            myReturn = db.delete("QckTag", selection, selectionArgs);

        }
        catch (Exception e) {
            return myReturn;
        }
        finally {
            if (helper != null) {
                helper.close();
                performActionsOnModify(context);
            }
        }
        return myReturn;

    }

    /**
     * Counts rows whose tag is not -IGN-, so -DEF- rows are included in the count. The projection
     * and sort order have no effect on the count.
     */
    public static int getNumberOfTags(Context context)
    {
        // Returned unchanged if the query throws.
        int myReturn = 1000;
        QckTagSQLHelper helper = new QckTagSQLHelper(context);
        Cursor c = null;
        try
        {
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] projection = {  "tag",
                    "number",
                    "inoutflag",
                    "date" };

            String sortOrder = "date DESC";
            String selection = "tag <> ?";
            String[] selectionArgs = {"-IGN-" };


            c = db.query(
                    "QckTag",  // The table to query
                    projection,               // The columns to return
                    selection,                                // The columns for the WHERE clause
                    selectionArgs,                            // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    sortOrder                                 // The sort order
            );

            if (c != null)
            {
                myReturn = c.getCount();
            }

        }
        catch (Exception e) {
            return myReturn;
        }
        finally {

            if (c != null) {
                c.close();
            }
            if (helper != null) {
                helper.close();
            }
        }

        return myReturn;
    }

    /**
     * Matches the number by exact text, unlike the PhoneNumberUtils.compare matching in
     * ContactsUtil, and skips both marker rows. The query has no ORDER BY, so when several rows
     * match, SQLite decides which tag comes back. Returns null when there is no match or an error
     * occurs.
     */
    public static String getTagForPhone(Context context, String phoneNumber)
    {
        String myReturn = null;
        QckTagSQLHelper helper = new QckTagSQLHelper(context);
        Cursor c = null;
        try
        {
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] projection = {  "tag" };


            String selection = "number = ? AND " +
                    "tag <> ? AND " +
                    "tag <> ?";
            String[] selectionArgs = { phoneNumber,"-DEF-",
                    "-IGN-"  };


            c = db.query(
                    "QckTag",  // The table to query
                    projection,               // The columns to return
                    selection,                                // The columns for the WHERE clause
                    selectionArgs,                            // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    null                                 // The sort order
            );

            if (c != null)
            {
                // Only the first row returned is read.
                if (c.moveToNext()) {
                    myReturn = c.getString(
                            c.getColumnIndexOrThrow("tag"));

                }
            }

        }
        catch (Exception e) {
            return myReturn;
        }
        finally {

            if (c != null) {
                c.close();
            }
            if (helper != null) {
                helper.close();
            }
        }

        return myReturn;
    }
    /**
     * Same query using the newest-first sort.
     */
    public static List<QckTagBean> getTagsFromDB(Context context,String searchTag)
    {
        return getTagsFromDB(context, searchTag, QckTagConstants.SORT_OPTION_NEWEST_FIRST);
    }


    /**
     * Builds the WHERE clause from searchTag. "*" selects every row except -IGN-, so -DEF- rows
     * are included. "#" applies no WHERE, so both markers are included. Any other text is a
     * substring search, for example "cab" becomes "%cab%", and it excludes both markers. Returns
     * beans in the chosen order, or null when nothing matches or an error occurs, never an empty
     * list.
     */
    public static List<QckTagBean> getTagsFromDB(Context context, String searchTag, int nSortOrder)
    {
        List<QckTagBean> myReturn = null;
        QckTagSQLHelper helper = new QckTagSQLHelper(context);
        Cursor c = null;
        try
        {
            myReturn = new ArrayList<QckTagBean>();
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] projection = {  "tag",
                    "number",
                    "inoutflag",
                    "date" };

            /// Default is descending order of date.
            String sortOrder = "date DESC";

            // Any nSortOrder other than the two values checked keeps date DESC.
            if (QckTagConstants.SORT_OPTION_OLDEST_FIRST == nSortOrder)
            {
                sortOrder = "date ASC";
            } else if (QckTagConstants.SORT_OPTION_ALPHA == nSortOrder)
            {
                sortOrder = "LOWER(tag)  ASC";
            }

            String selection = null;
            String[] selectionArgs = null;

            if ("*".equals(searchTag))
            {
                // With no wildcard in the argument, NOT LIKE with NOCASE excludes -IGN- in any
                // letter case.
                selection = "tag NOT LIKE ? COLLATE NOCASE";
                selectionArgs = new String[] {"-IGN-" };
            } else if  (!"#".equals(searchTag))
            {
                // The trailing COLLATE NOCASE binds only to the last <> comparison; SQLite's LIKE
                // already ignores ASCII case by default.
                selection = "tag LIKE ?" + " AND " +
                        "tag <> ? AND " +
                        "tag <> ?" +
                        " COLLATE NOCASE";
                // searchTag is wrapped in % on both sides, and any % or _ inside it also acts as a
                // wildcard.
                selectionArgs = new String[] { "%"+searchTag+"%", "-DEF-",
                        "-IGN-"  };
            }

            c = db.query(
                    "QckTag",  // The table to query
                    projection,               // The columns to return
                    selection,                                // The columns for the WHERE clause
                    selectionArgs,                            // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    sortOrder                                 // The sort order
            );

            if (c != null)
            {
                while (c.moveToNext()) {
                    String tag = c.getString(
                            c.getColumnIndexOrThrow("tag"));
                    String phoneNo = c.getString(
                            c.getColumnIndexOrThrow("number"));
                    String date = c.getString(
                            c.getColumnIndexOrThrow("date"));
                    String inOutFlag = c.getString(
                            c.getColumnIndexOrThrow("inoutflag"));
                    QckTagBean bean = new QckTagBean();
                    bean.setTag(tag);
                    bean.setPhoneNumber(phoneNo);
                    bean.setInOutFlag(inOutFlag);
                    bean.setDate(date);
                    myReturn.add(bean);
                }
            }

            // An empty result is reported as null, the same value as an error.
            if  (myReturn.isEmpty())
                myReturn = null;
        }
        catch (Exception e) {
            return null;
        }
        finally {

            if (c != null) {
                c.close();
            }
            if (helper != null) {
                helper.close();
            }
        }

        return myReturn;
    }

    /**
     * Returns only the -IGN- rows, newest first, or null when there are none or an error occurs.
     * The match uses =, so the letter case of the marker matters here.
     */
    public static List<QckTagBean> getIgnoreList(Context context)
    {
        List<QckTagBean> myReturn = null;
        QckTagSQLHelper helper = new QckTagSQLHelper(context);
        Cursor c = null;
        try
        {
            myReturn = new ArrayList<QckTagBean>();
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] projection = {  "tag",
                    "number",
                    "inoutflag",
                    "date" };

            /// The list is in descending order of date.
            String sortOrder = "date DESC";
            String selection = "tag = ?";
            String[] selectionArgs = { "-IGN-"  };

            c = db.query(
                    "QckTag",  // The table to query
                    projection,               // The columns to return
                    selection,                                // The columns for the WHERE clause
                    selectionArgs,                            // The values for the WHERE clause
                    null,                                     // don't group the rows
                    null,                                     // don't filter by row groups
                    sortOrder                                 // The sort order
            );

            if (c != null)
            {
                while (c.moveToNext()) {
                    String tag = c.getString(
                            c.getColumnIndexOrThrow("tag"));
                    String phoneNo = c.getString(
                            c.getColumnIndexOrThrow("number"));
                    String date = c.getString(
                            c.getColumnIndexOrThrow("date"));
                    String inOutFlag = c.getString(
                            c.getColumnIndexOrThrow("inoutflag"));
                    QckTagBean bean = new QckTagBean();
                    bean.setTag(tag);
                    bean.setPhoneNumber(phoneNo);
                    bean.setInOutFlag(inOutFlag);
                    bean.setDate(date);
                    myReturn.add(bean);
                }
            }

            if  (myReturn.isEmpty())
                myReturn = null;
        }
        catch (Exception e) {
            return null;
        }
        finally {

            if (c != null) {
                c.close();
            }
            if (helper != null) {
                helper.close();
            }
        }

        return myReturn;
    }

    /**
     * Renames the tag from oldTag to the bean's tag, but only for the bean's phone number; date
     * and inoutflag are left as they are. Matching uses LIKE, as in deleteTagFromDB. Returns the
     * number of rows changed, or -1 on exception.
     */
    public static int updateExistingTag(Context context, QckTagBean tag,String oldTag)
    {
        QckTagSQLHelper helper = new QckTagSQLHelper(context);
        int myReturn = -1;
        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            String selection = "tag LIKE ? AND number LIKE ?";
            String[] selectionArgs = {oldTag, tag.getPhoneNumber() };
            ContentValues values = new ContentValues();
            values.put("tag", tag.getTag());
            myReturn = db.update("QckTag", values, selection, selectionArgs);

        }
        catch (Exception e) {
            return myReturn;
        }
        finally {
            if (helper != null) {
                helper.close();
                performActionsOnModify(context);
            }
        }
        return myReturn;


    }

    /**
     * Deletes every -DEF- row; because LIKE ignores ASCII case, -def- rows are deleted too.
     */
    public static int removeAllTagsUntagged(Context context)
    {
        QckTagSQLHelper helper = new QckTagSQLHelper(context);
        int myReturn = -1;
        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            String selection = "tag LIKE ?";
            String[] selectionArgs = { "-DEF-"  };
            myReturn = db.delete("QckTag", selection, selectionArgs);

        }
        catch (Exception e) {
            return myReturn;
        }
        finally {
            if (helper != null) {
                helper.close();
                performActionsOnModify(context);
            }
        }
        return myReturn;

    }


    /**
     * Inserts eight sample rows, three of them with the -DEF- marker. Each saveTagToDB call opens
     * and closes its own helper and stamps the modification time. GregorianCalendar months are
     * zero-based, so 6 means the seventh month.
     */
    public static void fakeData(Context context)
    {
        saveTagToDB(context,"USPS guy","+12025550115","IN",GeneralUtil.fromCalendar(new GregorianCalendar(2014,6,1,12,3,45)));
        saveTagToDB(context,"Alex's friend","+12025550160","OUT",GeneralUtil.fromCalendar(new GregorianCalendar(2014,6,1,10,2,45)));
        saveTagToDB(context,"-DEF-","+01164960616","OUT",GeneralUtil.fromCalendar(new GregorianCalendar(2014,6,1,10,5,45)));
        saveTagToDB(context,"-DEF-","+16465550142","OUT",GeneralUtil.fromCalendar(new GregorianCalendar(2014,6,1,10,6,45)));
        saveTagToDB(context,"Taxi driver","+12025550199","IN",GeneralUtil.fromCalendar(new GregorianCalendar(2014,5,14,1,20,45)));
        saveTagToDB(context,"Carpet cleaners","4960000","OUT",GeneralUtil.fromCalendar(new GregorianCalendar(2014,6,12,5,10,45)));
        saveTagToDB(context,"Support person","02079460173","IN",GeneralUtil.fromCalendar(new GregorianCalendar(2014,6,1,12,3,45)));
        saveTagToDB(context,"-DEF-","+14155550187","OUT",GeneralUtil.fromCalendar(new GregorianCalendar(2014,6,13,2,22,45)));

    }
}
