/*
 * Localizes an Activity to the language saved in preferences and, on request, loads the countries
 * of the enabled continents. onCreate reads the stored language and swaps the default locale and
 * resource configuration before any subclass builds its UI. initCursor depends on pref and
 * resources, so it works only after this onCreate has run. It opens a DBAdapter and keeps a
 * managed cursor that the subclass can read. onDestroy closes that adapter.
 */
package com.pellator.flagsoftheworld.admob;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

public class LocalizedActivity extends Activity {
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
		// The stored value is read as language_COUNTRY, for example "de_DE": characters 0-1 give
		// the language and 3-4 the country. If nothing is stored, the current default is returned,
		// so nothing changes.
		String selectedLocale = pref.getString(resources.getString(R.string.key_language), defaultLocaleString);

		if (!defaultLocaleString.equals(selectedLocale)) {
			Locale selectedLoc = new Locale(selectedLocale.substring(0, 2), selectedLocale.substring(3, 5));
			// Both the JVM default and the resource configuration are updated, so string and
			// drawable lookups made later resolve in the chosen language.
			Locale.setDefault(selectedLoc);
			Configuration config = new Configuration(resources.getConfiguration());
			config.locale = selectedLoc;
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
    }

	protected void initCursor() {
		dbAdapter = new DBAdapter(this);
		dbAdapter.open();

		selectedContinents = new ArrayList<String>();

		// Each continent flag defaults to true, so with no stored choices all six names are added,
		// in this fixed order.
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

		String[] values = new String[selectedContinents.size()];
		selectedContinents.toArray(values);

		// Initialize
		cursor = dbAdapter.fetchCountries(values);
		// The activity now deactivates and requeries this cursor along with its own lifecycle.
		startManagingCursor(cursor);
	}

	@Override
	protected void onDestroy() {
		// The null check covers subclasses that never called initCursor.
		if (dbAdapter != null) {
			dbAdapter.close();
			dbAdapter = null;
		}

		super.onDestroy();
	}
}
