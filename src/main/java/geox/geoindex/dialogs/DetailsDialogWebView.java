/*
 * Implements ItemSelect with no content. Each accessor returns null or 0, so callers get no exit
 * data, list item or selection from it.
 */
package geox.geoindex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import geox.geoindex.renderers.listItems.MultiLineListItem;

public class DetailsDialogWebView extends Dialog implements ItemSelect{

	public DetailsDialogWebView(Context context) {
		super(context);
	}

	public Bundle getResutDatas() {
		return null;
	}

	public int getSelectedItem() {
		return 0;
	}

	public MultiLineListItem getListItem() {
		return null;
	}

	public int getParentId() {
		return 0;
	}

}
