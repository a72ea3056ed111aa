/*
 * Holds the log tag and the build's package type. PACKAGE_TYPE_NAMES is indexed by the int
 * constants, so a new type needs its name at the matching position, and PACKAGE_TYPE picks the one
 * this build uses.
 */
package com.pellator.flagsoftheworld.admob;

public class Settings {
	public static final String LOG_TAG = "FOTW";
	public static final int DEV_PACKAGE = 0;
	public static final int ANDROID_MARKET_AD = 1;
	public static final int TSTORE_AD = 2;
	public static final int OZSTORE_AD = 3;
	public static final int OLLEH_MARKET_AD = 4;
	public static final String[] PACKAGE_TYPE_NAMES = {
		"dev",			// DEV_PACKAGE = 0
		"android_market_ad",	// ANDROID_MARKET_AD = 1
		"tstore_ad",			// TSTORE_AD = 2
		"ozstore_ad",			// OZSTORE_AD = 3
		"olleh_market_ad"		// OLLEH_MARKET_AD = 4
	};
	public static final int PACKAGE_TYPE = ANDROID_MARKET_AD;
}
