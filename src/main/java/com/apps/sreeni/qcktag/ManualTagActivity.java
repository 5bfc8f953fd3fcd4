/*
 * Lets the user type a tag and a phone number by hand and store them as a new tag row. onCreate
 * installs the toolbar with up navigation and binds the two text fields. The done menu item runs
 * validateData first and calls saveToDB only when both fields are filled, then closes the screen;
 * toasts report a missing field or the outcome of the save.
 */
package com.apps.sreeni.qcktag;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.apps.sreeni.qcktag.util.DBUtil;
import com.apps.sreeni.qcktag.util.GeneralUtil;

import java.util.GregorianCalendar;

/**
 * 
 * This Class is the activity where you can add a new tag to a phone number
 * 
 * 
 */
public class ManualTagActivity extends ActionBarActivity {

    private EditText tagText;
    private EditText phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_tag);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() only returns the toolbar after setSupportActionBar has run on the
        // line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initUIElements();

    }

    /**
     * Must run after setContentView, because findViewById looks up the fields in the inflated
     * layout.
     */
    private void initUIElements() {

        tagText = (EditText) findViewById(R.id.manual_tag);
        phoneText = (EditText) findViewById(R.id.manual_phone);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manual_tag, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // If validation fails, the activity stays open so the user can correct the input, and the
        // click still counts as handled.
        if (item.getItemId() == R.id.action_manual_tag_done) {
            if (validateData()) {
                saveToDB();
                // The activity closes after any save attempt, including one that failed and showed
                // the error toast.
                this.finish();
            }
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void saveToDB() {
        // Text from both fields is stored exactly as typed, with "MAN" as the in/out flag and the
        // current time as the call time.
        long id = DBUtil.saveTagToDB(this, tagText.getText().toString(), phoneText.getText().toString(),
                "MAN", GeneralUtil.fromCalendar(new GregorianCalendar()));
        // saveTagToDB returning -1 is treated as a failed insert; any other id counts as success.
        if (id == -1) {
            Toast.makeText(this, this.getString(R.string.message_qcktag_added_error), Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this, this.getString(R.string.message_qcktag_added), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The tag is checked before the phone, so at most one toast appears: with both fields empty,
     * only the tag-required message shows.
     */
    private boolean validateData() {
        boolean ret = false;
        // TextUtils.isEmpty only tests for zero length, so a field holding just spaces passes
        // validation.
        if (TextUtils.isEmpty(tagText.getText())) {
            Toast.makeText(this, this.getString(R.string.message_tag_required), Toast.LENGTH_SHORT).show();

        } else if (TextUtils.isEmpty(phoneText.getText())) {
            Toast.makeText(this, this.getString(R.string.message_phone_required), Toast.LENGTH_SHORT).show();

        } else {
            ret = true;
        }
        return ret;
    }
}
