/*
 * Mirrors an autocomplete list's validated choices into the local `response` table and its sync
 * log, then notifies the grid listener through the base class. It passes no single ResponseItem to
 * the base constructor, so it never uses the inherited syncDeleteResponse or syncInsertResponse.
 * Instead, onAutoCompleteListValidationComplete deletes a row for each entry in the old response
 * vector and inserts one row for the new response. Rows are matched by question, question item,
 * response item id, current user and task.
 */
package geox.geoindex.utils.listeners;

import geox.geoindex.renderers.AutoCompleteList;
import geox.geoindex.renderers.QuestionnaireRenderer;
import geox.geoindex.sync.SyncBase;

import java.util.Vector;

import tables.ResponseItem;

public class AutoCompleteListChangeListener extends BaseAllItemChangeListener
{
	// =========================================================================
	// MEMBERS
	// =========================================================================
	private AutoCompleteList autoCompleteList			= null;
	
	// =========================================================================
	// METHODS
	// =========================================================================
	/**
	 * Constructor 
	 * @param viewer	// the viewer where the autoCompleteList is rendered
	 */
	public AutoCompleteListChangeListener (QuestionnaireRenderer.QuestionnaireViewer viewer, long actTaskId, int actProject_id, AutoCompleteList autoCompleteList)
	{
		// The response item is null here, so the inherited single-item sync helpers must not be
		// called on this listener.
		super(null, viewer, actTaskId, actProject_id);
		this.autoCompleteList = autoCompleteList;
	}
	
	/**
	 * @return the autoCompleteList
	 */
	public AutoCompleteList getAutoCompleteList()
	{
		return autoCompleteList;
	}

	/**
	 * @param autoCompleteList the autoCompleteList to set
	 */
	public void setAutoCompleteList(AutoCompleteList autoCompleteList)
	{
		this.autoCompleteList = autoCompleteList;
	}
	
	@Override
	public void onAutoCompleteListValidationComplete(Vector<ResponseItem> responses, ResponseItem response)
	{
		// -----------------------------------------------------------------
		// Remove the old entries
		// -----------------------------------------------------------------
		for (ResponseItem r : responses)
		{
			// Every entry in responses is treated as a previous answer; a lookup result of
			// Long.MIN_VALUE is taken as no matching row, so no row is deleted for it.
			long id = getViewer().getSync().getDbHelper().getIDLong("SELECT id FROM `response` WHERE `q_id`=? AND `qi_id`=? AND `ri_id`=? AND `user_id`=? AND `task_id`=?",
																	   new String[] {""+r.getQ_id(),""+r.getQi_id(),""+r.getId(),getViewer().getSync().getActUser().getId()+"",getActTaskId()+""});

			getViewer().getSync().deleteSyncItemByElementID("response", id, getActTaskId());
			if (id != Long.MIN_VALUE)
			{
				getViewer().getSync().getDbHelper().execSQL("DELETE FROM `response` WHERE id = ?", new Object[] { id });
				// Only positive ids get a DELETE sync event; negative ids are the ones this code
				// assigns when it inserts rows.
				if (id > 0)
					getViewer().getSync().insertSyncTable("response", id, getActTaskId(), SyncBase.SQLEventTypes.DELETE, true);
			}
		}
		
		// A null response clears the answer: the old rows are removed and nothing replaces them.
		if (response != null)
		{		
			// -----------------------------------------------------------------
			// Now insert the new (negative) ID 
			// -----------------------------------------------------------------
			String value = response.getValue();
	
			// The new id is one below the table's current minimum, or -1 when the table is empty
			// or its minimum is not negative: a minimum of -3 gives -4, and a minimum of 7 gives
			// -1.
			int id = getViewer().getSync().getDbHelper().execSQLAndGetLastRowID("INSERT INTO `response` (`id`, `project_id`, `q_id`, `qi_id`, `ri_id`, `task_id`, `value`, `user_id`, `isAudioVideo`) " +
																                 "SELECT  CASE" +
																				 "    WHEN (response.id IS NULL OR response.id >= 0) THEN -1" +
																				 "    ELSE response.id-1" +
																				 "    END as NEGATIVE_ID, " +
																				 "  ?, ?, ?, ?, ?, ?, ?, ?" +
																				 " FROM (SELECT min(id) as id FROM response) as response", 
																					new Object[] { getActProject_id(), response.getQ_id(), response.getQi_id(), response.getId(), getActTaskId(), value, getViewer().getSync().getActUser().getId(), 0 });
	
			getViewer().getSync().insertSyncTable("response", id, getActTaskId(), SyncBase.SQLEventTypes.INSERT, true);
		}
		// Runs last, so the grid refresh sees the database already updated.
		super.onAutoCompleteListValidationComplete(responses, response);
	}
}
