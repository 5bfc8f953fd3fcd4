/*
 * Builds a list of calls whose numbers had no cached contact name and have not yet been tagged,
 * newest first, and shows it in a swipeable list with an empty-state view. The stored tags are
 * loaded once and used to drop numbers that already have a tag. showPopup is public so it can be
 * invoked with a chosen entry. It asks for tag text, saves it with that entry's number, direction
 * and ISO-formatted time, reports success or failure in a toast and then closes the activity.
 */
package com.apps.sreeni.qcktag;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.sreeni.qcktag.adapters.CallLogAdapter;
import com.apps.sreeni.qcktag.beans.CallLogBean;
import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.util.DBUtil;
import com.apps.sreeni.qcktag.util.GeneralUtil;
import com.apps.sreeni.qcktag.util.InputListener;
import com.apps.sreeni.qcktag.util.L;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogPickerActivity extends ActionBarActivity {
    private EnhancedListView listView;
    private CallLogAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log_picker);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        initUIElements();
    }

    private void initUIElements() {
        listView = (EnhancedListView) findViewById(R.id.call_log_list);
        // getCallLog returns null rather than an empty list when nothing qualifies, so the adapter
        // receives null in that case and the empty view is shown.
        adapter = new CallLogAdapter(this, getCallLog());
        TextView emptyText = (TextView) findViewById(android.R.id.empty);
        listView.setEmptyView(emptyText);
        listView.setAdapter(adapter);
    }

    private List<CallLogBean> getCallLog() {
        // All stored tags are read once up front, with the same "#" argument used elsewhere, so
        // that each call-log row can be checked against them without another database query.
        List<QckTagBean> qckTagBeans = DBUtil.getTagsFromDB(this, "#");
        String[] strFields = {
                android.provider.CallLog.Calls._ID,
                android.provider.CallLog.Calls.NUMBER,
                android.provider.CallLog.Calls.CACHED_NAME,
                android.provider.CallLog.Calls.DATE,
                android.provider.CallLog.Calls.TYPE
        };

        // Keeps only calls whose number had no cached contact name, meaning numbers that did not
        // match a contact when the call was logged.
        String selection = android.provider.CallLog.Calls.CACHED_NAME + " IS NULL";
        String[] selectionArgs = null;
        String strOrder = android.provider.CallLog.Calls.DATE + " DESC";

        Cursor cursorList = this.getContentResolver().query(
                android.provider.CallLog.Calls.CONTENT_URI,
                strFields,
                selection,
                selectionArgs,
                strOrder
        );

        List<CallLogBean> beans = new ArrayList<>();
        if (cursorList != null) {
            while (cursorList.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider does not
                // return the requested column.
                String number = cursorList.getString(cursorList.getColumnIndexOrThrow(android.provider.CallLog.Calls.NUMBER));

                // A tagged number is skipped for every call from it, while an untagged number
                // appears once per call, so three calls from the same unknown number give three
                // rows.
                if (!isAlreadyTagged(number, qckTagBeans)) {
                    long date = cursorList.getLong(cursorList.getColumnIndexOrThrow(android.provider.CallLog.Calls.DATE));
                    int type = cursorList.getInt(cursorList.getColumnIndexOrThrow(android.provider.CallLog.Calls.TYPE));

                    CallLogBean bean = new CallLogBean();
                    bean.setPhoneNumber(number);
                    bean.setDateTime(new Date(date));
                    // Incoming and missed calls map to "IN"; outgoing calls and any other call
                    // type map to "OUT".
                    bean.setInOutFlag(type == CallLog.Calls.INCOMING_TYPE ||
                            type == CallLog.Calls.MISSED_TYPE ? "IN" : "OUT");
                    beans.add(bean);
                }
            }
        }
        if (cursorList != null) {
            cursorList.close();
        }

        // An empty result is turned into null, so callers must treat null as "no calls to show".
        if(beans.isEmpty()) {
            beans = null;
        }

        return beans;
    }

    /**
     * Uses a linear scan with exact string equality, so numbers written in different formats, such
     * as "+15551234" and "5551234", are not treated as the same number.
     */
    private boolean isAlreadyTagged(String number, List<QckTagBean> qckTagBeans) {
        if(qckTagBeans == null || qckTagBeans.isEmpty()) {
            return false;
        }

        for(QckTagBean bean : qckTagBeans) {
            if(bean.getPhoneNumber().equals(number)) {
                return true;
            }
        }

        return false;
    }

    public void showPopup(final CallLogBean bean) {
        L.inputDialog(this, getString(R.string.label_manual_tag), new InputListener() {
            @Override
            public void inputResult(String value) {
                // saveTagToDB signals failure by returning -1, and any other value is treated as
                // success.
                if(DBUtil.saveTagToDB(CallLogPickerActivity.this,
                        value,
                        bean.getPhoneNumber(),
                        bean.getInOutFlag(),
                        GeneralUtil.getDateInISOFormat(bean.getDateTime())) == -1) {
                    Toast.makeText(CallLogPickerActivity.this,
                            getString(R.string.message_qcktag_added_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CallLogPickerActivity.this,
                            getString(R.string.message_qcktag_added), Toast.LENGTH_SHORT).show();
                }
                // The activity finishes after either outcome, so each opening saves at most one
                // tag.
                finish();
            }
        });
    }
}
