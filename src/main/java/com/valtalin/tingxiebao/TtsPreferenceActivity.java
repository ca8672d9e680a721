/*
 * Shows the preference_tts screen and turns clicks on account entries into broadcasts, leaving
 * every other entry to the default handling.
 */
package com.valtalin.tingxiebao;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * The 配置 tab: voice role, speed, volume and background music, stored in the preferences file
 * named after the package, where TingXieBaoMain reads them. The account entries are keyed by the
 * broadcast that TingXieBaoTab's receiver handles.
 */
public class TtsPreferenceActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before addPreferencesFromResource, because preferences bind to the
		// manager's file when they are added.
		getPreferenceManager().setSharedPreferencesName(getPackageName());
		addPreferencesFromResource(R.xml.preference_tts);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// The key itself becomes the broadcast action. Returning true marks the click as handled,
		// so the default handling is skipped.
		if (preference.getKey() != null && preference.getKey().startsWith("TINGXIEBAO.")) {
			sendBroadcast(new Intent(preference.getKey()));
			return true;
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
