/*
 * Runs household person selection for a survey task. The user enters how many people live in the
 * household, and one row per person is built with a male/female choice and an age field. On
 * confirm, each row is checked against the age limits and every person is inserted with a fresh
 * negative id. One person is then picked at random as respondent, and their gender and age are
 * written into the dialog's copy of datas. Before any of this, show() may open a
 * QuestionnaireViewerDialog for pre-selection questions, whose outcome can end or prefill the
 * selection. Unless the selection was confirmed, cancel() deletes the task and its related rows;
 * callers read isConfirmed and getDatas from their cancel listener.
 */
package geox.geoindex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import geox.geoindex.R;
import geox.geoindex.gps.RouteManager;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.sync.Sync;
import geox.geoindex.sync.SyncBase;
import geox.geoindex.utils.Consts;
import geox.geoindex.utils.CustomDigitsKeyListener;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;

public class SelectingPerson extends Dialog implements View.OnClickListener {
	/**
	 * A clone of the caller's Properties, so the resp_gender and resp_age written here reach the
	 * caller only through getDatas.
	 */
	private Properties datas;
	private boolean isConfirmed = false;
	/**
	 * Becomes true once rows are built with the select button; from then on, going back asks for
	 * confirmation.
	 */
	private boolean mustConfirmBeforeGoBack = false;
	private Sync sync = null;
	
	/**
	 * Age limits, where zero or below means no limit. The MIN_VALUE default therefore applies no
	 * limit.
	 */
	private int adult_age = Integer.MIN_VALUE;
	private int project_max_age = Integer.MIN_VALUE;
	private int q_id;
	
	private int actProject_id;
	private MultiLineListItem[] langItems;
	private RouteManager routeManager;

	public SelectingPerson(Context context, boolean cancelable, OnCancelListener cancelListener, String title, Properties datas, Sync sync, int adult_age, int project_max_age, String target_population, int q_id, int actProject_id, MultiLineListItem[] langItems, RouteManager routeManager) {
		// With the theme-style constructor, cancelable and the cancel listener are applied through
		// setters instead.
		super(context, R.style.AppTheme);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);
		
		setTitle(title);
		setContentView(R.layout.selecting_person);
		this.sync = sync;
		this.adult_age = adult_age;
		this.project_max_age = project_max_age;
		
		((Button)findViewById(R.id.btConfirm)).setOnClickListener(this);
		((Button)findViewById(R.id.btSelect)).setOnClickListener(this);
		((Button)findViewById(R.id.back)).setOnClickListener(this);
		((TextView)findViewById(R.id.textViewTargetPopulation)).setVisibility((target_population!=null && target_population.length()>0) ? View.VISIBLE : View.GONE);
		((TextView)findViewById(R.id.textViewTargetPopulation)).setText(target_population);
		
		// The clone keeps the later resp_gender and resp_age writes out of the caller's object.
		setDatas((Properties)datas.clone());
		((EditText)findViewById(R.id.editTextNumberOfPerson)).setKeyListener(new CustomDigitsKeyListener(false, false));
		
		((Button)findViewById(R.id.btSelect)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((TextView)findViewById(R.id.textViewTargetPopulation)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText)findViewById(R.id.editTextNumberOfPerson)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		
		this.q_id = q_id;
		this.actProject_id = actProject_id;
		this.langItems = langItems;
		this.routeManager = routeManager;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Copies the current window attributes and widens them to fill the screen in both
		// directions.
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}

	@Override
	public void show() {
		super.show();
		
		// ha vannak question, megjelenítjük
		long firstQuestionId = -1;
		// MIN_VALUE marks "no task id". A missing or non-numeric task_id throws, the exception is
		// swallowed and the pre-selection questionnaire is skipped.
		long actTaskId = Integer.MIN_VALUE;
		try {
			// Looks for a question of this questionnaire tied to the
			// Q_CONTINUE_BEFORE_PERSON_SELECTIONS task type. A positive id means pre-selection
			// questions exist.
			long dbSzerintiElsoQid = sync.getDbHelper().getIDLong("SELECT id FROM questions WHERE q_id = ? AND set_task LIKE (SELECT id FROM set_task WHERE definition = 'Q_CONTINUE_BEFORE_PERSON_SELECTIONS')", new String[]{q_id+""});
			if(dbSzerintiElsoQid>0)
				firstQuestionId = dbSzerintiElsoQid;
			actTaskId = Long.parseLong(datas.getProperty("task_id"));
		} catch (Exception e) {
		}
				
		// The questionnaire opens only when both a question and a task id were found.
		if(firstQuestionId > 0 && actTaskId > Integer.MIN_VALUE) {
			QuestionnaireViewerDialog qViewer = new QuestionnaireViewerDialog(getContext(), new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					QuestionnaireViewerDialog d = (QuestionnaireViewerDialog)dialog;
					if(d.isConfirmed()) {
						// Stop-selection closes the task as unsuccessful and ends the selection,
						// keeping the task and its answers.
						if(d.getDatas().getProperty("close_unsuccessful_and_stop_person_selection", "false").equalsIgnoreCase("true")) {
							// The update is also queued in the sync table. Dialog.cancel is then
							// called directly, skipping this class's cancel override, so the task
							// and its answers are not deleted.
							sync.getDbHelper().execSQL("UPDATE tasks SET is_closed=1, successfull=0 WHERE id=?", new Object[]{Long.parseLong(datas.getProperty("task_id"))});
							sync.insertSyncTable("tasks", Long.parseLong(datas.getProperty("task_id")), SyncBase.SQLEventTypes.UPDATE, true);
							SelectingPerson.super.cancel();
						} else if(d.getDatas().getProperty("close_questionnaire_and_continue_person_selection", "false").equalsIgnoreCase("true")) {
							// sikeres kitöltés van
							try {
								// Reads the household size that the questionnaire stored. When it
								// is positive, the count field and select button are locked and
								// rows are built for exactly that count. Any failure leaves the
								// dialog for manual entry.
								int person_count_in_household = sync.getDbHelper().getID("SELECT person_count_in_household FROM tasks WHERE id = ?", new String[]{datas.getProperty("task_id")});
								if(person_count_in_household > 0) {
									((EditText)findViewById(R.id.editTextNumberOfPerson)).setText(person_count_in_household+"");
									((Button)findViewById(R.id.btSelect)).setEnabled(false);
									((EditText)findViewById(R.id.editTextNumberOfPerson)).setEnabled(false);
									
									changeScreenRows();
								}
							} catch (Exception e) {}
						}
					} else {
						// sikertelen lett a kérdező --> a jelenlegi kérdezés lefutott már --> törlendő
						long id = Long.parseLong(datas.getProperty("task_id"));
						// An unconfirmed questionnaire discards its responses and their sync rows.
						// The cancel() that follows, with isConfirmed false, also deletes the task
						// itself.
						sync.getDbHelper().execSQL("DELETE FROM synchronization WHERE table_name=? AND element_id2=?", new Object[]{"response", id});
						sync.getDbHelper().execSQL("DELETE FROM response WHERE task_id = ?", new Object[]{id});
						
						isConfirmed = false;
						cancel();
					}
				}
			}, getContext().getString(R.string.questionnaire), q_id, actTaskId, actProject_id, sync, datas, Integer.MIN_VALUE, langItems, routeManager, Integer.MIN_VALUE, false, true);
			qViewer.show();
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false suppresses the search key while the dialog is open.
		return false;
	}

	public boolean isConfirmed() {
		return isConfirmed;
	}

	private void changeScreenRows() {
		// With an empty count field, only a toast is shown and the existing rows stay.
		if(((EditText)findViewById(R.id.editTextNumberOfPerson)).getText().toString().length()>0) {
			
			// Current entries are read before the rows are removed, so regenerating keeps them by
			// position. Going from 3 to 5 keeps the first three rows and adds two blank ones;
			// going from 5 to 2 keeps the first two.
			Properties[] selections = getSelections();
			int rowNum = new Integer(((EditText)findViewById(R.id.editTextNumberOfPerson)).getText().toString());
			
			((LinearLayout)findViewById(R.id.linearLayoutContent)).removeAllViews();
			
			for(int i=0; i<rowNum; i++) {
				LinearLayout layout = new LinearLayout(getContext());
				TextView text = new TextView(getContext());
				RadioButton rbMale = new RadioButton(getContext());
				RadioButton rbFemale = new RadioButton(getContext());
				final EditText editTextAge = new EditText(getContext());
				
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
				rbMale.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
				rbFemale.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
				editTextAge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
				editTextAge.setInputType(InputType.TYPE_CLASS_NUMBER);
				
				
				text.setText("  "+(i+1)+". ");
				rbMale.setText(getContext().getString(R.string.male)+"  ");
				rbFemale.setText(getContext().getString(R.string.female)+"  ");
				editTextAge.setHint(getContext().getString(R.string.resp_age)+"("+(i+1)+")");
				
				layout.setOrientation(LinearLayout.HORIZONTAL);
				RadioGroup group = new RadioGroup(getContext());
				group.setOrientation(LinearLayout.HORIZONTAL);
				group.addView(rbMale);
				group.addView(rbFemale);
				
				text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				group.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
				rbMale.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
				rbFemale.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
				editTextAge.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				
				if(selections.length>i) {
					rbMale.setChecked(selections[i].getProperty("is_male").equalsIgnoreCase("true"));
					rbFemale.setChecked(selections[i].getProperty("is_female").equalsIgnoreCase("true"));
					editTextAge.setText(selections[i].getProperty("age"));
				}
				
				// Each row's child order (label, radio group holding male then female, age field)
				// is what getSelections reads back by index.
				layout.addView(text);
				layout.addView(group);
				layout.addView(editTextAge);
				
				editTextAge.setKeyListener(new CustomDigitsKeyListener(false, false));
				
				// Choosing a gender moves focus to that row's age field and asks for the soft
				// keyboard.
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						editTextAge.requestFocus();
						
						InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editTextAge, InputMethodManager.SHOW_IMPLICIT);
					}
				});
				
				((LinearLayout)findViewById(R.id.linearLayoutContent)).addView(layout);
			}
		} else {
			Toast.makeText(getContext(), R.string.please_give_number_of_persons, Toast.LENGTH_SHORT).show();
		}
	}



	/**
	 * Turns each row into Properties holding age, is_male, is_female and, when a gender is
	 * checked, gender (localized text) with gender_opt "0" or "1". The key valid holds "true" or
	 * the error message to show.
	 */
	private Properties[] getSelections() {
		LinearLayout l = (LinearLayout)findViewById(R.id.linearLayoutContent);
		Properties[] props = new Properties[l.getChildCount()];
		for(int i=0; i<l.getChildCount(); i++) {
			LinearLayout layout = (LinearLayout)l.getChildAt(i);
			
			RadioGroup group = (RadioGroup)layout.getChildAt(1);
			EditText editTextAge = (EditText)layout.getChildAt(2);
			RadioButton rbMale = (RadioButton)group.getChildAt(0);
			RadioButton rbFemale = (RadioButton)group.getChildAt(1);
			
			
			Properties prop = new Properties();
			prop.setProperty("age", editTextAge.getText().toString());
			prop.setProperty("is_male", rbMale.isChecked()+"");
			prop.setProperty("is_female", rbFemale.isChecked()+"");
			
			if(rbMale.isChecked()) {
				prop.setProperty("gender", getContext().getString(R.string.male));
				prop.setProperty("gender_opt", "0");
			} else if(rbFemale.isChecked()) {
				prop.setProperty("gender", getContext().getString(R.string.female));
				prop.setProperty("gender_opt", "1");
			}
			
			
			// A row is complete only when the age is non-empty and a gender is chosen.
			if(editTextAge.getText().toString().length()>0 && prop.getProperty("gender")!=null) {
				// When either limit is set, the age is checked against it. An unset limit
				// (zero or below) bounds nothing.
				if(adult_age>0 || project_max_age>0) {
					try {
						int age = Integer.parseInt(prop.getProperty("age"));
						// Example: with adult_age 18 and project_max_age 0, age 17 fails with "(18
						// - 0)" appended and age 90 passes. With limits 18 and 65, age 70 fails.
						if(age>=adult_age && (project_max_age<=0 || age<=project_max_age)) {
							prop.setProperty("valid", "true");
						} else {
							prop.setProperty("valid", getContext().getString(R.string.please_give_correct_age)+"("+adult_age+" - "+project_max_age+")");
						}
					} catch (Exception e) {
						// An age that does not parse as an int gets the same range message.
						prop.setProperty("valid", getContext().getString(R.string.please_give_correct_age)+"("+adult_age+" - "+project_max_age+")");
					}
					
				} else {
					prop.setProperty("valid", "true");
				}
			} else {
				prop.setProperty("valid", getContext().getString(R.string.all_fields_needs_to_be_filled));
			}
			
			
			props[i] = prop;
		}

		
		return props;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			back();
			break;
		case R.id.btConfirm:
			Properties[] selections = getSelections();
			// Zero rows count as invalid, and the default message is then shown.
			boolean valid = selections.length > 0 ? true : false;
			String errorStr = getContext().getString(R.string.all_fields_needs_to_be_filled);
			for(int i=0; i<selections.length; i++) {
				// Only the first invalid row's message is shown.
				if(!selections[i].getProperty("valid").equalsIgnoreCase("true")) {
					errorStr = selections[i].getProperty("valid");
					valid = false;
					break;
				}
			}
			
			if(valid) {
				
				Random r = new Random();
				// Uniform random index from 0 to selections.length - 1 picks the respondent.
				int selected = r.nextInt(selections.length);
				
				// every listed person is stored with a new negative id
				for(int i=0; i<selections.length; i++) {
					
					// The new id is one below the smallest existing person id, or -1 when the
					// table is empty or has no negative id. For example, a minimum of -3 gives -4,
					// and ids 5 and 7 give -1. Each insert is then queued for sync.
					int id = sync.getDbHelper().execSQLAndGetLastRowID("INSERT INTO person(id, age, gender, address_id) SELECT CASE   WHEN (person.id IS NULL OR person.id >= 0) THEN -1   ELSE person.id-1   END as NEGATIVE_ID,  ?, ?, ?  FROM (SELECT min(id) as id FROM person) as person ", 
							new Object[]{selections[i].getProperty("age"), selections[i].getProperty("gender_opt"), datas.getProperty("address_id")});
					sync.insertSyncTable("person", id, SyncBase.SQLEventTypes.INSERT, true);
				}
				
				String label = getContext().getString(R.string.gender)+": "+selections[selected].getProperty("gender")+"\n"+
						getContext().getString(R.string.resp_age)+": "+selections[selected].getProperty("age");
				// The chosen person's gender code and age go into datas for the caller to read
				// through getDatas.
				datas.setProperty("resp_gender", selections[selected].getProperty("gender_opt"));
				datas.setProperty("resp_age", selections[selected].getProperty("age"));
				
				// With a single person, the selection is confirmed at once. Otherwise an
				// uncancelable alert shows who was chosen, and confirming happens only on Next. In
				// both cases the persons are already stored.
				if(selections.length==1) {
					isConfirmed = true;
					cancel();
					break;
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.the_selected_person).setMessage(label)
					.setCancelable(false)
					.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   isConfirmed = true;
								cancel();
				           }
				       });
					AlertDialog alert = builder.create();
					alert.show();
					break;
				}
			} else {
				Toast.makeText(getContext(), errorStr, Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.btSelect:
			// Building rows marks the selection as started, so back() will ask before discarding
			// it.
			mustConfirmBeforeGoBack = true;
			changeScreenRows();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void cancel() {
		if(!isConfirmed) {
			// task_id must parse as a long here, or the cleanup throws before the dialog closes.
			long id = Long.parseLong(datas.getProperty("task_id"));
			sync.getDbHelper().execSQL("DELETE FROM synchronization WHERE table_name=? AND element_id2=?", new Object[]{"response", id});
			
			sync.getDbHelper().execSQL("DELETE FROM tasks WHERE id = ?", new Object[]{id});
			ArrayList<Long> tasks_tryings = sync.getDbHelper().getIDsLong("SELECT id FROM tasks_trying WHERE task_id = ?", new String[]{id+""});
			for(Long task_trying_id:tasks_tryings) {
				sync.getDbHelper().execSQL("DELETE FROM synchronization WHERE table_name=? AND element_id=?", new Object[]{"tasks_trying", task_trying_id});
				
				sync.getDbHelper().execSQL("DELETE FROM tasks_trying WHERE id=?", new Object[]{task_trying_id});
			}
			sync.getDbHelper().execSQL("DELETE FROM response WHERE task_id = ?", new Object[]{id});
		}
		super.cancel();
	}

	private void back() {
		// Confirmation is asked only after rows were built. Choosing No leaves the dialog open
		// unchanged.
		if(mustConfirmBeforeGoBack) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(R.string.cancel_person_selection_confirm)
			.setCancelable(false)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   isConfirmed = false;
		        	   cancel();
		           }
		       })
		       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
		       });
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			isConfirmed = false;
			cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// The back key is routed to back() and the superclass is not called, so the default
			// handling does not close the dialog directly.
			return false;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Replaces the Properties read by show, onClick and cancel, including the task_id they depend
	 * on.
	 */
	public void setDatas(Properties datas) {
		this.datas = datas;
	}

	public Properties getDatas() {
		return datas;
	}
}
