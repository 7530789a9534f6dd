/*
 * Stores the text of an answer made of a radio button and a text field. Selecting the button
 * enables the field, saves its current text, focuses it and asks for the soft keyboard.
 * Deselecting removes the stored answer and then disables and empties the field. While the button
 * is selected, the saved text is rewritten whenever the field loses focus or revalidate is called.
 */
package geox.geoindex.utils.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

import geox.geoindex.renderers.EditTextWithRadioButton;
import geox.geoindex.renderers.QuestionnaireRenderer;

import tables.ResponseItem;

public class EditTextWithRadioButtonChangeListener extends BaseAllItemChangeListener
{
	// =========================================================================
	// MEMBERS
	// =========================================================================
	private EditTextWithRadioButton				editTextWithRadioButton				= null;
	
	// =========================================================================
	// METHODS
	// =========================================================================
	/**
	 * Constructor 
	 * @param viewer	// the viewer where the editTextWithRadioButton is rendered
	 */
	public EditTextWithRadioButtonChangeListener (ResponseItem responseItem, QuestionnaireRenderer.QuestionnaireViewer viewer, long actTaskId, int actProject_id, EditTextWithRadioButton editTextWithRadioButton)
	{
		super(responseItem, viewer, actTaskId, actProject_id);
		this.editTextWithRadioButton = editTextWithRadioButton;
		
		// Registers this listener on the inner field, so losing focus there reaches onFocusChange
		// below.
		this.editTextWithRadioButton.getEditText().setOnFocusChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Deleting first on every path leaves at most the one row written next for this item, user
		// and task; empty text is then not re-inserted.
		syncDeleteResponse();
		editTextWithRadioButton.getEditText().setEnabled(isChecked);
		if (isChecked)
		{
			syncInsertResponse(editTextWithRadioButton.getText());
			editTextWithRadioButton.requestFocus();
		    InputMethodManager imm = (InputMethodManager) viewer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.showSoftInput(editTextWithRadioButton.getEditText(), InputMethodManager.SHOW_IMPLICIT);
		}
		else
		{
			// Emptied after the delete, so the blank text is never written to the table.
			editTextWithRadioButton.setText("");
		}
		super.onCheckedChanged(buttonView, isChecked);
	}
	
	public void revalidate()
	{
		syncDeleteResponse();
		syncInsertResponse(editTextWithRadioButton.getText());
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (!hasFocus)
		{
			// A deselected button keeps no answer, so text edits are ignored until it is selected
			// again.
			if (editTextWithRadioButton.isChecked())
			{
				syncDeleteResponse();
				syncInsertResponse(editTextWithRadioButton.getText());
			}
		}
		super.onFocusChange(v, hasFocus);
	}
}
