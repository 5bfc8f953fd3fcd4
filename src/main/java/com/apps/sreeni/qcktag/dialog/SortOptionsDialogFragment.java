/*
 * Shows a single-choice list of sort options with the currently saved choice preselected and hands
 * the tapped index to the hosting activity. The host must implement
 * SortOptionsDialogFragmentListener, which is bound in onAttach.
 */
package com.apps.sreeni.qcktag.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.apps.sreeni.qcktag.R;
import com.apps.sreeni.qcktag.util.SharedPreferenceHelper;

public class SortOptionsDialogFragment extends DialogFragment {

    public interface SortOptionsDialogFragmentListener{
        void onSortOptionSelected(int where);
    }
    private SortOptionsDialogFragmentListener listener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (SortOptionsDialogFragmentListener)activity;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_sort_options)
                .setSingleChoiceItems(R.array.sort_options, SharedPreferenceHelper.getSortOption(getActivity()), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing here saves the choice; the listener must persist it for the next
                        // preselection to reflect it.
                        listener.onSortOptionSelected(which);
                        // Single-choice items do not close an AlertDialog on their own, so the
                        // dialog is dismissed explicitly after reporting the choice.
                        dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
