/*
 * Plain stand-in for the Google Maps add-on library (com.google.android.maps), written from the
 * app's callers, not the library's source.
 */
package com.google.android.maps;

/**
 * A latitude/longitude pair in microdegrees (degrees * 1E6).
 */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
