/*
 * Translates display strings for one chosen language from three sources. The first is a
 * per-language SQLite table keyed by table name, column name and item id. The second is a
 * tab-separated "outer" resource file that fills <item id=.../> placeholders inside <template>
 * blocks. The third is a tab-separated "inserts" file whose keys are replaced by their values in
 * every result. init, initByShorLang or the three-argument constructor must run first: they
 * resolve the language between numeric id and short name, prepare the translation query and reload
 * both file tables. Errors during loading or lookup are logged or swallowed and lead to empty
 * tables or the default text with templates removed.
 */
package geox.geoindex.utils;

import android.os.Environment;
import android.util.Log;

import geox.geoindex.db.DataBaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LangManager {

	/**
	 * Directory below the external storage root where both CSV files are looked up; it is a public
	 * non-final static, so a change affects every instance but only takes effect at the next init.
	 */
	public static String OUTER_RESOURCE_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "geoindex"
			+ File.separator + "resources" + File.separator;
	/**
	 * Becomes true only when init finds a "<sort_name>_language" table for the chosen language;
	 * getTranslate queries the database only while it is true.
	 */
	private boolean isValidlang = false;

	private DataBaseHelper dbHelper = null;
	/**
	 * Built in init with the language's short name spliced into the table name; its three
	 * placeholders take table name, column name and item id in that order.
	 */
	private String sql_get_translate = null;
	/**
	 * Holds the value exactly as passed to init, numeric id or short name, not the resolved id;
	 * getRespLangString resolves it for display.
	 */
	private String resp_lang = null;
	/**
	 * Maps item id to text for template placeholders; it stays empty unless the outer file has at
	 * least one non-blank translation.
	 */
	private Hashtable<String, String> outerResourceTable = new Hashtable<String, String>();
	/**
	 * Maps search text to replacement text, applied to every string getTranslate returns.
	 */
	private Hashtable<String, String> insertsResourceTable = new Hashtable<String, String>();	

	/**
	 * Leaves both tables empty and isValidlang false, so until init or initByShorLang runs,
	 * getTranslate only strips templates from the default text.
	 */
	public LangManager(DataBaseHelper dbHelper, String project_id) {
		this.isValidlang = false;
		this.dbHelper = dbHelper;
		
	}
	

	public LangManager(DataBaseHelper dbHelper, String resp_lang,
			String project_id) {
		this.isValidlang = false;
		this.dbHelper = dbHelper;
		init(resp_lang, project_id);
	}

	public void init(String resp_lang, String project_id) {
		setResp_lang(resp_lang);

		this.isValidlang = false;
		if (dbHelper != null && resp_lang != null
				&& resp_lang.trim().length() > 0) {
			try {
				// A numeric value is taken as the language id; anything else is looked up by short
				// name, and if that lookup fails the name is kept, the id query below throws and
				// isValidlang stays false.
				Long.parseLong(resp_lang);
			} catch (Exception e) {
				// not a numeric id: resolve the short name to its id
				try {
					List<Object[]> langRes = dbHelper
							.selectOpenAndClose(
									"SELECT id FROM language WHERE sort_name=?",
									new String[] { resp_lang.trim() });
					resp_lang = (String) langRes.get(0)[0];
				} catch (Exception ex) {

				}
			}
			try {

				// Reverse lookup from id to short name, which names the per-language table, e.g.
				// an id whose sort_name is "de" leads to table "de_language".
				List<Object[]> langRes = dbHelper.selectOpenAndClose(
						"SELECT sort_name FROM language WHERE id=?",
						new String[] { ""
								+ Long.parseLong(resp_lang.trim()) });
				String langCode = (String) langRes.get(0)[0];

				if (langCode != null && langCode.trim().length() > 0) {
					int cntTable = dbHelper.getID(
							"SELECT count(tbl_name)FROM sqlite_master WHERE tbl_name=?",
							new String[] { langCode + "_language" });
					// Exactly one sqlite_master row for that name means the table exists; any
					// other count leaves translation on the defaults.
					if (cntTable == 1) {
						sql_get_translate = "SELECT `value` FROM "
								+ langCode
								+ "_language WHERE table_name=? AND column_name = ? AND item_id = ?";
						isValidlang = true;
					}
				}
			} catch (Exception ex) {

			}
		}

		// Uses the local, possibly resolved value, so the file tables are reloaded even when the
		// database part failed; both helpers turn an id back into the short name because column
		// headers are matched by short name.
		initResourceTable(resp_lang, project_id);
		this.initInsertsResourceTable(resp_lang, project_id);
	}
	
	/**
	 * Loads inserts_res_<project_id>.csv, or inserts_res.csv without a project; header cells must
	 * equal ITEM_ID, master and the language short name, ignoring case.
	 */
	private void initInsertsResourceTable(String lang_code, String project_id) {
		insertsResourceTable.clear();

		try {
			Long.parseLong(lang_code);
			List<Object[]> langRes = dbHelper.selectOpenAndClose(
			"SELECT sort_name FROM language WHERE id=?",
					new String[] { lang_code });
			lang_code = (String) langRes.get(0)[0];

		} catch (Exception ex) {

		}

		try {
			File f = null;
			if (project_id != null && project_id.length() > 0) {
				f = new File(OUTER_RESOURCE_PATH + "inserts_res_" + project_id + 
				 ".csv" );
			} else {
				f = new File(OUTER_RESOURCE_PATH +	 "inserts_res" + ".csv");
			}

			if (f.exists()) {
				StringBuffer storedString = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						new FileInputStream(f), "UTF8"));
				String line = "";
				while ((line = in.readLine()) != null) {
					// Lines are trimmed, and blank lines vanish because StringTokenizer skips
					// empty tokens between the "\r\n" delimiters.
					storedString.append(line.trim() + "\r\n");
				}
				in.close();

				String csv = storedString.toString();

				StringTokenizer rows;
				StringTokenizer cols;

				int cellIndexTranslate = -1;
				int cellIndexItemID = -1;
				int cellIndexMaster = -1;

				if (csv.length() > 0) {
					rows = new StringTokenizer(csv, "\r\n");

					// header row: locate the translation, id and master columns
					if (rows.hasMoreTokens()) {
						String firstRowRaw = rows.nextToken();
						cols = new StringTokenizer(firstRowRaw, "\t");
						int index = -1;
						while (cols.hasMoreTokens()) {
							index++;							
							String col = cols.nextToken();

							if (col.equalsIgnoreCase(lang_code.trim())) {
								cellIndexTranslate = index;
							} else if (col.equalsIgnoreCase("ITEM_ID")) {
								cellIndexItemID = index;
							} else if (col.equalsIgnoreCase("master")) {
								cellIndexMaster = index;
							}
							

						}
					}
					// All three columns must be present, otherwise no inserts are applied at all.
					if (cellIndexTranslate < 0 || cellIndexItemID < 0 || cellIndexMaster < 0)
						insertsResourceTable.clear();
					else {
					while (rows.hasMoreTokens()) {
						String rawRow = rows.nextToken();

						// split drops trailing empty cells, so the translation column may be
						// absent from a row, which is checked below; a row too short for the id or
						// master column throws, and the catch clears the whole table.
						String[] cells = rawRow.split("\t");
						String key = cells[cellIndexItemID];
						String masterValue = cells[cellIndexMaster];
						String value = null;
						if(cellIndexTranslate < cells.length) {
							value = cells[cellIndexTranslate];
						}
						if (key != null) {

							// A blank translation falls back to the master text; a repeated key
							// overwrites the earlier row.
							insertsResourceTable.put(
									key,
									(value != null && value.trim().length() > 0) ? value
											: masterValue);
							Log.i("geoindex", ((key) + " >> " + ((value != null && value
									.trim().length() > 0) ? value : masterValue)));

						}

					}
					}

				}

			} else {
				insertsResourceTable.clear();				
			}

		} catch (Exception ex) {
			Log.e("geoindex", ex.toString(), ex);
			insertsResourceTable.clear();
		}

		Log.i("geoindex", "inserts resources updated");		
	}

	/**
	 * Loads outer_res_<project_id>.csv or outer_res.csv like the inserts file, but headers are
	 * matched by substring and empty cells keep their position.
	 */
	private void initResourceTable(String lang_code, String project_id) {
		outerResourceTable.clear();

		try {
			Long.parseLong(lang_code);
			List<Object[]> langRes = dbHelper.selectOpenAndClose(
			"SELECT sort_name FROM language WHERE id=?",
					new String[] { lang_code });
			lang_code = (String) langRes.get(0)[0];

		} catch (Exception e) {

		}

		try {
			File f = null;
			if (project_id != null && project_id.length() > 0) {
				f = new File(OUTER_RESOURCE_PATH + "outer_res_" + project_id + 
				 ".csv" );
			} else {
				f = new File(OUTER_RESOURCE_PATH +	 "outer_res" + ".csv");
			}

			if (f.exists()) {
				// Once any row has a non-blank translation this stays true for the rest of the
				// file.
				boolean hasTranslation = false;
				StringBuffer storedString = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						new FileInputStream(f), "UTF8"));
				String line = "";
				while ((line = in.readLine()) != null) {
					storedString.append(line + "\r\n");
				}
				in.close();

				String csv = storedString.toString();

				StringTokenizer rows;
				StringTokenizer cols;

				int cellIndexTranslate = -1;
				int cellIndexItemID = -1;
				int cellIndexMaster = -1;

				if (csv.length() > 0) {
					rows = new StringTokenizer(csv, "\r\n");

					// header row: locate the translation, id and master columns
					if (rows.hasMoreTokens()) {
						String firstRowRaw = rows.nextToken();
						cols = new StringTokenizer(firstRowRaw, "\t");
						int index = -1;
						while (cols.hasMoreTokens()) {
							index++;
							String col = cols.nextToken();

							// Substring match: a language code of "de" also matches any header
							// containing "de", and the first matching rule wins for each column,
							// so "item_id" and "master" are checked before the language.
							if (col.trim().toLowerCase().indexOf("item_id") >= 0) {
								cellIndexItemID = index;
							} else if (col.trim().toLowerCase().indexOf("master") >= 0) {
								cellIndexMaster = index;
							} else if (col.trim().toLowerCase().indexOf(lang_code.trim().toLowerCase())>=0) {
								cellIndexTranslate = index;
							}
						}
					}
					if (cellIndexTranslate < 0 || cellIndexItemID < 0 || cellIndexMaster < 0)
						outerResourceTable.clear();
					else {
					while (rows.hasMoreTokens()) {
						String rawRow = rows.nextToken();
						// keep empty cells so the column indexes stay aligned
						rawRow = rawRow.replace("\t", " \t ");
						// Worked example: "k1\t\tHallo" becomes "k1 \t  \t Hallo", giving cells
						// "k1", "" and "Hallo" after trimming, whereas tokenizing the raw row
						// would skip the empty cell and shift "Hallo" into the master column.
						StringTokenizer cellsTokenizer = new StringTokenizer(
								rawRow, "\t");
						int index = -1;

						String key = null;
						String masterValue = "";
						String value = "";
						while (cellsTokenizer.hasMoreTokens()) {
							index++;
							String cell = cellsTokenizer.nextToken().trim();
							
							if (index == cellIndexItemID) {
								key = cell;
							} else if (index == cellIndexMaster) {
								masterValue = cell;
							} else if (index == cellIndexTranslate) {
								value = cell;
							}

						}

						// key stays null only when the row has fewer cells than the item_id column
						// index; such rows are skipped.
						if (key != null) {

							outerResourceTable.put(
									key,
									(value != null && value.trim().length() > 0) ? value
											: masterValue);
							if (!hasTranslation) {
								if(value != null && value.trim().length() > 0){
									hasTranslation = true;
								}else {
									hasTranslation = false;
								}
							}
							Log.i("geoindex", (key + " >> " + ((value != null && value
									.trim().length() > 0) ? value : masterValue)));

						}


					}
					}

					// without any translated entry the table is not used
					if(!hasTranslation){
						outerResourceTable.clear();
					}
				}

			} else {
				outerResourceTable.clear();				
			}

		} catch (Exception ex) {
			Log.e("geoindex", ex.toString(), ex);
			outerResourceTable.clear();
		}

		Log.i("geoindex", "outer resources updated");		
	}

	/**
	 * Resolves a short name to its id before init; if the lookup fails the raw value goes to init,
	 * which attempts the same lookup itself.
	 */
	public void initByShorLang(String shor_lang, String project_id) {
		try {
			List<Object[]> langRes = dbHelper.selectOpenAndClose(
					"SELECT id FROM language WHERE sort_name=?",
					new String[] { shor_lang });
			String resp_lang = (String) langRes.get(0)[0];
			init(resp_lang, project_id);
		} catch (Exception ex) {
			init(shor_lang, project_id);
		}

	}

	/**
	 * Template text with a loaded outer table goes to template resolution; otherwise the database
	 * is queried only for a valid language, with templates stripped from the fallback, and any
	 * exception yields the stripped default.
	 */
	public String getTranslate(String table_name, String column_name,
			String item_id, String default_value) {
		String ret = null;

		try {

			if (default_value.contains("<template>")
					&& default_value.contains("</template>")
					&& outerResourceTable.size() > 0) {
				ret = getOuterResourceTranslate(default_value);
			} else {
				if (!isValidlang) {
					ret = removeTemplates(default_value);
				} else {
					ret = getDBTranslate(table_name, column_name, item_id,
							removeTemplates(default_value));
				}

			}

		} catch (Exception e) {

			ret = removeTemplates(default_value);

		}

		// Hashtable iteration order is unspecified, so when one insert key overlaps another the
		// result can depend on that order; a null result makes replace throw, which is logged and
		// null is returned.
		if (insertsResourceTable
				.size() > 0) {
			try {
				Set<Map.Entry<String, String>> set = insertsResourceTable.entrySet();
				for(Map.Entry<String, String> e : set){
					ret = ret.replace(e.getKey(), e.getValue());
				}				
			} catch (Exception ex) {
				Log.e("geoindex", ex.toString(), ex);
			}
		}

		return ret;

	}

	/**
	 * The pattern has no DOTALL flag, so line breaks become spaces first to let blocks spanning
	 * lines match; e.g. "Name <template>x</template>" becomes "Name ".
	 */
	private String removeTemplates(String default_value) {
		try {

			String s = default_value.replace("\r\n", " ").replace("\n", " ");

			Pattern pattern = Pattern.compile("\\<template\\>(.*?)\\</template\\>");
			Matcher m = pattern.matcher(s);

			while (m.find()) {				
				s = s.replace(m.group(0), "");
			}
			return s;
		} catch (Exception e) {
			Log.e("geoindex", e.toString(), e);
		}
		// Reached when stripping throws, e.g. on null input; the input is returned unchanged.
		try {
			return default_value;
		} catch (Exception e) {
			Log.e("geoindex", e.toString(), e);
		}
		return null;
	}

	/**
	 * Only the first template block is used, and the result is its inner text alone, so text
	 * outside the block is dropped.
	 */
	private String getOuterResourceTranslate(String template) {
		String str = template.replace("\r\n", " ").replace("\n", " ");
		Pattern patternTemplate = Pattern.compile("\\<template\\>(.*?)\\</template\\>");
		Matcher mTemplate = patternTemplate.matcher(str);
		Log.i("geoindex", "Have template: "
				+ (str.contains("<template>") && str.contains("</template>")));
		if (mTemplate.find()) {
			Pattern patternItem = Pattern.compile("\\<item(.*?)/\\>");
			Matcher mItem = patternItem.matcher(mTemplate.group(1));
			String value = "";

			str = mTemplate.group(0);
			// str equals group(0) at this point, so this leaves exactly group(1).
			str = str.replace(mTemplate.group(0), mTemplate.group(1));
			String content;

			// replace each <item id="..."/> with its resource value, or "-" if missing
			while (mItem.find()) {
				content = mItem.group(0).trim();
				if (content.indexOf("id") < 0)
					continue;

				// The opening quote after "id" can be ", ' or ‘; absent kinds give -1, which
				// becomes 0 after +1, so max picks the one present. For <item id="name"/>, "id" is
				// at 6 and the quote at 9, so start is 10.
				int start = Math
						.max(content.indexOf("\"", content.indexOf("id")) + 1,
								Math.max(content.indexOf("'", content
										.indexOf("id")) + 1, content.indexOf(
										"‘", content.indexOf("id")) + 1));
				// The closing quote may be ", ' or ’, searched from start+1; in the example the
				// next " is at 14, so the id is substring(10, 14) = "name".
				int end = Math.max(content.indexOf("\"", start + 1), Math.max(
						content.indexOf("'", start + 1), content.indexOf("’",
								start + 1)));

				String id = content.substring(start, end).trim();

				if (id != null && id.length() > 0) {

					value = outerResourceTable.get(id);

					if (value != null && value.length() != 0) {
						// Replaces every occurrence of that exact item tag; an empty id or one
						// missing from the table shows as "-".
						str = str.replace(content, value);
					} else {
						str = str.replace(content, "-");
					}

				} else {
					str = str.replace(content, "-");
				}

			}
			return str;

		} else {
			return str;
		}

	}

	private String getDBTranslate(String table_name, String column_name,
			String item_id, String default_value) {
		// An empty result list makes get(0) throw; getTranslate catches that and returns the
		// stripped default.
		List<Object[]> langRes = dbHelper.selectOpenAndClose(
				sql_get_translate, new String[] { table_name, column_name,
						item_id });
		String res = (String) langRes.get(0)[0];
		if (res != null && res.trim().length() > 0) {
			return res;
		} else {
			return default_value;
		}

	}

	public String getResp_lang() {
		return resp_lang;
	}
	/**
	 * Returns the short name for the stored id, or the stored value itself when it is not numeric
	 * or the lookup fails.
	 */
	public String getRespLangString() {
		String s;
		try {
			
			List<Object[]> langRes = dbHelper.selectOpenAndClose("SELECT sort_name FROM language WHERE id=?", new String[] {""
					+ Long.parseLong(resp_lang.trim())});
			s = (String) langRes.get(0)[0];
		} catch (Exception ex) {
			s = resp_lang;
		}
		return s;
	}

	public void setResp_lang(String resp_lang) {
		this.resp_lang = resp_lang;
	}

	public boolean isValidlang() {
		return isValidlang;
	}

}
