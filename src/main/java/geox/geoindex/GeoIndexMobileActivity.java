/*
 * The main screen of a field-survey app: five list pages (projects, project details, tasks,
 * addresses, start points) in a ViewFlipper, kept in step with a footer radio group, the options
 * menu and a picture chooser on the search key. onCreate builds the database helper, renderers,
 * Sync and RouteManager in that order, then refreshScreens fills the lists and the login dialog
 * opens. The selection fields (project, psu, group filter, sort key) feed refreshScreens, which
 * every change calls again. Tapping a row opens ItemSelectedDialog, and the cancel listeners below
 * act on its exit code: details, map, person selection, interview or a new route address. Each
 * local database write is followed by sync.insertSyncTable, so the change is queued for the next
 * sync.
 */
package geox.geoindex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cybeza.compability.ActionBarFragmentActivity;
import geox.geoindex.datas.MapOverlayPoint;
import geox.geoindex.datas.OfflineMapOverlayPoint;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.dialogs.AddressSelecting;
import geox.geoindex.dialogs.AndroidIDSettingsDialog;
import geox.geoindex.dialogs.ChangeLanguageDialog;
import geox.geoindex.dialogs.DetailsDialog;
import geox.geoindex.dialogs.FontSettingsDialog;
import geox.geoindex.dialogs.ItemSelect;
import geox.geoindex.dialogs.ItemSelectedDialog;
import geox.geoindex.dialogs.LoginDialog;
import geox.geoindex.dialogs.MapDataManagerDialog;
import geox.geoindex.dialogs.MinQCloser;
import geox.geoindex.dialogs.MiniLayouts;
import geox.geoindex.dialogs.QuestionnaireViewerWithWebView;
import geox.geoindex.dialogs.QuotaPersonSelectionApp;
import geox.geoindex.dialogs.SelectingPerson;
import geox.geoindex.dialogs.TaskDetailsDialog;
import geox.geoindex.dialogs.TaskInfo;
import geox.geoindex.gps.RouteManager;
import geox.geoindex.renderers.ScreensRenderers;
import geox.geoindex.renderers.adapters.MultilineListAdapter;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.sync.Sync;
import geox.geoindex.sync.SyncBase;
import geox.geoindex.users.UserState;
import geox.geoindex.utils.Consts;
import geox.geoindex.utils.GeoxUtils;
import geox.geoindex.utils.media.GeoIndexMediaController;
import geox.geoindex.utils.media.InterviewMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * The main screen: five pages (projects, project details, tasks, addresses, start points) in
 * horizontalPager, switched by the footer's radio buttons.
 */
public class GeoIndexMobileActivity extends ActionBarFragmentActivity
{
	private static final String TAG = "geoindex";
	/** Set by the sync threads when the app goes offline; shown until the app is online again. */
	public static String offlineErrorMsg = null;
	/**
	 * Set in onCreate to the activity created last; getInstance returns null until the first
	 * onCreate runs.
	 */
	private static GeoIndexMobileActivity instance = null;

	/**
	 * Stays null if opening the database throws, because onCreate only logs that IOException.
	 */
	private DataBaseHelper dbHelper = null;
	private GeoxUtils geoxUtils = null;
	private ScreensRenderers screensRenderers = null;
	/**
	 * Child i of the pager is page i and matches child i of radioGroupFooter; showPage and the
	 * radio listener rely on that shared order.
	 */
	private ViewFlipper horizontalPager = null;
	private RadioGroup radioGroupFooter = null;
	private TextView textViewStatusBar = null;
	private Sync sync = null;
	private RouteManager routeManager = null;
	/**
	 * Non-null only while a forced sync runs, so the handler updates progress only during that
	 * time.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Null until a project row is picked; while it is null, refreshScreens fills only the projects
	 * list and the details page.
	 */
	private String selProjectId = null;
	private String selPsu = null;
	/**
	 * The group_id of a start point chosen with Filter; null means no filter. A new project pick
	 * or the clear-filters button resets it.
	 */
	private String taskGroupFilter = null;
	/**
	 * The id of the sort spinner's selected item, passed unchanged to the tasks renderer.
	 */
	private String sortFilter = Consts.SORT_TASKS_BY_NAME;
	/**
	 * Time in milliseconds of the last Back press that showed the exit toast; onBackPressed
	 * compares against it.
	 */
	private long lastBackPressed = 0;

	public static GeoIndexMobileActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// instance is set before any dialog or thread can call getInstance, and setContentView
		// runs before every findViewById below.
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.main);
		try
		{
			dbHelper = new DataBaseHelper(this, MainApp.DB_NAME);
		} catch (IOException e)
		{
			Log.e(TAG, e.toString(), e);
		}
		// The renderers take dbHelper and geoxUtils, so both are created first.
		geoxUtils = new GeoxUtils(this);
		screensRenderers = new ScreensRenderers(dbHelper, geoxUtils, this);
		horizontalPager = (ViewFlipper) findViewById(R.main.horizontalPager);
		textViewStatusBar = (TextView) findViewById(R.main.textViewStatusBar);
		radioGroupFooter = (RadioGroup) findViewById(R.main.radioGroupFooter);
		// The checked button's index among the group's children is used as the page number. For
		// example, the third button gives index 2, which shows the tasks page.
		radioGroupFooter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				showPage(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		Spinner spinnerSortTasks = (Spinner) findViewById(R.main.spinnerSortTasks);
		// Each spinner item's id is a Consts sort key, and onItemSelected copies it into
		// sortFilter.
		spinnerSortTasks.setAdapter(new MultilineListAdapter(this, android.R.layout.simple_spinner_item, new MultiLineListItem[] {
				new MultiLineListItem(new String[] { getString(R.string.sort_by_name) }, Consts.SORT_TASKS_BY_NAME),
				new MultiLineListItem(new String[] { getString(R.string.sort_by_age) }, Consts.SORT_TASKS_BY_RESP_AGE),
				new MultiLineListItem(new String[] { getString(R.string.sort_by_address) }, Consts.SORT_TASKS_BY_ADDRESS),
				new MultiLineListItem(new String[] { getString(R.string.sort_by_appointment_date) }, Consts.SORT_TASKS_BY_APPOINTMENT),
				new MultiLineListItem(new String[] { getString(R.string.sort_by_categories) }, Consts.SORT_TASKS_BY_CATEGORIES) }, TypedValue.COMPLEX_UNIT_DIP, null));
		spinnerSortTasks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				sortFilter = ((MultiLineListItem) parent.getItemAtPosition(position)).getId();
				refreshScreens();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// Drops the group filter that a start point's Filter set, then rebuilds the lists without
		// it.
		findViewById(R.main.btClearFilters).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				taskGroupFilter = null;
				refreshScreens();
			}
		});
		// The media singletons keep this context and make their folders, which the sync lists.
		GeoIndexMediaController.getInstance(this);
		// Both media singletons are created with this activity's context here, so the later
		// getInstance(null) calls get these instances.
		InterviewMediaRecorder.getInstance(this);
		// Sync posts sync progress to the handler below. Sync must exist before the crash handler,
		// refreshScreens and the login dialog, since all of them call it.
		sync = new Sync(dbHelper, handler);
		// The listener may run on a sync thread, so the status line is updated through
		// runOnUiThread. Going online clears the stored offline reason.
		sync.setOnChangeSyncStateListener(new SyncBase.OnChangeSyncStateListener()
		{
			@Override
			public void onChangeSyncState(SyncBase.SyncState syncState)
			{
				if (syncState == SyncBase.SyncState.ONLINE_MODE)
					offlineErrorMsg = null;
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						showStatus();
					}
				});
			}
		});
		// Applies to every thread of the process: any exception that is not caught goes to
		// reportError, which ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable e)
			{
				reportError(thread, e);
			}
		});
		try
		{
			// If construction throws a RuntimeException, routeManager stays null. That is why
			// onDestroy checks it before stopping the GPS.
			routeManager = new RouteManager(this, dbHelper, sync);
			// With location off the route starts once it is turned on; the user is asked to turn it on.
			if (((LocationManager) getSystemService(LOCATION_SERVICE)).getBestProvider(new Criteria(), true) == null)
				Toast.makeText(this, getString(R.string.you_must_enabled_gps_for_use_this_program), Toast.LENGTH_LONG).show();
		} catch (RuntimeException e)
		{
			Log.e(TAG, e.toString(), e);
			Toast.makeText(this, getString(R.string.you_must_enabled_gps_for_use_this_program), Toast.LENGTH_LONG).show();
		}
		// The lists are filled before the login dialog opens, and again when that dialog closes.
		refreshScreens();
		showLoginDialog();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the sync threads and, if RouteManager was created, the GPS updates.
		sync.stop();
		if (routeManager != null)
			routeManager.stopGPS();
	}

	/** Progress of the sync threads. */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Sync messages carry the progress in arg1, the maximum in arg2 and the text in obj.
			// The maximum is set first, so a progress above the old maximum is not clipped. For
			// example, arg1=150 with arg2=200 would be cut to 100 if the old maximum of 100 were
			// still in place.
			if (msg.what == Consts.SET_PROGRESS_DIALOG_VALUE && progressDialog != null)
			{
				progressDialog.setMax(msg.arg2);
				progressDialog.setProgress(msg.arg1);
				// Adding the empty string turns a null obj into the text "null" instead of
				// throwing.
				progressDialog.setMessage(msg.obj + "");
			}
		}
	};

	private boolean isLoggedIn()
	{
		UserState state = sync.getActUser().getUserState();
		// A user with a pending update is still logged in; every other state counts as logged out
		// for the menu and the status line.
		return state == UserState.LOGIN || state == UserState.HAS_NEW_UPDATE;
	}

	public void showLoginDialog()
	{
		// The close listener points Sync at this activity's handler again. It starts the update
		// only for a successful login whose user has a new version. It then rebuilds the menu, so
		// onCreateOptionsMenu picks the menu for the new login state, and refreshes the lists.
		LoginDialog loginDialog = new LoginDialog(this, true, new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				sync.setHandler(handler);
				if (((LoginDialog) dialog).getResultCode() == LoginDialog.LOGIN_OK
						&& sync.getActUser().getUserState() == UserState.HAS_NEW_UPDATE)
					installNewVersion();
				invalidateOptionsMenu();
				refreshScreens();
			}
		}, sync);
		loginDialog.show();
	}

	/** Fetches the newer version from the server and hands it to the system's installer. */
	private void installNewVersion()
	{
		Toast.makeText(this, getString(R.string.new_version_is_available_it_will_be_installed_now), Toast.LENGTH_LONG).show();
		new Thread()
		{
			public void run()
			{
				try
				{
					// Runs on its own thread so that the download does not block the UI. A null
					// result ends the thread without a message, and any exception is only logged.
					byte[] apk = sync.getNewVersion();
					if (apk == null)
						return;
					// The package is written to a fixed name under MainApp.PATH, replacing any
					// earlier download.
					final File file = new File(MainApp.PATH + "geoindex.apk");
					FileOutputStream out = new FileOutputStream(file);
					out.write(apk);
					out.close();
					// The installer is started from the UI thread after the file is completely
					// written and closed.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(Intent.createChooser(intent, getString(R.string.program_update)));
						}
					});
				} catch (Exception e)
				{
					Log.e(TAG, e.toString(), e);
				}
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Logged-in users get the working menu, everyone else the login menu; the global menu is
		// added in both cases.
		getMenuInflater().inflate(isLoggedIn() ? R.menu.main_menu : R.menu.login_menu, menu);
		getMenuInflater().inflate(R.menu.global_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.menu_bar.login:
			showLoginDialog();
			return true;
		case R.menu_bar.force_sync:
			// The dialog cannot be cancelled, so it stays until the sync thread finishes. The
			// UI-thread step then dismisses it and sets it back to null, which stops the handler
			// from updating it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(getString(R.string.synchronization));
			progressDialog.setMessage(getString(R.string.please_wait));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();
			new Thread()
			{
				public void run()
				{
					sync.syncAllDB();
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							progressDialog.dismiss();
							progressDialog = null;
							refreshScreens();
						}
					});
				}
			}.start();
			return true;
		case R.menu_bar.synch_state_online:
			// The state switches at once; the login runs on a thread because it needs the network.
			sync.setSyncState(SyncBase.SyncState.ONLINE_MODE);
			new Thread()
			{
				public void run()
				{
					// a fresh session; the server being unreachable sets the offline mode again
					sync.login();
				}
			}.start();
			return true;
		case R.menu_bar.synch_state_offline:
			sync.setSyncState(SyncBase.SyncState.OFFLINE_MODE);
			return true;
		case R.menu_bar.logout:
			// Logout runs off the UI thread. afterUserChange then goes back to the UI thread to
			// rebuild the menu and lists.
			new Thread()
			{
				public void run()
				{
					sync.logout();
					afterUserChange();
				}
			}.start();
			return true;
		case R.menu_bar.give_back_phone:
			new Thread()
			{
				public void run()
				{
					try
					{
						// Only a non-null answer from deleteLogedIn logs the user out and removes
						// the saved username and password. A failure is stored in offlineErrorMsg,
						// and the status line shows it while the app is offline.
						if (sync.deleteLogedIn() != null)
						{
							sync.logout();
							getSharedPreferences("geoindexuserdatas", MODE_PRIVATE).edit().remove("username").remove("password").commit();
						}
					} catch (Exception e)
					{
						Log.e(TAG, e.toString(), e);
						offlineErrorMsg = e.toString();
					}
					// Runs in every case, so the menu and lists always match the user state after
					// the attempt.
					afterUserChange();
				}
			}.start();
			return true;
		case R.id.map:
			// Needs a selected project. The user, project and psu are passed three times in a row,
			// one set for each part of the points query.
			if (selProjectId != null)
			{
				String userId = getActUserId();
				showMap(Consts.SQL_GET_MAP_POINTS_FOR_PROJECTS, new String[] { userId, selProjectId, selPsu, userId, selProjectId, selPsu, userId, selProjectId, selPsu });
			}
			return true;
		// These items show the same pages as the footer buttons; showPage also checks the matching
		// button.
		case R.menu_bar.changeProject:
			showPage(0);
			return true;
		case R.menu_bar.project_details:
			showPage(1);
			return true;
		case R.menu_bar.tasks:
			showPage(2);
			return true;
		case R.menu_bar.addresses:
			showPage(3);
			return true;
		case R.menu_bar.addresses_for_random_route:
			showPage(4);
			return true;
		case R.menu_bar.change_lang:
			// Both setting dialogs call refreshOnCancel when they close, so the lists are rebuilt
			// with the new setting.
			ChangeLanguageDialog changeLanguageDialog = new ChangeLanguageDialog(this);
			changeLanguageDialog.setOnCancelListener(refreshOnCancel);
			changeLanguageDialog.show();
			return true;
		case R.menu_bar.change_font_size:
			FontSettingsDialog fontSettingsDialog = new FontSettingsDialog(this);
			fontSettingsDialog.setOnCancelListener(refreshOnCancel);
			fontSettingsDialog.show();
			return true;
		case R.menu_bar.redefine_android_id:
			new AndroidIDSettingsDialog(this, dbHelper).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Rebuilds the screens after a setting dialog closes, so they show the new language or text size. */
	private DialogInterface.OnCancelListener refreshOnCancel = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			refreshScreens();
		}
	};

	/** The search key opens the screen chooser: a picture of each page; the picked one is shown. */
	@Override
	public boolean onSearchRequested()
	{
		// The five footer button ids, in page order; MiniLayouts gets them together with one
		// picture per page.
		int[] ids = { R.main.rbFooter1, R.main.rbFooter2, R.main.rbFooter3, R.main.rbFooter4, R.main.rbFooter5 };
		Bitmap[] pictures = new Bitmap[ids.length];
		// Pages that are not on display may not have been laid out. Each one is therefore measured
		// and laid out at the pager's size before it is drawn into its bitmap.
		int width = horizontalPager.getWidth();
		int height = horizontalPager.getHeight();
		for (int i = 0; i < ids.length; i++)
		{
			View page = horizontalPager.getChildAt(i);
			page.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			page.layout(0, 0, width, height);
			// Each ARGB_8888 picture uses 4 bytes per pixel. For example, a 480×800 pager needs
			// 1,536,000 bytes per page, about 7.7 MB for all five.
			pictures[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			page.draw(new Canvas(pictures[i]));
		}
		new MiniLayouts(this, true, new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// A negative selection means no page was picked, and the current page stays.
				int page = ((MiniLayouts) dialog).getSelectedItem();
				if (page >= 0)
					showPage(page);
			}
		}, pictures, ids).show();
		return true;
	}

	@Override
	public void onBackPressed()
	{
		// A second press within 2000 ms leaves. For example, presses at 10,000 and 11,500 ms exit,
		// while a press at 12,500 ms only shows the toast again and restarts the window.
		if (System.currentTimeMillis() - lastBackPressed < 2000)
		{
			super.onBackPressed();
			return;
		}
		lastBackPressed = System.currentTimeMillis();
		Toast.makeText(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
	}

	/**
	 * An error nothing handles: ErrorReporter shows it and mails it, then this process ends. It is
	 * started without a result, because a FragmentActivity refuses its request code
	 * (ACTIVITY_RESULT_ERROR_REPORTER is above 16 bits) and nothing reads the result.
	 */
	private void reportError(Thread thread, Throwable e)
	{
		// The full stack trace goes to the reporter as text, together with the top frame, the time
		// in GMT and the current user name.
		Log.e(TAG, e.toString(), e);
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		Intent intent = new Intent(this, ErrorReporter.class);
		intent.putExtra("error_message", trace.toString());
		// The first stack frame is where the exception was thrown. An empty trace falls back to
		// the thread's string form.
		intent.putExtra("error_location", String.valueOf(e.getStackTrace().length > 0 ? e.getStackTrace()[0] : thread));
		intent.putExtra("error_time", GeoxUtils.iso8601FormatGMT.format(new Date()));
		intent.putExtra("error_user", sync.getActUser().getUsername());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		// The process is killed right after the reporter is started, so the failed thread never
		// returns to the code that threw.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void afterUserChange()
	{
		// Called from worker threads, so the menu and list changes are posted to the UI thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				invalidateOptionsMenu();
				refreshScreens();
			}
		});
	}

	/** Shows page 0..4 of horizontalPager and checks its footer button. */
	public void showPage(int page)
	{
		// page must be 0 to 4. When the radio listener calls this, the button is already checked,
		// so the guard skips check(). This ends the loop between showPage and the listener after
		// one pass.
		horizontalPager.setDisplayedChild(page);
		View rb = radioGroupFooter.getChildAt(page);
		if (radioGroupFooter.getCheckedRadioButtonId() != rb.getId())
			radioGroupFooter.check(rb.getId());
	}

	private String getActUserId()
	{
		return sync.getActUser().getIdStr();
	}

	/** Fills the projects list and, once a project and psu are selected, the other lists. */
	public void refreshScreens()
	{
		// The projects list is filled first, because showProjectDetails and getSelectedProject
		// read its highlighted row.
		String userId = getActUserId();
		screensRenderers.setProjectScreen(selProjectId, selPsu, userId, (ListView) findViewById(R.main.listViewProjects), projectClick);
		showProjectDetails();
		if (selProjectId == null)
		{
			showStatus();
			return;
		}
		// Each button string is a |-separated list of the buttons the row dialog offers. Tasks use
		// both the group filter and the sort key, addresses only the filter, and start points
		// neither.
		screensRenderers.setTasksScreen(selProjectId, selPsu, userId, taskGroupFilter, sortFilter, (ListView) findViewById(R.main.listViewTasks), itemMenu("select|details|task_history|map|back", taskListener), findViewById(R.main.layoutClearFilters));
		screensRenderers.setAddressesScreen(selProjectId, selPsu, userId, taskGroupFilter, (ListView) findViewById(R.main.listViewAddresses), itemMenu("details|map|back", addressListener), findViewById(R.main.layoutClearFilters));
		screensRenderers.setAddressesStartPointScreen(selProjectId, selPsu, userId, (ListView) findViewById(R.main.listViewAddressesForRandomRoute), itemMenu("select|details|filter|map|back", startPointListener));
		showStatus();
	}

	/** A picked project and psu: the other pages follow it and the project-details page shows it. */
	private AdapterView.OnItemClickListener projectClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The project and psu come from the tapped row's props. The group filter is cleared,
			// since it came from the previous selection.
			Properties props = ((MultiLineListItem) parent.getItemAtPosition(position)).getProps();
			selProjectId = props.getProperty("project_id");
			selPsu = props.getProperty("psu_id");
			taskGroupFilter = null;
			refreshScreens();
			showPage(1);
		}
	};

	/** The project-details page: name, the rows of Consts.SQL_GET_PROJECT_DETAILST and the target line. */
	private void showProjectDetails()
	{
		// Without a highlighted row, the page shows the please-select text with empty details and
		// an empty target.
		String name = getString(R.string.please_select_projects);
		String target = "";
		StringBuilder details = new StringBuilder();
		ListView listViewProjects = (ListView) findViewById(R.main.listViewProjects);
		for (int i = 0; i < listViewProjects.getCount(); i++)
		{
			MultiLineListItem item = (MultiLineListItem) listViewProjects.getItemAtPosition(i);
			if (item.isHighlighted())
			{
				// Label 0 of a project row is its name and label 1 its target line.
				name = item.getLabels()[0];
				target = item.getLabels()[1];
				// The details query is keyed by the selected project and psu, not by the row's own
				// props. Each column becomes "label: value", with a null value shown as empty. For
				// example, ("Region", null) gives "Region: ".
				for (List<Object[]> row : dbHelper.selectOpenAndCloseWithTableNamesNoShort(Consts.SQL_GET_PROJECT_DETAILST, new String[] { selProjectId, selPsu }, null))
					for (Object[] column : row)
						details.append(geoxUtils.getExpandedString(column[0] + ": " + (column[1] == null ? "" : column[1])) + "\n");
			}
		}
		((TextView) findViewById(R.main.project_name)).setText(name);
		((TextView) findViewById(R.main.project_details)).setText(details.toString().trim());
		((TextView) findViewById(R.main.project_p_target)).setText(target);
	}

	/** A tapped row opens ItemSelectedDialog with the given buttons; the listener acts on the one pressed. */
	private AdapterView.OnItemClickListener itemMenu(final String buttons, final DialogInterface.OnCancelListener listener)
	{
		// One listener per list. The button string and cancel listener given here decide what the
		// row's dialog offers and who handles the choice.
		return new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The dialog gets the tapped row, its position and the list's view id. Later
				// dialogs read these back with getSelectedItem and getParentId.
				new ItemSelectedDialog(GeoIndexMobileActivity.this, true, listener, (MultiLineListItem) parent.getItemAtPosition(position), position, buttons, parent.getId(), null).show();
			}
		};
	}

	/** The buttons of a task's dialogs: Select shows TaskInfo, whose Select starts the interview. */
	private DialogInterface.OnCancelListener taskListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			// The same listener serves ItemSelectedDialog, TaskInfo and DetailsDialog, since each
			// is given "this". Select in the row dialog opens TaskInfo, and Select in TaskInfo
			// starts the interview.
			ItemSelect itemSelect = (ItemSelect) dialog;
			MultiLineListItem item = itemSelect.getListItem();
			switch (itemSelect.getResutDatas().getInt("exit_code"))
			{
			case ItemSelect.EXIT_CODE_SELECT:
				if (dialog instanceof TaskInfo)
					startTaskInterview(item);
				else
					new TaskInfo(GeoIndexMobileActivity.this, this, true, item, itemSelect.getSelectedItem(), itemSelect.getParentId(), item.getId(), dbHelper).show();
				break;
			case ItemSelect.EXIT_CODE_DETAILS:
				new DetailsDialog(GeoIndexMobileActivity.this, screensRenderers, true, this, true, false, Consts.SQL_GET_TASK_DETAILS, new String[] { item.getId() }, item, itemSelect.getSelectedItem(), itemSelect.getParentId()).show();
				break;
			case ItemSelect.EXIT_CODE_TASK_HISTORY:
				// The task history is looked up by the task id and the project_id from the row's
				// props.
				new TaskDetailsDialog(GeoIndexMobileActivity.this, dbHelper, item.getId(), item.getProps().getProperty("project_id")).show();
				break;
			case ItemSelect.EXIT_CODE_MAP:
				showOnMap(item);
				break;
			}
		}
	};

	private DialogInterface.OnCancelListener addressListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			// Only Details and Map are handled here, matching the "details|map|back" buttons of
			// the address rows.
			ItemSelect itemSelect = (ItemSelect) dialog;
			MultiLineListItem item = itemSelect.getListItem();
			switch (itemSelect.getResutDatas().getInt("exit_code"))
			{
			case ItemSelect.EXIT_CODE_DETAILS:
				new DetailsDialog(GeoIndexMobileActivity.this, screensRenderers, true, this, false, false, Consts.SQL_GET_ADDRESS_DETAILS, new String[] { item.getId() }, item, itemSelect.getSelectedItem(), itemSelect.getParentId()).show();
				break;
			case ItemSelect.EXIT_CODE_MAP:
				showOnMap(item);
				break;
			}
		}
	};

	/** A start point: Select asks for the next address, Filter keeps the tasks of its addresses. */
	private DialogInterface.OnCancelListener startPointListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			ItemSelect itemSelect = (ItemSelect) dialog;
			MultiLineListItem item = itemSelect.getListItem();
			switch (itemSelect.getResutDatas().getInt("exit_code"))
			{
			case ItemSelect.EXIT_CODE_SELECT:
				// The start point's props open the address entry; addressSelectingListener handles
				// what it returns.
				new AddressSelecting(GeoIndexMobileActivity.this, true, addressSelectingListener, item.getProps(), true).show();
				break;
			case ItemSelect.EXIT_CODE_DETAILS:
				new DetailsDialog(GeoIndexMobileActivity.this, screensRenderers, true, this, true, true, Consts.SQL_GET_START_POINT_DETAILS, new String[] { item.getId() }, item, itemSelect.getSelectedItem(), itemSelect.getParentId()).show();
				break;
			case ItemSelect.EXIT_CODE_FILTER:
				// The filter is the start point's group. The tasks and addresses lists are rebuilt
				// for that group, and the tasks page is shown.
				taskGroupFilter = item.getProps().getProperty("group_id");
				refreshScreens();
				showPage(2);
				break;
			case ItemSelect.EXIT_CODE_MAP:
				showOnMap(item);
				break;
			}
		}
	};

	private DialogInterface.OnCancelListener addressSelectingListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			AddressSelecting addressSelecting = (AddressSelecting) dialog;
			// Nothing is written unless the entry was confirmed. The invalid-address exit code
			// makes the new address invalid.
			if (addressSelecting.isConfirmed())
			{
				createNextAddress(addressSelecting.getDatas(), addressSelecting.getExitCode() == AddressSelecting.EXIT_CODE_INVALID_ADDRESS);
				refreshScreens();
			}
		}
	};

	/**
	 * The next address of a random route, from its start point's data (datas): the address, the
	 * start point's last created address and the user's link, journalled for the next sync. A
	 * valid address gets an open task; an invalid one is kept closed and a reserve takes its place:
	 * a reserve address of the start point's group, else one without a group, else a reserve start
	 * point.
	 */
	private void createNextAddress(Properties datas, boolean invalid)
	{
		String userId = getActUserId();
		String projectId = datas.getProperty("project_id");
		String psuId = datas.getProperty("psu_id");
		String startPointId = datas.getProperty("start_point_id");
		// Every field of the address comes from datas; the two numbers after userId are 0 and 1
		// for an invalid address, else 0. The new row's id links all the rows that follow.
		int addressId = dbHelper.execSQLAndGetLastRowID(Consts.SQL_CREATE_NEW_ADDRESS, new Object[] { datas.getProperty("country"), datas.getProperty("region"),
				datas.getProperty("settlement"), datas.getProperty("postal_code"), datas.getProperty("street"), datas.getProperty("house_number"),
				datas.getProperty("floor"), datas.getProperty("door_number"), datas.getProperty("lat"), datas.getProperty("lon"), datas.getProperty("group_id"),
				projectId, psuId, userId, 0, invalid ? 1 : 0, datas.getProperty("description"), datas.getProperty("type"),
				datas.getProperty("household_count"), datas.getProperty("flat_number"), datas.getProperty("settlement_type") });
		dbHelper.execSQL(Consts.SQL_TRIGGER_INSERT_ADDRESSES_1, addressId, startPointId);
		dbHelper.execSQL(Consts.SQL_TRIGGER_INSERT_ADDRESSES_3, userId, addressId);
		// The new address and the changed start point are both queued for the sync. startPointId
		// must be numeric text for Long.parseLong.
		sync.insertSyncTable("addresses", addressId, SyncBase.SQLEventTypes.INSERT, true);
		sync.insertSyncTable("address_start_point", Long.parseLong(startPointId), SyncBase.SQLEventTypes.UPDATE, true);
		if (!invalid)
		{
			// Only a valid address gets a task row, its user and project link, and a sync entry;
			// the method then ends.
			int taskId = dbHelper.execSQLAndGetLastRowID(Consts.SQL_TRIGGER_INSERT_ADDRESSES_2, new Object[] { addressId, projectId, 0, userId });
			dbHelper.execSQL(Consts.SQL_TRIGGER_INSERT_ADDRESSES_4, projectId, userId, taskId);
			sync.insertSyncTable("tasks", taskId, SyncBase.SQLEventTypes.INSERT, true);
			return;
		}
		// getID answers Integer.MIN_VALUE when it finds nothing. The reserve search therefore goes
		// on to the next kind until one is found. If none is found, nothing is opened.
		int reserveId = dbHelper.getID(Consts.SQL_GET_NEW_ADDITIONAL_ADDRESS_ID_WITH_GROUP, projectId, psuId, datas.getProperty("group_id"));
		if (reserveId == Integer.MIN_VALUE)
			reserveId = dbHelper.getID(Consts.SQL_GET_NEW_ADDITIONAL_ADDRESS_ID_WITHOUT_GROUP, projectId, psuId);
		if (reserveId != Integer.MIN_VALUE)
		{
			dbHelper.execSQL(Consts.SQL_OPEN_ADDITIONAL_ADDRESS, reserveId);
			sync.insertSyncTable("addresses", reserveId, SyncBase.SQLEventTypes.UPDATE, true);
			return;
		}
		int reserveStartPointId = dbHelper.getID(Consts.SQL_GET_NEW_ADDITIONAL_ADDRESSES_START_POINT_ID, projectId, psuId);
		if (reserveStartPointId != Integer.MIN_VALUE)
		{
			dbHelper.execSQL(Consts.SQL_OPEN_ADDITIONAL_ADDRESSES_START_POINT, reserveStartPointId);
			sync.insertSyncTable("address_start_point", reserveStartPointId, SyncBase.SQLEventTypes.UPDATE, true);
		}
	}

	/**
	 * Where the interview of a selected task starts: the project's person selection, if it has one.
	 * A task whose respondent is already named (was_selected_person) needs none; a project with a
	 * person-level questionnaire (qs_q_id) selects by quota, any other one among the household's
	 * persons. A selection that ends without a person closes the task as unsuccessful.
	 */
	private void startTaskInterview(MultiLineListItem item)
	{
		// The props are cloned, so adding address_id does not change the list row's own props.
		final Properties datas = (Properties) item.getProps().clone();
		// The address comes from the tasks table. If no row is found, getID's Integer.MIN_VALUE
		// becomes the text "-2147483648".
		datas.setProperty("address_id", "" + dbHelper.getID("SELECT address_id FROM tasks WHERE id=?", datas.getProperty("task_id")));
		Properties project = getSelectedProject();
		MultiLineListItem[] langItems = getLangItems(project.getProperty("languages"));
		// Only the exact text "false" asks for person selection; a missing property counts as
		// already selected.
		if (!"false".equals(datas.getProperty("was_selected_person")))
		{
			runTaskInterview(datas);
		} else if (Integer.parseInt(project.getProperty("qs_q_id")) > 0)
		{
			// Three outcomes: a confirmed successful quota selection starts the interview. A
			// confirmed failure closes the task as unsuccessful and queues it for sync. A cancel
			// changes nothing. Both of the last two refresh the lists.
			new QuotaPersonSelectionApp(this, true, new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					QuotaPersonSelectionApp selection = (QuotaPersonSelectionApp) dialog;
					if (selection.isConfirmed() && "true".equals(selection.getDatas().getProperty("successfull_quota_person_selection")))
					{
						runTaskInterview(selection.getDatas());
						return;
					}
					if (selection.isConfirmed())
					{
						dbHelper.execSQL("UPDATE tasks SET is_closed=1, successfull=0 WHERE id=?", datas.getProperty("task_id"));
						sync.insertSyncTable("tasks", Long.parseLong(datas.getProperty("task_id")), SyncBase.SQLEventTypes.UPDATE, true);
					}
					refreshScreens();
				}
			}, datas, sync, project, langItems, routeManager).show();
		} else
		{
			// The person selection uses the project's age limits, target population, questionnaire
			// and project id. A cancel only refreshes the lists.
			new SelectingPerson(this, true, new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					SelectingPerson selection = (SelectingPerson) dialog;
					if (selection.isConfirmed())
						runTaskInterview(selection.getDatas());
					else
						refreshScreens();
				}
			}, getString(R.string.selecting_person), datas, sync, Integer.parseInt(project.getProperty("adult_age")), Integer.parseInt(project.getProperty("project_max_age")),
					project.getProperty("project_target_population"), Integer.parseInt(project.getProperty("q_id")), Integer.parseInt(project.getProperty("project_id")), langItems,
					routeManager).show();
		}
	}

	/** The props of the highlighted row of the projects list: the project and psu being worked. */
	private Properties getSelectedProject()
	{
		// Returns the props of the first highlighted row, or null when no row is highlighted.
		ListView listViewProjects = (ListView) findViewById(R.main.listViewProjects);
		for (int i = 0; i < listViewProjects.getCount(); i++)
		{
			MultiLineListItem item = (MultiLineListItem) listViewProjects.getItemAtPosition(i);
			if (item.isHighlighted())
				return item.getProps();
		}
		return null;
	}

	/** One item per language id of the project's languages (separated by , or ;), named as the language table names it. */
	private MultiLineListItem[] getLangItems(String languages)
	{
		ArrayList<MultiLineListItem> items = new ArrayList<MultiLineListItem>();
		// For example, "1, 3;4" splits into "1", " 3" and "4", and these are trimmed before the
		// lookup. An id with no language row adds no item.
		for (String id : languages.split("[,;]"))
			for (Object[] row : dbHelper.selectOpenAndClose("SELECT id, name FROM language WHERE id=?", new String[] { id.trim() }))
				items.add(new MultiLineListItem(new String[] { "" + row[1] }, "" + row[0]));
		return items.toArray(new MultiLineListItem[items.size()]);
	}

	/**
	 * The task's own interview (the project's q_id) in the web view, offered to be recorded first;
	 * the viewer itself saves the answers, shows the contact sheet on Back and the EDIT form.
	 */
	private void runTaskInterview(final Properties datas)
	{
		final Properties project = getSelectedProject();
		// The selected project's end date goes into datas, so the viewer receives it together with
		// the task data.
		datas.setProperty("project_end_date", project.getProperty("project_end_date"));
		DialogInterface.OnClickListener start = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Both buttons go through this listener, so the questionnaire opens either way;
				// only Yes starts the recording.
				if (which == DialogInterface.BUTTON_POSITIVE)
					InterviewMediaRecorder.getInstance(GeoIndexMobileActivity.this).startRecord();
				// A cs_id of 0 is passed as Integer.MIN_VALUE, and any other value is passed
				// unchanged.
				int csId = Integer.parseInt(project.getProperty("cs_id"));
				new QuestionnaireViewerWithWebView(GeoIndexMobileActivity.this, interviewListener, getString(R.string.questionnaire),
						Integer.parseInt(project.getProperty("q_id")), Long.parseLong(datas.getProperty("task_id")), Integer.parseInt(project.getProperty("project_id")), sync, datas,
						csId == 0 ? Integer.MIN_VALUE : csId, getLangItems(project.getProperty("languages")), routeManager, 0L, false, false).show();
			}
		};
		// The dialog cannot be cancelled, so the user must answer Yes or No, and either answer
		// opens the questionnaire.
		new AlertDialog.Builder(this).setTitle(R.string.recording_interview).setMessage(R.string.would_you_like_to_recording_interview).setCancelable(false)
				.setPositiveButton(R.string.yes, start).setNegativeButton(R.string.no, start).show();
	}

	/**
	 * After the interview the recording stops. A confirmed end records the try the contact sheet
	 * or the questionnaire chose and keeps a successful close; the recording waits as <try id>.zip
	 * for the sync. Once the user's completed interviews reach the psu's minimum (else the
	 * project's), MinQCloser asks what to close.
	 */
	private DialogInterface.OnCancelListener interviewListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			QuestionnaireViewerWithWebView viewer = (QuestionnaireViewerWithWebView) dialog;
			Properties datas = viewer.getDatas();
			String taskId = datas.getProperty("task_id");
			// The recording is stopped on every close of the viewer, including when No was chosen.
			// The returned bytes are null-checked below.
			byte[] zip = InterviewMediaRecorder.getInstance(null).stopRecord();
			// A try is recorded only for a confirmed end with a chosen contact-sheet item. It is
			// linked to the route's last inserted point and to the current user.
			if (viewer.isConfirmed() && datas.getProperty("selected_contact_sheet_item_id") != null)
			{
				int tryingId = dbHelper.execSQLAndGetLastRowID(Consts.SQL_INSERT_TASKS_TRYING_WITH_USER_ID, new Object[] { Long.parseLong(taskId),
						datas.getProperty("selected_contact_sheet_item_id"), datas.getProperty("selected_contact_sheet_item_value"), routeManager.getLastInsertedID(),
						sync.getActUser().getId() });
				sync.insertSyncTable("tasks_trying", tryingId, SyncBase.SQLEventTypes.INSERT, true);
			}
			if (viewer.isConfirmed() && "close_successful".equals(datas.getProperty("edit_task_value")))
			{
				dbHelper.execSQL("UPDATE tasks SET successfull=1 WHERE id=?", taskId);
				sync.insertSyncTable("tasks", Long.parseLong(taskId), SyncBase.SQLEventTypes.UPDATE, true);
			}
			// The smallest negative try id of the task names the zip. For example, tries -1, -3
			// and 5 give "-3.zip" in the audio folder. When there is no negative id, the recording
			// is not saved.
			int tryingId = dbHelper.getID("SELECT min(id) FROM tasks_trying WHERE task_id=? AND id<0", taskId);
			if (zip != null && tryingId != Integer.MIN_VALUE)
			{
				try
				{
					FileOutputStream out = new FileOutputStream(InterviewMediaRecorder.getInstance(null).rootAudioFolder + tryingId + ".zip");
					out.write(zip);
					out.close();
				} catch (IOException e)
				{
					Log.e(TAG, e.toString(), e);
				}
			}
			String userId = getActUserId();
			// The psu's own minimum is used if it is set, else the project's. The counting below
			// uses the screen's selected project and psu.
			int target = dbHelper.getID("SELECT IFNULL(psu.min_q_per_psu, projects.min_q_per_project) FROM psu JOIN projects ON psu.project_id=projects.id WHERE projects.id=? AND psu.id=?",
					selProjectId, selPsu);
			// A task counts when it is successful and assigned to the user. It also needs a try by
			// the user with contact_sheet_value 1, at an address of this project and psu that
			// belongs to the user.
			int completed = dbHelper.getID("SELECT count(*) FROM tasks WHERE successfull=1 AND id IN (SELECT task_id FROM user_task WHERE user_id=?)"
					+ " AND id IN (SELECT task_id FROM tasks_trying WHERE user_id=? AND contact_sheet_value=1)"
					+ " AND address_id IN (SELECT id FROM addresses WHERE project_id=? AND psu=? AND id IN (SELECT address_id FROM user_addresses WHERE user_id=?))",
					userId, userId, selProjectId, selPsu, userId);
			// For example, with a minimum of 10 and 10 counted interviews, a confirmed end opens
			// MinQCloser; 9 counted interviews only refresh the lists.
			if (viewer.isConfirmed() && completed >= target)
				new MinQCloser(GeoIndexMobileActivity.this, true, true, true, true, getString(R.string.min_q_num_is_accomplished_what_would_you_like_doing),
						getString(R.string.confirm), datas, minQCloserListener).show();
			refreshScreens();
		}
	};

	/** MinQCloser's ticks close the task, its address and the start point the address came from; continuing closes nothing. */
	private DialogInterface.OnCancelListener minQCloserListener = new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			MinQCloser closer = (MinQCloser) dialog;
			// A cancelled closer changes nothing and does not refresh the lists.
			if (!closer.isConfirmed())
				return;
			String taskId = closer.getDatas().getProperty("task_id");
			String addressId = closer.getDatas().getProperty("address_id");
			if (closer.isCloseTask())
			{
				dbHelper.execSQL("UPDATE tasks SET is_closed=1 WHERE id=?", taskId);
				sync.insertSyncTable("tasks", Long.parseLong(taskId), SyncBase.SQLEventTypes.UPDATE, true);
			}
			if (closer.isCloseAddress())
			{
				dbHelper.execSQL("UPDATE addresses SET is_closed=1 WHERE id=?", addressId);
				sync.insertSyncTable("addresses", Long.parseLong(addressId), SyncBase.SQLEventTypes.UPDATE, true);
			}
			// The start point id is the address's group_id; getID gives Integer.MIN_VALUE when
			// there is none, and then nothing is closed.
			int startPointId = dbHelper.getID("SELECT group_id FROM addresses WHERE id=?", addressId);
			if (closer.isCloseAddressStartPoint() && startPointId != Integer.MIN_VALUE)
			{
				dbHelper.execSQL("UPDATE address_start_point SET is_closed=1 WHERE id=?", startPointId);
				sync.insertSyncTable("address_start_point", startPointId, SyncBase.SQLEventTypes.UPDATE, true);
			}
			refreshScreens();
		}
	};

	/** The map of a row: an address with its tasks, a task with its address, or the project's points. */
	private void showOnMap(MultiLineListItem item)
	{
		String userId = getActUserId();
		// A start-point row shows all of the project's points. A task row is mapped through its
		// address, and an address row uses its own id.
		if (item.getProps().getProperty("start_point_id") != null)
		{
			showMap(Consts.SQL_GET_MAP_POINTS_FOR_PROJECTS, new String[] { userId, selProjectId, selPsu, userId, selProjectId, selPsu, userId, selProjectId, selPsu });
			return;
		}
		String addressId = item.getId();
		if (item.getProps().getProperty("task_id") != null)
			addressId = "" + dbHelper.getID("SELECT address_id FROM tasks WHERE id=?", item.getId());
		// The address id and the user id go in twice, once for each part of the address query.
		showMap(Consts.SQL_GET_MAP_POINTS_FOR_ADDRESS, new String[] { addressId, userId, addressId, userId });
	}

	/** The FragmentActivity takes request codes of 16 bits only, so the offline map's code is cut to them. */
	private static final int REQUEST_OFFLINE_MAP = Consts.ACTIVITY_GEO_INDEX_OFFLINE_MAP & 0xffff;

	/**
	 * Asks for the online or the offline map and opens it with the points of sql (columns type,
	 * id, info, lat, lon, OPEN, address; type 0 address, 1 task, 2 start point).
	 */
	private void showMap(String sql, String[] params)
	{
		final ArrayList<MapOverlayPoint> points = new ArrayList<MapOverlayPoint>();
		final ArrayList<OfflineMapOverlayPoint> offlinePoints = new ArrayList<OfflineMapOverlayPoint>();
		// Markers are indexed [type][closed]: red for addresses, green for tasks, yellow for start
		// points. The second marker of each pair is used when the OPEN column is "1". type must be
		// 0 to 2, since it indexes both arrays.
		int[][] markers = { { R.drawable.redmarker, R.drawable.redmarker_inabled }, { R.drawable.greenmarker, R.drawable.greenmarker_inabled },
				{ R.drawable.yellowmarker, R.drawable.yellowmarker_inabled } };
		int[] titles = { R.string.address, R.string.task_details, R.string.random_route };
		for (HashMap<String, Object> row : dbHelper.selectOpenAndCloseWithTableNames(sql, params, null))
		{
			// Every column is read as a String and parsed here.
			int type = Integer.parseInt((String) row.get("type"));
			int closed = "1".equals(row.get("OPEN")) ? 1 : 0;
			String address = (String) row.get("address");
			String info = row.get("info") == null ? "" : geoxUtils.getExpandedString((String) row.get("info"));
			String[] infos = { getString(titles[type]), info.trim(), address.trim() };
			double lat = Double.parseDouble((String) row.get("lat"));
			double lon = Double.parseDouble((String) row.get("lon"));
			points.add(new MapOverlayPoint(lat, lon, address, markers[type][closed], (String) row.get("id"), infos[0], infos, closed, null));
			// Points at exactly (0, 0) are left out of the offline map only; the online map gets
			// every row.
			if (lat != 0 || lon != 0)
				offlinePoints.add(new OfflineMapOverlayPoint(lat, lon, address, markers[type][closed], (String) row.get("id"), infos[0], infos, closed));
		}
		new AlertDialog.Builder(this).setTitle(R.string.select_map).setItems(new String[] { getString(R.string.google_maps), getString(R.string.offline_map) },
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == 0)
						{
							// The online map uses its Consts code unchanged; the offline map uses
							// the code cut to 16 bits, together with the maps folder.
							startActivityForResult(new Intent(GeoIndexMobileActivity.this, GeoIndexMap.class).putExtra("overlays_point", points), Consts.ACTIVITY_GEO_INDEX_MAP);
						} else
						{
							startActivityForResult(new Intent(GeoIndexMobileActivity.this, GeoIndexOfflineMap.class).putExtra("overlays_point", offlinePoints)
									.putExtra("map_path", MainApp.PATH + MapDataManagerDialog.MAPS_FOLDER), REQUEST_OFFLINE_MAP);
						}
					}
				}).show();
	}

	/** A point picked on a map: its list is shown and the point's row selected, as if tapped. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The picked marker selects the page: green opens tasks, red opens addresses and any other
		// marker opens start points. This matches the marker table in showMap.
		if ((requestCode == Consts.ACTIVITY_GEO_INDEX_MAP || requestCode == REQUEST_OFFLINE_MAP) && resultCode == RESULT_OK)
		{
			int icon = data.getIntExtra("icon", 0);
			int page = (icon == R.drawable.greenmarker || icon == R.drawable.greenmarker_inabled) ? 2
					: (icon == R.drawable.redmarker || icon == R.drawable.redmarker_inabled) ? 3 : 4;
			ListView list = (ListView) findViewById(page == 2 ? R.main.listViewTasks : page == 3 ? R.main.listViewAddresses : R.main.listViewAddressesForRandomRoute);
			showPage(page);
			for (int i = 0; i < list.getCount(); i++)
			{
				// The picked point's id is compared with each row id. A match is selected and
				// clicked, which opens that row's dialog just like a tap.
				if (data.getStringExtra("id").equals(((MultiLineListItem) list.getItemAtPosition(i)).getId()))
				{
					list.setSelection(i);
					list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				}
			}
			return;
		}
		// Any other request goes to the base class, so FragmentActivity can pass it on to its
		// fragments.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** The status line: the user, the connection and, when the app went offline, the reason. */
	public void showStatus()
	{
		// A logged-out user sees only the login prompt; otherwise the line shows the user name and
		// the mode.
		String text = getString(R.string.please_login);
		if (isLoggedIn())
			text = sync.getActUser().getUsername() + " - " + getString(sync.getSyncState() == SyncBase.SyncState.ONLINE_MODE ? R.string.online_mode : R.string.offline_mode);
		// The stored reason is added only while the app is offline.
		if (offlineErrorMsg != null && sync.getSyncState() == SyncBase.SyncState.OFFLINE_MODE)
			text += " " + offlineErrorMsg;
		textViewStatusBar.setText(text);
	}

}
