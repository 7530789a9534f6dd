/*
 * A RadioButton that listens to its own check changes and forwards each one to up to three
 * separately set listeners: custom, radio group and grid, in that order. It also carries an
 * isEditTextWithRadioButton flag, which it only stores.
 */
package geox.geoindex.renderers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class CustomRadioButton extends RadioButton implements CompoundButton.OnCheckedChangeListener
{

	public CustomRadioButton(Context context)
	{
		// Both shorter constructors delegate with the radioButtonStyle default, so every instance
		// passes through the three-argument constructor where self-registration happens.
		this(context, null, android.R.attr.radioButtonStyle);

	}

	public CustomRadioButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.radioButtonStyle);
	}

	public CustomRadioButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Must go through super, because the override below ignores its argument.
		super.setOnCheckedChangeListener(this);
	}

	// The button is always its own listener; outside listeners are only logged, use the setters below instead.
	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
	{

		Log.i("geoindex", "HIBA: setOnCheckedChangeListener: " + this.getText().toString());
	}

	/**
	 * Each slot holds one listener. Setting a slot again replaces its listener, and null turns
	 * that slot off.
	 */
	private OnCheckedChangeListener	mOnCheckedChangeListenerCustom			= null;
	private OnCheckedChangeListener	mOnCheckedChangeListenerForRadioGroup	= null;
	private OnCheckedChangeListener	mOnCheckedChangeListenerForGrid			= null;

	public void setOnCheckedChangeListenerCustom(OnCheckedChangeListener listener)
	{

		this.mOnCheckedChangeListenerCustom = listener;
	}

	public void setOnCheckedChangeListenerForRadioGroup(OnCheckedChangeListener listener)
	{

		this.mOnCheckedChangeListenerForRadioGroup = listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// All three get the same arguments; a slot left null is skipped.
		if (mOnCheckedChangeListenerCustom != null)
		{
			mOnCheckedChangeListenerCustom.onCheckedChanged(buttonView, isChecked);
		}
		if (mOnCheckedChangeListenerForRadioGroup != null)
		{
			mOnCheckedChangeListenerForRadioGroup.onCheckedChanged(buttonView, isChecked);
		}
		if (mOnCheckedChangeListenerForGrid != null)
		{
			mOnCheckedChangeListenerForGrid.onCheckedChanged(buttonView, isChecked);
		}
	}

	public void setOnCheckedChangeListenerForGrid(OnCheckedChangeListener listener)
	{

		this.mOnCheckedChangeListenerForGrid = listener;
	}

	private boolean	isEditTextWithRadioButton	= false;

	public boolean isEditTextWithRadioButton()
	{
		return isEditTextWithRadioButton;
	}

	public void setEditTextWithRadioButton(boolean isEditTextWithRadioButton)
	{
		this.isEditTextWithRadioButton = isEditTextWithRadioButton;
	}
}
