package geox.geoindex.maps.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import geox.geoindex.R;
import geox.geoindex.renderers.adapters.MultilineListAdapter;
import geox.geoindex.renderers.listItems.ImageListItem;

/**
 * Lists map points that lie under one tap so the user can pick one. Picking closes the dialog
 * through cancel(); the caller reads getSelectedItem() in its OnCancelListener.
 */
public class SelectedPointsDialog extends Dialog {
	private Object selectedItem = null;

	public SelectedPointsDialog(Context context, ImageListItem[] items, OnCancelListener cancelListener) {
		// Back and a touch outside cancel too, and then selectedItem stays null.
		super(context, true, cancelListener);
		setTitle(R.string.please_select_one);
		setCanceledOnTouchOutside(true);
		ListView list = new ListView(getContext());
		list.setAdapter(new MultilineListAdapter(
				getContext(),
				android.R.layout.simple_list_item_1,
				items,
				TypedValue.COMPLEX_UNIT_DIP, null));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's otherData is returned, not the row itself.
				selectedItem = ((ImageListItem) parent.getItemAtPosition(position)).getOtherData();
				cancel();
			}
		});
		setContentView(list);
	}

	/**
	 * The picked item's otherData, or null when the dialog was closed without a pick.
	 */
	public Object getSelectedItem() {
		return selectedItem;
	}
}
