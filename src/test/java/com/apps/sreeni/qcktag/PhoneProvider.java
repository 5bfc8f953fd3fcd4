/*
 * Serves two content authorities from one class: call-log queries go to an in-memory SQLite table
 * that tests fill with addCall, and every other query is treated as a contact phone lookup
 * answered from the contacts list. Both stores are static, so every registered instance shares
 * them. reset must run before addCall or a call-log query, because it is what creates the table.
 */
package com.apps.sreeni.qcktag;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What the phone supplies: its contacts (phone lookup) and its call log.
 */
public class PhoneProvider extends ContentProvider {
    /**
     * These are the numbers the phone knows as contacts. A lookup returns one row for each entry
     * that PhoneNumberUtils.compare finds equal to the asked number.
     */
    static final List<String> contacts = new ArrayList<>();
    static SQLiteDatabase callLog;

    static void reset() {
        contacts.clear();
        if (callLog != null) {
            callLog.close();
        }
        // create(null) gives an in-memory database. Closing the old one first drops the previous
        // test's calls.
        callLog = SQLiteDatabase.create(null);
        // The column names equal the CallLog.Calls constants NUMBER, CACHED_NAME, DATE and TYPE,
        // so the app's projections, selections and sort orders work unchanged.
        callLog.execSQL("create table calls (_id integer primary key, number text, name text, date integer, type integer)");
    }

    static void addCall(String number, String name, long date, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.TYPE, type);
        callLog.insert("calls", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            // The URI path is ignored, so every call-log URI reads the one table. The selection
            // and sortOrder pass straight to SQLite.
            return callLog.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
        }
        // The looked-up number is taken from the last path segment. Each row holds three values,
        // so addRow needs a projection of exactly three columns.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String contact : contacts) {
            if (PhoneNumberUtils.compare(contact, uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{1, contact, "Contact"});
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // There is nothing to load, because all state lives in the static fields.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing here: insert returns null, and delete and update report 0 rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
