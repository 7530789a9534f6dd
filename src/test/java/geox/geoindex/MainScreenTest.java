/*
 * Exercises the main activity's pages after interviewer1 logs in and the seed data syncs. It
 * covers project choice, task buttons and sorting, start-point filtering, the next-address
 * choices, settings, the page chooser, crash reporting and leaving with back. Most tests start
 * from `inProject`, then act through the newest dialog with `press`, which clicks a button, lets
 * work settle and returns whatever dialog is newest. Extra rows are seeded before the app starts,
 * so the login's sync brings them in. List rows are read as `MultiLineListItem` labels, and dialog
 * texts through `texts`, which walks the whole view tree.
 */
package geox.geoindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import geox.geoindex.dialogs.DetailsDialog;
import geox.geoindex.dialogs.LoginDialog;
import geox.geoindex.dialogs.MiniLayouts;
import geox.geoindex.dialogs.TaskDetailsDialog;
import geox.geoindex.dialogs.TaskInfo;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.utils.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The main screen's jobs, driven through the main activity on the synced seed data. */
public class MainScreenTest extends AppTestBase
{
	@Test
	public void pickedProjectIsShownAndFollowed() throws Exception
	{
		GeoIndexMobileActivity activity = inProject("Household survey");
		// Picking a project flips the pager to child 1; the tasks menu then moves it to child 2.
		assertEquals(1, ((ViewFlipper) activity.findViewById(R.main.horizontalPager)).getDisplayedChild());
		assertEquals("Household survey (Budapest North)", text(activity.findViewById(R.main.project_name)));
		assertTrue(text(activity.findViewById(R.main.project_details)).contains("Address list survey"));
		assertTrue(text(activity.findViewById(R.main.project_p_target)).startsWith("Number of target interviews: 10"));
		ListView tasks = list(activity, R.main.listViewTasks);
		assertEquals(1, tasks.getCount());
		// the task's appointment and try icons stand in a column right of its text
		LinearLayout icons = (LinearLayout) ((ViewGroup) ((ViewGroup) tasks.getAdapter().getView(0, null, tasks)).getChildAt(0)).getChildAt(1);
		assertEquals(2 + "|" + LinearLayout.VERTICAL, icons.getChildCount() + "|" + icons.getOrientation());
		menu(activity, R.menu_bar.tasks);
		assertEquals(2, ((ViewFlipper) activity.findViewById(R.main.horizontalPager)).getDisplayedChild());
	}

	@Test
	public void taskButtonsLeadToHistoryDetailsAndTaskInfo() throws Exception
	{
		GeoIndexMobileActivity activity = inProject("Household survey");
		// The task row is clicked again before each `press`, since the list click opens the dialog
		// whose buttons `press` uses.
		click(list(activity, R.main.listViewTasks), 0);
		Dialog history = press(R.id.task_history);
		assertTrue(history instanceof TaskDetailsDialog);
		assertTrue(labels((ListView) history.findViewById(R.id.listViewTaskTryings), 0)[0].endsWith("Nobody at home"));
		assertTrue(text(history, R.id.textViewTaskDetails).contains(activity.getString(R.string.appointment) + ": 2030-"));
		click(list(activity, R.main.listViewTasks), 0);
		Dialog details = press(R.id.details);
		assertTrue(details instanceof DetailsDialog && texts(details.getWindow().getDecorView()).contains("Kovacs"));
		// Select on the details dialog opens `TaskInfo`; pressing select again there closes it.
		Dialog info = press(R.id.select);
		assertTrue(info instanceof TaskInfo);
		assertEquals("Anna", text(info, R.task_info.resp_first_name));
		assertTrue(text(info, R.task_info.appointment).startsWith("2030-"));
		press(R.id.select);
		assertFalse(info.isShowing());
	}

	@Test
	public void tasksAreSortedByTheChosenOrder() throws Exception
	{
		// A second open task on address 2, with a later appointment and a second phone number,
		// gives the sort orders two rows to tell apart.
		seed("tasks", "id", "7", "address_id", "2", "project_id", "1", "user_creator", "1", "is_closed", "0", "resp_last_name", "Acs", "resp_age", "20",
				"appointment", "2031-01-01 00:00:00", "phone_number_2", "06301234567");
		GeoIndexMobileActivity activity = inProject("Household survey");
		ListView tasks = list(activity, R.main.listViewTasks);
		// `firstByOrder` is indexed by spinner position. Order 0 and order 2 start with "Petofi
		// utca 14"; order 1 and order 3 start with "Petofi utca 12".
		String[] firstByOrder = { "Petofi utca 14", "Petofi utca 12", "Petofi utca 12", "Petofi utca 14" };
		for (int order : new int[] { 0, 1, 3, 2 })
		{
			sort(activity, order);
			assertTrue(labels(tasks, 0)[0].startsWith(firstByOrder[order]));
		}
		// Order 4 groups tasks under numbered headings: the first row starts with "1 --> ", and
		// the second is a "SEPARATOR" item.
		sort(activity, 4);
		assertTrue(labels(tasks, 0)[0].startsWith("1 --> Petofi utca 12"));
		assertEquals("SEPARATOR", ((MultiLineListItem) tasks.getItemAtPosition(1)).getId());
		String all = "";
		for (int i = 0; i < tasks.getCount(); i++)
			all += labels(tasks, i)[labels(tasks, i).length - 1] + "|";
		assertTrue(all.contains("; 06301234567"));
	}

	@Test
	public void startPointFilterKeepsItsTasksUntilCleared() throws Exception
	{
		// A new address in project 2 is assigned to interviewer1 with one open task, so "Street
		// sample" lists two tasks before filtering.
		long address = seed("addresses", "project_id", "2", "psu", "2", "street", "Tisza utca", "isadditional", "0", "is_closed", "0");
		seed("user_addresses", "user_id", "1", "address_id", "" + address);
		seed("tasks", "address_id", "" + address, "project_id", "2", "user_creator", "1", "is_closed", "0");
		GeoIndexMobileActivity activity = inProject("Street sample");
		assertEquals(2, list(activity, R.main.listViewTasks).getCount());
		click(list(activity, R.main.listViewAddressesForRandomRoute), 0);
		Dialog details = press(R.id.details);
		assertTrue(texts(details.getWindow().getDecorView()).contains("Start at the corner"));
		// Filtering from the start-point details jumps to the tasks page, shows the clear-filters
		// bar and narrows the list to one task; clearing hides the bar and brings back both.
		press(R.id.filter);
		assertEquals(2, ((ViewFlipper) activity.findViewById(R.main.horizontalPager)).getDisplayedChild());
		assertEquals(View.VISIBLE, activity.findViewById(R.main.layoutClearFilters).getVisibility());
		assertEquals(1, list(activity, R.main.listViewTasks).getCount());
		activity.findViewById(R.main.btClearFilters).performClick();
		assertEquals(View.GONE, activity.findViewById(R.main.layoutClearFilters).getVisibility());
		assertEquals(2, list(activity, R.main.listViewTasks).getCount());
	}

	@Test
	public void addressDetailsShowTheAddress() throws Exception
	{
		GeoIndexMobileActivity activity = inProject("Household survey");
		menu(activity, R.menu_bar.addresses);
		click(list(activity, R.main.listViewAddresses), 0);
		assertTrue(texts(press(R.id.details).getWindow().getDecorView()).contains("Bell 5"));
	}

	@Test
	public void singleFlatGetsAnAddressAndTaskThatAreUploaded() throws Exception
	{
		GeoIndexMobileActivity activity = inProject("Street sample");
		// The single-flat choice adds one address and one task, and "Karasz utca 2" becomes the
		// first start-point row.
		nextAddress(R.id.rbSingleFlat, activity, null);
		assertEquals(2, list(activity, R.main.listViewTasks).getCount());
		assertEquals(2, list(activity, R.main.listViewAddresses).getCount());
		assertTrue(labels(list(activity, R.main.listViewAddressesForRandomRoute), 0)[0].startsWith("Karasz utca 2"));
		menu(activity, R.menu_bar.force_sync);
		final Dialog progress = ShadowDialog.getLatestDialog();
		// The force-sync progress dialog must close before the server store is read, or the upload
		// may not have arrived.
		waitFor(() -> !progress.isShowing());
		Store store = HostMainApp.server.getStore();
		// The uploaded address is found by house number 2. Its task must be created by user 1, and
		// start point 1 must name it as its last created address.
		String id = store.find("addresses", "house_number", "2").get("id");
		assertEquals("1", store.find("tasks", "address_id", id).get("user_creator"));
		assertEquals(id, store.find("address_start_point", "id", "1").get("last_created_address"));
	}

	@Test
	public void severalFlatsShowTheChosenFlatThenGetATask() throws Exception
	{
		GeoIndexMobileActivity activity = inProject("Street sample");
		// A flat count of "0" keeps the selecting dialog open and shows a toast asking for the
		// number of flats.
		nextAddress(R.id.rbMultipleFlat, activity, "0");
		Dialog selecting = ShadowDialog.getLatestDialog();
		assertTrue(selecting.isShowing());
		assertEquals(activity.getString(R.string.please_give_number_of_flats), ShadowToast.getTextOfLatestToast());
		((EditText) selecting.findViewById(R.id.editTextNumberOfFlats)).setText("4");
		selecting.findViewById(R.id.select).performClick();
		idle();
		AlertDialog flat = (AlertDialog) ShadowDialog.getLatestDialog();
		// The chosen flat arrives as the alert's message; with 4 flats it must lie in 1..4.
		int number = Integer.parseInt(shadowOf(flat).getMessage().toString());
		assertTrue(number >= 1 && number <= 4);
		flat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, list(activity, R.main.listViewTasks).getCount());
	}

	@Test
	public void invalidAddressIsClosedAndAReserveOpened() throws Exception
	{
		// A reserve address (`isadditional` 1, group 1) is assigned to interviewer1; before it is
		// used, only one address is listed.
		long reserve = seed("addresses", "project_id", "2", "psu", "2", "street", "Reserve utca", "group_id", "1", "isadditional", "1", "is_closed", "0");
		seed("user_addresses", "user_id", "1", "address_id", "" + reserve);
		GeoIndexMobileActivity activity = inProject("Street sample");
		assertEquals(1, list(activity, R.main.listViewAddresses).getCount());
		// Marking the address invalid leaves one task and adds the reserve to the address list, in
		// either position.
		nextAddress(R.id.rbInvalidAddress, activity, null);
		assertEquals(1, list(activity, R.main.listViewTasks).getCount());
		ListView addresses = list(activity, R.main.listViewAddresses);
		assertEquals(2, addresses.getCount());
		assertTrue(labels(addresses, 0)[0].startsWith("Reserve utca") || labels(addresses, 1)[0].startsWith("Reserve utca"));
	}

	@Test
	public void settingsAreKeptAndShown() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		// The login dialog shown at start is held here, because the Android-ID dialog takes the
		// newest-dialog slot before the login is done.
		LoginDialog loginDialog = (LoginDialog) ShadowDialog.getLatestDialog();
		menu(activity, R.menu_bar.redefine_android_id);
		Dialog idDialog = ShadowDialog.getLatestDialog();
		((EditText) idDialog.findViewById(R.id.editTextAndroidID)).setText("tablet-42");
		idDialog.findViewById(R.id.btChange).performClick();
		assertEquals("tablet-42", activity.getSharedPreferences("ANDROID_ID", 0).getString("ANDROID_ID", ""));
		// The new ID is expected both in the "ANDROID_ID" preferences and in `MainApp.IMEI`.
		assertEquals("tablet-42", MainApp.IMEI);

		login(loginDialog, "interviewer1", "secret1", false);
		waitFor(() -> !loginDialog.isShowing());
		pick(activity, "Household survey");
		menu(activity, R.menu_bar.change_lang);
		Dialog langDialog = ShadowDialog.getLatestDialog();
		// The language list is the dialog's first content child; item 6 must store "hu" and turn
		// task labels into Hungarian.
		click((ListView) ((ViewGroup) langDialog.findViewById(android.R.id.content)).getChildAt(0), 6);
		idle();
		assertEquals("hu", activity.getSharedPreferences("geoindexuserdatas", 0).getString("actual_lang_code", ""));
		assertTrue(labels(list(activity, R.main.listViewTasks), 0)[1].contains("Nincs otthon senki"));

		menu(activity, R.menu_bar.change_font_size);
		Dialog fontDialog = ShadowDialog.getLatestDialog();
		fontDialog.findViewById(R.id.rb30dip).performClick();
		fontDialog.cancel();
		idle();
		ListView projects = list(activity, R.main.listViewProjects);
		TextView projectName = (TextView) ((ViewGroup) ((ViewGroup) projects.getAdapter().getView(0, null, projects)).getChildAt(0)).getChildAt(0);
		// The project name size is checked as 34 dp in pixels: at density 1.0 that is 34.0, at 2.0
		// it is 68.0, within 0.01.
		assertEquals(34 * activity.getResources().getDisplayMetrics().density, projectName.getTextSize(), 0.01);
	}

	@Test
	public void screenChooserShowsThePickedPage() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		// The search key opens `MiniLayouts` with five page pictures; clicking index 3 must show
		// pager child 3.
		activity.onSearchRequested();
		MiniLayouts chooser = (MiniLayouts) ShadowDialog.getLatestDialog();
		ViewGroup pictures = (ViewGroup) chooser.findViewById(R.mini_layouts.linear_layout);
		assertEquals(5, pictures.getChildCount());
		pictures.getChildAt(3).performClick();
		idle();
		assertEquals(3, ((ViewFlipper) activity.findViewById(R.main.horizontalPager)).getDisplayedChild());
	}

	@Test
	public void unhandledErrorIsReportedByMail() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "secret1");
		// An uncaught exception on a separate thread must start `ErrorReporter` with user,
		// location and time, and kill the process.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("broken list");
		});
		thread.start();
		// `join` makes sure the thread has died before the started activity is read.
		thread.join();
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(ErrorReporter.class.getName(), report.getComponent().getClassName());
		assertEquals("interviewer1", report.getStringExtra("error_user"));
		assertTrue(report.getStringExtra("error_location").contains("MainScreenTest"));
		assertTrue(report.getStringExtra("error_time").length() > 0);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		ErrorReporter reporter = Robolectric.buildActivity(ErrorReporter.class, report).setup().get();
		reporter.findViewById(R.error_reporter.send_report).performClick();
		Intent mail = shadowOf(reporter).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("broken list"));
		// The mail body ends with a checksum line. Everything before the last "\r\n_" is
		// Base64-encoded with the app's `Base64`, then hashed with SHA-1. The 20-byte digest is
		// printed as 40 hex digits with leading zeros, which must equal the text after the last
		// newline.
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(Base64.encodeString(text.substring(0, text.lastIndexOf("\r\n_"))).getBytes());
		assertEquals(String.format("%040x", new BigInteger(1, sha1)), text.substring(text.lastIndexOf('\n') + 1));
	}

	@Test
	public void backTwiceExits() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		// The first back press only shows the toast; the second finishes the activity.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/** Logs interviewer1 in (which syncs) and picks the project whose name starts so. */
	private GeoIndexMobileActivity inProject(String name) throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "secret1");
		pick(activity, name);
		return activity;
	}

	/**
	 * Clicks every project whose first label starts with the name; with no match nothing is
	 * clicked, and with several each is clicked in turn.
	 */
	private static void pick(GeoIndexMobileActivity activity, String name)
	{
		ListView projects = list(activity, R.main.listViewProjects);
		for (int i = 0; i < projects.getCount(); i++)
			if (labels(projects, i)[0].startsWith(name))
				click(projects, i);
	}

	/** From the first start point: Select, the given choice (and flat count), then Select. */
	private static void nextAddress(int choice, GeoIndexMobileActivity activity, String flats)
	{
		// Always starts from the first start point; a null flat count leaves that field untouched.
		click(list(activity, R.main.listViewAddressesForRandomRoute), 0);
		Dialog selecting = press(R.id.select);
		selecting.findViewById(choice).performClick();
		if (flats != null)
			((EditText) selecting.findViewById(R.id.editTextNumberOfFlats)).setText(flats);
		selecting.findViewById(R.id.select).performClick();
		idle();
	}

	private static void sort(GeoIndexMobileActivity activity, int order)
	{
		((Spinner) activity.findViewById(R.main.spinnerSortTasks)).setSelection(order);
		idle();
	}

	/** Presses a button of the latest dialog and returns the dialog shown then. */
	private static Dialog press(int buttonId)
	{
		// If the click opens nothing new, the returned dialog is the one just pressed.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static ListView list(GeoIndexMobileActivity activity, int id)
	{
		return (ListView) activity.findViewById(id);
	}

	private static String[] labels(ListView listView, int position)
	{
		// Assumes every item is a `MultiLineListItem`; any other item type throws
		// `ClassCastException`.
		return ((MultiLineListItem) listView.getItemAtPosition(position)).getLabels();
	}

	/** All texts of a view tree, one after the other. */
	private static String texts(View view)
	{
		// Pre-order walk: a `TextView` adds its text and a space, then each child of a `ViewGroup`
		// adds its own; buttons and edit fields count as `TextView`s here.
		String all = view instanceof TextView ? ((TextView) view).getText() + " " : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			all += texts(((ViewGroup) view).getChildAt(i));
		return all;
	}
}
