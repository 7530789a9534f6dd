package geox.geoindex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cybeza.compability.ActionBarFragmentActivity;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.renderers.ScreensRenderers;
import geox.geoindex.utils.Consts;
import geox.geoindex.utils.GeoxUtils;

import java.io.IOException;

/**
 * The main screen: five pages (projects, project details, tasks, addresses, start points) in
 * horizontalPager, switched by the footer's radio buttons.
 */
public class GeoIndexMobileActivity extends ActionBarFragmentActivity
{
	private static final String TAG = "geoindex";
	/** Set by the sync threads when the app goes offline; shown and reset by this activity. */
	public static String offlineErrorMsg = null;
	private static GeoIndexMobileActivity instance = null;

	private DataBaseHelper dbHelper = null;
	private ScreensRenderers screensRenderers = null;
	private ViewFlipper horizontalPager = null;
	private RadioGroup radioGroupFooter = null;
	private TextView textViewStatusBar = null;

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
		refreshScreens();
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
		SharedPreferences settings = getSharedPreferences("geoindexuserdatas", 0);
		return "" + settings.getInt("user_id", Integer.MIN_VALUE);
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

	/** The status line: the user and, when the app went offline, the reason. */
	public void showStatus()
	{
		SharedPreferences settings = getSharedPreferences("geoindexuserdatas", 0);
		String text = settings.getString("username", "");
		if (offlineErrorMsg != null)
		{
			text += " " + offlineErrorMsg;
			offlineErrorMsg = null;
		}
		textViewStatusBar.setText(text);
	}

}
