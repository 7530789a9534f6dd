/*
 * Callback base that BaseAllItemChangeListener.onChangeGrid invokes; subclasses implement update
 * using the responses text view and response list kept here.
 */
package geox.geoindex.utils.listeners;

import android.widget.TextView;

import java.util.ArrayList;

import tables.ResponseItem;

public abstract class OnChangeQuestionGrid
{
	protected TextView				textViewResponsesForGrid	= null;
	protected ArrayList<ResponseItem>	responseItems				= null;

	public OnChangeQuestionGrid(TextView textViewResponsesForGrid, ArrayList<ResponseItem> responseItems)
	{
		this.textViewResponsesForGrid = textViewResponsesForGrid;
		this.responseItems = responseItems;
	}

	public abstract void update();
}
