/*
 * A concrete subclass of the abstract CompoundButton that adds no behaviour; its three standard
 * view constructors pass their arguments straight to the superclass.
 */
package geox.geoindex.renderers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CustomCompoundButton extends CompoundButton {

	public CustomCompoundButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCompoundButton(Context context) {
		super(context);
	}
}
