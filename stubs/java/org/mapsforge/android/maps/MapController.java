/*
 * Plain stand-in for mapsforge 0.3 (org.mapsforge.android.maps), written from the app's callers,
 * not the library's source.
 */
package org.mapsforge.android.maps;

import org.mapsforge.core.GeoPoint;

/**
 * Moves and zooms its MapView.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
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
