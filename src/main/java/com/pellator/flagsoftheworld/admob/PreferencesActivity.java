/*
 * Shows the preference screen from R.xml.preferences and reacts to its changes only while the
 * screen is resumed. The player-name entry shows the current name as its summary, and "NONAME"
 * when none is stored. When a change would leave all six continents off, the checkbox just changed
 * is set back on and an alert is shown, so at least one stays selected. Back returns to
 * MainActivity rather than simply finishing.
 */
package com.pellator.flagsoftheworld.admob;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

public class PreferencesActivity extends LocalizedPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * MainActivity stores the last-seen app version code under this key.
	 */
	public static final String KEY_VERSION = "version"; 
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

	@Override
	protected void onResume() {
		super.onResume();

		String key_inputName = resources.getString(R.string.key_quiz_input_name);
		String name = pref.getString(key_inputName, "NONAME");
		setSummary(key_inputName, name);
		
		// The listener is registered in onResume and removed in onPause, so changes are handled
		// only while this screen is in front.
		pref.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		pref.unregisterOnSharedPreferenceChangeListener(this);
	}

	private void setSummary(String key, String value) {
		// key must name a preference defined in R.xml.preferences. Here it is only called with the
		// player-name key.
		Preference tp_inputName = findPreference(key);
        tp_inputName.setSummary(value);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Any flag still true means at least one continent remains selected. For example,
		// unchecking Oceania while Asia is on takes this branch. Unchecking Oceania when it is the
		// last one left goes to else.
		if(prefs.getBoolean(resources.getString(R.string.key_quiz_africa), true)
				|| prefs.getBoolean(resources.getString(R.string.key_quiz_asia), true)
				|| prefs.getBoolean(resources.getString(R.string.key_quiz_europe), true)
				|| prefs.getBoolean(resources.getString(R.string.key_quiz_north_america), true)
				|| prefs.getBoolean(resources.getString(R.string.key_quiz_south_america), true)
				|| prefs.getBoolean(resources.getString(R.string.key_quiz_oceania), true)) {
			if(key.equals(resources.getString(R.string.key_quiz_input_name)))
				setSummary(key, prefs.getString(key, "NONAME"));
		} else {
			// At least one continent must stay selected
			CheckBoxPreference cbp = (CheckBoxPreference) findPreference(key);
			// Checking the box writes the preference again and calls this listener once more. The
			// flag is now true, so that second call takes the first branch.
			cbp.setChecked(true);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(resources.getString(R.string.quiz_alert));
			builder.setCancelable(true);
			builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The button only closes the dialog.
					return;
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The activity is not finished here. MainActivity is brought forward, and the CLEAR_TOP
		// flag finishes everything stacked above it, this screen included.
		Intent mIntent = new Intent(this, MainActivity.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntent);
	}		
}
