package com.pellator.flagsoftheworld.admob;

import android.graphics.Bitmap;

import com.google.android.maps.GeoPoint;

public class FlagOverlayItem {
	public int _id = -1;
	public String resName = "";
	public Bitmap flag = null;
	public String country = "";
	public GeoPoint point = null;
	
	public FlagOverlayItem(
			int _id,
			String res,
			Bitmap bmp,
			String country,
			long latitude,
			long longitude) {
		this._id = _id;
		this.resName = res;
		this.flag = bmp;
		this.country = country;
		// Whole degrees become GeoPoint microdegrees, e.g. 37 gives 37000000; the long arguments
		// carry no fraction.
		this.point = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
	}
}
