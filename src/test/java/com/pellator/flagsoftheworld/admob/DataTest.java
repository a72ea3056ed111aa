/*
 * Checks DBAdapter's country queries and Utils.selectedContinentsToInteger against the bundled
 * database and resources. countries counts the asia and oceania rows in a full scan, then checks a
 * filtered fetch against that count, its order by column 1 and a refetch of each row by id.
 * continentBits checks that each continent name gets its own bit.
 */
package com.pellator.flagsoftheworld.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

	// job 21: fetch by continents (only and all of theirs, sorted by country, none for none), by id, by name; insert
	@Test
	public void countries() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		int expected = 0;
		// The loop has no moveToFirst, so each fetch must return a cursor already on its first
		// row. Column 4 holds the continent.
		for (Cursor all = db.fetchAllCountries(); !all.isAfterLast(); all.moveToNext()) {
			expected += all.getString(4).matches("asia|oceania") ? 1 : 0;
		}
		Cursor c = db.fetchCountries(new String[] {"asia", "oceania"});
		assertTrue(expected > 0);
		assertEquals(expected, c.getCount());
		// last starts as "", which compares less than or equal to any name, so the first row
		// always passes the order check.
		for (String last = ""; !c.isAfterLast(); c.moveToNext()) {
			Cursor one = db.fetchCountry(c.getInt(0));
			assertEquals(c.getString(1), one.getString(1));
			assertTrue(one.getString(4).matches("asia|oceania"));
			assertTrue(last.compareTo(c.getString(1)) <= 0);
			last = c.getString(1);
		}
		// An empty continent array gives no rows, not every row.
		assertEquals(0, db.fetchCountries(new String[0]).getCount());
		assertEquals("asia", db.fetchCountry("japan").getString(4));
		// insertCountry returns the new row id, and column 3 reads back the string it was given,
		// "-2.5".
		long id = db.insertCountry("atlantis", "1.5", "-2.5", "oceania");
		Cursor n = db.fetchCountry("atlantis");
		assertEquals(id, n.getLong(0));
		assertEquals("-2.5", n.getString(3));
		db.close();
	}

	// Utils: one bit per continent, all six 63, unknown names add nothing
	@Test
	public void continentBits() {
		String[] names = {"africa", "asia", "europe", "north_america", "south_america", "oceania"};
		for (int i = 0; i < 6; i++) {
			// Index i maps to bit i: africa 1, asia 2, europe 4, and so on up to oceania 32.
			assertEquals(1 << i, bits(names[i]));
		}
		// 1 + 2 + 4 + 8 + 16 + 32 = 63.
		assertEquals(63, bits(names));
		// europe gives 4, and atlantis, not a continent name, adds nothing.
		assertEquals(4, bits("europe", "atlantis"));
	}

	private static int bits(String... names) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// The names are copied into an ArrayList because that is the parameter type the method
		// takes.
		return Utils.selectedContinentsToInteger(res, new ArrayList<String>(Arrays.asList(names)));
	}
}
