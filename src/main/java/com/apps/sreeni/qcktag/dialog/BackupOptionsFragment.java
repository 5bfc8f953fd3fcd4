/*
 * Shows a titled list dialog built from the backup_options array. When an item is tapped, it
 * passes the operation code from its arguments and the tapped index to the hosting activity
 * through BackupOptionsFragmentListener.
 */
package com.apps.sreeni.qcktag.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.apps.sreeni.qcktag.R;

public class BackupOptionsFragment extends DialogFragment {
    public static final int OPERATION_BACKUP = 1;
    public static final int OPERATION_RESTORE = 2;
    public static final String ARGUMENT_OPERATION = "ARGUMENT_OPERATION";

    public interface BackupOptionsFragmentListener{
        void onBackupOptionSelected(int operation, int where);
    }
    private BackupOptionsFragmentListener listener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement the listener
        // interface.
        listener = (BackupOptionsFragmentListener)activity;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before showing, or getArguments() returns null here; a missing key
        // gives 0, which matches neither OPERATION_BACKUP nor OPERATION_RESTORE.
        final int operation = getArguments().getInt(ARGUMENT_OPERATION,0);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_backup_options)
                .setItems(R.array.backup_options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the zero-based position in backup_options and is passed through
                        // unchanged as where.
                        listener.onBackupOptionSelected(operation,which);
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
