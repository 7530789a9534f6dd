/*
 * Shared base for questionnaire input listeners: it receives clicks, check changes, focus changes
 * and autocomplete validation, and on each one forwards a refresh through onChangeGrid to an
 * optional OnChangeQuestionGrid. Subclasses keep the stored answer in step by calling
 * syncDeleteResponse and then syncInsertResponse. Both helpers work from the ResponseItem given at
 * construction, the current user from the viewer's sync object, and actTaskId. Each database
 * change is paired with an entry in the sync table.
 */
package geox.geoindex.utils.listeners;

import android.view.View;
import android.widget.CompoundButton;

import geox.geoindex.renderers.AutoCompleteList;
import geox.geoindex.renderers.QuestionnaireRenderer;
import geox.geoindex.sync.SyncBase;

import java.util.Vector;

import tables.ResponseItem;

public class BaseAllItemChangeListener
		implements
			View.OnClickListener,
			CompoundButton.OnCheckedChangeListener,
			View.OnFocusChangeListener,
			AutoCompleteList.OnAutoCompleteListValidationComplete
{
	/**
	 * Identifies the answer row (question, question item, response item id) for the sync helpers,
	 * which need it to be non-null.
	 */
	private ResponseItem				responseItem				= null;
	protected QuestionnaireRenderer.QuestionnaireViewer		viewer						= null;
	private long						actTaskId					= 0;
	private int							actProject_id				= 0;

	/**
	 * Optional; when it is null, onChangeGrid does nothing.
	 */
	private OnChangeQuestionGrid		onChangeQuestionGridListener = null;



	public BaseAllItemChangeListener(ResponseItem responseItem, QuestionnaireRenderer.QuestionnaireViewer viewer, long actTaskId,
			int actProject_id)
	{
		this.responseItem = responseItem;
		this.viewer = viewer;
		this.actTaskId = actTaskId;
		this.actProject_id = actProject_id;
	}
	public QuestionnaireRenderer.QuestionnaireViewer getViewer()
	{
		return viewer;
	}

	public void setViewer(QuestionnaireRenderer.QuestionnaireViewer viewer)
	{
		this.viewer = viewer;
	}

	public long getActTaskId()
	{
		return actTaskId;
	}

	public void setActTaskId(long actTaskId)
	{
		this.actTaskId = actTaskId;
	}

	public int getActProject_id()
	{
		return actProject_id;
	}

	public void setActProject_id(int actProject_id)
	{
		this.actProject_id = actProject_id;
	}

	public void setOnChangeGridListener(OnChangeQuestionGrid onChangeQuestionGridListener)
	{
		this.onChangeQuestionGridListener = onChangeQuestionGridListener;
	}

	/**
	 * Removes the stored answer for this item, user and task together with its sync entries; a
	 * lookup result of Long.MIN_VALUE is taken as no row.
	 */
	protected void syncDeleteResponse()
	{
		long id = getViewer()
				.getSync()
				.getDbHelper()
				.getIDLong("SELECT id FROM `response` WHERE `q_id`=? AND `qi_id`=? AND `ri_id`=? AND `user_id`=? AND `task_id`=?",
						new String[]
						{ "" + getResponseItem().getQ_id(), "" + getResponseItem().getQi_id(),
								"" + getResponseItem().getId(), getViewer().getSync().getActUser().getId() + "",
								actTaskId + "" });

		getViewer().getSync().deleteSyncItemByElementID("response", id, actTaskId);
		if (id != Long.MIN_VALUE)
		{
			getViewer().getSync().getDbHelper().execSQL("DELETE FROM `response` WHERE id = ?", new Object[]
			{ id });
			// Negative ids are the ones syncInsertResponse assigns, so only positive ids get a
			// DELETE sync event.
			if (id > 0)
				getViewer().getSync().insertSyncTable("response", id, actTaskId, SyncBase.SQLEventTypes.DELETE, true);
		}
	}

	protected void syncInsertResponse()
	{
		syncInsertResponse(getResponseItem().getValue());
	}
	/**
	 * A null or empty value inserts nothing, so a delete followed by this call leaves the answer
	 * cleared.
	 */
	protected void syncInsertResponse(String value)
	{
		// -----------------------------------------------------------------
		// Now insert the new (negative) ID
		// -----------------------------------------------------------------
		if (value != null && value.length() > 0)
		{
			// The new id is one below the current minimum id, or -1 if the table is empty or its
			// minimum is not negative; with a minimum of -5 the new row gets -6.
			int id = getViewer()
					.getSync()
					.getDbHelper()
					.execSQLAndGetLastRowID(
							"INSERT INTO `response` (`id`, `project_id`, `q_id`, `qi_id`, `ri_id`, `task_id`, `value`, `user_id`, `isAudioVideo`) "
									+ "SELECT  CASE"
									+ "    WHEN (response.id IS NULL OR response.id >= 0) THEN -1"
									+ "    ELSE response.id-1" + "    END as NEGATIVE_ID, " + "  ?, ?, ?, ?, ?, ?, ?, ?"
									+ " FROM (SELECT min(id) as id FROM response) as response", new Object[]
							{ getActProject_id(), getResponseItem().getQ_id(), getResponseItem().getQi_id(),
									getResponseItem().getId(), getActTaskId(), value,
									getViewer().getSync().getActUser().getId(), 0 });

			getViewer().getSync().insertSyncTable("response", id, getActTaskId(), SyncBase.SQLEventTypes.INSERT, true);
		}
	}
	
	
	/**
	 * The single point where every event reaches the grid listener; subclasses call it through
	 * super after their own database work.
	 */
	protected void onChangeGrid()
	{
		if (onChangeQuestionGridListener != null)
		{
			onChangeQuestionGridListener.update();
		}
	}
	
	
	@Override
	public void onClick(View v)
	{
		onChangeGrid();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		onChangeGrid();
	}
	public void setResponseItem(ResponseItem responseItem)
	{
		this.responseItem = responseItem;
	}
	private ResponseItem getResponseItem()
	{
		return responseItem;
	}
	/**
	 * Refreshes only when focus is lost, not when the view gains it.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus == false)
		{
			onChangeGrid();
		}
	}
	@Override
	public void onAutoCompleteListValidationComplete(Vector<ResponseItem> responses, ResponseItem response)
	{
		onChangeGrid();
	}
}
