/*
 * A MapActivity base that switches to the language stored in preferences and can load a cursor of
 * the countries of the enabled continents. The locale is set inside onCreate, so a subclass must
 * call super.onCreate before it inflates views or calls initCursor. initCursor depends on pref and
 * resources from that step. It leaves an open DBAdapter and a managed cursor in protected fields.
 * onDestroy closes the adapter.
 */
package com.pellator.flagsoftheworld.admob;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.maps.MapActivity;

import java.util.ArrayList;
import java.util.Locale;

public class LocalizedMapActivity extends MapActivity {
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
		// The default argument is the current locale string, so an absent preference leaves the
		// locale untouched.
		String selectedLocale = pref.getString(resources.getString(R.string.key_language), defaultLocaleString);
		
		if(!defaultLocaleString.equals(selectedLocale)) {
			// The value is expected as language_COUNTRY, for example "fr_FR". Positions 0-1 and
			// 3-4 become the Locale parts.
			Locale selectedLoc = new Locale(selectedLocale.substring(0, 2), selectedLocale.substring(3, 5));
			Locale.setDefault(selectedLoc);
			Configuration config = new Configuration(resources.getConfiguration());
			config.locale = selectedLoc;
			// Updating the Resources configuration makes later getString calls and layout
			// inflation use the chosen language.
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}

	protected void initCursor() {
		dbAdapter = new DBAdapter(this);
		dbAdapter.open();

		/* key_quiz_continents */
		ArrayList<String> selectedContinents = new ArrayList<String>();
		// Each flag defaults to true, so with an empty preference store all six continents are
		// requested.
		if(pref.getBoolean(resources.getString(R.string.key_quiz_africa), true)) selectedContinents.add("africa");
		if(pref.getBoolean(resources.getString(R.string.key_quiz_asia), true)) selectedContinents.add("asia");
		if(pref.getBoolean(resources.getString(R.string.key_quiz_europe), true)) selectedContinents.add("europe");
		if(pref.getBoolean(resources.getString(R.string.key_quiz_north_america), true)) selectedContinents.add("north_america");
		if(pref.getBoolean(resources.getString(R.string.key_quiz_south_america), true)) selectedContinents.add("south_america");
		if(pref.getBoolean(resources.getString(R.string.key_quiz_oceania), true)) selectedContinents.add("oceania");
		
		// The list is copied into a String array of exact size, in the form fetchCountries
		// expects.
		String[] values = new String[selectedContinents.size()];
		selectedContinents.toArray(values);

		// Initialize
		cursor = dbAdapter.fetchCountries(values);
		// Handing the cursor to the activity lets it follow the activity's lifecycle.
		startManagingCursor(cursor);
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this override, and false reports that no route is drawn.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// dbAdapter stays null when initCursor was never called, hence the check.
		if (dbAdapter != null) {
			dbAdapter.close();
			dbAdapter = null;
		}

		super.onDestroy();
	}
}
