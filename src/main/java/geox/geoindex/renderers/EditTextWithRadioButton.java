/*
 * Pairs a radio button with an editable field in one vertical, checkable layout, the field
 * indented 10px beneath the button. isChecked, setChecked and toggle go to the radio button, and
 * setChecked also enables or disables the field to match. A single change-listener object gets
 * both the field's clicks and the button's custom checked-change calls.
 * setOnCheckedChangeListenerForGrid hands the button a second listener and sets a flag on it.
 * setTextViewForNumericInput passes two views to the field and then appends them below it.
 */
package geox.geoindex.renderers;

import android.content.Context;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import geox.geoindex.utils.listeners.EditTextWithRadioButtonChangeListener;

public class EditTextWithRadioButton extends LinearLayout implements Checkable {
	private CustomRadioButton mRadioButton = null;
	private EditTextLongClick mEditText = null;

	public EditTextWithRadioButton(Context context) {
		super(context);
		mRadioButton = new CustomRadioButton(context);
		// The button spans the full width, so its label gets the whole row above the field.
		mRadioButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mEditText = new EditTextLongClick(context);
		mEditText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(mRadioButton);
		this.addView(mEditText);
		// Replaces the params set above to add a 10px left margin, indenting the edit field
		// under the button.
		LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		p.setMargins(10, 0, 0, 0);
		mEditText.setLayoutParams(p);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public void setTextViewForNumericInput(TextView textViewForNumericInput,
			TextView textViewForNumericInputByWord) {
		mEditText.setTextViewForNumericInput(textViewForNumericInput, textViewForNumericInputByWord);
		// Added after the field, so in this vertical layout they appear under it, first one first.
		this.addView(textViewForNumericInput);
		this.addView(textViewForNumericInputByWord);
	}

	public void setTextSize(int unit, float size) {
		mRadioButton.setTextSize(unit, size);
		mEditText.setTextSize(unit, size);
	}

	public CustomRadioButton getRadioButton() {
		return mRadioButton;
	}

	public EditTextLongClick getEditText() {
		return mEditText;
	}

	public void setLabel(CharSequence text) {
		mRadioButton.setText(text);
	}

	public String getLabel() {
		return mRadioButton.getText().toString();
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	public String getText() {
		return mEditText.getText().toString();
	}

	public boolean isChecked() {
		return this.getRadioButton().isChecked();
	}

	public void setChecked(boolean checked) {
		this.getRadioButton().setChecked(checked);
		// Keeps the field usable only while the button is checked, so the typed value goes with
		// the chosen option.
		this.getEditText().setEnabled(checked);
	}

	public void toggle() {
		// Unlike setChecked, this flips only the button and does not change whether the field is
		// enabled.
		this.getRadioButton().toggle();
	}

	public void setEditTextWithRadioButtonChangeListener(EditTextWithRadioButtonChangeListener editListener) {
		this.getEditText().setOnClickListener(editListener);
		// The same listener object is used for both hooks, so it has to tell a field click apart
		// from a check change.
		this.getRadioButton().setOnCheckedChangeListenerCustom(editListener);
	}

	/**
	 * @param mOnCheckedChangeListenerForGrid listener notified by the radio button when used inside a grid
	 */
	public void setOnCheckedChangeListenerForGrid(CompoundButton.OnCheckedChangeListener mOnCheckedChangeListenerForGrid) {
		mRadioButton.setOnCheckedChangeListenerForGrid(mOnCheckedChangeListenerForGrid);
		// The flag is set to true together with the grid listener, and nothing in this class sets
		// it back to false.
		mRadioButton.setEditTextWithRadioButton(true);
	}


}
