/*
 * Shows a questionnaire full screen, one screen at a time, in a WebView whose HTML comes from a
 * QuestionnaireRendererWithWebView, and stores the answers and the task's outcome in the local
 * database along with sync-table records. The Previous, Next and Confirm buttons call page
 * functions (jsPrev, jsNext). The page then answers through the JSAndroid bridge, which saves its
 * answers to the response table and asks the renderer to move on; the renderer in turn calls
 * updateScreen with new HTML. The session ends through back(), when the renderer reports the end,
 * or through the hardware back key, which goes via the page, then a contact sheet or a
 * confirmation dialog. Each path writes task or address state and then calls cancel(), so the
 * caller's cancel listener can read datas, isConfirmed and isBackPressed. The constructor must
 * unpack the page scripts before any screen loads, and show() builds the first screen only after a
 * one-second delay.
 */
package geox.geoindex.dialogs;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import geox.geoindex.GeoIndexMobileActivity;
import geox.geoindex.R;
import geox.geoindex.gps.RouteManager;
import geox.geoindex.renderers.NoDefaultSpinner;
import geox.geoindex.renderers.QuestionnaireRendererWithWebView;
import geox.geoindex.renderers.adapters.MultilineListAdapter;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.sync.Sync;
import geox.geoindex.sync.SyncBase;
import geox.geoindex.utils.Consts;
import geox.geoindex.utils.DefinitionManager;
import geox.geoindex.utils.GeoxUtils;
import geox.geoindex.utils.media.GeoIndexMediaController;
import geox.geoindex.utils.media.InterviewMediaRecorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONTokener;

/**
 * A dialog that also serves as the renderer's viewer. It receives screen HTML through updateScreen
 * and end-of-questionnaire requests through back(), and it handles both the navigation buttons and
 * the options menu.
 */
public class QuestionnaireViewerWithWebView extends Dialog implements
		QuestionnaireRendererWithWebView.QuestionnaireViewer,
		View.OnClickListener, MenuItem.OnMenuItemClickListener {
	
	/**
	 * Folder, ending in a separator, that receives the unpacked script archive and serves as the
	 * base URL of every page, so relative script and style paths in the HTML resolve against it.
	 */
	private final String JQUERY_PATH;

	/**
	 * Task and respondent properties, shared with the renderer and the edit and contact-sheet
	 * dialogs. They are changed in place by backFinal and replaced as a whole when a contact sheet
	 * is confirmed, and callers read them back through getDatas after the dialog is cancelled.
	 */
	private Properties datas;

	/**
	 * Stays true unless the user leaves through the plain "really back" confirmation, which sets
	 * it to false to mark the questionnaire as left unfinished.
	 */
	private boolean isConfirmed = true;
	/**
	 * Set to true only on the contact-sheet exit path, just before cancel(), so the cancel
	 * listener can tell that exit apart from normal completion.
	 */
	private boolean isBackPressed = false;
	private QuestionnaireRendererWithWebView renderer = null;

	/**
	 * Compared against Integer.MIN_VALUE to choose between the contact-sheet exit and a plain
	 * confirmation, and between the "tasks" and "tasks_with_parent" sync tables.
	 */
	private int cs_id = -1;
	/**
	 * When true, the back key only shows a toast and the questionnaire stays open.
	 */
	private boolean disableExit = false;

	private boolean isPreQuestionnaire = false;

	/**
	 * Language choices for the language menu and the edit and contact-sheet dialogs. When this is
	 * null or empty, the language chooser never opens.
	 */
	private MultiLineListItem[] langItems = null;
	
	/**
	 * Timing row for the question on screen. It stays null until show()'s delayed block creates
	 * it, and then each new screen closes it and opens the next one.
	 */
	private InterviewMediaRecorder.MediaInfoRow actMediaInfoRow = null;
	/**
	 * Its last inserted ID links the tasks_trying rows written in backFinal.
	 */
	private RouteManager routeManager = null;
	private long firstQuestionId = 0;
	private String title = null;
	private boolean isPrePersonSelectionQuestionnaire = false;

	private String confirmMessage = null;
	private Sync sync;
	private WebAppInterface webAppInterface = null;
	
	/**
	 * Order of the last question shown; Integer.MIN_VALUE means none yet. A ProgressBar clamps
	 * progress to its current max, so show() applies this value again once the max is known.
	 */
	private int progressBarProgress = Integer.MIN_VALUE;

	/**
	 * Requests the progress window feature, unpacks the page scripts, stores the session state,
	 * wires the three buttons, and creates the renderer using the respondent's language from
	 * datas.
	 */
	public QuestionnaireViewerWithWebView(Context context, DialogInterface.OnCancelListener cancelListener, String title,
			int q_id, long actTaskId, int actProject_id, Sync sync, Properties datas, int cs_id,
			MultiLineListItem[] langItems, RouteManager routeManager, long firstQuestionId,
			boolean isPreQuestionnaire, boolean isPrePersonSelectionQuestionnaire) {
		super(context, R.style.AppTheme);
		// A window feature can only be requested before setContentView, which runs further down;
		// requesting it later throws.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// the page's scripts live in the app's private storage, where no other app can change them
		JQUERY_PATH = context.getFilesDir() + File.separator + "webview" + File.separator;
		
		// Any folder left from an earlier session is deleted and then recreated, so only the files
		// of the current archive remain.
		File rootF = new File(JQUERY_PATH);
		
		if (rootF.exists()) {
			GeoxUtils.deleteFolder(rootF);
		}
		
		rootF.mkdirs();
		// A failed unpack is only logged; the dialog still opens, but its pages would load without
		// the scripts.
		try {
			copyJQueryData();
		} catch (IOException e) {
			Log.e("geoindex", e.toString(), e);
		}
		
		System.gc();
		
		this.isPreQuestionnaire = isPreQuestionnaire;
		this.langItems = langItems;
		this.setCancelable(true);
		this.setOnCancelListener(cancelListener);
		this.setTitle(title);
		this.title = title;
		this.routeManager = routeManager;
		this.firstQuestionId = firstQuestionId;
		this.isPrePersonSelectionQuestionnaire = isPrePersonSelectionQuestionnaire;
		
		this.setContentView(R.layout.questionnaire_web_view);
		
		this.findViewById(R.questionnaires.btNext).setOnClickListener(this);
		this.findViewById(R.questionnaires.btPrevious).setOnClickListener(this);
		this.findViewById(R.questionnaires.btConfirm).setOnClickListener(this);
		
		this.sync = sync;
		this.datas = datas;
		this.cs_id = cs_id;
		// The renderer keeps a reference to this viewer and calls back into it (updateScreen,
		// back, getDatas).
		this.renderer = new QuestionnaireRendererWithWebView(this, q_id,
				actTaskId, actProject_id, datas.getProperty("resp_language"));
		
		// Start of the session clock that getElteltPerc measures from.
		startTime = System.currentTimeMillis();
		
		webAppInterface = new WebAppInterface();
		
		// Only backFinal sets these person-selection flags, so they are cleared up front; anything
		// the caller finds in datas afterwards comes from this session.
		datas.remove("close_unsuccessful_and_stop_person_selection");
		datas.remove("close_questionnaire_and_continue_person_selection");
	}
	
	/**
	 * Shows the dialog with a blocking "please wait" box, then after 1000 ms builds the first
	 * screen, opens the first timing row, sizes the progress bar, starts the memory monitor and
	 * closes the wait box.
	 */
	@Override
	public void show() {
		super.show();
		final ProgressDialog progressDialog = new ProgressDialog(
				getContext());
		// The wait box ignores the search key, and it cannot be cancelled, so the user cannot act
		// before the first screen exists.
		progressDialog
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog,
					int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});
		progressDialog.setCancelable(false);
		progressDialog.setTitle(this
				.getContext()
				.getString(
						R.string.please_wait));
		progressDialog.show();
		
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				renderer.setFirstScreen();
				
				actMediaInfoRow = new InterviewMediaRecorder.MediaInfoRow(
						renderer.getActQuestion().getGallupId(), getElteltPerc(),
						"?");
				
				// The bar's max is the number of top-level questions of this questionnaire (no
				// parent, or parent <= 0). Question order is measured against it, so with 20 such
				// questions, order 5 fills a quarter of the bar.
				int max = getSync().getDbHelper().getID("SELECT count(*) FROM questions WHERE q_id = ? AND (parent IS NULL OR parent <= 0)",
								new String[] { "" + renderer.getActQuestion().getQ_id() });
				
				((ProgressBar)findViewById(R.questionnaires.progressBar1)).setMax(max);
				
				// Reapplies progress that may have been stored before the max was set and so
				// clamped to the bar's previous max.
				if (progressBarProgress > 0) {
					((ProgressBar)findViewById(R.questionnaires.progressBar1)).setProgress(progressBarProgress);
				}
				
				// From ICE_CREAM_SANDWICH on, execute() runs tasks one at a time on a shared
				// serial executor. Because the monitor's loop never ends on its own, it gets its
				// own thread here so it cannot hold up other AsyncTasks in the app.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					memoryMonitor.executeOnExecutor(new Executor() {
						
						@Override
						public void execute(Runnable command) {
							new Thread(command).start();
						}
					}, new Integer[] {});
				} else {
					memoryMonitor.execute(new Integer[] {});
				}
				
				// Closed only after all the setup above, so the wait box stays up for the whole
				// first-screen build.
				progressDialog.cancel();
			}
		}, 1000);
	}
	
	/**
	 * Fills the metrics of the display that this dialog's window is on.
	 */
	public DisplayMetrics getDisplayMetrics()
	{
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
	    return dm;
	}
	
	public void setAllTaskID(ArrayList<Long> allTaskID) {
		renderer.setAllTaskID(allTaskID);
	}

	
	/**
	 * Publishes the available memory in MB every 4 seconds, and onProgressUpdate shows it in the
	 * title. The loop ends only when cancel(true) interrupts its sleep, and an AsyncTask instance
	 * can be executed only once.
	 */
	private AsyncTask<Integer, Integer, Integer> memoryMonitor = new AsyncTask<Integer, Integer, Integer>() {
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				while (true) {
					publishProgress((int) getAvailableMem());
					Thread.sleep(4000);
				}
			} catch (InterruptedException e) {
				Log.i("geoindex", "questionnaireSyncListenerCancel");
				return null;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.i("geoindex", "questionnaireSyncListener onPostExecute");
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// With 512 MB free, the title reads "<title>( 512 MB) ".
			QuestionnaireViewerWithWebView.this.setTitle(title + "( " + values[0] + " MB) ");
			super.onProgressUpdate(values);
		}
	};

	private long startTime;
	/**
	 * The WebView of the current screen. It is replaced on every updateScreen call and is null
	 * before the first screen.
	 */
	private WebView lbTitle = null;


	/**
	 * Interrupts the memory monitor, then cancels the dialog, which fires the cancel listener
	 * passed to the constructor; every exit path ends here.
	 */
	public void cancel() {
		memoryMonitor.cancel(true);
		super.cancel();
	}
	
	/**
	 * Formats the time since startTime as minutes:seconds, each padded to two digits. For example,
	 * 125 s gives min = 2, sec = 5 and "02:05"; minutes are not capped, so 100 minutes gives
	 * "100:00".
	 */
	private String getElteltPerc() {
		long sec = ((System.currentTimeMillis() - startTime) / 1000);
		long min = sec / 60;
		sec -= min * 60;
		return (min < 10 ? "0" + min : min) + ":"
				+ (sec < 10 ? "0" + sec : sec);
	}

	public void setConfirmed(boolean isConfirmed) {
		this.isConfirmed = isConfirmed;
	}

	public boolean isConfirmed() {
		return isConfirmed;
	}



	/**
	 * Ends the questionnaire. When the set tasks define an edit form, an EditDialog over the
	 * current datas opens first, and backFinal runs only if that form is confirmed. Otherwise
	 * backFinal runs directly with no edit properties.
	 */
	public void back(final ArrayList<String> setTasks) {
		String edit = null;
		if (setTasks != null && setTasks.size() > 0) {
			edit = DefinitionManager.getEdit(setTasks);
		}

		if (edit != null && edit.trim().length() > 0) {
			EditDialog wn = new EditDialog(getContext(), true, 
					new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface editDialog) {
							if (((EditDialog)editDialog).isConfirmed()) {
								Properties p = ((EditDialog)editDialog).getDatas();
								backFinal(setTasks, p);
							}
						}
					}, "", edit, getDatas(), langItems);

			wn.show();
		} else {
			backFinal(setTasks, null);
		}
	}


	/**
	 * Shows the final yes/no confirmation. Any task-state properties it sets beforehand are undone
	 * if the user answers No. On Yes it writes task tries, closes or updates the task and address,
	 * logs the timing row, and cancels the dialog.
	 */
	private void backFinal(final ArrayList<String> setTasks, final Properties editDialogProps) {
		// Hashtable.clone gives a shallow copy, which is enough here because the values are
		// immutable Strings; restoring it undoes every setProperty made before the answer.
		final Properties datasBefore = (Properties) datas.clone();
		String message = getConfirmMessage();
		if (setTasks != null && setTasks.size() > 0) {
			String editTask = DefinitionManager.getEditTask(setTasks);
			// Only "close_successful" or "close_unsuccessful" (trimmed, any case) add a line to
			// the message and preset the outcome; any other edit task leaves the message and datas
			// unchanged.
			if (editTask != null
					&& editTask.trim().equalsIgnoreCase(
							"close_successful")) {
				message += "\r\n" + getContext().getString(R.string.task_state_will_be_successful);
				datas.setProperty("edit_task_value", "close_successful");
				datas.setProperty("selected_contact_sheet_item_id", "-2");
				datas.setProperty("selected_contact_sheet_item_value", "1");
			} else if (editTask != null
					&& editTask.trim().equalsIgnoreCase(
							"close_unsuccessful")) {
				message += "\r\n" + getContext().getString(R.string.task_state_will_be_unsuccessful);
				datas.setProperty("edit_task_value", "close_unsuccessful");
				datas.setProperty("selected_contact_sheet_item_id", "-2");
				datas.setProperty("selected_contact_sheet_item_value", "0");
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(message)
				.setTitle(R.string.confirm)
				.setCancelable(false)
				.setPositiveButton(getContext().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// A regular questionnaire writes to the database here; a
								// pre-person-selection questionnaire only leaves flags in datas
								// for its caller (see the else branch).
								if (!isPrePersonSelectionQuestionnaire) {
									if (setTasks != null
											&& setTasks.size() > 0) {
										final ArrayList<Integer> values = DefinitionManager
												.getSetCsValue(setTasks);
										if (values.size() > 0) {
											final long qr_id = routeManager.getLastInsertedID();
											for (Integer value : values) {
												// Writes one tasks_trying row for each value and
												// queues it for sync. edit_task_value ends up as the
												// last value in the list, replacing any
												// close_successful or close_unsuccessful set above;
												// for example, values [3, 5] leave "5".
												int new_task_trying_id = sync.getDbHelper()
														.execSQLAndGetLastRowID(
																Consts.SQL_INSERT_TASKS_TRYING_WITH_USER_ID,
																new Object[] {
																		Long.parseLong(datas.getProperty("task_id")),
																		0,
																		value,
																		qr_id,
																		sync.getActUser()
																				.getId() });
												getSync()
														.insertSyncTable(
																"tasks_trying",
																new_task_trying_id,
																SyncBase.SQLEventTypes.INSERT,
																true);
												datas.setProperty("edit_task_value", "" + value);
											}
										}
	
										if (DefinitionManager
												.isCloseUnsuccessfulTaskAndSubtasks(setTasks)) {
											datas.setProperty(
													"Q_CLOSE_UNSUCCESSFUL_TASK_AND_SUBTASKS",
													"true");
										}
									}
									
									// The task is marked closed only without edit-form properties;
									// with them, is_closed is set back to "0" further down.
									if (editDialogProps == null) {
										sync.getDbHelper()
											.execSQL(
													"UPDATE tasks SET is_closed=1 WHERE id=?",
													new String[] { datas
															.getProperty("task_id") });

										// A task with a contact sheet that is not a
										// pre-questionnaire is queued under "tasks"; every other
										// case goes under "tasks_with_parent".
										if (cs_id != Integer.MIN_VALUE && !isPreQuestionnaire) {
											getSync()
													.insertSyncTable(
															"tasks",
															Long.parseLong(datas
																	.getProperty("task_id")),
															SyncBase.SQLEventTypes.UPDATE,
															true);
										} else {
											getSync()
											.insertSyncTable(
													"tasks_with_parent",
													Long.parseLong(datas
															.getProperty("task_id")),
													SyncBase.SQLEventTypes.UPDATE,
													true);
											
										}
										
										datas.setProperty("is_closed", "1");
									}
									
									// Closes the current question's timing row with the elapsed
									// time and hands it to the recorder.
									actMediaInfoRow.endTime = getElteltPerc();
									InterviewMediaRecorder.getInstance(null).addMediaInfoRow(actMediaInfoRow);
								} else {
									// When both checks could apply, only the stop flag is set,
									// because it is tested first.
									if (setTasks != null && DefinitionManager
											.isCloseUnsuccessfulAndStopPersonSelection(setTasks)) {
										datas.setProperty(
												"close_unsuccessful_and_stop_person_selection",
												"true");
									} else if (setTasks != null && DefinitionManager
											.isCloseQuestionnaireAndContinuePersonSelection(setTasks)) {
										datas.setProperty(
												"close_questionnaire_and_continue_person_selection",
												"true");
									}
								}
								
								// The "-" default keeps a missing key from causing a null call.
								// This step runs for both kinds of questionnaire and marks the
								// task closed and not successful.
								if (datas.getProperty("edit_task_value", "-").equalsIgnoreCase("close_unsuccessful")) {
									sync.getDbHelper()
										.execSQL(
												"UPDATE tasks SET is_closed=1, successfull=0 WHERE id=?",
												new Object[] { Long.parseLong(datas
														.getProperty("task_id")) });
	
									if (cs_id != Integer.MIN_VALUE && !isPreQuestionnaire) {
										getSync()
												.insertSyncTable(
														"tasks",
														Long.parseLong(datas
																.getProperty("task_id")),
														SyncBase.SQLEventTypes.UPDATE,
														true);
									} else {
										getSync()
										.insertSyncTable(
												"tasks_with_parent",
												Long.parseLong(datas
														.getProperty("task_id")),
												SyncBase.SQLEventTypes.UPDATE,
												true);
										
									}
								}
								
								// Edit-form results reopen the task in datas and copy the edited
								// respondent and address fields into the database, but only when
								// the form carried a task_id or an address_id.
								if (editDialogProps != null) {
									datas.setProperty("is_closed", "0");
									
									if (editDialogProps.getProperty("task_id") != null) {
										// Missing keys are passed as null. The array order must
										// match the placeholder order of the UPDATE below, with
										// the id last for WHERE.
										Object[] o = new Object[] { editDialogProps.getProperty("phone_number", null),
												editDialogProps.getProperty("appointment", null),
												editDialogProps.getProperty("resp_first_name", null),
												editDialogProps.getProperty("resp_last_name", null),
												editDialogProps.getProperty("resp_middle_name", null),
												editDialogProps.getProperty("resp_gender", null),
												editDialogProps.getProperty("resp_age", null),
												editDialogProps.getProperty("resp_household", null),
												editDialogProps.getProperty("resp_other", null),
												editDialogProps.getProperty("resp_language", null),
												editDialogProps.getProperty("task_id", null) };
										sync.getDbHelper().execSQL("UPDATE tasks SET phone_number=?, " +
												"appointment=?, " +
												"resp_first_name=?, " +
												"resp_last_name=?, " +
												"resp_middle_name=?, " +
												"resp_gender=?, " +
												"resp_age=?, " +
												"resp_household=?, " +
												"resp_other=?, " +
												"resp_language=? " +
												"WHERE id=?", o);
										
										// Unlike the closing steps above, the sync table here
										// depends only on isPreQuestionnaire.
										if (isPreQuestionnaire) {
											getSync()
											.insertSyncTable(
													"tasks_with_parent",
													Long.parseLong(editDialogProps.getProperty("task_id")),
													SyncBase.SQLEventTypes.UPDATE,
													true);
										} else {
											getSync()
											.insertSyncTable(
													"tasks",
													Long.parseLong(editDialogProps.getProperty("task_id")),
													SyncBase.SQLEventTypes.UPDATE,
													true);
										}
									}
									
									if (editDialogProps.getProperty("address_id") != null) {
										// Same pairing rule as the task update: ten column values
										// in statement order, followed by the address id.
										Object[] o = new Object[] {
												editDialogProps
														.getProperty("country"),
												editDialogProps
														.getProperty("region"),
												editDialogProps
														.getProperty("settlement"),
												editDialogProps
														.getProperty("postal_code"),
												editDialogProps
														.getProperty("street"),
												editDialogProps
														.getProperty("house_number"),
												editDialogProps
														.getProperty("floor"),
												editDialogProps
														.getProperty("door_number"),
												editDialogProps
														.getProperty("lat"),
												editDialogProps
														.getProperty("lon"),
												editDialogProps
														.getProperty("address_id") };
										sync.getDbHelper()
												.execSQL(
														"UPDATE addresses SET country=?, "
																+ "region=?, "
																+ "settlement=?, "
																+ "postal_code=?, "
																+ "street=?, "
																+ "house_number=?, "
																+ "floor=?, "
																+ "door_number=?, "
																+ "lat=?, "
																+ "lon=? "
																+ "WHERE id=?", o);
										getSync()
												.insertSyncTable(
														"addresses",
														Long.parseLong(editDialogProps
																.getProperty("address_id")),
														SyncBase.SQLEventTypes.UPDATE,
														true);
									}
								}
								// Runs after every write above, so the cancel listener sees the
								// final datas.
								cancel();
							}
						})
				.setNegativeButton(getContext().getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// declined: the task-close flags set above must not stay
								datas.clear();
								datas.putAll(datasBefore);
							}
						});
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	public Sync getSync() {
		return sync;
	}
	
	public void setDisableExit(boolean disableExit) {
		this.disableExit = disableExit;
	}

	public boolean isDisableExit() {
		return disableExit;
	}

	/**
	 * Does not call super, so the back key never closes the dialog directly. It stops recording
	 * and asks the page to run jsOnBackPressedAfterJSCall, which is expected to send its answers
	 * back through the bridge; before the first screen exists, nothing else happens.
	 */
	public void onBackPressed() {
		GeoIndexMediaController.getInstance().stopRecord();
		if (lbTitle != null) {
			lbTitle.requestFocus();
			lbTitle.loadUrl("javascript:jsOnBackPressedAfterJSCall()");
		}
	}
	
	/**
	 * Chooses how to leave after the page's answers are saved. If exit is disabled, a toast is
	 * shown. A task with a contact sheet opens a ContactSheetViewerDialog. Otherwise a plain
	 * yes/no confirmation appears.
	 */
	private void onBackPressedAfterJSCall() {
		if (this.isDisableExit()) {
			Toast.makeText(getContext(),
					R.string.you_are_not_allowed_to_exit_here,
					Toast.LENGTH_SHORT).show();
		} else {
			if (!isPrePersonSelectionQuestionnaire
					&& cs_id != Integer.MIN_VALUE) {
				ContactSheetViewerDialog csViewer = new ContactSheetViewerDialog(
						getContext(),
						new DialogInterface.OnCancelListener() {
	
							public void onCancel(DialogInterface dialog) {
								if (((ContactSheetViewerDialog) dialog)
										.isConfirmed()) {
	
									// The confirmed contact sheet's properties replace datas as a
									// whole, so later reads of getDatas return the sheet's values.
									datas = ((ContactSheetViewerDialog) dialog)
											.getDatas();
									getSync().confirmAll();
	
									String contact_sheet_close_operation = ((ContactSheetViewerDialog) dialog)
											.getDatas().getProperty(
													"contact_sheet_close_operation");
									// contact_sheet_close_task_value must be present and numeric,
									// because parseInt throws otherwise and the rest of this
									// listener does not run.
									int contact_sheet_close_task_value = Integer
											.parseInt(((ContactSheetViewerDialog) dialog)
													.getDatas()
													.getProperty(
															"contact_sheet_close_task_value"));
									String address_id = ((ContactSheetViewerDialog) dialog).getDatas().getProperty("address_id");
									String task_id = ((ContactSheetViewerDialog) dialog).getDatas().getProperty("task_id");
	
									// The task is closed when the close value is 1 or the close
									// operation mentions "task"; an operation containing both
									// "task" and "address" closes both.
									if (contact_sheet_close_task_value == 1
											|| (contact_sheet_close_operation != null && contact_sheet_close_operation
													.indexOf("task") >= 0)) {
										if (task_id != null) {
											getSync()
												.getDbHelper().execSQL(
														"UPDATE tasks SET is_closed=1 WHERE id=?",
														new String[] { task_id });
											if (isPreQuestionnaire) {
												getSync()
												.insertSyncTable(
														"tasks_with_parent",
														Long.parseLong(task_id),
														SyncBase.SQLEventTypes.UPDATE,
														true);
											} else {
												getSync()
												.insertSyncTable(
														"tasks",
														Long.parseLong(task_id),
														SyncBase.SQLEventTypes.UPDATE,
														true);
											}
											datas.setProperty("is_closed", "1");
										}
									}
	
									if (contact_sheet_close_operation != null
											&& contact_sheet_close_operation.indexOf("address") >= 0) {
										if (address_id != null) {
											getSync()
												.getDbHelper()
												.execSQL(
														"UPDATE addresses SET is_closed=1 WHERE id=?",
														new String[] { address_id });
													getSync()
															.insertSyncTable(
																	"addresses",
																	Long.parseLong(address_id),
																	SyncBase.SQLEventTypes.UPDATE,
																	true);
										}
									}
	
									// Set before cancel() so the cancel listener already sees it.
									isBackPressed = true;
	
									actMediaInfoRow.endTime = getElteltPerc();
									InterviewMediaRecorder.getInstance(null).addMediaInfoRow(actMediaInfoRow);
									cancel();
								}
							}
	
						}, datas, sync, "questionnaire", cs_id, langItems, routeManager);
				csViewer.setConfirmAlertText(getContext().getString(R.string.really_back_before_finishing_questionnaire));
				csViewer.isPreQuestionnaire = isPreQuestionnaire;
				csViewer.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getContext());
				builder.setTitle(R.string.confirm).setMessage(R.string.really_back_without_finished_questionnaire)
						.setCancelable(true)
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Marks the questionnaire as left unfinished. The timing
										// row is added without its end time being set here.
										isConfirmed = false;
										InterviewMediaRecorder.getInstance(null).addMediaInfoRow(actMediaInfoRow);
										cancel();
									}
								})
						.setNegativeButton(R.string.no, null);
				AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}
		}
	}
	
	
	/**
	 * Builds each screen. It toggles the navigation bar or the Confirm button depending on whether
	 * this is a popup question, replaces the WebView with a fresh one that loads the HTML, rolls
	 * over the timing row and moves the progress bar.
	 */
	public void updateScreen(String createScreenHTML, boolean isPopupQuestion) {
		if (isPopupQuestion) {
			findViewById(R.questionnaires.layoutPrevNextButton).setVisibility(View.GONE);
			findViewById(R.questionnaires.progressBar1).setVisibility(View.GONE);
			findViewById(R.questionnaires.btConfirm).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.questionnaires.layoutPrevNextButton).setVisibility(View.VISIBLE);
			findViewById(R.questionnaires.progressBar1).setVisibility(View.VISIBLE);
			findViewById(R.questionnaires.btConfirm).setVisibility(View.GONE);
		}
		
		((LinearLayout) findViewById(R.questionnaires.layoutTitle)).removeAllViews();

		// Destroying the previous WebView frees its resources, and because every screen gets a new
		// one, no page state, script variables or history carry over from one screen to the next.
		if (lbTitle != null) {
			lbTitle.destroy();
			lbTitle = null;
		}

		lbTitle = new WebView(getContext());
		lbTitle.getSettings().setDefaultTextEncodingName("utf-8");
		lbTitle.getSettings().setJavaScriptEnabled(true);
		lbTitle.getSettings().setBuiltInZoomControls(true);
		lbTitle.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		lbTitle.getSettings().setDomStorageEnabled(true);
		lbTitle.setLongClickable(true);
		lbTitle.setOnLongClickListener(renderer.onTextViewLongClickListenerForShowImages);
		lbTitle.getSettings().setDefaultFontSize(Consts.DEFAULT_TEXT_SIZE);
		lbTitle.setBackgroundColor(Color.TRANSPARENT);
		
		// Base URL is the unpacked script folder, so relative paths in the HTML load from there.
		lbTitle.loadDataWithBaseURL("file:///" + JQUERY_PATH, createScreenHTML, "text/html", "utf-8", null);
		lbTitle.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		

		// Page scripts reach the @JavascriptInterface methods of the single shared webAppInterface
		// under the name JSAndroid.
		lbTitle.addJavascriptInterface(webAppInterface, "JSAndroid");
		
		// Page console output goes to the log; returning true marks each message as handled.
		lbTitle.setWebChromeClient(new WebChromeClient() {
			  public boolean onConsoleMessage(ConsoleMessage cm) {
			    Log.i("geoindex", cm.message() + " -- From line "
			                         + cm.lineNumber() + " of "
			                         + cm.sourceId() );
			    return true;
			  }

			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsTimeout() {
				Log.i("geoindex", "onJsTimeout");
				return super.onJsTimeout();
			}


			@Override
			public void onHideCustomView() {
				Log.i("geoindex", "onHideCustomView");
				super.onHideCustomView();
			}
		});
		


		((LinearLayout) findViewById(R.questionnaires.layoutTitle))
				.addView(lbTitle);
		
		// Null only before show()'s delayed block, which creates the first row itself. On later
		// screens the previous row is closed with the current elapsed time and a new one is opened
		// for the question now shown.
		if (actMediaInfoRow != null) {
			actMediaInfoRow.endTime = getElteltPerc();
			InterviewMediaRecorder.getInstance(null).addMediaInfoRow(actMediaInfoRow);
			actMediaInfoRow = new InterviewMediaRecorder.MediaInfoRow(renderer.getActQuestion().getGallupId(), getElteltPerc(),
					"?");
		}
		
		// Question order drives the bar; a question without an order resets it to 0.
		if (renderer.getActQuestion() != null && renderer.getActQuestion().getOrder() != null) {
			progressBarProgress = renderer.getActQuestion().getOrder();
			((ProgressBar)findViewById(R.questionnaires.progressBar1)).setProgress(progressBarProgress);
		} else {
			((ProgressBar)findViewById(R.questionnaires.progressBar1)).setProgress(0);
		}
	}
	
	/**
	 * Methods the page calls through JSAndroid. WebView runs them off the UI thread, so view
	 * changes and renderer navigation are posted through the activity's runOnUiThread, while the
	 * database writes in saveDatas run on the calling thread.
	 */
	private class WebAppInterface {
		
		/** Replaces the screen's answers with the page's; false when they could not be saved. */
		private boolean saveDatas(String result) {
			try {
				// Expects an array of [qi_id, ri_id, value] rows. Any other shape throws a cast or
				// JSON exception, which is logged and returns false.
				JSONArray json = (JSONArray)new JSONTokener(result).nextValue();
				// a payload that isn't all string triples leaves the stored answers as they are
				for (int i = 0; i < json.length(); i++) {
					JSONArray row = (JSONArray)json.get(i);
					if (!(row.get(0) instanceof String && row.get(1) instanceof String && row.get(2) instanceof String))
						return false;
				}
				// The screen's earlier answers are deleted before inserting, so saving the same
				// screen twice leaves one set of rows; an empty array just clears the screen.
				renderer.deleteActScreenDatas();
				for (int i = 0; i < json.length(); i++) {
					JSONArray row = (JSONArray)json.get(i);
					
					String qi_id = (String)row.get(0);
					String ri_id = (String) row.get(1);
					String value = (String) row.get(2);
					// Empty values are not stored, so a cleared answer leaves no row.
					if (value != null && value.length() > 0) {
						// New rows get the next free negative id
						int id = getSync()
									.getDbHelper()
									.execSQLAndGetLastRowID(
											"INSERT INTO `response` (`id`, `project_id`, `q_id`," +
											" `qi_id`, `ri_id`, `task_id`, `value`, `user_id`, `isAudioVideo`)" +
											" SELECT " +
											" CASE    WHEN (response.id IS NULL OR response.id >= 0) THEN -1    ELSE" +
											" response.id-1    END as NEGATIVE_ID," +
											"   ?, ?, ?, ?, ?, ?, ?, ? " +
											" FROM (SELECT min(id) as id FROM response) as response",
											new Object[] {
											renderer.actProject_id,
											renderer.q_id,
											qi_id,
											ri_id,
											renderer.actTaskId,
											value,
											getSync()
													.getActUser()
													.getId(),
											0 });
						// Each stored answer is queued for sync together with its task id.
						getSync().insertSyncTable("response",
								id,
								renderer.actTaskId,
								SyncBase.SQLEventTypes.INSERT,
								true);
					}
				}
			} catch (Exception e) {
				Log.e("geoindex", e.toString(), e);
				return false;
			}
			return true;
		}
		
		@JavascriptInterface
		public void next(final String result) {
			if (!saveDatas(result)) {
				loadCompleted();
				return;
			}
			
			GeoIndexMobileActivity.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					renderer.next();
				}
			});
			
			// Buttons come back 800 ms later, no matter when renderer.next finishes.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadCompleted();
				}
			}, 800);
		}

		@JavascriptInterface
		public void prev(final String result) {
			if (!saveDatas(result)) {
				loadCompleted();
				return;
			}
			
			GeoIndexMobileActivity.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					renderer.prev();
				}
			});
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadCompleted();
				}
			}, 800);
		}
		
		@JavascriptInterface
		public void loadCompleted() {
			GeoIndexMobileActivity.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					findViewById(R.questionnaires.btPrevious).setEnabled(true);
					findViewById(R.questionnaires.btNext).setEnabled(true);
					findViewById(R.questionnaires.btConfirm).setEnabled(true);
				}
			});
		}
		
		@JavascriptInterface
		public void onBackPressedAfterJSCall(String result) {
			if (!saveDatas(result)) {
				loadCompleted();
				return;
			}
			
			GeoIndexMobileActivity.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					QuestionnaireViewerWithWebView.this.onBackPressedAfterJSCall();
				}
			});
		}
		
		@JavascriptInterface
		public void showKeyboard() {
			QuestionnaireViewerWithWebView.this.showKeyboard();
			
			GeoIndexMobileActivity.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * Opens the soft keyboard for the current WebView after a 400 ms wait on a separate thread;
	 * the wait gives the page time to put focus on its input first.
	 */
	private void showKeyboard() {
		// The target view is captured now, not when the wait ends.
		final OpenKeyboard openKeyboard = new OpenKeyboard(lbTitle);
		
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		openKeyboard.executeOnExecutor(new Executor() {
				
				@Override
				public void execute(Runnable command) {
					new Thread(command).start();
				}
			}, new Void[] {});
    	} else {
    		openKeyboard.execute(new Void[] {});
    	}
	}
	
	/**
	 * Waits in doInBackground, then in onPostExecute focuses the view, shows the soft input for it
	 * and clicks it.
	 */
	private class OpenKeyboard extends AsyncTask<Void, Void, Void> {
		private View view = null;
		
		public OpenKeyboard(View targetView) {
			this.view = targetView;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			view.requestFocus();
		    InputMethodManager imm = (InputMethodManager)
		            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.showSoftInput(view, 0);
		    view.performClick();
			super.onPostExecute(result);
		}
	}

	/**
	 * Focuses the WebView and asks the page to submit through jsPrev or jsNext. All three buttons
	 * are disabled until the bridge calls back next, prev or loadCompleted, which prevents a
	 * second navigation while one is in progress. The soft keyboard is then hidden.
	 */
	public void onClick(View v) {
		View view = getWindow().getDecorView();
		
		if (lbTitle != null) {
			lbTitle.requestFocus();
		}
		
		// The Confirm button, shown only on popup screens, goes through jsPrev just like Previous.
		if (v.getId() == R.questionnaires.btPrevious || v.getId() == R.questionnaires.btConfirm) {
			System.gc();
			
			if (lbTitle != null) {
				findViewById(R.questionnaires.btPrevious).setEnabled(false);
				findViewById(R.questionnaires.btConfirm).setEnabled(false);
				findViewById(R.questionnaires.btNext).setEnabled(false);
				
				lbTitle.loadUrl("javascript:jsPrev()");
			} else {
				Log.e("geoindex", "web browser is null");
			}
		} else if (v.getId() == R.questionnaires.btNext) {
			System.gc();
			
			if (lbTitle != null) {
				findViewById(R.questionnaires.btPrevious).setEnabled(false);
				findViewById(R.questionnaires.btNext).setEnabled(false);
				findViewById(R.questionnaires.btConfirm).setEnabled(false);
				
				lbTitle.loadUrl("javascript:jsNext()");
			} else {
				Log.e("geoindex", "web browser is null");
			}
		}
		
		if (view != null) {
			IBinder binder = v.getApplicationWindowToken();
		    if (binder != null) {
		        InputMethodManager imm = (InputMethodManager)
		                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(binder, 0);
		    }
		}
	}

	/**
	 * Stretches the dialog window to fill the screen in both directions.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(this.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(lp);
	}

	/**
	 * Returning false keeps the search UI from opening over the questionnaire.
	 */
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * The menu is rebuilt on every display; item ids 0 (language) and 1 (last) are what
	 * onMenuItemClick checks.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		
		menu.add(0, 0, 0, R.string.choose_lang);
		menu.getItem(0).setIcon(R.drawable.lang_chooser);
		menu.getItem(0).setTitle(R.string.choose_lang);
		menu.getItem(0).setOnMenuItemClickListener(this);
		
		menu.add(1, 1, 1, R.string.last);
		menu.getItem(1).setTitle(R.string.last);
		menu.getItem(1).setOnMenuItemClickListener(this);

		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == 0) {
			openLangChooser();
		} else if (item.getItemId() == 1) {
			// "Last" jumps with renderer.last behind the same one-second wait box that show()
			// uses.
			final ProgressDialog progressDialog = new ProgressDialog(
					getContext());
			progressDialog
			.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} else {
						return false;
					}
				}
			});
			progressDialog.setCancelable(false);
			progressDialog.setTitle(this
					.getContext()
					.getString(
							R.string.please_wait));
			progressDialog.show();
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					renderer.last();
					progressDialog.cancel();
				}
			}, 1000);
		}
		// Returns false for both items, so the click is not reported as consumed.
		return false;
	}
	
	/**
	 * Shows a spinner of the available languages and only opens when langItems is not empty.
	 * Picking the "other options" entry passes null to changeLang; any other entry passes its id.
	 * The dialog closes after any pick, and errors from the switch are ignored.
	 */
	private void openLangChooser() {
		final Dialog dialog = new Dialog(getContext()) {
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(this.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				// Height in pixels is the default text size plus 120.
				lp.height = Consts.DEFAULT_TEXT_SIZE + 120;
				this.getWindow().setAttributes(lp);
			}
		};

		dialog.setTitle(R.string.choose_lang);
		dialog.setCanceledOnTouchOutside(true);
		NoDefaultSpinner spinner = new NoDefaultSpinner(getContext());
		spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		spinner.setPromptTextSize(Consts.DEFAULT_TEXT_SIZE);
		spinner.setPrompt(getContext().getString(
				R.string.please_select_language));
		dialog.setContentView(spinner);

		if (langItems != null && langItems.length > 0) {
			spinner.setAdapter(new MultilineListAdapter(getContext(),
					android.R.layout.simple_spinner_dropdown_item, langItems,
					TypedValue.COMPLEX_UNIT_DIP,
					new int[] { Consts.DEFAULT_TEXT_SIZE }));
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent,
						View selectedItemView, int position, long id) {
					try {
						MultiLineListItem listItem = (MultiLineListItem) parent
								.getItemAtPosition(position);
						if (!listItem.getId()
								.equalsIgnoreCase(
										Consts.SHOW_OTHER_OPTIONS_ID)) {
							renderer.changeLang(listItem.getId());
						} else {
							renderer.changeLang(null);
						}
					} catch (Exception ex) {
					}
					dialog.cancel();
				}

				public void onNothingSelected(AdapterView<?> parentView) {
				}

			});
			dialog.show();
		}
	}
	
	
	public Properties getDatas() {
		return datas;
	}
	

	public int getCs_id() {
		return cs_id;
	}
	
	/**
	 * Called every 4 seconds from the monitor thread; it converts bytes to MB by dividing by
	 * 1048576, so 524288000 bytes gives 500.
	 */
	public synchronized long getAvailableMem() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);

		return mi.availMem / 1048576L;
	}
	
	public long getFirstQuestionId() {
		return firstQuestionId;
	}
	
	public boolean isBackPressed() {
		return isBackPressed;
	}

	public void setBackPressed(boolean isBackPressed) {
		this.isBackPressed = isBackPressed;
	}

	public boolean isPreQuestionnaire() {
		return isPreQuestionnaire;
	}

	public boolean isPrePersonSelectionQuestionnaire() {
		return isPrePersonSelectionQuestionnaire;
	}
	
	/**
	 * A custom message has [insert_person_name] replaced with the task respondent's first and last
	 * name. If the lookup fails, for example because no task row exists, the error is logged and
	 * the raw message is returned. Without a custom message, the standard "really finish" text is
	 * used.
	 */
	public String getConfirmMessage() {
		if (confirmMessage != null) {
			try {
				Object[] o = sync.getDbHelper().selectOpenAndClose("SELECT resp_first_name, resp_last_name FROM tasks WHERE id = ?", 
						new String[] {datas.getProperty("task_id")}).get(0);
				String name = o[0] + " " + o[1];
				return confirmMessage.replace("[insert_person_name]", name);
			} catch (Exception ex) {
				Log.e("geoindex", ex.toString(), ex);
			}
			
			return confirmMessage;
		} else {
			return getContext().getString(R.string.really_finishing_questionnaire);
		}
	}

	public void setConfirmMessage(String confirmMessage) {
		this.confirmMessage = confirmMessage;
	}
	
	/**
	 * Copies the raw jquery resource to a zip file in JQUERY_PATH, extracts every entry into the
	 * same folder (directory entries are created and file entries written), and then deletes the
	 * zip.
	 */
	private void copyJQueryData() throws IOException {
		InputStream myInput = getContext().getResources().openRawResource(R.raw.jquery); 
		OutputStream myOutput = new FileOutputStream(JQUERY_PATH + "compressed_jquery.zip");
		
		byte[] buffer = new byte[1024];
		int length;
		// Copying stops on a read of 0 or -1.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		
		myOutput.flush();
		myOutput.close();
		myInput.close();
		
		ZipFile zipFile = new ZipFile(JQUERY_PATH + "compressed_jquery.zip"); 
		Enumeration<? extends ZipEntry> entries = zipFile.entries(); 
		while (entries.hasMoreElements()) { 
			ZipEntry entry = entries.nextElement(); 
			InputStream in = zipFile.getInputStream(entry); 
			if (!entry.isDirectory()) { 
				BufferedOutputStream out = new BufferedOutputStream( 
						new FileOutputStream(JQUERY_PATH + entry.getName())); 
	
				int len; 
				buffer = new byte[1024]; 
				// Here only -1 ends the loop, so a zero-length read just writes nothing and
				// continues.
				while ((len = in.read(buffer)) >= 0) { 
					out.write(buffer, 0, len); 
				} 
				out.close();
			} else {
				File f = new File(JQUERY_PATH + entry.getName()); 
				f.mkdirs();
			} 
	
			in.close(); 
		}
		zipFile.close();
		
		File f = new File(JQUERY_PATH + "compressed_jquery.zip"); 
		f.delete();
	}

	/**
	 * Null before the first screen is built.
	 */
	public WebView getActWebView() {
		return lbTitle;
	}
}
