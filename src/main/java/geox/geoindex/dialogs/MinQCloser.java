/*
 * Shows an optional message with checkboxes for continuing and for closing a task, an address or
 * an address start point; the constructor flags show or hide each close option. Confirm copies all
 * four checkbox states into fields, sets confirmed and cancels, while the Cancel button only
 * cancels and the fields stay false. Both buttons go through cancel, so the cancel listener passed
 * in fires either way and isConfirmed tells the two apart. datas is stored and returned as given
 * by getDatas.
 */
package geox.geoindex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import geox.geoindex.R;
import geox.geoindex.utils.Consts;

import java.util.Properties;

/**
 * Confirmation dialog with options to continue and to close the task, the
 * address or the address start point.
 */
public class MinQCloser extends Dialog implements View.OnClickListener {
	/**
	 * Stays false unless Confirm is pressed, and all option fields are only written on Confirm.
	 */
	private boolean confirmed = false;
	private boolean continueSelected = false;
	private boolean closeTask = false;
	private boolean closeAddress = false;
	private boolean closeAddressStartPoint = false;
	private Properties datas = null;

	public MinQCloser(Context context, boolean cancelable,
			boolean showCloseTask, boolean showCloseAddress,
			boolean showCloseAddressStartPoint, String message, String title,
			Properties datas, DialogInterface.OnCancelListener cancelListener) {
		// Uses AppTheme instead of the default dialog theme; onCreate then stretches the window to
		// full screen.
		super(context, R.style.AppTheme);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
		setContentView(R.layout.min_q_closer);
		setTitle(title);
		// A null message hides the text view with GONE, so it takes no space.
		if (message != null) {
			((TextView) findViewById(R.min_q_closer.textViewMessage)).setText(message);
			((TextView) findViewById(R.min_q_closer.textViewMessage)).setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		} else {
			findViewById(R.min_q_closer.textViewMessage).setVisibility(View.GONE);
		}
		// A hidden checkbox is still read on Confirm, so its checked state from the layout is
		// still copied.
		findViewById(R.min_q_closer.cbCloseTask).setVisibility(showCloseTask ? View.VISIBLE : View.GONE);
		findViewById(R.min_q_closer.cbCloseAddress).setVisibility(showCloseAddress ? View.VISIBLE : View.GONE);
		findViewById(R.min_q_closer.cbCloseAddressStartPoint).setVisibility(showCloseAddressStartPoint ? View.VISIBLE : View.GONE);
		findViewById(R.min_q_closer.btConfirm).setOnClickListener(this);
		findViewById(R.min_q_closer.btCancel).setOnClickListener(this);
		this.datas = datas;
	}
	
	/**
	 * Returns associated datas
	 * @return
	 */
	public Properties getDatas(){
		return this.datas;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The current attributes are copied first, so only width and height change.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.min_q_closer.btConfirm:
			// cbContinue is never hidden by the constructor, so it is always available.
			this.continueSelected = ((CheckBox) findViewById(R.min_q_closer.cbContinue))
					.isChecked();
			this.closeTask = ((CheckBox) findViewById(R.min_q_closer.cbCloseTask))
					.isChecked();
			this.closeAddress = ((CheckBox) findViewById(R.min_q_closer.cbCloseAddress))
					.isChecked();
			this.closeAddressStartPoint = ((CheckBox) findViewById(R.min_q_closer.cbCloseAddressStartPoint))
					.isChecked();
			confirmed = true;
			// cancel rather than dismiss, so the cancel listener runs after the choices are
			// stored.
			cancel();
			break;
		case R.min_q_closer.btCancel:
			cancel();
			break;
		}

	}

	/**
	 * User confirmed the dialog
	 * @return confirmed
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * User has chosen to continue
	 * @return continueSelected
	 */
	public boolean isContinueSelected() {
		return continueSelected;
	}

	/**
	 * User has chosen to close task
	 * @return closeTask
	 */
	public boolean isCloseTask() {
		return closeTask;
	}

	/**
	 * User has chosen to close address
	 * @return closeAddress
	 */
	public boolean isCloseAddress() {
		return closeAddress;
	}

	/**
	 * User has chosen to close address start point
	 * @return closeAddressStartPoint
	 */
	public boolean isCloseAddressStartPoint() {
		return this.closeAddressStartPoint;
	}
}
