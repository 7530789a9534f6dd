package geox.geoindex.renderers;

import android.content.Context;
import android.widget.AutoCompleteTextView;

import java.util.Vector;

import tables.ResponseItem;

/**
 * Text input that completes to one of a question's response items.
 */
public class AutoCompleteList extends AutoCompleteTextView {

	/**
	 * Built only in code; there is no AttributeSet constructor, so this view cannot be inflated
	 * from a layout.
	 */
	public AutoCompleteList(Context context) {
		super(context);
	}

	/**
	 * Told when the typed text has been matched: responses are the items whose stored answers are
	 * replaced, response is the chosen item (null when nothing matched).
	 */
	public interface OnAutoCompleteListValidationComplete {
		public void onAutoCompleteListValidationComplete(Vector<ResponseItem> responses, ResponseItem response);
	}
}
