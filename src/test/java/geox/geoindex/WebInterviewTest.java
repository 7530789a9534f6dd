/*
 * Drives whole interviews through the task list in a Robolectric-hosted app backed by the stub
 * server. Most tests first change the server's Store (preconditions, jumps, quotas, contact sheet
 * structure, resume points) and then log in so the phone downloads those rows. interview() opens
 * the web questionnaire, and js() calls the page's JSAndroid bridge as the page's script would.
 * page(), value() and list() then read the rendered HTML, the local database and the task lists.
 * Every action ends with idle(), which advances the main looper so posted UI work finishes before
 * the next assertion. The activity and db fields are set by interview() or directly by a test, and
 * the read helpers use whatever that call left.
 */
package geox.geoindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.dialogs.ContactSheetDialog;
import geox.geoindex.dialogs.ContactSheetViewerDialog;
import geox.geoindex.dialogs.EditDialog;
import geox.geoindex.dialogs.ImageGallery;
import geox.geoindex.dialogs.MinQCloser;
import geox.geoindex.dialogs.QuestionnaireDialog;
import geox.geoindex.dialogs.QuestionnaireViewerWithWebView;
import geox.geoindex.renderers.QuestionnaireRendererWithWebView;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.sync.SyncBase;
import geox.geoindex.utils.GeoxUtils;
import geox.geoindex.utils.media.InterviewMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The task's interview in the web view and what hangs on it, driven from the task list. */
public class WebInterviewTest extends AppTestBase
{
	/**
	 * Set each time the app is started. list() reads views from it, so it must be set before any
	 * list lookup.
	 */
	private GeoIndexMobileActivity activity;
	/**
	 * The database helper for the logged-in app. value() queries through it.
	 */
	private DataBaseHelper db;

	/** Job 1: the screens follow the jump, the range check and the grid; answers are stored and journalled; the last question's set_task closes the task. */
	@Test
	public void answersAreStoredAndTheLastQuestionClosesTheTask() throws Exception
	{
		QuestionnaireViewerWithWebView viewer = interview("Household survey", false);
		assertTrue(page(viewer).contains("Q1. Field Agency: Do you own a car?"));
		// The base URL that the questionnaire HTML was loaded with.
		String base = shadowOf(viewer.getActWebView()).getLastLoadDataWithBaseURL().baseUrl;
		assertTrue(base, base.startsWith("file:///" + activity.getFilesDir()) && new File(base.substring(8), "jquery.min.js").exists());
		// One answer triple of strings: question item 1001, response item 2002, value "2".
		js(viewer, "[[\"1001\",\"2002\",\"2\"]]");
		assertTrue(page(viewer).contains("Any comments?"));
		assertEquals("2", value("SELECT value FROM response WHERE task_id=1 AND qi_id=1001 AND ri_id=2002"));
		// The answer is journalled once, keyed by task 1 in element_id2.
		assertEquals("1", value("SELECT count(*) FROM synchronization WHERE table_name='response' AND element_id2=1 AND event_type=0"));
		js(viewer, "[[\"1003\",\"2006\",\"fine\"]]");
		js(viewer, "[[\"1004\",\"2007\",\"30\"]]");
		// The value 30 is outside the item's range of 1 to 20, so a toast repeats the value and
		// the range.
		assertEquals("30 " + activity.getString(R.string.is_out_of_range) + "(1 - 20)", ShadowToast.getTextOfLatestToast());
		// The rejected answer keeps the page on the same question.
		assertTrue(page(viewer).contains("How many people"));
		js(viewer, "[[\"1004\",\"2007\",\"3\"]]");
		assertTrue(page(viewer).contains("Public transport"));
		js(viewer, "[[\"1006\",\"2008\",\"1\"],[\"1007\",\"2010\",\"3\"]]");
		assertTrue(page(viewer).contains("Thank you for your time."));
		// An empty answer list on the last screen asks for confirmation to close the task.
		js(viewer, "[]");
		yes();
		assertEquals("1|1", value("SELECT is_closed || '|' || successfull FROM tasks WHERE id=1"));
		// The closing try has a negative id because it was made on the phone.
		assertEquals("-2|1", value("SELECT contact_sheet_item_id || '|' || contact_sheet_value FROM tasks_trying WHERE task_id=1 AND id<0"));
		// Closed tasks leave the task list.
		assertEquals(0, list(R.main.listViewTasks).getCount());
	}

	/** The page's JSON is taken only as string triples: other rows change no stored answer and the page stays; an accepted answer opens the question its precondition allows. */
	@Test
	public void pageHandsAnswersAsStringTriplesOnly() throws Exception
	{
		QuestionnaireViewerWithWebView viewer = interview("Household survey", false);
		// Numeric ids instead of strings are ignored, so nothing is stored.
		js(viewer, "[[1001,2001,\"1\"]]");
		assertEquals("0", value("SELECT count(*) FROM response WHERE task_id=1"));
		js(viewer, "[[\"1001\",\"2001\",\"1\"]]");
		assertTrue(page(viewer).contains("Which car brands have you owned?"));
		// prev with no answers goes back one screen.
		js(viewer, "prev", "[]");
		// The batch mixes a valid string triple with a numeric row. The whole batch is refused, so
		// the stored 2001 stays, 2002 is not saved, and the page stays on Q1.
		js(viewer, "[[\"1001\",\"2002\",\"2\"],[1001,2001,\"1\"]]");
		assertEquals("2001", value("SELECT group_concat(ri_id) FROM response WHERE task_id=1"));
		assertTrue(page(viewer).contains("Q1. Field Agency: Do you own a car?"));
	}

	/** A typed 'other' answer is shown again as text in its choice's and its checkbox's value. */
	@Test
	public void otherAnswersAreShownAgainAsText() throws Exception
	{
		// Adds an 'Other' response item to question item 1001, so a typed text can be stored as
		// its value.
		seed("response_item", "id", "2011", "q_id", "100", "qi_id", "1001", "type", "1", "label", "Other", "value", "3", "order", "3", "exclusive", "0", "check", "0", "rotation", "0");
		QuestionnaireViewerWithWebView viewer = interview("Household survey", false);
		// The text has an apostrophe and an angle bracket, to check HTML escaping.
		js(viewer, "[[\"1001\",\"2011\",\"O'Neil <b>\"]]");
		js(viewer, "prev", "[]");
		// Shown again, the text sits in the value attribute with both characters escaped as
		// entities.
		assertTrue(page(viewer).contains("type='radio' name='1001' value='O&#39;Neil &lt;b&gt;'"));
		js(viewer, "[[\"1001\",\"2001\",\"1\"]]");
		// The same check for a checkbox item, 2005, on question 1002.
		js(viewer, "[[\"1002\",\"2005\",\"O'Neil <b>\"]]");
		js(viewer, "prev", "[]");
		assertTrue(page(viewer).contains("type='checkbox' name='1002' value='O&#39;Neil &lt;b&gt;'"));
	}

	/** Changed answers hide the next question's item: its answer goes; a replaced answer the server holds is deleted there, a pending change of another table with its id stays. */
	@Test
	public void hiddenItemsLoseTheirAnswersAndOtherTablesKeepTheirChanges() throws Exception
	{
		Store store = HostMainApp.server.getStore();
		// Item 2006 of the comments question gets precondition 6001, so a changed answer can hide
		// it.
		store.find("response_item", "id", "2006").put("precondition", "6001");
		// Ties the server's response 1 to task 1, so login downloads it as an answer the server
		// already holds.
		store.find("response", "id", "1").put("task_id", "1");
		QuestionnaireViewerWithWebView viewer = interview("Household survey", false);
		// A pending addresses update with id 1, the same id as that response. It must survive the
		// response cleanup.
		sync(activity).insertSyncTable("addresses", 1, SyncBase.SQLEventTypes.UPDATE, true);
		js(viewer, "[[\"1001\",\"2001\",\"1\"]]");
		assertEquals("1", value("SELECT count(*) FROM synchronization WHERE table_name='addresses' AND element_id=1"));
		// Answering 1001 replaced the server-held response 1, which is journalled with event type
		// 2.
		assertEquals("1", value("SELECT count(*) FROM synchronization WHERE table_name='response' AND element_id=1 AND event_type=2"));
		// Moves forward and back so that question 1003 has a stored answer before Q1 is changed.
		js(viewer, "[[\"1002\",\"2003\",\"1\"]]");
		js(viewer, "prev", "[[\"1003\",\"2006\",\"fine\"]]");
		js(viewer, "prev", "[[\"1002\",\"2003\",\"1\"]]");
		// Changing Q1 to 2002 hides item 2006, so its stored answer on 1003 must be removed.
		js(viewer, "[[\"1001\",\"2002\",\"2\"]]");
		assertTrue(page(viewer).contains("Any comments?"));
		assertEquals("0", value("SELECT count(*) FROM response WHERE task_id=1 AND qi_id=1003"));
	}

	/** A grid row with items of its own is shown; a jump over the grid clears the rows that answer with the grid's items too. */
	@Test
	public void gridRowsWithOwnOrGridItemsAreShownAndCleared() throws Exception
	{
		Store store = HostMainApp.server.getStore();
		// Grid row 1007 gets a response item of its own, next to the grid's shared items.
		seed("response_item", "id", "2012", "q_id", "100", "qi_id", "1007", "type", "0", "label", "Good roads", "value", "1", "order", "1", "exclusive", "0", "check", "0", "rotation", "0");
		// A jump with no condition to 1008. Attached to 1004, it skips the grid.
		seed("jump", "id", "5002", "name", "Skip the grid", "user_id", "1", "q_id", "100", "jump_target", "1008");
		store.find("questions", "id", "1004").put("jump", "5002");
		// The interview resumes on the grid question 1005, with this history for going back.
		store.find("tasks", "id", "1").put("last_visibled_qi_id", "1005");
		store.find("tasks", "id", "1").put("questions_history", "1;1001;1003;1004;1005;");
		QuestionnaireViewerWithWebView viewer = interview("Household survey", false);
		assertTrue(page(viewer).contains("Good roads"));
		// Row 1006 answers with the grid item 2008, and row 1007 with its own item 2012.
		js(viewer, "prev", "[[\"1006\",\"2008\",\"1\"],[\"1007\",\"2012\",\"1\"]]");
		assertEquals("2", value("SELECT count(*) FROM response WHERE task_id=1 AND qi_id IN (1006, 1007)"));
		// Answering 1004 now takes jump 5002 over the grid to the closing screen.
		js(viewer, "[[\"1004\",\"2007\",\"3\"]]");
		assertTrue(page(viewer).contains("Thank you for your time."));
		// Both rows' answers are cleared, whichever kind of item they used.
		assertEquals("0", value("SELECT count(*) FROM response WHERE task_id=1 AND qi_id IN (1006, 1007)"));
	}

	/** An answer a grid row gave with a grid item that a changed answer has hidden since goes when the grid comes again. */
	@Test
	public void gridRowLosesTheAnswerOfAnItemHiddenSince() throws Exception
	{
		Store store = HostMainApp.server.getStore();
		// A third grid row, 1009, under grid question 1005.
		seed("questions", "id", "1009", "user_id", "1", "type", "5", "value", "Cycle paths", "q_id", "100", "order", "3", "parent", "1005", "line_count", "1", "response_rotatione", "0", "have_instruction", "0", "show_card", "0", "have_other", "0", "gallup_id", "Q5_3", "maxResponseCount", "0");
		// Grid item 2010 gets a precondition, so a later answer can hide it.
		store.find("response_item", "id", "2010").put("precondition", "6001");
		store.find("response", "id", "1").put("task_id", "1");
		store.find("tasks", "id", "1").put("last_visibled_qi_id", "1005");
		store.find("tasks", "id", "1").put("questions_history", "1;1001;1003;1004;1005;");
		QuestionnaireViewerWithWebView viewer = interview("Household survey", false);
		// Row 1009 answers with 2010 while that item is still visible.
		js(viewer, "prev", "[[\"1006\",\"2008\",\"1\"],[\"1007\",\"2008\",\"1\"],[\"1009\",\"2010\",\"5\"]]");
		js(viewer, "prev", "[]");
		js(viewer, "prev", "[]");
		// Changing Q1 hides 2010, but the row's answer stays until the grid is shown again.
		js(viewer, "[[\"1001\",\"2002\",\"2\"]]");
		js(viewer, "[[\"1003\",\"2006\",\"ok\"]]");
		assertEquals("1", value("SELECT count(*) FROM response WHERE task_id=1 AND qi_id=1009"));
		js(viewer, "[[\"1004\",\"2007\",\"3\"]]");
		// Reaching the grid again removes the answer given with the hidden item.
		assertTrue(page(viewer).contains("Cycle paths"));
		assertEquals("0", value("SELECT count(*) FROM response WHERE task_id=1 AND qi_id=1009"));
	}

	/** Jump and quota conditions keep every term: a projects term with an answer's, a tasks term counted per task, operands whose ids contain each other. */
	@Test
	public void conditionsKeepEveryTerm() throws Exception
	{
		Store store = HostMainApp.server.getStore();
		// The Q1 jump condition joins an answer term and a projects term, and both must be kept.
		store.find("jump", "id", "5001").put("jump_def", "2002 = '2' AND projects.id = 1");
		seed("jump", "id", "5003", "name", "Quota full", "user_id", "1", "q_id", "100", "jump_target", "1004");
		// A quota counting successful tasks whose jump 5003 leads to 1004. It is attached to
		// question 1002 below.
		seed("quota_def", "id", "8002", "project_id", "1", "q_id", "100", "quota_def", "COUNT(tasks.successfull = 1) > 0", "quota_name", "Done", "jump", "5003", "user_id", "1");
		store.find("questions", "id", "1002").put("quota", "8002");
		// Adds item 200 to question 1004. Its id is a prefix of 2007, so the condition below has
		// operands whose ids contain each other.
		seed("response_item", "id", "200", "q_id", "100", "qi_id", "1004", "type", "2", "label", "Children", "order", "2", "exclusive", "0", "check", "0", "rotation", "0");
		seed("jump", "id", "5004", "name", "Big household", "user_id", "1", "q_id", "100", "jump_def", "2007 + 200 > '4'", "jump_target", "1008");
		store.find("questions", "id", "1004").put("jump", "5004");
		QuestionnaireViewerWithWebView viewer = interview("Household survey", false);
		// Answer 2001 makes the 2002 term false, so no jump is taken and the car brands question
		// follows.
		js(viewer, "[[\"1001\",\"2001\",\"1\"]]");
		assertTrue(page(viewer).contains("Which car brands have you owned?"));
		// Reaching 1004 straight from 1002 shows the quota's jump 5003 was taken.
		js(viewer, "[[\"1002\",\"2003\",\"1\"]]");
		assertTrue(page(viewer).contains("How many people"));
		// 2007 gets 3 and 200 gets 2. Their sum of 5 exceeds 4, so jump 5004 leads to the closing
		// screen.
		js(viewer, "[[\"1004\",\"2007\",\"3\"],[\"1004\",\"200\",\"2\"]]");
		assertTrue(page(viewer).contains("Thank you for your time."));
	}

	/** Job 2: Back leads to the contact sheet; Refused (closeTask, a level below one whose id is lower than its parent's) closes the task and is recorded as its try. */
	@Test
	public void refusalOnTheContactSheetClosesTheTask() throws Exception
	{
		// A new contact sheet item 5 and its structure node under parent 11. Item 4's node is
		// moved under it, one level down.
		seed("contact_sheet_item", "id", "5", "name", "Declined", "value", "2", "closeTask", "0");
		seed("cs_item_struct", "id", "5", "cs_id", "1", "parent", "11", "item_order", "3", "cs_item_id", "5");
		HostMainApp.server.getStore().find("cs_item_struct", "id", "4").put("parent", "5");
		QuestionnaireViewerWithWebView viewer = interview("Household survey", false);
		// The page's back call opens the contact sheet viewer.
		js(viewer, "onBackPressedAfterJSCall", "[]");
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet instanceof ContactSheetViewerDialog);
		// Clicks through the levels by view id: 11, then 5, then the leaf 14.
		sheet.findViewById(11).performClick();
		sheet.findViewById(5).performClick();
		sheet.findViewById(14).performClick();
		yes();
		assertFalse(viewer.isShowing());
		assertEquals("1", value("SELECT is_closed FROM tasks WHERE id=1"));
		// The try records leaf 14 and its value 2.
		assertEquals("14|2", value("SELECT contact_sheet_item_id || '|' || contact_sheet_value FROM tasks_trying WHERE task_id=1 AND id<0"));
		// The new try is journalled for upload.
		assertEquals("1", value("SELECT count(*) FROM synchronization WHERE table_name='tasks_trying' AND element_id<0"));
		assertEquals(0, list(R.main.listViewTasks).getCount());
	}

	/** Closing as successful declined at the confirmation, Nobody at home on the contact sheet keeps the task open and not successful. */
	@Test
	public void declinedCloseLeavesTheTaskAsTheContactSheetSays() throws Exception
	{
		Map<String, String> task = HostMainApp.server.getStore().find("tasks", "id", "1");
		// Resumes the interview on its last question, 1008.
		task.put("last_visibled_qi_id", "1008");
		task.put("questions_history", "1;1001;1003;1004;1005;1008;");
		QuestionnaireViewerWithWebView viewer = interview("Household survey", false);
		// Finishing asks whether to close the task as successful, and the next line declines.
		js(viewer, "[]");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		// Back now opens the contact sheet, where item 12 is chosen.
		js(viewer, "onBackPressedAfterJSCall", "[]");
		ShadowDialog.getLatestDialog().findViewById(12).performClick();
		yes();
		assertFalse(viewer.isShowing());
		// The task stays open and not successful, as item 12 leaves it.
		assertEquals("0|0", value("SELECT is_closed || '|' || successfull FROM tasks WHERE id=1"));
		assertEquals("12", value("SELECT contact_sheet_item_id FROM tasks_trying WHERE task_id=1 AND id<0"));
	}

	/** Job 3: the EDIT form's fields, appointment, language and GPS coordinates are saved and journalled; Q_SET_CS records the try. */
	@Test
	public void editFormSavesRespondentAndAddress() throws Exception
	{
		Dialog edit = editForm();
		((EditText) edit.findViewById(R.edit.resp_first_name)).setText("Anna Maria");
		((EditText) edit.findViewById(R.edit.street)).setText("Petofi Sandor utca");
		// An appointment a week ahead, because one left at the current minute is refused.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 7);
		((DatePicker) edit.findViewById(R.edit.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		((Spinner) edit.findViewById(R.edit.resp_language)).setSelection(1);
		// Inverse geocoding opens with its own title and is cancelled before the GPS fix.
		edit.findViewById(R.edit.btStartInverseGeocoding).performClick();
		assertEquals(activity.getString(R.string.inverse_geocoding), shadowOf(edit).getTitle());
		edit.findViewById(R.edit.btCancelGeocoding).performClick();
		edit.findViewById(R.edit.btGetCoordinates).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(47.5);
		fix.setLongitude(19.25);
		fix.setAccuracy(8);
		// A simulated GPS fix fills the coordinate fields.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle(0);
		assertEquals("47.5", ((TextView) edit.findViewById(R.edit.lat)).getText().toString());
		// Confirming the form asks for a final confirmation, answered by yes().
		edit.findViewById(R.edit.btConfirm).performClick();
		idle(0);
		yes();
		// The spinner's second entry is stored as language 2. The task stays open.
		assertEquals("Anna Maria|2|0", value("SELECT resp_first_name || '|' || resp_language || '|' || is_closed FROM tasks WHERE id=1"));
		// Only the first ten characters, the date part of the formatted day, are compared, because
		// the time of day can differ.
		assertTrue(value("SELECT appointment FROM tasks WHERE id=1").startsWith(GeoxUtils.iso8601FormatGMT.format(day.getTime()).substring(0, 10)));
		assertEquals("Petofi Sandor utca|47.5|19.25", value("SELECT street || '|' || lat || '|' || lon FROM addresses WHERE id=1"));
		// One journal entry each for the task and the address.
		assertEquals("2", value("SELECT count(*) FROM synchronization WHERE (table_name='tasks' AND element_id=1) OR (table_name='addresses' AND element_id=1)"));
		// The try made by Q_SET_CS has item 0 and value 3.
		assertEquals("0|3", value("SELECT contact_sheet_item_id || '|' || contact_sheet_value FROM tasks_trying WHERE task_id=1 AND id<0"));
	}

	/** An appointment left at the current minute is refused and the form stays open. */
	@Test
	public void appointmentLeftAtNowIsRefused() throws Exception
	{
		Dialog edit = editForm();
		// The form still has the current time as its appointment.
		edit.findViewById(R.edit.btConfirm).performClick();
		assertEquals(activity.getString(R.string.bad_date), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isShowing());
	}

	/** Job 4: the psu's minimum reached, MinQCloser closes the ticked address and start point. */
	@Test
	public void minimumReachedClosesTheAddressAndItsStartPoint() throws Exception
	{
		Store store = HostMainApp.server.getStore();
		// A minimum of one interview per psu, so this single interview reaches it.
		store.find("psu", "id", "2").put("min_q_per_psu", "1");
		store.find("tasks", "id", "4").put("resp_first_name", "Csaba");
		// set_task 1 on question 1001 closes the task when it is answered.
		store.find("questions", "id", "1001").put("set_task", "1");
		QuestionnaireViewerWithWebView viewer = interview("Street sample", false);
		js(viewer, "[[\"1001\",\"2001\",\"1\"]]");
		// Confirms closing the task. MinQCloser opens next.
		yes();
		Dialog closer = ShadowDialog.getLatestDialog();
		assertTrue(closer instanceof MinQCloser);
		closer.findViewById(R.min_q_closer.cbCloseAddress).performClick();
		closer.findViewById(R.min_q_closer.cbCloseAddressStartPoint).performClick();
		closer.findViewById(R.min_q_closer.btConfirm).performClick();
		idle(0);
		// Address 5 and start point 1 are both closed.
		assertEquals("1|1", value("SELECT addresses.is_closed || '|' || address_start_point.is_closed FROM addresses, address_start_point WHERE addresses.id=5 AND address_start_point.id=1"));
		assertEquals("2", value("SELECT count(*) FROM synchronization WHERE (table_name='addresses' AND element_id=5) OR (table_name='address_start_point' AND element_id=1)"));
		// With them closed, the random-route address list is empty.
		assertEquals(0, list(R.main.listViewAddressesForRandomRoute).getCount());
	}

	/** Job 5: the interview resumes at its last question, shows its picture in the gallery; left with Nobody at home (task kept), its recording goes up with the try. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recordedInterviewIsUploadedAndQuestionPicturesShown() throws Exception
	{
		Store store = HostMainApp.server.getStore();
		Map<String, String> task = store.find("tasks", "id", "4");
		task.put("resp_first_name", "Csaba");
		task.put("last_visibled_qi_id", "1008");
		task.put("questions_history", "1;1001;1003;1004;1005;1008;");
		// This time the recording question is answered yes.
		QuestionnaireViewerWithWebView viewer = interview("Street sample", true);
		// A long press on the web view offers the question's pictures, and yes() opens the
		// gallery.
		shadowOf(viewer.getActWebView()).getOnLongClickListener().onLongClick(viewer.getActWebView());
		yes();
		Dialog gallery = ShadowDialog.getLatestDialog();
		assertTrue(gallery instanceof ImageGallery);
		assertEquals(1, ((Gallery) gallery.findViewById(R.id.gallery1)).getAdapter().getCount());
		// The picture was written to the questionnaire image folder.
		assertTrue(new File(QuestionnaireRendererWithWebView.rootQuestionnaireImageFolderPath + "logo.png").exists());
		gallery.findViewById(R.id.btBack).performClick();

		// Writes a small file under the name last_recorded_interview.amr in the recorder's audio
		// folder.
		String folder = InterviewMediaRecorder.getInstance(null).rootAudioFolder;
		FileOutputStream audio = new FileOutputStream(folder + "last_recorded_interview.amr");
		audio.write(new byte[] { 1, 2, 3 });
		audio.close();
		js(viewer, "onBackPressedAfterJSCall", "[]");
		// Contact sheet item 12 ends the visit but keeps the task.
		ShadowDialog.getLatestDialog().findViewById(12).performClick();
		yes();
		String tryId = value("SELECT id FROM tasks_trying WHERE task_id=4 AND contact_sheet_item_id=12 AND id<0");
		// The recording is packed as a zip named after the try's negative id.
		assertTrue(new File(folder + tryId + ".zip").exists());
		assertEquals(1, list(R.main.listViewTasks).getCount());

		// A manual sync, waited on until its progress dialog closes.
		menu(activity, R.menu_bar.force_sync);
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		String storedTry = store.find("tasks_trying", "task_id", "4").get("id");
		// The server's interview row points to the uploaded try and to task 4.
		assertEquals("4", store.find("interview", "task_trying_id", storedTry).get("task_id"));
		// Uploaded zips are removed from the audio folder.
		assertEquals(0, new File(folder).list((dir, name) -> name.endsWith(".zip")).length);
	}

	/** Job 6: the XML questionnaire yields its result XML and variables, keeps a ticked other answer and hands a chosen contact sheet entry's flags (one without a questionnaire does nothing on Next); the XML contact sheet opens a level, goes back, saves its edit step and exits with the item's action. */
	@Test
	public void xmlQuestionnaireAndContactSheetWork() throws Exception
	{
		activity = startApp();
		loginOnline("interviewer1", "secret1");
		db = new DataBaseHelper(activity, MainApp.DB_NAME);
		Properties datas = new Properties();
		// No questionnaire property, so Next does nothing and the dialog stays open.
		QuestionnaireDialog empty = new QuestionnaireDialog(activity, true, null, "Visit", datas, db);
		empty.show();
		empty.findViewById(R.questionnaires.btNext).performClick();
		assertTrue(empty.isShowing());
		empty.dismiss();
		// Three items: a choice whose 'Yes' goes on with jump_next, a checkbox list with an other
		// option, and a text item that ends with jump_nothing.
		datas.setProperty("questionnaire", "<root><header title='Home visit' formID='f1' description='d'/>"
				+ "<item title='Is anyone at home?' show_other_options='false' jump_value='' help_text='' jumpTitle='' jumpUID='' uid='q1' type_of_question='2' type_of_question_text='multiple_choice' variable='home'>"
				+ "<subitem label='Yes' uid='s1' jumpTitle='' jumpUID='' jump_value='jump_next' variable_value='1'/><subitem label='No' uid='s2' jumpTitle='' jumpUID='q9' jump_value='jump' variable_value='2'/></item>"
				+ "<item title='Pets' show_other_options='true' jump_value='jump_next' help_text='' jumpTitle='' jumpUID='' uid='q3' type_of_question='1' type_of_question_text='checkboxes' variable='pets'/>"
				+ "<item title='Name' show_other_options='false' jump_value='jump_nothing' help_text='' jumpTitle='' jumpUID='' uid='q2' type_of_question='0' type_of_question_text='text' variable='name'/></root>");
		// The contact sheet catalogue the questionnaire can point to by id.
		datas.setProperty("contact_sheet_xml_all", "<root><cs name='Refused' id='7' close_address='true' show_alert='false' action='refused'/></root>");
		QuestionnaireDialog questionnaire = new QuestionnaireDialog(activity, true, null, "Visit", datas, db);
		questionnaire.show();
		View items = questionnaire.findViewById(R.questionnaires.layoutItems);
		items.findViewWithTag("s1").performClick();
		questionnaire.findViewById(R.questionnaires.btNext).performClick();
		// Ticks the other option and types its text.
		items.findViewWithTag("other_answer").performClick();
		((EditText) items.findViewWithTag("other_answer_value")).setText("Cat");
		questionnaire.findViewById(R.questionnaires.btNext).performClick();
		// Going back to the previous screen must keep the other option ticked.
		questionnaire.findViewById(R.questionnaires.btPrevious).performClick();
		assertTrue(((CheckBox) items.findViewWithTag("other_answer")).isChecked());
		questionnaire.findViewById(R.questionnaires.btNext).performClick();
		assertEquals("Name", ((TextView) questionnaire.findViewById(R.questionnaires.lbTitle)).getText().toString());
		((EditText) items.findViewWithTag("q2")).setText("Eva");
		// The last item ends the questionnaire, and yes() confirms it.
		questionnaire.findViewById(R.questionnaires.btNext).performClick();
		yes();
		assertTrue(questionnaire.isConfirmed());
		String result = questionnaire.getDatas().getProperty("questionnaire_result_datas");
		assertTrue(result, result.contains("variable=\"home\" variable_value=\"1\"") && result.contains("variable=\"name\" variable_value=\"Eva\"")
				&& result.contains("variable=\"pets\" variable_value=\"Cat\""));
		assertTrue(questionnaire.getDatas().getProperty("questionnaire_result_xml").startsWith("<root><header title='Home visit'"));
		assertEquals("true", questionnaire.getDatas().getProperty("questionnaire_is_successfull"));
		// A questionnaire whose only choice asks for contact sheet entry 7.
		datas.setProperty("questionnaire", "<root><item title='Refused?' show_other_options='false' jump_value='' help_text='' jumpTitle='' jumpUID='' uid='r1' type_of_question='2' type_of_question_text='multiple_choice'>"
				+ "<subitem label='Yes' uid='r2' jumpTitle='' jumpUID='' jump_value='' set_task='show_contact_sheet' contact_sheet_id='7'/></item></root>");
		QuestionnaireDialog refused = new QuestionnaireDialog(activity, true, null, "Visit", datas, db);
		refused.show();
		refused.findViewById(R.questionnaires.layoutItems).findViewWithTag("r2").performClick();
		refused.findViewById(R.questionnaires.btNext).performClick();
		yes();
		// The chosen entry's id and its show_alert flag come from the catalogue.
		assertEquals("7|false", refused.getDatas().getProperty("contact_sheet_item_id") + "|" + refused.getDatas().getProperty("contact_sheet_item_show_alert"));

		// A two-level XML contact sheet. The leaf closes the task and opens the edit form for
		// resp_first_name.
		datas.setProperty("contact_sheet_xml", "<root><cs name='Contact' id='1' show_alert='false'><cs name='Refused' id='2' show_alert='false' action='refused' close='task' set_task='resp_first_name'/></cs></root>");
		// Task and address ids the edit form needs.
		datas.setProperty("task_id", "1");
		datas.setProperty("address_id", "1");
		ContactSheetDialog sheet = new ContactSheetDialog(activity, true, null, "Sheet", datas, db);
		sheet.show();
		ViewGroup level = (ViewGroup) sheet.findViewById(R.id.linearLayoutContent);
		// A parent item's label ends with "..." because it has children.
		assertEquals("Contact...", ((TextView) level.getChildAt(0)).getText().toString());
		sheet.findViewById(R.id.select).performClick();
		// Opening the parent and then Back returns to the first level.
		level.getChildAt(0).performClick();
		sheet.findViewById(R.id.back).performClick();
		assertEquals("Contact...", ((TextView) level.getChildAt(0)).getText().toString());
		level.getChildAt(0).performClick();
		// Choosing the leaf opens the edit form.
		level.getChildAt(0).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.edit.resp_first_name)).setText("Eva");
		edit.findViewById(R.edit.btConfirm).performClick();
		idle(0);
		yes();
		assertEquals("Eva", value("SELECT resp_first_name FROM tasks WHERE id=1"));
		assertTrue(sheet.isConfirmed() && !sheet.isShowing());
		// The leaf's action and close attribute come back as the exit code and close operation.
		assertEquals("refused|task", sheet.getDatas().getProperty("contact_sheet_exit_code") + "|" + sheet.getDatas().getProperty("contact_sheet_close_operation"));
	}

	/** Logs interviewer1 in, picks the project, selects its first task, answers the recording question and waits for the first screen. */
	private QuestionnaireViewerWithWebView interview(String project, boolean record) throws Exception
	{
		activity = startApp();
		loginOnline("interviewer1", "secret1");
		db = new DataBaseHelper(activity, MainApp.DB_NAME);
		ListView projects = list(R.main.listViewProjects);
		// Every project whose first label starts with the name is clicked, not only the first one.
		for (int i = 0; i < projects.getCount(); i++)
			if (((MultiLineListItem) projects.getItemAtPosition(i)).getLabels()[0].startsWith(project))
				click(projects, i);
		click(list(R.main.listViewTasks), 0);
		// Two selection dialogs in a row are confirmed before the recording question appears.
		ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
		idle(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
		idle(0);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.would_you_like_to_recording_interview), shadowOf(ask).getMessage().toString());
		ask.getButton(record ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		// A further second of looper time lets delayed rendering run.
		idle(1000);
		// The viewer is found among the shown dialogs, because other dialogs may have opened after
		// it.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof QuestionnaireViewerWithWebView && dialog.isShowing())
				return (QuestionnaireViewerWithWebView) dialog;
		throw new AssertionError("no interview");
	}

	/** The interview of the first Household survey task whose first question carries the EDIT form and Q_SET_CS: answered, the form opens. */
	private Dialog editForm() throws Exception
	{
		// Both set_task codes go on question 1001, so answering it opens the form.
		HostMainApp.server.getStore().find("questions", "id", "1001").put("set_task", "4;5");
		js(interview("Household survey", false), "[[\"1001\",\"2001\",\"1\"]]");
		Dialog edit = ShadowDialog.getLatestDialog();
		assertTrue(edit instanceof EditDialog);
		return edit;
	}

	/** What the page's jsNext (or another call) hands JSAndroid; a device's WebView offers the page only @JavascriptInterface methods. */
	private static void js(QuestionnaireViewerWithWebView viewer, String method, String json) throws Exception
	{
		// The object the viewer registered on its web view under the name JSAndroid.
		Object bridge = shadowOf(viewer.getActWebView()).getJavascriptInterface("JSAndroid");
		// getMethod finds only public methods taking one String, like the page's calls.
		Method call = bridge.getClass().getMethod(method, String.class);
		assertNotNull(method + " is hidden from the page", call.getAnnotation(JavascriptInterface.class));
		// Lets invoke succeed even if the bridge's class is not public.
		call.setAccessible(true);
		call.invoke(bridge, json);
		// Gives the page's posted work 800 ms of looper time.
		idle(800);
	}

	private static void js(QuestionnaireViewerWithWebView viewer, String json) throws Exception
	{
		// Plain answers go through the page's next call.
		js(viewer, "next", json);
	}

	private static String page(QuestionnaireViewerWithWebView viewer)
	{
		// The HTML most recently loaded into the web view, which is the current screen.
		return shadowOf(viewer.getActWebView()).getLastLoadDataWithBaseURL().data;
	}

	/** Presses Yes on the latest dialog. */
	private static void yes()
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	private String value(String sql)
	{
		// Returns the first column of the first row as text, or null when there are no rows.
		List<Object[]> rows = db.selectOpenAndClose(sql);
		return rows.isEmpty() ? null : String.valueOf(rows.get(0)[0]);
	}

	private ListView list(int id)
	{
		return (ListView) activity.findViewById(id);
	}

	private static void idle(long millis)
	{
		// Advances the main looper's clock and runs what is due. idle(0) runs only what is already
		// pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
