/*
 * Thin facade that forwards its database calls to the MainApp application object, which owns the
 * real database. The forwarding methods are synchronized on this helper. While isDebugging is set,
 * all of them except quickInsert log the SQL and its arguments under the geoindex_sql tag before
 * forwarding. Results come back unchanged from MainApp, and objToString only renders argument
 * arrays for those log lines.
 */
package geox.geoindex.db;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import geox.geoindex.MainApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBaseHelper {
	private Context myContext;
	private MainApp app = null;
	/**
	 * Gate for the SQL log lines; it starts false.
	 */
	private boolean isDebugging = false;
	
	public DataBaseHelper(Context context, String dbName) throws IOException{
	    // The context's application object must be a MainApp, otherwise this cast throws
	    // ClassCastException.
	    app = ((MainApp)context.getApplicationContext());		
	}
   	
    public Context getContext(){
    	return app.getApplicationContext();
    }	
    public void openDataBase() throws SQLException{
    	app.openDataBase();
	}
    /**
     * The lock is per helper instance, so calls made through two different helpers do not exclude
     * each other.
     */
    public synchronized void close(){
    	app.close();
	}
	
	public void reopen(){
		app.reopen();
	}
	
	public synchronized int last_insert_rowid(){
		return app.last_insert_rowid();
	}

	/**
	 * Varargs, so callers pass bind values directly; a call with none sends an empty array, not
	 * null, to MainApp.
	 */
	public synchronized void execSQL(String sql, Object... selectionArgs) {
		if(isDebugging){
			Log.i("geoindex_sql", sql + objToString(selectionArgs));
		}
		app.execSQL(sql, selectionArgs);
    }
	
    public synchronized int execSQLAndGetLastRowID(String sql, Object[] selectionArgs) {
    	if(isDebugging){
			Log.i("geoindex_sql", sql + objToString(selectionArgs));
		}
    	return app.execSQLAndGetLastRowID(sql, selectionArgs);
    }
	
	public synchronized List<Object[]> selectOpenAndClose(String sql) {
		if(isDebugging){
			Log.i("geoindex_sql", sql);
		}
		return app.selectOpenAndClose(sql);
	}
	
	public synchronized List<Object[]> selectOpenAndClose(String sql, String[] selectionArgs) {
		if(isDebugging){
			Log.i("geoindex_sql", sql + objToString(selectionArgs));
		}
		return app.selectOpenAndClose(sql, selectionArgs);
	}
	
	public synchronized List<Object[]> selectOpenAndClose(String sql, String[] selectionArgs, String[] columnsType) {
		if(isDebugging){
			Log.i("geoindex_sql", sql + objToString(selectionArgs)+ objToString(columnsType));
		}
		return app.selectOpenAndClose(sql, selectionArgs, columnsType);
	}
	
	public synchronized List<List<Object[]>> selectOpenAndCloseWithTableNamesNoShort(String sql, String[] selectionArgs, String[] columnsType) {
		if(isDebugging){
			Log.i("geoindex_sql", sql + objToString(selectionArgs)+ objToString(columnsType));
		}
		return app.selectOpenAndCloseWithTableNamesNoShort(sql, selectionArgs, columnsType);
	}
	
	public synchronized List<HashMap<String, Object>> selectOpenAndCloseWithTableNames(String sql, String[] selectionArgs, String[] columnsType) {
		if(isDebugging){
			Log.i("geoindex_sql", sql + objToString(selectionArgs)+ objToString(columnsType));
		}
		return app.selectOpenAndCloseWithTableNames(sql, selectionArgs, columnsType);
	}
	
	public synchronized  ArrayList<Long> getIDsLong(String sqlCmd) {
		if(isDebugging){
			Log.i("geoindex_sql", sqlCmd);
		}
		// With debugging on, the two-argument overload logs the same SQL a second time, followed
		// by [null_params].
		return getIDsLong(sqlCmd, null);
	}
	
	public synchronized  ArrayList<Integer> getIDs(String sqlCmd) {
		if(isDebugging){
			Log.i("geoindex_sql", sqlCmd);
		}
		return getIDs(sqlCmd, null);
	}
	
	public synchronized  ArrayList<Long> getIDsLong(String sqlCmd, String[] params) {
		if(isDebugging){
			Log.i("geoindex_sql", sqlCmd + objToString(params));
		}
		return app.getIDsLong(sqlCmd, params);
	}
	
	public synchronized  ArrayList<Integer> getIDs(String sqlCmd, String[] params) {
		if(isDebugging){
			Log.i("geoindex_sql", sqlCmd + objToString(params));
		}
		return app.getIDs(sqlCmd, params);
	}
	
	public synchronized int getID(String sqlCmd, String... params) {
		if(isDebugging){
			Log.i("geoindex_sql", sqlCmd + objToString(params));
		}
		return app.getID(sqlCmd, params);
	}
	
	public synchronized long getIDLong(String sqlCmd, String[] params) {
		if(isDebugging){
			Log.i("geoindex_sql", sqlCmd + objToString(params));
		}
		return app.getIDLong(sqlCmd, params);
	}
	
	/**
	 * Unlike the other forwarding methods, this one writes no log line.
	 */
	public synchronized void quickInsert(String sql, ArrayList<Object[]> datas){
		app.quickInsert(sql, datas);
	}
	
	/**
	 * Builds the bracketed, comma-separated form used in log lines, e.g. {1, "a", null} gives [1,
	 * a, null]; an empty array gives [] and a null array gives [null_params].
	 */
	private String objToString(Object[] datas){
		if(datas != null){
			StringBuffer b = new StringBuffer();
			b.append('[');
			for(int i =0;i<datas.length;i++){
				// Only elements before the last get a trailing comma and space, so the list never
				// ends with a separator.
				if(i < datas.length - 1)
					b.append(datas[i] + ", ");
				else
					b.append(datas[i] + "");
			}
			b.append(']');
			return b.toString();
		}
		else{
			return "[null_params]";
		}
	}
}
