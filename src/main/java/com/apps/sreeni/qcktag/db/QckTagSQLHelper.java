/*
 * Opens the app's SQLite database file and creates its one table from the QckTagContract names.
 * SQLiteOpenHelper calls onCreate only when the file does not yet exist; the upgrade and downgrade
 * hooks leave the schema as it is.
 */
package com.apps.sreeni.qcktag.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class QckTagSQLHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes the
     * next open call onUpgrade.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "QckTag.db";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + QckTagContract.FeedEntry.TABLE_NAME;
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Concatenation yields "create table QckTag (tag TEXT,number TEXT,date TEXT,inoutflag TEXT)",
     * with every column, the date included, declared as TEXT.
     */
    private static final String SQL_CREATE_ENTRIES =
            "create table "+QckTagContract.FeedEntry.TABLE_NAME+" (" +
                    QckTagContract.FeedEntry.COLUMN_NAME_TAG + TEXT_TYPE + COMMA_SEP +
                    QckTagContract.FeedEntry.COLUMN_NAME_NUMBER + TEXT_TYPE + COMMA_SEP +
                    QckTagContract.FeedEntry.COLUMN_NAME_DATE + TEXT_TYPE + COMMA_SEP +
                    QckTagContract.FeedEntry.COLUMN_NAME_INOUTFLAG + TEXT_TYPE +")";

    public QckTagSQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws when the file's version is
     * newer than DATABASE_VERSION.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
