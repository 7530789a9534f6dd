/*
 * Shows a modal alert with a message and a title, both string resources, and one OK button that
 * only dismisses it.
 */
package geox.geoindex.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * One-button alert.
 */
public class AlertMessage {

	public static void showAlert(Context context, int message, int title) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setTitle(title)
				.setPositiveButton(android.R.string.ok, null)
				.create()
				.show();
	}
}
