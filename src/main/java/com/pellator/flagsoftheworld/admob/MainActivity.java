/*
 * Runs the app's home screen, which sends each button press to its own screen: map, cover flow,
 * quiz or settings. On creation it makes sure a folder exists on external storage. It starts a
 * background update check only when mobile data or Wi-Fi is connected. The language switch and the
 * preferences come from the LocalizedActivity base.
 */
package com.pellator.flagsoftheworld.admob;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import java.io.File;

public class MainActivity extends LocalizedActivity implements View.OnClickListener {

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate applies the chosen locale before setContentView, so the layout
        // inflates with localized strings.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

	    // Initialize
	    initDirectory();

	    // The check is skipped offline, so no connection attempt is made when neither network is
	    // up.
	    if(NetworkChecker.is3GAvailable(this) || NetworkChecker.isWifiAvailable(this)) {
	    	new NewVersionCheckTask(this).execute();
	    }
	}

	@Override
	public void onClick(View v) {
		Intent mIntent = null;
		switch(v.getId()) {
		case R.id.btn_map:
			mIntent = new Intent(this, WorldMapActivity.class);
			startActivity(mIntent);
			break;
		case R.id.btn_cover_flow:
			mIntent = new Intent(this, CoverFlowActivity.class);
			// If a CoverFlowActivity is already in the task, the activities above it are finished
			// and that instance comes forward instead of a new one stacking up.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			break;
		case R.id.btn_quiz:
			mIntent = new Intent(this, QuizListActivity.class);
			startActivity(mIntent);
			break;
		case R.id.btn_preferences:
			mIntent = new Intent(this, PreferencesActivity.class);
			startActivity(mIntent);
			break;
		}
	}

	/**
	 * Builds the path of the FlagsOfTheWorld folder under external storage and returns it. mkdir
	 * creates only that last level, so the storage root must exist.
	 */
	public static String initDirectory() {
		String newFolder = "/FlagsOfTheWorld";
		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		File myNewFolder = new File(extStorageDirectory + newFolder);
		String writeFolder = myNewFolder.toString();
		if (!myNewFolder.exists()) {
			myNewFolder.mkdir();
		}
		return writeFolder;
	}
	
	private boolean showHelpOnFirstLaunch() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			int currentVersion = info.versionCode;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The stored version code defaults to 0. For example, stored 3 and installed 4 saves 4
			// and returns true, and every later call returns false until the version code rises
			// again.
			int lastVersion = prefs.getInt(PreferencesActivity.KEY_VERSION , 0);

			if(currentVersion > lastVersion) {
				prefs.edit().putInt(PreferencesActivity.KEY_VERSION, currentVersion).commit();
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(Settings.LOG_TAG, e);
		}

		return false;
	}
}
