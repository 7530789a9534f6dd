/*
 * Saves a free-text answer when its field loses focus or revalidate is called. Each time, the
 * stored row is removed, and a new one is written only if the text is non-empty, so clearing the
 * field deletes the answer.
 */
package geox.geoindex.utils.listeners;

import android.view.View;
import android.widget.EditText;

import geox.geoindex.renderers.QuestionnaireRenderer;

import tables.ResponseItem;

public class TextInputChangeListenerForFocus extends BaseAllItemChangeListener
{
	// =========================================================================
	// MEMBERS
	// =========================================================================
	private EditText				editText				= null;
	
	// =========================================================================
	// METHODS
	// =========================================================================
	/**
	 * Constructor 
	 * @param viewer	// the viewer where the editText is rendered
	 */
	public TextInputChangeListenerForFocus (ResponseItem responseItem, QuestionnaireRenderer.QuestionnaireViewer viewer, long actTaskId, int actProject_id, EditText editText)
	{
		super(responseItem, viewer, actTaskId, actProject_id);
		// Only stores the field; the constructor does not register this object as the field's
		// focus listener.
		setEditText(editText);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (!hasFocus)
		{
			syncDeleteResponse();
			if (editText.getText().toString().length() > 0)
			{
				syncInsertResponse(editText.getText().toString());
			}
		}
		super.onFocusChange(v, hasFocus);
	}
	/**
	 * The same delete-then-insert as a focus loss, but callable without any focus change.
	 */
	public void revalidate()
	{
		syncDeleteResponse();
		if (editText.getText().toString().length() > 0)
		{
			syncInsertResponse(editText.getText().toString());
		}
	}

	public void setEditText(EditText editText)
	{
		this.editText = editText;
	}

	public EditText getEditText()
	{
	    return editText;
	}
}
