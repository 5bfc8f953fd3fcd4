package com.apps.sreeni.qcktag;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows res/xml/preferences.xml, which uses the keys and defaults SharedPreferenceHelper reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
