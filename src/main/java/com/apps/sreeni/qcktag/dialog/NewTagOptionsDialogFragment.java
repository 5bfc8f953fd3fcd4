/*
 * Shows a list dialog built from the new_tag_options array and reports the tapped position to the
 * hosting activity. The host must implement NewTagOptionsDialogFragmentListener, since the
 * listener is bound in onAttach before any tap can reach onClick.
 */
package com.apps.sreeni.qcktag.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.apps.sreeni.qcktag.R;

public class NewTagOptionsDialogFragment extends DialogFragment {


    public interface NewTagOptionsDialogFragmentListener{
        void onNewTagOptionSelection(int where);
    }
    private NewTagOptionsDialogFragmentListener listener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement the listener
        // interface.
        listener = (NewTagOptionsDialogFragmentListener)activity;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_new_tag_options)
                .setItems(R.array.new_tag_options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the zero-based index into new_tag_options; the list dialog
                        // closes itself after the tap.
                        listener.onNewTagOptionSelection(which);
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
