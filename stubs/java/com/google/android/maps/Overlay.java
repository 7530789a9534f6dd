/*
 * Plain stand-in for the Google Maps add-on library (com.google.android.maps), written from the
 * app's callers, not the library's source.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over a MapView that may react to taps. The MapView draws its overlays in list
 * order and offers a tap to them from the last to the first until one returns true.
 */
public abstract class Overlay {

	/**
	 * Calls draw(canvas, mapView, shadow); returns true when the overlay wants to be drawn again at
	 * once.
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Returns true when the tap was handled, so no overlay below gets it.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
