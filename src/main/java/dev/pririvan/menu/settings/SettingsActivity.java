package dev.pririvan.menu.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import dev.pririvan.gotyourbac.R;

/**
 * The settings screen: the profile, units, refresh rate, the DD's number and recalibration.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_general);
        addPreferencesFromResource(R.xml.pref_misc);
    }
}
