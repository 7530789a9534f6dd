package geox.geoindex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * Base of the database classes: keeps the context and opens the database in the constructor,
 * so onCreate can read its resources and subclasses find myDataBase ready.
 */
public abstract class SQLiteManager extends SQLiteOpenHelper {
	protected Context myContext;
	protected SQLiteDatabase myDataBase = null;

	public SQLiteManager(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
		myContext = context;
		// getWritableDatabase() creates or upgrades the file here, so onCreate and onUpgrade run
		// inside this constructor and may already use myContext.
		myDataBase = getWritableDatabase();
	}

	public abstract long getIDLong(String sqlCmd, String[] params);
}
