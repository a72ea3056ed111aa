/*
 * Holds one map marker: its id, its resource name, its flag bitmap, its country label, and its
 * position as a GeoPoint.
 */
package com.pellator.flagsoftheworld.admob;

import android.graphics.Bitmap;

import com.google.android.maps.GeoPoint;

public class FlagOverlayItem {
	public int _id = -1;
	public String resName = "";
	public Bitmap flag = null;
	public String country = "";
	/**
	 * The (int) cast in the constructor truncates toward zero, so -12.3456789 becomes -12345678.
	 */
	public GeoPoint point = null;
	
	public FlagOverlayItem(
			int _id,
			String res,
			Bitmap bmp,
			String country,
			double latitude,
			double longitude) {
		this._id = _id;
		this.resName = res;
		this.flag = bmp;
		this.country = country;
		// Degrees become GeoPoint microdegrees, e.g. 37.583 gives 37583000.
		this.point = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
	}
}
