/*
 * Builds a one-button alert from the DIALOG_TITLE and DIALOG_MESSAGE string arguments. The button
 * has no listener, so it only closes the dialog.
 */
package com.apps.sreeni.qcktag.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.apps.sreeni.qcktag.R;

/**
 * Shows the DIALOG_TITLE and DIALOG_MESSAGE arguments with an OK button.
 */
public class SimpleMessageDialogFragment extends DialogFragment {

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // getArguments() is null unless a Bundle was set, so the fragment must be given one before
        // it is shown.
        builder.setTitle(getArguments().getString("DIALOG_TITLE"))
                .setMessage(getArguments().getString("DIALOG_MESSAGE"))
                .setPositiveButton(R.string.popup_positive_button, null);
        return builder.create();
    }
}
