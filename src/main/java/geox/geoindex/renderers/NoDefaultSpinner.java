package geox.geoindex.renderers;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Spinner that starts with nothing selected: it shows its prompt, getSelectedItemPosition() is
 * INVALID_POSITION and the OnItemSelectedListener hears onNothingSelected until an item is chosen
 * (by the user or by setSelection).
 */
public class NoDefaultSpinner extends Spinner {
	private boolean hasSelection = false;
	private int promptTextSize = 0;

	public NoDefaultSpinner(Context context) {
		super(context);
	}

	/**
	 * @param promptTextSize	in dip; the prompt shown while nothing is selected
	 */
	public void setPromptTextSize(int promptTextSize) {
		this.promptTextSize = promptTextSize;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// A new adapter starts again with no selection and shows the prompt.
		hasSelection = false;
		super.setAdapter(adapter == null ? null : new PromptAdapter(adapter));
	}

	@Override
	public void setSelection(int position) {
		boolean hadSelection = hasSelection;
		// Uses super's position, because our getter reports INVALID_POSITION until something is
		// chosen.
		boolean isSamePosition = position == super.getSelectedItemPosition();

		// Set before super.setSelection, so getView already builds the item's view instead of the
		// prompt.
		hasSelection = true;
		super.setSelection(position);

		if (!hadSelection && getAdapter() != null) {
			// the prompt view is replaced by the item's view
			((PromptAdapter) getAdapter()).notifyDataSetChanged();

			// choosing the item that was silently selected is no change for the Spinner
			if (isSamePosition && getOnItemSelectedListener() != null) {
				getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
			}
		}
	}

	@Override
	public int getSelectedItemPosition() {
		return hasSelection ? super.getSelectedItemPosition() : INVALID_POSITION;
	}

	private class PromptAdapter extends BaseAdapter {
		private SpinnerAdapter adapter = null;

		public PromptAdapter(SpinnerAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					// Forwards the wrapped adapter's changes so the Spinner refreshes.
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		public int getCount() {
			return adapter.getCount();
		}

		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (hasSelection) {
				// convertView is not reused, because it may be the prompt TextView.
				return adapter.getView(position, null, parent);
			}

			TextView prompt = (TextView) LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
			prompt.setText(getPrompt());

			// A size of 0 or less keeps the layout's text size.
			if (promptTextSize > 0) {
				prompt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, promptTextSize);
			}

			return prompt;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The drop-down always lists the real items, even before anything is chosen.
			return adapter.getDropDownView(position, convertView, parent);
		}
	}
}
