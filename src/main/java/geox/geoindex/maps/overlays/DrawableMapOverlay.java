package geox.geoindex.maps.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import geox.geoindex.GeoIndexMap;
import geox.geoindex.datas.MapOverlayPoint;
import geox.geoindex.utils.GeoxUtils;

/**
 * One map point drawn with its own marker drawable, whose bottom centre sits on the point. A tap
 * within TAP_DISTANCE pixels of the point is passed to the OnMapOverlayTap and not offered to the
 * overlays below, so one tap opens one info.
 */
public class DrawableMapOverlay extends Overlay {
	/**
	 * The pixel radius of a tap; GeoIndexMap collects the tapped points within it too.
	 */
	public static final int TAP_DISTANCE = 70;

	private MapOverlayPoint dataPoint = null;
	private GeoIndexMap.OnMapOverlayTap onMapOverlayTap = null;
	private Drawable marker = null;

	public DrawableMapOverlay(Context context, MapOverlayPoint dataPoint, GeoIndexMap.OnMapOverlayTap onMapOverlayTap) {
		this.dataPoint = dataPoint;
		this.onMapOverlayTap = onMapOverlayTap;
		marker = context.getResources().getDrawable(dataPoint.getDrawable());
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		// The bottom centre sits at the origin, so after the translate in draw the marker's tip is
		// on the point. For example, a 25x40 marker gets left -12, right 13, top -40, bottom 0.
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
	}

	public MapOverlayPoint getDataPoint() {
		return dataPoint;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// The marker is drawn only in the non-shadow pass, once per frame.
		if (!shadow) {
			Point point = mapView.getProjection().toPixels(dataPoint.getGeoPoint(), null);
			// save/restore keeps the translate from moving whatever is drawn after this overlay.
			canvas.save();
			canvas.translate(point.x, point.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint tapPoint, MapView mapView) {
		Projection p = mapView.getProjection();
		// Both points are compared in screen pixels, so the tap radius is the same at every zoom.
		if (GeoxUtils.differenceToPoint(p.toPixels(tapPoint, null), p.toPixels(dataPoint.getGeoPoint(), null)) < TAP_DISTANCE) {
			onMapOverlayTap.onTap(tapPoint);
			// Returning true consumes the tap, so the overlays below never see it.
			return true;
		}
		return false;
	}
}
