/*
 * A list item that shows its text lines on the left and a vertical column of images on the right.
 * getCustomView builds a RelativeLayout. The text column is anchored top-left and kept to the left
 * of the image column. The image column is pinned to the top, bottom and right edges. Labels are
 * rendered as in the base class, except that lines with no configured size keep the TextView
 * default rather than a fixed default size. Drawables are collected through the constructor
 * varargs and through addDrawables.
 */
package geox.geoindex.renderers.listItems;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import geox.geoindex.R;

import java.util.ArrayList;

public class ImageListItem extends MultiLineListItem {
	
	/**
	 * Images are shown top to bottom in insertion order; duplicates are kept.
	 */
	private ArrayList<Drawable> drawables = new ArrayList<Drawable>(); 
	
	public ImageListItem(String[] labels, String id, int color, Drawable ...ds) {
		super(labels, id, color);
		addDrawables(ds);
	}
	
	public ImageListItem(String[] labels, String id, Drawable ...ds) {
		super(labels, id);
		addDrawables(ds);
	}
	
	/**
	 * Appends the drawables after any already held; calling it with no arguments adds nothing.
	 */
	public void addDrawables(Drawable ...ds) {
		for (Drawable d : ds)
			drawables.add(d);
	}
	
	@Override
	public View getCustomView(Context context, int[] textSizes, int unitTextSize) {
		RelativeLayout mainLayout = new RelativeLayout(context);
		
		LinearLayout imageLayout = new LinearLayout(context);
		imageLayout.setOrientation(LinearLayout.VERTICAL);
		// The column needs an id so that the text layout's LEFT_OF rule can refer to it; the value
		// is a random number from 0 to 999999.
		imageLayout.setId((int)(Math.random()*1000000));
		
		for (Drawable d : drawables) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Leaves a 16-pixel gap below each icon.
			layoutParams.bottomMargin = 16;
			ImageView icon = new ImageView(context);
			icon.setImageDrawable(d);
			icon.setId((int)(Math.random()*1000000));
			icon.setLayoutParams(layoutParams);
			imageLayout.addView(icon);
		}
		
 	    // Sizes set on the item override the adapter's, and the unit is taken along with them so
 	    // the two stay paired.
 	    if (this.textSizes != null) {
 	    	textSizes = this.textSizes;
 	 	    unitTextSize = this.unitTextSize;
 	    }
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (isHighlighted()) {
			layout.setBackgroundColor(getHighlColor());
		} else {
			// On API levels below 11 the background colour is painted explicitly; on newer levels
			// a non-highlighted row keeps no background of its own.
			if (Build.VERSION.SDK_INT<11) layout.setBackgroundColor(context.getResources().getColor(R.color.background_color));
		}
			
		for (int i=0; i<getLabels().length; i++) {
			TextView textView = new TextView(context);
			textView.setPadding(10, 5, 0, 0);
			textView.setText(getLabels()[i]);
			textView.setTextColor(getColor(context));
			// When there is no size array, or a line's index is past its end, that line keeps the
			// TextView's default size.
			if (textSizes != null)
				if (i<textSizes.length)
					textView.setTextSize(unitTextSize, textSizes[i]);
			layout.addView(textView);
		}
		
		mainLayout.addView(layout);
		mainLayout.addView(imageLayout);
		
	    RelativeLayout.LayoutParams textLayoutsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    textLayoutsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    textLayoutsParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    // Keeps the text from running underneath the images.
	    textLayoutsParams.addRule(RelativeLayout.LEFT_OF, imageLayout.getId());
	    layout.setLayoutParams(textLayoutsParams);
	    
	    RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    // Pinning both top and bottom stretches the image column to the full row height.
	    iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    imageLayout.setLayoutParams(iconLayoutParams);
		
		return mainLayout;
	}
	
	@Override
	public View getCustomView(Context context) {
		// Passes no adapter sizes, so only the item's own sizes or the defaults apply.
		return getCustomView(context, null, 0);
	}

}
