/*
 * Plain stand-in for the Google Maps add-on library (com.google.android.maps), written from the
 * app's callers, not the library's source.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles, inflated from XML. It keeps a centre and a zoom level, paints a plain
 * background (darker in satellite mode) with its overlays on top, and, when clickable, hands each
 * tap to the overlays as a GeoPoint.
 */
public class MapView extends View {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private static final int MAP_BACKGROUND = Color.rgb(236, 232, 222);
	private static final int SATELLITE_BACKGROUND = Color.rgb(70, 86, 64);

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = MIN_ZOOM;

	private boolean satellite = false;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This stand-in draws no zoom controls; the zoom changes only through the MapController.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_BACKGROUND : MAP_BACKGROUND);
		boolean drawAgain = false;
		// A copy, so an overlay may change the list while it is being drawn.
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			// Only the non-shadow pass is drawn; the library's MapView first calls each overlay
			// with shadow true.
			if (overlay.draw(canvas, this, false, getDrawingTime())) {
				drawAgain = true;
			}
		}
		if (drawAgain) {
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable()) {
			return false;
		}
		// Drags never pan here, unlike the library's MapView.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			GeoPoint point = projection.fromPixels(Math.round(event.getX()), Math.round(event.getY()));
			// The topmost overlay (last in the list) gets the tap first.
			List<Overlay> current = new ArrayList<Overlay>(overlays);
			for (int i = current.size() - 1; i >= 0; i--) {
				if (current.get(i).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}
}
