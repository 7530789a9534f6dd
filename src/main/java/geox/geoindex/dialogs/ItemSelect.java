/*
 * Contract for dialogs that offer actions on a chosen list item: the codes name each exit action,
 * and the getters expose the outcome bundle, the item, its index and a parent id.
 */
package geox.geoindex.dialogs;

import android.os.Bundle;

import geox.geoindex.renderers.listItems.MultiLineListItem;

public interface ItemSelect {
	static final int EXIT_CODE_BACK = 0;
	static final int EXIT_CODE_SELECT = 1;
	static final int EXIT_CODE_DETAILS = 2;
	static final int EXIT_CODE_FILTER = 3;
	static final int EXIT_CODE_MAP = 4;
	static final int EXIT_CODE_TASK_HISTORY = 5;
	static final int EXIT_CODE_UNKNOWN = -1;
	public Bundle getResutDatas();

	public int getSelectedItem();

	public MultiLineListItem getListItem();

	public int getParentId();
}
