// Plain stand-in for the Google Maps add-on's com.google.android.maps.MapController, not the real
// library: it sets the centre and zoom of its MapView at once, without animation.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}
}
