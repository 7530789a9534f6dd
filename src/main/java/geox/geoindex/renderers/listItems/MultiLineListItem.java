/*
 * Holds the data for one list row: text labels, an id, display colours, a selectable flag, and
 * optional attached data and Properties. getCustomView turns the labels into a vertical stack of
 * TextViews, one per label. Adapters pass their own text sizes to it, but sizes set on the item
 * take precedence. Subclasses override getCustomView to change the layout. The adapters read
 * isSelectable, and the filtering adapter reads the first label.
 */
package geox.geoindex.renderers.listItems;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import geox.geoindex.R;
import geox.geoindex.utils.Consts;

import java.util.Properties;

public class MultiLineListItem {

	private String[] labels = null;
	private String id = null;
	/**
	 * Integer.MIN_VALUE marks "no colour set", and getColor then falls back to the foreground
	 * colour resource. That value is 0x80000000, half-transparent black, which therefore cannot be
	 * chosen as an explicit colour.
	 */
	private int color = Integer.MIN_VALUE;
	private boolean isHighlighted = false;
	/**
	 * Used as the row background only while isHighlighted is true.
	 */
	private int highlColor = Color.GREEN;
	private boolean selectable = true;
	private Object otherData = null;
	/**
	 * Protected so that ImageListItem applies the same override rule; a null value means the
	 * caller's sizes are used.
	 */
	protected int[] textSizes = null;
	protected int unitTextSize = 0;
	private Properties props = null;

	public MultiLineListItem(String[] labels, String id) {
		this.labels = labels;
		this.id = id;
	}

	public MultiLineListItem(String[] labels, String id, int color) {
		this.labels = labels;
		this.id = id;
		this.color = color;
	}

	public String[] getLabels() {
		return labels;
	}

	public String getId() {
		return id;
	}
	
	public int getColor(Context c) {
		return (color == Integer.MIN_VALUE) ? c.getResources().getColor(R.color.foreground_color) : color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public void setHighlighted(boolean isHighlighted) {
		this.isHighlighted = isHighlighted;
	}
	
	public boolean isHighlighted() {
		return isHighlighted;
	}
	
	public int getHighlColor() {
		return highlColor;
	}
	
	public void setHighlColor(int color) {
		this.highlColor = color;
	}
	
	/**
	 * Each component is expected in the range 0 to 255, as Color.argb takes.
	 */
	public void setHighlColor(int alpha, int red, int green, int blue) {
		this.highlColor = Color.argb(alpha, red, green, blue);
	}
	
	public void setHighlColor(int red, int green, int blue) {
		this.highlColor = Color.rgb(red, green, blue);
	}
	
	public boolean isSelectable() {
		return selectable;
	}
	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}


	public View getCustomView(Context context, int[] textSizes, int unitTextSize) {
 	    // The unit is replaced along with the sizes even if setUnitTextSize was never called. It
 	    // then stays 0, which is TypedValue.COMPLEX_UNIT_PX, so the sizes are read as pixels.
 	    if (this.textSizes != null) {
 	    	textSizes = this.textSizes;
 	 	    unitTextSize = this.unitTextSize;
 	    }
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (isHighlighted()) {
			layout.setBackgroundColor(getHighlColor());
		} else {
			if (Build.VERSION.SDK_INT<11) layout.setBackgroundColor(context.getResources().getColor(R.color.background_color));
		}
			
		for (int i=0; i<getLabels().length; i++) {
			TextView textView = new TextView(context);
			textView.setPadding(10, 5, 0, 0);
			textView.setText(getLabels()[i]);
			textView.setTextColor(getColor(context));
			// For example, with textSizes {18, 14} and three labels, the first two lines use 18
			// and 14 in the given unit, and the third uses Consts.DEFAULT_TEXT_SIZE in dip.
			if (textSizes != null && i<textSizes.length)
				textView.setTextSize(unitTextSize, textSizes[i]);
			else
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
			layout.addView(textView);
		}
		
		return layout;
	}
	
	/**
	 * Without adapter sizes, only the item's own sizes or the default size apply.
	 */
	public View getCustomView(Context context) {
		return getCustomView(context, null, 0);
	}

	public void setTextSizes(int[] textSizes) {
		this.textSizes = textSizes;
	}

	public int[] getTextSizes() {
		return textSizes;
	}

	public void setUnitTextSize(int unitTextSize) {
		this.unitTextSize = unitTextSize;
	}

	public int getUnitTextSize() {
		return unitTextSize;
	}

	public void setProps(Properties props) {
		this.props = props;
	}
	
	public Properties getProps() {
		return props;
	}
	
	public Object getOtherData() {
		return otherData;
	}
	
	public void setOtherData(Object otherData) {
		this.otherData = otherData;
	}
	
	/**
	 * Returns the first label, or an empty string when the labels array is null or empty.
	 */
	public String toString() {
		return (labels!=null && labels.length>0) ? labels[0] : "";
	}

}
