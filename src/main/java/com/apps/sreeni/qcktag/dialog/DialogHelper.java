/*
 * Builds a SimpleMessageDialogFragment, stores title and message in its arguments, and shows it
 * through the given FragmentManager under the fixed tag "temp".
 */
package com.apps.sreeni.qcktag.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class DialogHelper {
    static public void showDialog(String title, String message, FragmentManager fragmentManager){
        DialogFragment newFragment = new SimpleMessageDialogFragment();
        Bundle myBundle = new Bundle();
        myBundle.putString("DIALOG_TITLE", title);
        myBundle.putString("DIALOG_MESSAGE", message);
        newFragment.setArguments(myBundle);
        newFragment.show(fragmentManager, "temp");
    }
}
