/*
 * A small working stand-in for the sync server's data web methods, written from the app's
 * callers (geox.geoindex.sync.Sync and SyncBase): the download methods answer from the Store
 * and the user's assignment (user_addresses, user_addresses_start_point), the upload methods
 * store what the app sends under new ids, so later downloads return it.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tables.Address;
import tables.AddressSpecific;
import tables.AddressStartPoint;
import tables.ContactSheetItem;
import tables.ContactSheetItemStruct;
import tables.Contactsheet;
import tables.Jump;
import tables.Language;
import tables.LastActivity;
import tables.Person;
import tables.Precondition;
import tables.Project;
import tables.Psu;
import tables.Qestionnaire;
import tables.QuestionersRoute;
import tables.QuestionnaireImages;
import tables.Questions;
import tables.QuotaDef;
import tables.Region;
import tables.Response;
import tables.ResponseItem;
import tables.SetTask;
import tables.Task;
import tables.TaskTrying;
import tables.Translation;

public class SyncMethods {

	/**
	 * Dates are kept in the Store as the app keeps them: GMT "yyyy-MM-dd HH:mm:ss".
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
	static {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Runs one web method. args are the client's arg2, arg3, ... already deserialised; the result
	 * has exactly the type the client casts it to.
	 */
	@SuppressWarnings("unchecked")
	public static Object call(Store store, String method, List<Object> args, int userId) throws Exception {
		synchronized (store) {
			// ******************************
			// Addresses and start points
			// ******************************
			if (method.equals("Syncronize_AddressSpecificMustDownLoad")) {
				return minus(userAddressIds(store, userId), (List<Long>) args.get(0));
			} else if (method.equals("Syncronize_AddressSpecificsCanDelet")) {
				return canDelete((List<Long>) args.get(0), userAddressIds(store, userId));
			} else if (method.equals("Syncronize_AddressSpecificsByIds")) {
				ArrayList<AddressSpecific> result = new ArrayList<AddressSpecific>();
				for (Map<String, String> r : byIds(store, "addresses", (List<Long>) args.get(0))) {
					result.add(toAddressSpecific(r));
				}
				return result;
			} else if (method.equals("Syncronize_AddressStartPointMustDownLoad")) {
				return minus(userStartPointIds(store, userId), (List<Long>) args.get(0));
			} else if (method.equals("Syncronize_AddressStartPointsCanDelet")) {
				return canDelete((List<Long>) args.get(0), userStartPointIds(store, userId));
			} else if (method.equals("Syncronize_AddressStartPointsByIds")) {
				ArrayList<AddressStartPoint> result = new ArrayList<AddressStartPoint>();
				for (Map<String, String> r : byIds(store, "address_start_point", (List<Long>) args.get(0))) {
					result.add(toAddressStartPoint(r));
				}
				return result;
			} else if (method.equals("InsertaddressSpecific")) {
				Map<String, String> row = fromAddressSpecific((AddressSpecific) args.get(0));
				row.remove("id");
				long id = store.insert("addresses", row);
				Map<String, String> link = new LinkedHashMap<String, String>();
				link.put("user_id", Integer.toString(userId));
				link.put("address_id", Long.toString(id));
				store.insert("user_addresses", link);
				return Long.valueOf(id);
			} else if (method.equals("SetaddressSpecific")) {
				AddressSpecific a = (AddressSpecific) args.get(0);
				return update(store, "addresses", a.getId(), fromAddressSpecific(a));
			} else if (method.equals("SetaddressStartPoints")) {
				AddressStartPoint a = (AddressStartPoint) args.get(0);
				return update(store, "address_start_point", a.getId(), fromAddressStartPoint(a));

			// ******************************
			// Psus, projects, regions
			// ******************************
			} else if (method.equals("GetAllPsuByIds")) {
				ArrayList<Psu> result = new ArrayList<Psu>();
				for (Map<String, String> r : byIds(store, "psu", (List<Integer>) args.get(0))) {
					Psu p = new Psu();
					p.setId(i(r, "id"));
					p.setProjectId(i(r, "project_id"));
					p.setPsuName(r.get("psu_name"));
					p.setMin_Q_per_psu(i(r, "min_q_per_psu"));
					result.add(p);
				}
				return result;
			} else if (method.equals("GetAllProjectByIds")) {
				ArrayList<Project> result = new ArrayList<Project>();
				for (Map<String, String> r : byIds(store, "projects", (List<Integer>) args.get(0))) {
					result.add(toProject(r));
				}
				return result;
			} else if (method.equals("GetAllRegionIdsByProject")) {
				int projectId = num(args, 0);
				ArrayList<Integer> result = new ArrayList<Integer>();
				for (Map<String, String> r : store.rows("region")) {
					if (is(r, "project_id", projectId)) {
						result.add(i(r, "id"));
					}
				}
				return result;
			} else if (method.equals("GetAllRegionByIds")) {
				ArrayList<Region> result = new ArrayList<Region>();
				for (Map<String, String> r : byIds(store, "region", (List<Integer>) args.get(0))) {
					result.add(toRegion(r));
				}
				return result;

			// ******************************
			// Tasks and tryings
			// ******************************
			} else if (method.equals("GetAllTaskIdsByUserAndProjectId")) {
				return userTaskIds(store, num(args, 0), num(args, 1), false);
			} else if (method.equals("GetAllOpenTaskIdsByUserAndProjectId")) {
				return userTaskIds(store, num(args, 0), num(args, 1), true);
			} else if (method.equals("GetAllTaskByIds")) {
				ArrayList<Task> result = new ArrayList<Task>();
				for (Map<String, String> r : byIds(store, "tasks", (List<Long>) args.get(0))) {
					result.add(toTask(r));
				}
				return result;
			} else if (method.equals("InsertTask")) {
				Map<String, String> row = fromTask((Task) args.get(0));
				row.remove("id");
				return Long.valueOf(store.insert("tasks", row));
			} else if (method.equals("SetTask")) {
				Task t = (Task) args.get(0);
				return update(store, "tasks", t.getId(), fromTask(t));
			} else if (method.equals("GetAllTaskTryingIdsByTaskId")) {
				Set<Long> taskIds = longs((List<Long>) args.get(0));
				ArrayList<Long> result = new ArrayList<Long>();
				for (Map<String, String> r : store.rows("tasks_trying")) {
					if (taskIds.contains(l(r, "task_id"))) {
						result.add(l(r, "id"));
					}
				}
				return result;
			} else if (method.equals("GetAllTaskTryingByIds")) {
				ArrayList<TaskTrying> result = new ArrayList<TaskTrying>();
				for (Map<String, String> r : byIds(store, "tasks_trying", (List<Long>) args.get(0))) {
					TaskTrying t = new TaskTrying();
					t.setId(l(r, "id"));
					t.setTaskId(l(r, "task_id"));
					t.setTryingDate(date(r, "trying_date"));
					t.setCsItemId(i(r, "contact_sheet_item_id"));
					t.setCsItemValue(i(r, "contact_sheet_value"));
					t.setQrId(l(r, "qr_id"));
					t.setUserId(i(r, "user_id"));
					result.add(t);
				}
				return result;
			} else if (method.equals("InsertTaskTrying")) {
				TaskTrying t = (TaskTrying) args.get(0);
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("task_id", s(t.getTaskId()));
				row.put("trying_date", s(t.getTryingDate()));
				row.put("contact_sheet_item_id", s(t.getCsItemId()));
				row.put("contact_sheet_value", s(t.getCsItemValue()));
				row.put("qr_id", s(t.getQrId()));
				row.put("user_id", s(t.getUserId()));
				return Long.valueOf(store.insert("tasks_trying", row));
			} else if (method.equals("InsertPerson")) {
				Person p = (Person) args.get(0);
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("age", s(p.getAge()));
				row.put("gender", s(p.getGender()));
				row.put("address_id", s(p.getAddressId()));
				return Long.valueOf(store.insert("person", row));
			} else if (method.equals("GetAllSuccessfullTaskCountByProject")) {
				int projectId = num(args, 0);
				int count = 0;
				for (Map<String, String> r : store.rows("tasks")) {
					if (is(r, "project_id", projectId) && is(r, "successfull", 1)) {
						count++;
					}
				}
				return Integer.valueOf(count);
			} else if (method.equals("GetRegionSuccesfullTaskCountByIds")) {
				ArrayList<int[]> result = new ArrayList<int[]>();
				for (Map<String, String> region : byIds(store, "region", (List<Integer>) args.get(0))) {
					result.add(new int[] { i(region, "id").intValue(), regionSuccessfulTaskCount(store, region) });
				}
				return result;

			// ******************************
			// Contact sheets and set tasks
			// ******************************
			} else if (method.equals("Syncronize_ContactSheetsMustDownLoad")) {
				return minus(userContactSheetIds(store, userId), (List<Integer>) args.get(0));
			} else if (method.equals("Syncronize_ContactSheetsCanDelet")) {
				return canDelete((List<Integer>) args.get(0), userContactSheetIds(store, userId));
			} else if (method.equals("Syncronize_ContactSheetByIds")) {
				ArrayList<Contactsheet> result = new ArrayList<Contactsheet>();
				for (Map<String, String> r : byIds(store, "contact_sheet", (List<Integer>) args.get(0))) {
					Contactsheet cs = new Contactsheet();
					cs.setId(i(r, "id"));
					cs.setName(r.get("name"));
					cs.setUserId(i(r, "user_id"));
					result.add(cs);
				}
				return result;
			} else if (method.equals("Syncronize_ContactSheetItemsMustDownLoad")) {
				return minus(userContactSheetItemIds(store, userId), (List<Integer>) args.get(0));
			} else if (method.equals("Syncronize_ContactSheetItemsCanDelet")) {
				return canDelete((List<Integer>) args.get(0), userContactSheetItemIds(store, userId));
			} else if (method.equals("Syncronize_ContactSheetItemsByIds")) {
				ArrayList<ContactSheetItem> result = new ArrayList<ContactSheetItem>();
				for (Map<String, String> r : byIds(store, "contact_sheet_item", (List<Integer>) args.get(0))) {
					ContactSheetItem item = new ContactSheetItem();
					item.setId(i(r, "id"));
					item.setName(r.get("name"));
					item.setDesc(r.get("description"));
					item.setValue(i(r, "value"));
					item.setCloseTask(i(r, "closeTask"));
					item.setSetTask(r.get("set_task"));
					item.setIsVisible(r.get("isVisible"));
					result.add(item);
				}
				return result;
			} else if (method.equals("Syncronize_ContactSheetItemStructsMustDownLoad")) {
				return minus(userContactSheetItemStructIds(store, userId), (List<Integer>) args.get(0));
			} else if (method.equals("Syncronize_ContactSheetItemStructsCanDelet")) {
				return canDelete((List<Integer>) args.get(0), userContactSheetItemStructIds(store, userId));
			} else if (method.equals("Syncronize_ContactSheetItemStructsByIds")) {
				ArrayList<ContactSheetItemStruct> result = new ArrayList<ContactSheetItemStruct>();
				for (Map<String, String> r : byIds(store, "cs_item_struct", (List<Integer>) args.get(0))) {
					ContactSheetItemStruct struct = new ContactSheetItemStruct();
					struct.setId(i(r, "id"));
					struct.setCsId(i(r, "cs_id"));
					struct.setParent(i(r, "parent"));
					struct.setOrder(i(r, "item_order"));
					struct.setCsItemId(i(r, "cs_item_id"));
					result.add(struct);
				}
				return result;
			} else if (method.equals("GetAllSetTaskByIds")) {
				ArrayList<SetTask> result = new ArrayList<SetTask>();
				for (Map<String, String> r : byIds(store, "set_task", (List<Integer>) args.get(0))) {
					SetTask t = new SetTask();
					t.setId(i(r, "id"));
					t.setDefinition(r.get("definition"));
					t.setDesc(r.get("desc"));
					result.add(t);
				}
				return result;

			// ******************************
			// Questionnaires
			// ******************************
			} else if (method.equals("GetAllQuestionnaireByIds")) {
				ArrayList<Qestionnaire> result = new ArrayList<Qestionnaire>();
				for (Map<String, String> r : byIds(store, "questionnaire", (List<Integer>) args.get(0))) {
					Qestionnaire q = new Qestionnaire();
					q.setId(i(r, "id"));
					q.setName(r.get("name"));
					q.setDesc(r.get("desc"));
					q.setUserId(i(r, "user_id"));
					q.setWordDocPath(r.get("word_doc_path"));
					q.setSubscriberUnit(i(r, "subscriber_unit"));
					result.add(q);
				}
				return result;
			} else if (method.equals("GetAllQuestionIdsByQuestionnaire")) {
				return longIdsWhere(store, "questions", "q_id", num(args, 0));
			} else if (method.equals("GetAllQuestionsByIds")) {
				ArrayList<Questions> result = new ArrayList<Questions>();
				for (Map<String, String> r : byIds(store, "questions", (List<Long>) args.get(0))) {
					result.add(toQuestion(r));
				}
				return result;
			} else if (method.equals("GetAllResponseItemIdsByQuestionnaire")) {
				return longIdsWhere(store, "response_item", "q_id", num(args, 0));
			} else if (method.equals("GetAllResponseItemByIds")) {
				ArrayList<ResponseItem> result = new ArrayList<ResponseItem>();
				for (Map<String, String> r : byIds(store, "response_item", (List<Long>) args.get(0))) {
					result.add(toResponseItem(r));
				}
				return result;
			} else if (method.equals("GetAllJumpIdsByQuestionnaire")) {
				return longIdsWhere(store, "jump", "q_id", num(args, 0));
			} else if (method.equals("GetAllJumpByIds")) {
				ArrayList<Jump> result = new ArrayList<Jump>();
				for (Map<String, String> r : byIds(store, "jump", (List<Long>) args.get(0))) {
					Jump j = new Jump();
					j.setId(l(r, "id"));
					j.setName(r.get("name"));
					j.setUserId(i(r, "user_id"));
					j.setQ_Id(i(r, "q_id"));
					j.setJumpDef(r.get("jump_def"));
					j.setJumpTargat(l(r, "jump_target"));
					j.setSetTask(r.get("set_task"));
					result.add(j);
				}
				return result;
			} else if (method.equals("GetAllPreconditionIdsByQuestionnaire")) {
				return longIdsWhere(store, "precondition", "q_id", num(args, 0));
			} else if (method.equals("GetAllPreconditionByIds")) {
				ArrayList<Precondition> result = new ArrayList<Precondition>();
				for (Map<String, String> r : byIds(store, "precondition", (List<Long>) args.get(0))) {
					Precondition p = new Precondition();
					p.setId(l(r, "id"));
					p.setName(r.get("name"));
					p.setUserId(i(r, "user_id"));
					p.setQ_Id(i(r, "q_id"));
					p.setPreconditionDef(r.get("precondition_def"));
					result.add(p);
				}
				return result;
			} else if (method.equals("QetAllQuotaDefIdsByQuestionnaire")) {
				int questionnaireId = num(args, 0);
				ArrayList<Integer> result = new ArrayList<Integer>();
				for (Map<String, String> r : store.rows("quota_def")) {
					if (is(r, "q_id", questionnaireId)) {
						result.add(i(r, "id"));
					}
				}
				return result;
			} else if (method.equals("GetAllQuotaDefByIds")) {
				ArrayList<QuotaDef> result = new ArrayList<QuotaDef>();
				for (Map<String, String> r : byIds(store, "quota_def", (List<Integer>) args.get(0))) {
					QuotaDef q = new QuotaDef();
					q.setId(i(r, "id"));
					q.setProjectId(i(r, "project_id"));
					q.setPsuId(i(r, "psu_id"));
					q.setQ_Id(i(r, "q_id"));
					q.setQuotaDef(r.get("quota_def"));
					q.setQuotaName(r.get("quota_name"));
					q.setJump(r.get("jump"));
					q.setUserId(i(r, "user_id"));
					result.add(q);
				}
				return result;
			} else if (method.equals("GetQuestionnaireImagesByQuestionnaire")) {
				int questionnaireId = num(args, 0);
				ArrayList<QuestionnaireImages> result = new ArrayList<QuestionnaireImages>();
				for (Map<String, String> r : store.rows("questionnaire_images")) {
					if (is(r, "q_id", questionnaireId)) {
						QuestionnaireImages image = new QuestionnaireImages();
						image.setId(i(r, "id"));
						image.setName(r.get("name"));
						result.add(image);
					}
				}
				return result;
			} else if (method.equals("GetQuestionnaireImage2")) {
				Map<String, String> r = store.find("questionnaire_images", "id", Integer.toString(num(args, 0)));
				return r == null ? null : Base64.getDecoder().decode(r.get("data"));

			// ******************************
			// Languages
			// ******************************
			} else if (method.equals("GetAllLanguagesByIds")) {
				ArrayList<Language> result = new ArrayList<Language>();
				for (Map<String, String> r : byIds(store, "language", (List<Integer>) args.get(0))) {
					Language language = new Language();
					language.setId(i(r, "id"));
					language.setSortName(r.get("sort_name"));
					language.setName(r.get("name"));
					result.add(language);
				}
				return result;
			} else if (method.equals("GetAllTranslationsByIdsAndType")) {
				Set<Long> itemIds = longs((List<Long>) args.get(0));
				int type = num(args, 1);
				String shortLang = (String) args.get(2);
				ArrayList<Translation> result = new ArrayList<Translation>();
				for (Map<String, String> r : store.rows("translation")) {
					if (is(r, "type", type) && shortLang.equalsIgnoreCase(r.get("lang"))
							&& itemIds.contains(l(r, "item_id"))) {
						Translation t = new Translation();
						t.setType(i(r, "type"));
						t.setItem_id(l(r, "item_id"));
						t.setValue(r.get("value"));
						result.add(t);
					}
				}
				return result;

			// ******************************
			// Responses
			// ******************************
			} else if (method.equals("GetResponsIdsByProjectAndUser")) {
				int projectId = num(args, 0);
				int uid = num(args, 1);
				Set<Long> taskIds = new HashSet<Long>(userTaskIds(store, projectId, uid, false));
				ArrayList<Long> result = new ArrayList<Long>();
				for (Map<String, String> r : store.rows("response")) {
					if (is(r, "project_id", projectId)
							&& (is(r, "user_id", uid) || taskIds.contains(l(r, "task_id")))) {
						result.add(l(r, "id"));
					}
				}
				return result;
			} else if (method.equals("GetAllResponseByProjectAndIds")) {
				int projectId = num(args, 0);
				ArrayList<Response> result = new ArrayList<Response>();
				for (Map<String, String> r : byIds(store, "response", (List<Long>) args.get(1))) {
					if (is(r, "project_id", projectId)) {
						result.add(toResponse(r));
					}
				}
				return result;
			} else if (method.equals("GetAllResponseIdsByProjectAndRiIds")) {
				int projectId = num(args, 0);
				Set<Long> riIds = longs((List<Long>) args.get(1));
				ArrayList<Long> result = new ArrayList<Long>();
				for (Map<String, String> r : store.rows("response")) {
					if (is(r, "project_id", projectId) && riIds.contains(l(r, "ri_id"))) {
						result.add(l(r, "id"));
					}
				}
				return result;
			} else if (method.equals("InsertResponseMore")) {
				ArrayList<Long> result = new ArrayList<Long>();
				for (Response response : (List<Response>) args.get(0)) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("project_id", s(response.getProject_id()));
					row.put("q_id", s(response.getQ_Id()));
					row.put("qi_id", s(response.getQiId()));
					row.put("ri_id", s(response.getRiItemId()));
					row.put("task_id", s(response.getTaskId()));
					row.put("value", response.getValue());
					row.put("user_id", s(response.getUserId()));
					row.put("isAudioVideo", s(response.getIsAudioVideo()));
					row.put("act_time", s(response.getAct_time()));
					result.add(Long.valueOf(store.insert("response", row)));
				}
				return result;
			} else if (method.equals("DeleteResponseByIdsAndTask")) {
				Set<Long> ids = longs((List<Long>) args.get(0));
				Long taskId = (Long) args.get(1);
				for (Iterator<Map<String, String>> it = store.rows("response").iterator(); it.hasNext();) {
					Map<String, String> r = it.next();
					if (ids.contains(l(r, "id")) && taskId.equals(l(r, "task_id"))) {
						it.remove();
					}
				}
				// the ids are gone afterwards whether or not they were still here
				return Integer.valueOf(1);

			// ******************************
			// Route, files, logs
			// ******************************
			} else if (method.equals("InsertQuestionersRouteMore")) {
				ArrayList<Long> result = new ArrayList<Long>();
				for (QuestionersRoute route : (List<QuestionersRoute>) args.get(0)) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("lat", s(route.getLat()));
					row.put("lon", s(route.getLon()));
					row.put("accuracy", s(route.getAccuracy()));
					row.put("gps_time", s(route.getGpsTime()));
					row.put("gps_provider", route.getGpsProvider());
					row.put("user_id", s(route.getUserId()));
					result.add(Long.valueOf(store.insert("questioners_route", row)));
				}
				return result;
			} else if (method.equals("SaveAudioVideoFile")) {
				String responseId = s(args.get(1));
				for (Iterator<Map<String, String>> it = store.rows("audio_video").iterator(); it.hasNext();) {
					if (responseId.equals(it.next().get("response_id"))) {
						it.remove();
					}
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("response_id", responseId);
				row.put("type", s(args.get(2)));
				row.put("data", Base64.getEncoder().encodeToString((byte[]) args.get(0)));
				store.insert("audio_video", row);
				return Integer.valueOf(1);
			} else if (method.equals("GetAudioVideoFilesByIds")) {
				Set<Long> ids = longs((List<Long>) args.get(0));
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(bytes);
				int count = 0;
				for (Map<String, String> r : store.rows("audio_video")) {
					if (ids.contains(l(r, "response_id"))) {
						// the app plays the files named <response id>.amr
						zip.putNextEntry(new ZipEntry(r.get("response_id") + ".amr"));
						zip.write(Base64.getDecoder().decode(r.get("data")));
						zip.closeEntry();
						count++;
					}
				}
				if (count == 0) {
					return new byte[0];
				}
				zip.close();
				return bytes.toByteArray();
			} else if (method.equals("SaveInterview")) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("user_id", s(args.get(1)));
				row.put("task_id", s(args.get(2)));
				row.put("project_id", s(args.get(3)));
				row.put("task_trying_id", s(args.get(4)));
				row.put("data", Base64.getEncoder().encodeToString((byte[]) args.get(0)));
				store.insert("interview", row);
				return Integer.valueOf(1);
			} else if (method.equals("SaveDataBase")) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("user_id", Integer.toString(userId));
				row.put("time", s(new Date()));
				row.put("data", Base64.getEncoder().encodeToString((byte[]) args.get(0)));
				store.insert("database_backup", row);
				return Integer.valueOf(1);
			} else if (method.equals("InsertLastActivity")) {
				LastActivity activity = (LastActivity) args.get(0);
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("user_id", Integer.toString(userId));
				row.put("time", s(activity.getTime()));
				row.put("state", activity.getState());
				return Long.valueOf(store.insert("last_activity", row));
			}
			throw new IllegalArgumentException("Unknown web method: " + method);
		}
	}

	/**
	 * The zip the app downloads as outer_res_<projectId>.zip: outer_res_<projectId>.csv and
	 * inserts_res_<projectId>.csv, tab-separated with the header item_id, master and one column
	 * per language, built from the [resources] rows of the project (kind "outer" or "inserts").
	 * Null if the project has no resource rows.
	 */
	public static byte[] resourceZip(Store store, int projectId) {
		synchronized (store) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			Set<String> languages = new TreeSet<String>();
			for (Map<String, String> r : store.rows("resources")) {
				if (is(r, "project_id", projectId)) {
					rows.add(r);
					languages.addAll(r.keySet());
				}
			}
			if (rows.isEmpty()) {
				return null;
			}
			languages.remove("id");
			languages.remove("project_id");
			languages.remove("kind");
			languages.remove("item_id");
			languages.remove("master");

			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(bytes);
				for (String kind : new String[] { "outer", "inserts" }) {
					StringBuilder csv = new StringBuilder("item_id\tmaster");
					for (String language : languages) {
						csv.append('\t').append(language);
					}
					csv.append("\r\n");
					for (Map<String, String> r : rows) {
						if (kind.equals(r.get("kind"))) {
							csv.append(text(r.get("item_id"))).append('\t').append(text(r.get("master")));
							for (String language : languages) {
								csv.append('\t').append(text(r.get(language)));
							}
							csv.append("\r\n");
						}
					}
					zip.putNextEntry(new ZipEntry(kind + "_res_" + projectId + ".csv"));
					zip.write(csv.toString().getBytes(StandardCharsets.UTF_8));
					zip.closeEntry();
				}
				zip.close();
				return bytes.toByteArray();
			} catch (IOException e) {
				// a ByteArrayOutputStream does not fail
				throw new IllegalStateException(e);
			}
		}
	}

	// ******************************
	// What the user has
	// ******************************

	private static Set<Long> userAddressIds(Store store, int userId) {
		Set<Long> ids = new TreeSet<Long>();
		for (Map<String, String> r : store.rows("user_addresses")) {
			if (is(r, "user_id", userId)) {
				ids.add(l(r, "address_id"));
			}
		}
		return ids;
	}

	private static Set<Long> userStartPointIds(Store store, int userId) {
		Set<Long> ids = new TreeSet<Long>();
		for (Map<String, String> r : store.rows("user_addresses_start_point")) {
			if (is(r, "user_id", userId)) {
				ids.add(l(r, "address_start_point_id"));
			}
		}
		return ids;
	}

	/**
	 * Projects of the user's addresses and start points, as the app derives them.
	 */
	private static Set<Integer> userProjectIds(Store store, int userId) {
		Set<Integer> ids = new TreeSet<Integer>();
		for (Map<String, String> r : byIds(store, "addresses", userAddressIds(store, userId))) {
			ids.add(i(r, "project_id"));
		}
		for (Map<String, String> r : byIds(store, "address_start_point", userStartPointIds(store, userId))) {
			ids.add(i(r, "project_id"));
		}
		return ids;
	}

	/**
	 * Tasks of the project (negative for person-selection tasks) that the user created or that
	 * belong to one of the user's addresses.
	 */
	private static ArrayList<Long> userTaskIds(Store store, int projectId, int userId, boolean onlyOpen) {
		Set<Long> addressIds = userAddressIds(store, userId);
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Map<String, String> r : store.rows("tasks")) {
			if (is(r, "project_id", projectId)
					&& (is(r, "user_creator", userId) || addressIds.contains(l(r, "address_id")))
					&& (!onlyOpen || i(r, "is_closed") == null || is(r, "is_closed", 0))) {
				ids.add(l(r, "id"));
			}
		}
		return ids;
	}

	private static Set<Integer> userContactSheetIds(Store store, int userId) {
		Set<Integer> ids = new TreeSet<Integer>();
		for (Map<String, String> r : byIds(store, "projects", userProjectIds(store, userId))) {
			if (i(r, "cs_id") != null) {
				ids.add(i(r, "cs_id"));
			}
		}
		return ids;
	}

	private static Set<Integer> userContactSheetItemStructIds(Store store, int userId) {
		Set<Integer> sheets = userContactSheetIds(store, userId);
		Set<Integer> ids = new TreeSet<Integer>();
		for (Map<String, String> r : store.rows("cs_item_struct")) {
			if (sheets.contains(i(r, "cs_id"))) {
				ids.add(i(r, "id"));
			}
		}
		return ids;
	}

	private static Set<Integer> userContactSheetItemIds(Store store, int userId) {
		Set<Integer> structs = userContactSheetItemStructIds(store, userId);
		Set<Integer> ids = new TreeSet<Integer>();
		for (Map<String, String> r : byIds(store, "cs_item_struct", structs)) {
			ids.add(i(r, "cs_item_id"));
		}
		return ids;
	}

	/**
	 * Successful tasks of the region's project whose address lies in the region, i.e. has the
	 * region's value as its region or settlement.
	 */
	private static int regionSuccessfulTaskCount(Store store, Map<String, String> region) {
		int count = 0;
		for (Map<String, String> t : store.rows("tasks")) {
			if (is(t, "project_id", i(region, "project_id").intValue()) && is(t, "successfull", 1)) {
				Map<String, String> a = store.find("addresses", "id", t.get("address_id"));
				if (a != null && (region.get("value").equals(a.get("region"))
						|| region.get("value").equals(a.get("settlement")))) {
					count++;
				}
			}
		}
		return count;
	}

	// ******************************
	// Id lists
	// ******************************

	/**
	 * The ids the user must have and the app lacks, in the element type of the app's list.
	 */
	private static <T extends Number> ArrayList<T> minus(Collection<T> needed, Collection<T> local) {
		Set<Long> have = longs(local);
		ArrayList<T> result = new ArrayList<T>();
		for (T id : needed) {
			if (!have.contains(id.longValue())) {
				result.add(id);
			}
		}
		return result;
	}

	/**
	 * The app's server-side ids (above 0) that the user no longer has.
	 */
	private static <T extends Number> ArrayList<T> canDelete(Collection<T> local, Collection<T> needed) {
		Set<Long> keep = longs(needed);
		ArrayList<T> result = new ArrayList<T>();
		for (T id : local) {
			if (id.longValue() > 0 && !keep.contains(id.longValue())) {
				result.add(id);
			}
		}
		return result;
	}

	private static Set<Long> longs(Collection<? extends Number> ids) {
		Set<Long> result = new HashSet<Long>();
		for (Number id : ids) {
			result.add(Long.valueOf(id.longValue()));
		}
		return result;
	}

	private static List<Map<String, String>> byIds(Store store, String table, Collection<? extends Number> ids) {
		Set<Long> wanted = longs(ids);
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : store.rows(table)) {
			if (wanted.contains(l(r, "id"))) {
				result.add(r);
			}
		}
		return result;
	}

	private static ArrayList<Long> longIdsWhere(Store store, String table, String column, long value) {
		ArrayList<Long> result = new ArrayList<Long>();
		for (Map<String, String> r : store.rows(table)) {
			if (is(r, column, value)) {
				result.add(l(r, "id"));
			}
		}
		return result;
	}

	/**
	 * Overwrites the stored row's columns with the uploaded ones; 1 if the row exists, else 0.
	 */
	private static Integer update(Store store, String table, Long id, Map<String, String> values) {
		Map<String, String> row = store.find(table, "id", s(id));
		if (row == null) {
			return Integer.valueOf(0);
		}
		row.putAll(values);
		return Integer.valueOf(1);
	}

	// ******************************
	// Rows and objects
	// ******************************

	/** The columns an address and a start point share (tables.Address). */
	private static void toAddress(Address a, Map<String, String> r) {
		a.setId(l(r, "id"));
		a.setCountry(r.get("country"));
		a.setRegion(r.get("region"));
		a.setSettlement(r.get("settlement"));
		a.setPostalCode(r.get("postal_code"));
		a.setStreet(r.get("street"));
		a.setHouseNumber(r.get("house_number"));
		a.setFloor(r.get("floor"));
		a.setDoorNumber(r.get("door_number"));
		a.setLat(d(r, "lat"));
		a.setLon(d(r, "lon"));
		a.setProjectId(i(r, "project_id"));
		a.setPsuId(i(r, "psu"));
		a.setUserUploaderId(i(r, "user_uploader"));
		a.setIsAdditional(i(r, "isadditional"));
		a.setIsClosed(i(r, "is_closed"));
		a.setDesc(r.get("description"));
		a.setSettlementType(r.get("settlement_type"));
		a.setFlatNumber(i(r, "flat_number"));
	}

	private static Map<String, String> fromAddress(Address a) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("id", s(a.getId()));
		r.put("country", a.getCountry());
		r.put("region", a.getRegion());
		r.put("settlement", a.getSettlement());
		r.put("postal_code", a.getPostalCode());
		r.put("street", a.getStreet());
		r.put("house_number", a.getHouseNumber());
		r.put("floor", a.getFloor());
		r.put("door_number", a.getDoorNumber());
		r.put("lat", s(a.getLat()));
		r.put("lon", s(a.getLon()));
		r.put("project_id", s(a.getProjectId()));
		r.put("psu", s(a.getPsuId()));
		r.put("user_uploader", s(a.getUserUploaderId()));
		r.put("isadditional", s(a.getIsAdditional()));
		r.put("is_closed", s(a.getIsClosed()));
		r.put("description", a.getDesc());
		r.put("settlement_type", a.getSettlementType());
		return r;
	}

	private static AddressSpecific toAddressSpecific(Map<String, String> r) {
		AddressSpecific a = new AddressSpecific();
		toAddress(a, r);
		a.setStreet2(r.get("street_2"));
		a.setGroupId(r.get("group_id") == null ? null : Float.valueOf(r.get("group_id")));
		a.setType(i(r, "type"));
		a.setHouseholdCount(i(r, "household_count"));
		a.setManual_id(l(r, "manual_id"));
		a.setCati_sample_id(r.get("cati_sample_id"));
		a.setPhoneid(r.get("phoneid"));
		a.setPreference(i(r, "preference"));
		a.setCountry_code(i(r, "country_code"));
		a.setNearestPoint(r.get("nearestPoint"));
		return a;
	}

	private static Map<String, String> fromAddressSpecific(AddressSpecific a) {
		Map<String, String> r = fromAddress(a);
		r.put("street_2", a.getStreet2());
		r.put("group_id", s(a.getGroupId()));
		r.put("type", s(a.getType()));
		r.put("household_count", s(a.getHouseholdCount()));
		r.put("flat_number", s(a.getFlatNumber()));
		r.put("manual_id", s(a.getManual_id()));
		r.put("cati_sample_id", a.getCati_sample_id());
		r.put("phoneid", a.getPhoneid());
		r.put("preference", s(a.getPreference()));
		r.put("country_code", s(a.getCountry_code()));
		r.put("nearestPoint", a.getNearestPoint());
		return r;
	}

	private static AddressStartPoint toAddressStartPoint(Map<String, String> r) {
		AddressStartPoint a = new AddressStartPoint();
		toAddress(a, r);
		a.setAddressCountFromThis(i(r, "address_count_from_this"));
		a.setLastCreatedAddress(l(r, "last_created_address"));
		a.setMinCountOfSuccesfulTask(i(r, "min_count_of_succesful_task"));
		return a;
	}

	/**
	 * Without flat_number, which the app never reads back for start points.
	 */
	private static Map<String, String> fromAddressStartPoint(AddressStartPoint a) {
		Map<String, String> r = fromAddress(a);
		r.put("address_count_from_this", s(a.getAddressCountFromThis()));
		r.put("last_created_address", s(a.getLastCreatedAddress()));
		r.put("min_count_of_succesful_task", s(a.getMinCountOfSuccesfulTask()));
		return r;
	}

	private static Project toProject(Map<String, String> r) {
		Project p = new Project();
		p.setId(i(r, "id"));
		p.setName(r.get("name"));
		p.setStartDate(date(r, "start_date"));
		p.setEndDate(date(r, "end_date"));
		p.setType(i(r, "type"));
		p.setCs_id(i(r, "cs_id"));
		p.setQ_id(i(r, "q_id"));
		p.setQs_q_id(i(r, "qs_q_id"));
		p.setDefault_lang(i(r, "default_lang"));
		p.setLanguages(r.get("languages"));
		p.setTry_min_count(i(r, "try_min_count"));
		p.setMax_q_per_address(i(r, "max_q_per_address"));
		p.setMax_q_per_household(i(r, "max_q_per_household"));
		p.setMin_q_per_project(i(r, "min_q_per_project"));
		p.setRespondent_selection_type(i(r, "respondent_selection_type"));
		p.setHousehold_selection_type(i(r, "household_selection_type"));
		p.setScreeing_selection_order(i(r, "screening_selection_order"));
		p.setState(i(r, "state"));
		p.setUser_cerator(i(r, "user_creator"));
		p.setDesc(r.get("desc"));
		p.setAddressColumnsDef(r.get("address_columns_def"));
		p.setContactColumnsDef(r.get("contact_columns_def"));
		p.setAdultAge(i(r, "adult_age"));
		p.setMaxAge(i(r, "max_age"));
		p.setTargetPopulation(r.get("target_population"));
		p.setCountry(r.get("country"));
		p.setAddress_count_in_mflatbuilding(i(r, "address_count_in_mflatbuilding"));
		p.setShow_question_before_person_selection(i(r, "show_question_before_person_selection"));
		p.setQuestion_text(r.get("question_text"));
		return p;
	}

	private static Region toRegion(Map<String, String> r) {
		Region region = new Region();
		region.setId(i(r, "id"));
		region.setProjectId(i(r, "project_id"));
		region.setColumnName(i(r, "column_name"));
		region.setValue(r.get("value"));
		region.setLanguage(i(r, "language"));
		region.setTry_min_count(i(r, "try_min_count"));
		region.setMax_q_per_address(i(r, "max_q_per_address"));
		region.setMax_q_per_household(i(r, "max_q_per_household"));
		region.setMin_q_per_region(i(r, "min_q_per_region"));
		region.setRespondent_selection_type(i(r, "respondent_selection_type"));
		region.setHousehold_selection_type(i(r, "household_selection_type"));
		region.setScreening_selection_order(i(r, "screening_selection_order"));
		region.setUser_cerator(i(r, "user_creator"));
		region.setAddress_count_in_mflatbuilding(i(r, "address_count_in_mflatbuilding"));
		return region;
	}

	private static Task toTask(Map<String, String> r) {
		Task t = new Task();
		t.setId(l(r, "id"));
		t.setAddressId(l(r, "address_id"));
		t.setPhoneNumber(r.get("phone_number"));
		t.setPhone_number_2(r.get("phone_number_2"));
		t.setPhone_access_code(r.get("phone_access_code"));
		t.setFax(r.get("fax"));
		t.setFax2(r.get("fax2"));
		t.setEmail(r.get("email"));
		t.setAppointment(date(r, "appointment"));
		t.setRespFirstName(r.get("resp_first_name"));
		t.setRespLastName(r.get("resp_last_name"));
		t.setRespMiddleName(r.get("resp_middle_name"));
		t.setRespGender(i(r, "resp_gender"));
		t.setRespAge(i(r, "resp_age"));
		t.setRespHouseHold(i(r, "resp_household"));
		t.setRespOther(r.get("resp_other"));
		t.setResp_language(r.get("resp_language"));
		t.setIsClosed(i(r, "is_closed"));
		t.setProjectId(i(r, "project_id"));
		t.setUserId(i(r, "user_creator"));
		t.setTryCount(i(r, "try_count"));
		t.setSuccessfull(i(r, "successfull"));
		t.setLast_visibled_qi_id(l(r, "last_visibled_qi_id"));
		t.setParentTask(l(r, "parent_task"));
		t.setPerson_count_in_household(i(r, "person_count_in_household"));
		t.setCompany_name(r.get("company_name"));
		t.setDuns_number(i(r, "duns_number"));
		t.setP_sic_code(r.get("p_sic_code"));
		t.setYear_started(i(r, "year_started"));
		t.setTurnover(i(r, "turnover"));
		t.setCeo_full_name(r.get("ceo_full_name"));
		t.setCeo_position(r.get("ceo_position"));
		t.setRef_phone(r.get("ref_phone"));
		t.setRef_name(r.get("ref_name"));
		t.setRef_pos(r.get("ref_pos"));
		t.setCont_name(r.get("cont_name"));
		t.setCont_phone(r.get("cont_phone"));
		t.setCont_email(r.get("cont_email"));
		t.setQuestions_history(r.get("questions_history"));
		return t;
	}

	private static Map<String, String> fromTask(Task t) {
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("id", s(t.getId()));
		r.put("address_id", s(t.getAddressId()));
		r.put("phone_number", t.getPhoneNumber());
		r.put("phone_number_2", t.getPhone_number_2());
		r.put("phone_access_code", t.getPhone_access_code());
		r.put("fax", t.getFax());
		r.put("fax2", t.getFax2());
		r.put("email", t.getEmail());
		r.put("appointment", s(t.getAppointment()));
		r.put("resp_first_name", t.getRespFirstName());
		r.put("resp_last_name", t.getRespLastName());
		r.put("resp_middle_name", t.getRespMiddleName());
		r.put("resp_gender", s(t.getRespGender()));
		r.put("resp_age", s(t.getRespAge()));
		r.put("resp_household", s(t.getRespHouseHold()));
		r.put("resp_other", t.getRespOther());
		r.put("resp_language", t.getResp_language());
		r.put("is_closed", s(t.getIsClosed()));
		r.put("project_id", s(t.getProjectId()));
		r.put("user_creator", s(t.getUserId()));
		r.put("try_count", s(t.getTryCount()));
		r.put("successfull", s(t.getSuccessfull()));
		r.put("last_visibled_qi_id", s(t.getLast_visibled_qi_id()));
		r.put("parent_task", s(t.getParentTask()));
		r.put("person_count_in_household", s(t.getPerson_count_in_household()));
		r.put("company_name", t.getCompany_name());
		r.put("duns_number", s(t.getDuns_number()));
		r.put("p_sic_code", t.getP_sic_code());
		r.put("year_started", s(t.getYear_started()));
		r.put("turnover", s(t.getTurnover()));
		r.put("ceo_full_name", t.getCeo_full_name());
		r.put("ceo_position", t.getCeo_position());
		r.put("ref_phone", t.getRef_phone());
		r.put("ref_name", t.getRef_name());
		r.put("ref_pos", t.getRef_pos());
		r.put("cont_name", t.getCont_name());
		r.put("cont_phone", t.getCont_phone());
		r.put("cont_email", t.getCont_email());
		r.put("questions_history", t.getQuestions_history());
		return r;
	}

	private static Questions toQuestion(Map<String, String> r) {
		Questions q = new Questions();
		q.setId(l(r, "id"));
		q.setUserId(i(r, "user_id"));
		q.setType(i(r, "type"));
		q.setValue(r.get("value"));
		q.setQ_id(i(r, "q_id"));
		q.setOrder(i(r, "order"));
		q.setParent(l(r, "parent"));
		q.setLineCount(i(r, "line_count"));
		q.setResponseRotatione(i(r, "response_rotatione"));
		q.setHaveInstruction(i(r, "have_instruction"));
		q.setJump(r.get("jump"));
		q.setPrecondition(r.get("precondition"));
		q.setSetTask(r.get("set_task"));
		q.setQuota(r.get("quota"));
		q.setShowCard(i(r, "show_card"));
		q.setHave_other(i(r, "have_other"));
		q.setGallupId(r.get("gallup_id"));
		q.setMaxResponseCount(i(r, "maxResponseCount"));
		return q;
	}

	private static ResponseItem toResponseItem(Map<String, String> r) {
		ResponseItem item = new ResponseItem();
		item.setId(l(r, "id"));
		item.setQ_id(i(r, "q_id"));
		item.setQi_id(l(r, "qi_id"));
		item.setType(i(r, "type"));
		item.setLabel(r.get("label"));
		item.setValue(r.get("value"));
		item.setOrder(i(r, "order"));
		item.setExclusive(i(r, "exclusive"));
		item.setPrecondition(r.get("precondition"));
		item.setSetTask(r.get("set_task"));
		item.setCheck(i(r, "check"));
		item.setValueMin(l(r, "value_min"));
		item.setValueMax(l(r, "value_max"));
		item.setRotation(i(r, "rotation"));
		return item;
	}

	private static Response toResponse(Map<String, String> r) {
		Response response = new Response();
		response.setId(l(r, "id"));
		response.setProject_id(i(r, "project_id"));
		response.setQ_Id(i(r, "q_id"));
		response.setQiId(l(r, "qi_id"));
		response.setRiItemId(l(r, "ri_id"));
		response.setTaskId(l(r, "task_id"));
		response.setValue(r.get("value"));
		response.setUserId(i(r, "user_id"));
		response.setIsAudioVideo(i(r, "isAudioVideo"));
		response.setAct_time(date(r, "act_time"));
		return response;
	}

	// ******************************
	// Column values
	// ******************************

	private static boolean is(Map<String, String> r, String column, long value) {
		Long v = l(r, column);
		return v != null && v.longValue() == value;
	}

	private static Integer i(Map<String, String> r, String column) {
		String v = r.get(column);
		return v == null || v.length() == 0 ? null : Integer.valueOf(v);
	}

	private static Long l(Map<String, String> r, String column) {
		String v = r.get(column);
		return v == null || v.length() == 0 ? null : Long.valueOf(v);
	}

	private static Double d(Map<String, String> r, String column) {
		String v = r.get(column);
		return v == null || v.length() == 0 ? null : Double.valueOf(v);
	}

	private static Date date(Map<String, String> r, String column) {
		String v = r.get(column);
		if (v == null || v.length() == 0) {
			return null;
		}
		try {
			return DATE_FORMAT.parse(v);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Bad date in column " + column + ": " + v, e);
		}
	}

	private static int num(List<Object> args, int index) {
		return ((Number) args.get(index)).intValue();
	}

	/**
	 * A value as the Store keeps it: dates as GMT text, null as null.
	 */
	private static String s(Object value) {
		if (value == null) {
			return null;
		}
		return value instanceof Date ? DATE_FORMAT.format((Date) value) : value.toString();
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}
}
