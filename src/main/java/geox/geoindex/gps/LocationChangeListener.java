package geox.geoindex.gps;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * A LocationListener that ignores every callback, so a listener only overrides the ones it needs.
 */
public class LocationChangeListener implements LocationListener {

	/**
	 * Every callback is empty, so a subclass only overrides the ones it needs.
	 */
	public void onLocationChanged(Location location) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
