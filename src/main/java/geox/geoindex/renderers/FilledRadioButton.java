/*
 * Draws the radio button entirely by hand, without calling super, so the standard circle and label
 * are never painted. A pressed button first gets a dark gray backdrop. A centered square is then
 * filled with the active color when checked, or gray otherwise, and a line in the active color
 * crosses the middle.
 */
package geox.geoindex.renderers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class FilledRadioButton extends RadioButton {
	/**
	 * Default is green with alpha 100, so what lies beneath still partly shows through.
	 */
	private int actColor = Color.argb(100, 0, 255, 0);
	
	public FilledRadioButton(Context context) {
		super(context);
	}

	public FilledRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilledRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint p = new Paint();
		if (this.isPressed()) {
			p.setColor(Color.DKGRAY);
			canvas.drawRect(new Rect(0, 0, this.getWidth(), this.getHeight()), p);
		}
		if (isChecked()) // only colored when checked
		{
			p.setColor(actColor);
		} else { // otherwise gray
			p.setColor(Color.GRAY);
		}
		int xCenter = this.getWidth() / 2;
		int yCenter = this.getHeight() / 2;
		// The square is half the width and half the height, centered: for 40x20, xCenter=20 and
		// yCenter=10 give the rect (10,5)-(30,15).
		canvas.drawRect(new Rect(xCenter - xCenter / 2, yCenter - yCenter / 2, xCenter + xCenter / 2, yCenter + yCenter / 2), p);
		
		p.setColor(actColor);
		canvas.drawLine(0, this.getHeight() / 2, this.getWidth(),  this.getHeight() / 2, p);
		
		
	}

	public int getActColor() {
		return actColor;
	}

	public void setActColor(int actColor) {
		this.actColor = actColor;
		// Forces a redraw so the new color shows at once.
		invalidate();
	}
	
	
	

}
