/*
 * Shows a full-screen details table, which ScreensRenderers fills from the given SQL and parent
 * ids, with back, select and filter buttons. Any button press records an exit code in a Bundle and
 * cancels the dialog. The caller's cancel listener then reads getResutDatas() along with the list
 * item, selected position and parent id that were passed in at construction and returned
 * unchanged.
 */
package geox.geoindex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;

import geox.geoindex.R;
import geox.geoindex.renderers.ScreensRenderers;
import geox.geoindex.renderers.listItems.MultiLineListItem;

public class DetailsDialog extends Dialog implements View.OnClickListener, ItemSelect{

	private Bundle resultDatas = new Bundle();
	private MultiLineListItem listItem = null;
	private int selectedItem = 0;
	private int parentId;

	public DetailsDialog(Context context, ScreensRenderers renderers, boolean cancelable, DialogInterface.OnCancelListener cancelListener, 
			boolean showSelect, boolean showFilter, String sql, String[] parentsIds, MultiLineListItem listItem, int selectedItem, int parentId) {
		super(context, cancelable, cancelListener);
		// The content view is set in the constructor so that findViewById works and the table is
		// filled before show().
		setContentView(R.layout.details);
		findViewById(R.id.select).setOnClickListener(this);
		findViewById(R.id.filter).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		renderers.setDetailsScreen((TableLayout) findViewById(R.id.table_details), sql, parentsIds);
		// GONE, rather than INVISIBLE, removes the hidden buttons from the layout entirely.
		if(showSelect){
			findViewById(R.id.select).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.select).setVisibility(View.GONE);
		}
		if(showFilter){
			findViewById(R.id.filter).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.filter).setVisibility(View.GONE);
		}
		this.parentId = parentId;
		this.selectedItem = selectedItem;
		this.listItem = listItem;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
	}
	
	public void onClick(View v) {
		// Clearing first leaves exactly one exit_code key from the latest press.
		resultDatas.clear();
		
		switch (v.getId()) {
		case R.id.back: {
			resultDatas.putInt("exit_code", EXIT_CODE_BACK);
		}break;
		case R.id.select: {
			resultDatas.putInt("exit_code", EXIT_CODE_SELECT);
		}break;
		case R.id.filter: {
			resultDatas.putInt("exit_code", EXIT_CODE_FILTER);
		}break;

		// Clicks from any view other than the three buttons are recorded as unknown.
		default:
			resultDatas.putInt("exit_code", EXIT_CODE_UNKNOWN);
			break;
		}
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
	public boolean onSearchRequested() {
		return false;
	}

	public int getParentId() {
		return parentId;
	}

}
