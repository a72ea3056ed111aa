package com.pellator.flagsoftheworld.admob;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens this maker's app list, or this app's page, in the market client of Settings.PACKAGE_TYPE.
 */
public class MarketInterlocker {
	private static final String MY_APP_LIST = "market://search?q=pub:Pellator";
	private static final String APP_PAGE = "market://details?id=";

	/** The message for a missing market client, by package type; 0 where the store has none. */
	private static final int[] CLIENT_DOES_NOT_EXIST = {
		0,										// DEV_PACKAGE
		0,										// ANDROID_MARKET_AD
		R.string.tstore_does_not_exist,			// TSTORE_AD
		R.string.ozstore_does_not_exist,		// OZSTORE_AD
		R.string.olleh_market_does_not_exist	// OLLEH_MARKET_AD
	};

	private Context context = null;

	public MarketInterlocker(Context context) {
		this.context = context;
	}

	public boolean isExistMarketClient(boolean showMessage) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(APP_PAGE + context.getPackageName()));
		if (context.getPackageManager().resolveActivity(intent, 0) != null) {
			return true;
		}
		if (showMessage && CLIENT_DOES_NOT_EXIST[Settings.PACKAGE_TYPE] != 0) {
			Toast.makeText(context, CLIENT_DOES_NOT_EXIST[Settings.PACKAGE_TYPE], Toast.LENGTH_LONG).show();
		}
		return false;
	}

	public void showMyAppList() {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MY_APP_LIST)));
	}

	public void showUpdatePage() {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(APP_PAGE + context.getPackageName())));
	}
}
