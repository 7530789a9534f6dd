/*
 * Integration tests for login and synchronisation against the stub server that HostMainApp starts.
 * Each test starts the app and logs in online, which fills the phone's database from the server's
 * Store. It then changes the local rows, the server Store or the connection, and checks both sides
 * after forceSync. Rows made on the phone carry negative ids and a journal entry in the
 * synchronization table. After a sync they must be gone, replaced by the server's rows. count and
 * copyRow are small SQL helpers that run on the same DataBaseHelper as the app.
 */
package geox.geoindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.sync.Sync;
import geox.geoindex.sync.SyncBase;
import geox.geoindex.utils.LangManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import stubserver.Store;

public class SyncTest extends AppTestBase
{
	/**
	 * Relies on getID returning the single integer that a count(*) query selects, so every query
	 * passed here must select exactly one number.
	 */
	private static int count(DataBaseHelper db, String sql)
	{
		return db.getID(sql);
	}

	@Test
	public void loginDownloadsTheUsersWork() throws Exception
	{
		// The server's resources row gets an Italian cell, which is what the getTranslate check
		// below expects to read back after login.
		seed("resources", "project_id", "1", "kind", "outer", "item_id", "bye", "master", "Goodbye.", "it", "Arrivederci.");
		GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "secret1");
		DataBaseHelper db = new DataBaseHelper(activity, MainApp.DB_NAME);
		// The stub Store holds two projects for this user, and login must copy both.
		assertEquals(2, count(db, "SELECT count(*) FROM projects"));
		assertTrue(count(db, "SELECT count(*) FROM tasks") > 0);
		assertTrue(count(db, "SELECT count(*) FROM addresses") > 0);
		assertTrue(count(db, "SELECT count(*) FROM address_start_point") > 0);
		assertTrue(count(db, "SELECT count(*) FROM questions") > 0);
		assertTrue(count(db, "SELECT count(*) FROM contact_sheet_item") > 0);
		assertEquals(2, count(db, "SELECT count(*) FROM language"));
		// The outer resource CSV for project 1 has to be written to disk during login, not only
		// recorded in the database.
		assertTrue(new File(LangManager.OUTER_RESOURCE_PATH + "outer_res_1.csv").exists());
		// "it" is also within the item_id header, and the row's en and hu cells are empty
		assertEquals("Arrivederci.", new LangManager(db, "it", "1").getTranslate("questions", "value", "0", "<template><item id=\"bye\"/></template>"));
		assertTrue(((ListView) activity.findViewById(R.main.listViewProjects)).getAdapter().getCount() > 0);

		// a server that sends the resources without a length
		HostMainApp.server.chunkedResources = true;
		// Deleting the file first means its existence after the sync proves it was downloaded
		// again.
		new File(LangManager.OUTER_RESOURCE_PATH + "outer_res_1.csv").delete();
		forceSync(activity);
		assertTrue(new File(LangManager.OUTER_RESOURCE_PATH + "outer_res_1.csv").exists());
	}

	/** A batch insert the database refuses leaves no transaction open: later writes reach the file. */
	@Test
	public void refusedBatchInsertLeavesLaterWritesSaved() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "secret1");
		DataBaseHelper db = new DataBaseHelper(activity, MainApp.DB_NAME);
		ArrayList<Object[]> languages = new ArrayList<Object[]>();
		// Language 1 already exists after login, so this row breaks the primary key and
		// quickInsert must throw.
		languages.add(new Object[] { 1, "en", "English" });
		try
		{
			db.quickInsert("INSERT INTO language(id, sort_name, `name`) VALUES(?,?,?)", languages);
			// Reached only if no constraint exception was thrown.
			fail("language 1 was inserted twice");
		} catch (SQLiteConstraintException e)
		{
		}
		// A plain write after the failed batch. If the batch had left a transaction open, this
		// update would stay uncommitted.
		db.execSQL("UPDATE tasks SET resp_other='seen' WHERE id=1");
		// A second, read-only connection sees only committed data, so it shows whether the update
		// reached the file.
		SQLiteDatabase file = SQLiteDatabase.openDatabase(activity.getDatabasePath(MainApp.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = file.rawQuery("SELECT resp_other FROM tasks WHERE id=1", null);
		assertTrue(cursor.moveToFirst());
		assertEquals("seen", cursor.getString(0));
		file.close();
	}

	@Test
	public void workMadeOnThePhoneIsUploadedOnce() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "secret1");
		DataBaseHelper db = new DataBaseHelper(activity, MainApp.DB_NAME);
		Sync sync = sync(activity);
		// Clones an existing address as id -1, a negative id standing for a row made on the phone.
		copyRow(db, "addresses", "id=-1", "SELECT id FROM addresses WHERE id>0 LIMIT 1");
		// Clones a top-level task (parent_task IS NULL) as id -1 and points it at the cloned
		// address, so the upload must resolve the new address first.
		copyRow(db, "tasks", "id=-1, address_id=-1", "SELECT id FROM tasks WHERE id>0 AND parent_task IS NULL LIMIT 1");
		db.execSQL("INSERT INTO person (id, age, gender, address_id) VALUES (-1, 34, 1, -1)");
		db.execSQL("INSERT INTO tasks_trying (id, task_id, trying_date, user_id, contact_sheet_item_id) VALUES (-1, -1, '2025-03-01 10:00:00', 1, 1)");
		db.execSQL("INSERT INTO questioners_route (id, lat, lon, accuracy, gps_time, gps_provider, user_id) VALUES (-1, 47.5, 19.04, 5, '2025-03-01 10:00:00', 'gps', 1)");
		// Builds one answer from the first response_item row, for task -1, so its q_id, qi_id and
		// ri_id match real questionnaire data.
		db.execSQL("INSERT INTO response (id, project_id, q_id, qi_id, ri_id, task_id, value, user_id, isAudioVideo) SELECT -1, 1, q_id, qi_id, id, -1, '1', 1, 0 FROM response_item LIMIT 1");
		// Each phone-made row needs its own journal entry, or the sync would not send it.
		sync.insertSyncTable("questioners_route", -1, SyncBase.SQLEventTypes.INSERT, true);
		sync.insertSyncTable("addresses", -1, SyncBase.SQLEventTypes.INSERT, true);
		sync.insertSyncTable("tasks", -1, SyncBase.SQLEventTypes.INSERT, true);
		sync.insertSyncTable("person", -1, SyncBase.SQLEventTypes.INSERT, true);
		sync.insertSyncTable("tasks_trying", -1, SyncBase.SQLEventTypes.INSERT, true);
		// The overload with two ids journals the response under its own id and its task's id.
		sync.insertSyncTable("response", -1, -1, SyncBase.SQLEventTypes.INSERT, true);

		Store store = HostMainApp.server.getStore();
		// The server's address count before the sync, so exactly one upload can be checked.
		int addresses = store.rows("addresses").size();
		forceSync(activity);
		String[] tables = { "addresses", "tasks", "person", "tasks_trying", "questioners_route", "response" };
		// No negative ids remain: each uploaded row was replaced by the server's copy with its
		// real id.
		for (String table : tables)
			assertEquals(table, 0, count(db, "SELECT count(*) FROM " + table + " WHERE id<0"));
		// The journal is empty once every entry was sent.
		assertEquals(0, count(db, "SELECT count(*) FROM synchronization"));
		assertEquals(addresses + 1, store.rows("addresses").size());
		assertEquals("34", store.find("person", "age", "34").get("age"));

		// Table sizes after the first sync; a second sync must leave them all unchanged, which
		// shows nothing was uploaded twice.
		Map<String, Integer> sizes = new HashMap<String, Integer>();
		for (String table : tables)
			sizes.put(table, store.rows(table).size());
		forceSync(activity);
		for (String table : tables)
			assertEquals(table, sizes.get(table).intValue(), store.rows(table).size());
	}

	@Test
	public void itemsDeletedOnTheServerLeaveThePhone() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "secret1");
		DataBaseHelper db = new DataBaseHelper(activity, MainApp.DB_NAME);
		int before = count(db, "SELECT count(*) FROM addresses");
		Store store = HostMainApp.server.getStore();
		// Takes the server's first address and removes it.
		Map<String, String> address = store.rows("addresses").get(0);
		store.rows("addresses").remove(address);
		// Its user_addresses links go too, so the address is no longer assigned to the user. Ids
		// are compared as the Store's strings.
		store.rows("user_addresses").removeIf(link -> link.get("address_id").equals(address.get("id")));
		forceSync(activity);
		// The phone drops exactly that address and keeps the rest.
		assertEquals(before - 1, count(db, "SELECT count(*) FROM addresses"));
		assertEquals(0, count(db, "SELECT count(*) FROM addresses WHERE id=" + address.get("id")));
	}

	@Test
	public void offlineAndBackAndServerDown() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "secret1");
		// The menu switch must update the status bar and persist the mode in shared preferences.
		menu(activity, R.menu_bar.synch_state_offline);
		waitForStatus(activity, "interviewer1 - " + activity.getString(R.string.offline_mode));
		// The default is true, so this passes only if the key was really written as false.
		assertFalse(activity.getSharedPreferences("geoindexuserdatas", 0).getBoolean("sync_state_is_online", true));
		menu(activity, R.menu_bar.synch_state_online);
		waitForStatus(activity, "interviewer1 - " + activity.getString(R.string.online_mode));
		// Here the default is false, so only a stored true passes.
		assertTrue(activity.getSharedPreferences("geoindexuserdatas", 0).getBoolean("sync_state_is_online", false));

		DataBaseHelper db = new DataBaseHelper(activity, MainApp.DB_NAME);
		int tasks = count(db, "SELECT count(*) FROM tasks");
		// With the server stopped, the sync cannot connect.
		HostMainApp.server.stop();
		forceSync(activity);
		// The failed connection must switch the sync state to offline mode.
		assertEquals(SyncBase.SyncState.OFFLINE_MODE, sync(activity).getSyncState());
		String status = text(activity.findViewById(R.main.textViewStatusBar));
		// The offline text is followed by a space and further text, so only the prefix is checked.
		assertTrue(status, status.startsWith("interviewer1 - " + activity.getString(R.string.offline_mode) + " "));
		// A failed sync must not delete the local tasks.
		assertEquals(tasks, count(db, "SELECT count(*) FROM tasks"));
	}

	/**
	 * Copies one row of table back into it with changed columns. idQuery must yield one id, and
	 * set must give the copy a new id or the insert fails on the key. SELECT * keeps the column
	 * order the same for the INSERT. The temporary table is dropped at the end so the next call
	 * can create copy again.
	 */
	private static void copyRow(DataBaseHelper db, String table, String set, String idQuery)
	{
		db.execSQL("CREATE TEMP TABLE copy AS SELECT * FROM " + table + " WHERE id=(" + idQuery + ")");
		db.execSQL("UPDATE copy SET " + set);
		db.execSQL("INSERT INTO " + table + " SELECT * FROM copy");
		db.execSQL("DROP TABLE copy");
	}
}
