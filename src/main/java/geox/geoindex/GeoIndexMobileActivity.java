package geox.geoindex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cybeza.compability.ActionBarFragmentActivity;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.dialogs.LoginDialog;
import geox.geoindex.gps.RouteManager;
import geox.geoindex.renderers.ScreensRenderers;
import geox.geoindex.utils.Consts;
import geox.geoindex.sync.Sync;
import geox.geoindex.sync.SyncBase;
import geox.geoindex.users.UserState;
import geox.geoindex.utils.GeoxUtils;
import geox.geoindex.utils.media.GeoIndexMediaController;
import geox.geoindex.utils.media.InterviewMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The main screen: five pages (projects, project details, tasks, addresses, start points) in
 * horizontalPager, switched by the footer's radio buttons.
 */
public class GeoIndexMobileActivity extends ActionBarFragmentActivity
{
	private static final String TAG = "geoindex";
	/** Set by the sync threads when the app goes offline; shown until the app is online again. */
	public static String offlineErrorMsg = null;
	private static GeoIndexMobileActivity instance = null;

	private DataBaseHelper dbHelper = null;
	private ScreensRenderers screensRenderers = null;
	private ViewFlipper horizontalPager = null;
	private RadioGroup radioGroupFooter = null;
	private TextView textViewStatusBar = null;
	private Sync sync = null;
	private RouteManager routeManager = null;
	private ProgressDialog progressDialog = null;

	private String selProjectId = null;
	private String selPsu = null;
	private String taskGroupFilter = null;
	private String sortFilter = Consts.SORT_TASKS_BY_NAME;

	public static GeoIndexMobileActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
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
		screensRenderers = new ScreensRenderers(dbHelper, new GeoxUtils(this), this);
		horizontalPager = (ViewFlipper) findViewById(R.main.horizontalPager);
		textViewStatusBar = (TextView) findViewById(R.main.textViewStatusBar);
		radioGroupFooter = (RadioGroup) findViewById(R.main.radioGroupFooter);
		radioGroupFooter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				showPage(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		// The media singletons keep this context and make their folders, which the sync lists.
		GeoIndexMediaController.getInstance(this);
		InterviewMediaRecorder.getInstance(this);
		sync = new Sync(dbHelper, handler);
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
		try
		{
			routeManager = new RouteManager(this, dbHelper, sync);
		} catch (RuntimeException e)
		{
			Log.e(TAG, e.toString(), e);
			Toast.makeText(this, getString(R.string.you_must_enabled_gps_for_use_this_program), Toast.LENGTH_LONG).show();
		}
		refreshScreens();
		showLoginDialog();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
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
			if (msg.what == Consts.SET_PROGRESS_DIALOG_VALUE && progressDialog != null)
			{
				progressDialog.setMax(msg.arg2);
				progressDialog.setProgress(msg.arg1);
				progressDialog.setMessage(msg.obj + "");
			}
		}
	};

	private boolean isLoggedIn()
	{
		UserState state = sync.getActUser().getUserState();
		return state == UserState.LOGIN || state == UserState.HAS_NEW_UPDATE;
	}

	public void showLoginDialog()
	{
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
					byte[] apk = sync.getNewVersion();
					if (apk == null)
						return;
					final File file = new File(MainApp.PATH + "geoindex.apk");
					FileOutputStream out = new FileOutputStream(file);
					out.write(apk);
					out.close();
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
						if (sync.deleteLogedIn() != null)
						{
							sync.logout();
							getSharedPreferences("geoindexuserdatas", 0).edit().remove("username").remove("password").commit();
						}
					} catch (Exception e)
					{
						Log.e(TAG, e.toString(), e);
						offlineErrorMsg = e.toString();
					}
					afterUserChange();
				}
			}.start();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void afterUserChange()
	{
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
		String userId = getActUserId();
		screensRenderers.setProjectScreen(selProjectId, selPsu, userId, (ListView) findViewById(R.main.listViewProjects), null);
		if (selProjectId == null)
		{
			showStatus();
			return;
		}
		screensRenderers.setTasksScreen(selProjectId, selPsu, userId, taskGroupFilter, sortFilter, (ListView) findViewById(R.main.listViewTasks), null, findViewById(R.main.layoutClearFilters));
		screensRenderers.setAddressesScreen(selProjectId, selPsu, userId, taskGroupFilter, (ListView) findViewById(R.main.listViewAddresses), null, findViewById(R.main.layoutClearFilters));
		screensRenderers.setAddressesStartPointScreen(selProjectId, selPsu, userId, (ListView) findViewById(R.main.listViewAddressesForRandomRoute), null);
		showStatus();
	}

	/** The status line: the user, the connection and, when the app went offline, the reason. */
	public void showStatus()
	{
		String text = getString(R.string.please_login);
		if (isLoggedIn())
			text = sync.getActUser().getUsername() + " - " + getString(sync.getSyncState() == SyncBase.SyncState.ONLINE_MODE ? R.string.online_mode : R.string.offline_mode);
		if (offlineErrorMsg != null && sync.getSyncState() == SyncBase.SyncState.OFFLINE_MODE)
			text += " " + offlineErrorMsg;
		textViewStatusBar.setText(text);
	}

}
