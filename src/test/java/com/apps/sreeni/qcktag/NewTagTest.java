/*
 * Each test opens the main activity, picks an entry in its new-tag options dialog through
 * chooseNewTagOption, and starts the screen that entry launched from the captured intent, so the
 * screens are reached as a user reaches them. Results are then read back through DBUtil, while
 * QckTagTestCase supplies the fake contacts and call log that the picker reads.
 */
package com.apps.sreeni.qcktag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.ListView;

import com.apps.sreeni.qcktag.beans.CallLogBean;
import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.util.DBUtil;
import com.apps.sreeni.qcktag.util.GeneralUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

/**
 * The main screen's new-tag options: by hand and from the call log.
 */
public class NewTagTest extends QckTagTestCase {

    /**
     * The option is a row position in the "new_tag_options" dialog list; the tests use 0 for the
     * manual screen and 1 for the call log picker, and they pass the returned intent to
     * buildActivity.
     */
    private Intent chooseNewTagOption(int option) {
        QckTagUIActivity main = Robolectric.buildActivity(QckTagUIActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_new_tag);
        // clickItem idles the main looper, so the started activity is already recorded when
        // nextActivity reads it.
        clickItem(fragmentDialog(main, "new_tag_options"), option);
        return nextActivity();
    }

    @Test
    public void manualTagIsSavedAsManualAndEmptyFieldsAreRefused() {
        ManualTagActivity activity = Robolectric.buildActivity(ManualTagActivity.class, chooseNewTagOption(0))
                .setup().get();
        EditText tag = (EditText) activity.findViewById(R.id.manual_tag);
        EditText phone = (EditText) activity.findViewById(R.id.manual_phone);

        // With both fields empty the tag message is shown, and only after a tag is typed does the
        // phone message appear, so the tag is checked before the phone.
        shadowOf(activity).clickMenuItem(R.id.action_manual_tag_done);
        assertEquals(activity.getString(R.string.message_tag_required), ShadowToast.getTextOfLatestToast());
        tag.setText("Dentist");
        shadowOf(activity).clickMenuItem(R.id.action_manual_tag_done);
        assertEquals(activity.getString(R.string.message_phone_required), ShadowToast.getTextOfLatestToast());
        // A refused save keeps the screen open and writes nothing to the database.
        assertFalse(activity.isFinishing());
        assertEquals(0, DBUtil.getNumberOfTags(activity));

        phone.setText("+12025550111");
        shadowOf(activity).clickMenuItem(R.id.action_manual_tag_done);
        List<QckTagBean> beans = DBUtil.getTagsFromDB(activity, "*");
        assertEquals("Dentist", beans.get(0).getTag());
        assertEquals("+12025550111", beans.get(0).getPhoneNumber());
        // "MAN" marks a tag typed by hand, as against the "IN" and "OUT" flags taken from calls.
        assertEquals("MAN", beans.get(0).getInOutFlag());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callLogPickerListsUntaggedUnknownCallsNewestFirstAndTagsThePickedOne() {
        // Calls are placed 300, 100, 50 and 20 seconds before now, so their order is fixed
        // whenever the test runs.
        long now = System.currentTimeMillis();
        PhoneProvider.addCall("+12025550160", null, now - 300000, CallLog.Calls.INCOMING_TYPE);
        PhoneProvider.addCall("+14155550187", null, now - 100000, CallLog.Calls.OUTGOING_TYPE);
        // This is the only call with a cached name, and the expected count of 2 shows that named
        // calls are left out.
        PhoneProvider.addCall("+12025550115", "Alice", now - 50000, CallLog.Calls.INCOMING_TYPE);
        PhoneProvider.addCall("+12025550199", null, now - 20000, CallLog.Calls.MISSED_TYPE);
        // The missed call is tagged with its own number and date, so the picker drops it as well.
        // Of the four calls, only +12025550160 and +14155550187 remain.
        saveTag("Taxi", "+12025550199", "IN", GeneralUtil.getDateInISOFormat(new Date(now - 20000)));

        CallLogPickerActivity activity = Robolectric.buildActivity(CallLogPickerActivity.class, chooseNewTagOption(1))
                .setup().get();
        ListView listView = (ListView) activity.findViewById(R.id.call_log_list);
        assertEquals(2, listView.getAdapter().getCount());
        // Newest first means the call from 100 seconds ago comes before the one from 300 seconds
        // ago.
        CallLogBean newest = (CallLogBean) listView.getAdapter().getItem(0);
        assertEquals("+14155550187", newest.getPhoneNumber());
        assertEquals("+12025550160", ((CallLogBean) listView.getAdapter().getItem(1)).getPhoneNumber());

        // A fresh row view for position 0 is built and its phone view tapped, which opens the
        // dialog asking for a tag name.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.call_log_item_phone).performClick();
        android.app.AlertDialog dialog = latestDialog();
        type(dialog, "Pizza place");
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // The search "Pizza" finds the tag saved as "Pizza place", so this lookup matches part of
        // a tag, while "*" above fetched all tags.
        QckTagBean saved = DBUtil.getTagsFromDB(activity, "Pizza").get(0);
        assertEquals("+14155550187", saved.getPhoneNumber());
        // The flag comes from the call type (outgoing gives "OUT") and the date from the call's
        // time, not from when the tag was made.
        assertEquals("OUT", saved.getInOutFlag());
        assertEquals(GeneralUtil.getDateInISOFormat(new Date(now - 100000)), saved.getDate());
        assertTrue(activity.isFinishing());
    }
}
