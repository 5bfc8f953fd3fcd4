package com.apps.sreeni.qcktag;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Shows res/xml/preferences.xml, which uses the keys and defaults SharedPreferenceHelper reads.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        findPreference("sp_auto_remove_notification").setOnPreferenceChangeListener(this);
        findPreference("sp_caller_id_position").setOnPreferenceChangeListener(this);
    }

    // SharedPreferenceHelper reads these two as whole numbers: anything else keeps the stored one.
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        try {
            Integer.valueOf((String) newValue);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
