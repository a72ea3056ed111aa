// Plain stand-in for the Google Maps add-on's com.google.android.maps.Projection, not the real
// library: a simple equirectangular projection, 256 * 2^zoom pixels for 360 degrees in both
// directions, with the map's centre at the middle of the view.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Pixels per microdegree at the current zoom. */
	private double scale() {
		return 256 * Math.pow(2, mapView.getZoomLevel()) / 360E6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) out = new Point();
		GeoPoint center = mapView.getMapCenter();
		double scale = scale();
		out.x = (int) Math.round(mapView.getWidth() / 2.0
				+ (in.getLongitudeE6() - center.getLongitudeE6()) * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2.0
				- (in.getLatitudeE6() - center.getLatitudeE6()) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.getMapCenter();
		double scale = scale();
		return new GeoPoint(
				(int) Math.round(center.getLatitudeE6() + (mapView.getHeight() / 2.0 - y) / scale),
				(int) Math.round(center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / scale));
	}
}
