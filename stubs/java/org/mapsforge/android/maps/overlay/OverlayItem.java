/*
 * Plain stand-in for mapsforge 0.3 (org.mapsforge.android.maps.overlay), written from the app's
 * callers, not the library's source.
 */
package org.mapsforge.android.maps.overlay;

import android.graphics.drawable.Drawable;

import org.mapsforge.core.GeoPoint;

/**
 * One marker of an ItemizedOverlay: a point and, optionally, its own marker drawable. An item
 * without a point is not drawn.
 */
public class OverlayItem {
	private GeoPoint point = null;
	private Drawable marker = null;

	public OverlayItem() {
	}

	/**
	 * The title and snippet are not shown by this stand-in.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet, Drawable marker) {
		this.point = point;
		this.marker = marker;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void setPoint(GeoPoint point) {
		this.point = point;
	}

	/**
	 * The drawable's bounds are relative to the point, as boundCenterBottom sets them.
	 */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	Drawable getMarker() {
		return marker;
	}
}
