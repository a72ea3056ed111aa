/*
 * Gives a ListActivity the same two features: the preference-chosen language, and a cursor of
 * countries filtered by continent. Subclasses call super.onCreate first, which sets pref and
 * resources. Only after that may they call initCursor and bind the resulting cursor to their list.
 * The DBAdapter opened for that cursor is released in onDestroy.
 */
package com.pellator.flagsoftheworld.admob;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

public class LocalizedListActivity extends ListActivity {
	protected SharedPreferences pref = null;
	protected Resources resources = null;

	protected DBAdapter dbAdapter = null;
	protected Cursor cursor = null;

	protected ArrayList<String> selectedContinents;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		resources = getResources();
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		Locale loc = Locale.getDefault();
		String defaultLocaleString = loc.getLanguage() + "_" + loc.getCountry();
		// A missing preference falls back to the current locale string, such as "en_US", and so
		// skips the switch below.
		String selectedLocale = pref.getString(resources.getString(R.string.key_language), defaultLocaleString);

		if (!defaultLocaleString.equals(selectedLocale)) {
			// The preference must have at least five characters in ll_CC form, because
			// substring(3, 5) reads the country code.
			Locale selectedLoc = new Locale(selectedLocale.substring(0, 2), selectedLocale.substring(3, 5));
			Locale.setDefault(selectedLoc);
			Configuration config = new Configuration(resources.getConfiguration());
			config.locale = selectedLoc;
			// Rewriting the configuration here, before setContentView in a subclass, makes
			// inflated layouts use the new locale.
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
    }

	protected void initCursor() {
		dbAdapter = new DBAdapter(this);
		dbAdapter.open();

		selectedContinents = new ArrayList<String>();

		// An unset key counts as selected. For example, if only Asia was switched off, five names
		// are added and Asia is left out.
		if (pref.getBoolean(resources.getString(R.string.key_quiz_africa),
				true))
			selectedContinents.add("africa");
		if (pref
				.getBoolean(resources.getString(R.string.key_quiz_asia), true))
			selectedContinents.add("asia");
		if (pref.getBoolean(resources.getString(R.string.key_quiz_europe),
				true))
			selectedContinents.add("europe");
		if (pref.getBoolean(
				resources.getString(R.string.key_quiz_north_america), true))
			selectedContinents.add("north_america");
		if (pref.getBoolean(
				resources.getString(R.string.key_quiz_south_america), true))
			selectedContinents.add("south_america");
		if (pref.getBoolean(resources.getString(R.string.key_quiz_oceania),
				true))
			selectedContinents.add("oceania");

		// fetchCountries takes an array, so the list is copied into one sized to match.
		String[] values = new String[selectedContinents.size()];
		selectedContinents.toArray(values);

		// Initialize
		cursor = dbAdapter.fetchCountries(values);
		// Managed cursors follow the activity's stop and restart without explicit close calls.
		startManagingCursor(cursor);
	}

	@Override
	protected void onDestroy() {
		if (dbAdapter != null) {
			dbAdapter.close();
			dbAdapter = null;
		}
		
		super.onDestroy();
	}
}
