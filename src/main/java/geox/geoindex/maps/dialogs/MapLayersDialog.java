package geox.geoindex.maps.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import geox.geoindex.R;

import java.util.Hashtable;

/**
 * Lets the user switch the map's marker layers on and off. Every close goes through cancel(); the
 * caller reads isWasConfirmed() and getValues() in its OnCancelListener. Back and Cancel leave the
 * values as they were passed in.
 */
public class MapLayersDialog extends Dialog implements View.OnClickListener {
	/**
	 * The value keys and, at the same index, the check box that shows each one.
	 */
	private static final String[] KEYS = {
			"show_own_position",
			"show_active_tasks_and_addresses",
			"show_active_start_points",
			"show_inactive_tasks_and_addresses",
			"show_inactive_start_points"};
	/**
	 * Must match KEYS in length and order, because both are read with the same index.
	 */
	private static final int[] CHECK_BOXES = {
			R.geo_index_map.cbShowOwnPositionMarkers,
			R.geo_index_map.cbShowActiveTasksAndAddresses,
			R.geo_index_map.cbShowActiveStartPoints,
			R.geo_index_map.cbShowInactiveTasksAndAddresses,
			R.geo_index_map.cbShowInactiveStartPoints};

	private Hashtable<String, Boolean> values = null;
	private boolean wasConfirmed = false;

	public MapLayersDialog(Context context, Hashtable<String, Boolean> values, OnCancelListener cancelListener) {
		// Cancelable, so Back also closes through the OnCancelListener with wasConfirmed still
		// false.
		super(context, true, cancelListener);
		setTitle(R.string.markers);
		setContentView(R.layout.map_layers_dialog);
		// A copy, so the caller's table is not changed.
		this.values = new Hashtable<String, Boolean>(values);
		for (int i = 0; i < KEYS.length; i++) {
			// A missing key shows as unchecked.
			((CheckBox) findViewById(CHECK_BOXES[i])).setChecked(Boolean.TRUE.equals(values.get(KEYS[i])));
		}
		findViewById(R.id.btConfirm).setOnClickListener(this);
		findViewById(R.id.btCancel).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Only Confirm copies the check boxes into values; Cancel leaves them as they were passed
		// in.
		if (v.getId() == R.id.btConfirm) {
			for (int i = 0; i < KEYS.length; i++) {
				values.put(KEYS[i], ((CheckBox) findViewById(CHECK_BOXES[i])).isChecked());
			}
			wasConfirmed = true;
		}
		// cancel() rather than dismiss(), so the OnCancelListener runs for both buttons.
		cancel();
	}

	/**
	 * True only after btConfirm was clicked.
	 */
	public boolean isWasConfirmed() {
		return wasConfirmed;
	}

	/**
	 * All five keys after a confirm; otherwise the values that were passed in.
	 */
	public Hashtable<String, Boolean> getValues() {
		return values;
	}
}
