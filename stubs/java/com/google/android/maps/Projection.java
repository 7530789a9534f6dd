/*
 * Plain stand-in for the Google Maps add-on library (com.google.android.maps), written from the
 * app's callers, not the library's source.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Web-Mercator projection of its MapView: the world is 256 * 2^zoom pixels wide, and the map
 * centre sits in the middle of the view. It always uses the view's current centre, zoom and size.
 */
public class Projection {
	private static final double TILE_SIZE = 256;
	private static final double MAX_LATITUDE = 85.05112878;

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Screen pixel of the point, relative to the view's top left corner; fills and returns out, or
	 * a new Point when out is null.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double worldSize = worldSize();
		GeoPoint center = mapView.center;
		out.x = (int) Math.round(longitudeToX(in.getLongitudeE6() / 1E6, worldSize)
				- longitudeToX(center.getLongitudeE6() / 1E6, worldSize) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(latitudeToY(in.getLatitudeE6() / 1E6, worldSize)
				- latitudeToY(center.getLatitudeE6() / 1E6, worldSize) + mapView.getHeight() / 2.0);
		return out;
	}

	/**
	 * The inverse of toPixels: the point under the screen pixel x,y.
	 */
	public GeoPoint fromPixels(int x, int y) {
		double worldSize = worldSize();
		GeoPoint center = mapView.center;
		double worldX = x - mapView.getWidth() / 2.0 + longitudeToX(center.getLongitudeE6() / 1E6, worldSize);
		double worldY = y - mapView.getHeight() / 2.0 + latitudeToY(center.getLatitudeE6() / 1E6, worldSize);
		double longitude = worldX / worldSize * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize))));
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}

	private double worldSize() {
		return TILE_SIZE * Math.pow(2, mapView.zoom);
	}

	private static double longitudeToX(double longitude, double worldSize) {
		return (longitude + 180) / 360 * worldSize;
	}

	private static double latitudeToY(double latitude, double worldSize) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}
}
