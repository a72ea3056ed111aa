/*
 * Turns the selected continent names into a bitmask, setting bit i for each name equal to entry i
 * of the continents array resource.
 */
package com.pellator.flagsoftheworld.admob;

import android.content.res.Resources;

import java.util.ArrayList;

public class Utils {
	/**
	 * Example: names matching entries 0 and 2 give 1 | 4 = 5. An empty list gives 0, names not in
	 * the array add nothing, and a duplicate name sets the same bit again.
	 */
	public static int selectedContinentsToInteger(Resources res, ArrayList<String> selectedContinents) {
		int continents = 0;
		String[] continentNames = res.getStringArray(R.array.continents);
		for (String conti : selectedContinents) {
			for (int i = 0; i < continentNames.length; i++) {
				if (conti.equals(continentNames[i])) {
					continents |= (1 << i);
				}
			}
		}
		return continents;
	}
}
