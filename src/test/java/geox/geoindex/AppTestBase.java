package geox.geoindex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import geox.geoindex.dialogs.LoginDialog;
import geox.geoindex.sync.Sync;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as a device does, against the stand-in server; helpers to work its dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostMainApp.class)
public abstract class AppTestBase
{
	protected GeoIndexMobileActivity startApp()
	{
		return Robolectric.buildActivity(GeoIndexMobileActivity.class).setup().get();
	}

	@After
	public void stopServer()
	{
		// HostMainApp starts a new server in onCreate, which runs for every test, so each one is
		// stopped here.
		HostMainApp.server.stop();
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Gives up after 60 s, so a condition that never holds fails the test instead of hanging
		// it.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// idle runs what background threads posted, and the sleep gives those threads time to
			// post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Fills the open login dialog and presses its button. */
	protected static LoginDialog login(String username, String password, boolean offline)
	{
		// The latest dialog must be the login dialog, or the cast fails.
		return login((LoginDialog) ShadowDialog.getLatestDialog(), username, password, offline);
	}

	protected static LoginDialog login(LoginDialog dialog, String username, String password, boolean offline)
	{
		((TextView) dialog.findViewById(R.id.editTextUsername)).setText(username);
		((TextView) dialog.findViewById(R.id.editTextPassword)).setText(password);
		((CheckBox) dialog.findViewById(R.id.cbOfflineLogin)).setChecked(offline);
		dialog.findViewById(R.id.btLogin).performClick();
		return dialog;
	}

	/** Logs in online and waits until the login dialog closes. */
	protected static void loginOnline(final String username, String password) throws Exception
	{
		final Dialog dialog = login(username, password, false);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return !dialog.isShowing();
			}
		});
	}

	/** Runs what the main looper holds (dialogs hand their results to their listeners through it). */
	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(ListView listView, int position)
	{
		// A null convertView makes the adapter build a new row; the position also serves as the
		// item id.
		listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
	}

	/** Adds a row to the stand-in server's store, from column and value pairs. */
	protected static long seed(String table, String... columnsAndValues)
	{
		Map<String, String> row = new HashMap<String, String>();
		// Arguments come in column, value pairs, e.g. ("id", "9", "definition", "X") gives {id=9,
		// definition=X}. An odd count throws on the last column.
		for (int i = 0; i < columnsAndValues.length; i += 2)
			row.put(columnsAndValues[i], columnsAndValues[i + 1]);
		// The returned number is used by the tests as the new row's id.
		return HostMainApp.server.getStore().insert(table, row);
	}

	/** Runs the force_sync menu item and waits for its progress dialog to close. */
	protected static void forceSync(GeoIndexMobileActivity activity) throws Exception
	{
		menu(activity, R.menu_bar.force_sync);
		// Read right after the menu call, so this is the progress dialog that the call opened.
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	/** Picks a menu item of the main activity as a user does. */
	protected static void menu(GeoIndexMobileActivity activity, int itemId)
	{
		activity.onOptionsItemSelected(new RoboMenuItem(itemId));
	}

	/** Waits until the status line starts with the given text. */
	protected static void waitForStatus(final GeoIndexMobileActivity activity, final String start) throws Exception
	{
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return text(activity.findViewById(R.main.textViewStatusBar)).startsWith(start);
			}
		});
	}

	/** The activity's Sync, for the checks a user can't see. */
	protected static Sync sync(GeoIndexMobileActivity activity) throws Exception
	{
		// Found by name: renaming the activity's field makes this throw NoSuchFieldException.
		Field field = GeoIndexMobileActivity.class.getDeclaredField("sync");
		field.setAccessible(true);
		return (Sync) field.get(activity);
	}

	protected static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected static String text(View view)
	{
		return ((TextView) view).getText().toString();
	}
}
