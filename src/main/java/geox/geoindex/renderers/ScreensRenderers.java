/*
 * Builds the app's list and table screens from SQLite queries run through DataBaseHelper. These
 * screens cover the projects per PSU, tasks, addresses, address start points, and a label/value
 * details table. Each list builder runs parameterised queries scoped to one user and turns every
 * result row (a map from column alias to value) into a MultiLineListItem or ImageListItem. It
 * passes each item's display lines through GeoxUtils and copies the row's fields into the item's
 * Properties, then installs a MultilineListAdapter and the caller's click listener on the given
 * ListView. The task screen has two layouts, chosen by the sort filter: a flat list, or each main
 * address followed by its sub-addresses and a separator. Every builder uses the helper, utils and
 * context handed to the constructor; the details screen fills a TableLayout instead of a ListView.
 */
package geox.geoindex.renderers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import geox.geoindex.R;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.renderers.adapters.MultilineListAdapter;
import geox.geoindex.renderers.listItems.ImageListItem;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.utils.GeoxUtils;
import geox.geoindex.utils.LangManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * Keeps no state besides its three collaborators, so one instance can render any of its screens
 * repeatedly; each call replaces the target view's adapter or children rather than adding to them.
 */
public class ScreensRenderers {
	
	/**
	 * Runs every query in this class; its select methods hand back all result rows as a list, so
	 * each screen is built from a complete in-memory result.
	 */
	private DataBaseHelper dbHelper = null;
	private GeoxUtils geoxUtils = null;
	/**
	 * Supplies colors, drawables and strings from resources, and is the context for every adapter,
	 * TextView and TableRow created here.
	 */
	private Context context = null;
	
	/**
	 * Stores the three references as given; none is checked, and every rendering method
	 * dereferences them.
	 */
	public ScreensRenderers(DataBaseHelper dbHelper, GeoxUtils geoxUtils,Context context) {
		this.dbHelper = dbHelper;
		this.geoxUtils = geoxUtils;
		this.context = context;
	}
	
	/**
	 * Builds a new array on each call, so an adapter that changes its copy does not affect the
	 * sizes handed to the next screen.
	 */
	public int[] getTextSizes(){
		return new int[]{geox.geoindex.utils.Consts.DEFAULT_TEXT_SIZE_BIGGER, geox.geoindex.utils.Consts.DEFAULT_TEXT_SIZE, geox.geoindex.utils.Consts.DEFAULT_TEXT_SIZE_SMALLER};
	}
	
	/**
	 * Lists one item per (project, PSU) pair the user reaches through an assigned address or an
	 * assigned start point. Pass null for selected_project_id or selected_psu to highlight
	 * nothing. The item id is the project id, so two PSUs of the same project share an id and
	 * differ only in their psu_id property.
	 */
	public void setProjectScreen(String selected_project_id, String selected_psu, String user_id ,ListView view, AdapterView.OnItemClickListener listener)
	{
		// All seven placeholders take user_id: user addresses, user start points, then user tasks
		// and user addresses for the open count, then user tasks, user tries and user addresses
		// for the completed count. The UNION merges pairs from both assignment sources, and
		// DISTINCT keeps a pair reachable both ways to one row. Both counts are LEFT joined per
		// project and PSU, so a pair without matching tasks keeps its row and shows '0'.
		List<HashMap<String, Object>> list = dbHelper.selectOpenAndCloseWithTableNames(
			"select " +
			"projects.id as id, " +
			"   IFNULL(projects.q_id, 0) AS q_id, " +
			"   IFNULL(projects.start_date, 0) AS start_date, " +
			"   IFNULL(projects.end_date, 0) AS end_date, " +
			"   IFNULL(projects.cs_id, 0) AS cs_id, " +
			"   IFNULL(projects.max_q_per_address, 0) AS max_q_per_address, " +
			"   IFNULL(projects.max_q_per_household, 0) AS max_q_per_household, " +
			"   IFNULL(projects.min_q_per_project, 0) AS min_q_per_project, " +
			"   IFNULL(projects.respondent_selection_type, 0) AS respondent_selection_type, " +
			"   IFNULL(projects.household_selection_type, 0) AS household_selection_type, " +
			"   IFNULL(projects.screening_selection_order, 0) AS screening_selection_order, " +
			"   IFNULL(projects.adult_age, 0) AS adult_age, " +
			"   IFNULL(projects.qs_q_id, 0) AS qs_q_id, " +
			"   IFNULL(projects.default_lang, 0) AS default_lang, " +
			"   IFNULL(projects.max_age, 99) AS max_age, " +
			"   IFNULL(projects.desc, '') AS desc, " +
			"   IFNULL(projects.target_population, '') AS target_population, " +
			"   IFNULL(projects.languages, '') AS languages, " +
			"   IFNULL(projects.address_count_in_mflatbuilding, 0) AS address_count_in_mflatbuilding, " +
			"   IFNULL(projects.try_min_count, 0) AS try_min_count, " +
			"   IFNULL(projects.type, 0) AS project_type_num_value, " +
			"   (" +
			"   projects.name " +
			"   || ' (' " +
			"   || local_psu.psu_name " +
			"   || ')') AS project_name, " +
			"    local_psu.id psu_id,"+
			"local_psu.psu_name as psu_name, " +
			"(" +
			"    CASE " +
			" 	WHEN (projects.type = 1) " +
			" 	THEN '<list_based_dwelling>' " + 
			" 	WHEN (projects.type = 2) " +
			" 	THEN '<map_based_address>' " +
			" 	WHEN (projects.type = 3) " +
			" 	THEN '<random_route>'" +
			" 	WHEN (projects.type = 4)" +  
			" 	THEN '<list_based_individual>' " +
			" 	WHEN (projects.type = 5)" +
			" 	THEN '<address_based_map_based>'" +
			" 	ELSE projects.type" +
			"    END) AS project_type, " +
			 "   'false' AS can_start_new_task_from_menu, " +
			 "   IFNULL(projects.address_columns_def, '') AS address_columns_def, " +
			 "   IFNULL(projects.contact_columns_def, '') AS contact_columns_def, " + 
			 " ('<number_of_target_interviews>: ' " +
			 " || IFNULL(local_psu.min_q_per_psu, projects.min_q_per_project) " +
			 " || '. <completed_interviews>: ' " +
			 " ||IFNULL(local_grouped_tasks_count_completed.completed_tasks_count, '0') "+
			 " || '. <open_tasks>: '" +
			 " || IFNULL(local_grouped_tasks_count.open_tasks_count, '0')) as info"+
			" FROM projects" +
				 " JOIN " + 
					   " (SELECT DISTINCT project_id, " + 
			 			   " psu FROM " + 
			 			   " (SELECT DISTINCT project_id, " +
			 			     " psu " + 
			 			   " FROM addresses " + 
			 			   " WHERE id IN " +
			 			     " (SELECT address_id FROM user_addresses WHERE user_id=? " +  
			 			     " ) " +
			 			   " UNION " +
			 			   " SELECT DISTINCT project_id, " +
			 			     " psu " + 
			 			   " FROM address_start_point " +
			 			   " WHERE id IN " +
			 			     " (SELECT address_start_point_id " +
			 			     " FROM user_addresses_start_point " +
			 			     " WHERE user_id=? " +
			 			     " )" +
			 		 ") as local_user_pid_psuid " +
 			    ") as user_projects " +
				 " ON user_projects.project_id = projects.id " +
				 " JOIN " + 
					   " (SELECT id,psu_name,min_q_per_psu FROM psu " +
					   " ) local_psu " +
				 " ON user_projects.psu = local_psu.id " +
				 " left outer join " + 
					   " (select project_id,psu,count(*) open_tasks_count from " +
					   "(SELECT local_addresses_01.project_id,local_addresses_01.psu " + 
					   " FROM " +
					   "   (SELECT address_id " +
					   "   FROM tasks " +
					   "   WHERE is_closed=0 " +
					   "   AND id " +
					   "       IN " +
				       "	(SELECT task_id FROM user_task WHERE user_id=? " + 
					   "	) " +
					   "   ) as local_tasks_01 " +
				       " JOIN" + 
					   "   (SELECT project_id,psu,id FROM addresses WHERE isadditional<>1 AND id in (select address_id from user_addresses where user_id=?) " +
					   "   ) local_addresses_01 " +
					   " ON local_tasks_01.address_id = local_addresses_01.id) as grouped_tasks_count_01 group by project_id,psu) local_grouped_tasks_count " +
				 " on local_grouped_tasks_count.project_id = projects.id and local_grouped_tasks_count.psu = local_psu.id " +
				 " left outer join " + 
					   " (select project_id,psu,count(*) completed_tasks_count from " +
					   "(SELECT local_addresses_02.project_id,local_addresses_02.psu " + 
					   " FROM " +
					   "   (SELECT address_id " +
					   "   FROM tasks " +
					   "   WHERE successfull=1 " +
					   "   AND id " +
					   "       IN " +
				       "	(SELECT task_id FROM user_task WHERE user_id=? " + 
					   "	) and id in (select task_id from tasks_trying where user_id = ? and contact_sheet_value = 1) "+ 
					   "   ) as local_tasks_02 " +
				       " JOIN" + 
					   "   (SELECT project_id,psu,id FROM addresses WHERE id in (select address_id from user_addresses where user_id=?) " +
					   "   ) local_addresses_02 "+ 
					   " ON local_tasks_02.address_id = local_addresses_02.id) as grouped_tasks_count_02 group by project_id,psu) local_grouped_tasks_count_completed " +
				 " on local_grouped_tasks_count_completed.project_id = projects.id and local_grouped_tasks_count_completed.psu = local_psu.id",
			new String[]{user_id,user_id,user_id,user_id,user_id,user_id,user_id}, null); 
		// Items follow the row order returned; the query has no ORDER BY.
		MultiLineListItem[] items = new MultiLineListItem[list.size()];
		for(int i=0; i<items.length; i++)
		{
			HashMap<String, Object> map = list.get(i);
			String[] titles;
			// The query maps project types 1 to 5 to bracketed tokens and leaves any other type as
			// its number. The cleaned value is stored as a property and also looked up through
			// findString for the third display line.
			String project_type = geoxUtils.removeAttributes(map.get("project_type").toString());
			// The info line is built in SQL as the target count (the PSU minimum, else the project
			// minimum), the completed count and the open count, each after a bracketed token.
			// Example: PSU minimum NULL, project minimum 20, 3 completed tasks and no open row
			// give '<number_of_target_interviews>: 20. <completed_interviews>: 3. <open_tasks>: 0'
			// before expansion.
			String info = geoxUtils.getExpandedString(map.get("info").toString());
			// The SQL appends the PSU name in parentheses to the project name, so items of the
			// same project in different PSUs can be told apart on screen.
			String project_name = geoxUtils.removeAttributes(map.get("project_name").toString());
			
			// This is projects.id, shared by every PSU row of the same project.
			String id = map.get("id").toString();
			titles = new String[]{project_name, info, geoxUtils.findString(project_type)}; 
			
			// Project items all use the foreground color; only the highlight below sets one apart.
			int color = context.getResources().getColor(R.color.foreground_color);
			items[i] = new MultiLineListItem(titles, id, color); 
			
			// Set item properties
						 
			Properties props = new Properties();
			// Always the text 'false' here, because the query selects it as a constant.
			props.setProperty("can_start_new_task_from_menu", map.get("can_start_new_task_from_menu").toString());
			props.setProperty("project_id", map.get("id").toString());
			// Holds the cleaned token or number, not the raw type; the raw number is stored
			// separately under project_type_num_value.
			props.setProperty("project_type", project_type);
			// The query turns missing start and end dates into 0, so these properties read "0"
			// rather than being absent.
			props.setProperty("project_start_date", map.get("start_date").toString());
			props.setProperty("project_end_date", map.get("end_date").toString());
			
			props.setProperty("address_columns_def", map.get("address_columns_def").toString());
			props.setProperty("contact_columns_def", map.get("contact_columns_def").toString());
			
			// Together with project_id, this identifies the item, and the highlight test below
			// compares both.
			props.setProperty("psu_id", map.get("psu_id").toString());

			props.setProperty("q_id", map.get("q_id").toString());
			props.setProperty("cs_id", map.get("cs_id").toString());
			props.setProperty("try_min_count", map.get("try_min_count").toString());
			props.setProperty("adult_age", map.get("adult_age").toString());
			// Stores the name as selected, before removeAttributes, unlike the first display line.
			props.setProperty("project_name", map.get("project_name").toString());
			props.setProperty("desc", map.get("desc").toString());
			
			props.setProperty("project_type_num_value", map.get("project_type_num_value").toString());
			props.setProperty("languages", map.get("languages").toString());
			props.setProperty("qs_q_id", map.get("qs_q_id").toString());
			props.setProperty("default_lang", map.get("default_lang").toString());
			// The max_age column is stored under a different key, project_max_age, and defaults to
			// 99 when NULL.
			props.setProperty("project_max_age", map.get("max_age").toString());
			props.setProperty("project_target_population", map.get("target_population").toString());
			props.setProperty("max_q_per_address", map.get("max_q_per_address").toString());
			props.setProperty("max_q_per_household", map.get("max_q_per_household").toString());
			props.setProperty("min_q_per_project", map.get("min_q_per_project").toString());
			props.setProperty("respondent_selection_type", map.get("respondent_selection_type").toString());
			props.setProperty("household_selection_type", map.get("household_selection_type").toString());
			props.setProperty("screening_selection_order", map.get("screening_selection_order").toString());
			props.setProperty("address_count_in_mflatbuilding", map.get("address_count_in_mflatbuilding").toString());
			items[i].setProps(props);

			// Both selections must be non-null; the project and PSU ids are compared
			// case-insensitively as text.
			if(selected_project_id != null && selected_psu != null)
				if(props.getProperty("project_id").equalsIgnoreCase(selected_project_id) && props.getProperty("psu_id").equalsIgnoreCase(selected_psu)){
					items[i].setHighlighted(true);
				}
			
		}
		// The dip unit and the three text sizes are passed to MultilineListAdapter unchanged. The
		// sizes come in the order bigger, default, smaller.
		view.setAdapter(new MultilineListAdapter(this.context, android.R.layout.simple_list_item_1, items, TypedValue.COMPLEX_UNIT_DIP, getTextSizes()));
				
		// Clicks on the items built above reach the caller's listener, which receives the item
		// position.
		view.setOnItemClickListener(listener);
	}
	
	//Task list item with appointment and questionnaire icons
	private ImageListItem getTaskListItem(HashMap<String, Object> map, String project_id,String psu, String[] titles, int color){
		// The item starts with no icons, and icons are appended in a fixed order: appointment
		// first, then questionnaire. A caller that appends another icon afterwards places it last.
		ImageListItem imageListItem = new ImageListItem(titles, map.get("id").toString(), color, new Drawable[]{});
		
		// appointment_value comes from IFNULL(appointment, ''), so an empty string means the task
		// has no appointment.
		if(map.get("appointment_value").toString().length() > 0) {
			imageListItem.addDrawables(context.getResources().getDrawable(R.drawable.appointment));
		}
		//Questionnaire symbol if the task has at least one try.
		if(!map.get("has_responses").toString().equalsIgnoreCase("0")) {
			// has_responses is try_count with NULL turned into 0. Any other text, such as "2",
			// adds the icon.
			imageListItem.addDrawables(context.getResources().getDrawable(R.drawable.questionaire));
		}
		// The properties come from the same row as the titles, so the item's display lines and
		// stored fields always agree.
		imageListItem.setProps(getTaskProperty(map, project_id, psu));
		return imageListItem;
	}
	
	/**
	 * Copies a fixed set of task and address columns into Properties under the same names. task_id
	 * is taken from the row's id, and project_id and psu_id from the arguments. All three task
	 * queries select every key read here; if a row lacked one, map.get would return null and
	 * toString would throw a NullPointerException.
	 */
	private Properties getTaskProperty(HashMap<String, Object> map, String project_id,String psu){
		Properties props = new Properties();
		props.setProperty("task_id", map.get("id").toString());
		props.setProperty("project_id", project_id);
		props.setProperty("psu_id", psu);
		// The query yields 'false' when all three name parts are NULL or empty, and otherwise
		// resp_first_name. The "" concatenation turns a null value into the text "null" instead of
		// throwing. Example: a NULL first name with a non-empty last name gives "null"; an empty
		// first name gives "".
		props.setProperty("was_selected_person", "" + map.get("was_selected_person"));
		props.setProperty("is_closed", map.get("is_closed").toString());
		props.setProperty("resp_first_name", map.get("resp_first_name").toString());
		props.setProperty("resp_last_name", map.get("resp_last_name").toString());
		props.setProperty("resp_middle_name", map.get("resp_middle_name").toString());
		props.setProperty("resp_language", map.get("resp_language").toString());
		props.setProperty("resp_gender", map.get("resp_gender").toString());
		props.setProperty("resp_age", map.get("resp_age").toString());
		props.setProperty("resp_household", map.get("resp_household").toString());
		props.setProperty("resp_other", map.get("resp_other").toString());
		props.setProperty("phone_number", map.get("phone_number").toString());
		props.setProperty("country", map.get("country").toString());
		props.setProperty("region", map.get("region").toString());
		props.setProperty("settlement", map.get("settlement").toString());
		props.setProperty("settlement_type", map.get("settlement_type").toString());
		props.setProperty("postal_code", map.get("postal_code").toString());
		props.setProperty("street", map.get("street").toString());
		props.setProperty("house_number", map.get("house_number").toString());
		props.setProperty("floor", map.get("floor").toString());
		props.setProperty("door_number", map.get("door_number").toString());
		props.setProperty("lat", map.get("lat").toString());
		props.setProperty("lon", map.get("lon").toString());
		props.setProperty("flat_number", map.get("flat_number").toString());
		props.setProperty("contact_sheet_item_id", map.get("contact_sheet_item_id").toString());
		props.setProperty("has_responses", map.get("has_responses").toString());
		return props;
	}
	
	
	/**
	 * Builds the flat task list: open tasks of the project and PSU, at non-additional addresses
	 * assigned to the user, among tasks assigned to the user. A non-null task_group_filter further
	 * restricts them to one address group.
	 */
	private Vector<MultiLineListItem> getTasksScreenDefault(String project_id,
			String psu, String user_id, String task_group_filter, String sort_filter, ListView view, AdapterView.OnItemClickListener listener, View layoutClearFilters)
	{
		// Takes the language code saved under actual_lang_code in the private preferences, or
		// Locale.getDefault().toString() (for example "en_US") when none is saved. That code
		// drives the contact sheet item translations below.
		LangManager langManager = new LangManager(dbHelper, dbHelper.getContext().getSharedPreferences("geoindexuserdatas", Context.MODE_PRIVATE).getString("actual_lang_code", Locale.getDefault().toString()), project_id);
		
		// The parameter array has four values, or five when a group filter adds its placeholder,
		// matching the placeholders in order. sort_filter is concatenated directly after
		// tasks.is_closed in ORDER BY, so it must be text valid at that position. TRIES joins one
		// tasks_trying row per task, drawn from tries with contact_sheet_item_id greater than 0.
		List<HashMap<String, Object>> list = dbHelper.selectOpenAndCloseWithTableNames(
				"SELECT " +
				"  tasks.id as id, " +
				"  tasks.address_id as address_id, " +
				" addresses.group_id as group_id, " +
				"tasks.is_closed as is_closed, " +
				""+
				" (" +
				" trim(IFNULL(tasks.company_name, ''), '\r\n ') || " +
				" ' ' || " +
				" trim(IFNULL(tasks.resp_first_name, ''), '\r\n ') || ' ' || " +
				" trim(IFNULL(tasks.resp_last_name, ''), '\r\n ') || ' ' || " +
				" trim(IFNULL(tasks.resp_middle_name, ''), '\r\n ') || ' ' || " +
				" ' ' || trim(IFNULL((tasks.phone_number) , ''), '\r\n ') ||  ' ' || trim(IFNULL((tasks.phone_number_2), ''), '\r\n ') " +  
				" ||  ' ' || trim(IFNULL((tasks.email), ''), '\r\n ') " +
				" ) as info, " +
				"" +
				" ( trim( " +
				" trim( " +
				"trim(IFNULL(addresses.street, ''), '\r\n ') || ' ' || " +
				"trim(IFNULL(addresses.house_number, ''), '\r\n ') || ' ' || " +
				"trim(IFNULL(addresses.floor, ''), '\r\n ') || ' ' || " +
				"trim(IFNULL(addresses.door_number, ''), '\r\n ') " +
				" )" +
				" || ' ' || trim(IFNULL(addresses.settlement, ''), '\r\n ')) " +
				" || ' ' || trim(IFNULL(addresses.nearestPoint, ''), '\r\n ') || ' (' || trim(IFNULL(addresses.phoneid, ''), '\r\n ')  || ')') " +
				" as title, " +
				"" +
				" (IFNULL(addresses.country, '') " +
				" || ' ' " +
				" || IFNULL(addresses.region, '') " +
				" || ' ' " +
				" || IFNULL(addresses.settlement, '') " +
				" || ' ' " +
				" || IFNULL(addresses.postal_code, '') " +
				" ) as subinfo, " +
				"" +
				" CASE " +
				"	WHEN(" +
						"((tasks.resp_first_name IS NULL) OR (length(tasks.resp_first_name) <= 0)) " +
						"AND " +
						"((tasks.resp_last_name IS NULL) OR (length(tasks.resp_last_name) <= 0)) " +
						"AND " +
						"((tasks.resp_middle_name IS NULL) OR (length(tasks.resp_middle_name) <= 0))" +
					") THEN 'false' " +
				"	ELSE " +
				"tasks.resp_first_name END as was_selected_person, " +
				"IFNULL(tasks.try_count, 0) as has_responses, " +
				 
				" IFNULL(tasks.resp_first_name, '') as resp_first_name, " +
				" IFNULL(tasks.resp_last_name, '') as resp_last_name, " +
				" IFNULL(tasks.resp_middle_name, '') as resp_middle_name, " +
				" IFNULL(tasks.resp_language, '') as resp_language, " +
				" IFNULL(tasks.resp_gender, '') as resp_gender, " +
				" IFNULL(tasks.resp_age, '') as resp_age, " +
				" IFNULL(tasks.resp_household, '') as resp_household, " +
				" IFNULL(tasks.resp_other, '') as resp_other, " +
				" IFNULL(tasks.phone_number, '') as phone_number, " +
				" IFNULL(addresses.country, '') as country, " +
				" IFNULL(addresses.region, '') as region, " +
				" IFNULL(addresses.settlement, '') as settlement, " +
				" IFNULL(addresses.settlement_type, '') as settlement_type, " +
				" IFNULL(addresses.postal_code, '') as postal_code, " +
				" IFNULL(addresses.street, '') as street, " +
				" IFNULL(addresses.house_number, '') as house_number, " +
				" IFNULL(addresses.floor, '') as floor, " +
				" IFNULL(addresses.door_number, '') as door_number, " +
				" IFNULL(addresses.description, '') as description, " +
				" IFNULL(addresses.psu, '') as psu, " +
				" IFNULL(addresses.lat, 0) as lat, " +
				" IFNULL(addresses.lon, 0) as lon, " +
				" IFNULL(addresses.flat_number, 0) as flat_number, " +
				" IFNULL(TRIES.trying_date, '') as trying_date, " +
				" IFNULL(contact_sheet_item.name, '') as contact_sheet_item_name, " +
				" IFNULL(TRIES.contact_sheet_item_id, '') as contact_sheet_item_id, " +
				" IFNULL(appointment, '') as appointment_value, " +
				
				" IFNULL(tasks.appointment, '') as appointment " +
				""+ 
				"FROM tasks " +
				 " LEFT JOIN " +
					    "(SELECT task_id, COUNT(*) as count FROM response GROUP BY task_id)" +
				 " AS RESPONSES_COUNT " +
				 " ON RESPONSES_COUNT.task_id = tasks.id " +
				" LEFT JOIN addresses ON tasks.address_id=addresses.id " +
				" LEFT JOIN address_start_point ON address_start_point.id = addresses.group_id " +
				" LEFT JOIN ( SELECT * FROM ( SELECT * FROM tasks_trying WHERE contact_sheet_item_id > 0" +
				 " ORDER BY tasks_trying.trying_date ASC ) as ORDERED_TRIES GROUP BY ORDERED_TRIES.task_id) as TRIES ON (TRIES.task_id = tasks.id)" +
				  "LEFT JOIN contact_sheet_item ON contact_sheet_item.id = TRIES.contact_sheet_item_id " +
				  "WHERE " +
				  
				  "(" +
				  "  addresses.isadditional<>1 AND tasks.is_closed = 0" + 
				  ") AND  tasks.project_id = ? AND tasks.address_id " +
				" IN " +
					"(SELECT id FROM addresses WHERE psu = ? AND id IN " +
						"(SELECT address_id FROM user_addresses WHERE user_id=?) " + 
					") " +
				" AND tasks.id IN " +
					"(SELECT task_id FROM user_task WHERE user_id=?) " +
					(task_group_filter != null ? " AND addresses.group_id = ? " : "") +
					" ORDER BY " +
					"tasks.is_closed "+sort_filter  + 
					""
				  
		, task_group_filter != null ? new String[]{ project_id, psu, user_id, user_id, task_group_filter} : new String[]{ project_id, psu, user_id, user_id}, null);
		
		
		// A Vector lets the item count stay open until every row is processed; setTasksScreen
		// copies it into the array the adapter needs.
		Vector<MultiLineListItem> vItems = new Vector<MultiLineListItem>();
		for(int i=0; i<list.size(); i++)
		{
			HashMap<String, Object> map = list.get(i);
			// Items use the foreground color by default; a row whose is_closed is not the text "0"
			// is drawn in grey (150, 150, 150).
			int color = context.getResources().getColor(R.color.foreground_color);
			// Set color
			if(!map.get("is_closed").equals("0"))
				color = Color.rgb(150, 150, 150);
			
			// "-" remains the second display line whenever the task has no usable contact sheet
			// try.
			String csValue = "-";
			// Holds a leading space followed by the label and the short-formatted date. With no
			// appointment it is just " ", which the trim on csValue removes.
			String appointment = " " + ((map.get("appointment").toString().trim().length()>0)
					? context.getString(R.string.appointment)+": "+geoxUtils.getFormattedDateShortFormat(map.get("appointment").toString().trim())
					: "");
			// The id must be non-empty, must parse as an int, and must be at least 0. Example: id
			// "3" gives "<short date> - <translated item name> <appointment>", while "" or a
			// non-numeric id leaves "-". The appointment is shown only inside this text, so a task
			// without a qualifying try shows no appointment line.
			if(map.get("contact_sheet_item_id").toString().length()>0 && (GeoxUtils.getIntOrNull(map.get("contact_sheet_item_id").toString()))!= null && (GeoxUtils.getIntOrNull(map.get("contact_sheet_item_id").toString())) >= 0)
				csValue = geoxUtils.getFormattedDateShortFormat(map.get("trying_date").toString())+
						" - "+
						langManager.getTranslate("contact_sheet_item", "name", map.get("contact_sheet_item_id")+"", map.get("contact_sheet_item_name").toString())+
						appointment;
			
			String[] titles;
			// Shows the address first, then the try summary, then the contact details. The SQL
			// title ends with phoneid in parentheses, so an empty phoneid still leaves "()" at the
			// end of the first line.
			titles = new String[]{
					geoxUtils.getExpandedString(map.get("title").toString().trim()), 
					geoxUtils.getExpandedString(csValue.trim()), 
					geoxUtils.getExpandedString(
							map.get("info").toString().trim()
							)
			};
			// getTaskListItem returns an ImageListItem, which the Vector of MultiLineListItem
			// accepts as a subtype; its icons and properties are already set.
			ImageListItem imageListItem = getTaskListItem(map, project_id, psu, titles, color);
			vItems.add(imageListItem);
		}
		
		return vItems;
	}
	
	/**
	 * Builds the grouped task list. Every main-address task is followed by the sub-address tasks
	 * whose group_id equals its address id, then a separator. Sub-addresses that match no main
	 * address are appended at the end. This layout does not apply a group filter.
	 */
	private Vector<MultiLineListItem> getTasksScreenCategories(String project_id,
			String psu, String user_id, ListView view, AdapterView.OnItemClickListener listener)
	{
		// The language is taken from the device locale through initByShorLang, not from the saved
		// preference the flat list reads.
		LangManager langManager = new LangManager(dbHelper, project_id);
		langManager.initByShorLang(Locale.getDefault().toString(), project_id);
		
		// Selects tasks at main addresses (isadditional = 0) ordered by street and house number,
		// open or closed alike. In the info text, '; ' || value is NULL when the value is NULL, so
		// IFNULL turns it into ''. The separator therefore appears only before a phone_number_2 or
		// email that exists.
		List<HashMap<String, Object>> listMainAddresses = dbHelper.selectOpenAndCloseWithTableNames(
				"SELECT " +
				"  tasks.id as id, " +
				"  tasks.address_id as address_id, " +
				" addresses.group_id as group_id, " +
				"tasks.is_closed as is_closed, " +
				""+
				" (" +
				" trim(IFNULL(tasks.company_name, ''), '\r\n ') || " +
				" trim(IFNULL(tasks.resp_first_name, ''), '\r\n ') || ' ' || " +
				" trim(IFNULL(tasks.resp_last_name, ''), '\r\n ') || ' ' || " +
				" trim(IFNULL(tasks.resp_middle_name, ''), '\r\n ') || ' ' || " +
				" ' ' || trim(IFNULL((tasks.phone_number) , ''), '\r\n ') ||  ' ' || trim(IFNULL(('; ' || tasks.phone_number_2), ''), '\r\n ') " +  
				" ||  trim(IFNULL(('; ' || tasks.email), ''), '\r\n ') " +
				" ) as info, " +
				"" +
				" ( trim( " +
				" trim( " +
				"trim(IFNULL(addresses.street, ''), '\r\n ') || ' ' || " +
				"trim(IFNULL(addresses.house_number, ''), '\r\n ') || ' ' || " +
				"trim(IFNULL(addresses.floor, ''), '\r\n ') || ' ' || " +
				"trim(IFNULL(addresses.door_number, ''), '\r\n ') " +
				" )" +
				" || ' ' || trim(IFNULL(addresses.settlement, ''), '\r\n ')) " +
				" || ' ' || trim(IFNULL(addresses.nearestPoint, ''), '\r\n ') || ' (' || trim(IFNULL(addresses.phoneid, ''), '\r\n ')  || ')') " +
				" as title, " +
				"" +
				" (IFNULL(addresses.country, '') " +
				" || ' ' " +
				" || IFNULL(addresses.region, '') " +
				" || ' ' " +
				" || IFNULL(addresses.settlement, '') " +
				" || ' ' " +
				" || IFNULL(addresses.postal_code, '') " +
				" ) as subinfo, " +
				"" +
				" CASE " +
				"	WHEN(" +
						"((tasks.resp_first_name IS NULL) OR (length(tasks.resp_first_name) <= 0)) " +
						"AND " +
						"((tasks.resp_last_name IS NULL) OR (length(tasks.resp_last_name) <= 0)) " +
						"AND " +
						"((tasks.resp_middle_name IS NULL) OR (length(tasks.resp_middle_name) <= 0))" +
					") THEN 'false' " +
				"	ELSE " +
				"tasks.resp_first_name END as was_selected_person, " +
				" IFNULL(tasks.phone_number, '') as phone_number, " +
				" IFNULL(tasks.try_count, 0) as has_responses, " +
				 
				" IFNULL(tasks.resp_first_name, '') as resp_first_name, " +
				" IFNULL(tasks.resp_last_name, '') as resp_last_name, " +
				" IFNULL(tasks.resp_middle_name, '') as resp_middle_name, " +
				" IFNULL(tasks.resp_language, '') as resp_language, " +
				" IFNULL(tasks.resp_gender, '') as resp_gender, " +
				" IFNULL(tasks.resp_age, '') as resp_age, " +
				" IFNULL(tasks.resp_household, '') as resp_household, " +
				" IFNULL(tasks.resp_other, '') as resp_other, " +
				" IFNULL(addresses.country, '') as country, " +
				" IFNULL(addresses.region, '') as region, " +
				" IFNULL(addresses.settlement, '') as settlement, " +
				" IFNULL(addresses.settlement_type, '') as settlement_type, " +
				" IFNULL(addresses.postal_code, '') as postal_code, " +
				" IFNULL(addresses.street, '') as street, " +
				" IFNULL(addresses.house_number, '') as house_number, " +
				" IFNULL(addresses.floor, '') as floor, " +
				" IFNULL(addresses.door_number, '') as door_number, " +
				" IFNULL(addresses.description, '') as description, " +
				" IFNULL(addresses.psu, '') as psu, " +
				" IFNULL(addresses.lat, 0) as lat, " +
				" IFNULL(addresses.lon, 0) as lon, " +
				" IFNULL(addresses.flat_number, 0) as flat_number, " +
				" IFNULL(addresses.isadditional, 0) as isadditional, " +
				" IFNULL(TRIES.trying_date, '') as trying_date, " +
				" IFNULL(contact_sheet_item.name, '') as contact_sheet_item_name, " +
				" IFNULL(TRIES.contact_sheet_item_id, '') as contact_sheet_item_id, " +
				" IFNULL(appointment, '') as appointment_value, " +
				" IFNULL(tasks.appointment, '') as appointment " +
				""+ 
				"FROM tasks " +
				 " LEFT JOIN " +
					    "(SELECT task_id, COUNT(*) as count FROM response GROUP BY task_id)" +
				 " AS RESPONSES_COUNT " +
				 " ON RESPONSES_COUNT.task_id = tasks.id " +
				" LEFT JOIN addresses ON tasks.address_id=addresses.id " +
				" LEFT JOIN address_start_point ON address_start_point.id = addresses.group_id " +
				" LEFT JOIN ( SELECT * FROM ( SELECT * FROM tasks_trying WHERE contact_sheet_item_id <> -1" +
				 " ORDER BY tasks_trying.trying_date ASC ) as ORDERED_TRIES GROUP BY ORDERED_TRIES.task_id) as TRIES ON (TRIES.task_id = tasks.id)" +
				  "LEFT JOIN contact_sheet_item ON contact_sheet_item.id = TRIES.contact_sheet_item_id " +
				  "WHERE " +
				  
				  " addresses.isadditional = 0 AND "+ 
				  " tasks.project_id = ? AND tasks.address_id IN (SELECT id FROM addresses WHERE psu = ? AND id IN (SELECT address_id FROM user_addresses WHERE user_id=?) ) AND tasks.id IN (SELECT task_id FROM user_task WHERE user_id=?) ORDER BY "+
				  " addresses.street, addresses.house_number "
		, new String[]{ project_id, psu, user_id, user_id}, null);
		
		
		// Selects tasks at sub-addresses (isadditional not 0) and reports is_closed as 1 when
		// isadditional is 1 or the task is closed. Rows are ordered by group, then rows whose
		// isadditional is not 1 before those where it is 1, then by isadditional. Example: values
		// 1, 3 and 2 in one group come out as 2, 3, 1.
		List<HashMap<String, Object>> listSubAddresses = dbHelper.selectOpenAndCloseWithTableNames(
				"SELECT " +
				"  tasks.id as id, " +
				"  tasks.address_id as address_id, " +
				" addresses.group_id as group_id, " +
				"CASE WHEN (addresses.isadditional = 1 OR tasks.is_closed <> 0) THEN 1 ELSE 0 END as is_closed," +
				" (" +
				" trim(IFNULL(tasks.company_name, ''), '\r\n ') || " +
				" trim(IFNULL(tasks.resp_first_name, ''), '\r\n ') || ' ' || " +
				" trim(IFNULL(tasks.resp_last_name, ''), '\r\n ') || ' ' || " +
				" trim(IFNULL(tasks.resp_middle_name, ''), '\r\n ') || ' ' || " +
				" ' ' || trim(IFNULL((tasks.phone_number) , ''), '\r\n ') ||  ' ' || trim(IFNULL(('; ' || tasks.phone_number_2), ''), '\r\n ') " +  
				" ||  trim(IFNULL(('; ' || tasks.email), ''), '\r\n ') " +
				" ) as info, " +
				"" +
				" ( trim( " +
				" trim( " +
				"trim(IFNULL(addresses.street, ''), '\r\n ') || ' ' || " +
				"trim(IFNULL(addresses.house_number, ''), '\r\n ') || ' ' || " +
				"trim(IFNULL(addresses.floor, ''), '\r\n ') || ' ' || " +
				"trim(IFNULL(addresses.door_number, ''), '\r\n ') " +
				" )" +
				" || ' ' || trim(IFNULL(addresses.settlement, ''), '\r\n ')) " +
				" || ' ' || trim(IFNULL(addresses.nearestPoint, ''), '\r\n ') || ' (' || trim(IFNULL(addresses.phoneid, ''), '\r\n ')  || ')') " +
				" as title, " +
				"" +
				" (IFNULL(addresses.country, '') " +
				" || ' ' " +
				" || IFNULL(addresses.region, '') " +
				" || ' ' " +
				" || IFNULL(addresses.settlement, '') " +
				" || ' ' " +
				" || IFNULL(addresses.postal_code, '') " +
				" ) as subinfo, " +
				"" +
				" CASE " +
				"	WHEN(" +
						"((tasks.resp_first_name IS NULL) OR (length(tasks.resp_first_name) <= 0)) " +
						"AND " +
						"((tasks.resp_last_name IS NULL) OR (length(tasks.resp_last_name) <= 0)) " +
						"AND " +
						"((tasks.resp_middle_name IS NULL) OR (length(tasks.resp_middle_name) <= 0))" +
					") THEN 'false' " +
				"	ELSE " +
				"tasks.resp_first_name END as was_selected_person, " +
				"IFNULL(tasks.try_count, 0) as has_responses , " +
				 
				" IFNULL(tasks.resp_first_name, '') as resp_first_name, " +
				" IFNULL(tasks.phone_number, '') as phone_number, " +
				" IFNULL(tasks.resp_last_name, '') as resp_last_name, " +
				" IFNULL(tasks.resp_middle_name, '') as resp_middle_name, " +
				" IFNULL(tasks.resp_language, '') as resp_language, " +
				" IFNULL(tasks.resp_gender, '') as resp_gender, " +
				" IFNULL(tasks.resp_age, '') as resp_age, " +
				" IFNULL(tasks.resp_household, '') as resp_household, " +
				" IFNULL(tasks.resp_other, '') as resp_other, " +
				" IFNULL(addresses.country, '') as country, " +
				" IFNULL(addresses.region, '') as region, " +
				" IFNULL(addresses.settlement, '') as settlement, " +
				" IFNULL(addresses.settlement_type, '') as settlement_type, " +
				" IFNULL(addresses.postal_code, '') as postal_code, " +
				" IFNULL(addresses.street, '') as street, " +
				" IFNULL(addresses.house_number, '') as house_number, " +
				" IFNULL(addresses.floor, '') as floor, " +
				" IFNULL(addresses.door_number, '') as door_number, " +
				" IFNULL(addresses.description, '') as description, " +
				" IFNULL(addresses.psu, '') as psu, " +
				" IFNULL(addresses.lat, 0) as lat, " +
				" IFNULL(addresses.lon, 0) as lon, " +
				" IFNULL(addresses.flat_number, 0) as flat_number, " +
				" IFNULL(addresses.isadditional, 0) as isadditional, " +
				" IFNULL(TRIES.trying_date, '') as trying_date, " +
				" IFNULL(contact_sheet_item.name, '') as contact_sheet_item_name, " +
				" IFNULL(TRIES.contact_sheet_item_id, '') as contact_sheet_item_id, " +
				" IFNULL(appointment, '') as appointment_value, " +
				" IFNULL(tasks.appointment, '') as appointment " +
				""+ 
				"FROM tasks " +
				 " LEFT JOIN " +
					    "(SELECT task_id, COUNT(*) as count FROM response GROUP BY task_id)" +
				 " AS RESPONSES_COUNT " +
				 " ON RESPONSES_COUNT.task_id = tasks.id " +
				" LEFT JOIN addresses ON tasks.address_id=addresses.id " +
				" LEFT JOIN address_start_point ON address_start_point.id = addresses.group_id " +
				" LEFT JOIN ( SELECT * FROM ( SELECT * FROM tasks_trying WHERE contact_sheet_item_id <> -1" +
				 " ORDER BY tasks_trying.trying_date ASC ) as ORDERED_TRIES GROUP BY ORDERED_TRIES.task_id) as TRIES ON (TRIES.task_id = tasks.id)" +
				  "LEFT JOIN contact_sheet_item ON contact_sheet_item.id = TRIES.contact_sheet_item_id " +
				  "WHERE " +
				  
				  " addresses.isadditional <> 0 AND "+
				  " tasks.project_id = ? AND tasks.address_id IN (SELECT id FROM addresses WHERE psu = ? AND id IN (SELECT address_id FROM user_addresses WHERE user_id=?) ) AND tasks.id IN (SELECT task_id FROM user_task WHERE user_id=?) ORDER BY "+ 
				  " group_id, addresses.isadditional <> 1 DESC, addresses.isadditional "
		, new String[]{ project_id, psu, user_id, user_id}, null);
		
		
		Vector<MultiLineListItem> vItems = new Vector<MultiLineListItem>();
		for(int i=0; i<listMainAddresses.size(); i++)
		{
			HashMap<String, Object> map = listMainAddresses.get(i);
			// Sub-addresses are matched to this task by comparing their trimmed group_id text with
			// this trimmed address id text.
			String parentID = map.get("address_id").toString().trim();
			// Main-address items are drawn in bright green, or darker green when the task is
			// closed, which separates them from their sub-address items.
			int color = Color.rgb(0, 255, 0);
			if(!map.get("is_closed").toString().equals("0"))
				color = Color.rgb(0, 120, 0);
			
			String csValue = "-";
			String appointment = " " + ((map.get("appointment").toString().trim().length()>0)
					? context.getString(R.string.appointment)+": "+geoxUtils.getFormattedDateShortFormat(map.get("appointment").toString().trim())
					: "");
			if(map.get("contact_sheet_item_id").toString().length()>0 && (GeoxUtils.getIntOrNull(map.get("contact_sheet_item_id").toString()))!= null && (GeoxUtils.getIntOrNull(map.get("contact_sheet_item_id").toString())) >= 0)
				csValue = geoxUtils.getFormattedDateShortFormat(map.get("trying_date").toString())+
						" - "+
						langManager.getTranslate("contact_sheet_item", "name", map.get("contact_sheet_item_id")+"", map.get("contact_sheet_item_name").toString())+
						appointment;
			
			String[] titles;
			titles = new String[]{
					map.get("address_id")+" --> "+
					geoxUtils.getExpandedString(map.get("title").toString().trim()), 
					geoxUtils.getExpandedString(csValue.trim()), 
					geoxUtils.getExpandedString(
										map.get("info").toString().trim()
										)
			};
			ImageListItem imageListItem = getTaskListItem(map, project_id, psu, titles, color);

			vItems.add(imageListItem);

			// Sub-addresses of this main address follow it; the others are kept for the next main addresses.
			List<HashMap<String, Object>> listSubAddressesNew = new ArrayList<HashMap<String, Object>>();
			
			// Each remaining sub-address row is either attached under this main task or carried
			// into the new list for the next main tasks.
			for(int j=0; j<listSubAddresses.size(); j++){
				HashMap<String, Object> map2 = listSubAddresses.get(j);
				// A row whose group_id is null never matches and ends among the leftovers.
				// Example: with parentID "10", a row with group_id "10" is attached and one with
				// "12" is kept.
				if(map2.get("group_id") != null && map2.get("group_id").toString().trim().equals(parentID)){
					// The query marks every isadditional = 1 row as closed, so those rows are
					// always grey and also get the locked icon below.
					color = context.getResources().getColor(R.color.foreground_color);
					// Set color
					if(!map2.get("is_closed").toString().equals("0"))
						color = Color.rgb(150, 150, 150);
					
					csValue = "-";
					String appointment2 = " " + ((map2.get("appointment").toString().trim().length()>0)
							? context.getString(R.string.appointment)+": "+geoxUtils.getFormattedDateShortFormat(map2.get("appointment").toString().trim())
							: "");
					if(map2.get("contact_sheet_item_id").toString().length()>0 && (GeoxUtils.getIntOrNull(map2.get("contact_sheet_item_id").toString()))!= null && (GeoxUtils.getIntOrNull(map2.get("contact_sheet_item_id").toString())) >= 0)
						csValue = geoxUtils.getFormattedDateShortFormat(map2.get("trying_date").toString())+
								" - "+
								langManager.getTranslate("contact_sheet_item", "name", map2.get("contact_sheet_item_id")+"", map2.get("contact_sheet_item_name").toString())+
								appointment2;
					
					titles = new String[]{
							geoxUtils.getExpandedString(map2.get("title").toString().trim()), 
							geoxUtils.getExpandedString(csValue.trim()), 
							geoxUtils.getExpandedString(
																map2.get("info").toString().trim()
																)
					};
					ImageListItem imageListItem2 = getTaskListItem(map2, project_id, psu, titles, color);
					
					// The locked icon is appended after any appointment and questionnaire icons
					// added by getTaskListItem.
					if(map2.get("isadditional").toString().equals("1")){
						imageListItem2.addDrawables(context.getResources().getDrawable(R.drawable.locked));
					}
					vItems.add(imageListItem2);
				}else{
					listSubAddressesNew.add(listSubAddresses.get(j));
				}
			}

				
			// Replacing the list means each sub-address row is attached only once, under the first
			// main task with its group id. A second task at the same main address is shown with no
			// sub-addresses under it.
			listSubAddresses = listSubAddressesNew;
			// The separator item has the id "SEPARATOR", a single "-" line and no icons.
			ImageListItem separatorItem = new ImageListItem(new String[]{"-"},
					"SEPARATOR",
					context.getResources().getColor(R.color.foreground_color), new Drawable[]{});
			separatorItem.setHighlColor(context.getResources().getColor(R.color.foreground_color));
			separatorItem.setHighlighted(true);
			// Marking the separator unselectable keeps it from acting as a task when the list is
			// used.
			separatorItem.setSelectable(false);
			vItems.add(separatorItem);
		}
	
		// Remaining sub-addresses whose main address is not in the list
		for(int i=listSubAddresses.size()-1; i>=0; i--){
			// Walking backwards lets remove(i) shrink the list without shifting the indexes still
			// to visit. As a result, leftovers appear in reverse query order, and the list is
			// empty when the loop ends.
			HashMap<String, Object> map = listSubAddresses.get(i);
			int color = context.getResources().getColor(R.color.foreground_color);
			// Set color
			if(!map.get("is_closed").toString().equals("0"))
				color = Color.rgb(150, 150, 150);
			
			// This assignment replaces the color chosen just above, so every leftover item is
			// drawn in the same bright green as main addresses.
			color = Color.rgb(0, 255, 0);
			
			String csValue = "-";
			String appointment = " " + ((map.get("appointment").toString().trim().length()>0)
					? context.getString(R.string.appointment)+": "+geoxUtils.getFormattedDateShortFormat(map.get("appointment").toString().trim())
					: "");
			if(map.get("contact_sheet_item_id").toString().length()>0 && (GeoxUtils.getIntOrNull(map.get("contact_sheet_item_id").toString()))!= null && (GeoxUtils.getIntOrNull(map.get("contact_sheet_item_id").toString())) >= 0)
				csValue = geoxUtils.getFormattedDateShortFormat(map.get("trying_date").toString())+
						" - "+
						langManager.getTranslate("contact_sheet_item", "name", map.get("contact_sheet_item_id")+"", map.get("contact_sheet_item_name").toString())+
						appointment;
			
			String[] titles;
			// The first line carries the address id, a fixed text label with the group id and
			// isadditional value in parentheses, and then the address. Example: address 42 in
			// group 10 with isadditional 2 starts "42 --> " followed by the label with "(10 | 2
			// )".
			titles = new String[]{
					map.get("address_id")+" --> "+"Egyéb pótcím("+map.get("group_id")+" | "+map.get("isadditional")+" ) "+
					geoxUtils.getExpandedString(map.get("title").toString().trim()), 
					geoxUtils.getExpandedString(csValue.trim()), 
					geoxUtils.getExpandedString(
										map.get("info").toString().trim()
										)
			};
				ImageListItem imageListItem = getTaskListItem(map, project_id, psu, titles, color);
			
			// As with attached sub-addresses, rows with isadditional "1" get the locked icon.
			if(map.get("isadditional").toString().equals("1")){
				imageListItem.addDrawables(context.getResources().getDrawable(R.drawable.locked));
			}
			vItems.add(imageListItem);
			listSubAddresses.remove(i);
		}
		
		// Returns main groups in street order, each ended by a separator, followed by the
		// leftovers.
		return vItems;
	}
	
	
	//task_group_filter;sort_filter
	public void setTasksScreen(String project_id, String psu, String user_id, String task_group_filter, String sort_filter ,ListView view, AdapterView.OnItemClickListener listener, View layoutClearFilters)
	{
		Vector<MultiLineListItem> vItems = null;
		// Only the exact value "sort_tasks_by_categories" selects the grouped layout. Any other
		// value goes to the flat list together with the group filter.
		if(sort_filter != null && sort_filter.equals("sort_tasks_by_categories"))
			vItems = getTasksScreenCategories(project_id, psu, user_id, view,listener);
		else
			vItems = getTasksScreenDefault(project_id, psu, user_id,task_group_filter, sort_filter ,view, listener,layoutClearFilters);
					
		// The adapter takes an array, so the Vector is copied element by element in its order.
		MultiLineListItem[] items = new MultiLineListItem[vItems.size()];
		
		for(int i=0; i<vItems.size(); i++)
		{
			items[i] = vItems.get(i);
		}
		
		// The clear-filters view is shown only while a group filter is set, and hidden otherwise;
		// a null view is skipped.
		if(task_group_filter != null && layoutClearFilters != null) layoutClearFilters.setVisibility(View.VISIBLE);
		else if(layoutClearFilters != null) layoutClearFilters.setVisibility(View.GONE);
		
		// Uses the same item layout, dip unit and three text sizes as the other list screens.
		view.setAdapter(new MultilineListAdapter(context,android.R.layout.simple_list_item_1,
				items, TypedValue.COMPLEX_UNIT_DIP, getTextSizes()));
		view.setOnItemClickListener(listener);
	}
	
	
	/**
	 * Does nothing when view is null. Otherwise lists the open, non-additional addresses of the
	 * project and PSU assigned to the user, ordered by settlement, street and house number.
	 */
	public void setAddressesScreen(String project_id, String psu, String user_id, String task_group_filter, ListView view, AdapterView.OnItemClickListener listener, View layoutClearFilters)
	{
		if(view != null)
		{
			List<HashMap<String, Object>> list = dbHelper.selectOpenAndCloseWithTableNames(
					"SELECT addresses.id as id," +
					" addresses.group_id as group_id, " +
					" addresses.is_closed as is_closed, " +
					" (IFNULL(addresses.street, '') || ' ' || IFNULL(addresses.house_number, '') || ' ' || IFNULL(addresses.floor, '') || ' ' || IFNULL(addresses.door_number, '') ) as title, " +
					
					" (IFNULL(addresses.settlement, '') || ' ' || IFNULL(addresses.postal_code, '')) as info, " +
					" IFNULL(addresses.country, '') as country, " +
					" IFNULL(addresses.region, '') as region, " +
					" IFNULL(addresses.settlement, '') as settlement, " +
					" IFNULL(addresses.isadditional, 0) as isadditional, " + 
					" IFNULL(addresses.settlement_type, '') as settlement_type, " +
					" IFNULL(addresses.postal_code, '') as postal_code, " +
					" IFNULL(addresses.street, '') as street, " +
					" IFNULL(addresses.house_number, '') as house_number, " +
					" IFNULL(addresses.floor, '') as floor, " +
					" IFNULL(addresses.door_number, '') as door_number, " +
					" IFNULL(addresses.description, '') as description,  " +
					
					" IFNULL(addresses.flat_number, 0) as flat_number, " +
					" IFNULL(addresses.lat, 0) as lat, " +
					" IFNULL(addresses.lon, 0) as lon " +
					
			 " FROM addresses WHERE addresses.isadditional <> 1 AND addresses.is_closed = 0 AND addresses.project_id = ? AND addresses.psu = ? AND addresses.id IN (SELECT address_id FROM user_addresses WHERE user_id=?)  ORDER BY addresses.is_closed, addresses.settlement, addresses.street, addresses.house_number", 
			 new String[]{project_id, psu, user_id}, null);
			Vector<MultiLineListItem> vItems = new Vector<MultiLineListItem>();
			for(int i=0; i<list.size(); i++)
			{
				HashMap<String, Object> map = list.get(i);
				// Rows are drawn grey when is_closed is not the text "0", as on the task screens.
				int color = context.getResources().getColor(R.color.foreground_color);
				// Set color
				if(!map.get("is_closed").equals("0"))
					color = Color.rgb(150, 150, 150);
				
				String[] titles;
				// Two lines: street, house number, floor and door, then settlement and postal
				// code; the query replaces NULL parts with ''.
				titles = new String[]{geoxUtils.getExpandedString(map.get("title").toString().trim()), geoxUtils.getExpandedString(map.get("info").toString().trim())}; 
						
				// The item id is the address id, which the address_id property repeats.
				vItems.add(new MultiLineListItem(titles, map.get("id").toString(), color));
				
				// Set item properties
				
				Properties props = new Properties();
				props.setProperty("project_id", project_id);
				props.setProperty("address_id", map.get("id").toString());
				props.setProperty("is_closed", map.get("is_closed").toString());
				// try_count is always "0" here; it is not read from the database.
				props.setProperty("try_count", "0");
				props.setProperty("psu_id", psu);
				props.setProperty("country", map.get("country").toString());
				props.setProperty("region", map.get("region").toString());
				props.setProperty("settlement", map.get("settlement").toString());
				props.setProperty("settlement_type", map.get("settlement_type").toString());
				props.setProperty("postal_code", map.get("postal_code").toString());
				props.setProperty("street", map.get("street").toString());
				props.setProperty("house_number", map.get("house_number").toString());
				props.setProperty("floor", map.get("floor").toString());
				props.setProperty("door_number", map.get("door_number").toString());
				props.setProperty("description", map.get("description").toString());
				props.setProperty("lat", map.get("lat").toString());
				props.setProperty("lon", map.get("lon").toString());
				props.setProperty("isadditional", map.get("isadditional").toString());
				props.setProperty("flat_number", map.get("flat_number").toString());
				// One item is added per row, so index i is the item created in this iteration.
				vItems.get(i).setProps(props);
			}
			
			MultiLineListItem[] items = new MultiLineListItem[vItems.size()];
			for(int i=0; i<vItems.size(); i++)
			{
				items[i] = vItems.get(i);
			}
			
			view.setAdapter(new MultilineListAdapter(context,android.R.layout.simple_list_item_1,
					items, TypedValue.COMPLEX_UNIT_DIP, getTextSizes()));
			view.setOnItemClickListener(listener);
		}
	}
	
	/**
	 * Does nothing when view is null. Otherwise lists the open, non-additional start points of the
	 * project and PSU assigned to the user. Each shows the last address created from it, if any,
	 * and its own address as the third line.
	 */
	public void setAddressesStartPointScreen(String project_id, String psu, String user_id, ListView view, AdapterView.OnItemClickListener listener)
	{
		if(view != null)
		{
			// Only addresses with a group_id can join as the last created address. When none
			// joins, the title and info are '-'. The subinfo prefixes the start point's own fields
			// with the '<original_address>' token.
			List<HashMap<String, Object>> list = dbHelper.selectOpenAndCloseWithTableNames(
					"SELECT " +
					" address_start_point.id,address_start_point.is_closed, " +
					" CASE WHEN(addresses.group_id IS NOT NULL) THEN " +
					" IFNULL(addresses.street, '') || ' ' || IFNULL(addresses.house_number, '') || ' ' || IFNULL(addresses.floor, '') || ' ' || IFNULL(addresses.door_number, '') " +
					"	ELSE " +
					"		'-'" +
					"	END as title, " +
					" CASE WHEN(addresses.group_id IS NOT NULL) THEN " +
					
					"		( IFNULL(addresses.settlement, '') || ' ' || IFNULL(addresses.postal_code, '') ) " +
					"	ELSE " +
					"		'-'" +
					"	END as info, " +
					
					" ('<original_address>: ' || IFNULL(address_start_point.country, '') || ' ' || IFNULL(address_start_point.region, '') || ' ' || IFNULL(address_start_point.settlement, '') || ' ' || IFNULL(address_start_point.postal_code, '') || ' ' || IFNULL(address_start_point.street, '') || ' ' || IFNULL(address_start_point.house_number, '') || ' ' ||  IFNULL(address_start_point.floor , '') || ' ' || IFNULL(address_start_point.door_number, '') ) as subinfo, " +
					
					" IFNULL(address_start_point.country, '') as country, " +  
					" IFNULL(address_start_point.region, '') as region, " +
					" IFNULL(address_start_point.settlement, '') as settlement, " +
					" IFNULL(address_start_point.settlement_type, '') as settlement_type, " +
					" IFNULL(address_start_point.postal_code, '') as postal_code, " +
					" IFNULL(address_start_point.street, '') as street, " +
					" IFNULL(address_start_point.house_number, '') as house_number, " +
					" IFNULL(address_start_point.isadditional, '') as isadditional, " +
					" IFNULL(address_start_point.flat_number, 0) as flat_number, " +
					" IFNULL(address_start_point.floor, '') as floor, " +
					" IFNULL(address_start_point.door_number, '') as door_number, " +
					" IFNULL(address_start_point.description, '') as description, " +
					" IFNULL(address_start_point.lat, 0) as lat, " +
					" IFNULL(address_start_point.lon, 0) as lon, " +
					" addresses.street as last_created_address_street, " +
					" address_start_point.user_uploader as user_uploader, " +
					" IFNULL(address_start_point.isadditional, 0) as isadditional, " +
					" IFNULL(address_start_point.min_count_of_succesful_task, 0) as min_count_of_succesful_task, " +
					" IFNULL(address_start_point.psu, 0) as psu " +
					
					" FROM address_start_point LEFT JOIN (SELECT * FROM addresses WHERE group_id IS NOT NULL)" +
					"addresses " +
					"ON addresses.id = address_start_point.last_created_address WHERE address_start_point.isadditional <> 1 AND address_start_point.is_closed = 0 AND address_start_point.project_id = ? AND address_start_point.psu = ? AND address_start_point.id IN (SELECT address_start_point_id FROM user_addresses_start_point WHERE user_id=?) ORDER BY address_start_point.is_closed, address_start_point.settlement, address_start_point.street, address_start_point.house_number",
					new String[]{project_id, psu, user_id}, null);
			
			MultiLineListItem[] items = new MultiLineListItem[list.size()];
			for(int i=0; i<items.length; i++)
			{
				HashMap<String, Object> map = list.get(i);
				int color = context.getResources().getColor(R.color.foreground_color);
				// Set color
				if(!map.get("is_closed").equals("0"))
					color = Color.rgb(150, 150, 150);

				String[] titles = new String[]{geoxUtils.getExpandedString(map.get("title").toString().trim()), geoxUtils.getExpandedString(map.get("info").toString().trim()),geoxUtils.getExpandedString(map.get("subinfo").toString().trim())}; 
						
				// The item id is the start point id, which is also stored as start_point_id and
				// group_id.
				items[i] = new MultiLineListItem(titles, map.get("id").toString(), color); 
				
				// Set item properties
				
				Properties props = new Properties();
				props.setProperty("start_point_id", map.get("id").toString());
				props.setProperty("country", map.get("country").toString());
				props.setProperty("region", map.get("region").toString());
				props.setProperty("settlement", map.get("settlement").toString());
				props.setProperty("settlement_type", map.get("settlement_type").toString());
				
				//Street of the last created address if there is one
				if(map.get("last_created_address_street") != null)
					props.setProperty("street", map.get("last_created_address_street").toString());
				else{
					// This branch also runs when the joined address's street is NULL, because that
					// column is selected without IFNULL.
					props.setProperty("street", map.get("street").toString());
				}
				
				props.setProperty("postal_code", map.get("postal_code").toString());
				props.setProperty("house_number", map.get("house_number").toString());
				props.setProperty("floor", map.get("floor").toString());
				props.setProperty("door_number", map.get("door_number").toString());
				props.setProperty("lat", map.get("lat").toString());
				props.setProperty("lon", map.get("lon").toString());
				props.setProperty("project_id", project_id);
				
				// The psu_id property is set twice. It is written from the row here and then
				// overwritten with the psu argument further down, so the argument's text is what
				// remains.
				props.setProperty("psu_id", map.get("psu").toString());
				// group_id holds the start point's own id, the value that addresses created from
				// it carry as their group.
				props.setProperty("group_id", map.get("id").toString());
				props.setProperty("isadditional", map.get("isadditional").toString());
				props.setProperty("flat_number", map.get("flat_number").toString());
				props.setProperty("start_point_user_uploader", map.get("user_uploader").toString());
				// These three properties are fixed at "0" for every start point item rather than
				// read from the row.
				props.setProperty("is_closed", "0");
				props.setProperty("household_count", "0");
				
				props.setProperty("type", "0");
				props.setProperty("psu_id", psu);
				
				items[i].setProps(props);

			}
			
			view.setAdapter(new MultilineListAdapter(context,android.R.layout.simple_list_item_1,
					items, TypedValue.COMPLEX_UNIT_DIP, getTextSizes()));
			view.setOnItemClickListener(listener);
		}
	}
	
	/**
	 * Clears the table, then adds one row per label/value pair of each result row, in query order.
	 * Each pair is read as an array whose index 0 is the label and index 1 the value. sql and
	 * params come from the caller.
	 */
	public void setDetailsScreen(TableLayout layout, String sql, String[] params)
	{
		// Removing old rows first keeps repeated calls from stacking tables.
		layout.removeAllViews();
		
		List<List<Object[]>> list = dbHelper.selectOpenAndCloseWithTableNamesNoShort(sql, params,null);
		// Stays true only until the first pair is added, so only the very first table row gets a
		// top margin.
		boolean isFirtTableItem = true;

		
		for(int i=0; i<list.size(); i++)
		{
			List<Object[]> items = list.get(i);
			
			for(int j=0; j<items.size(); j++){
				String label = "";
				String value = "";
				// A null label or value is shown as an empty string instead of throwing.
				if(items.get(j)[0] == null){
					label = "";
				}else{
					label = items.get(j)[0].toString();
				}
				if(items.get(j)[1] == null){
					value = "";
				}else{
					value = items.get(j)[1].toString();
				}
				
				
				// A value of "HEADER_FIELD", in any letter case, makes a header row showing only
				// its label across both columns.
				if(value.equalsIgnoreCase("HEADER_FIELD"))
					layout.addView(getTableRowHeader(geoxUtils.getExpandedString(label),isFirtTableItem));
				else
					layout.addView(getTableRow(geoxUtils.getExpandedString(label)+"  ",geoxUtils.getExpandedString(value),isFirtTableItem));
				
				isFirtTableItem = false;
			}
		}
	}
	
	/**
	 * Builds a single-cell row that spans both table columns, centred, with the label on the
	 * background color.
	 */
	private TableRow getTableRowHeader(String label, boolean isFirstRow){
		
		TableRow.LayoutParams paramsT = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT);
		paramsT.gravity = Gravity.CENTER;
		// span 2 makes the header cell cover the label and value columns of ordinary rows.
		paramsT.span = 2;
		
		// The row background is the foreground color, and the cell margins, in pixels, let it show
		// as 1-pixel lines. Only the first row has a top margin, so two stacked rows share one
		// line: the first row's bottom line.
		if(isFirstRow)
			paramsT.setMargins(1,1,1,1);
		else
			paramsT.setMargins(1,0,1,1);
		
		TextView vColLabel = new TextView(context);
		vColLabel.setText(label);
		vColLabel.setLayoutParams(paramsT);
		vColLabel.setBackgroundColor(context.getResources().getColor(R.color.background_color));


		TableRow tr = new TableRow(context);
		tr.setBackgroundColor(context.getResources().getColor(R.color.foreground_color));
		
		
		tr.addView(vColLabel);

		return tr;
	}
	
	/**
	 * Builds a two-cell row: the label in the first column and the value in the second, each on
	 * the background color, with the same 1-pixel line scheme as headers.
	 */
	private TableRow getTableRow(String label, String data, boolean isFirstRow){
		TextView vColLabel = new TextView(context);
		TextView vData = new TextView(context);
		vColLabel.setText(label);
		vData.setText(data);
		
		TableRow.LayoutParams lpLeft = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT);
		TableRow.LayoutParams lpRight = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
		
		if(isFirstRow){
			lpLeft.setMargins(1,1,1,1);
			// The value cell has no left margin, because the label's right margin already draws
			// the line between the columns.
			lpRight.setMargins(0,1,1,1);
		}else{
			lpLeft.setMargins(1,0,1,1);
			lpRight.setMargins(0,0,1,1);
		}

		TableRow tr = new TableRow(context);
		// This color shows only through the cell margins and forms the grid lines.
		tr.setBackgroundColor(context.getResources().getColor(R.color.foreground_color));
		
		
        vColLabel.setBackgroundColor(context.getResources().getColor(R.color.background_color));

		vColLabel.setLayoutParams(lpLeft);
		
		vData.setBackgroundColor(context.getResources().getColor(R.color.background_color));
		vData.setLayoutParams(lpRight);
		
		// The label is added before the data, placing them in columns 0 and 1, which the header's
		// span of 2 covers.
		tr.addView(vColLabel);
		tr.addView(vData);

		return tr;
	}

}
