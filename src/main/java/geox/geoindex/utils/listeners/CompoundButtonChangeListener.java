/*
 * Keeps a plain button answer in step with its button: each check change first removes the stored
 * answer, re-inserts it from the response item's value only when checked, and then lets the base
 * refresh the grid.
 */
package geox.geoindex.utils.listeners;

import android.widget.CompoundButton;

import geox.geoindex.renderers.QuestionnaireRenderer;

import tables.ResponseItem;

public class CompoundButtonChangeListener extends BaseAllItemChangeListener
{
	/**
	 * Constructor 
	 * @param viewer	// the viewer where the buttonCheckBox is rendered
	 */
	public CompoundButtonChangeListener (ResponseItem responseItem, QuestionnaireRenderer.QuestionnaireViewer viewer, long actTaskId, int actProject_id)
	{
		super(responseItem, viewer, actTaskId, actProject_id);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		syncDeleteResponse();
		if (isChecked)
		{
			syncInsertResponse();
		}
		super.onCheckedChanged(buttonView, isChecked);
	}
}
