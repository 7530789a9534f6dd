/*
 * Shows buttons for actions on one list item and is titled with the item's first label. A
 * '|'-separated string picks which buttons appear. A click records the matching exit code in the
 * result bundle under "exit_code" and then cancels. The cancel listener passed to the constructor
 * can then read getResutDatas with the item, its index and its parent id.
 */
package geox.geoindex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import geox.geoindex.R;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.utils.Consts;

import java.util.StringTokenizer;

public class ItemSelectedDialog extends Dialog implements View.OnClickListener,
		ItemSelect {
	/**
	 * Holds at most the one exit code of the last click; it stays empty when the dialog closes
	 * without a button, as by back or a touch outside.
	 */
	private Bundle resultDatas = new Bundle();
	private MultiLineListItem listItem = null;
	private int selectedItem = 0;
	private int parentId;

	public ItemSelectedDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, MultiLineListItem listItem,
			int selectedItem, String visibled_elements, int parentId,
			String infoLabel) {
		super(context, cancelable, cancelListener);
		this.setContentView(R.layout.item_select_layout);
		// An outside touch cancels without any exit code in resultDatas.
		this.setCanceledOnTouchOutside(true);
		this.listItem = listItem;
		this.selectedItem = selectedItem;
		this.parentId = parentId;
		// listItem must be non-null and have at least one label.
		setTitle(this.listItem.getLabels()[0]);

		// A null or empty info text hides the label instead of leaving a blank gap.
		if (infoLabel != null && infoLabel.length() > 0) {
			((TextView) findViewById(R.id.infoLabel)).setText(infoLabel);
			((TextView) findViewById(R.id.infoLabel)).setTextSize(
					TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		} else
			findViewById(R.id.infoLabel).setVisibility(View.GONE);

		// With null, every button keeps the visibility set in the layout. Otherwise all are hidden
		// and only listed tokens, matched ignoring case, show again. For example, "select|map"
		// shows select and map, and unknown tokens are ignored.
		if (visibled_elements != null) {

			findViewById(R.id.select).setVisibility(View.GONE);
			findViewById(R.id.details).setVisibility(View.GONE);
			findViewById(R.id.task_history).setVisibility(View.GONE);
			findViewById(R.id.filter).setVisibility(View.GONE);
			findViewById(R.id.map).setVisibility(View.GONE);
			findViewById(R.id.back).setVisibility(View.GONE);
			StringTokenizer tokenizerItemsVisibility = new StringTokenizer(
					visibled_elements, "|");
			while (tokenizerItemsVisibility.hasMoreTokens()) {
				String nextAttribute = tokenizerItemsVisibility.nextToken();
				if (nextAttribute.equalsIgnoreCase("select")) {
					findViewById(R.id.select).setVisibility(View.VISIBLE);
				}
				// This chain is separate from the select check. "select_disabled" only greys the
				// button, so it also needs "select" to be visible, as in "select|select_disabled".
				if (nextAttribute.equalsIgnoreCase("select_disabled"))
					findViewById(R.id.select).setEnabled(false);
				else if (nextAttribute.equalsIgnoreCase("details"))
					findViewById(R.id.details).setVisibility(View.VISIBLE);
				else if (nextAttribute.equalsIgnoreCase("task_history"))
					findViewById(R.id.task_history).setVisibility(View.VISIBLE);
				else if (nextAttribute.equalsIgnoreCase("filter"))
					findViewById(R.id.filter).setVisibility(View.VISIBLE);
				else if (nextAttribute.equalsIgnoreCase("map"))
					findViewById(R.id.map).setVisibility(View.VISIBLE);
				else if (nextAttribute.equalsIgnoreCase("back"))
					findViewById(R.id.back).setVisibility(View.VISIBLE);
			}
		}
		// Listeners are attached to hidden buttons too; hiding alone keeps them from being
		// clicked.
		findViewById(R.id.select).setOnClickListener(this);
		findViewById(R.id.details).setOnClickListener(this);
		findViewById(R.id.task_history).setOnClickListener(this);
		findViewById(R.id.filter).setOnClickListener(this);
		findViewById(R.id.map).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	public void onClick(View view) {
		// Cleared so an earlier code never survives into this result.
		resultDatas.clear();
		switch (view.getId()) {
		case R.id.back:
			resultDatas.putInt("exit_code", EXIT_CODE_BACK);
			break;
		case R.id.select:
			resultDatas.putInt("exit_code", EXIT_CODE_SELECT);
			break;
		case R.id.filter:
			resultDatas.putInt("exit_code", EXIT_CODE_FILTER);
			break;
		case R.id.details:
			resultDatas.putInt("exit_code", EXIT_CODE_DETAILS);
			break;
		case R.id.task_history:
			resultDatas.putInt("exit_code", EXIT_CODE_TASK_HISTORY);
			break;
		case R.id.map:
			resultDatas.putInt("exit_code", EXIT_CODE_MAP);
			break;

		default:
			// Reached only if this listener is attached to a view other than the six buttons.
			resultDatas.putInt("exit_code", EXIT_CODE_UNKNOWN);
			break;
		}
		// Cancelling hands the result to the listener given to super, where the caller reads
		// getResutDatas.
		cancel();
	}

	public Bundle getResutDatas() {
		return resultDatas;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public MultiLineListItem getListItem() {
		return listItem;
	}

	@Override
	public int getParentId() {
		return parentId;
	}

	@Override
	public boolean onSearchRequested() {
		// Ignores the search key so it cannot interrupt the choice.
		return false;
	}

}
