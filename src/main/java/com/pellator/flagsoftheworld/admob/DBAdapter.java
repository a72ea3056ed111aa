/*
 * Stores a country table in SQLite and answers queries over it as cursors. On first open the
 * helper creates the table and fills it from CountrySQL.countryArray; on any version change it
 * drops and rebuilds it. Callers must call open() before any query or insert and close() when
 * done, because every method uses the mDb handle that open() sets. Each fetch method returns its
 * cursor already moved to the first row. Results are sorted by country name except under the
 * Korean locales, where no ORDER BY is given.
 */
package com.pellator.flagsoftheworld.admob;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class DBAdapter {
	public static final String KEY_ROW_ID = "_id";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_CONTINENT = "continent";
	
	private static final String DATABASE_TABLE = "country";
	private static final String DATABASE_NAME = "flagsoftheworld.db";
	/**
	 * Raising this number makes the helper run onUpgrade, which drops the table and reseeds it, so
	 * rows added through insertCountry are lost.
	 */
	private static final int DATABASE_VERSION = 4;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	private Context mContext = null;

	private class DatabaseHelper extends SQLiteOpenHelper {
		
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			String DATABASE_CREATE =
				"CREATE TABLE " + DATABASE_TABLE + " (" +
				KEY_ROW_ID + " integer primary key autoincrement, " +
			    KEY_COUNTRY + " text not null, " +
			    KEY_LATITUDE + " text not null, " +
			    KEY_LONGITUDE + " text not null, " +
			    KEY_CONTINENT + " text not null " + ");";
			db.execSQL(DATABASE_CREATE);
			
			// Fill the table with the bundled country rows
			for (int i = 0; i < CountrySQL.countryArray.length; i++) {
				String value = CountrySQL.countryArray[i];
				// Each array element is pasted verbatim inside VALUES ( ... ), so it must be a
				// complete SQL list of four values in column order: country, latitude, longitude,
				// continent.
				String sql = "INSERT INTO " + DATABASE_TABLE +
				" (" + KEY_COUNTRY + ", " + KEY_LATITUDE + ", " + KEY_LONGITUDE + ", " + KEY_CONTINENT + ")" +
				" VALUES " +
				" (" + value + ");";
				db.execSQL(sql);
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The old and new versions are not checked, so any version change rebuilds the table
			// from the bundled rows.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
	
	public DBAdapter(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * getWritableDatabase is where onCreate or onUpgrade actually runs. Returning this allows new
	 * DBAdapter(ctx).open() in one expression.
	 */
	public DBAdapter open() {
		mDbHelper = new DatabaseHelper(mContext);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		if (mDb != null && mDb.isOpen()) {
			mDb.close();
		}
		// mDbHelper is only set in open(), so close() must come after it.
		mDbHelper.close();
	}

	public long insertCountry(String country, String latitude, String longitude, String continent) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_COUNTRY, country);
		initialValues.put(KEY_LATITUDE, latitude);
		initialValues.put(KEY_LONGITUDE, longitude);
		initialValues.put(KEY_CONTINENT, continent);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	
	public Cursor fetchCountry(int _id) {
		Cursor mCursor = mDb.query(
				DATABASE_TABLE,
				new String[] {KEY_ROW_ID, KEY_COUNTRY, KEY_LATITUDE, KEY_LONGITUDE, KEY_CONTINENT},
				KEY_ROW_ID + "=" + _id,
				null, null, null, null);
		if (mCursor != null) {
			// On an empty result moveToFirst returns false and the cursor has no current row, so
			// callers must check getCount() or the return value before reading columns.
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor fetchCountry(String res) {
		Cursor mCursor = mDb.query(
				DATABASE_TABLE,
				new String[] {KEY_ROW_ID, KEY_COUNTRY, KEY_LATITUDE, KEY_LONGITUDE, KEY_CONTINENT},
				KEY_COUNTRY + " LIKE ?",
				new String[] {String.valueOf(res)},
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchAllCountries() {

		String orderBy = null;
		// Locale.equals is exact, so only ko_KR and plain ko skip sorting. With orderBy null,
		// SQLite gives no defined order.
		if (!(Locale.getDefault().equals(Locale.KOREA)) && !(Locale.getDefault().equals(Locale.KOREAN))) {
			orderBy = KEY_COUNTRY + " asc";
		}
		
		Cursor mCursor = mDb.query(
				DATABASE_TABLE,
				new String[] {KEY_ROW_ID, KEY_COUNTRY, KEY_LATITUDE, KEY_LONGITUDE, KEY_CONTINENT},
				null, null, null, null,
				orderBy);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchCountries(String [] selectedContinents) {
		
		String orderBy = null;
		if (!(Locale.getDefault().equals(Locale.KOREA)) && !(Locale.getDefault().equals(Locale.KOREAN))) {
			orderBy = KEY_COUNTRY + " asc";
		}
		
		// One LIKE placeholder per element, so the array doubles as the selection arguments; two
		// continents give "((continent LIKE ?) OR (continent LIKE ?))", and none give "(0)", which
		// matches no row.
		String selection = "(";
		for (String s : selectedContinents) {
			if (selection.length() > 1) {
				selection += " OR ";
			}
			selection += "(" + KEY_CONTINENT + " LIKE " + "?" + ")";
		}
		selection += selectedContinents.length > 0 ? ")" : "0)";
		
		Cursor mCursor = mDb.query(
				DATABASE_TABLE,
				new String[] {KEY_ROW_ID, KEY_COUNTRY, KEY_LATITUDE, KEY_LONGITUDE},
				selection,
				selectedContinents,
				null, null,
				orderBy);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}
