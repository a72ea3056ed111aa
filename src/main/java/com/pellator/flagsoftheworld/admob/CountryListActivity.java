package com.pellator.flagsoftheworld.admob;

import android.os.Bundle;

/**
 * The selected continents' countries with flag, name and capital.
 */
public class CountryListActivity extends LocalizedListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		initCursor();
		setListAdapter(new ListAdapter(this, cursor, R.layout.list_item_on_country_list));
	}
}
