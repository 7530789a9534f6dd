/*
 * Plain stand-in for the Google Maps add-on library (com.google.android.maps), written from the
 * app's callers, not the library's source.
 */
package com.google.android.maps;

/**
 * Moves and zooms its MapView.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/**
	 * There is no animation here: the map jumps to the point.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/**
	 * Levels outside MapView.MIN_ZOOM..MAX_ZOOM are clamped; returns the level set.
	 */
	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}
}
