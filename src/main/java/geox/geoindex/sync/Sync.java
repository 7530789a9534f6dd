/*
 * Two-way synchronization between the device's local database and a remote service, reached
 * through the callAndEncode helper. syncAllDB first pushes pending local changes with
 * syncUnuploadedDatas. That method walks confirmed rows of the synchronization table in event
 * order, sends each new or changed record, and rewrites local ids to the ids the server returns.
 * syncAllDB then pulls data table by table, mostly by sending local id lists, deleting rows the
 * server no longer lists and downloading the ones that are missing. The pull steps run in a fixed
 * order because later steps read rows written by earlier ones: projects come from the downloaded
 * addresses, and set tasks come from downloaded questions and items. Progress goes out through
 * setProgress using the syncSize and actSyncSize counters, and a GoOfflineException switches the
 * sync state to offline mode.
 */
package geox.geoindex.sync;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import geox.geoindex.GeoIndexMobileActivity;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.renderers.QuestionnaireRenderer;
import geox.geoindex.utils.GeoxUtils;
import geox.geoindex.utils.LangManager;
import geox.geoindex.utils.media.GeoIndexMediaController;
import geox.geoindex.utils.media.InterviewMediaRecorder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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

/**
 * Session handling, progress reporting, sync state and the remote call helper come from SyncBase;
 * this class supplies the table-specific steps. The two counters below are plain fields shared by
 * syncAllDB and syncUnuploadedDatas, with no locking.
 */
public class Sync extends SyncBase {
	/**
	 * Total number of progress steps expected in the current run. syncAllDB sets it to 22,
	 * syncUnuploadedDatas adds pending row and file counts to it, and it goes back to 0 when
	 * syncAllDB ends.
	 */
	private int syncSize = 0;
	/**
	 * Steps done so far, incremented before each setProgress call. syncUnuploadedDatas resets it
	 * to 0 at its start, so inside syncAllDB one count runs across both the upload and the
	 * download phase.
	 */
	private int actSyncSize = 0;

	/**
	 * Passes the database helper and the UI progress handler to SyncBase; no network or database
	 * work happens until a sync method is called.
	 */
	public Sync(DataBaseHelper dbHelper, Handler setProgressHandler) {
		super(dbHelper, setProgressHandler);
	}

	/**
	 * Removes local psu rows not in the given list and downloads the missing
	 * ones.
	 * 
	 * @throws InvalidSessionException
	 * @throws GoOfflineException
	 */
	private void getAllPSU(ArrayList<Integer> availablePsusIds)
			throws GoOfflineException, InvalidSessionException {
		// Joins the ids to keep into a comma list, e.g. [4, 9, 12] becomes "4,9,12", which is
		// spliced into the NOT IN clause below. The ids are Integers, so no quoting is needed.
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		for (i = 0; i < availablePsusIds.size(); i++) {
			buffer.append(availablePsusIds.get(i));
			if (i < availablePsusIds.size() - 1) {
				buffer.append(',');
			}
		}
		// Local psu rows that the caller no longer lists are removed first, so the id comparison
		// that follows sees only rows that stay.
		getDbHelper().execSQL(
				"DELETE FROM psu WHERE psu.id NOT IN ("
						+ buffer.toString() + ")", new Object[] {});

		ArrayList<Integer> dbPsuIds = getDbHelper().getIDs(
				"SELECT id FROM PSU");

		// removeAll edits the caller's list in place, leaving only ids with no local row. With
		// local {4, 9} and wanted [4, 9, 12], only [12] is requested.
		availablePsusIds.removeAll(dbPsuIds);
		// if psu id list is contains atleast one element
		if (availablePsusIds.size() > 0) {

			@SuppressWarnings("unchecked")
			ArrayList<Psu> psuList = (ArrayList<Psu>) callAndEncode(
					"GetAllPsuByIds", availablePsusIds);

			ArrayList<Object[]> datas = new ArrayList<Object[]>();
			// A null server answer counts as an empty list and nothing is inserted; the loop
			// condition tests psuList before every index.
			for (i = 0; psuList != null && i < psuList.size(); i++) {
				Psu p = psuList.get(i);
				datas.add(new Object[] { p.getId(), p.getProjectId(),
						p.getPsuName(), p.getMin_Q_per_psu() });
			}
			// quickInsert gets one Object[] per row, with values in the same order as the column
			// list.
			getDbHelper()
					.quickInsert(
							"INSERT INTO psu (id, project_id, psu_name, min_q_per_psu) VALUES (?, ?, ?, ?)",
							datas);
		}
	}

	/**
	 * Derives the project set from the address tables: projects no longer referenced by any
	 * address or start point are dropped, and ids referenced but absent are fetched. It must run
	 * after both address tables are synced, which syncAllDB does.
	 */
	private void GetAvailableProjects() throws GoOfflineException,
			InvalidSessionException {
		// remove all record in projects table if id not exist in addresses and
		// adress_start_points table
		getDbHelper()
				.execSQL(
						"DELETE FROM projects WHERE id NOT IN (SELECT project_id FROM addresses GROUP BY project_id UNION SELECT project_id FROM address_start_point GROUP BY project_id)",
						new Object[] {});

		// add new projects if not exist
		ArrayList<Integer> ids = getDbHelper()
				.getIDs(
						"SELECT project_id FROM addresses WHERE project_id NOT IN(SELECT id FROM projects) GROUP BY project_id UNION SELECT project_id FROM address_start_point WHERE project_id NOT IN(SELECT id FROM projects) GROUP BY project_id");
		// Only projects that are missing locally are requested; with none missing, no remote call
		// is made.
		if (ids.size() > 0) {
			@SuppressWarnings("unchecked")
			ArrayList<Project> projects = (ArrayList<Project>) callAndEncode(
					"GetAllProjectByIds", ids);

			ArrayList<Object[]> datas = new ArrayList<Object[]>();
			for (int i = 0; projects != null && i < projects.size(); i++) {
				Project p = projects.get(i);

				String endDate = null;
				String startDate = null;
				// Both dates sit in one try block. If formatting the start date throws, endDate
				// keeps its value and startDate stays null; if the end date throws first, both
				// stay null. The row is inserted either way.
				try {
					endDate = GeoxUtils.iso8601FormatGMT.format(p
							.getEndDate());
					startDate = GeoxUtils.iso8601FormatGMT.format(p
							.getStartDate());
				} catch (Exception e) {
				}

				// The 29 values must match the 29 INSERT columns one to one, so a new column has
				// to be added at the same position in both lists.
				Object[] selectionArgs = new Object[] { p.getId(),
						p.getAdultAge(), p.getName(), startDate, endDate,
						p.getType(), p.getCs_id(), p.getQ_id(),
						p.getQs_q_id(), p.getDefault_lang(), p.getLanguages(),
						p.getTry_min_count(), p.getMax_q_per_address(),
						p.getMax_q_per_household(), p.getMin_q_per_project(),
						p.getRespondent_selection_type(),
						p.getHousehold_selection_type(),
						p.getScreeing_selection_order(), p.getState(),
						p.getUser_cerator(), p.getDesc(),
						p.getAddressColumnsDef(), p.getContactColumnsDef(),
						p.getAddress_count_in_mflatbuilding(), p.getMaxAge(),
						p.getTargetPopulation(), p.getCountry(),
						p.getShow_question_before_person_selection(),
						p.getQuestion_text() };

				datas.add(selectionArgs);
			}
			getDbHelper()
					.quickInsert(
							"INSERT INTO projects (id, adult_age, name, start_date, end_date, type, cs_id, q_id, qs_q_id, default_lang, languages, try_min_count, max_q_per_address, max_q_per_household, min_q_per_project, respondent_selection_type, household_selection_type, screening_selection_order, state, user_creator, desc, address_columns_def, contact_columns_def, address_count_in_mflatbuilding, max_age, target_population, country, show_question_before_person_selection, question_text) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
							datas);
		}
	}

	/**
	 * Fetches a per-project zip of translation resources and unpacks it into
	 * LangManager.OUTER_RESOURCE_PATH. Each project runs in its own try block, so a network or
	 * file error for one project is logged and the next project still runs. Nothing is thrown to
	 * syncAllDB.
	 */
	private void getResourcesForTranslateByProjectIds() {
		// generate URL where must go
		ArrayList<Integer> projecIds = getDbHelper().getIDs(
				"SELECT id FROM projects");
		// Creates the folder chain first so the FileOutputStream calls below can open files in it.
		new File(LangManager.OUTER_RESOURCE_PATH).mkdirs();
		for (Integer projectId : projecIds) {
			try {
				// generate URL
				URL url = new URL(URL[2] + projectId + ".zip");
				int fileLenght = 0;

				// open connection & get file lenght
				URLConnection urlConn = url.openConnection();
				urlConn.setConnectTimeout(15000);
				// getContentLength returns -1 when the server sends no length. Then the local
				// length, which is never negative, can't match, so the file is downloaded again on
				// every run.
				fileLenght = urlConn.getContentLength();

				// start download if remote file and local different sizes
				// or if file not exists
				if (!new File(LangManager.OUTER_RESOURCE_PATH + "outer_res_" + projectId
						+ ".zip").exists()
						|| fileLenght != new File(LangManager.OUTER_RESOURCE_PATH
								+ "outer_res_" + projectId + ".zip").length()) {
					InputStream in = new BufferedInputStream(
							urlConn.getInputStream(), 16384);
					BufferedOutputStream out = new BufferedOutputStream(

					new FileOutputStream(LangManager.OUTER_RESOURCE_PATH + "outer_res_"
							+ projectId + ".zip"), 16384);
					int downloadedSize = 0;
					// With a known length the loop stops once that many bytes have arrived; with
					// -1 it runs until read returns -1. An early end of stream breaks out in both
					// cases.
					while (fileLenght < 0 || downloadedSize < fileLenght) {
						byte[] data = new byte[16384];
						int readCount = in.read(data);
						if (readCount == -1)
							break;
						downloadedSize = downloadedSize + readCount;
						out.write(data, 0, readCount);
						out.flush();
					}
					in.close();
					out.close();
				} else {
					Log.i("geoindex",
							"Local file and remote file are equals");
				}

				// decompress zip file
				ZipFile zipFile = new ZipFile(LangManager.OUTER_RESOURCE_PATH
						+ "outer_res_" + projectId + ".zip");
				for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e
						.hasMoreElements();) {
					ZipEntry entry = e.nextElement();
					// Entry names come from the downloaded archive. isInsideFolder resolves the
					// joined path, and an entry that would land outside OUTER_RESOURCE_PATH, such
					// as one starting with "../", is logged and skipped.
					if (!isInsideFolder(LangManager.OUTER_RESOURCE_PATH,
							entry.getName())) {
						Log.w("geoindex", "Skipping zip entry outside folder: "
								+ entry.getName());
						continue;
					}

					InputStream in = zipFile.getInputStream(entry);

					Log.i("geoindex", ">>>>>> "
							+ LangManager.OUTER_RESOURCE_PATH + entry.getName());

					// The output path is the folder prefix plus the raw entry name, which is the
					// same string that isInsideFolder checked.
					BufferedOutputStream out = new BufferedOutputStream(
							new FileOutputStream(
									LangManager.OUTER_RESOURCE_PATH
											+ entry.getName()));
					byte[] buffer = new byte[1024];
					// Copies the entry in 1 KB chunks until read returns a negative count at the
					// end of the entry.
					while (true) {
						int len;
						len = in.read(buffer);
						if (len < 0) {
							break;
						}
						out.write(buffer, 0, len);
					}

					in.close();
					out.close();
				}

				zipFile.close();

			} catch (Exception ex) {
				Log.e("geoindex",
						"getResourcesForTranslateByProjectIds: " + ex.toString(),
						ex);
			}
		}
	}

	/**
	 * Sends every local address id and returns the ids the server says must be downloaded. The
	 * result may be null, which Syncronize_AddressSpecificsByIds accepts.
	 */
	private ArrayList<Long> Syncronize_AddressSpecificMustDownLoad()
			throws GoOfflineException, InvalidSessionException {
		// Get local ids
		ArrayList<Long> addressesIds = getDbHelper().getIDsLong(
				"SELECT id FROM addresses");

		// Get back the lists of new address ids.
		@SuppressWarnings("unchecked")
		ArrayList<Long> resultAddressesIds = (ArrayList<Long>) callAndEncode(
				"Syncronize_AddressSpecificMustDownLoad", addressesIds);
		return resultAddressesIds;
	}

	/**
	 * Downloads full address rows for the given ids and bulk-inserts them. Null or empty input
	 * makes no remote call.
	 */
	private void Syncronize_AddressSpecificsByIds(
			ArrayList<Long> addressesIds) throws GoOfflineException,
			InvalidSessionException {

		if (addressesIds != null && addressesIds.size() > 0) {
			// Get detail data of addresses and datas
			@SuppressWarnings("unchecked")
			ArrayList<AddressSpecific> addresses = (ArrayList<AddressSpecific>) callAndEncode(
					"Syncronize_AddressSpecificsByIds", addressesIds);

			ArrayList<Object[]> datas = new ArrayList<Object[]>();
			for (int i = 0; addresses != null && i < addresses.size(); i++) {
				AddressSpecific a = addresses.get(i);
				// Values follow the 29 INSERT columns in order; the psu and user_uploader columns
				// take getPsuId and getUserUploaderId.
				Object[] selectionArgs = new Object[] { a.getId(),
						a.getCountry(), a.getRegion(), a.getSettlement(),
						a.getPostalCode(), a.getStreet(), a.getStreet2(),
						a.getHouseNumber(), a.getFloor(), a.getDoorNumber(),
						a.getLat(), a.getLon(), a.getGroupId(),
						a.getProjectId(), a.getPsuId(), a.getUserUploaderId(),
						a.getIsAdditional(), a.getIsClosed(), a.getDesc(),
						a.getType(), a.getHouseholdCount(),
						a.getSettlementType(), a.getFlatNumber(),
						a.getManual_id(), a.getCati_sample_id(),
						a.getPhoneid(), a.getPreference(),
						a.getCountry_code(), a.getNearestPoint() };

				datas.add(selectionArgs);

			}
			getDbHelper()
					.quickInsert(
							"INSERT INTO addresses (id, country, region, settlement, postal_code, street, street_2, house_number, floor, door_number, lat, lon, group_id, project_id, psu, user_uploader, isadditional, is_closed, description, `type`, household_count, settlement_type, flat_number, manual_id, cati_sample_id, phoneid, preference, country_code, nearestPoint) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							datas);

		}
	}

	/**
	 * Asks the server which local address ids are gone and deletes each returned id with its own
	 * statement. With no local addresses, no call is made.
	 */
	private void Syncronize_AddressSpecificsCanDelet()
			throws GoOfflineException, InvalidSessionException {
		// Get local ids
		ArrayList<Long> ids = getDbHelper().getIDsLong(
				"SELECT id FROM addresses");
		if (ids.size() > 0) {

			// Get back the lists of deleted address ids.
			@SuppressWarnings("unchecked")
			ArrayList<Long> resultAddressesIds = (ArrayList<Long>) callAndEncode(
					"Syncronize_AddressSpecificsCanDelet", ids);
			// for every id find in local database addresses table and remove
			// from it
			for (int i = 0; resultAddressesIds != null
					&& i < resultAddressesIds.size(); i++) {
				Object[] selectionArgs = new Object[] {
						resultAddressesIds.get(i), };

				getDbHelper().execSQL("DELETE FROM addresses WHERE id=?",
						selectionArgs);
			}
		}
	}

	/**
	 * Same as the address variant but for address_start_point: returns the ids to download,
	 * possibly null.
	 */
	private ArrayList<Long> Syncronize_AddressStartPointMustDownLoad()
			throws GoOfflineException, InvalidSessionException {
		// Get local ids
		ArrayList<Long> ids = getDbHelper().getIDsLong(
				"SELECT id FROM address_start_point");
		// Get back the new addresses ids
		@SuppressWarnings("unchecked")
		ArrayList<Long> resultAddressesIds = (ArrayList<Long>) callAndEncode(
				"Syncronize_AddressStartPointMustDownLoad", ids);

		return resultAddressesIds;
	}

	/**
	 * Downloads and inserts start points, with 22 values per row matching the INSERT column list.
	 */
	private void Syncronize_AddressStartPointsByIds(
			ArrayList<Long> addressesIds) throws GoOfflineException,
			InvalidSessionException {
		if (addressesIds != null && addressesIds.size() > 0) {
			// Get details from server
			@SuppressWarnings("unchecked")
			ArrayList<AddressStartPoint> addresses = (ArrayList<AddressStartPoint>) callAndEncode(
					"Syncronize_AddressStartPointsByIds", addressesIds);

			ArrayList<Object[]> datas = new ArrayList<Object[]>();
			for (int i = 0; addresses != null && i < addresses.size(); i++) {

				AddressStartPoint a = addresses.get(i);
				Object[] selectionArgs = new Object[] { a.getId(),
						a.getCountry(), a.getRegion(), a.getSettlement(),
						a.getPostalCode(), a.getStreet(), a.getHouseNumber(),
						a.getFloor(), a.getDoorNumber(), a.getLat(),
						a.getLon(), a.getProjectId(), a.getPsuId(),
						a.getUserUploaderId(), a.getIsAdditional(),
						a.getIsClosed(), a.getAddressCountFromThis(),
						a.getDesc(), a.getLastCreatedAddress(),
						a.getMinCountOfSuccesfulTask(),
						a.getSettlementType(), a.getFlatNumber() };

				datas.add(selectionArgs);
			}
			getDbHelper()
					.quickInsert(
							"INSERT INTO address_start_point (id, country, region, settlement, postal_code, street, house_number, floor, door_number, lat, lon, project_id, psu, user_uploader, isadditional, is_closed, address_count_from_this, description, last_created_address, min_count_of_succesful_task, settlement_type, flat_number) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
							datas);
		}
	}

	/**
	 * Deletes the start points the server reports as removed, one statement per id. Skipped when
	 * the local table is empty.
	 */
	private void Syncronize_AddressStartPointsCanDelet()
			throws GoOfflineException, InvalidSessionException {
		// Get local ids
		ArrayList<Long> ids = getDbHelper().getIDsLong(
				"SELECT id FROM address_start_point");
		if (ids.size() > 0) {
			// Get ids of session start point who must be deleted
			@SuppressWarnings("unchecked")
			ArrayList<Long> resultAddressesIds = (ArrayList<Long>) callAndEncode(
					"Syncronize_AddressStartPointsCanDelet", ids);
			// For every session start point delete it from local database
			// address_start_point table
			for (int i = 0; resultAddressesIds != null
					&& i < resultAddressesIds.size(); i++) {
				Object[] selectionArgs = new Object[] {
						resultAddressesIds.get(i), };
				getDbHelper().execSQL(
						"DELETE FROM address_start_point WHERE id=?",
						selectionArgs);
			}
		}
	}

	/**
	 * Rebuilds the three link tables so that every local address, start point and task belongs to
	 * the current user and is enabled. The tables are cleared first, so links to ids that no
	 * longer exist disappear, and the inserts copy ids straight from the source tables. It runs
	 * after uploads and downloads, so it sees server-assigned ids.
	 */
	private void regenerateUserAddressesAndStartPoints() {
		// delete old user_addresses, user_addresses_start_point and user_task
		getDbHelper().execSQL("DELETE FROM user_addresses;", new Object[] {});
		getDbHelper().execSQL("DELETE FROM user_addresses_start_point;",
				new Object[] {});
		getDbHelper().execSQL("DELETE FROM user_task;", new Object[] {});

		// getActUser must return a user here; the same user id is bound into all three inserts.
		getDbHelper()
				.execSQL(
						"INSERT INTO user_addresses_start_point(user_id, address_start_point_id, enabled) SELECT ?, SP.id, 1 FROM (SELECT id FROM address_start_point) as SP",
						new Object[] { getActUser().getId() });

		getDbHelper()
				.execSQL(
						"INSERT INTO user_addresses(user_id,  address_id, enabled) SELECT ?, SP.id, 1 FROM (SELECT id FROM addresses) as SP",
						new Object[] { getActUser().getId() });

		getDbHelper()
				.execSQL(
						"INSERT INTO user_task(user_id, project_id, task_id, enabled) SELECT ?, SP.project_id, SP.id, 1 FROM (SELECT id, project_id FROM tasks) as SP",
						new Object[] { getActUser().getId() });

	}

	/**
	 * syncPSUs
	 * 
	 * @throws InvalidSessionException
	 * @throws GoOfflineException
	 */
	private void syncPSUs() throws GoOfflineException, InvalidSessionException {
		// Collects the psu ids used by addresses and start points. UNION removes duplicates, so
		// each id is sent once, and the same list serves as both the keep list and the download
		// list in getAllPSU.
		ArrayList<Integer> psuIds = getDbHelper()
				.getIDs(
						"SELECT addresses.psu FROM addresses UNION SELECT address_start_point.psu FROM address_start_point ORDER BY PSU");
		getAllPSU(psuIds);
	}

	// ******************************
	// Contact Sheets *
	// ******************************

	/**
	 * Get ids from local database, and send to a webservice webmethod for
	 * achnolege which contact sheet must delete from the local database. If we
	 * get back an id which found in the local database contact_sheet table,
	 * then delete the row without mercy.
	 */
	private void Syncronize_ContactSheetsCanDelet() throws GoOfflineException,
			InvalidSessionException {
		// the local database ids
		ArrayList<Integer> ids = getDbHelper().getIDs(
				"SELECT id FROM contact_sheet");
		// if we have at least 1 element
		if (ids.size() > 0) {
			// get back the contact sheet ids wich we must delete
			@SuppressWarnings("unchecked")
			ArrayList<Integer> result = (ArrayList<Integer>) callAndEncode(
					"Syncronize_ContactSheetsCanDelet", ids);

			// for every id found in local db and delete it from local database
			for (int i = 0; result != null && i < result.size(); i++) {
				// One DELETE per returned id; an id the server returns that isn't stored locally
				// deletes nothing.
				Object[] selectionArgs = new Object[] { result.get(i) };
				getDbHelper().execSQL(
						"DELETE FROM contact_sheet WHERE id=?", selectionArgs);
			}
		}
	}

	/**
	 * Send to the server local database id lists, and download missing
	 * contacsheets datas
	 * 
	 * @throws GoOfflineException
	 * @throws InvalidSessionException
	 */
	private void Syncronize_ContactSheetByIds() throws GoOfflineException,
			InvalidSessionException {
		// get the contactsheet ids which must be downloaded
		@SuppressWarnings("unchecked")
		ArrayList<Integer> idMustDownload = (ArrayList<Integer>) callAndEncode(
				"Syncronize_ContactSheetsMustDownLoad",
				getDbHelper().getIDs("SELECT id FROM contact_sheet"));

		// The first call, given the local ids, returns the ids to fetch; the second returns their
		// rows. Nothing is fetched when the first answer is null or empty.
		if (idMustDownload != null && idMustDownload.size() > 0) {
			@SuppressWarnings("unchecked")
			ArrayList<Contactsheet> result = (ArrayList<Contactsheet>) callAndEncode(
					"Syncronize_ContactSheetByIds", idMustDownload);

			// set sql command query for multi insert
			ArrayList<Object[]> datas = new ArrayList<Object[]>();
			for (int i = 0; result != null && i < result.size(); i++) {
				Object[] selectionArgs = new Object[] {
						result.get(i).getId(), result.get(i).getName(),
						result.get(i).getUserId() };
				datas.add(selectionArgs);
			}
			// and execute
			getDbHelper()
					.quickInsert(
							"INSERT INTO contact_sheet(id, name, user_id) VALUES (?,?,?)",
							datas);
		}
	}

	/**
	 * 
	 * @throws GoOfflineException
	 * @throws InvalidSessionException
	 */
	private void Syncronize_ContactSheetItemsCanDelet()
			throws GoOfflineException, InvalidSessionException {

		// get local db ids
		ArrayList<Integer> ids = getDbHelper().getIDs(
				"SELECT id FROM contact_sheet_item");

		// Skipped when the local table is empty, since there is nothing the server could ask to
		// delete.
		if (ids.size() > 0) {
			// set up for deleting ids
			@SuppressWarnings("unchecked")
			ArrayList<Integer> result = (ArrayList<Integer>) callAndEncode(
					"Syncronize_ContactSheetItemsCanDelet", ids);
			for (int i = 0; result != null && i < result.size(); i++) {
				Object[] selectionArgs = new Object[] { result.get(i) };
				getDbHelper().execSQL(
						"DELETE FROM contact_sheet_item WHERE id=?",
						selectionArgs);
			}
		}
	}

	/**
	 * 
	 * @throws GoOfflineException
	 * @throws InvalidSessionException
	 */
	private void Syncronize_ContactSheetItemsByIds() throws GoOfflineException,
			InvalidSessionException {
		// get the ids which must be downloaded
		@SuppressWarnings("unchecked")
		ArrayList<Integer> ids = (ArrayList<Integer>) callAndEncode(
				"Syncronize_ContactSheetItemsMustDownLoad",
				getDbHelper().getIDs("SELECT id FROM contact_sheet_item"));
		// Same two-call pattern as for contact sheets: the ids to fetch are chosen from the
		// already pruned local list, then their rows are downloaded.
		if (ids != null && ids.size() > 0) {
			// send ids to server, for download them
			@SuppressWarnings("unchecked")
			ArrayList<ContactSheetItem> result = (ArrayList<ContactSheetItem>) callAndEncode(
					"Syncronize_ContactSheetItemsByIds", ids);
			// struct data for local datbase
			ArrayList<Object[]> datas = new ArrayList<Object[]>();
			for (int i = 0; result != null && i < result.size(); i++) {
				ContactSheetItem item = result.get(i);
				Object[] selectionArgs = new Object[] { item.getId(),
						item.getName(), item.getDesc(), item.getValue(),
						item.getCloseTask(), item.getSetTask(),
						item.getIsVisible() };
				datas.add(selectionArgs);
			}
			// insert data
			getDbHelper()
					.quickInsert(
							"INSERT INTO contact_sheet_item(id, name, description, value, closeTask, set_task, isVisible) VALUES (?,?,?,?,?,?,?)",
							datas);
		}
	}

	/**
	 * 
	 * @throws GoOfflineException
	 * @throws InvalidSessionException
	 */
	private void Syncronize_ContactSheetItemStructsCanDelet()
			throws GoOfflineException, InvalidSessionException {
		// get local database ids
		ArrayList<Integer> ids = getDbHelper().getIDs(
				"SELECT id FROM cs_item_struct");
		// Structure rows link items to a sheet, with a parent and an order. syncContactSheets
		// prunes and downloads them last.
		if (ids != null && ids.size() > 0) {
			// set up id for delete
			@SuppressWarnings("unchecked")
			ArrayList<Integer> result = (ArrayList<Integer>) callAndEncode(
					"Syncronize_ContactSheetItemStructsCanDelet", ids);
			for (int i = 0; result != null && i < result.size(); i++) {
				Object[] selectionArgs = new Object[] { result.get(i) };
				getDbHelper().execSQL(
						"DELETE FROM cs_item_struct WHERE id=?", selectionArgs);
			}
		}
	}

	/**
	 * 
	 * @throws GoOfflineException
	 * @throws InvalidSessionException
	 */
	private void Syncronize_ContactSheetItemStructsByIds()
			throws GoOfflineException, InvalidSessionException {
		// get the ids which must be downloaded
		@SuppressWarnings("unchecked")
		ArrayList<Integer> ids = (ArrayList<Integer>) callAndEncode(
				"Syncronize_ContactSheetItemStructsMustDownLoad",
				getDbHelper().getIDs(
						"SELECT id FROM cs_item_struct"));
		if (ids != null && ids.size() > 0) {
			// get datas from server
			@SuppressWarnings("unchecked")
			ArrayList<ContactSheetItemStruct> result = (ArrayList<ContactSheetItemStruct>) callAndEncode(
					"Syncronize_ContactSheetItemStructsByIds", ids);

			// struct data for database
			ArrayList<Object[]> datas = new ArrayList<Object[]>();
			for (int i = 0; result != null && i < result.size(); i++) {
				ContactSheetItemStruct item = result.get(i);

				// Values in column order: id, sheet id, parent, order (stored in item_order), item
				// id.
				Object[] selectionArgs = new Object[] { item.getId(),
						item.getCsId(), item.getParent(), item.getOrder(),
						item.getCsItemId() };

				datas.add(selectionArgs);
			}
			// insert
			getDbHelper()
					.quickInsert(
							"INSERT INTO cs_item_struct(id, cs_id, parent, item_order, cs_item_id ) VALUES (?,?,?,?,?)",
							datas);
		}
	}

	/**
	 * 
	 * @throws InvalidSessionException
	 * @throws GoOfflineException
	 */
	private void syncContactSheets() throws GoOfflineException,
			InvalidSessionException {

		// we must run tasks in followed logically order
		// because some of loaded data depend on prevous data

		// for contact sheet
		Syncronize_ContactSheetsCanDelet();
		// Each pair deletes first and downloads second, so the must-download request is built from
		// the id list left after pruning.
		Syncronize_ContactSheetByIds();
		// for contactsheetitems
		Syncronize_ContactSheetItemsCanDelet();
		Syncronize_ContactSheetItemsByIds();
		// and the last contact sheet items
		Syncronize_ContactSheetItemStructsCanDelet();
		// Structures go last; they refer to both sheets and items through cs_id and cs_item_id,
		// and syncLangs later joins them to find the items of a project's sheet.
		Syncronize_ContactSheetItemStructsByIds();

	}

	// ******************************
	// SetTasks *
	// ******************************

	private void syncSetTask() throws GoOfflineException,
			InvalidSessionException {

		ArrayList<Integer> ids = new ArrayList<Integer>();
		// Gathers set task references from the four tables that have a set_task column. syncAllDB
		// runs this after contact sheets, questionnaires and jumps, so all four tables are current
		// by then.
		List<Object[]> result = getDbHelper()
				.selectOpenAndClose(
						"SELECT set_task FROM contact_sheet_item WHERE set_task IS NOT NULL"
								+ " UNION SELECT set_task FROM response_item WHERE set_task IS NOT NULL"
								+ " UNION SELECT set_task FROM questions WHERE set_task IS NOT NULL"
								+ " UNION SELECT set_task FROM jump WHERE set_task IS NOT NULL");

		for (Object[] row : result) {
			// Only non-empty string values are used; one value can hold several ids.
			if (row[0] != null && ((String) row[0]).length() > 0) {

				// Splits on a comma or a semicolon, e.g. "3, 5;7" gives "3", " 5" and "7", trimmed
				// below to 3, 5 and 7. A non-numeric part makes new Integer throw
				// NumberFormatException, which leaves the method.
				String[] setTaskIds = ((String) row[0]).split(",|;");

				for (String id : setTaskIds) {
					if (id != null && id.trim().length() > 0) {
						ids.add(new Integer(id.trim()));
					}
				}
			}
		}

		// remove not used set task ids
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		// Same comma join as in getAllPSU, used to delete set tasks that nothing references any
		// more.
		for (i = 0; i < ids.size(); i++) {
			buffer.append(ids.get(i));
			if (i < ids.size() - 1) {
				buffer.append(',');
			}
		}
		getDbHelper().execSQL(
				"DELETE FROM set_task WHERE set_task.id NOT IN ("
						+ buffer.toString() + ")", new Object[] {});

		// After ids already stored are removed, the rest are fetched. An id referenced by several
		// rows stays in the list once per reference when it has no local row.
		ids.removeAll(getDbHelper().getIDs("SELECT id FROM set_task"));
		if (ids.size() > 0) {

			@SuppressWarnings("unchecked")
			ArrayList<SetTask> setTasks = (ArrayList<SetTask>) callAndEncode(
					"GetAllSetTaskByIds", ids);

			ArrayList<Object[]> datas = new ArrayList<Object[]>();
			for (i = 0; setTasks != null && i < setTasks.size(); i++) {
				SetTask item = setTasks.get(i);
				datas.add(new Object[] { item.getId(), item.getDefinition(),
						item.getDesc() });
			}
			// The INSERT has no column list, so the three values must follow the set_task table's
			// declared column order.
			getDbHelper().quickInsert("INSERT INTO set_task VALUES(?,?,?)",
					datas);
		}
	}

	// ******************************
	// Tasks *
	// ******************************

	private void syncTasks() throws GoOfflineException,
			InvalidSessionException {

		// Drops downloaded tasks (id > 0) whose project id is neither a local project id nor its
		// negation. Local tasks with non-positive ids are left alone here.
		getDbHelper()
				.execSQL(
						"DELETE FROM tasks WHERE id > 0 AND project_id NOT IN (SELECT id FROM projects UNION SELECT -id FROM projects)",
						null);

		// Each project appears twice, as p and as -p, e.g. local projects {3} give 3 and -3.
		ArrayList<Integer> projects = getDbHelper().getIDs(
				"SELECT id FROM projects UNION SELECT -id FROM projects",
				new String[] {});
		for (Integer project_id : projects) {

			ArrayList<Long> tasksIdsOnServer = null;
			// Positive ids ask for all of the user's task ids in that project; non-positive ids
			// ask only for open task ids.
			if (project_id > 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Long> taskIds = (ArrayList<Long>) callAndEncode(
						"GetAllTaskIdsByUserAndProjectId", project_id,
						getActUser().getId());
				tasksIdsOnServer = taskIds;
			} else {
				@SuppressWarnings("unchecked")
				ArrayList<Long> taskIds = (ArrayList<Long>) callAndEncode(
						"GetAllOpenTaskIdsByUserAndProjectId", project_id,
						getActUser().getId());
				tasksIdsOnServer = taskIds;
			}

			// Deletes this signed project's local tasks that the server no longer lists;
			// project_id is bound as text. The id list is inlined by
			// convertArrayListToSQLInStatement, which returns an empty string for a null or empty
			// answer.
			getDbHelper().execSQL(
					"DELETE FROM tasks WHERE project_id = ? AND id NOT IN ("
							+ convertArrayListToSQLInStatement(tasksIdsOnServer)
							+ ")", new Object[] { project_id + "" });
			ArrayList<Long> tasksIdsOnLocal = getDbHelper().getIDsLong(
					"SELECT id FROM tasks WHERE project_id=?",
					new String[] { project_id + "" });
			// Leaves only server ids that have no local row; the guards skip removeAll when either
			// side is empty.
			if (tasksIdsOnServer != null && tasksIdsOnServer.size() > 0
					&& tasksIdsOnLocal != null && tasksIdsOnLocal.size() > 0)
				tasksIdsOnServer.removeAll(tasksIdsOnLocal);
			if (tasksIdsOnServer != null && tasksIdsOnServer.size() > 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Task> tasks = (ArrayList<Task>) callAndEncode(
						"GetAllTaskByIds", tasksIdsOnServer);
				ArrayList<Object[]> datas = new ArrayList<Object[]>();
				for (int i = 0; tasks != null && i < tasks.size(); i++) {
					Task t = tasks.get(i);
					String appointment = null;
					// Only the appointment is formatted, and only when present; the string goes
					// into the text column.
					if (t.getAppointment() != null) {
						appointment = GeoxUtils.iso8601FormatGMT.format(t
								.getAppointment());
					}
					// 39 values in INSERT column order, with user_creator taking getUserId.
					Object[] o = new Object[] { t.getId(), t.getAddressId(),
							t.getPhoneNumber(), t.getPhone_number_2(),
							t.getPhone_access_code(), t.getFax(),
							t.getFax2(), t.getEmail(), appointment,
							t.getRespFirstName(), t.getRespLastName(),
							t.getRespMiddleName(), t.getRespGender(),
							t.getRespAge(), t.getRespHouseHold(),
							t.getRespOther(), t.getResp_language(),
							t.getIsClosed(), t.getProjectId(), t.getUserId(), 
							t.getTryCount(), t.getSuccessfull(),
							t.getLast_visibled_qi_id(), t.getParentTask(),
							t.getPerson_count_in_household(),

							t.getCompany_name(), t.getDuns_number(),
							t.getP_sic_code(), t.getYear_started(),
							t.getTurnover(), t.getCeo_full_name(),
							t.getCeo_position(), t.getRef_phone(),
							t.getRef_name(), t.getRef_pos(),
							t.getCont_name(), t.getCont_phone(),
							t.getCont_email(), t.getQuestions_history() };
					datas.add(o);
				}

				getDbHelper()
						.quickInsert(
								"INSERT INTO tasks (id, address_id, phone_number, phone_number_2, phone_access_code, fax, fax2, email, appointment, resp_first_name, resp_last_name, resp_middle_name, resp_gender, resp_age, resp_household, resp_other, resp_language, is_closed, project_id, user_creator, try_count, successfull, last_visibled_qi_id, parent_task, person_count_in_household, company_name, duns_number, p_sic_code, year_started, turnover, ceo_full_name, ceo_position, ref_phone, ref_name, ref_pos, cont_name, cont_phone, cont_email, questions_history) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
								datas);
			}
		}

	}

	// ******************************
	// TasksTrying *
	// ******************************

	private void syncTasksTrying() throws GoOfflineException,
			InvalidSessionException {
		// Attempts are synced for all local tasks at once, so syncTasks must run first to settle
		// the task list.
		ArrayList<Long> tasks_id = getDbHelper().getIDsLong(
				"SELECT id FROM tasks", new String[] {});
		if (tasks_id != null && tasks_id.size() > 0) {
			ArrayList<Long> tasksTryingIdsOnServer = null;
			@SuppressWarnings("unchecked")
			ArrayList<Long> tasksTryingIds = (ArrayList<Long>) callAndEncode(
					"GetAllTaskTryingIdsByTaskId", tasks_id);
			tasksTryingIdsOnServer = tasksTryingIds;

			// Removes local attempts that the server doesn't list for these tasks.
			getDbHelper().execSQL(
					"DELETE FROM tasks_trying WHERE id NOT IN ("
							+ convertArrayListToSQLInStatement(tasksTryingIdsOnServer)
							+ ")", null);
			ArrayList<Long> tasksTryingIdsOnLocal = getDbHelper().getIDsLong(
					"SELECT id FROM tasks_trying", new String[] {});
			// Only server ids without a local row remain to be downloaded.
			if (tasksTryingIdsOnServer != null
					&& tasksTryingIdsOnServer.size() > 0
					&& tasksTryingIdsOnLocal != null
					&& tasksTryingIdsOnLocal.size() > 0)
				tasksTryingIdsOnServer.removeAll(tasksTryingIdsOnLocal);
			if (tasksTryingIdsOnServer != null
					&& tasksTryingIdsOnServer.size() > 0) {
				@SuppressWarnings("unchecked")
				ArrayList<TaskTrying> tasksTrying = (ArrayList<TaskTrying>) callAndEncode(
						"GetAllTaskTryingByIds", tasksTryingIdsOnServer);
				ArrayList<Object[]> datas = new ArrayList<Object[]>();
				for (int i = 0; tasksTrying != null && i < tasksTrying.size(); i++) {
					TaskTrying t = tasksTrying.get(i);

					String tryingDate = null;
					// A date that fails to format is stored as null instead of aborting the row.
					try {
						tryingDate = GeoxUtils.iso8601FormatGMT.format(t
								.getTryingDate());
					} catch (Exception e) {
					}

					datas.add(new Object[] { t.getId(), t.getTaskId(),
							tryingDate, t.getCsItemId(), t.getCsItemValue(),
							t.getQrId(), t.getUserId() });

				}
				getDbHelper()
						.quickInsert(
								"INSERT INTO tasks_trying(`id`, `task_id`, `trying_date`, `contact_sheet_item_id`, `contact_sheet_value`, `qr_id`, `user_id`) VALUES(?, ?, ?, ?, ?, ?, ?)",
								datas);

			}
		}
	}

	// ******************************
	// Questionnaires *
	// ******************************

	private void syncQuestionnaires() throws GoOfflineException,
			InvalidSessionException {
		// Synchronize Questionnaires
		ArrayList<Integer> questionnairesNeeds = getDbHelper().getIDs(
				"SELECT q_id FROM projects "
						+ "GROUP BY q_id "
						+ "UNION SELECT qs_q_id FROM projects GROUP BY qs_q_id",
				new String[] {});

		// Needed questionnaires are the main and secondary ids of every project; those already
		// stored are removed so only missing ones are fetched. This method never deletes
		// questionnaires.
		questionnairesNeeds.removeAll(getDbHelper().getIDs(
				"SELECT id FROM questionnaire", new String[] {}));
		if (questionnairesNeeds.size() > 0) {
			@SuppressWarnings("unchecked")
			ArrayList<Qestionnaire> result = (ArrayList<Qestionnaire>) callAndEncode(
					"GetAllQuestionnaireByIds", questionnairesNeeds);
			if (result != null && result.size() > 0) {

				ArrayList<Object[]> datas = new ArrayList<Object[]>();
				String sql = "INSERT INTO questionnaire(`id`, `name`, `desc`, `user_id`, `word_doc_path`, `subscriber_unit`) VALUES(?, ?, ?, ?, ?, ?)";
				for (Qestionnaire q : result) {
					datas.add(new Object[] { q.getId(), q.getName(),
							q.getDesc(), q.getUserId(), q.getWordDocPath(),
							q.getSubscriberUnit() });
				}
				getDbHelper().quickInsert(sql, datas);
			}
		}
		// Synchronizez questions
		ArrayList<Integer> questionnaireIds = getDbHelper().getIDs(
				"SELECT id FROM questionnaire", new String[] {});
		// Collects, for every stored questionnaire, the question ids the server says must exist,
		// with one remote call per questionnaire.
		ArrayList<Long> allQuestionasWhichMustExist = new ArrayList<Long>();
		for (Integer actId : questionnaireIds) {
			@SuppressWarnings("unchecked")
			ArrayList<Long> list = (ArrayList<Long>) callAndEncode(
					"GetAllQuestionIdsByQuestionnaire", actId);
			if (list != null)
				allQuestionasWhichMustExist.addAll(list);
		}
		if (allQuestionasWhichMustExist != null) {
			// Questions of questionnaires that are no longer stored are removed before the missing
			// ids are worked out.
			getDbHelper()
					.execSQL(
							"DELETE FROM questions WHERE questions.q_id NOT IN ( SELECT id FROM questionnaire)",
							new Object[] {});
			allQuestionasWhichMustExist.removeAll(getDbHelper().getIDsLong(
					"SELECT id FROM questions"));
			if (allQuestionasWhichMustExist.size() > 0) {
				// Downloads in batches of at most 50 ids taken from the front of the list. For
				// example, 120 missing ids give calls with 50, 50 and 20 ids, and the loop ends
				// when the list is empty.
				while (allQuestionasWhichMustExist.size() > 0) {
					ArrayList<Long> questionIds = new ArrayList<Long>();
					int minLength = Math.min(
							allQuestionasWhichMustExist.size(), 50);

					int i;
					for (i = 0; i < minLength; i++) {
						questionIds.add(allQuestionasWhichMustExist.get(0));
						allQuestionasWhichMustExist.remove(0);
					}

					@SuppressWarnings("unchecked")
					ArrayList<Questions> questions = (ArrayList<Questions>) callAndEncode(
							"GetAllQuestionsByIds", questionIds);

					// 18 placeholders, one per column; names such as `order` are quoted with
					// backticks because ORDER is an SQL keyword.
					String sql = "INSERT INTO questions(`id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount`) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					ArrayList<Object[]> datas = new ArrayList<Object[]>();
					for (i = 0; questions != null && i < questions.size(); i++) {
						Questions q = questions.get(i);

						datas.add(new Object[] { q.getId(), q.getUserId(),
								q.getType(), q.getValue(), q.getQ_id(),
								q.getOrder(), q.getParent(), q.getLineCount(),
								q.getResponseRotatione(),
								q.getHaveInstruction(), q.getJump(),
								q.getPrecondition(), q.getSetTask(),
								q.getQuota(), q.getShowCard(),
								q.getHave_other(), q.getGallupId(),
								q.getMaxResponseCount() });

					}
					// Each batch is inserted before the next request, so rows from earlier batches
					// stay if a later call throws.
					getDbHelper().quickInsert(sql, datas);
				}
			}
		}

		// Synchronyze response_item table
		ArrayList<Long> allResponseItemsWhichMustExist = new ArrayList<Long>();
		// Response items follow the same pattern as questions but are requested in a single call,
		// without batching.
		for (Integer actId : questionnaireIds) {
			@SuppressWarnings("unchecked")
			ArrayList<Long> list = (ArrayList<Long>) callAndEncode(
					"GetAllResponseItemIdsByQuestionnaire", actId);
			if (list != null)
				allResponseItemsWhichMustExist.addAll(list);
		}
		if (allResponseItemsWhichMustExist != null) {
			// Response items of removed questionnaires are deleted before the stored ids are
			// subtracted.
			getDbHelper()
					.execSQL(
							"DELETE FROM response_item WHERE response_item.q_id NOT IN ( SELECT id FROM questionnaire)",
							new Object[] {});
			allResponseItemsWhichMustExist.removeAll(getDbHelper().getIDsLong(
					"SELECT id FROM response_item"));
			if (allResponseItemsWhichMustExist.size() > 0) {
				@SuppressWarnings("unchecked")
				ArrayList<ResponseItem> responseItems = (ArrayList<ResponseItem>) callAndEncode(
						"GetAllResponseItemByIds",
						allResponseItemsWhichMustExist);
				String sql = "INSERT INTO response_item(`id`, `q_id`, `qi_id`, `type`, `label`, `value`, `order`, `exclusive`, `precondition`, `set_task`, `check`, `value_min`, `value_max`, `rotation`) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				ArrayList<Object[]> datas = new ArrayList<Object[]>();
				for (int i = 0; responseItems != null
						&& i < responseItems.size(); i++) {
					ResponseItem r = responseItems.get(i);

					datas.add(new Object[] { r.getId(), r.getQ_id(),
							r.getQi_id(), r.getType(), r.getLabel(),
							r.getValue(), r.getOrder(), r.getExclusive(),
							r.getPrecondition(), r.getSetTask(), r.getCheck(),
							r.getValueMin(), r.getValueMax(), r.getRotation() });

				}
				getDbHelper().quickInsert(sql, datas);
			}
		}
	}

	// ******************************
	// Jumps *
	// ******************************

	private void syncJumps() throws GoOfflineException, InvalidSessionException {
		// get all questionnaire ids
		ArrayList<Integer> questionnairesIds = new ArrayList<Integer>();
		// Questionnaire ids are read with an explicit int type, so the cast to Integer below
		// holds.
		List<Object[]> dbRes = getDbHelper().selectOpenAndClose(
				"SELECT id FROM questionnaire", new String[] {},
				new String[] { "int" });
		for (Object[] os : dbRes) {
			questionnairesIds.add((Integer) os[0]);
		}

		// get all existing jump ids
		ArrayList<Long> jumpIdsWhichMustDownload = new ArrayList<Long>();
		for (Integer q_id : questionnairesIds) {
			@SuppressWarnings("unchecked")
			ArrayList<Long> result = (ArrayList<Long>) callAndEncode(
					"GetAllJumpIdsByQuestionnaire", q_id);
			if (result != null) {
				jumpIdsWhichMustDownload.addAll(result);
			}
		}

		// Jumps of removed questionnaires are deleted; other jumps are only added here, never
		// removed.
		getDbHelper().execSQL(
				"DELETE FROM jump WHERE jump.q_id NOT IN ( SELECT id FROM questionnaire)",
				new Object[] {});

		// get local jump ids
		ArrayList<Long> existJumpIDs = new ArrayList<Long>();
		for (Object[] os : getDbHelper().selectOpenAndClose(
				"SELECT id FROM jump", new String[] {}, new String[] { "long" })) {
			existJumpIDs.add((Long) os[0]);
		}

		// get list of ids which we lack
		jumpIdsWhichMustDownload.removeAll(existJumpIDs);

		if (jumpIdsWhichMustDownload.size() > 0) {
			@SuppressWarnings("unchecked")
			ArrayList<Jump> result = (ArrayList<Jump>) callAndEncode(
					"GetAllJumpByIds", jumpIdsWhichMustDownload);
			if (result != null) {
				ArrayList<Object[]> datas = new ArrayList<Object[]>();
				String sql = "INSERT INTO jump(id, name, user_id, q_id, jump_def, jump_target, set_task) VALUES(?, ?, ?, ?, ?, ?, ?)";
				for (Jump j : result) {
					// Null entries in the server answer are skipped.
					if (j != null) {
						Object[] params = new Object[] { j.getId(),
								j.getName(), j.getUserId(), j.getQ_Id(),
								j.getJumpDef(), j.getJumpTargat(),
								j.getSetTask() };

						datas.add(params);
					}
				}
				getDbHelper().quickInsert(sql, datas);
			}
		}
	}

	// ******************************
	// Preconditions *
	// ******************************
	private void syncPrecondition() throws GoOfflineException,
			InvalidSessionException {
		// get all questionnaire ids
		ArrayList<Integer> questionnairesIds = new ArrayList<Integer>();
		// Same shape as syncJumps: ids are collected per questionnaire, rows of removed
		// questionnaires are deleted, and only the absent ids are downloaded.
		List<Object[]> dbRes = getDbHelper().selectOpenAndClose(
				"SELECT id FROM questionnaire", new String[] {},
				new String[] { "int" });
		for (Object[] os : dbRes) {
			questionnairesIds.add((Integer) os[0]);
		}

		// get all existing precondition ids
		ArrayList<Long> preconditionIdsWhichMustDownload = new ArrayList<Long>();
		for (Integer q_id : questionnairesIds) {
			@SuppressWarnings("unchecked")
			ArrayList<Long> result = (ArrayList<Long>) callAndEncode(
					"GetAllPreconditionIdsByQuestionnaire", q_id);
			if (result != null) {
				preconditionIdsWhichMustDownload.addAll(result);
			}
		}

		// Preconditions whose questionnaire is no longer stored are removed before the comparison.
		getDbHelper()
				.execSQL(
						"DELETE FROM precondition WHERE precondition.q_id NOT IN ( SELECT id FROM questionnaire)",
						new Object[] {});

		// get local precondition ids
		ArrayList<Long> existPreconditionIDs = new ArrayList<Long>();
		for (Object[] os : getDbHelper().selectOpenAndClose(
				"SELECT id FROM precondition", new String[] {},
				new String[] { "long" })) {
			existPreconditionIDs.add((Long) os[0]);
		}

		// get list of ids which we lack
		preconditionIdsWhichMustDownload.removeAll(existPreconditionIDs);

		if (preconditionIdsWhichMustDownload.size() > 0) {
			@SuppressWarnings("unchecked")
			ArrayList<Precondition> result = (ArrayList<Precondition>) callAndEncode(
					"GetAllPreconditionByIds", preconditionIdsWhichMustDownload);
			if (result != null) {

				String sql = "INSERT INTO precondition(id, name, user_id, q_id, precondition_def) VALUES(?, ?, ?, ?, ?)";

				ArrayList<Object[]> datas = new ArrayList<Object[]>();
				for (Precondition p : result) {

					// Null entries in the server answer are skipped.
					if (p != null) {

						Object[] params = new Object[] { p.getId(),
								p.getName(), p.getUserId(), p.getQ_Id(),
								p.getPreconditionDef() };

						datas.add(params);
					}
				}
				getDbHelper().quickInsert(sql, datas);

			}
		}

	}

	// ******************************
	// Responses *
	// ******************************
	private void syncResponses() throws GoOfflineException,
			InvalidSessionException {
		// Responses are pulled for each project id and its negation, the same signed ids that
		// syncTasks uses.
		ArrayList<Integer> projects = getDbHelper().getIDs(
				"SELECT id FROM projects UNION SELECT -id FROM projects",
				new String[] {});
		for (Integer project_id : projects) {
			// select all not deleted response ids
			@SuppressWarnings("unchecked")
			ArrayList<Long> idsOnServer = (ArrayList<Long>) callAndEncode(
					"GetResponsIdsByProjectAndUser", project_id,
					getActUser().getId());
			// A null or empty server list skips the project; this method never deletes local
			// responses.
			if (idsOnServer != null && idsOnServer.size() > 0) {
				// get local ids
				ArrayList<Long> idsOnLocal = getDbHelper().getIDsLong(
						"SELECT id FROM response WHERE project_id=?",
						new String[] { project_id + "" });
				// Local ids are read per project, so only responses already stored under this
				// signed project id are skipped.
				if (idsOnServer != null && idsOnServer.size() > 0
						&& idsOnLocal != null && idsOnLocal.size() > 0)
					idsOnServer.removeAll(idsOnLocal);

				if (idsOnServer != null && idsOnServer.size() > 0) {
					@SuppressWarnings("unchecked")
					ArrayList<Response> responses = (ArrayList<Response>) callAndEncode(
							"GetAllResponseByProjectAndIds", project_id,
							idsOnServer);
					ArrayList<Object[]> datas = new ArrayList<Object[]>();
					for (int i = 0; responses != null && i < responses.size(); i++) {
						Response r = responses.get(i);
						String act_time = null;
						// act_time is formatted only when present; a formatting error leaves it
						// null.
						if (r.getAct_time() != null) {
							try {
								act_time = GeoxUtils.iso8601FormatGMT
										.format(r.getAct_time());
							} catch (Exception e) {
							}
						}
						datas.add(new Object[] { r.getId(),
								r.getProject_id(), r.getQ_Id(), r.getQiId(),
								r.getRiItemId(), r.getTaskId(), r.getValue(),
								r.getUserId(), r.getIsAudioVideo(), act_time });
					}
					getDbHelper()
							.quickInsert(
									"INSERT INTO response(`id`, `project_id`, `q_id`, `qi_id`, `ri_id`, `task_id`, `value`, `user_id`, isAudioVideo, act_time) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
									datas);
				}

			}

		}
	}

	/**
	 * Unlike tasks and responses, regions are requested only for the positive project ids, and the
	 * answers are pooled into one list across projects.
	 */
	private void syncRegions() throws GoOfflineException,
			InvalidSessionException {
		// get remoteIds
		ArrayList<Integer> projects = getDbHelper().getIDs(
				"SELECT id FROM projects", new String[] {});
		ArrayList<Integer> idsOnServer = new ArrayList<Integer>();
		for (Integer project_id : projects) {

			@SuppressWarnings("unchecked")
			ArrayList<Integer> regionIds = (ArrayList<Integer>) callAndEncode(
					"GetAllRegionIdsByProject", project_id, getActUser()
							.getId());
			if (regionIds != null) {
				idsOnServer.addAll(regionIds);
			}
		}

		// Deletion runs only when the server reported at least one region; with an empty answer
		// the local regions stay.
		if (idsOnServer != null && idsOnServer.size() > 0) {

			getDbHelper()
					.execSQL(
							"DELETE FROM region WHERE id NOT IN ("
									+ convertArrayListToSQLInStatement(idsOnServer)
									+ ")", new Object[] {});
			ArrayList<Integer> idsOnLocal = getDbHelper().getIDs(
					"SELECT id FROM region", new String[] {});
			if (idsOnServer != null && idsOnServer.size() > 0
					&& idsOnLocal != null && idsOnLocal.size() > 0) {
				idsOnServer.removeAll(idsOnLocal);
			}
		}
		if (idsOnServer != null && idsOnServer.size() > 0) {
			@SuppressWarnings("unchecked")
			ArrayList<Region> regions = (ArrayList<Region>) callAndEncode(
					"GetAllRegionByIds", idsOnServer);
			ArrayList<Object[]> datas = new ArrayList<Object[]>();
			for (int i = 0; regions != null && i < regions.size(); i++) {
				Region r = regions.get(i);
				// 14 values in column order, with user_creator taking getUser_cerator.
				datas.add(new Object[] { r.getId(), r.getProjectId(),
						r.getColumnName(), r.getValue(), r.getLanguage(),
						r.getTry_min_count(), r.getMax_q_per_address(),
						r.getMax_q_per_household(), r.getMin_q_per_region(),
						r.getRespondent_selection_type(),
						r.getHousehold_selection_type(),
						r.getScreening_selection_order(),
						r.getUser_cerator(),
						r.getAddress_count_in_mflatbuilding() });
			}
			getDbHelper()
					.quickInsert(
							"INSERT INTO region(`id`, `project_id`, `column_name`, `value`, `language`, `try_min_count`, `max_q_per_address`, `max_q_per_household`, `min_q_per_region`, `respondent_selection_type`, `household_selection_type`, `screening_selection_order`, `user_creator`, `address_count_in_mflatbuilding`) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							datas);
		}

	}

	// ******************************
	// Synchronize Language resources
	// ******************************
	private void createLangTable(String shortLan) {
		// Each language gets its own table named after its short name plus "_language", e.g. "hu"
		// gives hu_language. IF NOT EXISTS makes repeated calls harmless.
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ shortLan.trim()
				+ "_language(id INTEGER PRIMARY KEY, table_name TEXT, column_name TEXT, item_id NUMBER, `value` TEXT);";
		getDbHelper().execSQL(sql, null);

	}

	/**
	 * When we have language resources whitch linked to page controller, or
	 * questions, we must translate live
	 * 
	 * @throws GoOfflineException
	 * @throws InvalidSessionException
	 */
	private void syncLangs() throws GoOfflineException, InvalidSessionException {
		/**
		 * language ids used by all projects
		 */
		HashSet<Integer> langsID = new HashSet<Integer>();

		// Reads every project's language list, together with the questionnaire and contact sheet
		// ids that decide which texts to translate.
		List<Object[]> projObjects = getDbHelper().selectOpenAndClose(
				"SELECT languages, id, q_id, cs_id, qs_q_id FROM projects",
				new String[] {},
				new String[] { "text", "int", "int", "int", "int" });

		// for all projects
		for (Object[] os : projObjects) {
			// get all lang ids e.g. [1,2,3], [5,6]
			try {
				// The languages column holds ids split by commas or semicolons, e.g. "1,2;3" gives
				// 1, 2 and 3. A null column or a non-numeric part throws, and the rest of that
				// project's list is skipped.
				String[] langsIDsParts = ((String) os[0]).split("[,\\;]");
				for (String sp : langsIDsParts) {
					if (sp.trim().length() > 0) {
						langsID.add(Integer.parseInt(sp.trim()));
					}
				}
			} catch (Exception e) {

			}
		}

		// If not found languages name in the local database, get languages fom
		// server and nerate table:<sort_name>_language
		langsID.removeAll(getDbHelper().getIDs(
				"SELECT id FROM language", new String[]{}));
		// Languages not yet stored are downloaded, and each one's table is created before its row
		// is inserted.
		if (langsID.size() > 0) {
			@SuppressWarnings("unchecked")
			ArrayList<Language> languages = (ArrayList<Language>) callAndEncode(
					"GetAllLanguagesByIds", new ArrayList<Integer>(langsID));
			if (languages != null && languages.size() > 0) {
				ArrayList<Object[]> datas = new ArrayList<Object[]>();

				for (Language l : languages) {
					createLangTable(l.getSortName());

					// create
					datas.add(new Object[] { l.getId(), l.getSortName(),
							l.getName() });
				}
				getDbHelper().quickInsert(
						"INSERT INTO language(id, sort_name, `name`) VALUES(?,?,?)", datas);
			}
		}

		// get unical langs from server and generate tables and store data in
		// info table.
		for (Object[] p : projObjects) {
			int project_id = (Integer) p[1];
			int q_id = (Integer) p[2];
			int cs_id = (Integer) p[3];
			int qs_q_id = 0;
			try {
				// If qs_q_id is null, the unboxing throws and the value stays 0, which turns off
				// the secondary questionnaire below.
				qs_q_id = (Integer) p[4];
			} catch (Exception ee) {
			}
			// get unical second char languages e.g. (de, hu, sk)
			HashSet<String> shortLangs = new HashSet<String>();

			if (p[0] != null) {
				String[] langsIDsParts = ((String) p[0]).split("[,\\;]");
				for (String sp : langsIDsParts) {
					if (sp.trim().length() > 0) {
						try {
							String id = sp.trim();
							// Maps a language id to its short name through the local language
							// table. An id with no row makes get(0) throw, and that language is
							// skipped.
							List<Object[]> sort_name = getDbHelper()
									.selectOpenAndClose(
											"SELECT sort_name FROM language WHERE id=?",
											new String[] { id },
											new String[] { "text" });
							shortLangs.add((String) sort_name.get(0)[0]);
						} catch (Exception e) {
						}
					}
				}

				// For each of the project's languages: collect the ids of texts to translate,
				// remove those already in that language's table, then fetch and store the rest.
				for (String shortLang : shortLangs) {
					// get ids inspected type and query order and for all
					// shortLanguage
					ArrayList<Long> csIDs = getDbHelper()
							.getIDsLong(
									"SELECT DISTINCT contact_sheet_item.id"
											+ " FROM contact_sheet_item, cs_item_struct "
											+ "WHERE contact_sheet_item.id = cs_item_struct.cs_item_id AND cs_item_struct.cs_id = ?",
									new String[] { cs_id + "" });
					ArrayList<Long> questionsIDs = getDbHelper().getIDsLong(
							"SELECT id FROM questions WHERE q_id = ?",
							new String[] { q_id + "" });
					ArrayList<Long> responseIDs = getDbHelper().getIDsLong(
							"SELECT id FROM response_item WHERE q_id = ?",
							new String[] { q_id + "" });
					// Questions and response items of the secondary questionnaire are added when
					// it is set.
					if (qs_q_id > 0) {
						questionsIDs.addAll(getDbHelper().getIDsLong(
								"SELECT id FROM questions WHERE q_id = ?",
								new String[] { qs_q_id + "" }));
						responseIDs.addAll(getDbHelper().getIDsLong(
								"SELECT id FROM response_item WHERE q_id = ?",
								new String[] { qs_q_id + "" }));
					}
					// minus these id, where we are have translate
					if (csIDs != null && csIDs.size() > 0) {
						// Subtracts item ids already translated; table_name tells the source
						// tables apart inside the shared per-language table.
						csIDs.removeAll(getDbHelper().getIDsLong(
								"SELECT item_id FROM " + shortLang
										+ "_language WHERE table_name = 'contact_sheet_item'"));
					}
					if (questionsIDs != null && questionsIDs.size() > 0) {
						questionsIDs.removeAll(getDbHelper().getIDsLong(
								"SELECT item_id FROM " + shortLang
										+ "_language WHERE table_name = 'questions'"));
					}
					if (responseIDs != null && responseIDs.size() > 0) {
						responseIDs.removeAll(getDbHelper().getIDsLong(
								"SELECT item_id FROM " + shortLang
										+ "_language WHERE table_name = 'response_item'"));
					}

					// download result as array

					ArrayList<Translation> translations = new ArrayList<Translation>();

					// The Integer sent with each request is the type code that the loop below maps
					// back to a table and column: 1 contact sheet items, 2 questions, 3 response
					// items, 4 projects.
					if (csIDs != null && csIDs.size() > 0) {

						@SuppressWarnings("unchecked")
						ArrayList<Translation> t = (ArrayList<Translation>) callAndEncode(
								"GetAllTranslationsByIdsAndType", csIDs,
								new Integer(1), shortLang);
						if (t != null) {
							translations.addAll(t);
						}
					}

					if (questionsIDs != null && questionsIDs.size() > 0) {
						@SuppressWarnings("unchecked")
						ArrayList<Translation> t = (ArrayList<Translation>) callAndEncode(
								"GetAllTranslationsByIdsAndType", questionsIDs,
								new Integer(2), shortLang);
						if (t != null) {
							translations.addAll(t);
						}
					}

					if (responseIDs != null && responseIDs.size() > 0) {
						@SuppressWarnings("unchecked")
						ArrayList<Translation> t = (ArrayList<Translation>) callAndEncode(
								"GetAllTranslationsByIdsAndType", responseIDs,
								new Integer(3), shortLang);
						if (t != null) {
							translations.addAll(t);
						}
					}

					// The project's own text is requested only when the lookup result differs from
					// project_id, that is, when no projects row for it is found in this language
					// table.
					if (project_id != getDbHelper().getID(
							"SELECT item_id FROM "
									+ shortLang
									+ "_language WHERE table_name = 'projects' AND item_id = ?",
							new String[] { project_id + "" })) {

						ArrayList<Long> projectIDsArray = new ArrayList<Long>();
						projectIDsArray.add(new Long(project_id));

						@SuppressWarnings("unchecked")
						ArrayList<Translation> t = (ArrayList<Translation>) callAndEncode(
								"GetAllTranslationsByIdsAndType",
								projectIDsArray, new Integer(4), shortLang);
						if (t != null) {
							translations.addAll(t);
						}
					}

					// build the insert rows for every downloaded translation
					String sql = "INSERT INTO "
							+ shortLang
							+ "_language (id, table_name, column_name, item_id,`value`) VALUES (NULL , ?, ?, ?,?)";
					// id is given as NULL so that the database assigns it.
					ArrayList<Object[]> datas = new ArrayList<Object[]>();
					for (Translation t : translations) {
						String tableName = null;
						String column_name = null;
						// A translation with any other type code keeps null table and column names
						// but is still inserted.
						if (t.getType().intValue() == 1) {
							tableName = "contact_sheet_item";
							column_name = "name";
						} else if (t.getType().intValue() == 2) {
							tableName = "questions";
							column_name = "value";
						} else if (t.getType().intValue() == 3) {
							tableName = "response_item";
							column_name = "label";
						} else if (t.getType().intValue() == 4) {
							tableName = "projects";
							column_name = "target_population";
						}

						datas.add(new Object[] { tableName, column_name,
								t.getItem_id(), t.getValue() });
					}
					getDbHelper().quickInsert(sql, datas);
				}
			}
		}
	}

	// ******************************
	// Synchronize counters *
	// ******************************

	public void synchronizeSuccesfullTaskCount()
			throws GoOfflineException, InvalidSessionException {
		// The counter table is emptied and rebuilt in full on each call, so it only holds the
		// latest server values.
		getDbHelper().execSQL("DELETE FROM successfull_tasks_count",
				null);
		ArrayList<Integer> projects = getDbHelper().getIDs(
				"SELECT id FROM projects");

		// These are region ids, sent together in one request below.
		ArrayList<Integer> dbPsuIds = getDbHelper().getIDs(
				"SELECT id FROM region");

		String sql = "INSERT INTO successfull_tasks_count(id, count_type, `value`, update_date) VALUES (?,?,?,?)";
		for (Integer id : projects) {
			Integer count = (Integer) callAndEncode(
					"GetAllSuccessfullTaskCountByProject", id);
			// A null count is stored as 0, so every local project gets a row stamped with the
			// current time.
			if (count != null) {
				getDbHelper().execSQL(
						sql,
						new Object[] {
								id,
								"project",
								count,
								GeoxUtils.iso8601FormatGMT.format(new Date()) });
			} else {
				getDbHelper().execSQL(
						sql,
						new Object[] {
								id,
								"project",
								0,
								GeoxUtils.iso8601FormatGMT.format(new Date()) });
			}
		}

		// each element is {region id, count}
		@SuppressWarnings("unchecked")
		ArrayList<int[]> result = (ArrayList<int[]>) callAndEncode(
				"GetRegionSuccesfullTaskCountByIds", dbPsuIds);
		if (result != null) {
			for (int[] value : result) {
				if (value != null) {
					getDbHelper().execSQL(
							sql,
							new Object[] {
									value[0],
									"region",
									value[1],
									GeoxUtils.iso8601FormatGMT.format(new Date()) });
				}
			}
		}
	}

	// ******************************
	// Quotas *
	// ******************************
	public void getQuotaResponses() throws GoOfflineException,
			InvalidSessionException {

		// For each project, reads the quota definitions of its secondary questionnaire; qs_q_id is
		// read as text and bound as a string.
		List<Object[]> projects = getDbHelper().selectOpenAndClose(
				"SELECT id, qs_q_id FROM projects", null,
				new String[] { "int", "text" });
		for (Object[] project : projects) {

			List<Object[]> quota_defs = getDbHelper().selectOpenAndClose(
					"SELECT quota_def FROM quota_def WHERE q_id = ?",
					new String[] { project[1] + "" }, new String[] { "text" });
			ArrayList<Long> riIdsForProjects = new ArrayList<Long>();
			for (Object[] os : quota_defs) {
				try {
					// Each definition yields the numbers it mentions; a definition that fails is
					// logged and the others still count.
					riIdsForProjects.addAll(GetQuotasIds((String) os[0]));
				} catch (Exception e) {
					Log.e("geoindex", e.toString(), e);
				}
			}
			if (riIdsForProjects.size() > 0) {
				// The responses handled here are kept under the negated project id: project 12
				// uses -12 for the request and for the local rows.
				@SuppressWarnings("unchecked")
				ArrayList<Long> idsOnServer = (ArrayList<Long>) callAndEncode(
						"GetAllResponseIdsByProjectAndRiIds",
						(Integer) project[0] * -1, riIdsForProjects);

				// Deletes only downloaded responses (id > 0) of the negated project that the
				// server no longer lists; the project_id < 0 guard keeps positive-project
				// responses out of reach.
				getDbHelper().execSQL(
						"DELETE FROM response WHERE project_id < 0 AND project_id = ? AND id > 0 AND id NOT IN("
								+ convertArrayListToSQLInStatement(idsOnServer) + ")",
						new Object[] { (Integer) project[0] * -1 });
				// Local ids are read from the whole response table, so any stored response id is
				// skipped, whatever its project.
				ArrayList<Long> idsOnLocal = getDbHelper().getIDsLong(
						"SELECT id FROM response", new String[] {});
				if (idsOnServer != null && idsOnServer.size() > 0
						&& idsOnLocal != null && idsOnLocal.size() > 0)
					idsOnServer.removeAll(idsOnLocal);

				if (idsOnServer != null && idsOnServer.size() > 0) {
					@SuppressWarnings("unchecked")
					ArrayList<Response> responses = (ArrayList<Response>) callAndEncode(
							"GetAllResponseByProjectAndIds", (Integer) project[0] * -1,
							idsOnServer);
					ArrayList<Object[]> datas = new ArrayList<Object[]>();
					for (int i = 0; responses != null && i < responses.size(); i++) {
						Response r = responses.get(i);
						String act_time = null;
						if (r.getAct_time() != null) {
							try {
								act_time = GeoxUtils.iso8601FormatGMT
										.format(r.getAct_time());
							} catch (Exception e) {
							}
						}
						datas.add(new Object[] { r.getId(),
								r.getProject_id(), r.getQ_Id(), r.getQiId(),
								r.getRiItemId(), r.getTaskId(), r.getValue(),
								r.getUserId(), r.getIsAudioVideo(), act_time });
					}
					getDbHelper()
							.quickInsert(
									"INSERT INTO response(`id`, `project_id`, `q_id`, `qi_id`, `ri_id`, `task_id`, `value`, `user_id`, isAudioVideo, act_time) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
									datas);
				}

			}

		}
	}

	/**
	 * Splits a quota definition at each COUNT so every counted condition is parsed on its own. For
	 * example, "COUNT(101=1) AND COUNT(102>2)" becomes "::(101=1) ::(102>2)", which splits into
	 * "", "(101=1) " and "(102>2)". The empty piece is skipped, each other piece is cut after its
	 * last ')' and parsed, and the result is 101, 1, 102 and 2.
	 */
	private ArrayList<Long> GetQuotasIds(String condition) {
		// "AND COUNT" and "OR COUNT" are replaced before plain "COUNT", so the joining word goes
		// into the marker and is not left in the previous piece.
		String newCondition = condition.replace("AND COUNT", "::")
				.replace("OR COUNT", "::").replace("COUNT", "::");
		String[] countConditions = newCondition.split("::");
		ArrayList<Long> responseIds = new ArrayList<Long>();
		// An exception in any piece ends the scan; ids found in earlier pieces are still returned.
		try {

			for (String localCondition : countConditions) {
				// Pieces of two characters or fewer hold no condition and are skipped.
				if (localCondition != null && localCondition.length() > 2
						&& !localCondition.equals("")) {
					responseIds.addAll(GetQuotaCondtionIDs(localCondition
							.substring(0,
									localCondition.lastIndexOf(")") + 1)));
				}
			}
		} catch (Exception e) {
		}
		return responseIds;
	}

	/**
	 * Parses one parenthesised condition into the numbers it holds. Parentheses are removed, AND
	 * and OR split the terms, and each term is cut at its comparison operator; each side that
	 * parses as a long is returned. For example, "(101=1 AND 205<>3)" gives 101, 1, 205 and 3.
	 */
	private ArrayList<Long> GetQuotaCondtionIDs(String condition) {
		ArrayList<Long> responseIds = new ArrayList<Long>();
		try {
			String[] items = condition.replace(" AND ", "::")
					.replace(" OR ", "::").replace("(", "").replace(")", "")
					.split("::");

			for (String stringItem : items) {
				String operator = "";
				// Two-character operators are tested before > and <, so "205<>3" is split at "<>"
				// and not at "<". split treats the operator as a regular expression, and these
				// operators contain no special characters.
				if (stringItem.contains("<>"))
					operator = "<>";
				else if (stringItem.contains(">="))
					operator = ">=";
				else if (stringItem.contains("<="))
					operator = "<=";
				else if (stringItem.contains(">"))
					operator = ">";
				else if (stringItem.contains("<"))
					operator = "<";
				else if (stringItem.contains("="))
					operator = "=";

				String left = stringItem.split(operator)[0];
				String right = stringItem.split(operator)[1];
				// The left and right sides are parsed separately; a side that isn't a plain
				// number, such as a column name, adds nothing.
				try {
					long toNumber = Long.parseLong(left.trim());
					responseIds.add(toNumber);
				} catch (Exception e) {
				}
				try {
					long toNumber = Long.parseLong(right.trim());
					responseIds.add(toNumber);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		return responseIds;
	}

	/**
	 * Synchronize QuotaDefs
	 * 
	 * @throws GoOfflineException
	 * @throws InvalidSessionException
	 */
	private void syncQuotaDefs() throws GoOfflineException,
			InvalidSessionException {
		// Quota definitions are only added here, never deleted. Ids from every positive
		// questionnaire id of the projects are pooled, stored ones are removed, and the rest are
		// fetched in one call and inserted one statement per row.
		ArrayList<Integer> idsOnServer = new ArrayList<Integer>();
		ArrayList<Integer> questionnaireIDs = getDbHelper()
				.getIDs(
						"SELECT q_id FROM projects UNION SELECT qs_q_id FROM projects",
						new String[] {});
		for (Integer questionnaireId : questionnaireIDs) {
			if (questionnaireId != null && questionnaireId > 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Integer> result = (ArrayList<Integer>) callAndEncode(
						"QetAllQuotaDefIdsByQuestionnaire", questionnaireId);
				if (result != null && result.size() > 0) {
					idsOnServer.addAll(result);
				}
			}
		}
		ArrayList<Integer> idsOnLocal = getDbHelper().getIDs(
				"SELECT id FROM quota_def");

		idsOnServer.removeAll(idsOnLocal);
		if (idsOnServer.size() > 0) {
			@SuppressWarnings("unchecked")
			ArrayList<QuotaDef> result = (ArrayList<QuotaDef>) callAndEncode(
					"GetAllQuotaDefByIds", idsOnServer);
			if (result != null && result.size() > 0) {

				for (QuotaDef q : result) {
					getDbHelper()
							.execSQL(
									"INSERT INTO quota_def ( id, project_id, psu_id, q_id, quota_def, quota_name, jump, user_id) VALUES(?, ?, ?, ?, ?, ?, ?, ?)",
									new Object[] { q.getId(),
											q.getProjectId(), q.getPsuId(),
											q.getQ_Id(), q.getQuotaDef(),
											q.getQuotaName(), q.getJump(),
											q.getUserId() });
				}
			}
		}
	}

	// ******************************
	// Synchronize Questionnaire Images, if existing in the folder,
	// don't overwrite it.
	// ******************************
	private void syncQuestionnaireImages() throws GoOfflineException,
			InvalidSessionException {

		// gather List
		ArrayList<QuestionnaireImages> questionnaireImages = new ArrayList<QuestionnaireImages>();
		// Collects image descriptors for every stored questionnaire, then downloads only the
		// images whose file name isn't yet in the image folder. A file that already exists is
		// never replaced, even if the server copy has changed.
		ArrayList<Integer> questionnaireIds = getDbHelper().getIDs(
				"SELECT id FROM questionnaire", new String[] {});
		for (Integer qid : questionnaireIds) {
			@SuppressWarnings("unchecked")
			ArrayList<QuestionnaireImages> result = (ArrayList<QuestionnaireImages>) callAndEncode(
					"GetQuestionnaireImagesByQuestionnaire", qid);
			if (result != null && result.size() > 0)

				questionnaireImages.addAll(result);

		}
		new File(QuestionnaireRenderer.rootQuestionnaireImageFolderPath).mkdirs();
		// for every element
		for (QuestionnaireImages item : questionnaireImages) {
			// download files if not exists
			if (!new File(QuestionnaireRenderer.rootQuestionnaireImageFolderPath
					+ item.getName()).exists()) {
				// Each image is fetched and written on its own. A failure clears
				// GeoIndexMobileActivity.offlineErrorMsg, is logged, and the loop moves on to the
				// next image.
				try {
					byte[] datas = (byte[]) callAndEncode(
							"GetQuestionnaireImage2", item.getId());
					FileOutputStream fos = new FileOutputStream(new File(
							QuestionnaireRenderer.rootQuestionnaireImageFolderPath
									+ item.getName()).getAbsolutePath());
					fos.write(datas);
					fos.close();
				} catch (Exception e) {
					GeoIndexMobileActivity.offlineErrorMsg = "";
					Log.e("geoindex", e.toString(), e);
				}
			}

		}

	}

	/**
	 * For all tasks, we must run in correct order, because relationships. There
	 * are ones to mans. When task have more responses, we may not create before
	 * task. By other hand when select responses for syncronisation, we don't
	 * know anything about tasks and answers id. <p>
	 * At first we syncing questioners_route to location must interviewer must
	 * be, and rember id.
	 */
	@Override
	public void syncAllDB() {
		// for every database sync, we must check out synchronization mode
		if (getSyncState() == SyncState.ONLINE_MODE) {

			// Up to three passes. A pass that completes breaks out. An InvalidSessionException
			// logs in again and restarts the whole pass from the upload step, and on the third
			// pass it is turned into a GoOfflineException.
			try {
				/* 3 times try sync */
				for (int i = 0; i < 3; i++) {
					try {
						// Syncronize all unsynchronized datas
						syncSize = 22; // all sync tasks number
						// Local changes are uploaded before anything is downloaded, so local rows
						// already carry server ids when the download steps compare id lists and
						// delete rows the server doesn't list.
						syncUnuploadedDatas();

						setProgress(++actSyncSize, syncSize,
								"AddressSpecificMustDownLoad");
						// The id list returned by the must-download call is passed straight into
						// the download call.
						Syncronize_AddressSpecificsByIds(Syncronize_AddressSpecificMustDownLoad());

						setProgress(++actSyncSize, syncSize,
								"Syncronize_AddressSpecificsCanDelet");
						Syncronize_AddressSpecificsCanDelet();

						setProgress(++actSyncSize, syncSize,
								"AddressStartPointMustDownLoad");
						Syncronize_AddressStartPointsByIds(Syncronize_AddressStartPointMustDownLoad());

						setProgress(++actSyncSize, syncSize,
								"AddressStartPointsCanDelet");
						Syncronize_AddressStartPointsCanDelet();

						setProgress(++actSyncSize, syncSize, "syncPSUs");
						// PSUs and projects are derived from the two address tables, so they must
						// follow the address steps.
						syncPSUs();

						setProgress(++actSyncSize, syncSize, "GetAvailableProjects");
						GetAvailableProjects();

						setProgress(++actSyncSize, syncSize,
								"getResourcesForTranslateByProjectIds");
						getResourcesForTranslateByProjectIds();

						setProgress(++actSyncSize, syncSize, "syncTasks");
						// Tasks, attempts, contact sheets and questionnaires depend on the project
						// list just refreshed.
						syncTasks();

						setProgress(++actSyncSize, syncSize, "syncTasksTrying");
						syncTasksTrying();

						setProgress(++actSyncSize, syncSize, "syncContactSheets");
						syncContactSheets();

						setProgress(++actSyncSize, syncSize, "syncQuestionnaires");
						syncQuestionnaires();

						setProgress(++actSyncSize, syncSize, "syncJumps");
						// Jumps and preconditions are fetched per stored questionnaire, so they
						// follow syncQuestionnaires.
						syncJumps();

						setProgress(++actSyncSize, syncSize, "syncPrecondition");
						syncPrecondition();

						setProgress(++actSyncSize, syncSize, "syncResponses");
						syncResponses();

						setProgress(++actSyncSize, syncSize, "syncRegions");
						syncRegions();

						setProgress(++actSyncSize, syncSize, "syncLangs");
						// syncLangs reads contact sheet structures, questions and response items,
						// so it runs after those steps.
						syncLangs();

						setProgress(++actSyncSize, syncSize, "syncSetTask");
						// Set tasks are collected from contact sheet items, response items,
						// questions and jumps, which are all current at this point.
						syncSetTask();

						setProgress(++actSyncSize, syncSize,
								"synchronizeSuccesfullTaskCount");
						synchronizeSuccesfullTaskCount();

						setProgress(++actSyncSize, syncSize, "syncQuotaDefs");
						syncQuotaDefs();

						setProgress(++actSyncSize, syncSize,
								"syncQuestionnaireImages");
						syncQuestionnaireImages();

						setProgress(++actSyncSize, syncSize, "getQuotaResponses");
						getQuotaResponses();

						setProgress(++actSyncSize, syncSize, "");

						break;
					} catch (InvalidSessionException ee) {
						if (i == 2)
							throw new GoOfflineException(ee.toString());
						login();
					}
				}
				// Reached once the loop ends by break; the third InvalidSessionException leaves
				// through the catch below instead.
				insertLastActivity("FULL SYNCHRONIZATION SUCCESSFUL");
			} catch (GoOfflineException ie) {
				// when download goes wrong, and get goOfflineException, we
				// must upload local data, and
				// switch to offline mode
				uploadDB();
				insertLastActivity("FULL SYNCHRONIZATION UNSUCCESSFUL. Error: "
						+ ie.toString());
				// In offline mode, later calls to syncAllDB and syncUnuploadedDatas skip all
				// network work until the state is switched back.
				setSyncState(SyncState.OFFLINE_MODE);
			}
		}
		// rebuild the user link tables from the local data

		regenerateUserAddressesAndStartPoints();

		// The total is cleared so the next run counts from scratch; actSyncSize is reset by
		// syncUnuploadedDatas.
		syncSize = 0;
	}

	/**
	 * Sends a status line to the server, stamped with the current time.
	 */
	public void insertLastActivity(String message) {
		insertLastActivity(message, new Date());
	}

	/**
	 * Sends a status message to the server. Up to three attempts are made, with a new login after
	 * each InvalidSessionException. Every other exception, including a null message or a
	 * GoOfflineException, is swallowed, so logging never interrupts the caller.
	 */
	public void insertLastActivity(String message, Date date) {
		try {
			LastActivity lastActivity = new LastActivity();
			lastActivity.setTime(date);
			// For example, a 1500-character message is stored as its first 1000 characters.
			if (message.length() > 1000) {
				lastActivity.setState(message.substring(0, 1000));
			} else {
				lastActivity.setState(message);
			}

			// try 3 times push log
			for (int i = 0; i < 3; i++) {
				try {
					callAndEncode("InsertLastActivity", lastActivity);
					break;
				} catch (InvalidSessionException ee) {
					login();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Get data from synchronization table
	 * 
	 * @param tableName
	 * @return give a HashMap which contain integer, text, long, long, int, text
	 *         field type data collection
	 */
	private List<HashMap<String, Object>> getSyncTableData(String tableName,
			String mainTableName) {
		// Returns synchronization rows for one table whose element_id has no row in mainTableName,
		// meaning pending entries for records that are gone. For the response table, rows with
		// event_type 2 are excluded, so they are never treated as unpaired.
		String notRemoveDeleteType = "";
		if (tableName.equalsIgnoreCase("response")) {
			notRemoveDeleteType = "event_type <> 2 AND ";
		}
		// tableName goes inside double quotes as a string literal and mainTableName is the table
		// of the sub-select; both come from fixed strings in deleteUnpairedSyncElements.
		String sql = "SELECT id, table_name, element_id, element_id2, event_type, event_time "
				+ "FROM synchronization "
				+ "WHERE "
				+ notRemoveDeleteType
				+ " table_name=\""
				+ tableName
				+ "\" AND element_id NOT IN(SELECT id FROM " + mainTableName + ")";
		// The six type names decode the columns, in SELECT order, into the HashMap that SyncData
		// reads.
		return getDbHelper()
				.selectOpenAndCloseWithTableNames(
						sql,
						null,
						new String[] { "int", "text", "long", "long", "int",
								"text" });
	}

	/**
	 * delete from synchronization table data, which relatead datas is not
	 * existing (removed)
	 */
	private void deleteUnpairedSyncElements() {
		// Removes pending sync rows for the eight uploaded table names whose record no longer
		// exists, before the upload loops read each element's row by id. Entries for
		// tasks_with_parent are checked against the tasks table, where those records live. Removed
		// rows are reported through insertLastActivity, and any error is reported the same way and
		// never thrown.
		try {
			List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
			result.addAll(getSyncTableData("questioners_route",
					"questioners_route"));

			result.addAll(getSyncTableData("addresses", "addresses"));
			result.addAll(getSyncTableData("tasks", "tasks"));
			result.addAll(getSyncTableData("tasks_with_parent", "tasks"));
			result.addAll(getSyncTableData("person", "person"));

			result.addAll(getSyncTableData("address_start_point",
					"address_start_point"));
			result.addAll(getSyncTableData("response", "response"));

			result.addAll(getSyncTableData("tasks_trying", "tasks_trying"));

			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < result.size(); i++) {
				// Each row is deleted on its own, while the buffer gathers one line per removed
				// row for a single activity message.
				SyncData data = new SyncData(result.get(i));
				buffer.append(data.toString());
				getDbHelper()
						.execSQL(
								"DELETE FROM synchronization WHERE id = ?",
								new Object[] { data.getId() });
				buffer.append("\r\n");
			}

			if (buffer.toString().length() > 0) {
				insertLastActivity("DELETE_UNPAIRED_SYNC_ELEMENTS\r\n"
						+ buffer.toString());
			}
		} catch (Exception e) {
			insertLastActivity(e.toString());
		}
	}

	/**
	 * Pushes confirmed synchronization rows to the server in a fixed order: routes, address
	 * inserts, task inserts, child task inserts, persons, address updates, start point updates,
	 * task updates, response deletes, response inserts, attempt inserts, then audio and interview
	 * files. Inserts return server ids, which replace the local id in the record and in every
	 * table that refers to it, so later steps send server ids. A failed step throws
	 * GoOfflineException, leaving the unprocessed rows for the next run.
	 */
	@Override
	public void syncUnuploadedDatas() throws GoOfflineException,
			InvalidSessionException {

		if (getSyncState() == SyncState.ONLINE_MODE) {
			// confirmAll runs before any rows are selected; every query below only takes rows with
			// is_confirmed=1.
			confirmAll();
			// here we remove all secondary element
			deleteUnpairedSyncElements();

			actSyncSize = 0;
			// Adds the number of pending confirmed rows, apart from routes and responses, to the
			// progress total.
			syncSize += getDbHelper()
					.getID("SELECT count(id) FROM synchronization WHERE table_name <> 'questioners_route' AND table_name <> 'response' AND is_confirmed=1 ORDER BY event_time, id",
							new String[] {});
			syncSize += 3;
			// first upload the route
			String sql = "SELECT id, table_name, element_id, element_id2, event_type, event_time "
					+ "FROM synchronization "
					+ "WHERE table_name=? AND is_confirmed=1 AND event_type =? ORDER BY event_time, id";

			// The shared query takes the confirmed rows of one table and event type ordered by
			// event_time and then id, so records are sent in the order they were changed.
			setProgress(++actSyncSize, syncSize,
					"Synchronize questioners_route INSERTs");
			List<HashMap<String, Object>> result = getDbHelper()
					.selectOpenAndCloseWithTableNames(
							sql,
							new String[] {
									"questioners_route",
									SQLEventTypes.INSERT.ordinal() + "" },
							new String[] { "int", "text", "long", "long",
									"int", "text" });

			ArrayList<QuestionersRoute> questionersRoutes = new ArrayList<QuestionersRoute>();
			ArrayList<Integer> syncIDs = new ArrayList<Integer>();
			for (int i = 0; i < result.size(); i++) {
				setProgress(++actSyncSize, syncSize,
						"Synchronize InsertQuestionersRouteMore INSERTs");
				// Sync row ids are kept in the same order as the routes, so index i in the server
				// answer maps to both the route and its sync row.
				SyncBase.SyncData data = new SyncData(result.get(i));
				syncIDs.add(data.getId());
				List<Object[]> item = getDbHelper()
						.selectOpenAndClose(
								"SELECT id,IFNULL(lat, 0) as lat, IFNULL(lon, 0) as lon, accuracy, gps_time, gps_provider, user_id FROM questioners_route WHERE id=?",
								new String[] { data.getElement_id() + "" },
								new String[] { "long", "double", "double",
										"double", "text", "text", "int" });
				// create route object
				QuestionersRoute r = createQuestionersRoute(item.get(0));
				questionersRoutes.add(r);
			}

			boolean allRoutesUploaded = true;
			// if record more than 0
			if (questionersRoutes.size() > 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Long> insertResults = (ArrayList<Long>) callAndEncode(
						"InsertQuestionersRouteMore", questionersRoutes);
				// Ids are mapped by position only when the server returns exactly one per route. A
				// non-positive id leaves that route's sync row pending and makes the method throw
				// after the loop, once the other routes have been renamed.
				if (insertResults != null && insertResults.size() == questionersRoutes.size()) {
					// find result in database
					for (int i = 0; i < insertResults.size(); i++) {
						Long newID = insertResults.get(i);
						Long oldID = questionersRoutes.get(i).getId();
						if (newID != null && newID > 0) {
							// Attempts that point at the route are moved to the new id in the same
							// step that renumbers the route itself.
							getDbHelper().execSQL(
									"UPDATE tasks_trying SET qr_id=? WHERE qr_id=?",
									new String[] { newID + "", oldID + "" });
							getDbHelper().execSQL(
									"UPDATE questioners_route SET id=? WHERE id=?",
									new String[] { newID + "", oldID + "" });
							getDbHelper().execSQL(
									"DELETE FROM synchronization WHERE id=?",
									new String[] { syncIDs.get(i) + "" });
						} else {
							allRoutesUploaded = false;
						}
					}
				}
			}
			if (!allRoutesUploaded)
				throw new GoOfflineException();
			// ////////////
			// addresses insert
			result = getDbHelper().selectOpenAndCloseWithTableNames(
					sql,
					new String[] { "addresses", SQLEventTypes.INSERT.ordinal() + "" },
					new String[] { "int", "text", "long", "long", "int", "text" });
			for (int i = 0; i < result.size(); i++) {
				setProgress(++actSyncSize, syncSize,
						"Synchronize addresses INSERTs");
				SyncBase.SyncData data = new SyncData(result.get(i));

				// This 29-column address SELECT and its type list must stay in step with the
				// indexes read by createAddressSpecific.
				List<Object[]> item = getDbHelper()
						.selectOpenAndClose(
								"SELECT id, country, region, settlement, "
										+ "postal_code, street, street_2, house_number, "
										+ "floor, door_number, lat, lon, group_id, project_id, "
										+ "psu, user_uploader, isadditional, is_closed, "
										+ "description, `type`, household_count, "
										+ "settlement_type, flat_number, manual_id, cati_sample_id, "
										+ "phoneid, preference, country_code, nearestPoint "
										+ "FROM addresses WHERE id=?",
								new String[] { data.getElement_id() + "" },
								new String[] { "long", "text", "text", "text",
										"text", "text", "text", "text", "text",
										"text", "double", "double", "float",
										"int", "int", "int", "int", "int",
										"text", "int", "int", "text", "int",
										"long", "text", "text", "int", "int",
										"text" });

				// create address object
				AddressSpecific r = createAddressSpecific(item.get(0));

				// InsertaddressSpecific returns the server id. A null or non-positive value aborts
				// the whole upload with GoOfflineException, leaving this row and all later rows
				// pending.
				Long newID = (Long) callAndEncode("InsertaddressSpecific", r);
				if (newID != null && newID > 0) {
					// set to local database
					getDbHelper()
							.execSQL(
									"UPDATE addresses SET id=? WHERE id=?",
									new String[] { newID + "",
											(Long) item.get(0)[0] + "" });

					// Start points, tasks and persons that refer to the old address id are
					// rewritten, so the task and person uploads that follow send the server
					// address id.
					getDbHelper()
							.execSQL(
									"UPDATE address_start_point SET last_created_address=? WHERE last_created_address=?",
									new String[] { newID + "",
											(Long) item.get(0)[0] + "" });
					getDbHelper().execSQL(
							"UPDATE tasks SET address_id=? WHERE address_id=?",
							new String[] { newID + "",
									(Long) item.get(0)[0] + "" });
					getDbHelper()
							.execSQL(
									"UPDATE person SET address_id=? WHERE address_id=?",
									new String[] { newID + "",
											(Long) item.get(0)[0] + "" });
					getDbHelper().execSQL(
							"DELETE FROM synchronization WHERE id=?",
							new String[] { data.getId() + "" });
				} else {
					throw new GoOfflineException();
				}
			}

			// //////////////////////
			// insert task
			result = getDbHelper()
					.selectOpenAndCloseWithTableNames(
							sql,
							new String[] { "tasks",
									SQLEventTypes.INSERT.ordinal() + "" },
							new String[] { "int", "text", "long", "long",
									"int", "text" });

			// Task inserts run after address inserts for that reason; each row is read from the
			// tasks table only now, so it already holds the rewritten address id.
			for (int i = 0; i < result.size(); i++) {
				setProgress(++actSyncSize, syncSize,
						"Synchronize tasks INSERTs");
				SyncBase.SyncData data = new SyncData(result.get(i));

				List<Object[]> item = getDbHelper()
						.selectOpenAndClose(
								"SELECT id, "
										+ "address_id, "
										+ "phone_number, "
										+ "phone_number_2, "
										+ "phone_access_code, "
										+ "fax, "
										+ "fax2, "
										+ "email, "
										+ "appointment, "
										+ "resp_first_name, "
										+ "resp_last_name, "
										+ "resp_middle_name, "
										+ "resp_gender, "
										+ "resp_age, "
										+ "resp_household, "
										+ "resp_other, "
										+ "resp_language, "
										+ "is_closed, "
										+ "project_id, "
										+ "user_creator, "
										+ "try_count, "
										+ "successfull, "
										+ "last_visibled_qi_id, "
										+ "parent_task, "
										+ "person_count_in_household, "
										+ "company_name, "
										+ "duns_number, "
										+ "p_sic_code, "
										+ "year_started, "
										+ "turnover, "
										+ "ceo_full_name, "
										+ "ceo_position, "
										+ "ref_phone, "
										+ "ref_name, "
										+ "ref_pos, "
										+ "cont_name, "
										+ "cont_phone, "
										+ "cont_email, "
										+ "questions_history "
										+ "FROM tasks WHERE id=?",
								new String[] { data.getElement_id() + "" },
								new String[] { "long", "long", "text", "text",
										"text", "text", "text", "text", "text",
										"text", "text", "text", "int", "int",
										"int", "text", "text", "int", "int",
										"int", "int", "int", "long", "long",
										"int", "text", "int", "text", "int",
										"int", "text", "text", "text", "text",
										"text", "text", "text", "text", "text" });

				// create task object
				Task r = createTask(item.get(0));
				// A task with a null or non-positive address id is sent with -1.
				if (r.getAddressId() == null || r.getAddressId() <= 0) {
					r.setAddressId(new Long(-1));
				}
				Long newID = (Long) callAndEncode("InsertTask", r);
				if (newID != null && newID > 0) {

					// The task's responses, its own id, child tasks' parent_task, its attempts'
					// task_id and the element_id2 of pending response sync rows all move to the
					// new id, so the child task and response uploads refer to the server task.
					getDbHelper()
							.execSQL(
									"UPDATE response SET task_id=? WHERE task_id=?",
									new String[] {
											newID + "",
											(Long) item.get(0)[0] + "" });

					getDbHelper().execSQL(
							"UPDATE tasks SET id=? WHERE id=?",
							new String[] { newID + "",
									(Long) item.get(0)[0] + "" });
					getDbHelper().execSQL(
							"UPDATE tasks SET parent_task=? WHERE parent_task=?",
							new String[] { newID + "",
									(Long) item.get(0)[0] + "" });
					getDbHelper()
							.execSQL(
									"UPDATE tasks_trying SET task_id=? WHERE task_id=?",
									new String[] {
											newID + "",
											(Long) item.get(0)[0] + "" });
					getDbHelper()
							.execSQL(
									"UPDATE synchronization SET element_id2=? WHERE table_name='response' AND element_id2=?",
									new String[] {
											newID + "",
											(Long) item.get(0)[0] + "" });

					getDbHelper().execSQL(
							"DELETE FROM synchronization WHERE id=?",
							new String[] { data.getId() + "" });
				} else {
					throw new GoOfflineException();
				}
			}

			// ///////////
			// Edit or insert tasks_with_parent older variant
			// same as prev (tasks)
			result = getDbHelper()
					.selectOpenAndCloseWithTableNames(
							sql,
							new String[] { "tasks_with_parent",
									SQLEventTypes.INSERT.ordinal() + "" },
							new String[] { "int", "text", "long", "long",
									"int", "text" });

			// Child tasks are uploaded after plain tasks, so their parent_task already holds the
			// server id set in the loop above. Their rows are read from the tasks table.
			for (int i = 0; i < result.size(); i++) {
				setProgress(++actSyncSize, syncSize,
						"Synchronize tasks INSERTs");
				SyncBase.SyncData data = new SyncData(result.get(i));

				List<Object[]> item = getDbHelper()
						.selectOpenAndClose(
								"SELECT id, "
										+ "address_id, "
										+ "phone_number, "
										+ "phone_number_2, "
										+ "phone_access_code, "
										+ "fax, "
										+ "fax2, "
										+ "email, "
										+ "appointment, "
										+ "resp_first_name, "
										+ "resp_last_name, "
										+ "resp_middle_name, "
										+ "resp_gender, "
										+ "resp_age, "
										+ "resp_household, "
										+ "resp_other, "
										+ "resp_language, "
										+ "is_closed, "
										+ "project_id, "
										+ "user_creator, "
										+ "try_count, "
										+ "successfull, "
										+ "last_visibled_qi_id, "
										+ "parent_task, "
										+ "person_count_in_household, "
										+ "company_name, "
										+ "duns_number, "
										+ "p_sic_code, "
										+ "year_started, "
										+ "turnover, "
										+ "ceo_full_name, "
										+ "ceo_position, "
										+ "ref_phone, "
										+ "ref_name, "
										+ "ref_pos, "
										+ "cont_name, "
										+ "cont_phone, "
										+ "cont_email, "
										+ "questions_history "
										+ "FROM tasks WHERE id=?",
								new String[] { data.getElement_id() + "" },
								new String[] { "long", "long", "text", "text",
										"text", "text", "text", "text", "text",
										"text", "text", "text", "int", "int",
										"int", "text", "text", "int", "int",
										"int", "int", "int", "long", "long",
										"int", "text", "int", "text", "int",
										"int", "text", "text", "text", "text",
										"text", "text", "text", "text", "text" });

				// create task object
				Task r = createTask(item.get(0));
				// A child task without an address takes its parent's address id; for example, a
				// parent with address 77 gives 77, and a parent with no positive address gives -1.
				if (r.getAddressId() == null || r.getAddressId() <= 0) {
					// if not set addressId from parent task
					if (r.getParentTask() != null && r.getParentTask() > 0) {
						long parentAddressId = getDbHelper().getIDLong(
								"SELECT address_id FROM tasks WHERE id = ?",
								new String[] { r.getParentTask() + "" });
						if (parentAddressId > 0)
							r.setAddressId(new Long(parentAddressId));
						else
							r.setAddressId(new Long(-1));
					} else {
						r.setAddressId(new Long(-1));
					}
				}
				Long newID = (Long) callAndEncode("InsertTask", r);
				if (newID != null && newID > 0) {

					getDbHelper()
							.execSQL(
									"UPDATE response SET task_id=? WHERE task_id=?",
									new String[] {
											newID + "",
											(Long) item.get(0)[0] + "" });

					getDbHelper().execSQL(
							"UPDATE tasks SET id=? WHERE id=?",
							new String[] { newID + "",
									(Long) item.get(0)[0] + "" });
					getDbHelper()
							.execSQL(
									"UPDATE tasks_trying SET task_id=? WHERE task_id=?",
									new String[] {
											newID + "",
											(Long) item.get(0)[0] + "" });
					getDbHelper()
							.execSQL(
									"UPDATE synchronization SET element_id2=? WHERE table_name='response' AND element_id2=?",
									new String[] {
											newID + "",
											(Long) item.get(0)[0] + "" });

					getDbHelper().execSQL(
							"DELETE FROM synchronization WHERE id=?",
							new String[] { data.getId() + "" });
				} else {
					throw new GoOfflineException();
				}
			}

			// //////////////////////
			// insert person
			result = getDbHelper()
					.selectOpenAndCloseWithTableNames(
							sql,
							new String[] { "person",
									SQLEventTypes.INSERT.ordinal() + "" },
							new String[] { "int", "text", "long", "long",
									"int", "text" });

			// Persons go after addresses, so their address_id already holds the server id.
			for (int i = 0; i < result.size(); i++) {
				setProgress(++actSyncSize, syncSize,
						"Synchronize Person INSERTs");
				SyncBase.SyncData data = new SyncData(result.get(i));

				List<Object[]> item = getDbHelper()
						.selectOpenAndClose(
								"SELECT id, age, gender, address_id FROM person WHERE id=?",
								new String[] { data.getElement_id() + "" },
								new String[] { "long", "int", "int", "long" });

				// create person object
				Person r = createPerson(item.get(0));
				Long newID = (Long) callAndEncode("InsertPerson", r);
				if (newID != null && newID > 0) {
					getDbHelper().execSQL("UPDATE person SET id=? WHERE id=?",
							new String[] { newID + "",
									(Long) item.get(0)[0] + "" });
					getDbHelper().execSQL(
							"DELETE FROM synchronization WHERE id=?",
							new String[] { data.getId() + "" });
				} else {
					throw new GoOfflineException();
				}
			}

			// ///////////////////
			// Update address
			result = getDbHelper().selectOpenAndCloseWithTableNames(
					sql,
					new String[] { "addresses", SQLEventTypes.UPDATE.ordinal() + "" },
					new String[] { "int", "text", "long", "long", "int", "text" });
			// An address update is sent as an insert when the local id is negative, and as an
			// update through SetaddressSpecific otherwise.
			for (int i = 0; i < result.size(); i++) {
				setProgress(++actSyncSize, syncSize,
						"Synchronize addresses UPDATEs");
				SyncBase.SyncData data = new SyncData(result.get(i));

				List<Object[]> item = getDbHelper()
						.selectOpenAndClose(
								"SELECT id, "
										+ "country, "
										+ "region, "
										+ "settlement, "
										+ "postal_code, "
										+ "street, "
										+ "street_2, "
										+ "house_number, "
										+ "floor, "
										+ "door_number, "
										+ "lat, "
										+ "lon, "
										+ "group_id, "
										+ "project_id, "
										+ "psu, "
										+ "user_uploader, "
										+ "isadditional, "
										+ "is_closed, "
										+ "description, "
										+ "`type`, "
										+ "household_count, "
										+ "settlement_type, "
										+ "flat_number, "
										+ "manual_id, "
										+ "cati_sample_id, "
										+ "phoneid, "
										+ "preference,"
										+ "country_code, "
										+ "nearestPoint "
										+ "FROM addresses WHERE id=?",
								new String[] { data.getElement_id() + "" },
								new String[] { "long", "text", "text", "text",
										"text", "text", "text", "text", "text",
										"text", "double", "double", "float",
										"int", "int", "int", "int", "int",
										"text", "int", "int", "text", "int",
										"long", "text", "text", "int", "int",
										"text" });

				// create address object
				AddressSpecific r = createAddressSpecific(item.get(0));

				// check out if id >0 edit on server, else inser
				if (r.getId() < 0) {
					// When the update turns into an insert, it applies the same id rewrite as the
					// address insert loop.
					Long newID = (Long) callAndEncode("InsertaddressSpecific", r);
					// if insert succesful then change id in local database
					if (newID != null && newID > 0) {
						getDbHelper()
								.execSQL(
										"UPDATE addresses SET id=? WHERE id=?",
										new String[] {
												newID + "",
												(Long) item.get(0)[0] + "" });

						getDbHelper()
								.execSQL(
										"UPDATE address_start_point SET last_created_address=? WHERE last_created_address=?",
										new String[] {
												newID + "",
												(Long) item.get(0)[0] + "" });
						getDbHelper().execSQL(
								"UPDATE tasks SET address_id=? WHERE address_id=?",
								new String[] { newID + "",
										(Long) item.get(0)[0] + "" });
						getDbHelper()
								.execSQL(
										"UPDATE person SET address_id=? WHERE address_id=?",
										new String[] {
												newID + "",
												(Long) item.get(0)[0] + "" });

						getDbHelper().execSQL(
								"DELETE FROM synchronization WHERE id=?",
								new String[] { data.getId() + "" });
					} else {
						throw new GoOfflineException();
					}
				} else {
					// SetaddressSpecific answers with an Integer; only a positive value clears the
					// sync row, and anything else aborts.
					Integer res = (Integer) callAndEncode("SetaddressSpecific", r);
					if (res != null && res > 0) {
						getDbHelper().execSQL(
								"DELETE FROM synchronization WHERE id=?",
								new String[] { data.getId() + "" });
					} else {
						throw new GoOfflineException();
					}
				}
			}

			// Update address start point
			setProgress(++actSyncSize, syncSize,
					"Synchronize address_start_point UPDATEs");

			// Start point changes are always sent as updates; there is no insert path for start
			// points.
			result = getDbHelper()
					.selectOpenAndCloseWithTableNames(
							sql,
							new String[] {
									"address_start_point",
									SQLEventTypes.UPDATE.ordinal() + "" },
							new String[] { "int", "text", "long", "long",
									"int", "text" });
			for (int i = 0; i < result.size(); i++) {
				setProgress(++actSyncSize, syncSize,
						"Synchronize address_start_point UPDATEs");

				SyncBase.SyncData data = new SyncData(result.get(i));

				// The 21 columns read here feed createAddressStartPoint, which reads indexes 0 to
				// 20.
				List<Object[]> item = getDbHelper()
						.selectOpenAndClose(
								"SELECT id, "
										+ "country, "
										+ "region, "
										+ "settlement, "
										+ "postal_code, "
										+ "street, "
										+ "house_number, "
										+ "floor, "
										+ "door_number, "
										+ "lat, "
										+ "lon, "
										+ "project_id, "
										+ "psu, "
										+ "user_uploader, "
										+ "isadditional, "
										+ "is_closed, "
										+ "address_count_from_this, "
										+ "description, "
										+ "last_created_address, "
										+ "min_count_of_succesful_task, "
										+ "settlement_type "
										+ "FROM address_start_point WHERE id=?",
								new String[] { data.getElement_id() + "" },
								new String[] { "long", "text", "text", "text",
										"text", "text", "text", "text", "text",
										"double", "double", "int", "int",
										"int", "int", "int", "int", "text",
										"long", "int", "text", "int" });

				// create start point object
				AddressStartPoint r = createAddressStartPoint(item.get(0));

				Integer res = (Integer) callAndEncode("SetaddressStartPoints", r);
				if (res != null && res > 0) {
					getDbHelper().execSQL(
							"DELETE FROM synchronization WHERE id=?",
							new String[] { data.getId() + "" });
				} else {
					throw new GoOfflineException();
				}
			}

			// update tasks

			result = getDbHelper()
					.selectOpenAndCloseWithTableNames(
							sql,
							new String[] { "tasks",
									SQLEventTypes.UPDATE.ordinal() + "" },
							new String[] { "int", "text", "long", "long",
									"int", "text" });

			// Updates of plain and child tasks are merged into one list and handled by the same
			// code.
			List<HashMap<String, Object>> result2 = getDbHelper()
					.selectOpenAndCloseWithTableNames(
							sql,
							new String[] { "tasks_with_parent",
									SQLEventTypes.UPDATE.ordinal() + "" },
							new String[] { "int", "text", "long", "long",
									"int", "text" });
			result.addAll(result2);

			for (int i = 0; i < result.size(); i++) {
				setProgress(++actSyncSize, syncSize,
						"Synchronize tasks UPDATEs");

				SyncBase.SyncData data = new SyncData(result.get(i));

				List<Object[]> item = getDbHelper()
						.selectOpenAndClose(
								"SELECT id, "
										+ "address_id, "
										+ "phone_number, "
										+ "phone_number_2, "
										+ "phone_access_code, "
										+ "fax, "
										+ "fax2, "
										+ "email, "
										+ "appointment, "
										+ "resp_first_name, "
										+ "resp_last_name, "
										+ "resp_middle_name, "
										+ "resp_gender, "
										+ "resp_age, "
										+ "resp_household, "
										+ "resp_other, "
										+ "resp_language, "
										+ "is_closed, "
										+ "project_id, "
										+ "user_creator, "
										+ "try_count, "
										+ "successfull, "
										+ "last_visibled_qi_id, "
										+ "parent_task, "
										+ "person_count_in_household, "
										+ "company_name, "
										+ "duns_number, "
										+ "p_sic_code, "
										+ "year_started, "
										+ "turnover, "
										+ "ceo_full_name, "
										+ "ceo_position, "
										+ "ref_phone, "
										+ "ref_name, "
										+ "ref_pos, "
										+ "cont_name, "
										+ "cont_phone, "
										+ "cont_email, "
										+ "questions_history "
										+ "FROM tasks WHERE id=?",
								new String[] { data.getElement_id() + "" },
								new String[] { "long", "long", "text", "text",
										"text", "text", "text", "text", "text",
										"text", "text", "text", "int", "int",
										"int", "text", "text", "int", "int",
										"int", "int", "int", "long", "long",
										"int", "text", "int", "text", "int",
										"int", "text", "text", "text", "text",
										"text", "text", "text", "text", "text" });

				// create task object
				Task r = createTask(item.get(0));

				// check out if id >0 edit on server, else inser
				if (r.getId() < 0) {
					// if tasks is inserted in the auto tasks plugin
					// prevent duplication and find local task in server
					@SuppressWarnings("unchecked")
					ArrayList<Long> tasksIdsOnServer = (ArrayList<Long>) callAndEncode(
							"GetAllTaskIdsByUserAndProjectId", r.getProjectId(),
							getActUser().getId());
					// Before a task with a negative local id is inserted, the server's tasks for
					// its project and user are scanned for one with the same address id, phone
					// number, first and last name, and age.
					boolean wasOnTheServer = false;
					if (tasksIdsOnServer != null && tasksIdsOnServer.size() > 0) {
						@SuppressWarnings("unchecked")
						ArrayList<Task> tasks = (ArrayList<Task>) callAndEncode(
								"GetAllTaskByIds", tasksIdsOnServer);
						if (tasks != null) {
							for (Task sT : tasks) {
								if (sT.getAddressId() != null
										&& sT.getAddressId().equals(r.getAddressId())
										&& sT.getPhoneNumber() != null
										&& sT.getPhoneNumber().equals(r.getPhoneNumber())
										&& sT.getRespFirstName() != null
										&& sT.getRespFirstName().equals(r.getRespFirstName())
										&& sT.getRespLastName() != null
										&& sT.getRespLastName().equals(r.getRespLastName())
										&& sT.getRespAge() != null
										&& sT.getRespAge().equals(r.getRespAge())
										&& sT.getPhoneNumber() != null
										&& sT.getPhoneNumber().equals(r.getPhoneNumber())) {
									// When a matching task is found, no insert is made and this
									// sync row is kept.
									wasOnTheServer = true;
									break;
								}
							}
						}
					}

					if (!wasOnTheServer) {
						Long newID = (Long) callAndEncode("InsertTask", r);
						// if insert succesful then change id in local database
						if (newID != null && newID > 0) {

							getDbHelper()
									.execSQL(
											"UPDATE response SET task_id=? WHERE task_id=?",
											new String[] {
													newID + "",
													(Long) item.get(0)[0] + "" });

							getDbHelper().execSQL(
									"UPDATE tasks SET id=? WHERE id=?",
									new String[] { newID + "",
											(Long) item.get(0)[0] + "" });
							getDbHelper()
									.execSQL(
											"UPDATE tasks_trying SET task_id=? WHERE task_id=?",
											new String[] {
													newID + "",
													(Long) item.get(0)[0] + "" });

							getDbHelper()
									.execSQL(
											"UPDATE synchronization SET element_id2=? WHERE table_name='response' AND element_id2=?",
											new String[] {
													newID + "",
													(Long) item.get(0)[0] + "" });
							getDbHelper().execSQL(
									"DELETE FROM synchronization WHERE id=?",
									new String[] { data.getId() + "" });

						} else {
							throw new GoOfflineException();
						}
					}
				} else {
					// Tasks with a positive id are sent with SetTask; only a positive answer
					// clears the row.
					Integer res = (Integer) callAndEncode("SetTask", r);
					if (res != null && res > 0) {
						getDbHelper().execSQL(
								"DELETE FROM synchronization WHERE id=?",
								new String[] { data.getId() + "" });
					} else {
						throw new GoOfflineException();
					}
				}
			}

			// deleted response
			setProgress(++actSyncSize, syncSize,
					"Synchronize deleted response");
			result = getDbHelper()
					.selectOpenAndCloseWithTableNames(
							sql,
							new String[] { "response",
									SQLEventTypes.DELETE.ordinal() + "" },
							new String[] { "int", "text", "long", "long",
									"int", "text" });

			// create stack which for every task id have a stack contain response
			// wich we must delete
			Stack<SortableKeyPair> responsesIDToDelete = new Stack<SortableKeyPair>();
			// Each pending delete becomes a pair of task id (from element_id2) and response id
			// (from element_id).
			for (int i = 0; i < result.size(); i++) {
				SyncData data = new SyncData(result.get(i));
				responsesIDToDelete.push(new SortableKeyPair(new Long[] {
						data.getElement_id2(), data.getElement_id() }));
			}
			// then sort items in responsesIDToDelete collection
			Collections.sort(responsesIDToDelete);

			// The pairs are sorted by ascending task id and pop takes from the end, so batches
			// come out in descending task id order. For example, pairs (5,10), (7,11) and (7,12)
			// give a first batch for task 7 with responses 12 and 11, then a batch for task 5 with
			// response 10.
			while (!responsesIDToDelete.empty()) {
				ArrayList<SortableKeyPair> idsPair = new ArrayList<SortableKeyPair>();

				// get every id for task which contain every responses for
				// delete
				while (!responsesIDToDelete.empty()) {
					// The first pair always starts a batch; further pairs join only while their
					// task id matches the first one.
					if (idsPair.size() <= 0) {
						idsPair.add(responsesIDToDelete.pop());
					} else if (responsesIDToDelete.peek().getValue()[0].longValue() == idsPair
							.get(0).getValue()[0].longValue()) {
						idsPair.add(responsesIDToDelete.pop());
					} else {
						break;
					}
				}
				// and collect responses ids
				ArrayList<Long> idsToDelete = new ArrayList<Long>();
				for (SortableKeyPair pair : idsPair) {
					idsToDelete.add(pair.getValue()[1]);
				}
				// and delete responses for task
				if (idsToDelete.size() > 0) {
					long taskID = idsPair.get(0).getValue()[0];

					Integer res = (Integer) callAndEncode(
							"DeleteResponseByIdsAndTask", idsToDelete, taskID);
					// A positive answer deletes exactly the sync rows for this task and these
					// response ids; anything else aborts the upload.
					if (res != null && res > 0) {
						// delete all processed rows from
						// synchronizations table
						getDbHelper()
								.execSQL(
										"DELETE FROM synchronization "
												+ "WHERE table_name=? AND element_id2=? AND element_id IN("
												+ convertArrayListToSQLInStatement(idsToDelete)
												+ ")",
										new String[] { "response",
												taskID + "" });
					} else {
						throw new GoOfflineException();
					}
				}
			}

			// Upload responses
			setProgress(++actSyncSize, syncSize,
					"Synchronize upload response");

			// Response inserts are read and sent as one batch. A sync row whose response row is
			// gone is skipped, which keeps responses and responseSyncIDs aligned by index.
			result = getDbHelper()
					.selectOpenAndCloseWithTableNames(
							sql,
							new String[] { "response",
									SQLEventTypes.INSERT.ordinal() + "" },
							new String[] { "int", "text", "long", "long",
									"int", "text" });

			ArrayList<Response> responses = new ArrayList<Response>();
			ArrayList<Integer> responseSyncIDs = new ArrayList<Integer>();
			for (int i = 0; i < result.size(); i++) {
				SyncBase.SyncData data = new SyncData(result.get(i));

				List<Object[]> item = getDbHelper()
						.selectOpenAndClose(
								"SELECT id, project_id, q_id, qi_id, ri_id, task_id, user_id, `value`, isAudioVideo, act_time FROM response WHERE id=?",
								new String[] { data.getElement_id() + "" },
								new String[] { "long", "int", "int", "long",
										"long", "long", "int", "text", "int",
										"text" });

				// create response object
				if (item.size() > 0) {
					responseSyncIDs.add(data.getId());
					Response r = createResponse(item.get(0));

					responses.add(r);
				}
			}

			boolean allResponsesUploaded = true;
			// if record more than 0
			if (responses.size() > 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Long> insertResults = (ArrayList<Long>) callAndEncode(
						"InsertResponseMore", responses);
				// Results are matched to responses by index. A non-positive id leaves that
				// response pending and makes the method throw after the loop.
				if (insertResults != null) {
					// find result in database
					for (int i = 0; i < insertResults.size(); i++) {
						Long newID = insertResults.get(i);
						Long oldID = responses.get(i).getId();
						if (newID != null && newID > 0) {
							getDbHelper()
									.execSQL(
											"UPDATE response SET id=? WHERE id=?",
											new String[] { newID + "",
													oldID + "" });
							getDbHelper().execSQL(
									"DELETE FROM synchronization WHERE id=?",
									new String[] { responseSyncIDs.get(i) + "" });

							// The audio file of an audio response is renamed from <old id>.amr to
							// unsynchronized_<new id>.amr, e.g. -15.amr becomes
							// unsynchronized_982.amr, which queues it for the audio upload below.
							// getId still returns the old local id at this point.
							if (responses.get(i).getIsAudioVideo() == 1) {
								try {
									File f = new File(
											GeoIndexMediaController.getInstance()
													.getRootAudioFolder()
													+ responses.get(i).getId()
													+ ".amr");
									if (f.exists()) {
										f.renameTo(new File(
												GeoIndexMediaController
														.getInstance()
														.getRootAudioFolder()
														+ "unsynchronized_"
														+ newID + ".amr"));
									}
								} catch (Exception e) {

								}
							}
						} else {
							allResponsesUploaded = false;
						}
					}
				}
			}
			if (!allResponsesUploaded)
				throw new GoOfflineException();
			// ***************************
			// insert tasks_trying
			result = getDbHelper()
					.selectOpenAndCloseWithTableNames(
							sql,
							new String[] { "tasks_trying",
									SQLEventTypes.INSERT.ordinal() + "" },
							new String[] { "int", "text", "long", "long",
									"int", "text" });

			for (int i = 0; i < result.size(); i++) {
				setProgress(++actSyncSize, syncSize,
						"Synchronize tasks_trying INSERTs");

				SyncBase.SyncData data = new SyncData(result.get(i));

				List<Object[]> item = getDbHelper()
						.selectOpenAndClose(
								"SELECT id, task_id, trying_date, contact_sheet_item_id, contact_sheet_value, qr_id, user_id FROM tasks_trying WHERE id=?",
								new String[] { data.getElement_id() + "" },
								new String[] { "long", "long", "text", "int",
										"int", "long", "int" });

				// create task trying object
				TaskTrying r = createTaskTrying(item.get(0));
				// InsertTaskTrying returns the attempt's server id; the local row is renumbered
				// and its interview zip is renamed with the unsynchronized_ prefix for the upload
				// below.
				Long newID = (Long) callAndEncode("InsertTaskTrying", r);
				if (newID != null && newID > 0) {
					// set to local database
					getDbHelper().execSQL(
							"UPDATE tasks_trying SET id=? WHERE id=?",
							new String[] { newID + "",
									(Long) item.get(0)[0] + "" });

					getDbHelper().execSQL(
							"DELETE FROM synchronization WHERE id=?",
							new String[] { data.getId() + "" });

					// if exist Audio recorder interview animation
					File f = new File(InterviewMediaRecorder.getInstance(null).rootAudioFolder
							+ (Long) item.get(0)[0] + ".zip");
					if (f.exists()) {
						f.renameTo(new File(InterviewMediaRecorder
								.getInstance(null).rootAudioFolder
								+ "unsynchronized_" + newID + ".zip"));
					}
				} else {
					throw new GoOfflineException();
				}
			}

			// upload the unsynchronized audio files
			File[] unsynchronizedFileList = getUnsynchronizedAudioFileList();
			// Each pending audio file adds one progress step.
			syncSize += unsynchronizedFileList.length;
			for (File f : unsynchronizedFileList) {
				setProgress(++actSyncSize, syncSize, "Synchronize audios");

				// Get the size of the file
				long length = f.length();
				// The loop reads until the buffer is full or the stream ends; only a complete read
				// is uploaded.
				byte[] bytes = new byte[(int) length];
				int offset = 0;
				int numRead = 0;

				try (InputStream is = new FileInputStream(f)) {
					while (offset < bytes.length
							&& (numRead = is.read(bytes, offset, bytes.length
									- offset)) >= 0) {
						offset += numRead;
					}

					if (offset == bytes.length) {
						// The response id comes from the file name, e.g. unsynchronized_982.amr
						// gives 982.
						Long id = new Long(f.getName().replace(
								"unsynchronized_", "").replace(".amr", ""));
						Integer saveResult = (Integer) callAndEncode(
								"SaveAudioVideoFile", bytes, id, new Integer(1));
						// Only a result of 1 counts as saved. The prefix is then dropped from the
						// name so the file isn't sent again; otherwise it stays queued for the
						// next run.
						if (saveResult != null && saveResult.intValue() == 1) {
							f.renameTo(new File(GeoIndexMediaController
									.getInstance().getRootAudioFolder()
									+ f.getName().replace("unsynchronized_", "")));
						}
					}

				} catch (IOException e) {
					Log.e("geoindex", e.toString(), e);
				}
			}

			// upload the unsynchronized interview recordings
			unsynchronizedFileList = getUnsynchronizedInterviewAudioFileList();
			syncSize += unsynchronizedFileList.length;
			for (File f : unsynchronizedFileList) {
				setProgress(++actSyncSize, syncSize,
						"Synchronize interview audios");

				// Get the size of the file
				long length = f.length();
				byte[] bytes = new byte[(int) length];
				int offset = 0;
				int numRead = 0;

				try (InputStream is = new FileInputStream(f)) {
					while (offset < bytes.length
							&& (numRead = is.read(bytes, offset, bytes.length
									- offset)) >= 0) {
						offset += numRead;
					}

					if (offset == bytes.length) {
						// The file name holds the attempt id. The task and its project are looked
						// up locally, so those rows must still exist when the file is sent.
						Long taskTryingId = new Long(f.getName().replace(
								"unsynchronized_", "").replace(".zip", ""));

						Long taskId = getDbHelper().getIDLong(
								"SELECT task_id FROM tasks_trying WHERE id = ? ",
								new String[] { taskTryingId + "" });
						Integer projectId = getDbHelper().getID(
								"SELECT project_id FROM tasks WHERE id = ? ",
								new String[] { taskId + "" });

						Integer saveResult = (Integer) callAndEncode(
								"SaveInterview", bytes, getActUser().getId(),
								taskId, projectId, taskTryingId);
						if (saveResult != null && saveResult.intValue() == 1) {

							// Saved interview zips are deleted, while saved response audio is
							// renamed.
							f.delete();
						}
					}

				} catch (IOException e) {
					Log.e("geoindex", e.toString(), e);
				}
			}
		}
		regenerateUserAddressesAndStartPoints();
	}

	/**
	 * download all audio files from webserver based on the outer_ids list
	 * 
	 * @param args
	 * @throws InvalidSessionException
	 */
	public void getAudioFilesByIds(ArrayList<Long> args)
			throws InvalidSessionException {
		// for every database sync, we must check out synchronization mode
		if (getSyncState() == SyncState.ONLINE_MODE) {
			// Downloads one zip with the audio files for the given ids and unpacks it into the
			// root audio folder. Only GoOfflineException is handled, by switching to offline mode;
			// InvalidSessionException reaches the caller, and errors while unpacking are logged.
			if (args != null && args.size() > 0) {
				try {
					byte[] zipContent = (byte[]) callAndEncode(
							"GetAudioVideoFilesByIds", args, new Integer(1));
					if (zipContent != null && zipContent.length > 0) {
						File f = new File(GeoIndexMediaController.getInstance()
								.getRootAudioFolder()
								+ "temp_folder"
								+ File.separator);
						// delete removes the temp folder only when it is empty; mkdirs then makes
						// sure it exists before the zip is written into it.
						f.delete();
						if (!f.exists()) {
							f.mkdirs();
						}

						File audiosZip = new File(
								GeoIndexMediaController.getInstance()
										.getRootAudioFolder()
										+ "temp_folder"
										+ File.separator
										+ "audios.zip");
						File audios2Zip = new File(
								GeoIndexMediaController.getInstance()
										.getRootAudioFolder()
										+ "temp_folder"
										+ File.separator
										+ "audios2.zip");
						try {

							FileOutputStream fos = new FileOutputStream(audiosZip.getAbsolutePath());
							fos.write(zipContent);
							fos.close();
							// and deCompress
							ZipFile zipFile = new ZipFile(audiosZip.getAbsolutePath());
							for (Enumeration<? extends ZipEntry> e = zipFile
									.entries(); e.hasMoreElements();) {
								ZipEntry entry = e.nextElement();
								// Entries whose resolved path would leave the root audio folder
								// are logged and skipped, as in the resource download.
								if (!isInsideFolder(GeoIndexMediaController
										.getInstance().getRootAudioFolder(),
										entry.getName())) {
									Log.w("geoindex", "Skipping zip entry outside folder: "
											+ entry.getName());
									continue;
								}
								InputStream in = zipFile.getInputStream(entry);

								BufferedOutputStream out = new BufferedOutputStream(
										new FileOutputStream(
												GeoIndexMediaController
														.getInstance()
														.getRootAudioFolder()
														+ entry.getName()));
								byte[] buffer = new byte[1024];
								while (true) {
									int len;
									len = in.read(buffer);
									if (len < 0) {
										break;
									}
									out.write(buffer, 0, len);
								}
								in.close();
								out.close();
							}

							zipFile.close();
						} catch (Exception ex) {
							Log.e("geoindex", ex.toString(), ex);
						}

						Log.i("geoindex", "Compare: " + audiosZip.compareTo(audios2Zip));

					}
				} catch (GoOfflineException e) {
					setSyncState(SyncState.OFFLINE_MODE);
				}
			}
		}
	}

	/**
	 * 
	 * @return AudioFilelist, with fileName Prefix: unsynchronized_
	 */
	private File[] getUnsynchronizedAudioFileList() {
		File f = new File(GeoIndexMediaController.getInstance()
				.getRootAudioFolder());
		// Lists the files whose names start with unsynchronized_, the prefix given to files
		// waiting for upload.
		return f.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return (filename.indexOf("unsynchronized_") == 0);
			}
		});
	}

	/**
	 * 
	 * @return AudioFilelist, with fileName Prefix: unsynchronized_
	 */
	private File[] getUnsynchronizedInterviewAudioFileList() {
		// Same filter, applied to the interview recorder's audio folder.
		File f = new File(InterviewMediaRecorder.getInstance(null).rootAudioFolder);
		return f.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return (filename.indexOf("unsynchronized_") == 0);
			}
		});
	}

	private Response createResponse(Object[] item) {
		// Builds a Response from a row of the 10-column response SELECT. The index order (id,
		// project, questionnaire, question, response item, task, user, value, audio flag, time)
		// must match that query.
		Response r = new Response();
		r.setId((Long) item[0]);
		r.setProject_id((Integer) item[1]);
		r.setQ_Id((Integer) item[2]);
		r.setQiId((Long) item[3]);
		r.setRiItemId((Long) item[4]);
		r.setTaskId((Long) item[5]);
		r.setUserId((Integer) item[6]);
		r.setValue((String) item[7]);
		r.setIsAudioVideo((Integer) item[8]);

		// A missing or malformed act_time leaves the field unset instead of failing the upload.
		try {
			r.setAct_time(GeoxUtils.iso8601FormatGMT
					.parse((String) item[9]));
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * Convert <ArrayList?> to static sql in statement.
	 * 
	 * @param list
	 * @return
	 */
	private String convertArrayListToSQLInStatement(ArrayList<?> list) {
		// Joins the values with commas for an inline IN list, e.g. [3, 7, 9] gives "3,7,9"; null
		// or empty input gives an empty string. Values are written with toString and not quoted,
		// so the list is meant for numeric ids.
		if (list == null || list.size() == 0)
			return "";
		else {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				buffer.append(list.get(i));
				if (i < list.size() - 1) {
					buffer.append(',');
				}
			}
			return buffer.toString();
		}
	}

	/**
	 * Checks that the file made of the given folder prefix and entry name
	 * stays inside the folder that the prefix denotes.
	 */
	private static boolean isInsideFolder(String baseFolder, String entryName)
			throws IOException {
		// Gets the folder from baseFolder plus a dummy name, which expects baseFolder to end with
		// a separator: base/ plus x has parent base.
		String base = new File(baseFolder + "x").getAbsoluteFile()
				.getParentFile().getCanonicalPath();
		// Canonical paths resolve . and .., so an entry named ../a resolves above the folder and
		// fails the prefix test.
		String target = new File(baseFolder + entryName).getCanonicalPath();
		// A separator is appended to the prefix so that a sibling folder whose name merely starts
		// with the same text, such as baseX next to base, doesn't pass.
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.startsWith(prefix);
	}

	private Person createPerson(Object[] item) {
		// Index order matches SELECT id, age, gender, address_id in the person upload.
		Person r = new Person();
		r.setId((Long) item[0]);
		r.setAge((Integer) item[1]);
		r.setGender((Integer) item[2]);
		r.setAddressId((Long) item[3]);
		return r;
	}

	private TaskTrying createTaskTrying(Object[] item) {
		// Index order follows the tasks_trying upload SELECT; a trying_date that fails to parse
		// leaves the date unset.
		TaskTrying r = new TaskTrying();
		r.setId((Long) item[0]);
		r.setTaskId((Long) item[1]);

		try {
			r.setTryingDate(GeoxUtils.iso8601FormatGMT
					.parse((String) item[2]));
		} catch (Exception e) {
		}
		r.setCsItemId((Integer) item[3]);
		r.setCsItemValue((Integer) item[4]);
		r.setQrId((Long) item[5]);
		r.setUserId((Integer) item[6]);
		return r;
	}

	private Task createTask(Object[] item) {
		// Reads the 39 task columns by index. The order here, the column lists and the type arrays
		// of the three task SELECTs must change together.
		Task t = new Task();
		t.setId((Long) item[0]);
		t.setAddressId((Long) item[1]);
		t.setPhoneNumber((String) item[2]);
		t.setPhone_number_2((String) item[3]);
		t.setPhone_access_code((String) item[4]);
		t.setFax((String) item[5]);
		t.setFax2((String) item[6]);
		t.setEmail((String) item[7]);

		// An appointment that is null or fails to parse leaves the field unset.
		try {
			t.setAppointment(GeoxUtils.iso8601FormatGMT
					.parse((String) item[8]));
		} catch (Exception e) {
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

	private AddressSpecific createAddressSpecific(Object[] item) {
		// Reads the 29 address columns by index; group_id arrives as a Float because the SELECT
		// decodes it as float.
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

	private AddressStartPoint createAddressStartPoint(Object[] item) {
		// Reads indexes 0 to 20 of the start point SELECT; uploaded start points get no flat
		// number.
		AddressStartPoint r = new AddressStartPoint();
		r.setId((Long) item[0]);
		r.setCountry((String) item[1]);
		r.setRegion((String) item[2]);
		r.setSettlement((String) item[3]);
		r.setPostalCode((String) item[4]);
		r.setStreet((String) item[5]);
		r.setHouseNumber((String) item[6]);
		r.setFloor((String) item[7]);
		r.setDoorNumber((String) item[8]);
		r.setLat((Double) item[9]);
		r.setLon((Double) item[10]);
		r.setProjectId((Integer) item[11]);
		r.setPsuId((Integer) item[12]);
		r.setUserUploaderId((Integer) item[13]);
		r.setIsAdditional((Integer) item[14]);
		r.setIsClosed((Integer) item[15]);
		r.setAddressCountFromThis((Integer) item[16]);
		r.setDesc((String) item[17]);
		r.setLastCreatedAddress((Long) item[18]);
		r.setMinCountOfSuccesfulTask((Integer) item[19]);
		r.setSettlementType((String) item[20]);
		return r;
	}

	private QuestionersRoute createQuestionersRoute(Object[] item) {
		// lat and lon come from IFNULL(..., 0) in the route SELECT, so they are 0 rather than null
		// when unset; gps_time is parsed and left unset on failure.
		QuestionersRoute r = new QuestionersRoute();
		r.setId((Long) item[0]);
		r.setLat((Double) item[1]);
		r.setLon((Double) item[2]);
		r.setAccuracy((Double) item[3]);
		try {
			r.setGpsTime(GeoxUtils.iso8601FormatGMT
					.parse((String) item[4]));
		} catch (Exception e) {
		}
		r.setGpsProvider((String) item[5]);
		r.setUserId((Integer) item[6]);
		return r;
	}

	private QuotaDef createQuotaDef(Object[] item) {
		QuotaDef q = new QuotaDef();
		q.setId((Integer) item[0]);
		q.setProjectId((Integer) item[1]);
		q.setPsuId((Integer) item[2]);
		q.setQ_Id((Integer) item[3]);
		q.setQuotaDef((String) item[4]);
		q.setQuotaName((String) item[5]);
		q.setJump((String) item[6]);
		q.setUserId((Integer) item[7]);
		return q;
	}

	@Override
	public boolean checkCanLogin(String username, String password) {
		// Login is allowed for the user whose name is stored in the geoindexuserdatas preferences,
		// or for anyone when no name is stored and no confirmed sync rows are pending. The
		// password argument isn't used here.
		Context baseContext = getDbHelper().getContext();

		String sharedUsername = baseContext.getSharedPreferences(
				"geoindexuserdatas", Context.MODE_PRIVATE).getString(
				"username", "");

		// count row of synchronization which is_confirmed is 1
		int syncTableSyze = getDbHelper().getID(
				"SELECT count(id) FROM synchronization WHERE is_confirmed=1 ORDER BY event_time, id",
				new String[] {});
		// For example, with "u1" stored, "u1" passes and "u2" fails; with no stored name and three
		// pending rows, a new user is refused.
		return username.equals(sharedUsername)
				|| (syncTableSyze == 0 && sharedUsername.length() == 0);
	}

	@Override
	public boolean checkCanDeleteUserDatas(String username, String password) {
		// Another user's data may be cleared only for a non-empty name that differs from the
		// stored one; the stored user's own name gives false.
		Context baseContext = getDbHelper()
				.getContext();
		String sharedUsername = baseContext.getSharedPreferences(
				"geoindexuserdatas", Context.MODE_PRIVATE).getString(
				"username", "");

		return username.length() > 0 && !username.equals(sharedUsername);
	}

	/**
	 * Contain long array for sorting according with first member
	 */
	private class SortableKeyPair implements Comparable<Object> {
		/**
		 * Holds a pair of task id and response id; only the first element takes part in ordering.
		 */
		private Long[] value = null;

		public SortableKeyPair(Long[] value) {
			this.value = value;

		}

		public void setValue(Long[] value) {
			this.value = value;
		}

		public Long[] getValue() {
			return value;
		}

		@Override
		public int compareTo(Object anotherObj) {
			// Orders by the first element alone. A null or empty array on either side, or an
			// object of another type, compares as equal, and Collections.sort keeps equal pairs in
			// their original relative order.
			int i = 0;
			if (anotherObj instanceof SortableKeyPair) {
				Long[] another = ((SortableKeyPair) anotherObj).getValue();
				if (another != null && another.length > 0 && value != null
						&& value.length > 0)
					i = value[0].compareTo(another[0]);
				else
					i = 0;
			}
			return i;
		}
	}
}
