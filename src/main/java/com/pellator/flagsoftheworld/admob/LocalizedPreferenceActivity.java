/*
 * Makes a PreferenceActivity follow the language stored in preferences and offers a loader for the
 * countries of the enabled continents. onCreate sets pref and resources and switches the locale
 * when the stored value differs from the current one. A subclass should call it before it adds
 * preference screens, so their titles resolve in that language. initCursor opens a DBAdapter and
 * leaves a managed cursor in the field. onDestroy closes the adapter.
 */
package com.pellator.flagsoftheworld.admob;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

public class LocalizedPreferenceActivity extends PreferenceActivity {
	protected SharedPreferences pref = null;
	protected Resources resources = null;

	protected DBAdapter dbAdapter = null;
	protected Cursor cursor = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		resources = getResources();
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		Locale loc = Locale.getDefault();
		String defaultLocaleString = loc.getLanguage() + "_" + loc.getCountry();
		// When the key is unset, the current locale string comes back as the default, so no switch
		// happens.
		String selectedLocale = pref.getString(resources.getString(R.string.key_language), defaultLocaleString);
		
		if(!defaultLocaleString.equals(selectedLocale)) {
			// Characters 0-1 and 3-4 of a value such as "es_ES" give the language and the country.
			Locale selectedLoc = new Locale(selectedLocale.substring(0, 2), selectedLocale.substring(3, 5));
			Locale.setDefault(selectedLoc);
			Configuration config = new Configuration(resources.getConfiguration());
			config.locale = selectedLoc;
			// The resources object is updated in place, so lookups made afterwards return the
			// selected language.
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}

	protected void initCursor() {
		dbAdapter = new DBAdapter(this);
		dbAdapter.open();

		/* key_quiz_continents */
		ArrayList<String> selectedContinents = new ArrayList<String>();
		// Continents whose flag is missing count as enabled, since each default is true.
		if(pref.getBoolean(resources.getString(R.string.key_quiz_africa), true)) selectedContinents.add("africa");
		if(pref.getBoolean(resources.getString(R.string.key_quiz_asia), true)) selectedContinents.add("asia");
		if(pref.getBoolean(resources.getString(R.string.key_quiz_europe), true)) selectedContinents.add("europe");
		if(pref.getBoolean(resources.getString(R.string.key_quiz_north_america), true)) selectedContinents.add("north_america");
		if(pref.getBoolean(resources.getString(R.string.key_quiz_south_america), true)) selectedContinents.add("south_america");
		if(pref.getBoolean(resources.getString(R.string.key_quiz_oceania), true)) selectedContinents.add("oceania");
		
		// fetchCountries needs an array, so the names are copied into one of exactly the list's
		// size.
		String[] values = new String[selectedContinents.size()];
		selectedContinents.toArray(values);

		// Initialize
		cursor = dbAdapter.fetchCountries(values);
		// The cursor is handed over for lifecycle management, so it is deactivated and requeried
		// with the activity.
		startManagingCursor(cursor);
	}
	
	@Override
	protected void onDestroy() {
		// Skips the close when initCursor never created an adapter.
		if (dbAdapter != null) {
			dbAdapter.close();
			dbAdapter = null;
		}
		
		super.onDestroy();
	}
}
