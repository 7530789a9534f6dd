/*
 * Builds each row by asking the item for its own view, passing the adapter-wide text sizes and
 * unit, then stacks a coloured separator bar under it. getView and getDropDownView both route
 * through getCustomView, so list rows and dropdown rows are built the same way. isEnabled takes
 * the item's selectable flag, which makes non-selectable rows unclickable. A new view tree is
 * built on every call, and convertView is not reused.
 */
package geox.geoindex.renderers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import geox.geoindex.R;
import geox.geoindex.renderers.listItems.MultiLineListItem;

import java.util.ArrayList;

public class MultilineListAdapter extends ArrayAdapter<MultiLineListItem> {
		
	/**
	 * These are handed unchanged to each item; items that have their own sizes ignore them.
	 */
	private int[] textSizes = null;
	/**
	 * This is passed as the unit argument of TextView.setTextSize.
	 */
	private int unitTextSize = 0;

	public MultilineListAdapter(Context context, int textViewResourceId, ArrayList<MultiLineListItem> elements, int unitTextSize, int[] textSizes) {
		super(context, textViewResourceId, elements);
		this.textSizes = textSizes;
	    this.unitTextSize = unitTextSize;
	}
	
	public MultilineListAdapter(Context context, int textViewResourceId, MultiLineListItem[] elements, int unitTextSize, int[] textSizes) {
	    super(context, textViewResourceId, elements);
	    this.textSizes = textSizes;
	    this.unitTextSize = unitTextSize;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position).isSelectable();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getCustomView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		MultiLineListItem item = getItem(position);
		View v = item.getCustomView(getContext(), textSizes, unitTextSize);
		// The vertical container holds the item's view first and the separator below it.
		LinearLayout tarolo = new LinearLayout(getContext());
		tarolo.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout vonal = new LinearLayout(getContext());
		vonal.setBackgroundColor(getContext().getResources().getColor(R.color.foreground_color));
		// Sets the separator to at least 6 pixels tall, full width, in the foreground colour.
		vonal.setMinimumHeight(6);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		vonal.setLayoutParams(lp);
		tarolo.addView(v);
		tarolo.addView(vonal);
        return tarolo;
	}
}
