/*
 * Runs a questionnaire as a full-screen dialog, one question per screen, from a questionnaire XML
 * string and a contact sheet XML string stored in the given Properties. The constructor parses the
 * questionnaire's header and item elements into QuestionnairesItem objects and then shows item 0.
 * setView builds input widgets from each item's stored answers, and setValue copies the widgets
 * back into the item before any move. Next can open a task or contact sheet step before following
 * the item's jump rule, and Previous walks back through a history stack. On confirmed completion,
 * the answers and variables are written as XML into a copy of the Properties, isConfirmed is set
 * and the dialog is cancelled, so the owner's OnCancelListener can read getDatas().
 */
package geox.geoindex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import geox.geoindex.R;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.renderers.NoDefaultSpinner;
import geox.geoindex.utils.GeoxUtils;
import geox.geoindex.utils.QuestionnairesProcessor;
import geox.geoindex.utils.XMLManager;

import java.io.Serializable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every screen is rebuilt from the data model on each move, so the model, not the widgets, is what
 * survives navigation.
 */
@Deprecated
public class QuestionnaireDialog extends Dialog implements View.OnClickListener {
  /**
   * Becomes true only in the completion "yes" handler or when the contact sheet opened by the back
   * key is confirmed; it is always set before cancel() so the cancel listener sees it.
   */
  private boolean isConfirmed = false;
  /**
   * Holds the items in document order; aktIndex, the history stack and jump lookups all refer to
   * positions in this vector.
   */
  private Vector<QuestionnairesItem> vQuestionnairesItems = null;
  private String title = null;
  private String formID = null;
  private String description = null;
  /**
   * Each entry is a Properties built from one contact sheet element; showContactSheet matches
   * entries on "id", and completion copies "id", "name", "close_address" and "show_alert" from the
   * chosen one.
   */
  private Vector<Properties> contactSheetItems = null;
  private DataBaseHelper dbHelper = null;
  /**
   * Stays -1 if parsing throws before setView(0) runs, and onClick refuses Next in that case.
   */
  private int aktIndex = -1;
  /**
   * Every setView call pushes its index, so the top is always the screen currently shown. For
   * example, after showing 0, 1 and 3 the stack is [0,1,3]; Previous pops 3 and then 1, and
   * setView(1) pushes 1 again, leaving [0,1].
   */
  private Stack<Integer> prevIndexes = new Stack<Integer>();
  /**
   * When this is non-null at completion, the contact sheet fields are written to datas and the
   * success flag is left unset.
   */
  private Properties selectedContactSheet = null;
  private boolean changeTaskProperties = false;

  /**
   * Returns the dialog's working copy, not the Properties passed to the constructor, so results
   * are only visible through this getter.
   */
  public Properties getDatas() {
    return this.datas;
  }

  /**
   * Holds the input keys plus every result key written during the run; it is also handed to the
   * task and contact sheet dialogs.
   */
  private Properties datas;

  /**
   * Everything is parsed here rather than in onCreate, so the first screen is already built by the
   * time the dialog is shown.
   */
  public QuestionnaireDialog(Context context, boolean cancelable, OnCancelListener cancelListener, String title,
      Properties datas, DataBaseHelper dbHelper) {
    super(context, cancelable, cancelListener);
    setTitle(title);
    this.dbHelper = dbHelper;
    // The layout must be set before any findViewById call here or in setView, which is called at
    // the end of this constructor.
    setContentView(R.layout.questionnaire_dialog);
    ((Button) findViewById(R.questionnaires.btNext)).setOnClickListener(this);
    ((Button) findViewById(R.questionnaires.btPrevious)).setOnClickListener(this);

    // A Properties clone is a shallow copy of the table, so the keys written later never reach the
    // caller's object.
    this.datas = (Properties) datas.clone();
    vQuestionnairesItems = new Vector<QuestionnairesItem>();
    formID = null;
    description = null;
    // The whole parse sits in one try block. A required attribute that is missing makes
    // getNamedItem return null, so getNodeValue throws; the exception is only logged, and the
    // dialog keeps whatever items were read before that point.
    try {
      // Contact Sheet beolvasasa
      String contactSheetXML = datas.getProperty("contact_sheet_xml_all");
      Document docContactSheet = GeoxUtils.stringToDom(contactSheetXML);
      XMLManager xmlManager = new XMLManager();
      // Only the five listed child names are collected into each Properties; the later lookups use
      // "id", "name", "close_address" and "show_alert" from them.
      contactSheetItems = xmlManager
          .getFinalSubItems(
              new String[] { "name", "id", "close_address", "show_alert", "action" },
              docContactSheet.getFirstChild().getChildNodes());

      // Questionnaire beolvasasa
      Document doc = GeoxUtils.stringToDom(datas.getProperty("questionnaire"));
      // Children of the root element are matched by name without regard to case; anything that is
      // neither header nor item, such as whitespace text nodes, is skipped.
      NodeList rootNodeNezet = doc.getFirstChild().getChildNodes();
      for (int i = 0; i < rootNodeNezet.getLength(); i++) {
        Node aktNode = rootNodeNezet.item(i);
        if (aktNode.getNodeName().equalsIgnoreCase("header")) {
          // title, formID and description are required on the header; they are echoed back into
          // the result header in questionnaireIsCompleted.
          this.title = aktNode.getAttributes().getNamedItem("title").getNodeValue();
          formID = aktNode.getAttributes().getNamedItem("formID").getNodeValue();
          description = aktNode.getAttributes().getNamedItem("description").getNodeValue();
        } else if (aktNode.getNodeName().equalsIgnoreCase("item")) {
          NodeList aktChildNodeList = aktNode.getChildNodes();
          Vector<QuestionnairesSubItem> subItems = new Vector<QuestionnairesSubItem>();
          // Options are collected for every item, but the QuestionnairesItem constructor keeps
          // them only for gridview questions.
          Vector<QuestionnairesOption> options = new Vector<QuestionnairesOption>(); // Gridview
                                                                                    // eseten
                                                                                    // lesznek
                                                                                    // az
                                                                                    // opciok
          for (int j = 0; j < aktChildNodeList.getLength(); j++) {
            Node aktChildNode = aktChildNodeList.item(j);
            if (aktChildNode.getNodeName().equalsIgnoreCase("subitem")) {
              // label, uid, jumpTitle, jumpUID and jump_value are required on a subitem; the five
              // attributes from contact_sheet_id onward are optional and default to an empty
              // string.
              QuestionnairesSubItem subItem = new QuestionnairesSubItem(
                  aktChildNode.getAttributes().getNamedItem("label").getNodeValue(), aktChildNode.getAttributes()
                      .getNamedItem("uid").getNodeValue(), aktChildNode.getAttributes().getNamedItem("jumpTitle")
                      .getNodeValue(), aktChildNode.getAttributes().getNamedItem("jumpUID").getNodeValue(),
                  aktChildNode.getAttributes().getNamedItem("jump_value").getNodeValue(), (aktChildNode
                      .getAttributes().getNamedItem("contact_sheet_id") != null ? aktChildNode.getAttributes()
                      .getNamedItem("contact_sheet_id").getNodeValue() : ""), (aktChildNode.getAttributes()
                      .getNamedItem("set_task") != null ? aktChildNode.getAttributes()
                      .getNamedItem("set_task").getNodeValue() : ""),
                  (aktChildNode.getAttributes().getNamedItem("set_task_win_title") != null ? aktChildNode
                      .getAttributes().getNamedItem("set_task_win_title").getNodeValue() : ""), (aktChildNode
                      .getAttributes().getNamedItem("variable") != null ? aktChildNode.getAttributes()
                      .getNamedItem("variable").getNodeValue() : ""), (aktChildNode.getAttributes()
                      .getNamedItem("variable_value") != null ? aktChildNode.getAttributes()
                      .getNamedItem("variable_value").getNodeValue() : ""));
              subItems.add(subItem);
            } else if (aktChildNode.getNodeName().equalsIgnoreCase("option")) {
              // A gridview option needs label, uid and value: the label is shown in the spinner,
              // and the value is what gets stored as the answer.
              QuestionnairesOption option = new QuestionnairesOption(aktChildNode.getAttributes()
                  .getNamedItem("label").getNodeValue(), aktChildNode.getAttributes().getNamedItem("uid")
                  .getNodeValue(), aktChildNode.getAttributes().getNamedItem("value").getNodeValue());
              options.add(option);
            }
          }
          // The first nine attributes are required on every item; the five optional ones fall back
          // to an empty string, so later length() checks on set_task never meet null.
          QuestionnairesItem item = new QuestionnairesItem(aktNode.getAttributes().getNamedItem("title")
              .getNodeValue(), aktNode.getAttributes().getNamedItem("show_other_options").getNodeValue(), aktNode
              .getAttributes().getNamedItem("jump_value").getNodeValue(), aktNode.getAttributes()
              .getNamedItem("help_text").getNodeValue(), aktNode.getAttributes().getNamedItem("jumpTitle")
              .getNodeValue(), aktNode.getAttributes().getNamedItem("jumpUID").getNodeValue(), aktNode.getAttributes()
              .getNamedItem("uid").getNodeValue(), aktNode.getAttributes().getNamedItem("type_of_question")
              .getNodeValue(), aktNode.getAttributes().getNamedItem("type_of_question_text").getNodeValue(),
          // Contact Sheet kapcsolat
              (aktNode.getAttributes().getNamedItem("contact_sheet_id") != null ? aktNode.getAttributes()
                  .getNamedItem("contact_sheet_id").getNodeValue() : ""), (aktNode.getAttributes()
                  .getNamedItem("set_task") != null ? aktNode.getAttributes().getNamedItem("set_task")
                  .getNodeValue() : ""), (aktNode.getAttributes().getNamedItem("set_task_win_title") != null ? aktNode
                  .getAttributes().getNamedItem("set_task_win_title").getNodeValue() : ""), (aktNode
                  .getAttributes().getNamedItem("variable") != null ? aktNode.getAttributes()
                  .getNamedItem("variable").getNodeValue() : ""), (aktNode.getAttributes().getNamedItem(
                  "variable_value") != null ? aktNode.getAttributes().getNamedItem("variable_value")
                  .getNodeValue() : ""), subItems, options);
          vQuestionnairesItems.add(item);
        }
      }
      // Shows the first item. setView pushes index 0 onto the history stack before reading the
      // item.
      setView(0);
    } catch (Exception e) {
      // The error is only logged; the dialog can still be shown, with no question widgets.
      Log.e("geoindex", e.toString(), e);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The size is applied after super.onCreate so the dialog fills the screen in both directions.
    getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
    getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
  }

  public boolean isConfirmed() {
    return isConfirmed;
  }

  /**
   * Clears the items layout and rebuilds it for the item at index. Each input is tagged with a
   * uid, or with "other_answer" / "other_answer_value", because setValue finds the inputs again
   * with findViewWithTag.
   */
  private void setView(int index) {
    // The push happens on every call, including the redisplay made by stepBack, which is why
    // stepBack pops twice.
    prevIndexes.push(index);
    aktIndex = index;
    QuestionnairesItem aktItem = vQuestionnairesItems.get(index);
    LinearLayout layout = (LinearLayout) findViewById(R.questionnaires.layoutItems);
    layout.removeAllViews();
    ((TextView) findViewById(R.questionnaires.lbTitle)).setText(aktItem.title);

    // Question types are compared without regard to case; a type that matches none of the branches
    // shows only its title, with no inputs.
    if (aktItem.type_of_question_text.equalsIgnoreCase("text")) {
      EditText textInput = new EditText(getContext());
      textInput.setSingleLine();
      textInput.setHint(getContext().getString(R.string.value));
      textInput.setTag(aktItem.uid);
      if (aktItem.value != null)
        textInput.setText(aktItem.value);
      layout.addView(textInput);
    } else if (aktItem.type_of_question_text.equalsIgnoreCase("paragraph_text")) {
      EditText textInput = new EditText(getContext());
      textInput.setSingleLine(false);
      textInput.setLines(4);
      textInput.setHint(getContext().getString(R.string.value));
      textInput.setTag(aktItem.uid);
      if (aktItem.value != null)
        textInput.setText(aktItem.value);
      layout.addView(textInput);
    } else if (aktItem.type_of_question_text.equalsIgnoreCase("multiple_choice")) {
      RadioGroup group = new RadioGroup(getContext());
      int selectedId = -1;
      for (int i = 0; i < aktItem.subItems.size(); i++) {
        QuestionnairesSubItem aktSubItem = aktItem.subItems.get(i);
        RadioButton rb = new RadioButton(getContext());
        rb.setText(aktSubItem.label);
        rb.setTag(aktSubItem.uid);
        // Each button gets a random id from 0 to 999999 so that the button to preselect can be
        // found through group.findViewById after all of them are added.
        rb.setId((int) (Math.random() * 1000000));
        // setValue stores "true" or "false" per subitem, so this restores the earlier choice; if
        // several were "true", the last one wins.
        if (aktSubItem.value != null) {
          if (aktSubItem.value.equalsIgnoreCase("true")) {
            selectedId = rb.getId();
          }
        }
        group.addView(rb);
      }
      // The extra "other" radio and its text field exist only when show_other_options is "true";
      // setValue relies on the same test before looking for their tags.
      if (aktItem.show_other_options.equalsIgnoreCase("true")) {
        RadioButton rb = new RadioButton(getContext());
        rb.setText(getContext().getString(R.string.other_answer));
        rb.setTag("other_answer");
        rb.setId((int) (Math.random() * 1000000));
        if (aktItem.wasOtherItemSelected) {
          selectedId = rb.getId();
        }
        group.addView(rb);
        // The group is added before the text field so the free-text box appears below the choices;
        // the else branch adds the group on its own.
        layout.addView(group);

        EditText textInput = new EditText(getContext());
        textInput.setSingleLine();
        textInput.setHint(getContext().getString(R.string.other_answer));
        textInput.setTag("other_answer_value");
        // For choice questions, item.value holds the typed "other" text, not the selected subitem.
        if (aktItem.value != null)
          textInput.setText(aktItem.value);
        layout.addView(textInput);
      } else {
        layout.addView(group);
      }
      // The check is applied only after every button is inside the group, so the RadioGroup keeps
      // a single checked button.
      if (selectedId >= 0)
        ((RadioButton) group.findViewById(selectedId)).setChecked(true);

    } else if (aktItem.type_of_question_text.equalsIgnoreCase("checkboxes")) {
      // Each subitem becomes an independent checkbox; its "true" or "false" string from setValue
      // sets the checked state.
      for (int i = 0; i < aktItem.subItems.size(); i++) {
        QuestionnairesSubItem aktSubItem = aktItem.subItems.get(i);
        CheckBox cb = new CheckBox(getContext());
        cb.setText(aktSubItem.label);
        cb.setTag(aktSubItem.uid);
        if (aktSubItem.value != null)
          cb.setChecked(aktSubItem.value.equalsIgnoreCase("true"));
        layout.addView(cb);
      }
      if (aktItem.show_other_options.equalsIgnoreCase("true")) {
        CheckBox cb = new CheckBox(getContext());
        cb.setText(getContext().getString(R.string.other_answer));
        cb.setTag("other_answer");
        if (aktItem.wasOtherItemSelected)
          cb.setChecked(true);
        layout.addView(cb);
        EditText textInput = new EditText(getContext());
        textInput.setSingleLine();
        textInput.setHint(getContext().getString(R.string.other_answer));
        textInput.setTag("other_answer_value");
        if (aktItem.value != null)
          textInput.setText(aktItem.value);
        layout.addView(textInput);
      }

    } else if (aktItem.type_of_question_text.equalsIgnoreCase("gridview")) {
      // Builds one row per subitem: a label and a spinner listing every option. The titles are
      // shown, and the values run in parallel and are what gets stored.
      String[] taskTitles = aktItem.getTaskTitles();
      String[] taskValues = aktItem.getTaskValue();
      for (int i = 0; i < aktItem.subItems.size(); i++) {
        LinearLayout l = new LinearLayout(getContext());
        l.setOrientation(LinearLayout.VERTICAL);
        QuestionnairesSubItem aktSubItem = aktItem.subItems.get(i);
        TextView textView = new TextView(getContext());
        textView.setTextSize(15);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        textView.setText(aktSubItem.label);
        NoDefaultSpinner spinner = new NoDefaultSpinner(getContext());
        spinner.setPrompt(getContext().getString(R.string.please_select));
        spinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        // The three-argument overload uses TasksAdapter, which displays the titles only.
        setSpinnerDatas(spinner, taskTitles, taskValues);
        spinner.setTag(aktSubItem.uid);

        l.addView(textView);
        l.addView(spinner);
        layout.addView(l);
        // Restores the selection by matching the stored value against the option values; for
        // values ["a","b"] and a stored "b", the loop calls setSelection(1).
        if (aktSubItem.value != null) {
          for (int j = 0; j < taskValues.length; j++) {
            if (aktSubItem.value.equals(taskValues[j])) {
              spinner.setSelection(j);
              break;
            }
          }
        }

        // A 2-pixel green line is added under each row, inside the row's own vertical layout.
        View ruler = new View(getContext());
        ruler.setBackgroundColor(Color.GREEN);
        l.addView(ruler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));

      }
    }
  }

  /**
   * setValue treats a negative position as no selection.
   */
  private int getSpinnerPos(NoDefaultSpinner spinner) {
    return spinner.getSelectedItemPosition();
  }

  private void setSpinnerDatas(NoDefaultSpinner spinner, String[] titles) {
    spinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, titles));
  }

  /**
   * The titles are passed both as the adapter's objects and as its label strings; subTitles are
   * kept, but the row layout hides the subtext.
   */
  private void setSpinnerDatas(NoDefaultSpinner spinner, String[] titles, String[] subTitles) {
    spinner.setAdapter(new TasksAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, titles, titles,
        subTitles));
  }

  /**
   * Copies the widget state of the current screen into its item. It must run while that screen's
   * views are still in the layout, which is why stepNext and stepBack call it before calling
   * setView.
   */
  private void setValue() {
    QuestionnairesItem aktItem = vQuestionnairesItems.get(aktIndex);
    LinearLayout layout = (LinearLayout) findViewById(R.questionnaires.layoutItems);
    if (aktItem.type_of_question_text.equalsIgnoreCase("text")
        || aktItem.type_of_question_text.equalsIgnoreCase("paragraph_text")) {
      EditText textInput = (EditText) layout.findViewWithTag(aktItem.uid);
      // The text is stored exactly as typed, including an empty string.
      aktItem.value = textInput.getText().toString();
    } else if (aktItem.type_of_question_text.equalsIgnoreCase("multiple_choice")) {
      for (int i = 0; i < aktItem.subItems.size(); i++) {
        QuestionnairesSubItem aktSubItem = aktItem.subItems.get(i);
        RadioButton rb = (RadioButton) layout.findViewWithTag(aktSubItem.uid);
        // The boolean is stored as the string "true" or "false"; setView and stepNext both compare
        // against "true".
        aktSubItem.value = rb.isChecked() + "";
      }
      if (aktItem.show_other_options.equalsIgnoreCase("true")) {
        // The "other" state and its text are saved only when those views were built, using the
        // same show_other_options test as setView.
        aktItem.wasOtherItemSelected = ((RadioButton) layout.findViewWithTag("other_answer")).isChecked();
        aktItem.value = ((EditText) layout.findViewWithTag("other_answer_value")).getText().toString();
      }
    } else if (aktItem.type_of_question_text.equalsIgnoreCase("checkboxes")) {
      for (int i = 0; i < aktItem.subItems.size(); i++) {
        QuestionnairesSubItem aktSubItem = aktItem.subItems.get(i);
        CheckBox cb = (CheckBox) layout.findViewWithTag(aktSubItem.uid);
        aktSubItem.value = cb.isChecked() + "";
      }
      if (aktItem.show_other_options.equalsIgnoreCase("true")) {
        aktItem.wasOtherItemSelected = ((CheckBox) layout.findViewWithTag("other_answer")).isChecked();
        aktItem.value = ((EditText) layout.findViewWithTag("other_answer_value")).getText().toString();
      }
    } else if (aktItem.type_of_question_text.equalsIgnoreCase("gridview")) {
      for (int i = 0; i < aktItem.subItems.size(); i++) {
        QuestionnairesSubItem aktSubItem = aktItem.subItems.get(i);
        NoDefaultSpinner spinner = (NoDefaultSpinner) layout.findViewWithTag(aktSubItem.uid);
        int spinnerPos = getSpinnerPos(spinner);
        // The spinner position indexes the option values. Position 1 stores the second option's
        // value, and a negative position stores null, which makes stepNext refuse to advance.
        if (spinnerPos >= 0) {
          aktSubItem.value = aktItem.getTaskValue()[spinnerPos];
        } else {
          aktSubItem.value = null;
        }
      }
    }

  }

  /**
   * Selects the first contact sheet entry whose id equals the given id and then asks for
   * completion. If no entry matches, nothing else happens and the current screen stays.
   */
  private void showContactSheet(String contactSheetItemId) {
    selectedContactSheet = null;

    for (int i = 0; i < contactSheetItems.size(); i++) {
      if (contactSheetItems.get(i).getProperty("id").equals(contactSheetItemId)) {
        selectedContactSheet = contactSheetItems.get(i);
        break;
      }
    }

    if (selectedContactSheet != null) {
      questionnaireIsCompleted();
    }
  }

  private void showSetTaskWindow(final String setTask, String windowTitle, String contactSheetItemId) {
    // The datas handed on to the task dialog carry the current id under contact_sheet_item_id, or
    // no such key when the id is null.
    if (contactSheetItemId != null)
      datas.setProperty("contact_sheet_item_id", contactSheetItemId);
    else {
      datas.remove("contact_sheet_item_id");
    }
    // Cleared before branching so that a contact sheet picked on an earlier attempt is not
    // reported at completion.
    selectedContactSheet = null;

    // Ha a setTask "show_contact_sheet", akkor a Contact Sheet lesz
    if (setTask.equalsIgnoreCase("show_contact_sheet"))
      showContactSheet(contactSheetItemId);
    else {
      // When the task dialog is cancelled after being confirmed, it either leads to the contact
      // sheet it names or continues with stepNext(false). If it was not confirmed, the
      // questionnaire stays on the same screen.
      new EditDialog(getContext(), true, new OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {

          if (((EditDialog) dialog).isConfirmed()) {
            if (((EditDialog) dialog).isShowCS()
                && ((EditDialog) dialog).getDatas().getProperty("contact_sheet_item_id") != null
                && ((EditDialog) dialog).getDatas().getProperty("contact_sheet_item_id").length() > 0)
              showContactSheet(((EditDialog) dialog).getDatas().getProperty("contact_sheet_item_id"));
            else {
              // Passing false follows the jump rule without opening the same task window again,
              // which would otherwise repeat forever.
              stepNext(false);
            }
          }
        }
      }, windowTitle, setTask, datas).show();
    }

  }

  @Override
  public void onClick(View v) {

    // Next runs the task windows and jump rules; Previous only goes back through history. With no
    // item read (a missing or broken questionnaire) Next has nothing to step from.
    if (v.getId() == R.questionnaires.btNext && aktIndex >= 0) {
      stepNext(true);
    } else if (v.getId() == R.questionnaires.btPrevious) {
      stepBack();
    }

  }

  // Tovabb lep a kovetkezo kerdesre; ha avaibleSetTask hamis, a set_task
  // ablakot nem nyitja meg ujra
  private void stepNext(boolean avaibleSetTask) {
    // Answers are saved first so that the checks and jump decisions below see what is on screen.
    setValue();
    QuestionnairesItem aktItem = vQuestionnairesItems.get(aktIndex);
    // Ha GridView eseten nem minden mezoben allitottunk be erteket, akkor
    // ne engedje tovabb!
    if (aktItem.type_of_question_text.equalsIgnoreCase("gridview")) {
      // Every gridview row needs a non-empty value; otherwise Next returns silently and the screen
      // stays.
      for (int i = 0; i < aktItem.subItems.size(); i++) {
        if (aktItem.subItems.get(i).value == null || aktItem.subItems.get(i).value.length() == 0)
          return;
      }
    }

    // Hogyha Multiple_Chose, akkor ki kell valasztania egy opciot a kepernyon
    if (aktItem.type_of_question_text.equalsIgnoreCase("multiple_choice")) {
      // Only a subitem marked "true" drives the step. Its own set_task, if present and allowed,
      // wins over its jump_value.
      boolean wasSelectedItem = false;
      for (int i = 0; i < aktItem.subItems.size(); i++) {
        if (aktItem.subItems.get(i).value.equalsIgnoreCase("true")) {
          wasSelectedItem = true;
          // Vizsgalom, hogy kel-e allitani valamit
          if (avaibleSetTask && aktItem.subItems.get(i).set_task != null && aktItem.subItems.get(i).set_task.length() > 0) {
            showSetTaskWindow(aktItem.subItems.get(i).set_task, aktItem.subItems.get(i).set_task_win_title,
                aktItem.subItems.get(i).contact_sheet_id);
            return;
          } else {
            // jump_next moves to the next index, or completes on the last item. With 5 items,
            // aktIndex 3 satisfies 3 <= 3 and shows item 4, while aktIndex 4 completes.
            if (aktItem.subItems.get(i).jump_value.equalsIgnoreCase("jump_next")) {
              if (aktIndex <= vQuestionnairesItems.size() - 2) {
                setView(aktIndex + 1); // Jump Next --> Kovetkezo Screen
              } else {
                questionnaireIsCompleted();
              }
            } else if (aktItem.subItems.get(i).jump_value.equalsIgnoreCase("jump")) {
              // The target is looked up by uid; an unknown uid completes the questionnaire
              // instead.
              int jumpNextValue = getQuestionnairesItemIndex(aktItem.subItems.get(i).jumpUID);
              if (jumpNextValue >= 0) {
                setView(jumpNextValue); // Jump -->
                                        // Kivalasztott
                                        // jump Screen
              } else {
                questionnaireIsCompleted();
              }
              break;
            } else if (aktItem.subItems.get(i).jump_value.equalsIgnoreCase("jump_nothing")) {
              // jump_nothing ends the questionnaire here; any other jump_value leaves the screen
              // unchanged.
              questionnaireIsCompleted();
            }
          }
        }
      }
      // Hogyha egyik opcioban sem volt true, es az egyeb valasz van kivalasztva
      if (!wasSelectedItem && new Boolean(aktItem.show_other_options)) {
        if (aktItem.wasOtherItemSelected) {
          if (avaibleSetTask && aktItem.set_task != null && aktItem.set_task.length() > 0) {
            showSetTaskWindow(aktItem.set_task, aktItem.set_task_win_title, aktItem.contact_sheet_id);
            return;
          } else if (aktItem.jump_value.equalsIgnoreCase("jump_next")) {
            if (aktIndex <= vQuestionnairesItems.size() - 2) {
              setView(aktIndex + 1); // Jump Next --> Kovetkezo
                                     // Screen
            } else {
              questionnaireIsCompleted();
            }
          } else if (aktItem.jump_value.equalsIgnoreCase("jump")) {

            int jumpNextValue = getQuestionnairesItemIndex(vQuestionnairesItems.get(aktIndex).jumpUID);
            if (jumpNextValue >= 0) {
              setView(jumpNextValue); // Jump --> Kivalasztott jump Screen
            } else {
              questionnaireIsCompleted();
            }
          } else if (aktItem.jump_value.equalsIgnoreCase("jump_nothing")) {
            questionnaireIsCompleted();
          }
        }
      }
      // Multiple choice always returns here so that the item-level rules in the else branch never
      // run a second time for it.
      return;
    } else {
      // Text, paragraph, checkbox and unknown types need no answer; the item's own set_task or
      // jump_value decides the step.
      if (avaibleSetTask && aktItem.set_task != null && aktItem.set_task.length() > 0) {
        showSetTaskWindow(aktItem.set_task, aktItem.set_task_win_title, aktItem.contact_sheet_id);
      } else if (aktItem.jump_value.equalsIgnoreCase("jump_next")) {
        if (aktIndex <= vQuestionnairesItems.size() - 2) {
          setView(aktIndex + 1); // Jump Next --> Kovetkezo Screen
        } else {
          questionnaireIsCompleted();
        }
      } else if (aktItem.jump_value.equalsIgnoreCase("jump")) {
        int jumpNextValue = getQuestionnairesItemIndex(vQuestionnairesItems.get(aktIndex).jumpUID);
        if (jumpNextValue >= 0) {
          setView(jumpNextValue); // Jump --> Kivalasztott jump Screen
        } else {
          questionnaireIsCompleted();
        }
      } else if (aktItem.jump_value.equalsIgnoreCase("jump_nothing")) {
        questionnaireIsCompleted();
      }
    }
  }

  /**
   * Needs at least two history entries, so Previous on the first screen does nothing. The current
   * answers are saved before the current index is popped and the previous one is redisplayed.
   */
  private void stepBack() {
    if (prevIndexes.size() > 1) {
      setValue();
      prevIndexes.pop();
      int index = prevIndexes.pop();
      setView(index);
    }
  }

  /**
   * Asks for confirmation; "no" closes only the alert and leaves the questionnaire on its current
   * screen.
   */
  private void questionnaireIsCompleted() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setMessage(getContext().getString(R.string.questionnaire_completed_confirm)).setTitle(
        getContext().getString(R.string.confirm)).setCancelable(false).setPositiveButton(
        getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Every item is serialized with its current answers, including items the jumps never
            // showed.
            StringBuffer xml = new StringBuffer();
            xml.append("<root>");
            xml.append("<header title='" + escapeXml(title) + "' formID='" + escapeXml(formID) + "' description='"
                + escapeXml(description) + "' /> ");
            for (int i = 0; i < vQuestionnairesItems.size(); i++) {
              xml.append(vQuestionnairesItems.get(i).toString());
            }
            xml.append("</root>");
            // The result XML is stored under questionnaire_result_xml in the working copy, next to
            // the input keys.
            datas.setProperty("questionnaire_result_xml", xml.toString());

            if (selectedContactSheet != null) {
              // The name of the chosen contact sheet entry is stored as contact_sheet_item_value.
              datas.setProperty("contact_sheet_item_id", selectedContactSheet.getProperty("id"));
              datas.setProperty("contact_sheet_item_value", selectedContactSheet.getProperty("name"));
              datas.setProperty("contact_sheet_item_close_address", selectedContactSheet
                  .getProperty("close_address"));
              datas.setProperty("contact_sheet_item_show_alert", selectedContactSheet.getProperty("show_alert"));
            }

            // A valtozok es ertekeik XML-kent
            QuestionnairesProcessor proc = new QuestionnairesProcessor(vQuestionnairesItems);
            // Whatever QuestionnairesProcessor returns as properties is turned into the variables
            // XML by getDataXML.
            datas.setProperty("questionnaire_result_datas", getDataXML(proc.getDatasAsProperties()));

            // Csak akkor sikeres, ha nem lett Contact Sheet kivalasztva
            if (selectedContactSheet == null)
              datas.setProperty("questionnaire_is_successfull", "true");

            // isConfirmed is set before cancel() so the owner's cancel listener sees it as true.
            isConfirmed = true;
            cancel();
          }
        }).setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
      }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Writes one item element per Properties, using double-quoted variable and variable_value
   * attributes; a missing key becomes the text "null" through escapeXml.
   */
  private String getDataXML(Vector<Properties> vDatas) {
    StringBuffer xml = new StringBuffer();
    xml.append("<root>\n");
    for (int i = 0; i < vDatas.size(); i++) {
      xml.append("<item variable=\"" + escapeXml(vDatas.get(i).getProperty("variable")) + "\" variable_value=\""
          + escapeXml(vDatas.get(i).getProperty("variable_value")) + "\"  />\n");
    }
    xml.append("</root>");
    return xml.toString();
  }

  /**
   * String.valueOf turns null into "null". All five XML special characters are escaped, so the
   * output fits both single- and double-quoted attributes: "a<b'" becomes "a&lt;b&apos;".
   */
  private static String escapeXml(String s) {
    String str = String.valueOf(s);
    StringBuilder sb = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      switch (c) {
      case '&':
        sb.append("&amp;");
        break;
      case '<':
        sb.append("&lt;");
        break;
      case '>':
        sb.append("&gt;");
        break;
      case '\'':
        sb.append("&apos;");
        break;
      case '"':
        sb.append("&quot;");
        break;
      default:
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Returns the index of the first item whose uid matches without regard to case, or -1; a null
   * jumpUID never matches and so gives -1.
   */
  private int getQuestionnairesItemIndex(String jumpUID) {
    int ret = -1;
    for (int i = 0; i < vQuestionnairesItems.size(); i++) {
      if (vQuestionnairesItems.get(i).uid.equalsIgnoreCase(jumpUID)) {
        ret = i;
        break;
      }
    }
    return ret;
  }

  /**
   * Back does not go to the superclass handler; it opens a contact sheet dialog on the same datas.
   * If that dialog is confirmed, the questionnaire is marked confirmed, the four contact sheet
   * keys are removed and this dialog is cancelled.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      ContactSheetDialog contactSheetDialog = new ContactSheetDialog(getContext(), false, new OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
          if (((ContactSheetDialog) dialog).isConfirmed()) {
            isConfirmed = true;
            datas.remove("contact_sheet_item_id");
            datas.remove("contact_sheet_item_value");
            datas.remove("contact_sheet_item_close_address");
            datas.remove("contact_sheet_item_show_alert");
            cancel();
          }

        }
      }, getContext().getString(R.string.contact_sheet), datas, dbHelper);
      contactSheetDialog.setShowBackConfirmation(false);
      contactSheetDialog.show();
      return false;
    } else
      return super.onKeyDown(keyCode, event);
  }

  /**
   * Returns false without calling super, so the search key starts no search from this dialog.
   */
  public boolean onSearchRequested() {
    return false;
  }

  /**
   * One question, together with the mutable answer state that setView and setValue share. For
   * choice questions, value is the "other" text; for text questions, it is the answer itself.
   */
  public class QuestionnairesItem implements Serializable {
    private static final long serialVersionUID = 727419997804037231L;
    public String title = "";
    public String show_other_options = "";
    public String jump_value = "";
    public String help_text = "";
    public String jumpTitle = "";
    public String jumpUID = "";
    public String uid = "";
    public String type_of_question = "";
    public String type_of_question_text = "";
    /**
     * Starts as "" rather than null, so a text field first shows empty text instead of only the
     * hint.
     */
    public String value = "";
    public String contact_sheet_id = "";
    public String set_task = "";
    public String set_task_win_title = "";
    public String variable = "";
    public String variable_value = "";
    public boolean wasOtherItemSelected = false; // Ha az egyeb valasz
                                                // (other_answer) ki van
                                                // valasztva
    public Vector<QuestionnairesSubItem> subItems = new Vector<QuestionnairesSubItem>();
    public Vector<QuestionnairesOption> options = new Vector<QuestionnairesOption>();

    public QuestionnairesItem(String title, String showOtherOptions, String jumpValue, String helpText,
        String jumpTitle, String jumpUID, String uid, String typeOfQuestion, String typeOfQuestionText,
        String contact_sheet_id, String set_task, String set_task_win_title, String variable, String variable_value,
        Vector<QuestionnairesSubItem> subItems, // Gridview, Checkboxes es
                                               // Multiple_Choice eseten
        Vector<QuestionnairesOption> options) { // Csak Gridview eseten
      this.title = title;
      this.show_other_options = showOtherOptions;
      this.jump_value = jumpValue;
      this.help_text = helpText;
      this.jumpTitle = jumpTitle;
      this.jumpUID = jumpUID;
      this.uid = uid;
      this.type_of_question = typeOfQuestion;
      this.type_of_question_text = typeOfQuestionText;
      // subItems are kept only for the three list-based types and options only for gridview; for
      // other types both are null, and the widget loops touch them only in the matching branches.
      if (this.type_of_question_text.trim().equalsIgnoreCase("multiple_choice")
          || this.type_of_question_text.trim().equalsIgnoreCase("checkboxes")
          || this.type_of_question_text.trim().equalsIgnoreCase("gridview")) {
        this.subItems = subItems;
      } else {
        this.subItems = null;
      }
      if (this.type_of_question_text.trim().equalsIgnoreCase("gridview")) {
        this.options = options;
      } else {
        this.options = null;
      }
      this.contact_sheet_id = contact_sheet_id;
      this.set_task = set_task;
      this.set_task_win_title = set_task_win_title;
      this.variable = variable;
      this.variable_value = variable_value;
    }

    /**
     * Returns the option values in option order, parallel to getTaskTitles, so a spinner position
     * indexes both arrays.
     */
    public String[] getTaskValue() {
      String[] taskSubTitles = new String[options.size()];
      for (int j = 0; j < options.size(); j++) {
        QuestionnairesOption aktOptions = options.get(j);
        taskSubTitles[j] = aktOptions.value;
      }
      return taskSubTitles;
    }

    public String[] getTaskTitles() {
      String[] taskTitles = new String[options.size()];
      for (int j = 0; j < options.size(); j++) {
        QuestionnairesOption aktOptions = options.get(j);
        taskTitles[j] = aktOptions.label;
      }
      return taskTitles;
    }

    /**
     * Serializes the item as an item element with single-quoted, escaped attributes, followed by
     * its subitem and option elements as children.
     */
    public String toString() {
      StringBuffer xml = new StringBuffer();
      xml.append("<item ");
      xml.append("title='" + escapeXml(title) + "' ");
      xml.append("show_other_options='" + escapeXml(show_other_options) + "' ");
      xml.append("jump_value='" + escapeXml(jump_value) + "' ");
      xml.append("help_text='" + escapeXml(help_text) + "' ");
      xml.append("jumpTitle='" + escapeXml(jumpTitle) + "' ");
      xml.append("jumpUID='" + escapeXml(jumpUID) + "' ");
      xml.append("uid='" + escapeXml(uid) + "' ");
      xml.append("type_of_question='" + escapeXml(type_of_question) + "' ");
      xml.append("type_of_question_text='" + escapeXml(type_of_question_text) + "' ");
      xml.append("value='" + escapeXml(value) + "' ");
      xml.append("contact_sheet_id='" + escapeXml(contact_sheet_id) + "' ");
      xml.append("set_task='" + escapeXml(set_task) + "' ");
      xml.append("set_task_win_title='" + escapeXml(set_task_win_title) + "' ");
      xml.append("variable='" + escapeXml(variable) + "' ");
      xml.append("variable_value='" + escapeXml(variable_value) + "' ");
      xml.append(" >");
      for (int i = 0; subItems != null && i < subItems.size(); i++) {
        xml.append(subItems.get(i).toString());
      }
      for (int i = 0; options != null && i < options.size(); i++) {
        xml.append(options.get(i).toString());
      }
      xml.append("</item>");
      return xml.toString();
    }
  }

  /**
   * One gridview choice: label is what the spinner shows, and value is what a subitem stores when
   * it is picked.
   */
  public class QuestionnairesOption implements Serializable {
    private static final long serialVersionUID = 4996420130913898125L;
    public String label = null;
    public String uid = null;
    public String value = null;

    public QuestionnairesOption(String label, String uid, String value) {
      this.label = label;
      this.uid = uid;
      this.value = value;
    }

    /**
     * Writes an element named "options" with uid, label and value.
     */
    public String toString() {
      StringBuffer xml = new StringBuffer();
      xml.append("<options ");
      xml.append("uid='" + escapeXml(uid) + "' ");
      xml.append("label='" + escapeXml(label) + "' ");
      xml.append("value='" + escapeXml(value) + "' ");
      xml.append("/>");
      return xml.toString();
    }
  }

  /**
   * One choice or grid row. Its value is "true" or "false" for choice questions, or the chosen
   * option value for gridview.
   */
  public class QuestionnairesSubItem implements Serializable {
    private static final long serialVersionUID = -1820115622361799590L;
    public String label = null;
    public String uid = null;
    public String jumpTitle = null;
    public String jumpUID = null;
    public String jump_value = null;
    public String value = null;
    public String contact_sheet_id = null;
    public String set_task = null;
    public String set_task_win_title = null;
    public String variable = null;
    public String variable_value = null;

    public QuestionnairesSubItem(String label, String uid, String jumpTitle, String jumpUID, String jump_value,
        String contact_sheet_id, String set_task, String set_task_win_title, String variable, String variable_value) {
      this.label = label;
      this.uid = uid;
      this.jumpTitle = jumpTitle;
      this.jumpUID = jumpUID;
      this.jump_value = jump_value;
      this.contact_sheet_id = contact_sheet_id;
      this.set_task = set_task;
      this.set_task_win_title = set_task_win_title;
      this.variable = variable;
      this.variable_value = variable_value;
    }

    /**
     * Writes the subitem as one element with single-quoted, escaped attributes, including its
     * current value.
     */
    public String toString() {
      StringBuffer xml = new StringBuffer();
      xml.append("<subitem ");
      xml.append("uid='" + escapeXml(uid) + "' ");
      xml.append("label='" + escapeXml(label) + "' ");
      xml.append("jumpTitle='" + escapeXml(jumpTitle) + "' ");
      xml.append("jumpUID='" + escapeXml(jumpUID) + "' ");
      xml.append("jump_value='" + escapeXml(jump_value) + "' ");
      xml.append("value='" + escapeXml(value) + "' ");
      xml.append("contact_sheet_id='" + escapeXml(contact_sheet_id) + "' ");
      xml.append("set_task='" + escapeXml(set_task) + "' ");
      xml.append("set_task_win_title='" + escapeXml(set_task_win_title) + "' ");
      xml.append("variable='" + escapeXml(variable) + "' ");
      xml.append("variable_value='" + escapeXml(variable_value) + "' ");
      xml.append("/>");
      return xml.toString();
    }
  }

  /**
   * Spinner adapter that draws every row, closed or dropped down, from the task row layout.
   */
  public class TasksAdapter extends ArrayAdapter<String> {
    String[] strings = null;
    String[] subs = null;

    public TasksAdapter(Context context, int textViewResourceId, String[] objects, String[] strings, String[] subs) {
      super(context, textViewResourceId, objects);
      this.strings = strings;
      this.subs = subs;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
      // A new row is inflated on each call, using the enclosing dialog's getLayoutInflater.
      View row = getLayoutInflater().inflate(R.layout.task_snipper_row, parent, false);
      TextView label = (TextView) row.findViewById(R.task_snipper_row.header_text);
      label.setText(strings[position]);
      TextView subtext = (TextView) row.findViewById(R.task_snipper_row.subtext);
      // Only the header text is shown; the subtitle view is always hidden.
      subtext.setVisibility(View.GONE);
      return row;
    }
  }
}
