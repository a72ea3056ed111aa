/*
 * Drives PreferencesActivity's continent checkboxes, name summary and back navigation, then checks
 * that CountryListActivity and WebActivity follow the stored continents and language. Preferences
 * written in one part are read by activities built later in the same test.
 */
package com.pellator.flagsoftheworld.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	// job 17: the last continent stays checked with an alert, the name summary follows, back goes to the menu, lists follow
	@Test
	public void preferences() {
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		assertTrue(Screens.texts(activity.getListView()).contains("Africa"));
		// rows 1-6 are the continents, Europe is row 3
		for (int row : new int[] {1, 2, 4, 5, 6, 3}) {
			// Europe, row 3, is clicked last, after the other five are unchecked. It would be the
			// last continent left, so it stays checked and the alert appears.
			activity.getListView().performItemClick(null, row, row);
		}
		assertFalse(((CheckBoxPreference) activity.findPreference("key_quiz_oceania")).isChecked());
		assertTrue(((CheckBoxPreference) activity.findPreference("key_quiz_europe")).isChecked());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(activity.getString(R.string.quiz_alert), shadowOf(alert).getMessage().toString());

		EditTextPreference name = (EditTextPreference) activity.findPreference("key_quiz_input_name");
		// With no name stored the summary is NONAME, and setting the text updates the summary at
		// once.
		assertEquals("NONAME", name.getSummary());
		name.setText("Kim");
		assertEquals("Kim", name.getSummary());

		activity.onBackPressed();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Back starts the menu with FLAG_ACTIVITY_CLEAR_TOP rather than just finishing.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class).setup().get();
		Cursor cursor = ((ListAdapter) list.getListAdapter()).getCursor();
		// With Europe the only continent left, the list has 47 rows and albania first.
		assertEquals(47, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("albania", cursor.getString(cursor.getColumnIndex("country")));
	}

	// job 18: a stored ko_KR becomes the locale of list and other screens, the rest of the configuration
	// stays; the web page is Korean and the lists are unsorted
	@Test
	public void language() {
		// Copied before the language changes, so density and orientation can be compared with
		// later configurations.
		Configuration before = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("key_language", "ko_KR").commit();
		Configuration list = Robolectric.buildActivity(CountryListActivity.class).setup().get().getResources().getConfiguration();
		assertEquals(Locale.KOREA, list.locale);
		assertEquals(before.densityDpi, list.densityDpi);
		// The default is set to US first, so finding KOREA afterwards shows that WebActivity set
		// the default locale.
		Locale.setDefault(Locale.US);
		WebActivity activity = Robolectric.buildActivity(WebActivity.class,
				new Intent().putExtra("country", "south_korea")).setup().get();
		assertEquals(Locale.KOREA, Locale.getDefault());
		assertEquals(Locale.KOREA, activity.getResources().getConfiguration().locale);
		assertEquals(before.orientation, activity.getResources().getConfiguration().orientation);
		WebView web = activity.findViewById(R.id.webView);
		// The loaded page is built from the Korean language code and the country key, with
		// south_korea becoming South_Korea.
		assertEquals("http://ko.m.wikipedia.org/wiki/South_Korea", shadowOf(web).getLastLoadedUrl());
		Cursor cursor = ((ListAdapter) ((ListView) activity.findViewById(R.id.list_view)).getAdapter()).getCursor();
		cursor.moveToFirst();
		// ghana comes first, not the alphabetically first key, because the lists are unsorted
		// under Korean.
		assertEquals("ghana", cursor.getString(cursor.getColumnIndex("country")));
	}
}
