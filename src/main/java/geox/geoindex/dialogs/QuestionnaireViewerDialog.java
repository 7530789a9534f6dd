/*
 * Runs one questionnaire session in a full-screen dialog, using a QuestionnaireRenderer that is
 * given this dialog as its QuestionnaireViewer. Button and menu clicks are passed to the renderer,
 * and each new screen comes back through updateScreen, which replaces the HTML title and the
 * answer views and moves the progress bar. Each screen change also closes the current media info
 * row and opens a new one, so every question gets a start and end time measured from construction.
 * Ending the session goes through back/backFinal or onBackPressed: the user confirms, then task or
 * address rows are updated through Sync, entries are queued in the sync table, and outcome flags
 * are written to the shared datas Properties. Every exit calls cancel, which also stops the
 * background task that shows free memory in the title.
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
import android.os.Build;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import geox.geoindex.GeoIndexMobileActivity;
import geox.geoindex.R;
import geox.geoindex.gps.RouteManager;
import geox.geoindex.renderers.NoDefaultSpinner;
import geox.geoindex.renderers.QuestionnaireRenderer;
import geox.geoindex.renderers.adapters.MultilineListAdapter;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.sync.Sync;
import geox.geoindex.sync.SyncBase;
import geox.geoindex.utils.Consts;
import geox.geoindex.utils.DefinitionManager;
import geox.geoindex.utils.media.GeoIndexMediaController;
import geox.geoindex.utils.media.InterviewMediaRecorder;

import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The shared datas Properties serve as both input and output. task_id and resp_language are read
 * from it, and the closing paths write flags such as is_closed and edit_task_value into it for
 * whoever handles the cancel.
 */
public class QuestionnaireViewerDialog extends Dialog implements QuestionnaireRenderer.QuestionnaireViewer, View.OnClickListener, View.OnFocusChangeListener, MenuItem.OnMenuItemClickListener {

    /**
     * Starts true and becomes false only when the user confirms the plain back dialog.
     */
    private boolean isConfirmed = true;
    /**
     * Set to true only when a confirmed contact sheet closes the questionnaire from onBackPressed.
     */
    private boolean isBackPressed = false;
    private QuestionnaireRenderer renderer = null;
    /**
     * Integer.MIN_VALUE means there is no contact sheet. back, backFinal and onBackPressed compare
     * against it to choose between the contact sheet flow and the plain confirm flow, and to
     * choose which sync table a task update goes to. The constructor always overwrites the -1
     * default.
     */
    private int cs_id = -1;
    private boolean disableExit = false;
    private boolean isPreQuestionnaire = false;
    private MultiLineListItem[] langItems = null;
    /**
     * Media info row for the question on screen. It is null until show() has loaded the first
     * screen, and then each screen change replaces it.
     */
    private InterviewMediaRecorder.MediaInfoRow actMediaInfoRow = null;
    private RouteManager routeManager = null;
    private long firstQuestionId = 0;
    /**
     * Base title without the memory suffix. onProgressUpdate builds each new title from this
     * value, so the suffixes never pile up.
     */
    private String title = null;
    private boolean isPrePersonSelectionQuestionnaire = false;
    /**
     * Optional template for the finish confirmation. getConfirmMessage substitutes the
     * respondent's name for "[insert_person_name]".
     */
    private String confirmMessage = null;

    private WebAppInterface webAppInterface = null;

    /**
     * Integer.MIN_VALUE means no question order has been seen yet. show() applies this value only
     * when it is above zero, after setting the bar's maximum.
     */
    private int progressBarProgress = Integer.MIN_VALUE;

    /**
     * Recreated on every updateScreen. onBackPressed and the click handlers also give it focus.
     */
    private WebView lbTitle = null;

    // Periodically shows the available memory in the dialog title.
    private AsyncTask<Integer, Integer, Integer> memoryMonitor =
            new AsyncTask<Integer, Integer, Integer>() {
                // Loops with no exit of its own. It stops only when the sleep is interrupted,
                // which cancel(true) in cancel() does, so a reading is published every 4000 ms
                // until then.
                @Override
                protected Integer doInBackground(Integer... params) {
                    try {
                        for (;;) {
                            publishProgress(new Integer[]{(int)getAvailableMem()});
                            Thread.sleep(4000);
                        }
                    }
                    catch (InterruptedException ie) {

                    }
                    Log.i("geoindex", "questionnaireSyncListenerCancel");
                    return null;
                }

                @Override
                protected void onPostExecute(Integer param) {
                    Log.i("geoindex", "questionnaireSyncListener onPostExecute");
                    super.onPostExecute(param);
                }

                // Runs on the UI thread. With title "Survey" and a reading of 512, the title
                // becomes "Survey( 512 MB) ".
                @Override
                protected void onProgressUpdate(Integer... values) {
                    QuestionnaireViewerDialog.this.setTitle(title + "( " + values[0] + " MB) ");
                    super.onProgressUpdate(values);
                }

            };

    private Sync sync;

    private Properties datas;

    /**
     * Wall-clock time at construction, used as the zero point for every elapsed time from
     * getElteltPerc.
     */
    private long startTime;

    /**
     * The content view must be set before findViewById can wire the Previous, Next and Confirm
     * buttons. The renderer is created after datas is stored, because it reads resp_language from
     * it.
     */
    public QuestionnaireViewerDialog(Context context,
            android.content.DialogInterface.OnCancelListener onCancelListener,
            String questionnaireTitle,
            int q_id,
            long actTaskId,
            int actProject_id,
            Sync sync,
            Properties datas,
            int cs_id, MultiLineListItem[] langItems, RouteManager routeManager,
            long firstQuestionId, boolean isPreQuestionnaire, boolean isPrePersonSelectionQuestionnaire) {
        super(context, R.style.AppTheme);

        System.gc();
        this.isPreQuestionnaire = isPreQuestionnaire;
        this.langItems = langItems;
        this.setCancelable(true);
        this.setOnCancelListener(onCancelListener);
        this.setTitle(questionnaireTitle);
        this.title = questionnaireTitle;
        this.routeManager = routeManager;
        this.firstQuestionId = firstQuestionId;
        this.isPrePersonSelectionQuestionnaire = isPrePersonSelectionQuestionnaire;
        this.setContentView(R.layout.questionnaire_dialog);
        this.findViewById(R.questionnaires.btNext).setOnClickListener(this);
        this.findViewById(R.questionnaires.btPrevious).setOnClickListener(this);
        this.findViewById(R.questionnaires.btConfirm).setOnClickListener(this);
        this.sync = sync;
        this.datas = datas;
        this.cs_id = cs_id;
        // The renderer receives this dialog as its viewer, so it uses the QuestionnaireViewer
        // methods below to show screens and finish the session.
        this.renderer = new QuestionnaireRenderer(this, q_id, actTaskId, actProject_id, datas.getProperty("resp_language"));

        this.startTime = System.currentTimeMillis();
        this.webAppInterface = this.new  WebAppInterface();
        // Clears both person-selection outcome flags, so any value found in datas after the
        // session was set by backFinal during this session.
        this.datas.remove("close_unsuccessful_and_stop_person_selection");
        this.datas.remove("close_questionnaire_and_continue_person_selection");

    }

    /**
     * The dialog and a non-cancelable wait dialog are shown first. The first screen is loaded 1000
     * ms later from a Handler on the calling thread, so both dialogs are drawn before the load
     * starts.
     */
    @Override
    public void show() {
        super.show();
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setOnKeyListener(new OnKeyListener(){
            public boolean onKey(DialogInterface dialog,
                    int keyCode, KeyEvent event) {
                // Returning true consumes only the search key. All other keys go on to their
                // default handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) return true;
                return false;
            }});
        progressDialog.setCancelable(false);
        progressDialog.setTitle(getContext().getString(R.string.please_wait));
        progressDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // If the first screen cannot be set, only the wait dialog is closed. No media row
                // is created and the memory monitor is not started, so actMediaInfoRow stays null.
                if(!renderer.setFirstScreen()) {
                    progressDialog.cancel();
                } else {
                    // The first row's start time is the time elapsed since construction, for
                    // example "00:01" after the one-second delay.
                    actMediaInfoRow = new InterviewMediaRecorder.MediaInfoRow(renderer.getActQuestion().getGallupId(), getElteltPerc(), "?");

                    // The bar's maximum is the number of top-level questions (parent NULL or <= 0)
                    // in the current question's questionnaire. The progress value is the
                    // question's order, from updateScreen.
                    int max = getSync().getDbHelper().getID("SELECT count(*) FROM questions WHERE q_id = ? AND (parent IS NULL OR parent <= 0)", new String[]{""+renderer.getActQuestion().getQ_id()});
                    ((ProgressBar)findViewById(R.questionnaires.progressBar1)).setMax(max);
                    // Covers the case where updateScreen already recorded an order before the
                    // maximum was known.
                    if (progressBarProgress > 0) {
                    	((ProgressBar)findViewById(R.questionnaires.progressBar1)).setProgress(progressBarProgress);
                    }
                    // From this API level, AsyncTask.execute runs tasks one at a time on a shared
                    // executor. The custom executor gives the endless monitor its own thread so it
                    // does not hold up other AsyncTasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        memoryMonitor.executeOnExecutor(new Executor() {
                            @Override
                            public void execute(Runnable command) {
                                new Thread(command).start();
                            }
                        });
                    }
                    else {
                        memoryMonitor.execute();
                    }

                    progressDialog.cancel();

                }
            }
        }, 1000);



    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics;

    }

    public void setAllTaskID(ArrayList<Long> allTaskID) {
        this.renderer.setAllTaskID(allTaskID);
    }

    /**
     * All exit paths end here. The monitor is cancelled with interruption before the dialog is
     * cancelled, so its loop ends when the sleep is interrupted.
     */
    @Override
    public void cancel() {
        this.memoryMonitor.cancel(true);
        super.cancel();
    }

    /**
     * Formats the time since construction as mm:ss with zero-padding. For 125 s: min=2, sec=5,
     * giving "02:05". Minutes are not wrapped at 60, so 3725 s gives "62:05".
     */
    private String getElteltPerc() {
        long sec = (System.currentTimeMillis()-this.startTime)/1000;
        long min = sec/60;
        sec = sec-(min*60);
        return (min<10?"0"+min:min)+":"+(sec<10?"0"+sec:sec);
    }

    public void setConfirmed(boolean isConfirmed) {
        this.isConfirmed = isConfirmed;
    }

    public boolean isConfirmed() {
        return this.isConfirmed;
    }

    /**
     * Called with the tasks set for the finish point. A list holding only
     * "no_questions_contact_sheet_disable_exit" is handled at once. Any other list may first open
     * an EditDialog and then goes on to backFinal.
     */
    @Override
    public void back(final ArrayList<String> setTasks) {

        if (setTasks != null && setTasks.size() == 1) {
            if (setTasks.get(0).equalsIgnoreCase("no_questions_contact_sheet_disable_exit")) {
                this.datas.setProperty("contact_sheet_disable_exit", "true");

                // Only when exit is allowed, this is not a person-selection pre-questionnaire, and
                // there is no contact sheet, the normal back flow runs. Otherwise the session may
                // be closed unsuccessfully and then ends without asking.
                if (!isDisableExit()&&!isPrePersonSelectionQuestionnaire&&this.cs_id==Integer.MIN_VALUE) {
                    onBackPressed();
                } else {
                    if (datas.getProperty("edit_task_value", "-").equalsIgnoreCase("close_unsuccessful")) {
                        this.sync.getDbHelper().execSQL("UPDATE tasks SET is_closed=1, successfull=0 WHERE id=?", new Object[] {Long.parseLong(datas.getProperty("task_id"))});
                        // Sync table rule: "tasks" only when there is a contact sheet and this is
                        // not a pre-questionnaire; otherwise "tasks_with_parent". backFinal uses
                        // the same rule.
                        if (this.cs_id!=Integer.MIN_VALUE && !isPreQuestionnaire) {
                            this.sync.insertSyncTable("tasks", Long.parseLong(datas.getProperty("task_id")), SyncBase.SQLEventTypes.UPDATE, true);
                        } else {
                            this.sync.insertSyncTable("tasks_with_parent", Long.parseLong(datas.getProperty("task_id")), SyncBase.SQLEventTypes.UPDATE, true);
                        }
                    }

                    cancel();
                }
                return;
            }
        }

        String edit = null;

        // A null or empty list skips DefinitionManager.getEdit and goes straight to backFinal with
        // no edit properties.
        if (setTasks != null && setTasks.size()>0) {
            edit = DefinitionManager.getEdit(setTasks);
        }

        // A blank edit definition counts as none.
        if (edit != null && edit.trim().length()>0) {
            EditDialog wn = new EditDialog(getContext(), true, new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface editDialog) {
                    // Only a confirmed EditDialog continues to backFinal, with its properties.
                    // Cancelling it leaves the questionnaire open.
                    if (((EditDialog)editDialog).isConfirmed()) {
                        Properties p = ((EditDialog)editDialog).getDatas();
                        backFinal(setTasks, p);
                    }

                }
            }, "", edit, getDatas());
            wn.show();
        } else {
            this.backFinal(setTasks, null);
        }

    }
    /**
     * Builds the confirmation text and records the intended task state, then asks Yes/No. The
     * edit_task_value and selected_contact_sheet_item_* values are written to datas before the
     * dialog opens, so they stay there whichever button is pressed.
     */
    private void backFinal(final ArrayList<String> setTasks, final Properties editDialogProps) {


        String message =getConfirmMessage();
        if (setTasks != null && setTasks.size()>0) {
            String editTask = DefinitionManager.getEditTask(setTasks);
            // editTask is trimmed and compared without case. Any other value adds no extra line to
            // the message and sets no flags.
            if (editTask != null && editTask.trim().equalsIgnoreCase("close_successful")) {
                message = message + "\r\n" + getContext().getString(R.string.task_state_will_be_successful);
                datas.setProperty("edit_task_value", "close_successful");
                datas.setProperty("selected_contact_sheet_item_id", "-2");
                // The successful and unsuccessful branches differ only in the message line and the
                // values written: "close_successful"/"1" versus "close_unsuccessful"/"0".
                datas.setProperty("selected_contact_sheet_item_value", "1");
            } else if (editTask != null && editTask.trim().equalsIgnoreCase("close_unsuccessful")) {
                message = message + "\r\n" + getContext().getString(R.string.task_state_will_be_unsuccessful);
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
                public void onClick(DialogInterface dialog, int id) {
                    // Person-selection pre-questionnaires do not close the task here. They only
                    // record one of two outcome flags, and the stop-selection flag is checked
                    // first.
                    if (!isPrePersonSelectionQuestionnaire) {

                        if (setTasks != null && setTasks.size()>0) {
                            // Adds one tasks_trying row per value, linked to the route manager's
                            // last inserted ID and the current user, and queues each row for sync.
                            // edit_task_value ends up holding the last value: values [3, 5] give
                            // two rows and "5".
                            ArrayList<Integer> values = DefinitionManager.getSetCsValue(setTasks);
                            if (values.size()>0) {
                                long qr_id = routeManager.getLastInsertedID();
                                for (Integer value : values) {
                                    int new_task_trying_id = QuestionnaireViewerDialog.this.sync.getDbHelper().execSQLAndGetLastRowID(Consts.SQL_INSERT_TASKS_TRYING_WITH_USER_ID,
                                            new Object[]{Long.parseLong(datas.getProperty("task_id")), 0, value.intValue(), qr_id, sync.getActUser().getId()});
                                    QuestionnaireViewerDialog.this.sync.insertSyncTable("tasks_trying", new_task_trying_id, SyncBase.SQLEventTypes.INSERT, true);
                                    datas.setProperty("edit_task_value", ""+value.intValue());
                                }
                            }
                            if (DefinitionManager.isCloseUnsuccessfulTaskAndSubtasks(setTasks)) {
                                datas.setProperty("Q_CLOSE_UNSUCCESSFUL_TASK_AND_SUBTASKS", "true");
                            }


                        }

                        // Without edit properties the task is closed with is_closed=1. When an
                        // EditDialog supplied properties, the task is left open and is_closed is
                        // set to "0" further down.
                        if (editDialogProps == null) {
                            QuestionnaireViewerDialog.this.sync.getDbHelper().execSQL("UPDATE tasks SET is_closed=1 WHERE id=?", new String[]{datas.getProperty("task_id")});
                            if (QuestionnaireViewerDialog.this.cs_id != Integer.MIN_VALUE && !isPreQuestionnaire) {
                                QuestionnaireViewerDialog.this.sync.insertSyncTable("tasks", Long.parseLong(datas.getProperty("task_id")), SyncBase.SQLEventTypes.UPDATE, true);
                            } else {
                                QuestionnaireViewerDialog.this.sync.insertSyncTable("tasks_with_parent", Long.parseLong(datas.getProperty("task_id")), SyncBase.SQLEventTypes.UPDATE, true);
                            }
                            datas.setProperty("is_closed", "1");
                        }
                        // Closes the current question's media row at the moment of confirmation.
                        actMediaInfoRow.endTime = getElteltPerc();
                        InterviewMediaRecorder.getInstance(null).addMediaInfoRow(actMediaInfoRow);
                    } else {
                        if (setTasks != null && DefinitionManager.isCloseUnsuccessfulAndStopPersonSelection(setTasks)) {
                            datas.setProperty("close_unsuccessful_and_stop_person_selection", "true");
                        } else if (setTasks != null && DefinitionManager.isCloseQuestionnaireAndContinuePersonSelection(setTasks)) {
                            datas.setProperty("close_questionnaire_and_continue_person_selection", "true");
                        }
                    }

                    // Runs in both branches above. edit_task_value may have been set at the start
                    // of backFinal, by the set-cs loop, or earlier by the caller; the task is then
                    // also marked successfull=0.
                    if (datas.getProperty("edit_task_value", "-").equalsIgnoreCase("close_unsuccessful")) {
                        QuestionnaireViewerDialog.this.sync.getDbHelper().execSQL("UPDATE tasks SET is_closed=1, successfull=0 WHERE id=?", new Object[] {Long.parseLong(datas.getProperty("task_id"))});
                        if (QuestionnaireViewerDialog.this.cs_id!=Integer.MIN_VALUE && !isPreQuestionnaire) {
                            QuestionnaireViewerDialog.this.sync.insertSyncTable("tasks", Long.parseLong(datas.getProperty("task_id")), SyncBase.SQLEventTypes.UPDATE, true);
                        } else {
                            QuestionnaireViewerDialog.this.sync.insertSyncTable("tasks_with_parent", Long.parseLong(datas.getProperty("task_id")), SyncBase.SQLEventTypes.UPDATE, true);
                        }
                    }

                    if (editDialogProps != null) {
                        datas.setProperty("is_closed", "0");

                        // Unlike the closing updates above, the sync table here depends only on
                        // isPreQuestionnaire and not on cs_id.
                        if (editDialogProps.getProperty("task_id") != null) // EDIT
                        {
                            // The array order must match the placeholders in the UPDATE below,
                            // with task_id last for the WHERE clause.
                            Object[] editTaskDatas = new Object[] {
                                    editDialogProps.getProperty("phone_number"),
                                    editDialogProps.getProperty("appointment"),
                                    editDialogProps.getProperty("resp_first_name"),
                                    editDialogProps.getProperty("resp_last_name"),
                                    editDialogProps.getProperty("resp_middle_name"),
                                    editDialogProps.getProperty("resp_gender"),
                                    editDialogProps.getProperty("resp_age"),
                                    editDialogProps.getProperty("resp_household"),
                                    editDialogProps.getProperty("resp_other"),
                                    editDialogProps.getProperty("resp_language"),
                                    editDialogProps.getProperty("task_id")
                            };
                            QuestionnaireViewerDialog.this.sync.getDbHelper().execSQL("UPDATE tasks SET phone_number=?, appointment=?, resp_first_name=?, resp_last_name=?, resp_middle_name=?, resp_gender=?, resp_age=?, resp_household=?, resp_other=?, resp_language=? WHERE id=?", editTaskDatas);
                            if (isPreQuestionnaire) {
                                QuestionnaireViewerDialog.this.sync.insertSyncTable("tasks_with_parent", Long.parseLong(editDialogProps.getProperty("task_id")), SyncBase.SQLEventTypes.UPDATE, true);
                            } else {
                                QuestionnaireViewerDialog.this.sync.insertSyncTable("tasks", Long.parseLong(editDialogProps.getProperty("task_id")), SyncBase.SQLEventTypes.UPDATE, true);
                            }

                        }

                        // Addresses are updated only when the edit properties include address_id.
                        // Its value is last in the array, matching the WHERE placeholder.
                        if (editDialogProps.getProperty("address_id") != null) {
                            Object[] editAddressDatas = new Object[] {
                                    editDialogProps.getProperty("country"),
                                    editDialogProps.getProperty("region"),
                                    editDialogProps.getProperty("settlement"),
                                    editDialogProps.getProperty("postal_code"),
                                    editDialogProps.getProperty("street"),
                                    editDialogProps.getProperty("house_number"),
                                    editDialogProps.getProperty("floor"),
                                    editDialogProps.getProperty("door_number"),
                                    editDialogProps.getProperty("lat"),
                                    editDialogProps.getProperty("lon"),
                                    editDialogProps.getProperty("address_id"),
                            };
                            QuestionnaireViewerDialog.this.sync.getDbHelper().execSQL("UPDATE addresses SET country=?, region=?, settlement=?, postal_code=?, street=?, house_number=?, floor=?, door_number=?, lat=?, lon=? WHERE id=?", editAddressDatas);
                            QuestionnaireViewerDialog.this.sync.insertSyncTable("addresses", Long.parseLong(editDialogProps.getProperty("address_id")), SyncBase.SQLEventTypes.UPDATE, true);
                        }

                    }

                    // Closes the questionnaire only after Yes. The null listener on No just
                    // dismisses the alert and the session continues.
                    QuestionnaireViewerDialog.this.cancel();
                }
            })
            .setNegativeButton(getContext().getString(R.string.no),
                    null);
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public Sync getSync() {
        return this.sync;
    }

    public void setDisableExit(boolean disableExit) {
        this.disableExit = disableExit;
    }

    public boolean isDisableExit() {
        return disableExit;
    }

    /**
     * Recording is stopped before anything else, so it stops even when exit is refused or the user
     * answers No.
     */
    @Override
    public void onBackPressed() {
    	GeoIndexMediaController.getInstance().stopRecord();
        if (this.lbTitle != null) this.lbTitle.requestFocus();
        if (isDisableExit()) {
            Toast.makeText(getContext(), R.string.you_are_not_allowed_to_exit_here, Toast.LENGTH_SHORT).show();
        } else {
            // A real contact sheet hands closing to ContactSheetViewerDialog. Person-selection
            // pre-questionnaires and sessions without a contact sheet get the plain confirm alert.
            if (!isPrePersonSelectionQuestionnaire && cs_id != Integer.MIN_VALUE) {
                ContactSheetViewerDialog csViewer = new ContactSheetViewerDialog(getContext(), new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (((ContactSheetViewerDialog)dialog).isConfirmed()) {
                            // From here on datas is the contact sheet's Properties object, so
                            // getDatas returns the sheet's values to the caller.
                            QuestionnaireViewerDialog.this.datas = ((ContactSheetViewerDialog)dialog).getDatas();
                            QuestionnaireViewerDialog.this.sync.confirmAll();
                            String contact_sheet_close_operation = ((ContactSheetViewerDialog)dialog).getDatas().getProperty("contact_sheet_close_operation");
                            // contact_sheet_close_task_value must be present and numeric, or
                            // parseInt throws NumberFormatException.
                            int contact_sheet_close_task_value = Integer.parseInt(((ContactSheetViewerDialog)dialog).getDatas().getProperty("contact_sheet_close_task_value"));
                            String address_id = ((ContactSheetViewerDialog)dialog).getDatas().getProperty("address_id");

                            String task_id = ((ContactSheetViewerDialog)dialog).getDatas().getProperty("task_id");
                            // The task is closed when the close value is 1 or the operation text
                            // contains "task". An operation such as "task_address" closes both the
                            // task and the address.
                            if ((contact_sheet_close_task_value == 1 || (contact_sheet_close_operation != null && contact_sheet_close_operation.indexOf("task")>= 0))
                                    && task_id != null) {

                                getSync().getDbHelper().execSQL("UPDATE tasks SET is_closed=1 WHERE id=?", new String[] {task_id});
                                // The sync table depends only on isPreQuestionnaire here.
                                if (QuestionnaireViewerDialog.this.isPreQuestionnaire) {
                                    sync.insertSyncTable("tasks_with_parent", Long.parseLong(task_id), SyncBase.SQLEventTypes.UPDATE, true);
                                } else {
                                    sync.insertSyncTable("tasks", Long.parseLong(task_id), SyncBase.SQLEventTypes.UPDATE, true);
                                }
                                QuestionnaireViewerDialog.this.datas.setProperty("is_closed", "1");
                            }
                            if ((contact_sheet_close_operation != null && contact_sheet_close_operation.indexOf("address") >= 0)
                                    && address_id != null) {
                                getSync().getDbHelper().execSQL("UPDATE addresses SET is_closed=1 WHERE id=?", new String[] {address_id});
                                sync.insertSyncTable("addresses", Long.parseLong(address_id), SyncBase.SQLEventTypes.UPDATE, true);
                            }
                            QuestionnaireViewerDialog.this.isBackPressed = true;
                            actMediaInfoRow.endTime = getElteltPerc();
                            InterviewMediaRecorder.getInstance(null).addMediaInfoRow(actMediaInfoRow);

                            QuestionnaireViewerDialog.this.cancel();

                        }
                    }
                }, datas, sync, "questionnaire", cs_id, langItems , routeManager);

                // Replaces the contact sheet's default confirm text with one about leaving an
                // unfinished questionnaire.
                csViewer.setConfirmAlertText(getContext().getString(R.string.really_back_before_finishing_questionnaire));
                csViewer.isPreQuestionnaire = isPreQuestionnaire;
                csViewer.show();
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder
                    .setTitle(R.string.confirm)
                    .setMessage(R.string.really_back_without_finished_questionnaire)
                    .setCancelable(true)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {

                                    // Marks the run as not confirmed so the caller can tell it was
                                    // abandoned. The current media row is written with its end
                                    // time, as on the other paths.
                                    isConfirmed = false;
                                    // The row is null if the first screen never loaded, so its end
                                    // time is set only when it exists.
                                    if (actMediaInfoRow != null) {
                                        actMediaInfoRow.endTime = getElteltPerc();
                                    }
                                    InterviewMediaRecorder.getInstance(null).addMediaInfoRow(actMediaInfoRow);
                                    cancel();
                                }
                            })
                            .setNegativeButton(R.string.no,
                                    null);

                        AlertDialog alert = builder.create();
                        // Touching outside or pressing No dismisses only the alert, and the
                        // questionnaire stays open.
                        alert.setCanceledOnTouchOutside(true);
                        alert.show();
            }

        }
    }

    @Override
    public void updateScreen(String title, View viewResponses, boolean isPopupQuestion) {

        if (isPopupQuestion) {
            findViewById(R.questionnaires.layoutPrevNextButton).setVisibility(View.GONE);
            findViewById(R.questionnaires.progressBar1).setVisibility(View.GONE);
            findViewById(R.questionnaires.btConfirm).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.questionnaires.layoutPrevNextButton).setVisibility(View.VISIBLE);
            findViewById(R.questionnaires.progressBar1).setVisibility(View.VISIBLE);
            findViewById(R.questionnaires.btConfirm).setVisibility(View.GONE);
        }



        ((LinearLayout)findViewById(R.questionnaires.layoutTitle)).removeAllViews();

        // The previous title WebView is destroyed before a new one replaces it, so only one exists
        // at a time.
        if (this.lbTitle !=null) {
            this.lbTitle.destroy();
            this.lbTitle = null;
        }
        this.lbTitle = new WebView(getContext());

        this.lbTitle.getSettings().setDefaultTextEncodingName("utf-8");
        this.lbTitle.getSettings().setJavaScriptEnabled(true);
        // Script in the title HTML can call JSAndroid.updateScreen() to make the renderer redraw
        // the current screen.
        this.lbTitle.addJavascriptInterface(this.webAppInterface, "JSAndroid");
        this.lbTitle.setLongClickable(true);
        this.lbTitle.setOnLongClickListener(this.renderer.onTextViewLongClickListenerForShowImages);
        this.lbTitle.getSettings().setDefaultFontSize(Consts.DEFAULT_TEXT_SIZE);
        this.lbTitle.setBackgroundColor(Color.TRANSPARENT);
        // An XML declaration is put before the title HTML, and the content is loaded as UTF-8
        // text/html.
        this.lbTitle.loadData("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+title, "text/html; charset=utf-8", "utf-8");

        ((LinearLayout)findViewById(R.questionnaires.layoutTitle)).addView(this.lbTitle);

        ((LinearLayout)findViewById(R.questionnaires.layoutItems)).removeAllViews();
        ((LinearLayout)findViewById(R.questionnaires.layoutItems)).addView(viewResponses);

        // Closes the previous question's row and opens one for the new question, both with the
        // same mm:ss timestamp. This runs only after show() created the first row.
        if (this.actMediaInfoRow != null) {
            this.actMediaInfoRow.endTime = getElteltPerc();
            InterviewMediaRecorder.getInstance(null).addMediaInfoRow(this.actMediaInfoRow);
            this.actMediaInfoRow = new InterviewMediaRecorder.MediaInfoRow(this.renderer.getActQuestion().getGallupId(), getElteltPerc(), "?");
        }

        // A question with no order resets the bar to 0 but keeps the last stored
        // progressBarProgress.
        if (this.renderer.getActQuestion() != null && this.renderer.getActQuestion().getOrder() != null) {
        	this.progressBarProgress = this.renderer.getActQuestion().getOrder();
        	((ProgressBar)findViewById(R.questionnaires.progressBar1)).setProgress(this.progressBarProgress);
        }
        else {
        	((ProgressBar)findViewById(R.questionnaires.progressBar1)).setProgress(0);
        }

    }


    @Override
    public void onClick(View v) {
        // Confirm and Previous both call renderer.prev(). After each navigation the scroller jumps
        // to the top and the soft keyboard is hidden using the clicked view's window token.
        View view = getWindow().getDecorView();

        if (this.lbTitle != null) this.lbTitle.requestFocus();

        if (v.getId() == R.questionnaires.btPrevious || v.getId() == R.questionnaires.btConfirm) {
            // Each navigation step requests garbage collection before the renderer builds the next
            // screen.
            System.gc();
            this.renderer.prev();
            ((ScrollView)findViewById(R.questionnaires.scroller)).fullScroll(ScrollView.FOCUS_UP);
        } else if (v.getId() == R.questionnaires.btNext) {
            System.gc();
            this.renderer.next();
            ((ScrollView)findViewById(R.questionnaires.scroller)).fullScroll(ScrollView.FOCUS_UP);
        }
        if (view != null) {
            IBinder binder = v.getApplicationWindowToken();
            if (binder != null) {
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(binder, 0);
            }
        }


    }

    /**
     * Sets the dialog window to fill the screen in both directions, copying the other attributes
     * from the current ones.
     */
    @Override
    protected void onCreate(Bundle savedData) {
        super.onCreate(savedData);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(lp);

    }

    @Override
    public boolean onSearchRequested() {
        return false;

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v instanceof Button) {
            Button bt = (Button)v;
            if (bt.isPressed() && hasFocus) {
                View view = getWindow().getDecorView();

                if (v.getId() == R.questionnaires.btPrevious) {
                    this.renderer.prev();
                    ((ScrollView)findViewById(R.questionnaires.scroller)).fullScroll(ScrollView.FOCUS_UP);
                } else if (v.getId() == R.questionnaires.btNext) {
                    this.renderer.next();
                    ((ScrollView)findViewById(R.questionnaires.scroller)).fullScroll(ScrollView.FOCUS_UP);
                }
                if (view != null) {
                    IBinder binder = v.getApplicationWindowToken();
                    if (binder != null) {
                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(binder, 0);
                    }
                }

            }
        }
    }


    /**
     * The menu is rebuilt on every prepare. Item IDs 0 (language) and 1 (last) are the values
     * onMenuItemClick switches on.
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


    /**
     * "Last" runs renderer.last() 1000 ms after showing a non-cancelable wait dialog, which is
     * closed once last() returns. Returning false leaves further handling to the default.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 0) {
            this.openLangChooser();
        }
        else if (item.getItemId() == 1) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setOnKeyListener(new OnKeyListener(){
                public boolean onKey(DialogInterface dialog,
                        int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) return true;
                    return false;
                }});
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getContext().getString(R.string.please_wait));
            progressDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    QuestionnaireViewerDialog.this.renderer.last();
                    progressDialog.cancel();
                }
            }, 1000);

        }

        return false;
    }


    /**
     * Opens a one-spinner dialog only when language items exist. Choosing the item whose ID is
     * SHOW_OTHER_OPTIONS_ID passes null to changeLang; any other item passes its ID. Exceptions
     * from the change are ignored, and the dialog closes after any selection.
     */
    private void openLangChooser() {
        final Dialog dialog = new Dialog(getContext()){
            @Override
            protected void onCreate(Bundle savedData) {
                super.onCreate(savedData);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                // Height is the default text size plus 120, leaving room for the title bar and the
                // spinner.
                lp.height = Consts.DEFAULT_TEXT_SIZE+120;
                getWindow().setAttributes(lp);
            }
        };

        dialog.setTitle(R.string.choose_lang);
        dialog.setCanceledOnTouchOutside(true);

        NoDefaultSpinner spinner = new NoDefaultSpinner(getContext());
        spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        spinner.setPromptTextSize(Consts.DEFAULT_TEXT_SIZE);
        spinner.setPrompt(getContext().getString(R.string.please_select_language));

        dialog.setContentView(spinner);
        if (this.langItems != null && this.langItems.length > 0) {
            spinner.setAdapter(new MultilineListAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, this.langItems, TypedValue.COMPLEX_UNIT_DIP, new int[]{Consts.DEFAULT_TEXT_SIZE}));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, View selectedItemView, int position, long id) {
                    try {
                        MultiLineListItem listItem = (MultiLineListItem) parent.getItemAtPosition(position);
                        if (!listItem.getId().equalsIgnoreCase(Consts.SHOW_OTHER_OPTIONS_ID)) {
                            QuestionnaireViewerDialog.this.renderer.changeLang(listItem.getId());
                        } else {
                            QuestionnaireViewerDialog.this.renderer.changeLang(null);
                        }
                    } catch (Exception e) {
                    }
                    dialog.cancel();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            dialog.show();
        }
    }

    public Properties getDatas() {
        return this.datas;
    }


    @Override
    public int getCs_id() {
        return this.cs_id;
    }

    @Override
    public synchronized long getAvailableMem() {
      ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
      ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
      activityManager.getMemoryInfo(mi);
      return mi.availMem/1048576L;
    }


	@Override
	public long getFirstQuestionId() {
		return this.firstQuestionId;
	}

    public boolean isBackPressed() {
        return this.isBackPressed;
    }

    public void setBackPressed(boolean isBackPressed) {
        this.isBackPressed = isBackPressed;
    }

    @Override
    public boolean isPreQuestionnaire() {
        return this.isPreQuestionnaire;
    }

    @Override
    public boolean isPrePersonSelectionQuestionnaire() {
        return this.isPrePersonSelectionQuestionnaire;
    }


    /**
     * With a template, the task's first and last names are joined by one space and put in place of
     * "[insert_person_name]"; a NULL column shows as "null". If the lookup throws, for example
     * when there is no row, the error is logged and the unchanged template is used. Without a
     * template, the default string is returned.
     */
    public String getConfirmMessage() {
        String s;
        if (this.confirmMessage != null)
            try {
                Object[] o = this.sync.getDbHelper().selectOpenAndClose("SELECT resp_first_name, resp_last_name FROM tasks WHERE id = ?", new String[]{this.datas.getProperty("task_id")} ).get(0);
                String name = o[0]+" "+o[1];
                s = this.confirmMessage.replace("[insert_person_name]", name);
            } catch (Exception ex) {
                Log.e("geoindex", ex.toString(), ex);
                s = this.confirmMessage;
            }
        else s = getContext().getString(R.string.really_finishing_questionnaire);

        return s;
    }

    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }


    /**
     * Bridge object exposed to the title WebView's JavaScript. Bridge calls do not arrive on the
     * UI thread, so the refresh is posted to the main activity's UI thread.
     */
    private class WebAppInterface {
        public void updateScreen() {
            GeoIndexMobileActivity.getInstance().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            renderer.refreshActScreen();
                        }
                    }
            );
        }
    }




}
