/*
 * Asks the user to rate the app and offers three buttons. Positive and negative both call
 * setAgreeShowDialog(false) and then notify the host through onRateSelected or onEmailSelected.
 * The host must implement RateDialogFragmentListener, because onAttach casts to it.
 */
package com.apps.sreeni.qcktag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.apps.sreeni.qcktag.util.apprate.PreferenceUtils;

public class RateDialogFragment extends DialogFragment {

	// Holds a reference to the main calling activity
	public interface RateDialogFragmentListener {
		public void onRateSelected();
        public void onEmailSelected();
	}

	private RateDialogFragmentListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement the interface fails here with ClassCastException.
		listener = (RateDialogFragmentListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.rate_dialog_title));
		builder.setMessage(getString(R.string.rate_dialog_message));
		builder.setNeutralButton(getString(R.string.rate_dialog_cancel),
                                 new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialogInterface, int i) {
                                         // Unlike the other two buttons, this one neither calls
                                         // setAgreeShowDialog nor notifies the listener; it only
                                         // clears the stored app-rate preferences.
                                         PreferenceUtils.clearSharedPreferences(getActivity());
                                     }
                                 });
		builder.setPositiveButton(getString(R.string.rate_dialog_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
                        // The preference is updated before the listener runs, so it is stored even
                        // if the host's handler then leaves the screen.
                        PreferenceUtils.setAgreeShowDialog(getActivity(), false);
                        listener.onRateSelected();
					}
				});

		builder.setNegativeButton(getString(R.string.rate_dialog_no),
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int whichButton) {
                                          PreferenceUtils.setAgreeShowDialog(getActivity(), false);
                                          listener.onEmailSelected();
                                      }
                                  });


		return builder.create();
	}
}
