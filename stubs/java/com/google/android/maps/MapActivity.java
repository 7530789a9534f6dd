/*
 * Plain stand-in for the Google Maps add-on library (com.google.android.maps), written from the
 * app's callers, not the library's source.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * An Activity that hosts a MapView; subclasses say whether they show a route.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
