/*
 * Builds AlertDialogs on the given activity and shows them immediately: a single-line text prompt,
 * a one-button alert and a yes/no confirmation. Each method returns right after show(). Results
 * arrive only through the listener when the positive button is clicked. The negative button, or
 * closing the dialog, calls nothing.
 */
package com.apps.sreeni.qcktag.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.apps.sreeni.qcktag.R;

/**
 * Small dialogs shown on the given activity.
 */
public class L {
    /**
     * One text field; OK hands its text to the listener.
     */
    public static void inputDialog(Activity activity, String title, final InputListener listener) {
        final EditText input = new EditText(activity);
        // Keeps the input to one line, so Enter does not add line breaks to the value passed on.
        input.setSingleLine();
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.popup_positive_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read at click time and may be empty.
                        listener.inputResult(input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.popup_negative_button, null)
                .show();
    }

    public static void alert(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.popup_positive_button, listener)
                .show();
    }

    /**
     * Yes calls the listener, No only closes the dialog.
     */
    public static void confirmDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_yes, listener)
                .setNegativeButton(R.string.dialog_no, null)
                .show();
    }
}
