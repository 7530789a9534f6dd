package geox.geoindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import geox.geoindex.db.DataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a device does (MainApp, then GeoIndexMobileActivity), saves a picture of
 * the screen to target/main-screen.png and prints the texts on it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase
{
	@Test
	public void start() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Measure and layout must run before draw; with EXACTLY specs the decor view takes the
		// full 480x800 size, so the picture is not left empty at zero size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// or this throws FileNotFoundException.
		FileOutputStream out = new FileOutputStream("target/main-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		printTexts(root);

		// The IN list names seven tables and each name appears at most once in sqlite_master, so a
		// count of 7 means every one of them was created.
		List<Object[]> tables = new DataBaseHelper(activity, MainApp.DB_NAME).selectOpenAndClose("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('projects','tasks','addresses','address_start_point','response','synchronization','questionnaire')");
		assertEquals(7, tables.size());

		ViewFlipper pager = (ViewFlipper) activity.findViewById(R.main.horizontalPager);
		// Footer buttons map to pager children by position: the pager starts on child 0, rbFooter3
		// shows child 2 and rbFooter5 shows child 4.
		assertEquals(0, pager.getDisplayedChild());
		((RadioButton) activity.findViewById(R.main.rbFooter3)).performClick();
		assertEquals(2, pager.getDisplayedChild());
		((RadioButton) activity.findViewById(R.main.rbFooter5)).performClick();
		assertEquals(4, pager.getDisplayedChild());
		assertTrue(activity.findViewById(R.main.listViewAddressesForRandomRoute).isShown());
	}

	/** A phone whose database is still at version 4 has it upgraded when the app opens it, tasks kept. */
	@Test
	public void databaseOfVersion4IsUpgraded() throws Exception
	{
		MainApp app = (MainApp) RuntimeEnvironment.getApplication();
		// The app's open database is closed first so that this test can change the file underneath
		// it.
		app.close();
		SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath(MainApp.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		old.execSQL("DROP TABLE tasks");
		// Recreates tasks without the company_name and questions_history columns, and adds one row
		// that must survive the upgrade.
		old.execSQL("CREATE TABLE tasks (id INTEGER PRIMARY KEY, address_id NUMBER, phone_number TEXT, appointment datetime DEFAULT NULL, resp_first_name TEXT, resp_last_name TEXT, resp_middle_name TEXT, resp_gender NUMBER, resp_age NUMBER, resp_household NUMBER, resp_other TEXT, resp_language TEXT, is_closed NUMBER, project_id NUMBER, user_creator NUMBER, try_count NUMBER, successfull NUMBER, last_visibled_qi_id NUMBER, parent_task NUMBER, person_count_in_household NUMBER)");
		old.execSQL("INSERT INTO tasks (id, address_id, phone_number, resp_last_name) VALUES (7, 3, '555-0107', 'Kiss')");
		old.execSQL("ALTER TABLE addresses DROP COLUMN nearestPoint");
		old.execSQL("ALTER TABLE response DROP COLUMN act_time");
		// Setting user_version to 4 is what makes the next open of the file run the upgrade path.
		old.setVersion(4);
		old.close();

		GeoIndexMobileActivity activity = startApp();
		DataBaseHelper db = new DataBaseHelper(activity, MainApp.DB_NAME);
		assertEquals("555-0107|Kiss", db.selectOpenAndClose("SELECT phone_number || '|' || resp_last_name FROM tasks WHERE id=7").get(0)[0]);
		// Both columns must exist after the upgrade and be null for the kept row, so exactly one
		// row matches.
		assertEquals(1, db.selectOpenAndClose("SELECT id FROM tasks WHERE company_name IS NULL AND questions_history IS NULL").size());
	}

	/** MainApp where a folder stands in the way of the key file it copies. */
	public static class KeyFileNotWritten extends HostMainApp
	{
		@Override
		public void onCreate()
		{
			// A directory made at the key file's own path makes writing that file fail; it has to
			// exist before super.onCreate runs.
			new File(Environment.getExternalStorageDirectory() + "/geoindex/" + KEY_NAME + ".key").mkdirs();
			super.onCreate();
		}
	}

	/** A key file that can't be written is reported, and the app still opens its database. */
	@Test
	@Config(application = KeyFileNotWritten.class)
	public void startsWhenTheKeyFileCannotBeWritten() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		assertEquals(activity.getString(R.string.cant_open_db), ShadowToast.getTextOfLatestToast());
		assertEquals(1, new DataBaseHelper(activity, MainApp.DB_NAME).selectOpenAndClose("SELECT name FROM sqlite_master WHERE name='tasks'").size());
	}

	/**
	 * Walks the tree depth first; a ViewGroup's children are visited even when the group is
	 * hidden, but each child's own isShown check then skips it, and buttons are printed too
	 * because they are TextViews.
	 */
	private static void printTexts(View v)
	{
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("screen text: " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
