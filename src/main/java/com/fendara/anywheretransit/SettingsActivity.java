/*
 * Shows the app's settings screen, filling it from the preferences XML resource when the activity
 * is created.
 */
package com.fendara.anywheretransit;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.symeza.anywheretransit.R;

public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
