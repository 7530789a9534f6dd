/*
 * Stacks a check box above an editable field in one vertical layout that behaves as a single
 * checkable item. The Checkable calls go to the check box, and setChecked also enables the field
 * only while it is checked. One listener object is wired to both the check box's checked-change
 * event and the field's click event. setTextViewForNumericInput appends two more views under the
 * field, in the order they are passed.
 */
package geox.geoindex.renderers;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import geox.geoindex.utils.listeners.EditTextWithCheckBoxChangeListener;

public class EditTextWithCheckBox extends LinearLayout implements Checkable {
	private CheckBox mCheckBox = null;
	private EditTextLongClick mEditText = null;

	public EditTextWithCheckBox(Context context) {
		super(context);
		mCheckBox = new CheckBox(context);
		mEditText = new EditTextLongClick(context);
		mEditText.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(mCheckBox);
		this.addView(mEditText);
		// The edit field's params are replaced after addView so it gets a 10px left indent under
		// the check box; the earlier params set above are overwritten.
		LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		p.setMargins(10, 0, 0, 0);
		mEditText.setLayoutParams(p);
		// Vertical orientation puts the check box on top, the field below it, and any views added
		// later under those.
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public void setTextSize(int unit, float size) {
		mCheckBox.setTextSize(unit, size);
		mEditText.setTextSize(unit, size);
	}

	public CheckBox getCheckBox() {
		return mCheckBox;
	}

	public EditText getEditText() {
		return mEditText;
	}

	public void setLabel(CharSequence text) {
		mCheckBox.setText(text);
	}

	public String getLabel() {
		return mCheckBox.getText().toString();
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	public String getText() {
		return mEditText.getText().toString();
	}

	public boolean isChecked() {
		return mCheckBox.isChecked();
	}

	public void setChecked(boolean checked) {
		mCheckBox.setChecked(checked);
		// The field follows the checked state only through this method; toggle() and taps on the
		// check box itself change the check box alone and leave the field's enabled state as it
		// was.
		this.getEditText().setEnabled(checked);
	}

	public void toggle() {
		mCheckBox.toggle();
	}

	public void setEditTextWithCheckBoxChangeListener(EditTextWithCheckBoxChangeListener editListener) {
		// Both events reach the same listener, so it must handle check changes as well as clicks
		// on the field.
		this.getCheckBox().setOnCheckedChangeListener(editListener);
		this.getEditText().setOnClickListener(editListener);
	}

	public void setTextViewForNumericInput(TextView textViewForNumericInput,
			TextView textViewForNumericInputByWord) {
		mEditText.setTextViewForNumericInput(textViewForNumericInput, textViewForNumericInputByWord);
		// These are appended after the field, so they show up beneath it.
		this.addView(textViewForNumericInput);
		this.addView(textViewForNumericInputByWord);
	}

}
