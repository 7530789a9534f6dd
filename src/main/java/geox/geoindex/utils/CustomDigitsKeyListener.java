package geox.geoindex.utils;

import android.text.method.DigitsKeyListener;

/**
 * Key listener for number fields: digits, with a leading minus sign and a decimal point when
 * allowed.
 */
public class CustomDigitsKeyListener extends DigitsKeyListener {

	/**
	 * Adds no behaviour of its own; both flags go to DigitsKeyListener unchanged.
	 */
	public CustomDigitsKeyListener(boolean sign, boolean decimal) {
		super(sign, decimal);
	}
}
