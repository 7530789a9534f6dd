/*
 * Plain stand-in for mapsforge 0.3 (org.mapsforge.android.maps.overlay), written from the app's
 * callers, not the library's source.
 */
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.core.GeoPoint;

/**
 * Something drawn over a MapView that may react to taps. The MapView draws its overlays in list
 * order and offers a tap to them from the last to the first until one returns true.
 */
public abstract class Overlay {

	public abstract void draw(Canvas canvas, MapView mapView);

	/**
	 * Returns true when the tap was handled, so no overlay below gets it.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
