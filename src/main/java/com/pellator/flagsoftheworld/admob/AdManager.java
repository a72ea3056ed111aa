package com.pellator.flagsoftheworld.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.admob.android.ads.AdView;

/**
 * Puts the ad network's banner into the screen's adContainer and takes it out again.
 */
public class AdManager {
	private ViewGroup adContainer = null;
	private AdView adView = null;

	public AdManager(Activity activity) {
		adView = new AdView(activity);
		adContainer = (ViewGroup) activity.findViewById(R.id.adContainer);
		adContainer.addView(adView);
	}

	public void destroy() {
		adContainer.removeView(adView);
	}
}
