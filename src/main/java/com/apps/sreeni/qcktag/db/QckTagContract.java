/*
 * Names the single table and its four columns in one place, so QckTagSQLHelper builds its create
 * statement from the same identifiers.
 */
package com.apps.sreeni.qcktag.db;

import android.provider.BaseColumns;

public class QckTagContract {

    public abstract static class FeedEntry implements BaseColumns {
        public static final String TABLE_NAME = "QckTag";
        public static final String COLUMN_NAME_TAG = "tag";
        public static final String COLUMN_NAME_NUMBER = "number";
        public static final String COLUMN_NAME_DATE = "date";
        public static final String COLUMN_NAME_INOUTFLAG = "inoutflag";
    }
}
