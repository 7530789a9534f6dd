/*
 * Builds a full-screen dialog that shows one task's summary and its contact attempts. The
 * constructor reads the task row and then its address row, and joins name, appointment and address
 * into one text. It then resolves the project's language and fills a list with the task's tryings,
 * newest first, each labelled with its date and translated contact sheet item name. The create
 * methods turn raw query rows into table objects by position, so each select list, its type array
 * and the matching method must stay in the same order.
 */
package geox.geoindex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import geox.geoindex.R;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.renderers.adapters.MultilineListAdapter;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.utils.Consts;
import geox.geoindex.utils.GeoxUtils;
import geox.geoindex.utils.LangManager;

import java.util.ArrayList;
import java.util.List;

import tables.AddressSpecific;
import tables.Task;
import tables.TaskTrying;

public class TaskDetailsDialog extends Dialog {
	
	/**
	 * Also used after the header is built, by getTasksTryings and getCSItemName, which run their
	 * own queries.
	 */
	private DataBaseHelper dbHelper = null;
	/**
	 * The only bound parameter of the tryings query in getTasksTryings.
	 */
	private String task_id = null;
	private LangManager langManager = null;
	/**
	 * A megadott task részletei és hozzá tartozó kapcsolatfelvételek dátuma (task_tryings tábla)
	 * @param task_id (A task id-ja)
	 */
	public TaskDetailsDialog(Context context, DataBaseHelper dbHelper, String task_id, String project_id) {
		super(context, R.style.AppTheme);
		setCancelable(true);
    	setTitle(R.string.task_history);
    	this.dbHelper = dbHelper;
    	this.task_id = task_id;
		// The layout must be set before the findViewById calls below, or they would find no views.
		setContentView(R.layout.task_details);
		
		// Each part stays empty when its row is missing, so the header then shows only what was
		// found, or nothing at all.
		String taskStr = "";
		String addressStr = "";
		String appointmentStr = "";
		// The select list and the type-name array run in parallel; createTask reads the cells by
		// these indexes and casts each to the class named here at the same index.
		List<Object[]> taskItem = dbHelper.selectOpenAndClose("SELECT id, address_id, phone_number, appointment, " +
        		"resp_first_name, resp_last_name, resp_middle_name, resp_gender, resp_age, resp_household, " +
        		"resp_other, resp_language, is_closed, project_id, user_creator, try_count, successfull, last_visibled_qi_id, parent_task " +
        		"FROM tasks WHERE id=?", new String[]{task_id},
        		new String[]{"long", "long", "text", "text", "text", "text", "text", "int", "int", "int", "text",
        		"text", "int", "int", "int", "int", "int", "long", "long"});
        if(taskItem.size() > 0){
        	Task t = createTask(taskItem.get(0));
        	// Null parts become empty strings and trim only removes outer spaces: company "X", no
        	// first name, last name "Y" gives "X  Y" with two inner spaces.
        	taskStr = getContext().getString(R.string.details) + ": " +
        		(((t.getCompany_name() != null) ? t.getCompany_name() : "") + " " +
				 ((t.getRespFirstName() != null) ? t.getRespFirstName() : "") + " " +
				 ((t.getRespLastName() != null) ? t.getRespLastName() : "")).trim();
        	// Shown only when getAppointment is non-null; createTask sets it only from date text
        	// that parses. The leading "\r\n" puts it on its own line.
        	if(t.getAppointment() != null){
        		appointmentStr = "\r\n" + getContext().getString(R.string.appointment) + ": " + 
        			new GeoxUtils(context).formatDate(t.getAppointment());
        	}
        	// Looked up by the task's address id passed as text; the column order here drives the
        	// indexes in createAddressSpecific.
        	List<Object[]> addressItem = dbHelper.selectOpenAndClose("SELECT id, country, region, settlement, postal_code, street, street_2, house_number, floor, door_number, " +
                			"lat, lon, group_id, project_id, psu, user_uploader, isadditional, is_closed, description, `type`, household_count, settlement_type, flat_number, " +
                			"manual_id, cati_sample_id, phoneid, preference, country_code, nearestPoint " +
                			"FROM addresses WHERE id=?", new String[]{"" + t.getAddressId()},
                			new String[]{"long", "text", "text", "text", "text", "text", "text", "text", "text", "text",
                			"double", "double", "float", "int", "int", "int", "int", "int", "text", "int", "int", "text", "int",
                			"long", "text", "text", "int", "int", "text"});
                if(addressItem.size() > 0){
                	AddressSpecific a = createAddressSpecific(addressItem.get(0));
                	// Only region, postal code, street and house number reach the header, on a new
                	// line; the other address columns are read but not shown.
                	addressStr = "\r\n" + (
            				((a.getRegion() != null) ? a.getRegion() : "") + " " +
            				((a.getPostalCode() != null) ? a.getPostalCode() : "") + " " +
            				((a.getStreet() != null) ? a.getStreet() : "") + " " +
            				((a.getHouseNumber() != null) ? a.getHouseNumber() : "")).trim();  	
                }
        }
        
        ((TextView)findViewById(R.id.textViewTaskDetails)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE_BIGGER);
		((TextView)findViewById(R.id.textViewTaskDetails)).setText(taskStr + appointmentStr + addressStr);
        
		
		// The project's default language id, turned into text, is only the fallback; a code saved
		// under actual_lang_code in the preferences replaces it when present.
		String project_def_lang_id = "" + dbHelper.getID("SELECT default_lang FROM projects WHERE id = ?", new String[]{project_id});
		project_def_lang_id = dbHelper.getContext().getSharedPreferences("geoindexuserdatas", Context.MODE_PRIVATE).getString("actual_lang_code", project_def_lang_id);
		// Must be created before getTasksTryings runs in the next statement, because every row
		// label is translated through it.
		langManager = new LangManager(dbHelper, project_def_lang_id, project_id);
        ((ListView)findViewById(R.id.listViewTaskTryings)).setAdapter(new MultilineListAdapter(context, android.R.layout.simple_list_item_1, 
				getTasksTryings(), TypedValue.COMPLEX_UNIT_DIP, new int[]{Consts.DEFAULT_TEXT_SIZE_BIGGER, Consts.DEFAULT_TEXT_SIZE, Consts.DEFAULT_TEXT_SIZE_SMALLER}));
		    
	}
	
	/**
	 * Az adott taskhoz tartozó task_tryeingok listálzására
	 * @return egy MultiLineListItem lista 
	 */
	private ArrayList<MultiLineListItem> getTasksTryings(){
		ArrayList<MultiLineListItem> listItems = new ArrayList<MultiLineListItem>();
		// Only tryings with a positive contact sheet item id are listed, ordered by the stored
		// date text, descending.
		List<Object[]> items = dbHelper.selectOpenAndClose("SELECT id, task_id, trying_date, contact_sheet_item_id, " +
    			"contact_sheet_value, qr_id, user_id FROM tasks_trying WHERE task_id=? AND contact_sheet_item_id > 0 ORDER BY trying_date desc", 
    			new String[]{task_id}, new String[]{"long", "long", "text", "int", "int", "long", "int"});
		for(Object[] o : items){
			TaskTrying r = createTaskTrying(o);
			Integer contact_sheet_item_id = r.getCsItemId();
			String csValue = "";
			// A failure while formatting or translating is logged and leaves the label empty; the
			// row is still added, so the list keeps one entry per trying.
			try {
				// The date comes from the raw text in column 2, not from the parsed date on r; the
				// item's stored name is fetched with a separate query for every row.
				csValue = new GeoxUtils(getContext()).getFormattedDateShortFormat((String)o[2]) + " - " + 
						langManager.getTranslate("contact_sheet_item", "name", ""+contact_sheet_item_id, getCSItemName(""+contact_sheet_item_id));
			} catch (Exception ex) {
				Log.e("geoindex", ex.toString(), ex);
			}
			String[] labels = {csValue};
			// The item key is the trying's row id.
			listItems.add(new MultiLineListItem(labels, "" + r.getId()));
		}
		return listItems;
	}
	
	private String getCSItemName(String id){
		// The raw list holds Object[] rows, each with the single name cell.
		List list = dbHelper.selectOpenAndClose("SELECT `name` FROM contact_sheet_item WHERE id=?", new String[]{id}, new String[]{"text"});
		String s = "";
		// With no matching row get(0) throws, which is swallowed, so the result is the empty
		// string.
		try {
			s = (String)((Object[])list.get(0))[0];
		} catch (Exception e) {}
		return s;
	}
	
	/**
	 * Reads the tasks row by the fixed indexes of the constructor's select list.
	 */
	private Task createTask(Object[] item){
	    	Task r = new Task();
	    	r.setId((Long)item[0]);
	    	r.setAddressId((Long)item[1]);
	    	r.setPhoneNumber((String)item[2]);
	    	try{
	    		// Missing or unparsable appointment text is swallowed and nothing is set.
	    		r.setAppointment(GeoxUtils.iso8601FormatGMT.parse((String)item[3]));
	    	}catch(Exception e){}
	    	r.setRespFirstName((String)item[4]);
	    	r.setRespLastName((String)item[5]);
	    	r.setRespMiddleName((String)item[6]);
	    	r.setRespGender((Integer)item[7]);
	    	r.setRespAge((Integer)item[8]);
	    	r.setRespHouseHold((Integer)item[9]);
	    	r.setRespOther((String)item[10]);
	    	r.setResp_language((String)item[11]);
	    	r.setIsClosed((Integer)item[12]);
	    	r.setProjectId((Integer)item[13]);
	    	r.setUserId((Integer)item[14]);
	    	r.setTryCount((Integer)item[15]);
	    	r.setSuccessfull((Integer)item[16]);
	    	r.setLast_visibled_qi_id((Long)item[17]);
	    	r.setParentTask((Long)item[18]);
	    	return r;
	 }
	
	/**
	 * Indexes follow the addresses select list; group id at index 12 is a Float because its type
	 * name there is "float".
	 */
	private AddressSpecific createAddressSpecific(Object[] item){
		AddressSpecific a = new AddressSpecific();
		a.setId((Long)item[0]);
		a.setCountry((String)item[1]);
		a.setRegion((String)item[2]);
		a.setSettlement((String)item[3]);
		a.setPostalCode((String)item[4]);
		a.setStreet((String)item[5]);
		a.setStreet2((String)item[6]);
		a.setHouseNumber((String)item[7]);
		a.setFloor((String)item[8]);
		a.setDoorNumber((String)item[9]);
		a.setLat((Double)item[10]);
		a.setLon((Double)item[11]);
		a.setGroupId((Float)item[12]);
		a.setProjectId((Integer)item[13]);
		a.setPsuId((Integer)item[14]);
		a.setUserUploaderId((Integer)item[15]);
		a.setIsAdditional((Integer)item[16]);
		a.setIsClosed((Integer)item[17]);
		a.setDesc((String)item[18]);
		a.setType((Integer)item[19]);
		a.setHouseholdCount((Integer)item[20]);
		a.setSettlementType((String)item[21]);
		a.setFlatNumber((Integer)item[22]);
		a.setManual_id((Long)item[23]);
		a.setCati_sample_id((String)item[24]);
		a.setPhoneid((String)item[25]);
		a.setPreference((Integer)item[26]);
		a.setCountry_code((Integer)item[27]);
		a.setNearestPoint((String)item[28]);
		return a;
	}
	
	/**
	 * Indexes follow the tasks_trying select list; trying date text that fails to parse leaves the
	 * date unset.
	 */
	private TaskTrying createTaskTrying(Object[] item){
		TaskTrying r = new TaskTrying();
		r.setId((Long)item[0]);
		r.setTaskId((Long)item[1]);
		try{
			r.setTryingDate(GeoxUtils.iso8601FormatGMT.parse((String)item[2]));
		}catch(Exception e){}
		r.setCsItemId((Integer)item[3]);
		r.setCsItemValue((Integer)item[4]);
		r.setQrId((Long)item[5]);
		r.setUserId((Integer)item[6]);
		return r;
	}

}
