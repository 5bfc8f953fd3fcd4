/*
 * Shows an alert dialog with a single-line field for tagging the number in a QckTagBean supplied
 * under BUNDLE_ARG_BEAN. The host activity must implement PopupDialogFragmentListener, since
 * onAttach casts to it and throws ClassCastException otherwise. Pressing OK passes the entered
 * text and the same bean back to the host, and Cancel just dismisses the dialog.
 */
package com.apps.sreeni.qcktag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;

import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.util.SharedPreferenceHelper;

public class PopupDialogFragment extends DialogFragment {

	private static final String TAG = "QckTag";
    /**
     * onCreateDialog needs arguments holding a serializable QckTagBean under this key; without it,
     * reading the phone number fails with a NullPointerException.
     */
    public static final String BUNDLE_ARG_BEAN = "BUNDLE_ARG_BEAN";

    // Holds a reference to the main calling activity, Used to callback the main UI when popup is done
    public interface PopupDialogFragmentListener {
	    public void onPopupOKSelected(String tagtext, QckTagBean bean);
	}

	private PopupDialogFragmentListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (PopupDialogFragmentListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        final QckTagBean bean = (QckTagBean) getArguments().getSerializable(BUNDLE_ARG_BEAN);
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Qcktag");
		builder.setMessage("Qcktag " + bean.getPhoneNumber());

		final EditText input = new EditText(getActivity());
		input.setSingleLine();
		// "-DEF-" is the placeholder that PhoneCallReceiver stores for auto-tagged numbers, so the
		// field starts empty for it. A real tag is prefilled and selected, so typing replaces it.
		if (!"-DEF-".equals(bean.getTag())) {
			input.setText(bean.getTag());
			input.selectAll();
		}
		builder.setView(input);

		builder.setPositiveButton(getString(R.string.popup_positive_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = input.getText().toString();
                        Log.d(TAG, "OK Button Clicked. Save to DB. " + value);
                        // The text goes to the listener unchecked; it may be empty, and saving is
                        // left to the host.
                        listener.onPopupOKSelected(value, bean);
					}
				});

		builder.setNegativeButton(getString(R.string.popup_negative_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
                        Log.d(TAG, "Cancel Button Clicked. No Save.");
                        dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();

        // The keyboard is requested on the dialog's window only when the show-keyboard preference
        // is set.
        if (SharedPreferenceHelper.isShowKeyboard(getActivity())) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
		return dialog;
	}
}
