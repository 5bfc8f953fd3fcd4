/*
 * Base class for the app's Robolectric tests. Before each test it resets PhoneProvider and
 * registers it under both the contacts and the call log authorities. It then offers helpers that
 * drive dialogs and read the next started activity. The dialog and click helpers idle the main
 * looper, so any posted work has run before a test inspects the result.
 */
package com.apps.sreeni.qcktag;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.apps.sreeni.qcktag.util.DBUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts each test with the phone's contacts and call log providers in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class QckTagTestCase {
    protected Application app;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        // The reset comes first so the call table exists before any screen can query it.
        PhoneProvider.reset();
        // One class is registered under two authorities, and its query tells them apart by the
        // URI's authority.
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, CallLog.AUTHORITY);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void saveTag(String tag, String number, String inOutFlag, String date) {
        DBUtil.saveTagToDB(app, tag, number, inOutFlag, date);
    }

    protected static AlertDialog latestDialog() {
        idle();
        // The looper is idled first because the dialog may be shown from posted work. Only the
        // most recently shown dialog is returned.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static AlertDialog fragmentDialog(FragmentActivity activity, String tag) {
        idle();
        // This assumes a fragment with that tag exists and is a DialogFragment holding an
        // AlertDialog; otherwise the cast or the getDialog call throws.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    protected static void type(AlertDialog dialog, String text) {
        ((EditText) shadowOf(dialog).getView()).setText(text);
    }

    protected static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    protected static void clickItem(AlertDialog dialog, int position) {
        // No view is passed, and the position doubles as the item id.
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    protected Intent nextActivity() {
        // Each call takes the next recorded start intent off the list and gives null when none is
        // left.
        return shadowOf(app).getNextStartedActivity();
    }
}
