/*
 * Runs SQL against the database handle myDataBase inherited from SQLiteManager and turns cursor
 * rows into Java structures. The select methods walk a raw-query cursor and build, per row, an
 * Object array, a list of column-name/value pairs or a column-name map. An optional columnsType
 * array picks the cursor getter for each column by position, and without it every value is read as
 * a String. The id helpers run a select and parse the first column of each row. onCreate builds
 * the schema from the statements in the geoindexdb_struct raw resource.
 */
package geox.geoindex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import geox.geoindex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class InMemoryDataBase extends SQLiteManager {
	public InMemoryDataBase(Context context) throws IOException{
		super(context, null, null, 1);
	}
	
	public Context getContext(){
		return myContext;
	}
	
	public synchronized int last_insert_rowid(){
		Cursor cursor = myDataBase.rawQuery("SELECT last_insert_rowid() as id", null);
		// Stays Integer.MIN_VALUE if the query yields no row; otherwise the loop keeps the value
		// of the last row read.
		int ret = Integer.MIN_VALUE;
		if (cursor.moveToFirst()) {
			do {
				ret = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return ret;
	}
	
	/**
	 * A null array runs the plain execSQL overload; any non-null array, even an empty one, goes to
	 * the bound overload.
	 */
	public synchronized void execSQL(String sql, Object[] selectionArgs) {
		if (selectionArgs == null)
			myDataBase.execSQL(sql);
		else
			myDataBase.execSQL(sql, selectionArgs);
	}
	
	public synchronized int execSQLAndGetLastRowID(String sql, Object[] selectionArgs) {
		if (selectionArgs == null)
			myDataBase.execSQL(sql);
		else
			myDataBase.execSQL(sql, selectionArgs);
		// Reads last_insert_rowid() right after the statement under the same lock, so after an
		// INSERT it gives the new row's id.
		return last_insert_rowid();
	}

	/**
	 * When given, columnsType needs an entry for each result column, matched by index; type names
	 * compare case-insensitively, so "INT" and "int" both pick getInt.
	 */
	public synchronized List<Object[]> select(String sql, String[] selectionArgs, String[] columnsType){
		List<Object[]> list = new ArrayList<Object[]>();
		Cursor cursor = myDataBase.rawQuery(sql, selectionArgs);
		if (cursor.moveToFirst()) {
			do {
				Object[] items = new Object[cursor.getColumnCount()];
				for(int i=0;i<items.length;i++){
					if(columnsType == null){//表示用户没有指定类型，此处一律使用string类型赋值
						items[i] = cursor.getString(i);
					}else{
						if(columnsType[i].equalsIgnoreCase("text") || columnsType[i].equalsIgnoreCase("string")){
							items[i] = cursor.getString(i);
						}
						else if(columnsType[i].equalsIgnoreCase("blob")){
							items[i] = cursor.getBlob(i);
						}
						else if(columnsType[i].equalsIgnoreCase("double")){
							items[i] = cursor.getDouble(i);
						}
						else if(columnsType[i].equalsIgnoreCase("float")){
							items[i] = cursor.getFloat(i);
						}
						else if(columnsType[i].equalsIgnoreCase("int")){
							items[i] = cursor.getInt(i);
						}
						else if(columnsType[i].equalsIgnoreCase("long")){
							items[i] = cursor.getLong(i);
						}
						else if(columnsType[i].equalsIgnoreCase("short")){
							items[i] = cursor.getShort(i);
						}
						else{
							// An unrecognised type name leaves the slot null, so the array still
							// has one element per column, e.g. types {"int","date"} give [5,
							// null].
							items[i] = null;
						}
					}
				}
				
				list.add(items);
			} while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	public synchronized List<Object[]> selectOpenAndClose(String sql)  {
		// With no column types every column, numbers included, comes back as a String, e.g. an id
		// 7 arrives as "7".
		return select(sql, null, null);
	}
	
	public synchronized List<Object[]> selectOpenAndClose(String sql, String[] selectionArgs)  {
		return select(sql, selectionArgs, null);
	}
	
	public synchronized List<Object[]> selectOpenAndClose(String sql, String[] selectionArgs, String[] columnsType)  {
		return select(sql, selectionArgs, columnsType);
	}
	
	/**
	 * Each row becomes a list of {columnName, value} pairs in column order, so duplicate column
	 * names from a join are all kept, unlike in the map form.
	 */
	public synchronized List<List<Object[]>> selectWithTableNamesNoShort(String sql, String[] selectionArgs, String[] columnsType) {
		List<List<Object[]>> list = new ArrayList<List<Object[]>>();
		Cursor cursor = myDataBase.rawQuery(sql, selectionArgs);
		if (cursor.moveToFirst()) {
			do {
				List<Object[]> items = new ArrayList<Object[]>();
				for(int i=0;i<cursor.getColumnCount();i++){
					if(columnsType == null){
						items.add(new Object[] {cursor.getColumnName(i), cursor.getString(i)});
					}else{
						if(columnsType[i].equalsIgnoreCase("text") || columnsType[i].equalsIgnoreCase("string")){
							items.add(new Object[] {cursor.getColumnName(i), cursor.getString(i)});
						}
						else if(columnsType[i].equalsIgnoreCase("blob")){
							items.add(new Object[] {cursor.getColumnName(i), cursor.getBlob(i)});
						}
						else if(columnsType[i].equalsIgnoreCase("double")){
							items.add(new Object[] {cursor.getColumnName(i), cursor.getDouble(i)});
						}
						else if(columnsType[i].equalsIgnoreCase("float")){
							items.add(new Object[] {cursor.getColumnName(i), cursor.getFloat(i)});
						}
						else if(columnsType[i].equalsIgnoreCase("int")){
							items.add(new Object[] {cursor.getColumnName(i), cursor.getInt(i)});
						}
						else if(columnsType[i].equalsIgnoreCase("long")){
							items.add(new Object[] {cursor.getColumnName(i), cursor.getLong(i)});
						}
						else if(columnsType[i].equalsIgnoreCase("short")){
							items.add(new Object[] {cursor.getColumnName(i), cursor.getShort(i)});
						}
						else if(cursor.isNull(i)){
							items.add(new Object[] {cursor.getColumnName(i), null});
						}
					}
					
				}
				list.add(items);
			} while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
	
	public synchronized List<List<Object[]>> selectOpenAndCloseWithTableNamesNoShort(String sql, String[] selectionArgs, String[] columnsType)  {
		return selectWithTableNamesNoShort(sql, selectionArgs, columnsType);
	}
	
	public synchronized List<HashMap<String, Object>> selectWithTableNames(String sql, String[] selectionArgs) {
		return selectWithTableNames(sql, selectionArgs, null);
	}
	
	/**
	 * Keys are cursor column names; if two columns share a name, the later one overwrites the
	 * earlier in the map.
	 */
	public synchronized List<HashMap<String, Object>> selectWithTableNames(String sql, String[] selectionArgs, String[] columnsType) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = myDataBase.rawQuery(sql, selectionArgs);
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, Object> items = new HashMap<String, Object>();
				for(int i=0;i<cursor.getColumnCount();i++){
					if(columnsType == null){
						items.put(cursor.getColumnName(i), cursor.getString(i));
					}else{
						if(columnsType[i].equalsIgnoreCase("text") || columnsType[i].equalsIgnoreCase("string")){
							items.put(cursor.getColumnName(i), cursor.getString(i));
						}
						else if(columnsType[i].equalsIgnoreCase("blob")){
							items.put(cursor.getColumnName(i), cursor.getBlob(i));
						}
						else if(columnsType[i].equalsIgnoreCase("double")){
							items.put(cursor.getColumnName(i), cursor.getDouble(i));
						}
						else if(columnsType[i].equalsIgnoreCase("float")){
							items.put(cursor.getColumnName(i), cursor.getFloat(i));
						}
						else if(columnsType[i].equalsIgnoreCase("int")){
							items.put(cursor.getColumnName(i), cursor.getInt(i));
						}
						else if(columnsType[i].equalsIgnoreCase("long")){
							items.put(cursor.getColumnName(i), cursor.getLong(i));
						}
						else if(columnsType[i].equalsIgnoreCase("short")){
							items.put(cursor.getColumnName(i), cursor.getShort(i));
						}
						else if(cursor.isNull(i)){
							items.put(cursor.getColumnName(i), null);
						}
					}
					
				}
				
				list.add(items);
			} while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}
	
	public synchronized List<HashMap<String, Object>> selectOpenAndCloseWithTableNames(String sql, String[] selectionArgs, String[] columnsType)  {
		return selectWithTableNames(sql, selectionArgs, columnsType);
	}
	
	public synchronized  ArrayList<Integer> getIDs(String sqlCmd, String[] params) {
		List<Object[]> dbResult = selectOpenAndClose(sqlCmd, params);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for(int i=0;i<dbResult.size();i++){
			// Values are Strings because this select passes no column types; each is trimmed and
			// parsed, so " 12" becomes 12, while a non-numeric value throws NumberFormatException.
			ids.add(new Integer(dbResult.get(i)[0].toString().trim()));
		}
		return ids;
	}
	
	public synchronized  ArrayList<Integer> getIDs(String sqlCmd) {
		return getIDs(sqlCmd, null);
	}
	
	public synchronized  ArrayList<Long> getIDsLong(String sqlCmd, String[] params) {
		List<Object[]> dbResult = selectOpenAndClose(sqlCmd, params);
		ArrayList<Long> ids = new ArrayList<Long>();
		for(int i=0;i<dbResult.size();i++){
			ids.add(new Long(dbResult.get(i)[0].toString().trim()));
		}
		return ids;
	}
	
	public synchronized ArrayList<Long> getIDsLong(String sqlCmd) {
		return getIDsLong(sqlCmd, null);
	}

	public synchronized int getID(String sqlCmd, String[] params) {
		int id = Integer.MIN_VALUE;
		List<Object[]> dbResult = selectOpenAndClose(sqlCmd, params);
		// Exactly one result row is required; zero rows, several rows or an unparseable value all
		// leave Integer.MIN_VALUE, which signals that no single id was found.
		if (dbResult.size() == 1) {
			try {
				id = new Integer(dbResult.get(0)[0].toString().trim());
			} catch (Exception ex) {

			}
		}
		return id;
	}

	@Override
	public synchronized long getIDLong(String sqlCmd, String[] params) {
		// Same rule as getID with Long.MIN_VALUE as the sentinel, e.g. one row holding
		// "9000000000" gives 9000000000, which an int could not hold.
		long id = Long.MIN_VALUE;
		List<Object[]> dbResult = selectOpenAndClose(sqlCmd, params);
		if (dbResult.size() == 1) {
			try {
				id = new Long(dbResult.get(0)[0].toString().trim());
			} catch (Exception ex) {

			}
		}
		return id;
	}
	
	@Override
	public synchronized void close(){
		if(myDataBase != null){
			myDataBase.close();
		}
		
		super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("geoindex", "InMemoryDataBase onCreate");
		
		StringBuffer buffer = new StringBuffer();
		BufferedReader br;
		InputStream is;
		try {
			is = myContext.getResources().openRawResource(R.raw.geoindexdb_struct);
			br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = br.readLine()) != null) {
				// Line breaks are dropped, so tokens split across lines merge, e.g. "INTEGER"
				// followed by "NOT NULL" becomes "INTEGERNOT NULL".
				buffer.append(line);
			}
			is.close();
			br.close();
		} catch (IOException ioe) {
			Log.e("geoindex", ioe.toString(), ioe);
		}
		
		// Splits on every semicolon, so the script must have none inside string literals or
		// trigger bodies; each piece runs on the db passed in.
		StringTokenizer tokenizer = new StringTokenizer(buffer.toString(), ";");
		while(tokenizer.hasMoreTokens()){
			String sql = tokenizer.nextToken();
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs; no migration runs when the version changes.
		Log.i("geoindex", "DBHelper onUpgrade");
	}

}
