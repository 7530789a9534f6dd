/*
 * Builds the widget screen for the current question and hands it to the viewer. showActScreen
 * takes the current question and builds a vertical layout through createScreenView. A grid
 * question (type 6, 10 or 12) gets one row per visible sub-question from createGridRow. Any other
 * question gets its widgets straight from addResponses. The viewer receives the question text,
 * that layout and the popup flag. A static field keeps the renderer that was constructed last, so
 * the widgets can reach it.
 */
package geox.geoindex.renderers;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import geox.geoindex.utils.Consts;
import geox.geoindex.utils.CustomDigitsKeyListener;
import geox.geoindex.utils.GeoxUtils;
import geox.geoindex.utils.listeners.CompoundButtonChangeListener;
import geox.geoindex.utils.listeners.EditTextWithCheckBoxChangeListener;
import geox.geoindex.utils.listeners.EditTextWithRadioButtonChangeListener;
import geox.geoindex.utils.listeners.GridStateChangeListener;
import geox.geoindex.utils.listeners.OnChangeQuestionGrid;
import geox.geoindex.utils.listeners.TextInputChangeListenerForFocus;

import java.util.ArrayList;
import java.util.List;

import tables.Questions;
import tables.ResponseItem;

/**
 * Questionnaire renderer with native Android views. The engine (jumps, preconditions, quotas,
 * validation, set_task, history) is the one of QuestionnaireRendererWithWebView; this class only
 * builds the screens. Every widget stores its answer through its listener as soon as it changes.
 */
public class QuestionnaireRenderer extends QuestionnaireRendererWithWebView {
	/**
	 * Set by each constructor and never cleared, so a newer renderer replaces an older one.
	 */
	private static QuestionnaireRenderer actQuestionnaireRenderer = null;
	private QuestionnaireViewer viewer = null;

	public QuestionnaireRenderer(QuestionnaireViewer viewer, int q_id, long actTaskId, int actProject_id, String resp_lang) {
		super(viewer, q_id, actTaskId, actProject_id, resp_lang);
		// Assigned only after super returns. Any override that the superclass constructor calls
		// would still see viewer as null.
		this.viewer = viewer;
		// Also set after super, so during the superclass constructor getActQuestionnaireRenderer
		// still returns the previous renderer, or null.
		actQuestionnaireRenderer = this;
	}

	/**
	 * The renderer constructed last; the widgets read its language.
	 */
	public static QuestionnaireRenderer getActQuestionnaireRenderer() {
		return actQuestionnaireRenderer;
	}

	/**
	 * Returns false when the questionnaire has no question to show; the viewer is then told through
	 * back("no_questions_contact_sheet_disable_exit").
	 */
	@Override
	public boolean setFirstScreen() {
		// The count query runs only when no first question id is set (0 or less), because && stops
		// early. It counts top-level questions, whose parent is NULL or 0. For example, a first id
		// of 0 and a count of 0 take this branch; a first id of 5 skips it.
		if (viewer.getFirstQuestionId() <= 0 && viewer.getSync().getDbHelper().getID(
				"SELECT count(*) FROM questions WHERE q_id = ? AND (parent IS NULL OR parent = 0)", q_id + "") <= 0) {
			// The list carries one set_task code, which tells the viewer why it is sent back.
			ArrayList<String> setTasks = new ArrayList<String>();
			setTasks.add("no_questions_contact_sheet_disable_exit");
			viewer.back(setTasks);
			return false;
		}

		return super.setFirstScreen();
	}

	public void refreshActScreen() {
		// Rebuilds the current question's screen, so every widget reads its stored answer again.
		setScreen(getActQuestion().getId());
	}

	@Override
	void showActScreen() {
		Questions q = getActQuestion();
		viewer.updateScreen(q.getValue(), createScreenView(q), isPopupQuestion(q));
	}

	private View createScreenView(Questions q) {
		LinearLayout layout = createVerticalLayout();

		// Only type 6 grids get rows that can be closed; types 10 and 12 always show their widgets
		// (see the flag passed below).
		if (q.getType() == 6 || q.getType() == 10 || q.getType() == 12) {
			// one block per visible sub-question; those without own items take the grid's items
			List<Object[]> dbResult = selectChildQuestions(q.getId());

			for (Object[] o : dbResult) {
				// Builds the sub-question from its database row. Rows whose isQuestionVisible
				// check fails add nothing.
				Questions child = createQuestion(o);

				if (isQuestionVisible(child)) {
					ArrayList<ResponseItem> items = getResponsesItemsForQuestion(child.getQ_id(), child.getId());

					// A sub-question without its own items borrows the grid's items. Each copy
					// keeps every field but takes the child's id as qi_id, and the grid's own
					// items stay unchanged. For example, a grid with items A and B and two such
					// children gives each child its own copies of A and B.
					if (items.size() == 0) {
						for (ResponseItem i : getResponsesItemsForQuestion(q.getQ_id(), q.getId())) {
							items.add(copyResponseItem(i, child.getId()));
						}
					}

					layout.addView(createGridRow(child, items, q.getType() == 6));
				}
			}
		} else {
			// A plain question has no grid summary to refresh and no row to close, so both are
			// null.
			addResponses(layout, q, getResponsesItemsForQuestion(q.getQ_id(), q.getId()), null, null);
		}

		return layout;
	}

	/**
	 * A grid row: the sub-question's text, its responses and, for type 6 grids, the summary shown
	 * while the row is closed. A tap on the text or the summary opens or closes the row; choosing a
	 * radio button closes it.
	 */
	private View createGridRow(Questions child, ArrayList<ResponseItem> items, boolean isClosable) {
		LinearLayout row = createVerticalLayout();
		TextView label = createTextView(child.getValue());
		LinearLayout questionLayout = createVerticalLayout();
		TextView textViewResponses = new TextView(viewer.getContext());
		// update() writes a summary of the row's answers into textViewResponses. Every widget
		// listener of the row gets this object, so the summary follows each change.
		OnChangeQuestionGrid onChangeQuestionGrid = new OnChangeQuestionGrid(textViewResponses, items) {
			@Override
			public void update() {
				textViewResponsesForGrid.setText(getSubQuestionsResponses(responseItems));
			}
		};
		GridStateChangeListener gridListener = null;

		// The tag lets the shared long-click listener find the sub-question whose images it shows.
		label.setTag(child);
		label.setLongClickable(true);
		label.setOnLongClickListener(onTextViewLongClickListenerForShowImages);
		textViewResponses.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);

		// Only closable rows get a GridStateChangeListener. A tap on the text or on the summary is
		// routed to it, and the radio buttons get it as well.
		if (isClosable) {
			gridListener = new GridStateChangeListener(null, viewer, actTaskId, actProject_id, questionLayout, textViewResponses);
			gridListener.setOnChangeGridListener(onChangeQuestionGrid);
			label.setOnClickListener(gridListener);
			textViewResponses.setOnClickListener(gridListener);
		}

		addResponses(questionLayout, child, items, onChangeQuestionGrid, gridListener);
		row.addView(label);
		row.addView(questionLayout);
		row.addView(textViewResponses);
		// Runs once after the widgets exist, so answers stored earlier appear in the summary at
		// once.
		onChangeQuestionGrid.update();

		if (gridListener != null) {
			// A row that already has answers starts closed and shows only its summary. An empty
			// summary leaves the row open for input.
			gridListener.setClosed(textViewResponses.getText().length() > 0);
		} else {
			// Rows that cannot close still get a summary written to them, but it is never shown.
			textViewResponses.setVisibility(View.GONE);
		}

		return row;
	}

	/**
	 * Adds the widgets of one question: edit texts (types 0 and 5, audio recorder for item type 4),
	 * radio buttons (type 2) or check boxes (type 3); items of type 1 and 2 of a choice get an edit
	 * text, numeric for type 2. Each widget shows the stored answer before its listener is set.
	 */
	private void addResponses(LinearLayout layout, Questions q, ArrayList<ResponseItem> items,
			OnChangeQuestionGrid onChangeQuestionGrid, GridStateChangeListener gridListener) {
		Context context = viewer.getContext();

		// Types 0 and 5 show every item, with no isResponseVisible check. Types other than 0, 2, 3
		// and 5 add no widgets.
		if (q.getType() == 0 || q.getType() == 5) {
			for (ResponseItem item : items) {
				layout.addView(createTextView(item.getLabel()));

				// The recorder applies only to type 0 questions; a type 5 question gets an edit
				// text even for an item of type 4.
				if (q.getType() == 0 && item.getType() == 4) {
					layout.addView(new GeoIndexMediaRecorder(context, viewer.getSync(), item, actProject_id, actTaskId));
				} else {
					EditTextLongClick editText = new EditTextLongClick(context);
					// Null means no stored answer; the choice widgets below treat null as
					// unchecked.
					String value = getResponseById(item);

					editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
					editText.setHint(htmlFormatter(item.getLabel()).toString());
					editText.setText(GeoxUtils.isNullOrEmpty(value) ? "" : value);
					layout.addView(editText);

					// A field is numeric when the whole question is type 5 or the item is type 2.
					// The two text views are added under the field and handed to it for its
					// numeric display.
					if (q.getType() == 5 || item.getType() == 2) {
						TextView textViewForNumericInput = new TextView(context);
						TextView textViewForNumericInputByWord = new TextView(context);

						editText.setKeyListener(new CustomDigitsKeyListener(true, true));
						layout.addView(textViewForNumericInput);
						layout.addView(textViewForNumericInputByWord);
						editText.setTextViewForNumericInput(textViewForNumericInput, textViewForNumericInputByWord);
					}

					// The answer is passed to the listener on focus change, not on each keystroke.
					TextInputChangeListenerForFocus listener = new TextInputChangeListenerForFocus(item, viewer, actTaskId, actProject_id, editText);
					listener.setOnChangeGridListener(onChangeQuestionGrid);
					editText.setOnFocusChangeListener(listener);
				}
			}
		} else if (q.getType() == 2) {
			// Filled only after the listener is created. The listener reads it at click time, so
			// it sees every button the loop added.
			final ArrayList<CustomRadioButton> radioButtons = new ArrayList<CustomRadioButton>();
			// only one radio button of the question may stay checked
			CompoundButton.OnCheckedChangeListener radioGroupListener = new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Acting only on a check keeps this from recursing. Unchecking the other
					// buttons calls it again with isChecked false, which does nothing.
					if (isChecked) {
						for (CustomRadioButton rb : radioButtons) {
							if (rb != buttonView && rb.isChecked()) {
								rb.setChecked(false);
							}
						}
					}
				}
			};

			for (ResponseItem item : items) {
				if (isResponseVisible(item, q)) {
					String value = getResponseById(item);
					CustomRadioButton rb;

					// Item types 1 and 2 get a radio button paired with an edit text. Its inner
					// button joins the group too, so it also unchecks the others.
					if (item.getType() == 1 || item.getType() == 2) {
						EditTextWithRadioButton w = new EditTextWithRadioButton(context);

						w.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
						w.setLabel(htmlFormatter(item.getLabel()));
						w.getEditText().setHint(htmlFormatter(item.getLabel()).toString());

						if (item.getType() == 2) {
							w.getEditText().setKeyListener(new CustomDigitsKeyListener(true, true));
							w.setTextViewForNumericInput(new TextView(context), new TextView(context));
						}

						w.setText(GeoxUtils.isNullOrEmpty(value) ? "" : value);
						// The button is checked whenever a stored answer exists, even an empty
						// one. For example, a stored "" gives an empty text field with a checked
						// button.
						w.setChecked(value != null);
						EditTextWithRadioButtonChangeListener listener = new EditTextWithRadioButtonChangeListener(item, viewer, actTaskId, actProject_id, w);
						listener.setOnChangeGridListener(onChangeQuestionGrid);
						w.setEditTextWithRadioButtonChangeListener(listener);
						layout.addView(w);
						rb = w.getRadioButton();
					} else {
						rb = new CustomRadioButton(context);
						rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
						rb.setText(htmlFormatter(item.getLabel()));
						rb.setChecked(value != null);
						CompoundButtonChangeListener listener = new CompoundButtonChangeListener(item, viewer, actTaskId, actProject_id);
						listener.setOnChangeGridListener(onChangeQuestionGrid);
						rb.setOnCheckedChangeListenerCustom(listener);

						// Only plain radio buttons close a grid row when chosen; the paired
						// edit-text widgets do not get the grid listener.
						if (gridListener != null) {
							rb.setOnCheckedChangeListenerForGrid(gridListener);
						}

						layout.addView(rb);
					}

					// The group listener is attached after the stored state was set, so restoring
					// answers does not uncheck other buttons.
					rb.setOnCheckedChangeListenerForRadioGroup(radioGroupListener);
					radioButtons.add(rb);
				}
			}
		} else if (q.getType() == 3) {
			// Check boxes have no group listener, so any number of them may stay checked.
			for (ResponseItem item : items) {
				if (isResponseVisible(item, q)) {
					String value = getResponseById(item);

					if (item.getType() == 1 || item.getType() == 2) {
						EditTextWithCheckBox w = new EditTextWithCheckBox(context);

						w.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
						w.setLabel(htmlFormatter(item.getLabel()));
						w.getEditText().setHint(htmlFormatter(item.getLabel()).toString());

						if (item.getType() == 2) {
							w.getEditText().setKeyListener(new CustomDigitsKeyListener(true, true));
							w.setTextViewForNumericInput(new TextView(context), new TextView(context));
						}

						w.setText(GeoxUtils.isNullOrEmpty(value) ? "" : value);
						w.setChecked(value != null);
						EditTextWithCheckBoxChangeListener listener = new EditTextWithCheckBoxChangeListener(item, viewer, actTaskId, actProject_id, w);
						listener.setOnChangeGridListener(onChangeQuestionGrid);
						w.setEditTextWithCheckBoxChangeListener(listener);
						layout.addView(w);
					} else {
						CheckBox cb = new CheckBox(context);
						cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
						cb.setText(htmlFormatter(item.getLabel()));
						cb.setChecked(value != null);
						CompoundButtonChangeListener listener = new CompoundButtonChangeListener(item, viewer, actTaskId, actProject_id);
						listener.setOnChangeGridListener(onChangeQuestionGrid);
						cb.setOnCheckedChangeListener(listener);
						layout.addView(cb);
					}
				}
			}
		}
	}

	private LinearLayout createVerticalLayout() {
		LinearLayout layout = new LinearLayout(viewer.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// The layout fills the parent's width and is only as tall as its content.
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	/**
	 * The text with its images; an &lt;inst&gt; instruction shows as an icon that opens it.
	 */
	private TextView createTextView(String html) {
		TextView tv = new TextView(viewer.getContext());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		// The SPANNABLE buffer lets setSpannables add the clickable instruction icons to the text
		// afterwards.
		tv.setText(htmlFormatter(html), TextView.BufferType.SPANNABLE);

		if (html.contains("<inst>")) {
			setSpannables(tv, html);
		}

		return tv;
	}

	/**
	 * Copies every field of the item except qi_id, which is replaced by the given sub-question id.
	 */
	private ResponseItem copyResponseItem(ResponseItem i, long qi_id) {
		ResponseItem r = new ResponseItem();
		r.setCheck(i.getCheck());
		r.setExclusive(i.getExclusive());
		r.setId(i.getId());
		r.setLabel(i.getLabel());
		r.setOrder(i.getOrder());
		r.setPrecondition(i.getPrecondition());
		r.setQ_id(i.getQ_id());
		r.setQi_id(qi_id);
		r.setRotation(i.getRotation());
		r.setSetTask(i.getSetTask());
		r.setType(i.getType());
		r.setValue(i.getValue());
		r.setValueMax(i.getValueMax());
		r.setValueMin(i.getValueMin());
		return r;
	}

	public interface QuestionnaireViewer extends QuestionnaireRendererWithWebView.BaseViewer {
		/**
		 * @param title	the question's HTML
		 * @param viewResponses	the response widgets
		 */
		public void updateScreen(String title, View viewResponses, boolean isPopupQuestion);
	}
}
