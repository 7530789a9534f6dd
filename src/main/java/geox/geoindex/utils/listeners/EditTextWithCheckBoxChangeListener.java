/*
 * Stores the text of an answer made of a checkbox and a text field. Checking the box enables the
 * field, saves its current text, focuses it and asks for the soft keyboard. Unchecking removes the
 * stored answer and then disables and empties the field. While the box is checked, the saved text
 * is rewritten whenever the field loses focus or revalidate is called.
 */
package geox.geoindex.utils.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

import geox.geoindex.renderers.EditTextWithCheckBox;
import geox.geoindex.renderers.QuestionnaireRenderer;

import tables.ResponseItem;

public class EditTextWithCheckBoxChangeListener extends BaseAllItemChangeListener
{
	// =========================================================================
	// MEMBERS
	// =========================================================================
	private EditTextWithCheckBox				editTextWithCheckBox				= null;
	
	// =========================================================================
	// METHODS
	// =========================================================================
	/**
	 * Constructor 
	 * @param viewer	// the viewer where the editTextWithCheckBox is rendered
	 */
	public EditTextWithCheckBoxChangeListener (ResponseItem responseItem, QuestionnaireRenderer.QuestionnaireViewer viewer, long actTaskId, int actProject_id, EditTextWithCheckBox editTextWithCheckBox)
	{
		super(responseItem, viewer, actTaskId, actProject_id);
		this.editTextWithCheckBox = editTextWithCheckBox;
		
		// Registers this listener on the inner field, so losing focus there reaches onFocusChange
		// below.
		this.editTextWithCheckBox.getEditText().setOnFocusChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The delete comes first on every path, leaving at most the one row written next for this
		// item, user and task; an empty text is then not re-inserted.
		syncDeleteResponse();
		editTextWithCheckBox.getEditText().setEnabled(isChecked);
		if (isChecked)
		{
			syncInsertResponse(editTextWithCheckBox.getText());
			editTextWithCheckBox.requestFocus();
		    InputMethodManager imm = (InputMethodManager) viewer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.showSoftInput(editTextWithCheckBox.getEditText(), InputMethodManager.SHOW_IMPLICIT);
		}
		else
		{
			// Cleared after the delete, so the empty text is never stored.
			editTextWithCheckBox.setText("");
		}
		super.onCheckedChanged(buttonView, isChecked);
	}
	
	public void revalidate()
	{
		syncDeleteResponse();
		syncInsertResponse(editTextWithCheckBox.getText());
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (!hasFocus)
		{
			// An unchecked box keeps no answer, so text edits are ignored while unchecked.
			if (editTextWithCheckBox.isChecked())
			{
				syncDeleteResponse();
				syncInsertResponse(editTextWithCheckBox.getText());
			}
		}
		super.onFocusChange(v, hasFocus);
	}
}
