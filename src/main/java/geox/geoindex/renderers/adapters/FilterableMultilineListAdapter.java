/*
 * Keeps two lists of the items: origElements, the full set, and elements, the subset currently
 * shown. getItem and getCount read elements instead of the base ArrayAdapter storage. The filter
 * scans origElements in performFiltering, and publishResults swaps in the matching list and tells
 * the view to redraw. A null constraint restores every item; otherwise an item stays only if its
 * first label contains the constraint text, case-sensitive.
 */
package geox.geoindex.renderers.adapters;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import geox.geoindex.renderers.listItems.MultiLineListItem;

import java.util.ArrayList;

public class FilterableMultilineListAdapter extends MultilineListAdapter implements Filterable {
	
	private MultiLineFilter filter = null;
	private ArrayList<MultiLineListItem> elements = null;
	/**
	 * Never changed after construction, so each filter pass starts from the full set rather than
	 * from the previous result.
	 */
	private ArrayList<MultiLineListItem> origElements = null;	

	public FilterableMultilineListAdapter(Context context, int textViewResourceId, MultiLineListItem[] elements, int unitTextSize, int[] textSizes) {
		super(context, textViewResourceId, elements, unitTextSize, textSizes);
		// Both lists receive the same item references in array order.
		this.elements = new ArrayList<MultiLineListItem>();
		origElements = new ArrayList<MultiLineListItem>();
		for (MultiLineListItem item : elements) {
			this.elements.add(item);
			origElements.add(item);
		}
		filter = new MultiLineFilter();
	}	

	@Override
	public MultiLineListItem getItem(int position) {
		return elements.get(position);
	}
	
	@Override
	public int getCount() {
		return (elements == null) ? 0 : elements.size();
	}
	
	@Override
	public Filter getFilter() {
		return filter;
	}

	private class MultiLineFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Initiate our results object
			FilterResults fResults = new FilterResults();
			ArrayList<MultiLineListItem> results = new ArrayList<MultiLineListItem>();
			for (int i=0; i<origElements.size(); i++) {
				if (constraint == null) {
					results.add(origElements.get(i));
				} else {
					// The string concatenation lets a null first label be compared without a
					// NullPointerException.
					String label =  ""+origElements.get(i).getLabels()[0];
					if (label.indexOf(constraint.toString()) >= 0)
						results.add(origElements.get(i));
				}
			}
			fResults.values = results;
			return fResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The cast holds because performFiltering always stores an ArrayList here; Filter
			// calls this method on the UI thread after filtering on a worker thread.
			elements = (ArrayList<MultiLineListItem>)results.values;
			notifyDataSetChanged();
		}

	}

}
