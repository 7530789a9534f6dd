/*
 * Plain stand-in for mapsforge 0.3 (org.mapsforge.android.maps.overlay), written from the app's
 * callers, not the library's source.
 */
package org.mapsforge.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Projection;
import org.mapsforge.core.GeoPoint;

/**
 * An overlay of OverlayItems, each drawn with its own marker or else the default one. A tap is
 * handled (returns true) when it falls on an item's marker.
 */
public abstract class ItemizedOverlay extends Overlay {
	private final Drawable defaultMarker;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker == null ? null : boundCenterBottom(defaultMarker);
	}

	/**
	 * Sets the drawable's bounds so that its bottom centre lies on the item's point.
	 */
	public static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	public abstract int size();

	/**
	 * May return null for an index that has no item to draw.
	 */
	protected abstract OverlayItem createItem(int index);

	@Override
	public void draw(Canvas canvas, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point pixel = new Point();
		for (int i = 0; i < size(); i++) {
			OverlayItem item = createItem(i);
			Drawable marker = markerOf(item);
			if (marker != null) {
				projection.toPixels(item.getPoint(), pixel);
				canvas.save();
				canvas.translate(pixel.x, pixel.y);
				marker.draw(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(point, null);
		Point pixel = new Point();
		for (int i = 0; i < size(); i++) {
			OverlayItem item = createItem(i);
			Drawable marker = markerOf(item);
			if (marker != null) {
				projection.toPixels(item.getPoint(), pixel);
				if (marker.getBounds().contains(tap.x - pixel.x, tap.y - pixel.y)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The marker to draw for the item, or null when the item cannot be drawn.
	 */
	private Drawable markerOf(OverlayItem item) {
		if (item == null || item.getPoint() == null) {
			return null;
		}
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}
}
