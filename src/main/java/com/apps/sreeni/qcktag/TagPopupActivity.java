/*
 * Acts on the tag for one call, driven entirely by intent extras: phone number, direction flag,
 * call start time, current tag, an existing-tag flag and an action. On each post-resume it cancels
 * that number's notification. It then deletes the tag, stores the "-IGN-" tag, saves text from a
 * remote-input voice reply, or shows an edit dialog. Each write path ends in finish(). The writes
 * choose among DBUtil.updateExistingTag, updateUntaggedTag and saveTagToDB, depending on the
 * existing-tag flag and whether the current tag is null or "-DEF-". Without a Pro install,
 * saveTagToDB is refused once six or more tags are stored.
 */
package com.apps.sreeni.qcktag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.util.DBUtil;
import com.apps.sreeni.qcktag.util.GeneralUtil;
import com.apps.sreeni.qcktag.util.SharedPreferenceHelper;

public class TagPopupActivity extends Activity {
    private static final String TAG = "QckTag";
    // The tag dialog, once shown; onPostResume runs again on each resume and must not add another.
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No content view is set; the activity shows only the dialog and toasts.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        String phoneNumber = getIntent().getStringExtra("INTENT_EXTRA_PHONE_NUMBER");

        // A null or empty number skips the cancel, so no notification is touched.
        if(phoneNumber != null && !"".equals(phoneNumber)) {
            removeNotification(phoneNumber);
        }

        if("DELETE".equals(getIntent().getStringExtra("INTENT_EXTRA_ACTION"))) {
            deleteTag();
        } else if("IGNORE".equals(getIntent().getStringExtra("INTENT_EXTRA_ACTION"))) {
            addToIgnoreList("-IGN-");
        } else {
            // A voice reply takes priority over the dialog, so text sent from the notification is
            // saved without showing any UI.
            String myVoiceText = getMessageText(getIntent());
            if(myVoiceText != null) {
                boolean isExisting = getIntent().getBooleanExtra("INTENT_EXTRA_IS_EXISTING_TAG", false);
                // The existing-tag flag decides between updating the stored row and inserting a
                // new one, the same choice the dialog's OK button makes.
                if(isExisting) {
                    updateTagToDB(myVoiceText, true);
                } else {
                    saveTagToDB(myVoiceText, true);
                }
            } else if(dialog == null) {
                showPopup();
            }
        }
    }

    private void removeNotification(String notifyTag) {
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(this);

        // The notification is identified by the phone number as its tag and id 0.
        notificationManager.cancel(notifyTag, 0);
    }

    private String getMessageText(Intent intent) {
        // RemoteInput yields null when the intent carries no remote-input results, and the method
        // then returns null so the caller can fall back to the dialog.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence(
                    "extra_voice_reply").toString();
        }
        return null;
    }

    private void showPopup() {
        Intent myIntent = getIntent();
        String phoneNumber = myIntent.getStringExtra("INTENT_EXTRA_PHONE_NUMBER");

        Log.d(TAG, "Popup Activity Initialized. Phone number is " + phoneNumber);

        // Without a phone number, the method returns before any dialog is built.
        if(phoneNumber == null || phoneNumber.equals("")) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Qcktag");
        builder.setMessage("Qcktag " + phoneNumber);

        final EditText input = new EditText(this);
        input.setSingleLine();
        String tag = myIntent.getStringExtra("INTENT_EXTRA_TAG");
        // A "-DEF-" tag leaves the field blank; any other current tag is prefilled and selected,
        // so typing replaces it.
        if(!"-DEF-".equals(tag)) {
            input.setText(tag);
            input.selectAll();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.popup_positive_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                Log.d(TAG, "OK Button Clicked. Save to DB. " + value);
                // The same update-or-insert choice as the voice path, driven by the existing-tag
                // flag.
                boolean isExisting = getIntent().getBooleanExtra("INTENT_EXTRA_IS_EXISTING_TAG", false);
                if(isExisting) { // Check for the existing tag
                    updateTagToDB(value, true);
                } else {
                    saveTagToDB(value, true);
                }
                // The activity is finished inside updateTagToDB or saveTagToDB, so the button only
                // dismisses the dialog.
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.popup_negative_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.d(TAG, "Cancel Button Clicked. No Save.");
                dialog.dismiss();
                // Cancel finishes the activity without writing anything.
                finish();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.d(TAG, "Clicked Outside. No Save.");
                // Back or a touch outside the dialog ends the activity without saving.
                finish();
                TagPopupActivity.this.finish();
            }
        });
        dialog = builder.create();
        // The keyboard is forced visible only when the user's keyboard preference is set.
        if(SharedPreferenceHelper.isShowKeyboard(TagPopupActivity.this)) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
    }

    private void updateTagToDB(String value, boolean showToast) {
        Intent myIntent = getIntent();

        String phoneNumber, inoutFlag, callStartTime, tag;

        phoneNumber = myIntent.getStringExtra("INTENT_EXTRA_PHONE_NUMBER");
        inoutFlag = myIntent.getStringExtra("INTENT_EXTRA_INOUT_FLAG");
        callStartTime = myIntent.getStringExtra("INTENT_EXTRA_INOUT_CALL_TIME");
        tag = myIntent.getStringExtra("INTENT_EXTRA_TAG");

        QckTagBean bean = new QckTagBean();

        bean.setTag(value);
        bean.setPhoneNumber(phoneNumber);
        bean.setInOutFlag(inoutFlag);
        bean.setDate(callStartTime);

        int myReturn;
        // When the intent holds a real current tag, updateExistingTag finds the row by that tag. A
        // null or "-DEF-" tag goes to updateUntaggedTag instead.
        if(tag != null && !"-DEF-".equals(tag)) {
            myReturn = DBUtil.updateExistingTag(this, bean, tag);
        } else {
            myReturn = DBUtil.updateUntaggedTag(this, bean);
        }

        // A return of -1 is treated as failure; any other value counts as success.
        if (myReturn == -1) {
            Toast.makeText(this, getString(R.string.message_qcktag_added_error), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.message_qcktag_added), Toast.LENGTH_SHORT).show();
        }
        // The activity finishes whether the update succeeded or not.
        finish();
    }

    private void deleteTag() {
        String phoneNumber = getIntent().getStringExtra("INTENT_EXTRA_PHONE_NUMBER");

        QckTagBean bean = new QckTagBean();
        // Only the phone number and the "-DEF-" tag are set on the bean passed to the delete.
        bean.setPhoneNumber(phoneNumber);
        bean.setTag("-DEF-");
        if(DBUtil.deleteTagFromDB(this, bean) == -1) {
            Toast.makeText(this, getString(R.string.message_qcktag_deleted_error), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.message_qcktag_deleted), Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    private void saveTagToDB(String tag, boolean isShowToast) {
        // The count check admits a save only while fewer than six tags exist. With five stored the
        // save proceeds; with six, the limit toast appears instead.
        if(!GeneralUtil.isProInstalled(this)) {
            // Free version allows only a limited number of tags.
            if (DBUtil.getNumberOfTags(this) < 6) {
                Intent myIntent = getIntent();

                String phoneNumber, inoutFlag, callStartTime;

                phoneNumber = myIntent.getStringExtra("INTENT_EXTRA_PHONE_NUMBER");
                inoutFlag = myIntent.getStringExtra("INTENT_EXTRA_INOUT_FLAG");
                callStartTime = myIntent.getStringExtra("INTENT_EXTRA_INOUT_CALL_TIME");
                // The save returns a long, and -1 is treated as failure. Both callers in this
                // class pass true for isShowToast.
                long myReturn = DBUtil.saveTagToDB(this, tag, phoneNumber, inoutFlag, callStartTime);

                if(isShowToast) {
                    if (myReturn == -1) {
                        Toast.makeText(this, getString(R.string.message_qcktag_added_error), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getString(R.string.message_qcktag_added), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.free_limit_reached), Toast.LENGTH_SHORT).show();
            }
        } else {
            // With Pro installed, the same save runs without the count check.
            Intent myIntent = getIntent();

            String phoneNumber, inoutFlag, callStartTime;

            phoneNumber = myIntent.getStringExtra("INTENT_EXTRA_PHONE_NUMBER");
            inoutFlag = myIntent.getStringExtra("INTENT_EXTRA_INOUT_FLAG");
            callStartTime = myIntent.getStringExtra("INTENT_EXTRA_INOUT_CALL_TIME");
            long myReturn = DBUtil.saveTagToDB(this, tag, phoneNumber, inoutFlag, callStartTime);

            if(isShowToast) {
                if (myReturn == -1) {
                    Toast.makeText(this, getString(R.string.message_qcktag_added_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.message_qcktag_added), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // finish runs in every branch, including when the free limit blocks the save.
        finish();
    }

    private void addToIgnoreList(String ignoreTag) {
        // An existing tag is overwritten with the ignore tag, using the same null or "-DEF-" rule
        // as updateTagToDB. Otherwise a new row is inserted carrying the ignore tag.
        boolean isExisting = getIntent().getBooleanExtra("INTENT_EXTRA_IS_EXISTING_TAG", false);

        Intent myIntent = getIntent();
        String phoneNumber, inoutFlag, callStartTime, oldTag;

        phoneNumber = myIntent.getStringExtra("INTENT_EXTRA_PHONE_NUMBER");
        inoutFlag = myIntent.getStringExtra("INTENT_EXTRA_INOUT_FLAG");
        callStartTime = myIntent.getStringExtra("INTENT_EXTRA_INOUT_CALL_TIME");
        oldTag = myIntent.getStringExtra("INTENT_EXTRA_TAG");

        if (isExisting) {
            QckTagBean bean = new QckTagBean();

            bean.setTag(ignoreTag);
            bean.setPhoneNumber(phoneNumber);
            bean.setInOutFlag(inoutFlag);
            bean.setDate(callStartTime);

            int myReturn;
            if(oldTag != null && !"-DEF-".equals(oldTag)) {
                myReturn = DBUtil.updateExistingTag(this, bean, oldTag);
            } else {
                myReturn = DBUtil.updateUntaggedTag(this, bean);
            }

            if (myReturn == -1) {
                Toast.makeText(this, getString(R.string.message_added_ignore_error), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.message_added_ignore), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The new row takes the call details from the intent, with the ignore tag as its tag.
            long myReturn = DBUtil.saveTagToDB(this, ignoreTag, phoneNumber, inoutFlag, callStartTime);
            if (myReturn == -1) {
                Toast.makeText(this, getString(R.string.message_added_ignore_error), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.message_added_ignore), Toast.LENGTH_SHORT).show();
            }
        }
        // The activity finishes whatever the outcome of either branch.
        finish();
    }
}
