/*
 * Application subclass that, at startup, resolves a device identifier, makes sure the
 * /sdcard/geoindex/ folder exists, opens the SQLite database through an inner SQLiteOpenHelper,
 * copies a bundled public key file into that folder, and broadcasts a request for a launcher
 * shortcut. The rest of the app reaches the database through synchronized pass-through methods
 * here, all of which delegate to the single DBHelper held in dbHelper. The helper keeps one shared
 * SQLiteDatabase handle and reopens it lazily before most queries. It turns cursor rows into
 * arrays, maps or name/value pairs according to optional per-column type names, and upgrades the
 * schema step by step up to version 8 by rebuilding tables.
 */
package geox.geoindex;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import geox.geoindex.utils.GeoxUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class MainApp extends Application
{
    /**
     * Folder for files written outside the database; the key copy lands at PATH + KEY_NAME +
     * ".key", which is /sdcard/geoindex/auth_public.key.
     */
    public static String PATH = "/sdcard/geoindex/";
    public static String KEY_NAME = "auth_public";
    public static String DB_NAME = "geoindexdb";
    /**
     * Filled in onCreate, so it stays null until the Application has been created; it holds
     * whatever id string the preferences or the platform supply.
     */
    public static String IMEI = null;
    
    /**
     * The one helper behind every database wrapper below; it stays null if its constructor throws
     * in onCreate.
     */
    private DBHelper dbHelper = null;
    
    public void onCreate()
    {
	super.onCreate();
	SharedPreferences prefs = getSharedPreferences("ANDROID_ID", MODE_PRIVATE);
	// A value saved under the "ANDROID_ID" preference wins; the platform's
	// Settings.Secure.ANDROID_ID is only the default used when nothing is stored.
	IMEI = prefs.getString("ANDROID_ID",Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
	File f = new File(PATH);
	// mkdir creates just the last path element and returns false without error when the folder
	// already exists.
	f.mkdir();
	// Both the helper construction and the key copy are inside one try, so a failure in either
	// shows the same cannot-open-database toast; a key-copy failure leaves the already opened
	// helper in place.
	try
	{
	    dbHelper = new DBHelper();
	    copyDataKeys();
	} catch (IOException e)
	{
	    Log.e("geoindex", e.toString(), e);
	    Toast.makeText(this, getString(R.string.cant_open_db), Toast.LENGTH_LONG).show();
	}
	// Asks the launcher to add a home-screen shortcut that starts GeoIndexMobileActivity with
	// ACTION_MAIN; this is sent on every application start.
	Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
	// The "duplicate" extra set to false asks the launcher not to add a second copy when a
	// shortcut with this name already exists.
	shortcutIntent.putExtra("duplicate", false);
	ComponentName comp = new ComponentName("geox.geoindex", "geox.geoindex.GeoIndexMobileActivity");
	shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
	Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
	shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
	sendBroadcast(shortcutIntent);
    }

    /**
     * Overwrites the app's database file with temp.sqlite from external storage, then saves the
     * given login details to the geoindexuserdatas preferences; any copy error is only logged, so
     * the preferences are still written.
     */
    private void loadTempDB(String username, String password)
    {
	try
	{
	    File sd = Environment.getExternalStorageDirectory();
	    File data = Environment.getDataDirectory();

	    if (sd.canWrite())
	    {
		String currentDBPath = "temp.sqlite";
		// Resolved against Environment.getDataDirectory(), so this points at the app's own
		// database file, whose name matches DB_NAME.
		String backupDBPath = "/data/geox.geoindex/databases/geoindexdb";
		File currentDB = new File(sd, currentDBPath);
		File backupDB = new File(data, backupDBPath);

		// Nothing is copied unless external storage is writable and temp.sqlite exists;
		// transferFrom copies the whole file from offset 0 to src.size().
		if (currentDB.exists())
		{
		    FileChannel src = new FileInputStream(currentDB).getChannel();
		    FileChannel dst = new FileOutputStream(backupDB).getChannel();
		    dst.transferFrom(src, 0, src.size());
		    src.close();
		    dst.close();
		}
	    }
	} catch (Exception e)
	{
	    Log.e("geoindex", e.toString(), e);
	}
	
	SharedPreferences settings = getSharedPreferences("geoindexuserdatas", MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putString("username", username);
        preferencesEditor.putString("password",  GeoxUtils.SHA1(password));
        
        preferencesEditor.putString("LOGIN_DATAS_USERNAME", username);
        preferencesEditor.putString("LOGIN_DATAS_PASSWORD", password);
        // commit writes the preferences synchronously before returning, so the values can be read
        // right after this method.
        preferencesEditor.commit();
    }
    
    @Override
    public void onTerminate()
    {
	super.onTerminate();
	// Closes the shared database handle and the helper; this assumes dbHelper was created
	// successfully in onCreate.
	dbHelper.close();
    }

    /**
     * Streams the raw auth_public resource into the key file, replacing any earlier copy;
     * try-with-resources closes both streams even when a read or write throws, and the IOException
     * goes to the caller.
     */
    private void copyDataKeys() throws IOException
    {
	int length = 0;
	try (InputStream myInput = getResources().openRawResource(R.raw.auth_public);
		OutputStream myOutput = new FileOutputStream(PATH + KEY_NAME + ".key"))
	{
	    byte[] buffer = new byte[1024];
	    // read returns -1 at end of stream, which ends the loop; each pass writes only the length
	    // bytes actually read, never the whole 1024-byte buffer.
	    while ((length = myInput.read(buffer)) > 0)
	    {
		myOutput.write(buffer, 0, length);
	    }
	    myOutput.flush();
	}
    }

    /**
     * Each wrapper is synchronized on the Application and also takes the helper's own lock, so
     * calls from different threads run one at a time on the shared handle.
     */
    public synchronized void openDataBase()
    {
	dbHelper.openDataBase();
    }

    public synchronized void close()
    {
	dbHelper.close();
    }
    
    public synchronized void reopen()
    {
	dbHelper.reopen();
    }
    
    /**
     * The id comes from the helper's shared connection; it is Integer.MIN_VALUE when the query
     * yields no row.
     */
    public synchronized int last_insert_rowid()
    {
	return dbHelper.last_insert_rowid();
    }

    public synchronized void execSQL(String sql, Object[] selectionArgs)
    {
	dbHelper.execSQL(sql,selectionArgs);
    }
    
    /**
     * Runs the statement and reads last_insert_rowid() on the same handle under one lock, so no
     * other wrapper call can run in between.
     */
    public synchronized int execSQLAndGetLastRowID(String sql, Object[] selectionArgs)
    {
	return dbHelper.execSQLAndGetLastRowID(sql,selectionArgs);
    }

    /**
     * Without type names, every non-null column comes back as a String.
     */
    public synchronized List<Object[]> selectOpenAndClose(String sql)
    {
	return dbHelper.selectOpenAndClose(sql, null,null);
    }

    public synchronized List<Object[]> selectOpenAndClose(String sql,
	    String[] selectionArgs)
    {
	return dbHelper.selectOpenAndClose(sql, selectionArgs,null);
    }

    public synchronized List<Object[]> selectOpenAndClose(String sql,
	    String[] selectionArgs, String[] columnsType)
    {
	return dbHelper.selectOpenAndClose(sql, selectionArgs, columnsType);
    }
    
    public synchronized List<List<Object[]>> selectOpenAndCloseWithTableNamesNoShort(String sql,
	    String[] selectionArgs, String[] columnsType)
    {
	return dbHelper.selectOpenAndCloseWithTableNamesNoShort(sql, selectionArgs, columnsType);
    }
    
    public synchronized ArrayList<Long> getIDsLong(String sqlCmd, String[] params)
    {
	return dbHelper.getIDsLong(sqlCmd, params);
    }
    
    public synchronized ArrayList<Integer> getIDs(String sqlCmd, String[] params)
    {
	return dbHelper.getIDs(sqlCmd,params);
    }
    
    public synchronized int getID(String sqlCmd, String[] params)
    {
	return dbHelper.getID(sqlCmd,params);
    }
    
    public synchronized long getIDLong(String sqlCmd, String[] params)
    {
	return dbHelper.getIDLong(sqlCmd,params);
    }
    
    /**
     * Rows come back keyed by column name; with duplicate column names only the last value
     * survives, whereas the NoShort variant keeps every column as a name/value pair.
     */
    public synchronized List<HashMap<String, Object>> selectOpenAndCloseWithTableNames(String sql, String[] selectionArgs,String[] columnsType)
    {
	return dbHelper.selectOpenAndCloseWithTableNames(sql, selectionArgs, columnsType);
    }
    
    /**
     * Inserts all rows in one transaction; see the helper for the binding rules.
     */
    public synchronized void quickInsert(String sql, ArrayList<Object[]> datas){
	dbHelper.quickInsert(sql, datas);
    }

    /**
     * Owns the single SQLiteDatabase handle used by every query, creates the schema from a bundled
     * SQL script, and migrates older schemas in onUpgrade.
     */
    private class DBHelper extends SQLiteOpenHelper
    {
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs with the
	 * stored version as oldVersion, so each increase needs a matching step in onUpgrade.
	 */
	private static final int DB_VERSION = 8;
	private SQLiteDatabase myDataBase;

	/**
	 * getWritableDatabase opens or creates the file and runs onCreate or onUpgrade first, so the
	 * schema is current before the constructor returns.
	 */
	public DBHelper() throws IOException
	{
	    super(MainApp.this.getApplicationContext(), DB_NAME, null,DB_VERSION);
	    myDataBase = getWritableDatabase();
	}

	/**
	 * super.close also closes the database that SQLiteOpenHelper keeps, so the next openDataBase
	 * gets a fresh handle from getWritableDatabase.
	 */
	public synchronized void close()
	{
	    if (myDataBase != null)
		myDataBase.close();
	    super.close();
	}

	public synchronized void openDataBase()
	{
	    try
	    {
		// Reopens only when there is no handle or it has been closed; an open handle is reused,
		// and a failure to open is only logged, leaving myDataBase as it was.
		if (myDataBase == null || !myDataBase.isOpen())
		{
		    myDataBase = this.getWritableDatabase();
		}
	    } catch (Exception e)
	    {
		Log.e("geoindex", e.toString(), e);
	    }
	}
	
	/**
	 * Closes the current handle, then opens a new one.
	 */
	public synchronized void reopen()
	{
	    this.close();
	    this.openDataBase();
	}

	public synchronized void execSQL(String sql, Object[] selectionArgs)
	{
	    openDataBase();
	    // A null argument array takes the plain execSQL overload, so SQL without placeholders can
	    // be run without an empty array.
	    if(selectionArgs == null)
		myDataBase.execSQL(sql);
	    else
		myDataBase.execSQL(sql,selectionArgs);
	}
	
	/**
	 * Uses myDataBase as it stands without opening it first, so the handle must already be open,
	 * as execSQLAndGetLastRowID ensures; the value is only meaningful on the connection that did
	 * the insert.
	 */
	public synchronized int last_insert_rowid()
	{
	    Cursor cur = myDataBase.rawQuery("SELECT last_insert_rowid() as id", null);
	    // Stays Integer.MIN_VALUE when the query yields no row; otherwise the loop keeps the value
	    // of the last row, and this query returns a single row.
	    int ret = Integer.MIN_VALUE;
	    if (cur.moveToFirst())
		do
		{
		ret = cur.getInt(0);
		} while (cur.moveToNext());
	    if (cur != null && !cur.isClosed())
		cur.close();
	    return ret;
	}
	
	public synchronized int execSQLAndGetLastRowID(String sql, Object[] selectionArgs)
	{
	    openDataBase();
	    if(selectionArgs == null)
		myDataBase.execSQL(sql);
	    else
		myDataBase.execSQL(sql,selectionArgs);
	    
	    // Runs on the same open handle and under the same lock as the statement just executed, so
	    // the id belongs to that statement's insert.
	    return last_insert_rowid();
	}

	/**
	 * Reads every row of the result into an Object array with one slot per column; columnsType,
	 * when given, must hold one type name per result column, matched case-insensitively. Example:
	 * types {"int","text"} and a row (5, 'a') give {Integer 5, "a"}.
	 */
	public synchronized List<Object[]> selectOpenAndClose(String sql,
		String[] selectionArgs, String[] columnsType)
	{
	    openDataBase();
	    List<Object[]> list = new ArrayList<Object[]>();
	    Cursor cur = myDataBase.rawQuery(sql, selectionArgs);
	    if (cur.moveToFirst())
		do
		{
		    Object[] itms = new Object[cur.getColumnCount()];

		    for (int i = 0; i < itms.length; i++)
		    {
			// SQL NULL is checked before the type name, so a null cell is always null here
			// whatever type was requested.
			if (cur.isNull(i))
			{
			    itms[i] = null;
			} else
			{
			    // Without type names each value is read with getString, so a number 5 arrives as
			    // the String "5".
			    if (columnsType == null)
			    {
				itms[i] = cur.getString(i);
			    } else if (columnsType[i]
				    .equalsIgnoreCase("string")
				    || columnsType[i].equalsIgnoreCase("text"))
			    {
				itms[i] = cur.getString(i);
			    } else if (columnsType[i].equalsIgnoreCase("blob"))
			    {
				itms[i] = cur.getBlob(i);
			    } else if (columnsType[i]
				    .equalsIgnoreCase("double"))
			    {
				itms[i] = cur.getDouble(i);
			    } else if (columnsType[i].equalsIgnoreCase("float"))
			    {
				itms[i] = cur.getFloat(i);
			    } else if (columnsType[i].equalsIgnoreCase("int"))
			    {
				itms[i] = cur.getInt(i);
			    } else if (columnsType[i].equalsIgnoreCase("long"))
			    {
				itms[i] = cur.getLong(i);
			    } else if (columnsType[i]
				    .equalsIgnoreCase("short"))
			    {
				itms[i] = cur.getShort(i);
			    } else
			    {
				// A type name outside string, text, blob, double, float, int, long and short
				// yields null even when the cell holds a value.
				itms[i] = null;
			    }
			}
		    }
		    list.add(itms);
		} while (cur.moveToNext());

	    if (cur != null && !cur.isClosed())
		cur.close();
	    return list;
	}

	/**
	 * Builds one map per row from column name to value, using the same type names as
	 * selectOpenAndClose but checking types before nulls.
	 */
	public synchronized List<HashMap<String, Object>> selectOpenAndCloseWithTableNames(String sql, String[] selectionArgs,String[] columnsType)
	{
	    openDataBase();
	    List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	    Cursor cur = myDataBase.rawQuery(sql, selectionArgs);
	    if (cur.moveToFirst())
		do
		{
		    HashMap<String, Object> items = new HashMap<String, Object>();
		    for (int i = 0; i < cur.getColumnCount(); i++)
		    {
			// With no type names, getString returns null for a NULL cell, so null values still get
			// their key.
			if (columnsType == null)
			{
			    items.put(cur.getColumnName(i), cur.getString(i));
			} else if (columnsType[i].equalsIgnoreCase("string") || columnsType[i].equalsIgnoreCase("text"))
			{
			    items.put(cur.getColumnName(i), cur.getString(i));
			} else if (columnsType[i].equalsIgnoreCase("blob"))
			{
			    items.put(cur.getColumnName(i), cur.getBlob(i));
			} else if (columnsType[i].equalsIgnoreCase("double"))
			{
			    items.put(cur.getColumnName(i), cur.getDouble(i));
			} else if (columnsType[i].equalsIgnoreCase("float"))
			{
			    items.put(cur.getColumnName(i), cur.getFloat(i));
			} else if (columnsType[i].equalsIgnoreCase("int"))
			{
			    items.put(cur.getColumnName(i), cur.getInt(i));
			} else if (columnsType[i].equalsIgnoreCase("long"))
			{
			    items.put(cur.getColumnName(i), cur.getLong(i));
			} else if (columnsType[i].equalsIgnoreCase("short"))
			{
			    items.put(cur.getColumnName(i), cur.getShort(i));
			} else if (cur.isNull(i))
			{
			    items.put(cur.getColumnName(i), null);
			}
		    }
		    list.add(items);
		} while (cur.moveToNext());

	    if (cur != null && !cur.isClosed())
		cur.close();
	    return list;
	}

	/**
	 * Same conversion rules as the map variant, but each row is a list of {columnName, value}
	 * pairs in column order, so repeated column names are all kept.
	 */
	public synchronized List<List<Object[]>> selectOpenAndCloseWithTableNamesNoShort(
		String sql, String[] selectionArgs, String[] columnsType)
	{
	    openDataBase();
	    List<List<Object[]>> list = new ArrayList<List<Object[]>>();
	    Cursor cur = myDataBase.rawQuery(sql, selectionArgs);
	    if (cur.moveToFirst())
		do
		{
		    // Columns with an unknown type name and a non-null value add no pair, so a row's list
		    // can be shorter than the column count.
		    List<Object[]> items = new ArrayList<Object[]>();
		    for (int i = 0; i < cur.getColumnCount(); i++)
		    {
			if (columnsType == null)
			{
			    items.add(new Object[] { cur.getColumnName(i),
				    cur.getString(i) });
			} else if (columnsType[i].equalsIgnoreCase("string")
				|| columnsType[i].equalsIgnoreCase("text"))
			{
			    items.add(new Object[] { cur.getColumnName(i),
				    cur.getString(i) });
			} else if (columnsType[i].equalsIgnoreCase("blob"))
			{
			    items.add(new Object[] { cur.getColumnName(i),
				    cur.getBlob(i) });
			} else if (columnsType[i].equalsIgnoreCase("double"))
			{
			    items.add(new Object[] { cur.getColumnName(i),
				    cur.getDouble(i) });
			} else if (columnsType[i].equalsIgnoreCase("float"))
			{
			    items.add(new Object[] { cur.getColumnName(i),
				    cur.getFloat(i) });
			} else if (columnsType[i].equalsIgnoreCase("int"))
			{
			    items.add(new Object[] { cur.getColumnName(i),
				    cur.getInt(i) });
			} else if (columnsType[i].equalsIgnoreCase("long"))
			{
			    items.add(new Object[] { cur.getColumnName(i),
				    cur.getLong(i) });
			} else if (columnsType[i].equalsIgnoreCase("short"))
			{
			    items.add(new Object[] { cur.getColumnName(i),
				    cur.getShort(i) });
			} else if (cur.isNull(i))
			{
			    items.add(new Object[] { cur.getColumnName(i), null });
			}
		    }
		    list.add(items);
		} while (cur.moveToNext());

	    if (cur != null && !cur.isClosed())
		cur.close();
	    return list;
	}

	/**
	 * Returns Long.MIN_VALUE unless the query gives exactly one row whose first column parses
	 * after trimming; for example, a single row " 42 " gives 42, while zero or two rows give
	 * Long.MIN_VALUE.
	 */
	public synchronized long getIDLong(String sqlCmd, String[] params)
	{
		long id = Long.MIN_VALUE;
		List<Object[]> dbResult = selectOpenAndClose(sqlCmd, params, null);
		if(dbResult.size()==1)
		{
			try
			{
				// A null first column makes toString throw, and non-numeric text makes parsing
				// throw; both are swallowed here, so the sentinel value is returned.
				id = new Long(dbResult.get(0)[0].toString().trim());
			} catch (Exception e) 
			{
			}	
		}
		return id;
	}
	
	/**
	 * Works like getIDLong but parses an int, with Integer.MIN_VALUE as the not-found value; an
	 * empty result, several rows or unparsable text all give the sentinel.
	 */
	public synchronized int getID(String sqlCmd, String[] params)
	{
		int id = Integer.MIN_VALUE;
		List<Object[]> dbResult = selectOpenAndClose(sqlCmd, params, null);
		if(dbResult.size()==1)
		{
			try
			{
				id = new Integer(dbResult.get(0)[0].toString().trim());
			} catch (Exception e) 
			{
			}	
		}
		return id;
	}
	
	public synchronized ArrayList<Integer> getIDs(String sqlCmd, String[] params)
	{
		List<Object[]> dbResult = selectOpenAndClose(sqlCmd, params, null);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Unlike getID, nothing is caught here: a row whose first column is null or not a number
		// ends the call with an exception instead of skipping that row.
		for(int i=0; i<dbResult.size(); i++)
			ids.add(new Integer(dbResult.get(i)[0].toString().trim()));
		
		return ids;
	}
	
	/**
	 * Same as getIDs but parses each first column as a long; the same exceptions propagate on null
	 * or non-numeric values.
	 */
	public synchronized ArrayList<Long> getIDsLong(String sqlCmd, String[] params)
	{
		List<Object[]> dbResult = selectOpenAndClose(sqlCmd, params, null);
		ArrayList<Long> ids = new ArrayList<Long>();
		for(int i=0; i<dbResult.size(); i++)
			ids.add(new Long(dbResult.get(i)[0].toString().trim()));
		
		return ids;
	}

	public synchronized void quickInsert(String sql, ArrayList<Object[]> datas)
	{
		// A null or empty list returns before any transaction or statement is created.
		if(datas == null || datas.size()<=0)
			return;
		
		// Does not call openDataBase first, so the shared handle must already be open. All rows go
		// through one compiled statement inside one transaction, so a throw on any row rolls back
		// every row inserted before it.
		myDataBase.beginTransaction();
		SQLiteStatement insert = myDataBase.compileStatement(sql);
		try
		{
		for(Object[] data : datas)
		{
			for (int i = 0; i < data.length; i++)
			{
				Object o = data[i];
				if (o == null)
				{
					insert.bindNull(i + 1);
				} else
				{
					if (o instanceof Integer)
					{
						// Parameter indexes are 1-based, hence i + 1. Integer and Long both bind
						// as integer values.
						insert.bindLong(i + 1, (Integer) o);
					} else if (o instanceof Long)
					{
						insert.bindLong(i + 1, (Long) o);
					} else if (o instanceof Double)
					{
						insert.bindDouble(i + 1, (Double) o);
					} else if (o instanceof String)
					{
						insert.bindString(i + 1, (String) o);
					} else
					{
						// Any other type is bound as the text of its toString; for example, a
						// Float 1.5f is stored as the string "1.5".
						insert.bindString(i + 1, "" + o);
					}
				}
			}
			// The statement is reused for every row, so each row array must supply values for
			// every placeholder in sql.
			insert.executeInsert();
		}
		// Reached only after every row succeeded; endTransaction in the finally block then
		// commits, and without this mark it rolls back.
		myDataBase.setTransactionSuccessful();
		} finally
		{
			// The statement is closed before the transaction ends, whether the inserts succeeded
			// or threw.
			insert.close();
			myDataBase.endTransaction();
		}
	}
	     
	/**
	 * Runs only when the database file is first created. It executes the bundled geoindexdb_struct
	 * script statement by statement.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.i("geoindex", "DBHelper onCreate");
		
		StringBuffer sb = new StringBuffer();
		try
		{
			// An IOException is only logged, and whatever text was read before it is still
			// executed below.
			InputStream is = getResources().openRawResource(R.raw.geoindexdb_struct);
			BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String line = null;
			while ((line = br.readLine()) != null)
			{
				// Lines are joined without a newline or space, so the script must not rely on a
				// line break to separate two words; for example, a line ending "id INTEGER"
				// followed by "PRIMARY KEY" becomes "INTEGERPRIMARY".
				sb.append(line);
			}
			is.close();
			br.close();
		} catch(IOException e)
		{
			Log.e("geoindex", e.toString(), e);
		}
		// Statements are split on every ';', including any inside string literals, so the script
		// must not contain semicolons within quoted text.
		StringTokenizer st = new StringTokenizer(sb.toString(), ";");
		while(st.hasMoreTokens())
		{
			db.execSQL(st.nextToken().trim());
		}
	}

	/**
	 * Each block applies when oldVersion is at or below its step and newVersion is above it, so an
	 * old database runs every later block in order. For example, oldVersion 3 and newVersion 8 run
	 * the blocks for 3, 4, 5, 6 and 7. Each block renames the table to *_temp, creates the new
	 * shape, copies rows with null or a default for new columns, then drops the temp table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.i("geoindex", "DBHelper onUpgrade");
		
		// From version 1 only: rebuilds questioners_route with the listed column set, copying
		// those same seven columns by name.
		if(oldVersion == 1 && newVersion > 1)
		{
			
			//----------------questioners_route begin----------------------------------
			db.execSQL("ALTER TABLE questioners_route RENAME TO questioners_route_temp");
			db.execSQL("CREATE TABLE questioners_route (id INTEGER PRIMARY KEY, lat NUMBER, lon NUMBER, accuracy NUMBER, gps_time timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP, gps_provider TEXT, user_id NUMBER)");
			db.execSQL("INSERT INTO questioners_route SELECT id,lat,lon,accuracy,gps_time,gps_provider,user_id FROM questioners_route_temp");
			db.execSQL("DROP TABLE questioners_route_temp");
			//----------------questioners_route end----------------------------------
		}
		
		// Adds parent_task to tasks; the copy fills it with null, since the old table has no such
		// column.
		if((oldVersion == 1 || oldVersion == 2) && newVersion > 2)
		{
			//----------------tasks begin----------------------------------
			db.execSQL("ALTER TABLE tasks RENAME TO tasks_temp");
			db.execSQL("CREATE TABLE tasks (" +
					" id INTEGER PRIMARY KEY," +
					" address_id NUMBER," +
					" phone_number TEXT," +
					" appointment datetime DEFAULT NULL," +
					" resp_first_name TEXT," +
					" resp_last_name TEXT," +
					" resp_middle_name TEXT," +
					" resp_gender NUMBER," +
					" resp_age NUMBER," +
					" resp_household NUMBER," +  
					" resp_other TEXT," +
					" resp_language TEXT," +
					" is_closed NUMBER," +
					" project_id NUMBER," +
					" user_creator NUMBER," +
					" try_count NUMBER," +
					" successfull NUMBER," +
					" last_visibled_qi_id NUMBER," +
					" parent_task NUMBER" + 
					")");
			db.execSQL("INSERT INTO tasks SELECT id,address_id, phone_number, appointment, resp_first_name, resp_last_name, resp_middle_name, resp_gender, resp_age, resp_household, resp_other, resp_language, is_closed, project_id, user_creator, try_count, successfull, last_visibled_qi_id, " +
					"null FROM tasks_temp");
			db.execSQL("DROP TABLE tasks_temp");	
			//----------------tasks end----------------------------------
		}
		
		// Adds person_count_in_household to tasks, then rebuilds projects with two new columns.
		if((oldVersion == 1 || oldVersion == 2 || oldVersion == 3) && newVersion > 3)
		{
			//----------------tasks begin----------------------------------
			db.execSQL("ALTER TABLE tasks RENAME TO tasks_temp");
			db.execSQL("CREATE TABLE tasks (" +
					" id INTEGER PRIMARY KEY," +
					" address_id NUMBER," +
					" phone_number TEXT," +
					" appointment datetime DEFAULT NULL," +
					" resp_first_name TEXT," +
					" resp_last_name TEXT," +
					" resp_middle_name TEXT," +
					" resp_gender NUMBER," +
					" resp_age NUMBER," +
					" resp_household NUMBER," +  
					" resp_other TEXT," +
					" resp_language TEXT," +
					" is_closed NUMBER," +
					" project_id NUMBER," +
					" user_creator NUMBER," +
					" try_count NUMBER," +
					" successfull NUMBER," +
					" last_visibled_qi_id NUMBER," +
					" parent_task NUMBER," +
					" person_count_in_household NUMBER"+
					")");		
			db.execSQL("INSERT INTO tasks SELECT id,address_id, phone_number, appointment, resp_first_name, resp_last_name, resp_middle_name, resp_gender, resp_age, resp_household, resp_other, resp_language, is_closed, project_id, user_creator, try_count, successfull, last_visibled_qi_id, parent_task, " +
					"null FROM tasks_temp");
			db.execSQL("DROP TABLE tasks_temp");
			//----------------tasks end----------------------------------
			
			//----------------projects begin----------------------------------
			db.execSQL("ALTER TABLE projects RENAME TO projects_temp");
			db.execSQL("CREATE TABLE projects ( " +
					" id INTEGER PRIMARY KEY, " +
					" adult_age NUMBER, " +
					" `name` TEXT, " +
					" start_date date NOT NULL, " +
					" end_date date NOT NULL, " +
					" `type` NUMBER, " +
					" cs_id NUMBER, " +
					" q_id NUMBER, " +
					" qs_q_id NUMBER, " +
					" default_lang NUMBER, " +
					" languages text, " +
					" try_min_count NUMBER, " +
					" max_q_per_address NUMBER, " +
					" max_q_per_household NUMBER, " +
					" min_q_per_project NUMBER, " +
					" respondent_selection_type NUMBER, " +
					" household_selection_type NUMBER, " +
					" screening_selection_order NUMBER, " +
					" state NUMBER, " +
					" user_creator NUMBER, " +
					" `desc` text, " +
					" address_columns_def TEXT, " +
					" contact_columns_def TEXT, " +
					" address_count_in_mflatbuilding NUMBER, " +
					" country TEXT, " +
					" max_age NUMBER, " +
					" target_population TEXT, " + 
					" show_question_before_person_selection NUMBER, " +
					" question_text TEXT " +
					");");
			
			// The two new project columns are filled by position:
			// show_question_before_person_selection gets 0 and question_text gets null.
			db.execSQL("INSERT INTO projects SELECT id, adult_age, name, start_date, end_date, type, cs_id," +
					" q_id, qs_q_id, default_lang, languages, try_min_count, max_q_per_address, max_q_per_household," +
					" min_q_per_project, respondent_selection_type, household_selection_type, screening_selection_order," +
					" state, user_creator, desc, address_columns_def, contact_columns_def, address_count_in_mflatbuilding, country, max_age, target_population, 0, null FROM projects_temp");
			
			db.execSQL("DROP TABLE projects_temp");	
			//----------------projects end----------------------------------
		}
		
		// Widens tasks with phone, fax, email, company and contact columns; each new column is
		// filled with null by its position in the SELECT list.
		if((oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4) && newVersion > 4)
		{
			//----------------tasks begin----------------------------------
			db.execSQL("ALTER TABLE tasks RENAME TO tasks_temp");
			db.execSQL("CREATE TABLE tasks (" +
					" id INTEGER PRIMARY KEY," +
					" address_id NUMBER," +
					" phone_number TEXT," +
					" phone_number_2 TEXT," +
					" phone_access_code TEXT," +
					" fax TEXT," +
					" fax2 TEXT," +
					" email TEXT," +
					" appointment datetime DEFAULT NULL," +
					" resp_first_name TEXT," +
					" resp_last_name TEXT," +
					" resp_middle_name TEXT," +
					" resp_gender NUMBER," +
					" resp_age NUMBER," +
					" resp_household NUMBER," +
					" resp_other TEXT," +
					" resp_language TEXT," +
					" is_closed NUMBER," +
					" project_id NUMBER," +
					" user_creator NUMBER," +
					" try_count NUMBER," +
					" successfull NUMBER," +
					" last_visibled_qi_id NUMBER," +
					" parent_task NUMBER," +
					" person_count_in_household NUMBER," +
					" company_name TEXT," +
					" duns_number NUMBER," +
					" p_sic_code TEXT," +
					" year_started NUMBER," +
					" turnover NUMBER," +
					" ceo_full_name TEXT," +
					" ceo_position TEXT," +
					" ref_phone TEXT," +
					" ref_name TEXT," +
					" ref_pos TEXT," +
					" cont_name TEXT," +
					" cont_phone TEXT," +
					" cont_email TEXT" +
					" );");
			// The SELECT list must stay in exactly the column order of the CREATE statement above,
			// because INSERT without a column list fills columns by position.
			db.execSQL("INSERT INTO tasks SELECT id, address_id, " +
					" phone_number, null, null, null, null, null, appointment, resp_first_name, resp_last_name," +
					" resp_middle_name, resp_gender, resp_age, " +
					" resp_household, resp_other, resp_language, " +
					" is_closed, project_id, user_creator, " +
					" try_count, successfull, last_visibled_qi_id, " +
					" parent_task, person_count_in_household, null, null, " +
					" null, null, null, null, " +
					" null, null, null, " +
					" null, null, null, null FROM tasks_temp");
			db.execSQL("DROP TABLE tasks_temp");	
			//----------------tasks end----------------------------------
		}
		
		// Adds nearestPoint as the last addresses column, filled with null for existing rows.
		if((oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5) && newVersion > 5)
		{
			//----------------addresses begin----------------------------------
			db.execSQL("ALTER TABLE addresses RENAME TO addresses_temp");
			db.execSQL("CREATE TABLE addresses (" +
					" id INTEGER PRIMARY KEY," +
					" country TEXT," +
					" region TEXT," +
					" settlement TEXT," +
					" postal_code TEXT," +
					" street TEXT," +
					" street_2 TEXT," +
					" house_number TEXT," +
					" floor TEXT," +
					" door_number TEXT," +
					" lat NUMBER," +
					" lon NUMBER," +
					" group_id NUMBER," +
					" project_id NUMBER," +
					" psu NUMBER," +
					" user_uploader NUMBER," +
					" isadditional NUMBER," +
					" is_closed tinyNUMBER," +
					" description TEXT," +
					" `type` NUMBER," +
					" household_count NUMBER," +
					" settlement_type TEXT," +
					" flat_number NUMBER," +
					" manual_id NUMBER," +
					" cati_sample_id TEXT," +
					" phoneid TEXT," +
					" preference NUMBER," +
					" country_code NUMBER,"+
					" nearestPoint TEXT" +
					" );"); 
			
			db.execSQL("INSERT INTO addresses SELECT id, country," +
					" region, settlement, postal_code, street, street_2, house_number," +
					" floor, door_number, lat, lon, group_id, project_id, psu, user_uploader, isadditional," +
					" is_closed, description, `type`, household_count, settlement_type, flat_number, manual_id, cati_sample_id," +
					" phoneid, preference, country_code, null FROM addresses_temp");
			db.execSQL("DROP TABLE addresses_temp");	
			//----------------addresses end----------------------------------
		}
		
		// Adds questions_history as the last tasks column; every other column is copied over
		// unchanged.
		if((oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6) && newVersion > 6)
		{
			//----------------tasks begin----------------------------------
			db.execSQL("ALTER TABLE tasks RENAME TO tasks_temp");
			db.execSQL("CREATE TABLE tasks (" +
					" id INTEGER PRIMARY KEY," +
					" address_id NUMBER," +
					" phone_number TEXT," +
					" phone_number_2 TEXT," +
					" phone_access_code TEXT," +
					" fax TEXT," +
					" fax2 TEXT," +
					" email TEXT," +
					" appointment datetime DEFAULT NULL," +
					" resp_first_name TEXT," +
					" resp_last_name TEXT," +
					" resp_middle_name TEXT," +
					" resp_gender NUMBER," +
					" resp_age NUMBER," +
					" resp_household NUMBER," +
					" resp_other TEXT," +
					" resp_language TEXT," +
					" is_closed NUMBER," +
					" project_id NUMBER," +
					" user_creator NUMBER," +
					" try_count NUMBER," +
					" successfull NUMBER," +
					" last_visibled_qi_id NUMBER," +
					" parent_task NUMBER," +
					" person_count_in_household NUMBER," +
					" company_name TEXT," +
					" duns_number NUMBER," +
					" p_sic_code TEXT," +
					" year_started NUMBER," +
					" turnover NUMBER," +
					" ceo_full_name TEXT," +
					" ceo_position TEXT," +
					" ref_phone TEXT," +
					" ref_name TEXT," +
					" ref_pos TEXT," +
					" cont_name TEXT," +
					" cont_phone TEXT," +
					" cont_email TEXT," +
					" questions_history TEXT" +
					" );");
			db.execSQL("INSERT INTO tasks SELECT id, address_id, " +
					" phone_number, phone_number_2, phone_access_code, fax, fax2, email, appointment, resp_first_name, resp_last_name," +
					" resp_middle_name, resp_gender, resp_age, " +
					" resp_household, resp_other, resp_language, " +
					" is_closed, project_id, user_creator, " +
					" try_count, successfull, last_visibled_qi_id, " +
					" parent_task, person_count_in_household, company_name, duns_number, " +
					" p_sic_code, year_started, turnover, ceo_full_name, " +
					" ceo_position, ref_phone, ref_name, " +
					" ref_pos, cont_name, cont_phone, " +
					" cont_email, null FROM tasks_temp");
			db.execSQL("DROP TABLE tasks_temp");	
			//----------------tasks end----------------------------------
		}
		
		// Adds act_time to response. Its CURRENT_TIMESTAMP default applies only to later inserts;
		// copied rows get the explicit null below.
		if((oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4 || oldVersion == 5 || oldVersion == 6 || oldVersion == 7) && newVersion > 7)
		{
			//----------------response begin----------------------------------
			db.execSQL("ALTER TABLE response RENAME TO response_temp");
			db.execSQL("CREATE TABLE response (" +
					" id INTEGER PRIMARY KEY," +
					" project_id NUMBER," +
					" q_id NUMBER," +
					" qi_id NUMBER," +
					" ri_id NUMBER," +
					" task_id NUMBER," +
					" `value` TEXT," +
					" user_id NUMBER," +
					" isAudioVideo NUMBER," +
					" act_time timestamp DEFAULT CURRENT_TIMESTAMP " +
					")");
			// Existing responses keep their ids and values, and the new act_time is set to null by
			// position.
			db.execSQL("INSERT INTO response SELECT id, project_id," +
					" q_id, qi_id, ri_id, task_id, `value`, user_id, isAudioVideo, null FROM response_temp");
			db.execSQL("DROP TABLE response_temp");	
			//----------------response end----------------------------------
		}
	}
    }
}
