/*
 * Plain stand-in for mapsforge 0.3 (org.mapsforge.android.maps), written from the app's callers,
 * not the library's source.
 */
package org.mapsforge.android.maps;

import android.app.Activity;

/**
 * The Activity that hosts a MapView.
 */
public class MapActivity extends Activity {
}
