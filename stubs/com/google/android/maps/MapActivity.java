// Plain stand-in for the Google Maps add-on's com.google.android.maps.MapActivity, not the real library.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
