/*
 * Asks the location service for GPS and network fixes and lets the user accept one as their own
 * position. The constructor starts updates on both providers, and both feed one listener. That
 * listener shows each fix's accuracy, stores it, and turns on the confirm button. It accepts a fix
 * by itself when the fix comes from GPS or is within 50 m. Every way out goes through cancel(), so
 * onCancel stops the updates and then calls the caller's listener. Inside that call,
 * getOwnPosition and getOwnLocation return the last fix, or null unless it was confirmed.
 */
package geox.geoindex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import geox.geoindex.R;
import geox.geoindex.gps.LocationChangeListener;

public class GetCoordinatesDialog extends Dialog implements DialogInterface.OnCancelListener,
		View.OnClickListener {
	/**
	 * Latitude and longitude stored as integer microdegrees, built from the same fix as location.
	 */
	private GeoPoint ownPosition = null;
	private boolean isConfirmed = false;
	private LocationManager locationManager;
	private OnCancelListener cancelListener = null;
	private Location location = null;

	private LocationChangeListener gpsListener = new LocationChangeListener() {

		public void onLocationChanged(Location loc) {
			Log.i("geoindex", "onLocationChanged");
			if (loc.hasAccuracy()) {
				findViewById(R.id.confirm).setEnabled(true);
				((TextView) findViewById(R.id.textView1))
						.setText(getContext().getString(R.string.accuracy)
								+ ": " + loc.getAccuracy() + " m");
				// Degrees are scaled by 1E6 and cut to int, so a latitude of 47.1234567 becomes
				// 47123456.
				setOwnPosition(new GeoPoint((int) (loc.getLatitude() * 1E6),
						(int) (loc.getLongitude() * 1E6)));
				location = loc;
				// A GPS fix is accepted at once; a network fix with accuracy 30 m is accepted,
				// while one at 120 m waits for the user to press confirm.
				if (LocationManager.GPS_PROVIDER.equals(loc.getProvider())
						|| loc.getAccuracy() <= 50) {
					// The flag is set before cancel() so the getters already return the fix inside
					// the caller's cancel callback.
					isConfirmed = true;
					cancel();
				}
			} else {
				((TextView) findViewById(R.id.textView1)).setText(null);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Swaps the one status icon for the provider whose status changed; other providers
			// leave it unchanged.
			if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER))
				if (status == LocationProvider.AVAILABLE)
					((ImageView) findViewById(R.id.imageView1))
							.setImageResource(R.drawable.satellite);
				else
					((ImageView) findViewById(R.id.imageView1))
							.setImageResource(R.drawable.satellite_off);
			else if (provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))
				if (status == LocationProvider.AVAILABLE)
					((ImageView) findViewById(R.id.imageView1))
							.setImageResource(R.drawable.antenna);
				else
					((ImageView) findViewById(R.id.imageView1))
							.setImageResource(R.drawable.antenna_off);

		}

	};

	public GetCoordinatesDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.setContentView(R.layout.get_coordinates);
		this.setTitle(R.string.get_coords);
		this.cancelListener = cancelListener;
		// Replaces the listener given to super with this dialog, so updates are removed before the
		// caller's listener runs.
		setOnCancelListener(this);

		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		
			// Both providers report at most once per 1000 ms and 1 m of movement; whichever fix
			// arrives last overwrites the stored position.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1,
					gpsListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1,
				gpsListener);
		

		((TextView) findViewById(R.id.textView1)).setText(null);
		findViewById(R.id.confirm).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);

		// Stays disabled until a fix that carries an accuracy value arrives.
		findViewById(R.id.confirm).setEnabled(false);
	}

	public void onCancel(DialogInterface dialog) {
		locationManager.removeUpdates(gpsListener);
		cancelListener.onCancel(dialog);
	}

	/**
	 * Both buttons close through cancel(); only confirm makes the getters return the stored fix.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			isConfirmed = true;
			cancel();
			break;
		case R.id.cancel:
			cancel();
			break;
		default:
			break;
		}
	}

	public void setOwnPosition(GeoPoint ownPosition) {
		this.ownPosition = ownPosition;
	}

	public GeoPoint getOwnPosition() {
		// Null until the user or an accurate enough fix has confirmed, even if fixes have already
		// arrived.
		return isConfirmed ? ownPosition : null;
	}

	public Location getOwnLocation() {
		return isConfirmed ? location : null;
	}
}
