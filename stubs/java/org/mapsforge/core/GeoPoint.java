/*
 * Plain stand-in for mapsforge 0.3 (org.mapsforge.core), written from the app's callers, not the
 * library's source.
 */
package org.mapsforge.core;

/**
 * A latitude/longitude pair in degrees.
 */
public class GeoPoint {
	private final double latitude;
	private final double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
