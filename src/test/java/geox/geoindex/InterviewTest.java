package geox.geoindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.dialogs.QuestionnaireViewerDialog;
import geox.geoindex.dialogs.QuotaPersonSelectionApp;
import geox.geoindex.dialogs.SelectingPerson;
import geox.geoindex.renderers.GeoIndexMediaRecorder;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.utils.media.GeoIndexMediaController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The interview of a selected task, driven from the main screen: the person selection and the
 * interviews it runs with native views (QuestionnaireViewerDialog).
 */
public class InterviewTest extends AppTestBase
{
	/**
	 * Set by selectTask and personInterview and read by the helpers afterwards; JUnit builds a new
	 * instance for each test, so these fields never carry over between tests.
	 */
	private GeoIndexMobileActivity activity = null;
	private DataBaseHelper db = null;
	private long task = 0;
	/**
	 * The quota person-selection dialog from personInterview; newPerson adds further persons
	 * through it.
	 */
	private QuotaPersonSelectionApp selection = null;

	@Test
	public void householdPersonIsDrawnAfterTheQuestionsBeforeSelection() throws Exception
	{
		seed("set_task", "id", "9", "definition", "Q_CONTINUE_BEFORE_PERSON_SELECTIONS");
		seed("set_task", "id", "10", "definition", "SET_FIELD(tasks,person_count_in_household)");
		seed("set_task", "id", "11", "definition", "Q_CLOSE_QUESTIONNAIRE_AND_CONTINUE_PERSON_SELECTION");
		// Question 990 comes before the person selection (order -1, set task 9) and asks for a
		// number; its item's set task 10 writes that number into person_count_in_household.
		seed("questions", "id", "990", "user_id", "1", "type", "5", "value", "How many people live here?", "q_id", "100", "order", "-1", "set_task", "9", "gallup_id", "P1");
		seed("response_item", "id", "2990", "q_id", "100", "qi_id", "990", "type", "2", "label", "Persons", "order", "1", "set_task", "10");
		seed("questions", "id", "991", "user_id", "1", "type", "4", "value", "Now the persons", "q_id", "100", "order", "0", "set_task", "11", "gallup_id", "P2");
		// A max_age of 0 on the street-sample project is part of the setup this flow is checked
		// under.
		HostMainApp.server.getStore().find("projects", "id", "2").put("max_age", "0");
		selectTask("Street sample", 4);
		SelectingPerson selecting = shown(SelectingPerson.class);
		QuestionnaireViewerDialog questions = questionnaire();
		type(questions, "2");
		next(questions);
		next(questions);
		button(DialogInterface.BUTTON_POSITIVE);
		LinearLayout rows = (LinearLayout) selecting.findViewById(R.id.linearLayoutContent);
		// The 2 typed at question 990 is the count checked at the end, and the selection shows one
		// row per person, so two rows are expected.
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < 2; i++)
		{
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			((ViewGroup) row.getChildAt(1)).getChildAt(i).performClick();
			((EditText) row.getChildAt(2)).setText("" + (30 + i));
		}
		selecting.findViewById(R.id.btConfirm).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		assertFalse(selecting.isShowing());
		// Persons made on the device are counted by their negative ids; each one also queues a
		// synchronization row.
		assertEquals(2, db.getID("SELECT count(*) FROM person WHERE id<0 AND address_id=5"));
		assertEquals(2, db.getID("SELECT count(*) FROM synchronization WHERE table_name='person'"));
		assertEquals(2, db.getID("SELECT person_count_in_household FROM tasks WHERE id=4"));
	}

	@Test
	public void stopOutcomeBeforeSelectionClosesTheTaskUnsuccessful() throws Exception
	{
		seed("set_task", "id", "9", "definition", "Q_CONTINUE_BEFORE_PERSON_SELECTIONS");
		seed("set_task", "id", "12", "definition", "Q_CLOSE_UNSUCCESSFUL_AND_STOP_PERSON_SELECTION");
		seed("questions", "id", "990", "user_id", "1", "type", "4", "value", "Nobody eligible", "q_id", "100", "order", "-1", "set_task", "9", "gallup_id", "P1");
		// The last question's set task 12 ends the selection instead of continuing it, so the task
		// is closed as unsuccessful and no person rows are made.
		seed("questions", "id", "991", "user_id", "1", "type", "4", "value", "Thank you", "q_id", "100", "order", "0", "set_task", "12", "gallup_id", "P2");
		selectTask("Street sample", 4);
		SelectingPerson selecting = shown(SelectingPerson.class);
		QuestionnaireViewerDialog questions = questionnaire();
		next(questions);
		next(questions);
		button(DialogInterface.BUTTON_POSITIVE);
		assertFalse(selecting.isShowing());
		assertEquals(1, db.getID("SELECT count(*) FROM tasks WHERE id=4 AND is_closed=1 AND successfull=0"));
	}

	@Test
	public void quotaSelectionInterviewsEachPersonAndDrawsOne() throws Exception
	{
		for (int i = 0; i < 2; i++)
		{
			// The first round builds the task and the selection through personInterview; the
			// second round adds another person to the same selection.
			QuestionnaireViewerDialog interview = i == 0 ? personInterview("200") : newPerson();
			answers(interview).get(0).performClick();
			next(interview);
			button(DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(2, ((ListView) selection.findViewById(R.id.listViewPersons)).getCount());
		selection.findViewById(R.id.btDraw).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		selection.findViewById(R.id.btSelect).performClick();
		idle();
		assertFalse(selection.isShowing());
		// Each interviewed person becomes a closed child task with project_id -1, and only the
		// drawn one is marked successful.
		String persons = "SELECT count(*) FROM tasks WHERE parent_task=" + task + " AND project_id=-1 AND is_closed=1";
		assertEquals(2, db.getID(persons));
		assertEquals(1, db.getID(persons + " AND successfull=1"));
		assertEquals(2, db.getID("SELECT count(*) FROM response WHERE ri_id=2101 AND task_id<0"));
		// The parent task stays open after a successful draw, unlike the no-success case below.
		assertEquals(0, db.getID("SELECT is_closed FROM tasks WHERE id=" + task));
	}

	@Test
	public void noSuccessfulPersonClosesTheTask() throws Exception
	{
		// With set task 2 on question 1101, the only person ends unsuccessful, so the draw finds
		// no successful person.
		HostMainApp.server.getStore().find("questions", "id", "1101").put("set_task", "2");
		QuestionnaireViewerDialog interview = personInterview("200");
		answers(interview).get(0).performClick();
		next(interview);
		button(DialogInterface.BUTTON_POSITIVE);
		selection.findViewById(R.id.btDraw).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.you_havent_got_successful_person_the_task_will_be_closed), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// The neutral button accepts the message, and Select then closes both the child and the
		// parent as unsuccessful and queues the parent for upload.
		button(DialogInterface.BUTTON_NEUTRAL);
		selection.findViewById(R.id.btSelect).performClick();
		idle();
		assertEquals(1, db.getID("SELECT count(*) FROM tasks WHERE parent_task=" + task + " AND is_closed=1 AND successfull=0"));
		assertEquals(1, db.getID("SELECT count(*) FROM tasks WHERE id=" + task + " AND is_closed=1 AND successfull=0"));
		assertEquals(1, db.getID("SELECT count(*) FROM synchronization WHERE table_name='tasks' AND element_id=" + task));
	}

	@Test
	public void namedRespondentNeedsNoSelection() throws Exception
	{
		selectTask("Household survey", 1);
		// shown returns null when no dialog of that type was opened, which is how the missing
		// selection is detected.
		assertEquals(null, shown(QuotaPersonSelectionApp.class));
	}

	@Test
	public void nativeInterviewStoresTheAnswersAndClosesAsItsSetTaskSays() throws Exception
	{
		seed("language", "id", "3", "sort_name", "ar_ar", "name", "Arabic");
		// Three languages make the language spinner offer three entries: index 1 switches to the
		// second language here, and index 2 to the seeded one later on.
		HostMainApp.server.getStore().find("projects", "id", "1").put("languages", "1,2,3");
		QuestionnaireViewerDialog interview = personInterview("100");
		interview.onMenuItemClick(new RoboMenuItem(0));
		((Spinner) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).setSelection(1);
		idle();
		assertTrue(title(interview).contains("Terepiroda: Van autoja?"));
		next(interview);
		// Next with nothing chosen keeps the question and shows a toast instead of moving on.
		assertEquals(activity.getString(R.string.please_select_one), ShadowToast.getTextOfLatestToast());
		answers(interview).get(0).performClick();
		next(interview);
		answers(interview).get(0).performClick();
		next(interview);
		assertTrue(title(interview).contains("Any comments?"));
		interview.findViewById(R.questionnaires.btPrevious).performClick();
		// Going back restores the stored choice, so the earlier answer is still checked.
		assertTrue(answers(interview).get(0).isChecked());
		interview.onMenuItemClick(new RoboMenuItem(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After menu item 1 and a second of looper time, the same question must still be shown.
		assertTrue(title(interview).contains("Any comments?"));
		type(interview, "Good service");
		next(interview);
		type(interview, "25");
		next(interview);
		// 25 is above the item's range of 1 to 20, so it is refused and the screen stays; the 3
		// typed next is accepted.
		assertEquals("25 " + activity.getString(R.string.is_out_of_range) + "(1 - 20)", ShadowToast.getTextOfLatestToast());
		interview.onMenuItemClick(new RoboMenuItem(0));
		((Spinner) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).setSelection(2);
		idle();
		type(interview, "3");
		List<TextView> texts = find(interview.findViewById(R.questionnaires.layoutItems), TextView.class);
		// The first word of the last text on the screen must match the expected text in the seeded
		// language.
		assertEquals("\u062b\u0644\u0627\u062b\u0629", texts.get(texts.size() - 1).getText().toString().split(" ")[0]);
		next(interview);
		answers(interview).get(0).performClick();
		answers(interview).get(4).performClick();
		next(interview);
		next(interview);
		button(DialogInterface.BUTTON_POSITIVE);
		assertFalse(interview.isShowing());
		long person = db.getIDLong("SELECT id FROM tasks WHERE parent_task=?", new String[] { "" + task });
		assertEquals(1, db.getID("SELECT is_closed FROM tasks WHERE id=" + person));
		// Six stored values in question and item order: two single choices, the comment, the
		// number and two checked items; 25 does not appear because it was refused.
		assertEquals("1|1|Good service|3|1|2|", values(person));
		// One synchronization row for each of the six responses of the person.
		assertEquals(6, db.getID("SELECT count(*) FROM synchronization WHERE table_name='response' AND element_id2=" + person));
		assertEquals(1, ((ListView) selection.findViewById(R.id.listViewPersons)).getCount());
	}

	@Test
	public void jumpSkipsToItsTargetAndClearsTheSkippedAnswers() throws Exception
	{
		// With the precondition of 1002 cleared, only the jump decides whether the second question
		// is shown.
		HostMainApp.server.getStore().find("questions", "id", "1002").put("precondition", null);
		QuestionnaireViewerDialog interview = personInterview("100");
		answers(interview).get(0).performClick();
		next(interview);
		answers(interview).get(0).performClick();
		interview.findViewById(R.questionnaires.btPrevious).performClick();
		answers(interview).get(1).performClick();
		next(interview);
		assertTrue(title(interview).contains("Any comments?"));
		// Changing the first answer to option 1 takes the jump, and the answer already given to
		// the skipped question is deleted, so only "2|" is left.
		assertEquals("2|", values(db.getIDLong("SELECT id FROM tasks WHERE parent_task=?", new String[] { "" + task })));
	}

	@Test
	public void preconditionHidesItsQuestion() throws Exception
	{
		// With the jump of 1001 removed, only the precondition of the next question can skip it.
		HostMainApp.server.getStore().find("questions", "id", "1001").put("jump", null);
		QuestionnaireViewerDialog interview = personInterview("100");
		answers(interview).get(1).performClick();
		next(interview);
		assertTrue(title(interview).contains("Any comments?"));
	}

	@Test
	public void exclusiveItemIsRefusedWithOthers() throws Exception
	{
		// Item 2004 is made exclusive, so choosing it together with another item is refused on
		// Next with a toast that names the item.
		HostMainApp.server.getStore().find("response_item", "id", "2004").put("exclusive", "1");
		QuestionnaireViewerDialog interview = personInterview("100");
		answers(interview).get(0).performClick();
		next(interview);
		answers(interview).get(0).performClick();
		answers(interview).get(1).performClick();
		next(interview);
		assertEquals("Brand B\r\n" + activity.getString(R.string.the_selected_items_is_exclusive_if_selected_this_you_can_not_select_other_item),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullQuotaJumpsToItsTarget() throws Exception
	{
		Map<String, String> quota = HostMainApp.server.getStore().find("quota_def", "id", "8001");
		// The first answer of questionnaire 200 is item 2101 (the quota test counts responses with
		// that item), so after it the count is above 0 and the quota's jump 5002 applies.
		quota.put("quota_def", "COUNT(2101 = '1') > 0");
		quota.put("jump", "5002");
		seed("jump", "id", "5002", "name", "Quota full", "user_id", "1", "q_id", "200", "jump_target", "1103");
		seed("questions", "id", "1102", "user_id", "1", "type", "4", "value", "Next question", "q_id", "200", "order", "2", "gallup_id", "S2");
		seed("questions", "id", "1103", "user_id", "1", "type", "4", "value", "The quota is full, thank you", "q_id", "200", "order", "3", "set_task", "2", "gallup_id", "S3");
		QuestionnaireViewerDialog interview = personInterview("200");
		answers(interview).get(0).performClick();
		next(interview);
		// The jump goes to 1103, so question 1102, which would come next by order, is skipped.
		assertTrue(title(interview).contains("The quota is full"));
	}

	@Test
	public void audioAnswerIsRecordedAndPlayed() throws Exception
	{
		seed("questions", "id", "995", "user_id", "1", "type", "0", "value", "Describe the house", "q_id", "100", "order", "0", "gallup_id", "A1");
		seed("response_item", "id", "2995", "q_id", "100", "qi_id", "995", "type", "4", "label", "Recording", "order", "1");
		QuestionnaireViewerDialog interview = personInterview("100");
		GeoIndexMediaRecorder recorder = find(interview.findViewById(R.questionnaires.layoutItems), GeoIndexMediaRecorder.class).get(0);
		// Child 0 toggles recording; the response row and its synchronization row exist as soon as
		// recording starts.
		recorder.getChildAt(0).performClick();
		assertTrue(recorder.isRecordingNow());
		long id = db.getIDLong("SELECT id FROM response WHERE isAudioVideo=1 AND ri_id=2995", new String[0]);
		assertEquals(1, db.getID("SELECT count(*) FROM synchronization WHERE table_name='response' AND element_id=" + id));
		recorder.getChildAt(0).performClick();
		assertFalse(recorder.isRecordingNow());
		recorder.getChildAt(1).performClick();
		ListView recordings = (ListView) ShadowDialog.getLatestDialog().findViewById(R.media_player.listView1);
		assertEquals(1, recordings.getCount());
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer that gets created is collected, so the test can prove that none was
		// made while the file was missing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// with no audio folder, and then with only another recording's file (its id starts alike), the file is offered for download
		File folder = new File(GeoIndexMediaController.getInstance().getRootAudioFolder());
		folder.delete();
		click(recordings, 0);
		button(DialogInterface.BUTTON_NEGATIVE);
		folder.mkdirs();
		new FileOutputStream(new File(folder, id + "2.amr")).close();
		click(recordings, 0);
		// A file whose name only starts with the recording's id does not count, so the same
		// not-found dialog is shown again.
		assertEquals(activity.getString(R.string.file_not_found), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		button(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, players.size());
		// the device's recorder writes the file; Robolectric's MediaRecorder does not
		File file = new File(GeoIndexMediaController.getInstance().getRootAudioFolder() + id + ".amr");
		new FileOutputStream(file).close();
		// Media info with a duration of 1000 and a preparation delay of 0 lets the shadow player
		// prepare and start at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		click(recordings, 0);
		assertTrue(players.get(0).isPlaying());
	}

	/** Logs interviewer1 in, picks the project and selects the task as a user does: Select, then TaskInfo's Select. */
	private void selectTask(String project, long taskId) throws Exception
	{
		// A fresh activity is started on every call, after the test has finished editing the
		// store.
		activity = startApp();
		loginOnline("interviewer1", "secret1");
		db = new DataBaseHelper(activity, MainApp.DB_NAME);
		ListView projects = (ListView) activity.findViewById(R.main.listViewProjects);
		// Every project whose first label starts with the given name is clicked, not only the
		// first match.
		for (int i = 0; i < projects.getCount(); i++)
			if (((MultiLineListItem) projects.getItemAtPosition(i)).getLabels()[0].startsWith(project))
				click(projects, i);
		ListView tasks = (ListView) activity.findViewById(R.main.listViewTasks);
		for (int i = 0; i < tasks.getCount(); i++)
			if (((MultiLineListItem) tasks.getItemAtPosition(i)).getId().equals("" + taskId))
				click(tasks, i);
		for (int i = 0; i < 2; i++)
		{
			// Each round expects the latest dialog to have a select button; idle lets the first
			// dialog open the next one before the second round.
			ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
			idle();
		}
	}

	/**
	 * A new open task of the household survey, whose person-level questionnaire is made qsQId, is
	 * selected and a person is added: the person's interview.
	 */
	private QuestionnaireViewerDialog personInterview(String qsQId) throws Exception
	{
		// The store is changed before selectTask, so the app reads this questionnaire id when it
		// logs in.
		HostMainApp.server.getStore().find("projects", "id", "1").put("qs_q_id", qsQId);
		// seed returns the store's id for the new row, which selectTask then looks for in the task
		// list.
		task = seed("tasks", "address_id", "2", "project_id", "1", "user_creator", "1", "is_closed", "0");
		selectTask("Household survey", task);
		// The latest dialog must be the quota selection; any other dialog throws
		// ClassCastException here.
		selection = (QuotaPersonSelectionApp) ShadowDialog.getLatestDialog();
		return newPerson();
	}

	private QuestionnaireViewerDialog newPerson()
	{
		selection.findViewById(R.id.btNewPerson).performClick();
		return questionnaire();
	}

	/** The questionnaire dialog just opened, once its first screen is built (a second after it shows). */
	private static QuestionnaireViewerDialog questionnaire()
	{
		idle();
		// idle alone runs only what is due now, so the clock is moved on by a second so that the
		// delayed first screen gets built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shown(QuestionnaireViewerDialog.class);
	}

	/** The dialog of the type shown last. */
	private static <T> T shown(Class<T> type)
	{
		// Every shown dialog is scanned and the last match is kept; if nothing matches, null is
		// returned.
		T found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (type.isInstance(d))
				found = type.cast(d);
		return found;
	}

	private static void next(QuestionnaireViewerDialog dialog)
	{
		// The looper is run after the click so that what Next posts is done before the test reads
		// the screen.
		dialog.findViewById(R.questionnaires.btNext).performClick();
		idle();
	}

	/** Types into the screen's text field; the answer is stored when the field loses its focus. */
	private static void type(QuestionnaireViewerDialog dialog, String text)
	{
		EditText editText = find(dialog.findViewById(R.questionnaires.layoutItems), EditText.class).get(0);
		// The field takes focus first, so it has focus to lose when Next is pressed later.
		editText.requestFocus();
		editText.setText(text);
	}

	/** The question's text, as the title's web view shows it. */
	private static String title(QuestionnaireViewerDialog dialog)
	{
		// The question is loaded into the web view as HTML markup, so callers test it with
		// contains rather than equals.
		return shadowOf((WebView) ((ViewGroup) dialog.findViewById(R.questionnaires.layoutTitle)).getChildAt(0)).getLastLoadData().data;
	}

	/** The answer widgets (radio buttons, check boxes) of the screen shown. */
	private static List<CompoundButton> answers(QuestionnaireViewerDialog dialog)
	{
		return find(dialog.findViewById(R.questionnaires.layoutItems), CompoundButton.class);
	}

	/**
	 * Pre-order search: a view comes before its children, so the list follows layout order and
	 * index 0 is the first answer on the screen.
	 */
	private static <T> List<T> find(View view, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view))
			found.add(type.cast(view));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found.addAll(find(((ViewGroup) view).getChildAt(i), type));
		return found;
	}

	/** The stored answers of a task, in the questions' order. */
	private String values(long taskId)
	{
		String all = "";
		// Every value is followed by "|": no rows give "", and a null value adds "null|" through
		// string concatenation.
		for (Object[] row : db.selectOpenAndClose("SELECT value FROM response WHERE task_id=? ORDER BY qi_id, ri_id", new String[] { "" + taskId }))
			all += row[0] + "|";
		return all;
	}

	/** Presses a button of the latest alert. */
	private static void button(int which)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Runs the looper so that the alert hands its result to its listener before the test goes
		// on.
		idle();
	}
}
