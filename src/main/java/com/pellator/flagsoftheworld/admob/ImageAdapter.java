package com.pellator.flagsoftheworld.admob;

import android.content.Context;
import android.database.Cursor;

/**
 * The cover flow's adapter: a country cursor's rows on the cell layout.
 */
public class ImageAdapter extends ListAdapter {

	public ImageAdapter(Context c, Cursor cursor) {
		super(c, cursor, R.layout.cell);
	}
}
