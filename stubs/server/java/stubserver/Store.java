/*
 * A small working stand-in for the sync server's database, written from the app's callers:
 * named tables of rows, each row a column -> text map (null for SQL NULL), loaded from a
 * seed file and changed in memory by the stand-in server.
 *
 * Seed format: a line "[table]", then a line of tab-separated column names, then one
 * tab-separated line per row; "\N" is null; empty lines and lines starting with '#' are
 * ignored.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Store {

	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();

	public Store(InputStream seed) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(seed, StandardCharsets.UTF_8));
		List<Map<String, String>> table = null;
		String[] columns = null;
		String line;
		int lineNumber = 0;
		while ((line = reader.readLine()) != null)
		{
			lineNumber++;
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]"))
			{
				table = rows(line.substring(1, line.length() - 1));
				columns = null;
				continue;
			}
			if (table == null)
				throw new IOException("seed line " + lineNumber + ": no [table] line before it");
			String[] fields = line.split("\t", -1);
			if (columns == null)
			{
				columns = fields;
				continue;
			}
			if (fields.length != columns.length)
				throw new IOException("seed line " + lineNumber + ": " + fields.length + " fields for " + columns.length + " columns");
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < columns.length; i++)
			{
				row.put(columns[i], "\\N".equals(fields[i]) ? null : fields[i]);
			}
			table.add(row);
		}
	}

	/** The live row list of a table, created empty if missing. */
	public synchronized List<Map<String, String>> rows(String table)
	{
		List<Map<String, String>> rows = tables.get(table);
		if (rows == null)
		{
			rows = new ArrayList<Map<String, String>>();
			tables.put(table, rows);
		}
		return rows;
	}

	/**
	 * Adds a copy of the row with its "id" set: the row's own id if above 0, otherwise
	 * the table's highest id + 1 (at least 1). Returns the id.
	 */
	public synchronized long insert(String table, Map<String, String> row)
	{
		List<Map<String, String>> rows = rows(table);
		String given = row.get("id");
		long id = given == null ? 0 : Long.parseLong(given);
		if (id <= 0)
		{
			id = 1;
			for (Map<String, String> r : rows)
			{
				String value = r.get("id");
				if (value != null)
					id = Math.max(id, Long.parseLong(value) + 1);
			}
		}
		Map<String, String> stored = new LinkedHashMap<String, String>(row);
		stored.put("id", Long.toString(id));
		rows.add(stored);
		return id;
	}

	/** The first row whose column equals the value, or null. */
	public synchronized Map<String, String> find(String table, String column, String value)
	{
		for (Map<String, String> row : rows(table))
		{
			if (Objects.equals(row.get(column), value))
				return row;
		}
		return null;
	}
}
