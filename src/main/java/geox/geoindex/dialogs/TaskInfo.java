/*
 * Shows one task's details in a dialog: the constructor loads the task row and its address row,
 * fills label and value text views, then builds an HTML questionnaire summary and loads it into a
 * WebView. Each question and response-item text is translated through LangManager and then passed
 * to getExpandedString, which fills bracketed placeholders with raw table values or with another
 * recorded answer. actTask, actAddress and langManager are set before any question is built,
 * because the helpers use them for ids and translations. Each button click stores one exit code
 * and cancels the dialog, so the cancel listener reads the results through the getters.
 */
package geox.geoindex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import geox.geoindex.R;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.utils.Consts;
import geox.geoindex.utils.GeoxUtils;
import geox.geoindex.utils.LangManager;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tables.AddressSpecific;
import tables.Questions;
import tables.ResponseItem;
import tables.Task;

/**
 * Keeps the caller's list item, selected position and parent id unchanged, so the code that
 * handles the cancel can match the result back to the row that opened the dialog.
 */
public class TaskInfo extends Dialog implements View.OnClickListener, ItemSelect {

	/**
	 * Cleared and refilled on every click with a single "exit_code" int, so it holds only the last
	 * button's code.
	 */
	private Bundle resultDatas = new Bundle();

	private MultiLineListItem listItem = null;

	private int selectedItem = 0;

	/**
	 * Loaded once in the constructor; its id scopes every response query and every tasks
	 * placeholder below.
	 */
	private Task actTask = null;

	/**
	 * Comes from the task's address id and supplies the id used by addresses placeholders.
	 */
	private AddressSpecific actAddress = null;

	private DataBaseHelper dbHelper = null;

	/**
	 * Built before any question text is created, because createQuestion and createResponseItem
	 * read their translations from it.
	 */
	private LangManager langManager = null;

	private int parentId;

	/**
	 * Split on ";" into the gallup ids "a0" and "r0"; each token adds one questionnaire section,
	 * in this order.
	 */
	private static final String questionsResults = "a0;r0";

	public TaskInfo(Context context, DialogInterface.OnCancelListener listener,
			boolean canSelect, MultiLineListItem _listItem, int selectedItem,
			int _parentId, String task_id, DataBaseHelper dbHelper) {

		super(context, R.style.AppTheme);

		System.gc();

		setCancelable(true);

		setOnCancelListener(listener);

		setTitle(R.string.details);

		parentId = _parentId;

		this.selectedItem = selectedItem;

		listItem = _listItem;

		this.dbHelper = dbHelper;

		// The task must be loaded first, since the address id and the project id used for
		// translations both come from it; createTask reads items.get(0) with no size check, so the
		// row is expected to exist.
		actTask = createTask(task_id + "");

		actAddress = createAddressSpecific("" + actTask.getAddressId());

		SharedPreferences userDatas = getContext()
				.getSharedPreferences("geoindexuserdatas", Context.MODE_PRIVATE);

		// The language code falls back to "" when none is stored, and the project id is made
		// positive, so a project id of -12 is passed as "12".
		langManager = new LangManager(dbHelper, userDatas.getString(
				"actual_lang_code", ""), Math.abs(actTask.getProjectId()) + "");

		// The layout must be set before any findViewById call below, or those lookups find no
		// views.
		setContentView(R.layout.task_info_ar);

		findViewById(R.id.select).setOnClickListener(this);

		findViewById(R.id.back).setOnClickListener(this);

		// Empty, so each label shows exactly its string resource.
		String endString = "";

		((TextView) findViewById(R.task_info.info_company_name))
				.setText(getContext().getString(R.string.company_name)
						+ endString);
		((TextView) findViewById(R.task_info.info_ceo_full_name))
				.setText(getContext().getString(R.string.ceo_full_name)
						+ endString);
		((TextView) findViewById(R.task_info.info_ceo_position))
				.setText(getContext().getString(R.string.ceo_position)
						+ endString);
		((TextView) findViewById(R.task_info.info_ref_phone))
				.setText(getContext().getString(R.string.ref_phone)
						+ endString);
		((TextView) findViewById(R.task_info.info_ref_name))
				.setText(getContext().getString(R.string.ref_name) + endString);
		((TextView) findViewById(R.task_info.info_ref_pos))
				.setText(getContext().getString(R.string.ref_pos) + endString);
		((TextView) findViewById(R.task_info.info_cont_name))
				.setText(getContext().getString(R.string.cont_name)
						+ endString);
		((TextView) findViewById(R.task_info.info_cont_phone))
				.setText(getContext().getString(R.string.cont_phone)
						+ endString);
		((TextView) findViewById(R.task_info.info_cont_email))
				.setText(getContext().getString(R.string.cont_email)
						+ endString);

		((TextView) findViewById(R.task_info.info_resp_first_name))
				.setText(getContext().getString(R.string.resp_first_name)
						+ endString);
		((TextView) findViewById(R.task_info.info_phone_number))
				.setText(getContext().getString(R.string.phone_number)
						+ endString);
		((TextView) findViewById(R.task_info.info_phone_number_2))
				.setText(getContext().getString(R.string.phone_number_2)
						+ endString);

		((TextView) findViewById(R.task_info.info_appointment))
				.setText(getContext().getString(R.string.appointment)
						+ endString);

		((TextView) findViewById(R.task_info.info_country))
				.setText(getContext().getString(R.string.country) + endString);
		((TextView) findViewById(R.task_info.info_region))
				.setText(getContext().getString(R.string.region) + endString);
		((TextView) findViewById(R.task_info.info_settlement))
				.setText(getContext().getString(R.string.settlement)
						+ endString);
		((TextView) findViewById(R.task_info.info_postal_code))
				.setText(getContext().getString(R.string.postal_code)
						+ endString);
		((TextView) findViewById(R.task_info.info_street)).setText(getContext()
				.getString(R.string.street) + endString);
		((TextView) findViewById(R.task_info.info_street_2))
				.setText(getContext().getString(R.string.street_2) + endString);
		((TextView) findViewById(R.task_info.info_house_number))
				.setText(getContext().getString(R.string.house_number)
						+ endString);
		((TextView) findViewById(R.task_info.info_floor)).setText(getContext()
				.getString(R.string.floor) + endString);
		((TextView) findViewById(R.task_info.info_door_number))
				.setText(getContext().getString(R.string.door_number)
						+ endString);
		((TextView) findViewById(R.task_info.info_phoneid))
				.setText(getContext().getString(R.string.phoneid) + endString);
		((TextView) findViewById(R.task_info.info_nearestPoint))
				.setText(getContext().getString(R.string.nearestPoint)
						+ endString);

		((TextView) findViewById(R.task_info.company_name)).setText(GeoxUtils
				.trim(actTask.getCompany_name()));
		((TextView) findViewById(R.task_info.ceo_full_name))
				.setText(GeoxUtils.trim(actTask.getCeo_full_name()));
		((TextView) findViewById(R.task_info.ceo_position)).setText(GeoxUtils
				.trim(actTask.getCeo_position()));
		((TextView) findViewById(R.task_info.ref_phone)).setText(GeoxUtils
				.trim(actTask.getRef_phone()));
		((TextView) findViewById(R.task_info.ref_name)).setText(GeoxUtils
				.trim(actTask.getRef_name()));
		((TextView) findViewById(R.task_info.ref_pos)).setText(GeoxUtils
				.trim(actTask.getRef_pos()));
		((TextView) findViewById(R.task_info.cont_name)).setText(GeoxUtils
				.trim(actTask.getCont_name()));
		((TextView) findViewById(R.task_info.cont_phone)).setText(GeoxUtils
				.trim(actTask.getCont_phone()));
		((TextView) findViewById(R.task_info.cont_email)).setText(GeoxUtils
				.trim(actTask.getCont_email()));

		((TextView) findViewById(R.task_info.resp_first_name))
				.setText(GeoxUtils.trim(actTask.getRespFirstName()));
		((TextView) findViewById(R.task_info.phone_number)).setText(GeoxUtils
				.trim(actTask.getPhoneNumber()));
		((TextView) findViewById(R.task_info.phone_number_2))
				.setText(GeoxUtils.trim(actTask.getPhone_number_2()));

		// The appointment is set only when createTask could parse it; otherwise the view keeps the
		// text from the layout.
		if (actTask.getAppointment() != null)
			((TextView) findViewById(R.task_info.appointment)).setText(
					new GeoxUtils(context).formatDate(actTask.getAppointment()));

		((TextView) findViewById(R.task_info.country)).setText(GeoxUtils
				.trim(actAddress.getCountry()));
		((TextView) findViewById(R.task_info.region)).setText(GeoxUtils
				.trim(actAddress.getRegion()));
		((TextView) findViewById(R.task_info.settlement))
				.setText(GeoxUtils.trim(actAddress.getSettlement()));
		((TextView) findViewById(R.task_info.postal_code))
				.setText(GeoxUtils.trim(actAddress.getPostalCode()));
		((TextView) findViewById(R.task_info.street)).setText(GeoxUtils
				.trim(actAddress.getStreet()));
		((TextView) findViewById(R.task_info.street_2)).setText(GeoxUtils
				.trim(actAddress.getStreet2()));
		((TextView) findViewById(R.task_info.house_number))
				.setText(GeoxUtils.trim(actAddress.getHouseNumber()));
		((TextView) findViewById(R.task_info.floor)).setText(GeoxUtils
				.trim(actAddress.getFloor()));
		((TextView) findViewById(R.task_info.door_number))
				.setText(GeoxUtils.trim(actAddress.getDoorNumber()));
		((TextView) findViewById(R.task_info.phoneid)).setText(GeoxUtils
				.trim(actAddress.getPhoneid()));
		((TextView) findViewById(R.task_info.nearestPoint))
				.setText(GeoxUtils.trim(actAddress.getNearestPoint()));

		String gallup_id = "";

		StringTokenizer st;

		// Collects the HTML body; each question adds its text, a list of answered items and a
		// horizontal rule.
		StringBuffer questionnaire = new StringBuffer();

		st = new StringTokenizer(questionsResults, ";");

		// The heading is written only when at least one id exists; with the current two-token
		// constant it is always written.
		if (st.hasMoreTokens())
			questionnaire
					.append("<div align=\"center\" style=\"font-weight:bold;\">"
							+ getContext().getString(R.string.questionnaire)
							+ "</div>");

		while (st.hasMoreTokens()) {

			gallup_id = st.nextToken();

			Questions question;
			ArrayList<ResponseItem> ris = null;
			String responseText = "";

			try {

				// Each type string fixes the Java type of the matching column, and createQuestion
				// casts by those positions, so the column list, type list and casts must change
				// together.
				List<Object[]> questionOrders = dbHelper
						.selectOpenAndClose(
								"SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE gallup_id=?",
								new String[] { gallup_id },
								new String[] { "long", "int", "int", "text",
										"int", "int", "Long", "int", "int",
										"int", "text", "text", "text", "text",
										"int", "int", "text", "int" });

				// Only the first matching question is used. An empty result throws, and the catch
				// logs it and moves to the next token. Text already appended for this question
				// stays in the buffer.
				question = createQuestion(questionOrders.get(0));

				// Rotated items come first in random order, followed by the others in their stored
				// order.
				ris = getResponsesItemsForQuestion(question.getQ_id(),
						question.getId());

				questionnaire.append(question.getValue());
				questionnaire.append("<br />\r\n");

				questionnaire.append("<ul>\r\n");

				// An item is listed only when this task has a non-empty response for it, and the
				// item's label is shown rather than the stored value. A media response shows as
				// its count text, which is non-empty, so it is listed.
				for (ResponseItem ri : ris) {

					responseText = getResponseById(ri);

					if (responseText != null && responseText.length() > 0) {

						questionnaire.append("<li>");

						questionnaire.append(ri.getLabel());

						questionnaire.append("</li>");
					}

				}

				questionnaire.append("</ul>\r\n");

				questionnaire.append("<hr />\r\n");

			} catch (Exception ex) {
				Log.e("geoindex", ex.toString(), ex);
			}

		}

		// The questionnaire is HTML, so it goes to a WebView rather than a TextView.
		WebView myWebView = (WebView) findViewById(R.task_info.questionnaire_datas);

		WebSettings ws = myWebView.getSettings();

		// encoding
		ws.setDefaultTextEncodingName("utf-8");

		// make it clickable
		myWebView.setClickable(true);
		myWebView.setLongClickable(true);

		// changing font size
		ws.setDefaultFontSize(Consts.DEFAULT_TEXT_SIZE);

		// A transparent background lets the dialog theme show behind the HTML.
		myWebView.setBackgroundColor(Color.TRANSPARENT);

		// The MIME type names UTF-8 to match the XML declaration and the default encoding set
		// above, so translated text keeps its characters.
		myWebView
				.loadData(
						"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><body>"
								+ questionnaire.toString() + "</body></html>",
						"text/html; charset=utf-8", "utf-8");

	}

	/**
	 * The bundle is cleared first so exactly one exit code is present. cancel() then fires the
	 * OnCancelListener passed to the constructor, which is how the caller learns which button was
	 * pressed.
	 */
	public void onClick(View v) {

		resultDatas.clear();

		switch (v.getId()) {

		case R.id.back: {

			resultDatas.putInt("exit_code", EXIT_CODE_BACK);

			break;

		}

		case R.id.select: {

			resultDatas.putInt("exit_code", EXIT_CODE_SELECT);

			break;

		}

		default: {

			resultDatas.putInt("exit_code", EXIT_CODE_UNKNOWN);

			break;

		}

		}

		cancel();

	}

	/**
	 * Returns the live bundle, not a copy; a later click clears and refills it.
	 */
	public Bundle getResutDatas() {

		return resultDatas;

	}

	public int getSelectedItem() {

		return selectedItem;

	}

	public MultiLineListItem getListItem() {

		return listItem;

	}

	public int getParentId() {
		return parentId;
	}

	/**
	 * Loads one tasks row by id and copies every column into a new Task. The i-th type string
	 * decides the Java type of item[i], so each cast below must keep its position; for example,
	 * last_visibled_qi_id is index 22, typed "long" and cast to Long.
	 */
	private Task createTask(String id) {

		List<Object[]> items = dbHelper
				.selectOpenAndClose(
						"SELECT id, address_id, phone_number, phone_number_2, phone_access_code, "
								+ "fax, fax2, email, appointment, resp_first_name, resp_last_name, "
								+ "resp_middle_name, resp_gender, resp_age, "
								+ "resp_household, resp_other, resp_language, is_closed, project_id, "
								+ "user_creator, try_count, successfull, last_visibled_qi_id, parent_task, person_count_in_household, company_name, duns_number, p_sic_code, year_started, turnover, ceo_full_name, ceo_position, ref_phone, ref_name, ref_pos, cont_name, cont_phone, cont_email, "
								+ "questions_history FROM "
								+ "tasks WHERE id=?",
						new String[] { id },
						new String[] { "long", "long", "text", "text", "text",
								"text", "text", "text", "text", "text", "text",
								"text", "int", "int", "int", "text", "text",
								"int", "int", "int", "int", "int", "long",
								"long", "int", "text", "int", "text", "int",
								"int", "text", "text", "text", "text", "text",
								"text", "text", "text", "text", });

		Object[] item = items.get(0);

		Task t = new Task();

		t.setId((Long) item[0]);

		t.setAddressId((Long) item[1]);

		t.setPhoneNumber((String) item[2]);

		t.setPhone_number_2((String) item[3]);

		t.setPhone_access_code((String) item[4]);

		t.setFax((String) item[5]);

		t.setFax2((String) item[6]);

		t.setEmail((String) item[7]);

		// Any exception from parsing the ISO 8601 GMT appointment, including one caused by a
		// missing value, is swallowed, so the task simply has no appointment and the constructor
		// skips that view.
		try {

			t.setAppointment(GeoxUtils.iso8601FormatGMT
					.parse((String) item[8]));

		} catch (Exception ex) {

		}

		t.setRespFirstName((String) item[9]);

		t.setRespLastName((String) item[10]);

		t.setRespMiddleName((String) item[11]);

		t.setRespGender((Integer) item[12]);

		t.setRespAge((Integer) item[13]);

		t.setRespHouseHold((Integer) item[14]);

		t.setRespOther((String) item[15]);

		t.setResp_language((String) item[16]);

		t.setIsClosed((Integer) item[17]);

		t.setProjectId((Integer) item[18]);

		t.setUserId((Integer) item[19]);

		t.setTryCount((Integer) item[20]);

		t.setSuccessfull((Integer) item[21]);

		t.setLast_visibled_qi_id((Long) item[22]);

		t.setParentTask((Long) item[23]);

		t.setPerson_count_in_household((Integer) item[24]);

		t.setCompany_name((String) item[25]);

		t.setDuns_number((Integer) item[26]);

		t.setP_sic_code((String) item[27]);

		t.setYear_started((Integer) item[28]);

		t.setTurnover((Integer) item[29]);

		t.setCeo_full_name((String) item[30]);

		t.setCeo_position((String) item[31]);

		t.setRef_phone((String) item[32]);

		t.setRef_name((String) item[33]);

		t.setRef_pos((String) item[34]);

		t.setCont_name((String) item[35]);

		t.setCont_phone((String) item[36]);

		t.setCont_email((String) item[37]);

		t.setQuestions_history((String) item[38]);

		return t;

	}

	/**
	 * Loads one addresses row by id into an AddressSpecific, using the same positional typing as
	 * createTask: lat and lon are "double" and cast to Double, and group_id is "float" and cast to
	 * Float.
	 */
	private AddressSpecific createAddressSpecific(String id) {

		List<Object[]> items = dbHelper
				.selectOpenAndClose(
						"SELECT id, country, region, settlement, postal_code, street, "
								+ "street_2, house_number, floor, door_number, "
								+ "lat, lon, group_id, project_id, psu, user_uploader, "
								+ "isadditional, is_closed, description, `type`, "
								+ "household_count, settlement_type, flat_number, manual_id, "
								+ "cati_sample_id, phoneid, preference, country_code, nearestPoint "
								+ "FROM addresses WHERE id=?",
						new String[] { id },
						new String[] { "long", "text", "text", "text", "text",
								"text", "text", "text", "text", "text",
								"double", "double", "float", "int", "int",
								"int", "int", "int", "text", "int", "int",
								"text", "int", "long", "text", "text", "int",
								"int", "text" });

		Object[] item = items.get(0);

		AddressSpecific a = new AddressSpecific();

		a.setId((Long) item[0]);
		a.setCountry((String) item[1]);
		a.setRegion((String) item[2]);
		a.setSettlement((String) item[3]);
		a.setPostalCode((String) item[4]);
		a.setStreet((String) item[5]);
		a.setStreet2((String) item[6]);
		a.setHouseNumber((String) item[7]);
		a.setFloor((String) item[8]);
		a.setDoorNumber((String) item[9]);
		a.setLat((Double) item[10]);
		a.setLon((Double) item[11]);
		a.setGroupId((Float) item[12]);
		a.setProjectId((Integer) item[13]);
		a.setPsuId((Integer) item[14]);
		a.setUserUploaderId((Integer) item[15]);
		a.setIsAdditional((Integer) item[16]);
		a.setIsClosed((Integer) item[17]);
		a.setDesc((String) item[18]);
		a.setType((Integer) item[19]);
		a.setHouseholdCount((Integer) item[20]);
		a.setSettlementType((String) item[21]);
		a.setFlatNumber((Integer) item[22]);
		a.setManual_id((Long) item[23]);
		a.setCati_sample_id((String) item[24]);
		a.setPhoneid((String) item[25]);
		a.setPreference((Integer) item[26]);
		a.setCountry_code((Integer) item[27]);
		a.setNearestPoint((String) item[28]);

		return a;

	}

	/**
	 * Copies the question row in column order except index 3. That value column is translated,
	 * optionally prefixed with the trimmed gallup id, and expanded before it is stored.
	 */
	private Questions createQuestion(Object[] o) {

		Questions q = new Questions();

		q.setId((Long) o[0]);

		q.setUserId((Integer) o[1]);

		q.setType((Integer) o[2]);

		q.setQ_id((Integer) o[4]);

		q.setOrder((Integer) o[5]);

		q.setParent((Long) o[6]);

		q.setLineCount((Integer) o[7]);

		q.setResponseRotatione((Integer) o[8]);

		q.setHaveInstruction((Integer) o[9]);

		q.setJump((String) o[10]);

		q.setPrecondition((String) o[11]);

		q.setSetTask((String) o[12]);

		q.setQuota((String) o[13]);

		q.setShowCard((Integer) o[14]);

		q.setHave_other((Integer) o[15]);

		q.setGallupId((String) o[16]);

		q.setMaxResponseCount((Integer) o[17]);

		// Looks up the translation for row q.getId() of questions.value, passing the stored text
		// o[3] as the fallback argument.
		String value = langManager.getTranslate("questions", "value", "" + q

				.getId(), (String) o[3]);

		// the gallup id prefix is left out for question types 6, 8, 9, 10 and 12
		String s = ((q.getType().intValue() != 6)
				&& (q.getType().intValue() != 8)
				&& (q.getType().intValue() != 9)
				&& (q.getType().intValue() != 10)
				&& (q.getType().intValue() != 12)
				&& (q.getGallupId() != null) && (q.getGallupId().trim()
				.length() != 0)) ? (q.getGallupId().trim() + ". ") : "";

		// For a type 3 question with gallup id " a0 ", the stored value becomes "a0. " followed by
		// the expanded text; for a type 8 question it is the expanded text alone.
		q.setValue(s

		+ getExpandedString(value, "" + q
				.getQ_id(), "" + q.getId()));

		return q;

	}

	/**
	 * Fills every non-greedy [..] placeholder in input. The matcher keeps scanning the original
	 * string while input is reassigned, and String.replace swaps every copy of a matched
	 * placeholder at once.
	 */
	private String getExpandedString(String input, String q_id, String qi_id) {

		Pattern pattern = Pattern.compile("\\[(.*?)\\]");
		Matcher m = pattern.matcher(input);

		while (m.find()) {

			String m1 = m.group(1);

			// Inner text that starts with "tasks;" or "addresses;" is a table query, and the whole
			// bracketed text, brackets included, is handed to getTableRowDatas.
			if (m1.indexOf("tasks;") == 0 || m1.indexOf("addresses;") == 0) {

				input = input.replace(m.group(0), getTableRowDatas(m.group(0)));

			} else {

				// A leading "r." or "R." is dropped, so "[r.a0#2]" and "[a0#2]" both look up
				// gallup id "a0" at order "2".
				if (m1.indexOf("r.") == 0)
					m1 = m1.substring(2);
				else {

					if (m1.indexOf("R.") == 0)
						m1 = m1.substring(2);

				}

				String[] rowItems = m1.split("#");

				// Only inner text with exactly one "#" is replaced, and a null answer becomes "";
				// any other placeholder stays in the text as written.
				if (rowItems.length == 2) {

					String replace = getResponseByGallupID(q_id, rowItems[0],
							rowItems[1]);

					input = input.replace(m.group(0),
							replace == null ? "" : replace);

				}

			}

		}

		return input;

	}

	/**
	 * Turns "[table;columns]" into a query: the brackets are stripped, the first token is the
	 * table and the second is the select list. For example, "[tasks;company_name]" runs SELECT
	 * company_name FROM tasks with WHERE id set to the current task id.
	 */
	private String getTableRowDatas(String responseItemValue) {

		String ret = "";

		try {

			// The value needs at least three trimmed characters, starting with "[" and ending with
			// "]"; otherwise "" is returned without a query.
			if (responseItemValue != null
					&& responseItemValue.trim().length() > 2
					&& responseItemValue.trim().charAt(0) == '['
					&& responseItemValue.trim().charAt(
							responseItemValue.trim().length() - 1) == ']') {

				String val = responseItemValue.trim().substring(1,
						responseItemValue.trim().length() - 1);

				StringTokenizer tokenizer = new StringTokenizer(val, ";");

				String table = tokenizer.nextToken().trim();

				String select = tokenizer.nextToken().trim();

				String where;

				// tasks, addresses and projects are filtered to the current task, address or
				// project id; any other table gets no WHERE clause and returns all its rows.
				if (table.equalsIgnoreCase("tasks")) {

					where = " WHERE id = " + actTask.getId();

				} else if (table.equalsIgnoreCase("addresses")) {

					where = " WHERE id = " + actAddress.getId();

				} else if (table.equalsIgnoreCase("projects")) {

					where = " WHERE id = " + actTask.getProjectId();

				} else {

					where = " ";

				}

				List<Object[]> sqlRes = dbHelper
						.selectOpenAndClose("SELECT " + select + " FROM "
								+ table + " " + where);

				StringBuffer buffer = new StringBuffer();

				StringBuffer row;

				// Each row's values are joined by single spaces, and rows are concatenated with no
				// separator. A null value is appended as the text "null".
				for (Object[] o : sqlRes) {

					row = new StringBuffer();

					for (Object r : o) {

						row.append(r + " ");

					}

					buffer.append(row.toString().trim());

				}

				ret = buffer.toString().trim();

			}

		} catch (Exception ex) {

			Log.e("geoindex", ex.toString(), ex);

		}

		return ret;

	}

	/**
	 * Finds this task's response for the response item at position order of the question with the
	 * given gallup id in questionnaire q_id. The UNION's second branch does the same for the
	 * question whose gallup id equals that of the parent of the gallup_id question. The thirteen
	 * args follow the placeholders in order.
	 */
	private String getResponseByGallupID(String q_id, String gallup_id,
			String order) {

		String sql = "SELECT `value`, ri_id  FROM response WHERE q_id=? AND ri_id="
				+ "(SELECT id FROM response_item WHERE q_id=? AND qi_id = "
				+ "(SELECT id FROM questions WHERE q_id=? AND gallup_id=? ) "
				+ "AND `order`= ?) AND task_id=? "
				+ "UNION  "
				+ "SELECT `value`, ri_id  FROM response WHERE q_id=? AND ri_id="
				+ "(SELECT id FROM response_item WHERE q_id=? AND qi_id = "
				+ "(SELECT id FROM questions WHERE q_id=? AND gallup_id=(SELECT gallup_id FROM "
				+ "questions WHERE id=(SELECT parent FROM questions WHERE q_id = ? AND gallup_id=?) )) "
				+ "AND `order`= ?) AND task_id=? ";

		String[] args = new String[] { q_id, q_id, q_id, gallup_id, order,
				"" + actTask.getId(), q_id, q_id, q_id, q_id, gallup_id, order,
				"" + actTask.getId() };

		List<Object[]> items = dbHelper.selectOpenAndClose(sql, args);

		String label = null;

		// A label is returned only when the query yields exactly one row; no rows or several rows
		// give null.
		if (items.size() == 1) {

			try {

				// The item's type decides what is shown: for types 1 and 2 the stored response
				// value itself is returned.
				int type = dbHelper
						.getID(
								"SELECT `type` FROM response_item WHERE id=?",
								new String[] { (String) items
										.get(0)[1 /* ri_id */] });

				if (type == 1 || type == 2) {

					label = items.get(0)[0 /* value */] == null ? null
							: (String) items.get(0)[0 /* value */];

				} else {

					// For other types the response item's translated and expanded label is
					// returned, falling back to the raw value when the item row is not found
					// exactly once.
					String sql1 = "SELECT `id`, `q_id`, `qi_id`, `type`, `label`, `value`, `order`, `exclusive`, `precondition`, `set_task`, `check`, `value_min`, `value_max`, `rotation` FROM `response_item` WHERE id = ?";

					List<Object[]> items1 = dbHelper.selectOpenAndClose(sql1,
							new String[] { (String) items.get(0)[1] },
							new String[] { "long", "int", "long", "int",
									"text", "text", "int", "int", "text",
									"text", "int", "long", "long", "int" });

					if (items1.size() == 1) {

						ResponseItem item = createResponseItem(items1.get(0));

						label = item.getLabel();

					} else {

						label = items.get(0)[0 /* value */] == null ? null
								: (String) items.get(0)[0 /* value */];

					}

				}

			} catch (Exception ex) {

				label = items.get(0)[0 /* value */] == null ? null
						: (String) items.get(0)[0 /* value */];
			}

		}

		return label;

	}

	/**
	 * Builds a ResponseItem in column order, translating and expanding its label. A label may hold
	 * placeholders that reach getResponseByGallupID, which can build another ResponseItem in turn.
	 */
	private ResponseItem createResponseItem(Object[] o) {

		ResponseItem r = new ResponseItem();

		r.setId((Long) o[0]);
		r.setQ_id((Integer) o[1]);
		r.setQi_id((Long) o[2]);
		r.setType((Integer) o[3]);

		String label = langManager.getTranslate("response_item", "label", ""
				+ r.getId(), (String) o[4]);

		r.setLabel(getExpandedString(label, "" + r.getQ_id(), "" + r.getId()));

		r.setValue((String) o[5]);
		r.setOrder((Integer) o[6]);
		r.setExclusive((Integer) o[7]);
		r.setPrecondition((String) o[8]);
		r.setSetTask((String) o[9]);
		r.setCheck((Integer) o[10]);
		r.setValueMin((Long) o[11]);
		r.setValueMax((Long) o[12]);
		r.setRotation((Integer) o[13]);

		return r;

	}

	/**
	 * Runs two queries for the same question: items with rotation 1 come first in random order,
	 * then items with a null or other rotation sorted by order. With no items the list is empty.
	 */
	private ArrayList<ResponseItem> getResponsesItemsForQuestion(int q_id,
			long qi_id) {

		ArrayList<ResponseItem> responseItems = new ArrayList<ResponseItem>();

		List<Object[]> items = dbHelper
				.selectOpenAndClose(
						"SELECT `id`, `q_id`, `qi_id`, `type`, `label`, `value`, `order`, `exclusive`, `precondition`, `set_task`, `check`, `value_min`, `value_max`, `rotation` FROM `response_item` WHERE rotation = 1 AND `q_id`=? AND `qi_id`=? ORDER BY RANDOM()",
						new String[] { ("" + q_id), ("" + qi_id) },
						new String[] { "long", "int", "long", "int", "text",
								"text", "int", "int", "text", "text", "int",
								"long", "long", "int" });

		for (Object[] i : items) {

			responseItems.add(createResponseItem(i));

		}

		items = dbHelper
				.selectOpenAndClose(
						"SELECT `id`, `q_id`, `qi_id`, `type`, `label`, `value`, `order`, `exclusive`, `precondition`, `set_task`, `check`, `value_min`, `value_max`, `rotation` FROM `response_item` WHERE (rotation IS NULL OR rotation <> 1)  AND `q_id`=? AND `qi_id`=? ORDER BY `order`",
						new String[] { ("" + q_id), ("" + qi_id) },
						new String[] { "long", "int", "long", "int", "text",
								"text", "int", "int", "text", "text", "int",
								"long", "long", "int" });

		for (Object[] i : items) {

			responseItems.add(createResponseItem(i));

		}

		return responseItems;

	}

	/**
	 * A null item gives null, which the constructor treats as no answer.
	 */
	private String getResponseById(ResponseItem responseItem) {

		return responseItem == null ? null : getResponseById("" + responseItem
				.getQ_id(), "" + responseItem.getQi_id(), "" + responseItem
				.getId());

	}

	/**
	 * Collects this task's responses for one response item. If any row has isAudioVideo "1" or
	 * "2", it returns the media count text, for example "<media_count>: 2" for two such rows.
	 * Otherwise one row gives its value, and zero or several rows give null.
	 */
	private String getResponseById(String q_id, String qi_id, String ri_id) {

		String sql = "SELECT `value`, isAudioVideo FROM response WHERE  `q_id`=? AND `qi_id`=? AND `ri_id`=? AND `task_id`=?";

		String[] args = new String[] { q_id, qi_id, ri_id, "" + actTask.getId() };

		List<Object[]> items = dbHelper.selectOpenAndClose(sql, args);

		int audioVideoRecordsNum = 0;

		for (Object[] i : items) {

			if (i[1 /* isAudioVideo */] != null
					&& (((String) i[1 /* isAudioVideo */]).equals("1") || ((String) i[1 /* isAudioVideo */])
							.equals("2")))
				audioVideoRecordsNum++;

		}

		return audioVideoRecordsNum > 0 ? (getContext().getString(
				R.string.media_count)
				+ ": " + (audioVideoRecordsNum))
				: (items.size() == 1 ? (items.get(0)[0 /* value */] == null ? null
						: (String) items.get(0)[0 /* value */])

				: null);

	}

}
