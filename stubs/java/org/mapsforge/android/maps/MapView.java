/*
 * Plain stand-in for mapsforge 0.3 (org.mapsforge.android.maps), written from the app's callers,
 * not the library's source.
 */
package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.mapsforge.android.maps.overlay.Overlay;
import org.mapsforge.core.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A map without rendering, built in code. It keeps a centre, a zoom level and the chosen map file,
 * paints a plain background with the map file's name and its overlays on top, and, when
 * clickable, hands each tap to the overlays as a GeoPoint.
 */
public class MapView extends View {
	static final int MIN_ZOOM = 0;
	static final int MAX_ZOOM = 22;
	/**
	 * The stand-in's own start level, a region-sized view.
	 */
	private static final int START_ZOOM = 10;

	private static final int BACKGROUND = Color.rgb(242, 239, 233);

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = START_ZOOM;

	private File mapFile = null;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		// Any Context is accepted here; the library's MapView throws unless it is a MapActivity.
		super(context);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
	}

	public void setMapFile(File mapFile) {
		// No file is opened or checked here, unlike the library, which reports a failure to open.
		this.mapFile = mapFile;
		invalidate();
	}

	/**
	 * This stand-in draws no zoom controls; the zoom changes only through the MapController.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		if (mapFile != null) {
			canvas.drawText(mapFile.getName(), 4, getHeight() - 4 - textPaint.descent(), textPaint);
		}
		// A copy, so an overlay may change the list while it is being drawn.
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable()) {
			return false;
		}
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
