/*
 * Runs a household person-selection dialog. It can first show the main task's questionnaire, then
 * lets the user add persons, each stored as a child task with a negative id and filled in through
 * its own questionnaire. It then draws one selectable person at random and finalizes that choice.
 * datas is a copy of the caller's properties: it supplies the main task id and receives the
 * outcome. createdTaskIDs and listItems grow as persons are confirmed, and the last created task
 * is rolled back if its questionnaire is abandoned. Until a draw completes, only new person and
 * draw are enabled; afterwards only select is enabled and back is refused.
 */
package geox.geoindex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import geox.geoindex.R;
import geox.geoindex.gps.RouteManager;
import geox.geoindex.renderers.adapters.MultilineListAdapter;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.sync.Sync;
import geox.geoindex.sync.SyncBase;
import geox.geoindex.utils.Consts;
import geox.geoindex.utils.GeoxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import tables.Task;
import tables.TaskTrying;

public class QuotaPersonSelectionApp extends Dialog implements android.view.View.OnClickListener {
	
	/**
	 * Copy of the caller's properties: task_id, address_id and project_id are read from it, and on
	 * close it carries successfull_quota_person_selection plus the drawn person's respondent
	 * fields.
	 */
	private Properties datas;
	private Sync sync = null;
	
	private MultiLineListItem[] langItems = null;
	/**
	 * Copy of the project properties; q_id, qs_q_id and project_id are read from it when
	 * questionnaires are opened.
	 */
	private Properties actProject = null;	
	/**
	 * Becomes true when a person is selected or all child tasks are closed unsuccessfully; set
	 * back to false when the dialog is abandoned through back or the pre-questionnaire.
	 */
	private boolean isConfirmed = false;
	private RouteManager routeManager = null;
	/**
	 * Every limit check requires a value from 1 to 149, so this starting value leaves adding and
	 * drawing unlimited until the pre-questionnaire reads a household count from the main task.
	 */
	private int person_count_in_household = Integer.MAX_VALUE;
	/**
	 * Child task ids in creation order; the last element is always the task whose questionnaire is
	 * currently open, which both the confirm and rollback paths rely on.
	 */
	private ArrayList<Long> createdTaskIDs = new ArrayList<Long>();
	
	/**
	 * Rows shown in the person list; each row's id is the child task id as a string, and only rows
	 * still selectable take part in the draw.
	 */
	private ArrayList<MultiLineListItem> listItems = new ArrayList<MultiLineListItem>();

	public QuotaPersonSelectionApp(Context context, boolean aCancelable, DialogInterface.OnCancelListener aCancelListener, 
			Properties aDatas, Sync aSync, Properties aProject, MultiLineListItem[] aLangItems, RouteManager aRouteManager) {
		// Uses the app theme instead of a default dialog frame; onCreate then stretches the window
		// to full screen.
		super(context, R.style.AppTheme);
		
	    this.setCancelable(aCancelable);
	    this.setOnCancelListener(aCancelListener);
	    
		// Works on copies, so edits made while selecting persons stay off the caller's objects
		// until the caller reads them back through getDatas.
		setDatas((Properties)aDatas.clone());
		sync = aSync;
		routeManager = aRouteManager;
		
		langItems = aLangItems;		
		actProject = (Properties)aProject.clone();
		
		this.setContentView(R.layout.quota_person_selection_app);
		
		// Select stays disabled until a draw completes; onBackPressed also uses this enabled state
		// to refuse exit after a draw.
		View v = findViewById(R.id.btSelect);
		v.setEnabled(false);		

		findViewById(R.id.btNewPerson).setOnClickListener(this);
		findViewById(R.id.btDraw).setOnClickListener(this);
		findViewById(R.id.btSelect).setOnClickListener( this);
	
		// Binds an adapter to the still empty listItems; each later change to the rows builds and
		// sets a new adapter over the same list.
		ListView lvPersons = (ListView) findViewById(R.id.listViewPersons);
		MultilineListAdapter cursorAdapter = new MultilineListAdapter(getContext(),
				android.R.layout.simple_spinner_dropdown_item,
				listItems, TypedValue.COMPLEX_UNIT_DIP,
				new int[] { Consts.DEFAULT_TEXT_SIZE });
		lvPersons.setAdapter(cursorAdapter);
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Copies the current window attributes and widens them to match the parent in both
	    // directions, so the dialog fills the screen.
	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(getWindow().getAttributes());
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	    getWindow().setAttributes(lp);
	}
	
    @Override
    public void show() {
		super.show();		
		// Both ids keep these sentinel values when the lookup below fails, and the questionnaire
		// is then skipped.
		long firstQuestionId = -1;
		long actTaskId = Integer.MIN_VALUE;
		
        // Ellenőrizzük, hogy a person_selections beállítások szerint mi lesz a következő kérdőív
		// Ha Q_CONTINUE_BEFORE_PERSON_SELECTIONS, akkor:
		
		try {
			// Looks in the project's main questionnaire for a question whose set_task matches the
			// id defined as Q_CONTINUE_BEFORE_PERSON_SELECTIONS; a result of 0 or below means no
			// such question.
			String sql = "SELECT id FROM questions WHERE q_id = ? AND set_task LIKE (SELECT id FROM set_task WHERE definition = 'Q_CONTINUE_BEFORE_PERSON_SELECTIONS')";
			String[] params = new String[] { actProject.getProperty("q_id") };
			long dbSzerintiElsoQid = sync.getDbHelper().getIDLong(sql, params);
			firstQuestionId = dbSzerintiElsoQid > 0 ? dbSzerintiElsoQid : -1;
			// Any failure in the query or in parsing task_id is swallowed, leaving the sentinels
			// in place so that only the person list is shown.
			actTaskId = Long.parseLong(datas.getProperty("task_id"));
		} catch (Exception ex) {}
		
		// The main questionnaire opens on top of this dialog only when the marker question exists
		// and the main task id was parsed.
		if (firstQuestionId > 0 && actTaskId > Integer.MIN_VALUE) {			
			QuestionnaireViewerDialog d = new QuestionnaireViewerDialog(getContext(),
					new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {						
					QuestionnaireViewerDialog d = (QuestionnaireViewerDialog) dialog;
					if (d.isConfirmed()) {									
						// The stop flag is checked before the continue flag, so if both are "true"
						// the tasks are closed and no household count is read.
						if (d.getDatas().getProperty("close_unsuccessful_and_stop_person_selection", "false").equalsIgnoreCase("true")) {
							closeAllTaskAndSubtasksUnsuccessful();
						} else if (d.getDatas().getProperty("close_questionnaire_and_continue_person_selection", "false").equalsIgnoreCase("true")) {
							// The household count stored on the main task becomes the limit used
							// by the new-person and draw buttons; for example, 3 means exactly
							// three persons must be added before drawing.
							person_count_in_household = sync.getDbHelper().getID("SELECT person_count_in_household FROM tasks WHERE id = ?", new String[]{ datas.getProperty("task_id") });
							if (person_count_in_household > 0) {
								AlertDialog.Builder b = new AlertDialog.Builder(getContext());
								b.setMessage(getContext().getString(R.string.you_must_add) +  " " + person_count_in_household + " " + getContext().getString(R.string.new_persons));
								b.setNeutralButton(R.string.confirm, null);
								b.show();									
							} 								
						}								
					} else {									
						// Az eredeti task és a response adatai (ez ne légyen szinkronizálható)
						long id = Long.parseLong(datas.getProperty("task_id"));
						// On abandon, the main task's response sync rows (matched on element_id2)
						// and its responses are removed, and the selection dialog is cancelled
						// unconfirmed.
						sync.getDbHelper().execSQL("DELETE FROM synchronization WHERE table_name=? AND element_id2=?", new Object[]{"response", id});																		
						sync.getDbHelper().execSQL("DELETE FROM response WHERE task_id = ?", new Object[]{id});						
						isConfirmed = false;
						cancel();
					}
				}
			}, getContext().getString(R.string.questionnaire), 
					Integer.parseInt(actProject.getProperty("q_id")),
					actTaskId,
					Integer.parseInt(actProject.getProperty("project_id")),
					sync,
					datas,
					Integer.MIN_VALUE,
					langItems,
					routeManager,
					Integer.MIN_VALUE,
					false,
					true);

			d.show();
			// Called after show, so the no-back property of the caller controls whether the
			// questionnaire can be left.
			d.setDisableExit(datas.getProperty("start_from_address_no_back", "false").equalsIgnoreCase("true"));
			d.setConfirmMessage( getContext().getString(R.string.please_confirm_the_number_of_people_living_in_the_household_with_the_repondent));						
		}
	}

	/**
	 * Closes each child task created so far as unsuccessful, records
	 * successfull_quota_person_selection as false, marks the dialog confirmed, and cancels it once
	 * the user acknowledges the message.
	 */
	private void closeAllTaskAndSubtasksUnsuccessful() {
		datas.setProperty("successfull_quota_person_selection", "false");
		
		for (int i = 0; i < createdTaskIDs.size(); i++) {
			long id = createdTaskIDs.get(i);
			
			// A task (és alTASK-ok) zárása
			sync.getDbHelper().execSQL("UPDATE tasks SET is_closed=1, successfull=0 WHERE id=? AND is_closed = 0", new String[]{id + ""});					
			sync.insertSyncTable("tasks_with_parent", id, SyncBase.SQLEventTypes.UPDATE, true);									
		}
		isConfirmed = true;
		
		// Üzenetet ikiírni, hogy minden be lesz zárva
		AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
		builder1
				.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel();									
					}
				})
				.setMessage(R.string.task_and_subtasks_will_be_closed)
				.setTitle(R.string.confirm)
				.create().show(); 						
	}
	
	/**
	 * Opens the personal-details questionnaire for the child task in prop. The query gathers task
	 * ids that have responses under the negated project id, either with no task row under that
	 * project, or belonging to successful child tasks whose parent is a successful top-level task
	 * of the positive project id. The cancel handler then either keeps the child as a list row or
	 * rolls it back completely.
	 */
	private void startQuestionnaireApp(Properties prop) {

		// Al-taskba mentjük az adatokat
		
		ArrayList<Long> allTaskID = 
				sync.getDbHelper().getIDsLong( "SELECT DISTINCT id from (" +
						"SELECT DISTINCT task_id as id FROM response WHERE project_id = ? AND task_id NOT IN (SELECT id FROM tasks WHERE project_id = ?) " +
						"union " +
						" SELECT DISTINCT task_id as id FROM response WHERE project_id = ? and task_id in (select id from tasks where project_id = ? and successfull = 1 and parent_task in (select id from tasks where project_id = ? and successfull = 1 and (parent_task is null or parent_task = 0))))" +
						" as RESULT",
						new String[]{"-" + actProject.getProperty("project_id"), 
									 "-" + actProject.getProperty("project_id"), 
									 "-" + actProject.getProperty("project_id"), 
									 "-" + actProject.getProperty("project_id"), 
									 actProject.getProperty("project_id"), });
		// Drops this dialog's own children, so the questionnaire receives only the other tasks
		// matched by the query.
		allTaskID.removeAll(createdTaskIDs);
		
		// This questionnaire uses qs_q_id and the negated project id, matching the "-" project id
		// written on the child task, unlike the main questionnaire opened in show.
		QuestionnaireViewerDialog d = new QuestionnaireViewerDialog(getContext(),
				new DialogInterface.OnCancelListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onCancel(DialogInterface dialog) {
				QuestionnaireViewerDialog d = (QuestionnaireViewerDialog) dialog;
				// Confirmed means the person is kept, unless the questionnaire asked for every
				// task to be closed unsuccessfully.
				if (d.isConfirmed()){
					try {															
						// Ha a következő property értéke "true", akkor a task és minden al-task sikertelenül lezárul.
						if (d.getDatas().getProperty("Q_CLOSE_UNSUCCESSFUL_TASK_AND_SUBTASKS", "false").equalsIgnoreCase("true")) {
							closeAllTaskAndSubtasksUnsuccessful();							
						} else {									
							// The open child is the last created id, because btNewPerson appends
							// the id just before calling this method.
							long id = createdTaskIDs.get(createdTaskIDs.size() - 1);
							// A last_visibled_qi_id törlése

							sync.getDbHelper().execSQL("UPDATE tasks SET last_visibled_qi_id = NULL WHERE id = ? " , new Object[] { id });
							
							// A resp_first_name, resp_last_name alapján a person_selection-nak a legördülő mezőjéhez hozzá kell adni új adatokat
							List<Object[]> l = sync.getDbHelper().selectOpenAndClose(
								"SELECT resp_first_name, resp_last_name, resp_age FROM tasks WHERE id = ?",
								new String[]{"" + id});
							// Values stored on the task take precedence over those in the
							// questionnaire's properties; null or blank columns leave the property
							// as it was.
							if (l.size() == 1) {															
								String resp_first_name = (String)l.get(0)[0];
								String resp_last_name = (String)l.get(0)[1];
								String resp_age = (String)l.get(0)[2];
								
								if (resp_first_name != null && resp_first_name.trim().length() > 0 )
									d.getDatas().setProperty("resp_first_name", resp_first_name);
								if (resp_last_name != null && resp_last_name.trim().length() > 0 )
									d.getDatas().setProperty("resp_last_name", resp_last_name);
								if (resp_age != null && resp_age.trim().length() > 0 )
									d.getDatas().setProperty("resp_age", resp_age);								
							}
							
							// Builds the row label, for example first "A", last "B", age "34"
							// gives "A B(34)".
							String title = d.getDatas().getProperty("resp_first_name", "") + " " + d.getDatas().getProperty("resp_last_name", "") + "(" + d.getDatas().getProperty("resp_age", "") + ")";
							if (title.trim().length() <= 0) {
								title = "-";
							}
							MultiLineListItem item = new MultiLineListItem(
									new String[] { title },										
									id + "");
							

							// edit_task_value from the questionnaire decides the row's fate:
							// close_successful and -100 keep it drawable. close_unsuccessful, -101
							// and -102 grey it out and exclude it from the draw. -100, -101 and
							// -102 also reopen the task, and close_unsuccessful and -102 mark it
							// unsuccessful.
							if (d.getDatas().getProperty("edit_task_value", "").equals("close_successful")) {
								// A taskot nem zárjuk és nem is siker = 1								
							} else if (d.getDatas().getProperty("edit_task_value", "").equals("close_unsuccessful")) {
								item.setSelectable(false);
								sync.getDbHelper().execSQL("UPDATE tasks SET successfull = 0 WHERE id = ? " , new Object[] { id });
								item.setColor(Color.GRAY);
							} else if (d.getDatas().getProperty("edit_task_value", "").equals("-100")) {
								sync.getDbHelper().execSQL("UPDATE tasks SET is_closed = 0 WHERE id = ? " , new Object[] { id });
							} else if (d.getDatas().getProperty("edit_task_value", "").equals("-101")) {
								// A taskot le kell tiltani
								item.setSelectable(false);
								sync.getDbHelper().execSQL("UPDATE tasks SET is_closed = 0 WHERE id = ? " , new Object[] { id });
								item.setColor(Color.GRAY);																								
							} else if (d.getDatas().getProperty("edit_task_value", "").equals("-102")) {
								// A taskot le kell tiltani, és sikertelen lesz
								item.setSelectable(false);
								sync.getDbHelper().execSQL("UPDATE tasks SET is_closed = 0, successfull = 0 WHERE id = ? " , new Object[] { id });
								item.setColor(Color.GRAY);																								
							}
							
							// The row is added only on this confirmed path, so listItems can be
							// shorter than createdTaskIDs when tasks were closed instead.
							listItems.add(item);
															
							ListView lvPersons = (ListView) findViewById(R.id.listViewPersons);
							MultilineListAdapter cursorAdapter = new MultilineListAdapter(getContext(),
									android.R.layout.simple_spinner_dropdown_item,
									listItems, TypedValue.COMPLEX_UNIT_DIP,
									new int[] { Consts.DEFAULT_TEXT_SIZE });
							lvPersons.setAdapter(cursorAdapter);							
								
						}										
					} catch (Exception ex) {
						Log.e("geoindex", ex.toString(), ex);
					}
				} else {
					// Rolls back the abandoned child: its sync entries, its task row, every
					// tasks_trying row with its sync entry, and its responses.
					try {									        
						long id = createdTaskIDs.get(createdTaskIDs.size() - 1);								
						sync.deleteSyncItemByElementID("tasks_with_parent", id);							
						
						sync.getDbHelper().execSQL("DELETE FROM synchronization WHERE table_name=? AND element_id2=?", new Object[]{"response", id});
						sync.getDbHelper().execSQL("DELETE FROM synchronization WHERE table_name=? AND element_id=?", new Object[]{"tasks_with_parent", id});
						sync.getDbHelper().execSQL("DELETE FROM tasks WHERE id = ?", new Object[]{id});
						
						ArrayList<Long> tasks_tryings = sync.getDbHelper().getIDsLong("SELECT id FROM tasks_trying WHERE task_id = ?", new String[]{id + ""});											
						for (Long task_trying_id : tasks_tryings) {										
							sync.getDbHelper().execSQL("DELETE FROM synchronization WHERE table_name=? AND element_id=?", new Object[]{"tasks_trying", task_trying_id});
							sync.getDbHelper().execSQL("DELETE FROM tasks_trying WHERE id=?", new Object[]{task_trying_id});
						}
						sync.getDbHelper().execSQL("DELETE FROM response WHERE task_id = ?", new Object[]{id});

						// Removing the last id keeps the rule that the last element is the
						// currently open child.
						createdTaskIDs.remove( createdTaskIDs.size() - 1);							
					} catch (Exception ex) {
						Log.e("geoindex", ex.toString(), ex);
					}								
				}					
			}
								
		}, getContext().getString(R.string.questionnaire),
		Integer.parseInt(actProject.getProperty("qs_q_id")),
		Long.parseLong(prop.getProperty("task_id")),
		-Integer.parseInt(actProject.getProperty("project_id")),
		sync, 
		prop,
		Integer.MIN_VALUE, 
		langItems, 
		routeManager,
		0L, 
		true,
		false);
		
		// The other task ids must be handed over before the questionnaire is shown.
		d.setAllTaskID(allTaskID);				
		d.show();
		d.setConfirmMessage( getContext().getString(R.string.you_recorded_the_personal_details_would_you_like_to_go_next));
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btNewPerson) {
			
			// The limit applies only once a household count from 1 to 149 has been read; the
			// starting value skips this check.
			if (person_count_in_household > 0 && person_count_in_household < 150) {
				if (createdTaskIDs.size() >= person_count_in_household) {
					// Ha van beállítva a max személyek száma, akkor ellenőrizzük. Ha már kellő mennyiségű kisorsolási személy van,
					// akkor kiírunk egy üzenetet, hogy minden személy létrejött. 					
					AlertDialog.Builder b = new AlertDialog.Builder(getContext());
					b.setMessage(R.string.you_have_enough_persons);
					b.setNeutralButton(R.string.confirm, null);
					b.show();					
					return;
				}
			} 
			
			// Első lépésben létre kell hozni az új taskot a tasks táblában.
			Properties p = (Properties)datas.clone();
				
			// Az új taskra érvényesek a címes taskra vonatkozó attribútumok.
			// WARNING: Itt fontos, hogy a properties-ben a project_id Stringként szerepel, és - előjellel!
			p.setProperty("project_id", "-" + p.getProperty("project_id").trim());
			
			// Az új task negatív id-t kap: a legkisebb meglévő id alá kerül, vagy -1
			int newID = sync.getDbHelper().execSQLAndGetLastRowID("INSERT INTO tasks(id, address_id, project_id, is_closed, try_count, user_creator, person_count_in_household) SELECT \tCASE \t\tWHEN (tasks.id IS NULL OR tasks.id >= 0) THEN -1  \t\tELSE tasks.id-1 \tEND as NEGATIVE_ID, ?, ?, ?, 0, ?, 0 FROM (SELECT min(id) as id FROM tasks) as tasks",  new String[]{							
							p.getProperty("address_id"), // address_id,
							p.getProperty("project_id"), // project_id,
							"1", // is_closed
							sync.getActUser().getIdStr() // user creator 
							});
			
			// The insert gives the child a negative id one below the smallest existing id, or -1
			// when the table is empty or has no negative ids; for example, a minimum of -5 gives
			// -6. Its project id carries a leading "-", so "12" is stored as "-12".
			createdTaskIDs.add((long) newID);
			
			// Adatok beállítása
			sync.getDbHelper().execSQL("UPDATE tasks SET phone_number=?, appointment=?, resp_first_name=?, resp_last_name=?, resp_middle_name=?, resp_gender=?, resp_age=?, resp_household=?, resp_other=?, resp_language=?, parent_task = ? WHERE id=?", 
								new Object[]{"", null, " ","","", 0, 0, 0,"","",datas.getProperty("task_id"), newID + ""});
			
			// Új taskot mentjük a tasks_with_parent táblába, mint szükséges szinkronizálandó adatok,					
			p.setProperty("task_id", newID+"");

			// The id is put in p's task_id before this point, so the questionnaire and the sync
			// entry both refer to the new child.
			sync.insertSyncTable("tasks_with_parent", newID, SyncBase.SQLEventTypes.INSERT);
			
			// The list row for this person appears only after its questionnaire is confirmed.
			startQuestionnaireApp(p);
			
		} else if (v.getId() == R.id.btDraw) {											
										
			// A draw needs at least one created person, even when all of them are later found
			// unselectable.
			if (createdTaskIDs.size() <= 0) {
				Context context = getContext();
				AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
				builder1.setTitle(android.R.string.dialog_alert_title)
						.setMessage(getContext().getString(R.string.please_select_one) + "!")
						.setCancelable(true)
						.setPositiveButton(android.R.string.ok, null); 	
				
				AlertDialog alert = builder1.create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();	
				return;
			}			
			
			// With a known household count, every person must be added before drawing; for
			// example, with a count of 3 and two created tasks, the message is shown and nothing
			// is drawn.
			if (person_count_in_household > 0 && person_count_in_household < 150) {
				if (createdTaskIDs.size() < person_count_in_household) {
					AlertDialog.Builder b = new AlertDialog.Builder(getContext());
					b.setTitle(R.string.you_have_not_enough_persons);
					b.setMessage(getContext().getString(R.string.you_must_add) +  " " + person_count_in_household + " " + getContext().getString(R.string.new_persons));
					b.setNeutralButton(R.string.confirm, null);
					b.show();	
					return;
				}
			}
			
			// Counts only rows that are still drawable; greyed rows from closed or disabled
			// questionnaires are skipped.
			int validCount = 0;
			for (int i = 0; i < listItems.size(); i++) {
				if (listItems.get(i).isSelectable())
					validCount++;					
			}
			final int validSize = validCount;							
			final QuotaPersonSelectionApp quotaThis = this;
			Context context = getContext();
			AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
			builder1.setTitle(R.string.confirm)
									.setMessage(R.string.would_you_like_to_start_draw)														 
									.setCancelable(true)
									.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
										   public void onClick(DialogInterface dialog, int id) {
										   		if (validSize > 0) {
											   		//Generate some number
											   		Random r = new Random();
											   		// Picks the index among selectable rows only; for
											   		// rows [A selectable, B not, C selectable],
											   		// validSize is 2, and a draw of 1 lands on C because
											   		// seek reaches 1 there.
											   		int kisorsolt = r.nextInt(validSize);
											   		// Kisorsolás elvégzése
											   		int kisorsoltID = 0;
											   		int seek = -1;
									   			for (int i = 0; i < listItems.size(); i++) {
									   				if (listItems.get(i).isSelectable()) {
										   				++seek;
										   				if (seek == kisorsolt){
																kisorsoltID = Integer.parseInt(listItems.get(i).getId());
										   				}
									   				}
									   			}
									   			// Gombok legyenek inaktiválva, a megfelelő taskId beállítása a select gombnál, lefestése 
									   			if (kisorsoltID != 0) {
									   				// A task id of 0 cannot be drawn because child ids
									   				// are always negative, so 0 means no row matched the
									   				// drawn index.
									   				quotaThis.drawIsCompleted(kisorsoltID);
									   			} else {
									   				Toast.makeText(getContext(), "DRAW ERROR", Toast.LENGTH_LONG).show();
									   			}									   			
										   		} else {
									   			// A btSelect tag-jében "none" legyen!											   			
										   			for (int i = 0; i < listItems.size(); i++) {										   				
										   				// With no drawable person, every row is frozen and
										   				// select is enabled with the "none" tag, so
										   				// selecting records an unsuccessful selection.
										   				listItems.get(i).setSelectable(false);
										   			}										   													   			
									   			// btSelect's tag is either this "none" marker or the
									   			// drawn task id as an Integer, and the select branch
									   			// compares it as a string.
									   			quotaThis.findViewById(R.id.btSelect).setTag("none");
									   			// A btNewPerson és a btDraw inaktívak, a btSelect aktív!
												quotaThis.findViewById(R.id.btNewPerson).setEnabled(false);
												quotaThis.findViewById(R.id.btDraw).setEnabled(false);
												quotaThis.findViewById(R.id.btSelect).setEnabled(true);
												
												ListView lvPersons = (ListView) quotaThis.findViewById(R.id.listViewPersons);
												MultilineListAdapter cursorAdapter = new MultilineListAdapter(quotaThis.getContext(),
														android.R.layout.simple_spinner_dropdown_item,
														listItems, TypedValue.COMPLEX_UNIT_DIP,
														new int[] { Consts.DEFAULT_TEXT_SIZE });
												lvPersons.setAdapter(cursorAdapter);
												
												AlertDialog.Builder builder = new AlertDialog.Builder(quotaThis.getContext());
												builder.setIcon(android.R.drawable.ic_dialog_alert)
													   .setMessage(R.string.you_havent_got_successful_person_the_task_will_be_closed)
													   .setTitle(R.string.confirm)
													   .setCancelable(false)
													   .setNeutralButton(android.R.string.ok, null 
														);
												AlertDialog alert = builder.create();
												alert.show();
												
										   		}																													   												    											   											   												    				
										   }
										})
									.setNegativeButton(R.string.no, null); 

			AlertDialog alert = builder1.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();				
		} else if (v.getId() == R.id.btSelect) {	

			// Finalizes the draw. Each child task is checked against its tries, the selection
			// outcome is written to datas, and the dialog is cancelled.
			isConfirmed = true;

			// Ha kell, a személyek érkezése kódjait bejegyezzük						
			long qr_id = routeManager.getLastInsertedID();					
			
			// A kilistázott elemek előkészítése (onclick)
			for (int i = 0; i < createdTaskIDs.size(); i++) {
				
				// Le kell kérni az adott taskot az id alapján.
				Task t = createTask(""+ createdTaskIDs.get(i));
				// Tries come back newest first, so the first -100, -101 or -102 contact value
				// found is the most recent one.
				ArrayList<TaskTrying> taskTryings = getTaskTryingsByTaskId(""+t.getId());
				int firstCSSetValue = 0;
				// The loop stops at the first match; a task with none of these values keeps
				// firstCSSetValue at 0 and takes the success-flag path.
				for (TaskTrying actTaskTrying : taskTryings) {
					int csValue = actTaskTrying.getCsItemValue();
					if (csValue == -100 || csValue == -101 || csValue == -102) {
						firstCSSetValue = csValue;
						break;
					}						
				}
				
				// Ha volt ilyen érték, akkor a kiválasztott tasknál egy task trying-ot kell beszúrni
				if (firstCSSetValue == -100 || firstCSSetValue == -101 || firstCSSetValue == -102) {
					// The tag is compared as text, so an Integer tag of -3 matches a task id of
					// -3.
					if (("" + t.getId()).equalsIgnoreCase(("" + v.getTag()).trim())) {	
						// Csak azt szúrjuk be, amelyik választva lett										
						sync.insertSyncTable("tasks_with_parent", t.getId(), SyncBase.SQLEventTypes.UPDATE, true);
						// Only the drawn task gets a new try, built from its id, 0, -200, qr_id
						// and the current user's id in the parameter order of the shared insert
						// constant; the other coded tasks are left untouched.
						int new_task_trying_id = sync.getDbHelper().execSQLAndGetLastRowID(Consts.SQL_INSERT_TASKS_TRYING_WITH_USER_ID, new Object[]{
								t.getId(),
								0,
								-200,
								qr_id,
								sync.getActUser().getId()																					
								});
						// Both the task update and the new try are queued for sync, so both reach
						// the server.
						sync.insertSyncTable("tasks_trying", new_task_trying_id, SyncBase.SQLEventTypes.INSERT, true);											
					}
				} else {
					long id = createdTaskIDs.get(i);
					// Tasks without such a code are marked successful only when drawn, and
					// unsuccessful otherwise.
					if ((id + "").trim().equalsIgnoreCase(("" + v.getTag()).trim())) {
						// Siker = 1									
						sync.getDbHelper().execSQL("UPDATE tasks SET successfull = 1 WHERE id = ? ", new Object[]{id});
					} else {
						// tasks.successfull = 0
						sync.getDbHelper().execSQL("UPDATE tasks SET successfull = 0 WHERE id = ? ", new Object[]{id});
					}									
				}
			}
			
			// Ha a btSelect tag-ben "none" volt, akkor nincs ilyen személy.
			if (v.getTag().equals("none")) {
				// A "none" tag is set only when no row was drawable, so the outcome is recorded as
				// unsuccessful and no respondent data is copied.
				datas.setProperty("successfull_quota_person_selection", "false");
			} else {
				// Az alkérdőív átvezetése a fő kérdőívbe
				datas.setProperty("successfull_quota_person_selection", "true");
				// Alkérdőív adatainkat a fő taskba átmásoljuk!
				List<Object[]> childTask = sync.getDbHelper().selectOpenAndClose(
						"SELECT phone_number, appointment, resp_first_name, resp_last_name, resp_middle_name, resp_gender, resp_age, resp_household, resp_other, resp_language FROM tasks WHERE id = ?",
						new String[]{"" + v.getTag()},
						new String[]{"text", "text", "text", "text", "text", "text", "text", "text", "text", "text"});
				// Copies the drawn child's contact and respondent columns into datas, skipping
				// nulls so that existing values are not erased; all ten columns are read as text.
				if (childTask.size() == 1) {											
					if (childTask.get(0)[0] != null) datas.setProperty("phone_number", (String)childTask.get(0)[0]);
					if (childTask.get(0)[1] != null) datas.setProperty("appointment", (String)childTask.get(0)[1]);
					if (childTask.get(0)[2] != null) datas.setProperty("resp_first_name", (String)childTask.get(0)[2]);
					if (childTask.get(0)[3] != null) datas.setProperty("resp_last_name", (String)childTask.get(0)[3]);
					if (childTask.get(0)[4] != null) datas.setProperty("resp_middle_name", (String)childTask.get(0)[4]);											
					if (childTask.get(0)[5] != null) datas.setProperty("resp_gender", (String)childTask.get(0)[5]);
					if (childTask.get(0)[6] != null) datas.setProperty("resp_age", (String)childTask.get(0)[6]);
					if (childTask.get(0)[7] != null) datas.setProperty("resp_household", (String)childTask.get(0)[7]);
					if (childTask.get(0)[8] != null) datas.setProperty("resp_other", (String)childTask.get(0)[8]);
					if (childTask.get(0)[9] != null) datas.setProperty("resp_language", (String)childTask.get(0)[9]);
				} else {
					// A missing child row is only logged; successfull_quota_person_selection stays
					// "true".
					Log.e("geoindex", "Hiba. Nem tal\u00e1ltam meg a gyerek taskot a DB-ben");
				}
			}						
			// Cancelling fires the caller's cancel listener, which can read isConfirmed and
			// getDatas.
			cancel();													
		}		
	}
	
	/**
	 * Loads one tasks row into a Task. The type list is given in the same order as the selected
	 * columns, so each cast below matches its index. items.get(0) throws if no row has this id.
	 */
	public Task createTask(String id) {            
	    List<Object[]> items = sync.getDbHelper().selectOpenAndClose(
	    "SELECT id, address_id, phone_number, phone_number_2, phone_access_code, fax, fax2, email, appointment, resp_first_name, " +
	    "resp_last_name, resp_middle_name, resp_gender, resp_age, resp_household, resp_other, resp_language, is_closed, project_id, user_creator, try_count, successfull, " +
	    "last_visibled_qi_id, parent_task, person_count_in_household, company_name, duns_number, p_sic_code, year_started, turnover, ceo_full_name, ceo_position, ref_phone, ref_name, " +
	    "ref_pos, cont_name, cont_phone, cont_email, questions_history " +
	    "FROM tasks WHERE id=?",
	    new String[]{id},
	    new String[]{ "long", "long", "text", "text", "text", "text", 
	    		"text", "text", "text", "text", "text", "text",  "int", "int", 
	    		"int", "text", "text", "int", "int", "int", "int", "int", "long",  
	    		"long", "int", "text", "int", "text", "int", "int",
	    		"text", "text", "text", "text",  "text", "text", "text", "text", "text"});
	    
	    Object[] item = items.get(0);
	    Task t = new Task();
	    t.setId((Long)item[0]);
	    t.setAddressId((Long)item[1]);
	    t.setPhoneNumber((String)item[2]);
	    t.setPhone_number_2((String)item[3]);
	    t.setPhone_access_code((String)item[4]);
	    t.setFax((String)item[5]);
	    t.setFax2((String)item[6]);
	    t.setEmail((String)item[7]);	    
	    try {
	    	// An appointment that is null or cannot be parsed as ISO 8601 GMT is ignored, leaving
	    	// the appointment unset.
	    	t.setAppointment(GeoxUtils.iso8601FormatGMT.parse((String)item[8]));
	    } catch (Exception ex) {}
	    t.setRespFirstName((String)item[9]);
	    t.setRespLastName((String)item[10]);
	    t.setRespMiddleName((String)item[11]);
	    t.setRespGender((Integer)item[12]);
	    t.setRespAge((Integer)item[13]);
	    t.setRespHouseHold((Integer)item[14]);
	    t.setRespOther((String)item[15]);
	    t.setResp_language((String)item[16]);
	    t.setIsClosed( (Integer)item[17]);
	    t.setProjectId( (Integer)item[18]);
	    t.setUserId( (Integer)item[19]);
	    t.setTryCount( (Integer)item[20]);
	    t.setSuccessfull( (Integer)item[21]);
	    t.setLast_visibled_qi_id((Long)item[22]);
	    t.setParentTask((Long)item[23]);
	    t.setPerson_count_in_household((Integer)item[24]);
	    t.setCompany_name((String)item[25]);
        t.setDuns_number((Integer)item[26]);
	    t.setP_sic_code((String)item[27]);
	    t.setYear_started((Integer)item[28]);
	    t.setTurnover((Integer)item[29]);		    
	    t.setCeo_full_name((String)item[30]);
	    t.setCeo_position((String)item[31]);
	    t.setRef_phone((String)item[32]);
	    t.setRef_name((String)item[33]);
	    t.setRef_pos((String)item[34]);
	    t.setCont_name((String)item[35]);
	    t.setCont_phone((String)item[36]);
	    t.setCont_email((String)item[37]);	
	    t.setQuestions_history((String)item[38]);
	    	    		
	    
	    return t;
	}
	
	/**
	 * Returns every try of a task, newest first by trying_date; an unknown task yields an empty
	 * list.
	 */
	public ArrayList<TaskTrying> getTaskTryingsByTaskId(String taskId) {            
	    List<Object[]> items = sync.getDbHelper().selectOpenAndClose(
	    		"SELECT id, task_id, trying_date, contact_sheet_item_id, contact_sheet_value, qr_id, user_id FROM tasks_trying WHERE task_id=? " +
	    		"ORDER BY trying_date DESC ", 
	    		new String[]{taskId}, 
	    		new String[]{ "long", "long", "text", "int", "int", "long", "int"});
	    
	    // Each row becomes one TaskTrying, in the query's order.
	    ArrayList<TaskTrying> ret = new ArrayList<TaskTrying>();
	    
	    for (Object[] item : items) {
		    TaskTrying t = new TaskTrying();
		    
		    t.setId((Long)item[0]);
		    t.setTaskId((Long)item[1]);
		    try {
		    	// A trying_date that cannot be parsed is skipped, as in createTask.
		    	t.setTryingDate(GeoxUtils.iso8601FormatGMT.parse((String)item[2]));
		    } catch (Exception ex) {}
		    t.setCsItemId((Integer)item[3]);
		    t.setCsItemValue((Integer)item[4]);
		    
		    t.setQrId( (Long)item[5]);	    
		    t.setUserId( (Integer)item[6]);
		    ret.add(t);
	    }	    	    
	    
	    return ret;
	}
	
	/**
	 * Locks the list onto the drawn person: new person and draw are disabled, and the drawn id is
	 * stored on select's tag for the select branch. The matching row is highlighted, every row
	 * becomes unselectable, and select is enabled last.
	 */
	private void drawIsCompleted(int kisorsoltID) {
		// Gombok legyenek inaktiválva, a megfelelő taskId beállítása a select gombnál, lefestése
		
		// A btNewPerson és a btDraw inaktívak, a btSelect aktív!
		findViewById(R.id.btNewPerson).setEnabled(false);
		findViewById(R.id.btDraw).setEnabled(false);
		
		// Kisorsolt személy kiemelése, a btSelectre a kiemelt tag beállítása, a listaelemek inaktiválása
		for (int i = 0; i < listItems.size(); i++) {
			// Ids are compared as text, so the int -3 matches the row id "-3".
			if (listItems.get(i).getId().equalsIgnoreCase(kisorsoltID + "")) {
				findViewById(R.id.btSelect).setTag(new Integer(kisorsoltID));
				listItems.get(i).setHighlighted(true);
			}
			// Applies to every row, including the drawn one, so no further draw can pick any of
			// them.
			listItems.get(i).setSelectable(false);
		}
		
		ListView lvPersons = (ListView) findViewById(R.id.listViewPersons);
		MultilineListAdapter cursorAdapter = new MultilineListAdapter(getContext(),
				android.R.layout.simple_spinner_dropdown_item,
				listItems, TypedValue.COMPLEX_UNIT_DIP,
				new int[] { Consts.DEFAULT_TEXT_SIZE });
		// A new adapter is set so the highlighted and disabled states are drawn.
		lvPersons.setAdapter(cursorAdapter);
	
		// A btSelect aktiválása
		findViewById(R.id.btSelect).setEnabled(true);
		
	}


	@Override
	public void onBackPressed() {
		// Ha a btSelect engedélyezve van, akkor nem lehet visszalépni. 
		// Ha a start_from_address_no_back property true, akkor sem lehet visszalépni
		
		if (findViewById(R.id.btSelect).isEnabled() || datas.getProperty("start_from_address_no_back", "false").equalsIgnoreCase("true")) {
			// Exit is blocked once a draw has enabled select, or when the caller forbids going
			// back.
			Toast.makeText(getContext(), R.string.you_are_not_allowed_to_exit_here, Toast.LENGTH_SHORT).show();
			return;
		}

		// After confirmation, everything this dialog created is removed before it closes
		// unconfirmed.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.confirm).
				setMessage(R.string.really_back)
			   .setCancelable(true)
			   .setPositiveButton( R.string.yes, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int which) {
				   		
					   // Set before the deletions, so the cancel listener sees an unconfirmed
					   // selection.
					   isConfirmed = false;
									
						// A létrehozott al-taskok, válaszaik és tasks_trying bejegyzéseik törlése
						for (int i = 0; i < createdTaskIDs.size(); i++) {
							// Each child is deleted the same way an abandoned person questionnaire
							// is rolled back: sync entries, task row, tries with their sync
							// entries, then responses.
							long id2 = createdTaskIDs.get( i);								
							sync.deleteSyncItemByElementID("tasks_with_parent", id2);								
							sync.getDbHelper().execSQL("DELETE FROM synchronization WHERE table_name=? AND element_id2=?", new Object[]{"response", id2});
							sync.getDbHelper().execSQL("DELETE FROM synchronization WHERE table_name=? AND element_id=?", new Object[]{"tasks_with_parent", id2});
							sync.getDbHelper().execSQL("DELETE FROM tasks WHERE id = ?", new Object[]{id2});
							
							ArrayList<Long> tasks_tryings = sync.getDbHelper().getIDsLong("SELECT id FROM tasks_trying WHERE task_id = ?", new String[]{id2 + ""});											
							for (Long task_trying_id : tasks_tryings) {										
								sync.getDbHelper().execSQL("DELETE FROM synchronization WHERE table_name=? AND element_id=?", new Object[]{"tasks_trying", task_trying_id});
								sync.getDbHelper().execSQL("DELETE FROM tasks_trying WHERE id=?", new Object[]{task_trying_id});
							}
							sync.getDbHelper().execSQL("DELETE FROM response WHERE task_id = ?", new Object[]{id2});								
						}
									
						// Az eredeti task és a response adatai (ez ne légyen szinkronizálható)
						long id = Long.parseLong(datas.getProperty("task_id"));
						// The main task itself is kept; only its responses and their sync rows are
						// removed.
						sync.getDbHelper().execSQL("DELETE FROM synchronization WHERE table_name=? AND element_id2=?", new Object[]{"response", id});																		
						sync.getDbHelper().execSQL("DELETE FROM response WHERE task_id = ?", new Object[]{id});
						cancel();

				   } })
			   .setNegativeButton(R.string.no, null); 
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();	
	}
	
	/**
	 * Read by the caller after dismissal to tell a finished selection from an abandoned one.
	 */
	public boolean isConfirmed() {
		return isConfirmed;
	}
	

	/**
	 * Returning false keeps the search key from starting a search over this dialog.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * Replaces the working properties; the constructor passes in a copy of the caller's
	 * properties.
	 */
	public void setDatas(Properties datas) {
		this.datas = datas;
	}

	/**
	 * Returns the working properties, which hold successfull_quota_person_selection and any copied
	 * respondent fields after selection.
	 */
	public Properties getDatas() {
		return datas;
	}

}
