/*
 * Drives one task through one questionnaire: it loads questions and response items from the local
 * database, renders the current question as HTML for a web-view viewer, checks the stored answers
 * before moving forward, and picks the next question from quota rules, jumps, question order and
 * preconditions. Navigation state is actQuestion plus the jumpHistory stack, which setScreen
 * writes into the task row as "version;id;id;..." and queues for sync. Conditions written as short
 * text expressions are turned into count subqueries by ConvertConditionToSql and evaluated by
 * CheckCondition; a condition holds when the query returns a positive number. Response deletions
 * go together with sync-table updates, and rows with positive ids get DELETE entries so the server
 * learns of them.
 */
package geox.geoindex.renderers;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import geox.geoindex.R;
import geox.geoindex.dialogs.ImageGallery;
import geox.geoindex.sync.Sync;
import geox.geoindex.sync.SyncBase;
import geox.geoindex.utils.DefinitionManager;
import geox.geoindex.utils.GeoxUtils;
import geox.geoindex.utils.LangManager;
import geox.geoindex.utils.media.GeoIndexMediaController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tables.Jump;
import tables.Precondition;
import tables.Questions;
import tables.QuotaDef;
import tables.ResponseItem;

/**
 * Holds the navigation state of a single task (actTaskId) in one questionnaire (q_id).
 * showActScreen casts the viewer to QuestionnaireViewer, so rendering needs a viewer that
 * implements that interface. setFirstScreen must run before next, prev, last or changeLang,
 * because they dereference actQuestion.
 */
public class QuestionnaireRendererWithWebView {
	/**
	 * Marker that checkNextIsAvailable puts into its result and that next() parses. Group 1
	 * captures a comma list of response item ids: "REGEX_SELECT_OTHER_RESPONSE(12,15,)" gives
	 * "12,15,". The non-greedy group stops at the first closing parenthesis.
	 */
	private static final String REGEX_SELECT_OTHER_RESPONSE = "REGEX_SELECT_OTHER_RESPONSE\\((.*?)\\)";
	/**
	 * Marker for the items of a select-other group that do have a value. The pattern above needs
	 * "(" right after its name, so it does not match this marker, and the two lists stay apart.
	 */
	private static final String REGEX_SELECT_OTHER_RESPONSE_SELECTED = "REGEX_SELECT_OTHER_RESPONSE_SELECTED\\((.*?)\\)";
	/**
	 * Longest side, in pixels, that getImageDrawableFromResource gives an inline image; larger
	 * images are scaled down proportionally.
	 */
	private static final int MAX_IMAGE_SIDE = 100;
	/**
	 * Question HTML names images relative to this folder on external storage; the constructor
	 * creates the folder when it is missing.
	 */
	public static final String rootQuestionnaireImageFolderPath = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "geoindex"
			+ File.separator
			+ "quesionnaireimages" + File.separator;
	/**
	 * Questionnaire id; response lookups, deletions and the order-based next-question query filter
	 * on it.
	 */
	public int q_id = 0;
	/**
	 * Task whose responses this instance reads, checks and deletes.
	 */
	public long actTaskId = 0;
	/**
	 * Read from the task row in the constructor; used for "addresses." conditions, address
	 * placeholders and set-field updates.
	 */
	public long actAddressId = 0;
	/**
	 * May be negative: project-level lookups (language, project settings) use Math.abs of it,
	 * while response queries use the raw value.
	 */
	public int actProject_id = 0;
	/**
	 * Question now on screen. setScreen sets it, and so do last and the rebuild loop in
	 * setFirstScreen, which assign it directly while walking forward without rendering.
	 */
	private Questions actQuestion = null;
	/**
	 * Visited question ids, the first question at the bottom. prev pops it, next pushes and trims
	 * it, and setScreen writes it to the task in bottom-to-top order.
	 */
	private Stack<Long> jumpHistory = null;
	private BaseViewer viewer = null;
	LangManager langManager = null;
	ArrayList<Long> allTaskID = null;
	/**
	 * Placeholder drawable for images that are missing, fail to decode or are skipped under low
	 * memory.
	 */
	private BitmapDrawable bitmapDrawableMissingimage = null;
	/**
	 * Icon used for the "board" image that htmlFormatter puts in place of each instruction block.
	 */
	private BitmapDrawable bitmapDrawableStatSysWarning = null;
	/**
	 * Stays "0" when the questionnaire description cannot be read; setFirstScreen restores a
	 * stored history only when the history's first token equals this value.
	 */
	private String actQuestionnaireVersion = "0";
	/**
	 * Filled by htmlFormatter just before Html.fromHtml, read by getter during that call, and
	 * cleared right after, so it holds images for one formatting call at a time.
	 */
	private HashMap<String, Drawable> precachedImages = new HashMap<String, Drawable>();
	
	/**
	 * Image source for Html.fromHtml in htmlFormatter. It returns the preloaded drawable for a
	 * src, or the missing-image placeholder when the src was not preloaded or the system reports
	 * low memory.
	 */
	private final Html.ImageGetter getter = new Html.ImageGetter() {

		public Drawable getDrawable(String source) {
			// Memory is checked again for each image, so a low-memory state that starts during
			// formatting switches the remaining images to the placeholder.
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) viewer.getContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			Drawable d = null;

			if (!mi.lowMemory) {
				d = precachedImages.get(source);

				if (d == null) {
					d = bitmapDrawableMissingimage;
				}
			} else {
				d = bitmapDrawableMissingimage;
			}
			
			return d;
		}

	};
	
	/**
	 * Long-press handler that offers an image gallery of a question: the view's tag is used when
	 * it is a Questions, otherwise actQuestion. Returning true consumes the long click.
	 */
	public View.OnLongClickListener onTextViewLongClickListenerForShowImages = new View.OnLongClickListener() {

		public boolean onLongClick(View v) {
			long actQuestionId = 0;

			if (v.getTag() != null && v.getTag() instanceof Questions) {
				actQuestionId = ((Questions)v.getTag()).getId();
			} else {
				actQuestionId = actQuestion.getId();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(viewer.getContext());
			// Final copy so the dialog's click listener, which runs later, can read the id.
			final long questionId = actQuestionId;
			builder.setMessage(R.string.select_action)
					.setTitle(R.string.confirm)
					.setCancelable(false)
					.setPositiveButton(
							viewer.getContext().getString(R.string.image_gallery),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									ArrayList<String[]> imagesSrc = new ArrayList<String[]>();

									try {
										// The question is reloaded by id, so its value passes
										// through createQuestion (translation, placeholder
										// expansion, precondition filtering) just as on screen.
										// get(0) throws when no row exists; the catch logs it and
										// the gallery opens with the images found so far, possibly
										// none.
										Questions nextQ = createQuestion(viewer.getSync()
												.getDbHelper()
												.selectOpenAndClose(
														"SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE `id`=?",
														new String[] { "" + questionId + "" },
														new String[] { "long", "int", "int", "text", "int", "int", "Long", "int", "int", "int", "text",
														"text", "text", "text", "int", "int", "text", "int" }).get(0));
										// Only self-closed tags of the form "<img ... />" are
										// found; group 1 is the attribute text between "<img" and
										// "/>".
										Pattern pattern = Pattern.compile("\\<img(.*?)/\\>");
										Matcher m = pattern.matcher(nextQ.getValue());

										while (m.find()) {
											String content = m.group(1).trim();
											String src = "";
											// Default caption when the tag has no alt attribute.
											String alt = "-";

											if (content.indexOf("src") >= 0) {
												// The value runs from the first double quote after
												// "src" to the next quote. For src="a.png" alt="Map"
												// this gives "a.png", which is then prefixed with
												// the image folder.
												int start = content.indexOf("\"", content.indexOf("src")) + 1;
												int end = content.indexOf("\"", start + 1);
												src = rootQuestionnaireImageFolderPath + content.substring(start, end);
											}

											if (content.indexOf("alt") >= 0) {
												int start = content.indexOf("\"", content.indexOf("alt")) + 1;
												int end = content.indexOf("\"", start + 1);
												alt = content.substring(start, end);
											}

											imagesSrc.add(new String[] { src, alt });
										}
									} catch (Exception ex) {
										Log.e("geoindex", ex.toString(), ex);
									}

									// Opens even when parsing failed, with whatever pairs were
									// collected.
									new ImageGallery(viewer.getContext(), null,
											imagesSrc).show();
								}
							})
					.setNegativeButton(viewer.getContext().getString(R.string.cancel),
							null);

			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
	};

	/**
	 * Reads the questionnaire version, stores the ids, looks up the task's address, sets up the
	 * response language, decodes the two placeholder images and loads the task ids used for quota
	 * counts. The viewer's Sync and database helper must be usable at this point.
	 */
	public QuestionnaireRendererWithWebView(BaseViewer viewer,
			int q_id, long actTaskId, int actProject_id, String resp_lang) {
		File rootQuestionnaireImageFolder = new File(rootQuestionnaireImageFolderPath);

		if (!rootQuestionnaireImageFolder.exists()) {
			rootQuestionnaireImageFolder.mkdirs();
		}
		
		try {
			// the first token of the questionnaire description is its version
			String desc = (String) viewer.getSync().getDbHelper().selectOpenAndClose("SELECT `desc` FROM questionnaire WHERE id = ?", new String[] {q_id + ""}).get(0)[0];
			// A null description or one with no token throws here; the catch leaves the version at
			// "0".
			StringTokenizer t = new StringTokenizer(desc, ";");
			actQuestionnaireVersion = t.nextToken();
		} catch (Exception e) {
			Log.i("geoindex",e.toString(), e);
		}
		
		this.viewer = viewer;
		this.q_id = q_id;
		this.actTaskId = actTaskId;
		this.actAddressId = viewer.getSync().getDbHelper().getIDLong("SELECT address_id FROM tasks WHERE id = ?", new String[]{actTaskId+""});
		this.actProject_id = actProject_id;
		this.jumpHistory = new Stack<Long>();
		// The requested language is used when LangManager accepts it; otherwise the project's
		// default_lang is loaded instead.
		langManager = new LangManager(viewer.getSync().getDbHelper(), resp_lang,
				Math.abs(actProject_id) + "");

		if (!langManager.isValidlang()) {
			String project_def_lang_id = viewer
					.getSync()
					.getDbHelper()
					.getID("SELECT default_lang FROM projects WHERE id = ?",
							new String[] { Math.abs(actProject_id) + "" }) + "";
			langManager.init(project_def_lang_id,
					Math.abs(actProject_id) + "");
		}

		// Both placeholders are decoded once and given bounds equal to their bitmap size, because
		// Html.fromHtml lays out image spans by the drawable's bounds.
		Bitmap bitmapMissingimage = BitmapFactory.decodeResource(viewer.getContext().getResources(), R.drawable.missingimage);
		bitmapDrawableMissingimage = new BitmapDrawable(viewer.getContext().getResources(), bitmapMissingimage);
		bitmapDrawableMissingimage.setBounds(0, 0, bitmapMissingimage.getWidth(), bitmapMissingimage.getHeight());
		Bitmap bitmapStatSysWarning = BitmapFactory.decodeResource(viewer.getContext().getResources(), android.R.drawable.stat_sys_warning);
		bitmapDrawableStatSysWarning = new BitmapDrawable(viewer.getContext().getResources(), bitmapStatSysWarning);
		bitmapDrawableStatSysWarning.setBounds(0, 0, bitmapStatSysWarning.getWidth(), bitmapStatSysWarning.getHeight());
		// Tasks counted by quota conditions: successful tasks of the project, plus tasks that have
		// responses in the project unless they are open or closed unsuccessfully. The outer
		// DISTINCT removes ids found by both parts.
		allTaskID = viewer.getSync().getDbHelper().getIDsLong(
			"SELECT DISTINCT ID FROM (" +
				"SELECT DISTINCT id FROM tasks WHERE successfull = 1 AND project_id = ? " +
				"UNION " +
				"SELECT DISTINCT task_id as id FROM response WHERE project_id = ? AND task_id NOT IN (" +
					"SELECT id FROM tasks WHERE (successfull = 0 AND is_closed = 1) OR (is_closed = 0)" +
				") " +
			") as RESULTS",
			new String[]{actProject_id+"", actProject_id+""}
		);
	}

	public Questions getActQuestion() {
		return actQuestion;
	}

	/**
	 * Switches the translation language and redraws the current question through setScreen, which
	 * also writes the history again; it needs actQuestion to be set.
	 */
	public void changeLang(String resp_lang) {
		langManager.init(resp_lang, Math.abs(actProject_id) + "");
		setScreen(actQuestion.getId());
	}

	/**
	 * Restores the task's last position when its stored history matches the current questionnaire
	 * version and database, and otherwise rebuilds the history by walking forward from the first
	 * question. It returns true in both cases.
	 */
	public boolean setFirstScreen() {
		long last_visibled_qi_id = viewer.getSync().getDbHelper()
			.getIDLong("SELECT last_visibled_qi_id FROM tasks WHERE id = ?", new String[]{actTaskId+""});
		// A positive first question id from the viewer overrides the first top-level question by
		// order. This lookup runs outside the try, so a questionnaire without top-level questions
		// makes get(0) throw to the caller.
		long firstQuestionID = viewer.getFirstQuestionId() > 0 ? viewer.getFirstQuestionId()
				: viewer.getSync()
				.getDbHelper()
				.getIDsLong(
						"SELECT id FROM `questions` WHERE `q_id`=? AND (`parent` IS NULL OR `parent` = 0) ORDER BY `order` LIMIT 1",
						new String[] { q_id + "" }).get(0);
		
		try {
			// stored history format: "<questionnaire version>;<question id>;<question id>;..."
			String questions_history = (String)viewer.getSync().getDbHelper().selectOpenAndClose("SELECT questions_history FROM tasks WHERE id = ?", new String[]{actTaskId+""}).get(0)[0];
			// A null history throws here and goes to the rebuild below.
			StringTokenizer t = new StringTokenizer(questions_history, ";");
			String taskQuestionnaireVersion = t.nextToken();
			
			if (taskQuestionnaireVersion != null && actQuestionnaireVersion != null && taskQuestionnaireVersion.equalsIgnoreCase(actQuestionnaireVersion)) {
				long nextID = Long.MIN_VALUE;
				ArrayList<Long> taskQuestionIds = new ArrayList<Long>();
				// Ids of all questions in the database, in every questionnaire.
				ArrayList<Long> availableQuestionIds = viewer.getSync().getDbHelper().getIDsLong("SELECT id FROM questions");
				
				while (t.hasMoreTokens()) {
					// A token that is not a number becomes Integer.MIN_VALUE, which is not in
					// availableQuestionIds, so the check below rejects the history. Each id is
					// pushed as it is read; the catch clears the stack if a check fails.
					nextID = GeoxUtils.toLong(t.nextToken(), Integer.MIN_VALUE);
					taskQuestionIds.add(nextID);
					jumpHistory.push(nextID);
				}
				
				taskQuestionIds.removeAll(availableQuestionIds);				
				
				// Every failed check throws so that the one catch block does the rebuild; the
				// messages only reach the log. For history "5;3;10;22" with last_visibled_qi_id 22
				// the screen goes to 22; with 14 instead, the rebuild runs.
				if (taskQuestionIds.size() > 0) {
					throw new Exception("Található olyan kérdésazonosító a history-ban, ami nem szerepel az adatbázisba. HIBA!");
				} else if (last_visibled_qi_id != nextID) {
					throw new Exception("Az utolsó kérdés azonosítója != a last_visibled_qi_id-vel ");
				} else {
					setScreen(last_visibled_qi_id);
				}

			} else {
				throw new Exception("A kérdőív azonosítója nem egyezik a task-nál tárolttal");
			}
		} catch(Exception ex) {
			// history unusable: rebuild it by walking forward from the first question
			jumpHistory.removeAllElements();
			Log.e("geoindex", ex.toString(), ex);
			// The first question is pushed and shown so that actQuestion is set, because
			// getNextQuestionID and checkNextIsAvailable both read it.
			jumpHistory.push(firstQuestionID);
			setScreen(firstQuestionID);
			long nextQuestionID = getNextQuestionID(actQuestion);
			long nextQId = firstQuestionID;
			
			// Walks forward while the last visited id is known and positive, a next question
			// exists and the target is not reached yet. Each step needs the current question to
			// pass validation. getNextQuestionID may delete responses of questions it skips or
			// jumps over.
			while (last_visibled_qi_id != firstQuestionID
					&& nextQuestionID > 0
					&& last_visibled_qi_id != nextQuestionID
					&& last_visibled_qi_id > 0) {
				String checkNextIsAvailable = checkNextIsAvailable();
				
				if (checkNextIsAvailable == null || checkNextIsAvailable.length() == 0) {
					// actQuestion is set directly, so nothing is rendered or written for the
					// questions passed on the way.
					actQuestion = createQuestion(viewer
							.getSync()
							.getDbHelper()
							.selectOpenAndClose(
									"SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE `id`=?",
									new String[] { "" + nextQuestionID + "" },
									new String[] { "long", "int", "int", "text", "int", "int", "Long", "int", "int", "int", "text", "text", "text", "text", "int", "int", "text", "int" }).get(0));
					
					if (!jumpHistory.contains(nextQuestionID)) {
						jumpHistory.push(nextQuestionID);
					}
					
					nextQId = nextQuestionID;
					nextQuestionID = getNextQuestionID(actQuestion);
					// Stops when the next id is already in the history, which ends a walk that
					// would otherwise cycle through jumps.
					if (jumpHistory.contains(nextQuestionID)){
						break;
					}
				} else {
					break;
				}
			}
			
			// The loop stops one step before the target because of its own condition; this lands
			// on the target.
			if (nextQuestionID == last_visibled_qi_id) {
				nextQId = nextQuestionID;
			}
			
			// A Long.MIN_VALUE result from the lookup is treated as no such question, so the walk
			// falls back to the first question.
			if (viewer.getSync().getDbHelper().getIDLong("SELECT id FROM questions WHERE id = ?", new String[]{nextQId + ""}) == Long.MIN_VALUE) {
				nextQId = firstQuestionID;
			}
			
			if (!jumpHistory.contains(nextQId)) {
				jumpHistory.push(nextQId);
			}
			
			// setScreen writes the rebuilt history and renders the final question.
			setScreen(nextQId);
		}
		
		return true;
	}

	public void setAllTaskID(ArrayList<Long> allTaskID) {
		this.allTaskID = allTaskID;
	}
	
	/**
	 * Reads every row of the table and inserts it again into the same table, with one bound
	 * placeholder per column of the row (the count comes from o.length).
	 */
	private void importDatabaseTableToMemory(String table) {
		List<Object[]> rows = viewer.getSync().getDbHelper().selectOpenAndClose("SELECT * FROM " + table);
		
		for (Object[] o : rows) {
			viewer.getSync().getDbHelper().execSQL("INSERT INTO " + table + " VALUES(" + GeoxUtils.repeatString("?, ", o.length - 1) + " ?)", o);
		}		
	}
	
	/**
	 * Unless this is a pre-person-selection questionnaire, writes the shown question and the
	 * history to the task and queues a task update for sync; then it reloads the question and
	 * renders it. Callers push questionID onto jumpHistory first when it should appear in the
	 * saved history. Version "5" with history [3,10,22] is saved as "5;3;10;22;"; the trailing
	 * semicolon adds no token for StringTokenizer.
	 */
	void setScreen(long questionID) {
		if (viewer.isPrePersonSelectionQuestionnaire() == false) {
			StringBuffer questions_history = new StringBuffer();
			questions_history.append(actQuestionnaireVersion + ";");
			
			// Stack iterates like Vector, from bottom to top, so the string runs from the first
			// question to the latest.
			for(Long historyID : jumpHistory) {
				questions_history.append(historyID + ";");
			}
			
			viewer.getSync().getDbHelper().execSQL(
				"UPDATE tasks SET last_visibled_qi_id = ?, questions_history = ? WHERE id = ?",
				new Object[]{questionID, questions_history, this.actTaskId});
			
			// Task updates go to "tasks_with_parent" when getCs_id is Integer.MIN_VALUE or this is
			// a pre-questionnaire, and to "tasks" otherwise.
			if (viewer.getCs_id() == Integer.MIN_VALUE || viewer.isPreQuestionnaire()) {
				viewer.getSync().insertSyncTable("tasks_with_parent", actTaskId, SyncBase.SQLEventTypes.UPDATE, true);
			} else {
				viewer.getSync().insertSyncTable("tasks", actTaskId, SyncBase.SQLEventTypes.UPDATE, true);
			}
		}
		
		// get(0) throws when the id has no row; callers pass ids read from the database or from
		// the history.
		actQuestion = createQuestion(viewer
				.getSync()
				.getDbHelper()
				.selectOpenAndClose(
						"SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE `id`=?",
						new String[] { "" + questionID + "" },
						new String[] { "long", "int", "int", "text", "int", "int", "Long", "int", "int", "int", "text",
						"text", "text", "text", "int", "int", "text", "int" }).get(0));
		showActScreen();
	}
	
	/**
	 * Shows actQuestion through the viewer; the native QuestionnaireRenderer overrides it.
	 */
	void showActScreen() {
		// Both branches build the same HTML; the cast needs the viewer to be a
		// QuestionnaireViewer, or a ClassCastException is thrown.
		if (actQuestion.getType() == 9) {
			String html = createScreenHTML(actQuestion, true);
			
			
			((QuestionnaireViewer) viewer).updateScreen(html, isPopupQuestion(actQuestion));
		} else {
			((QuestionnaireViewer) viewer).updateScreen(createScreenHTML(actQuestion, true), isPopupQuestion(actQuestion));
		}
		
	}
	
	/**
	 * Decided by the question's set-task definitions; any exception, including a null question or
	 * a failed query, gives false.
	 */
	public boolean isPopupQuestion(Questions q) {
		boolean isPopup = false;
		
		try {
			isPopup = DefinitionManager.isPopupQuestion(getSetTasksDef(q.getSetTask()));
		} catch(Exception ex) {
			isPopup = false;
		}
		
		return isPopup;
	}
	
	/**
	 * Turns question HTML into styled text for dialogs and TextViews: each <inst>...</inst>
	 * becomes an image with src "board", which the getter shows as the warning icon; <response
	 * .../> tags are removed; and referenced images are loaded before Html.fromHtml runs. "Pick
	 * <inst>hint</inst>" becomes "Pick <img src=\"board\" />".
	 */
	public CharSequence htmlFormatter(String source) {
		Pattern pattern = Pattern.compile("\\<inst\\>(.*?)\\</inst\\>");
		Matcher m = pattern.matcher(source);
		
		while(m.find()) {
			// The matcher reads the original string, so replacing in source does not disturb the
			// search; each found block is replaced wherever it occurs.
			source = source.replace(m.group(0), "<img src=\"board\" />");
			
		}

		m = Pattern.compile("\\<response(.*?)/\\>").matcher(source);
		
		while(m.find()) {
			source = source.replace(m.group(0), "");
		}
		
		try {
			m = Pattern.compile("\\<img(.*?)/\\>").matcher(source);

			while (m.find()) {
				String content = m.group(1).trim();
				
				if (content.indexOf("src") >= 0) {
					int start = content.indexOf("\"", content.indexOf("src")) + 1;
					int end = content.indexOf("\"", start + 1);
					String src = content.substring(start, end);

					// Images already cached are not loaded again; under low memory nothing is
					// cached, and the getter then returns the placeholder.
					if (!precachedImages.containsKey(src)) {
						ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
						ActivityManager activityManager = (ActivityManager)viewer.getContext().getSystemService(Context.ACTIVITY_SERVICE);
						activityManager.getMemoryInfo(mi);

						if (!mi.lowMemory) {
							precachedImages.put(src, getImageDrawableFromResource(src));
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("geoindex", ex.toString(), ex);
		}

		CharSequence ret = Html.fromHtml(source, this.getter, null);
		// Html.fromHtml calls the getter while it parses, so the cache can be emptied at once,
		// which keeps decoded images from staying in memory between calls.
		precachedImages.clear();
		return ret;
	}
	
	/**
	 * Parses a color string with Color.parseColor; a null or unparsable string gives the sentinel
	 * Integer.MIN_VALUE, which callers must test for before using the result.
	 */
	public int getColor(String color){
		int colorValue = Integer.MIN_VALUE;
		
		try {
			colorValue = Color.parseColor(color);
		} catch(Exception ex) {
			colorValue = Integer.MIN_VALUE;
		}
		
		return colorValue;
	}
	
	/**
	 * Returns the value of styleAttr from the last <response .../> tag that has it, or "" when
	 * none does. For <response color="#ff0000" /> and "color" it returns "#ff0000".
	 */
	public String getResponseStyle(String source, String styleAttr) {
		String ret = "";
		
		try {
			Pattern pattern = Pattern.compile("\\<response(.*?)/\\>");
			Matcher m = pattern.matcher(source);

			while (m.find()) {
				String content = m.group(1).trim();
				
				if (content.indexOf(styleAttr) >= 0) {
					int start = content.indexOf("\"", content.indexOf(styleAttr)) + 1;
					int end = content.indexOf("\"", start + 1);
					ret = content.substring(start, end);
				}
			}
		} catch (Exception ex) {
			Log.e("geoindex", ex.toString(), ex);
		}

		return ret;
	}
	
	/**
	 * "board" maps to the warning icon; a missing file or a decoding error maps to the
	 * missing-image placeholder.
	 */
	private Drawable getImageDrawableFromResource(String source) {
		Drawable ret = null;

		if (!source.equalsIgnoreCase("board")) {
			File f = new File(rootQuestionnaireImageFolderPath + source);
			
			if (f.exists() == true) {
				
				try {
					// The bitmap is decoded only to read its size; the drawable that is returned
					// is created separately from the same path.
					Bitmap b = BitmapFactory.decodeFile(rootQuestionnaireImageFolderPath + source);
					Drawable drawable = Drawable.createFromPath(rootQuestionnaireImageFolderPath + source);
					double originalWidth = b.getWidth();
					double originalHeight = b.getHeight();
					double scale = 1.0;
					
					// scale down so that the longer side fits MAX_IMAGE_SIDE
					if (originalWidth < originalHeight) {
						if (originalHeight > MAX_IMAGE_SIDE) {
							// Landscape example: 400x250 gives scale 4 and bounds 100x62 (250/4 =
							// 62.5, cut to 62). Portrait 80x300 gives scale 3 and 26x100. An image
							// within 100x100 keeps scale 1.
							scale = originalHeight / MAX_IMAGE_SIDE;
						}
					} else {
						if (originalWidth > MAX_IMAGE_SIDE) {
							scale = originalWidth / MAX_IMAGE_SIDE;
						}
					}
					
					drawable.setBounds(0, 0, (int)(b.getWidth() / scale), (int)(b.getHeight() / scale));
					ret = drawable;
				} catch(Exception ex) {
					Log.e("geoindex", ex.toString(), ex);
					ret = bitmapDrawableMissingimage;
				}
			} else {
				ret = bitmapDrawableMissingimage;
			}
		} else {
			ret = bitmapDrawableStatSysWarning;
		}
	
		return ret;
	}

	/**
	 * Makes each instruction block in the TextView clickable, showing its text in an alert. The
	 * text must already be displayed as by htmlFormatter, where every <inst> block shows as one
	 * image character.
	 */
	void setSpannables(TextView tv, String inputString) {
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		// <inst> tags are swapped for plain marker words before Html.fromHtml, which would drop
		// unknown tags, and restored afterwards, so the blocks can be found in the plain text.
		String s = Html.fromHtml(inputString.replace("<inst>", "EZ_AZ_INSTRUKCIO_ELEJEEEE").replace("</inst>", "EZ_AZ_INSTRUKCIO_VEGEEEE")).toString();
		s = s.replace("EZ_AZ_INSTRUKCIO_ELEJEEEE", "<inst>").replace("EZ_AZ_INSTRUKCIO_VEGEEEE", "</inst>");
		
		// The cast needs the TextView's text to be Spannable.
		Spannable spans = (Spannable) tv.getText();
		Pattern pattern = Pattern.compile("\\<inst\\>(.*?)\\</inst\\>");
		Matcher m = pattern.matcher(s);
		int characterCounter = 0;

		while (m.find()) {
			String title = m.group(1);
			characterCounter += m.end() - m.start();

			// Maps each block to its one-character position in the displayed text. For s =
			// "ab<inst>x</inst>cd<inst>y</inst>" the first block (start 2, length 14) gives
			// position 2; the counter becomes 13; the second (start 18) gives 18 - 27 + 14 = 5,
			// matching the display "ab?cd?".
			int position = m.start() - characterCounter + (m.end() - m.start());
			spans.setSpan(new ClickableSpanWithAlertText(title,
					viewer.getContext()), position, position + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			characterCounter--;
		}
	}
	
	/**
	 * Builds the screen HTML for a question. A grid sub-question (positive parent) becomes a
	 * question block plus a responses container wrapped in template_grid; a top-level question
	 * becomes a header wrapped in template_content. The question type picks the inputs: 0 text
	 * fields, 2 radios, 3 checkboxes, 4 nothing, 5 numeric fields, and 6/10/12 grids that recurse
	 * into their children. isVertical is only passed down.
	 */
	private String createScreenHTML(Questions actQuestion, boolean isVertical, ResponseItem... parentResponseItems) {
		StringBuffer buffer = new StringBuffer();
		
		if (actQuestion.getParent() != null && actQuestion.getParent() > 0) {
			buffer.append("<div class=\"grid_question\" >");
			buffer.append(actQuestion.getValue());
			buffer.append("</div>");
			buffer.append("<div id='" + actQuestion.getId() + "_responses' class='grid_responses' onclick='' >");
		} else {
			buffer.append("<header>");
			buffer.append(actQuestion.getValue());
			buffer.append("</header>");
		}
		
		ArrayList<ResponseItem> responseItems = getResponsesItemsForQuestion(actQuestion.getQ_id(), actQuestion.getId());

		// grid sub-questions without own response items inherit the parent's items
		if ((responseItems == null || responseItems.size() == 0) && parentResponseItems != null && parentResponseItems.length > 0) {
			responseItems = new ArrayList<ResponseItem>();
			
			for(ResponseItem i : parentResponseItems) {
				if (i != null) {
					ResponseItem r = new ResponseItem();
					r.setCheck(i.getCheck());
					r.setExclusive(i.getExclusive());
					r.setId(i.getId());
					r.setLabel(i.getLabel());
					r.setOrder(i.getOrder());
					r.setPrecondition(i.getPrecondition());
					r.setQ_id(i.getQ_id());
					// Each copy points its qi_id at this sub-question, so getResponseById reads
					// this sub-question's own answers and not the grid's.
					r.setQi_id(actQuestion.getId());
					r.setRotation(i.getRotation());
					r.setSetTask(i.getSetTask());
					r.setType(i.getType());
					r.setValue(i.getValue());
					r.setValueMax(i.getValueMax());
					r.setValueMin(i.getValueMin());
					responseItems.add(r);
				}
			}
		}
		
		if (actQuestion.getType() == 0) {
			for (ResponseItem item : responseItems) {
				// Element id "ri_<itemId>_<questionId>", for example "ri_55_12"; the question id
				// keeps ids unique when grid rows share the same items.
				String riId = "ri_" + item.getId() + "_" + actQuestion.getId();
				// Items of type 2 get a numeric input. Type 0 and type 5 questions render every
				// item without a visibility check.
				buffer.append(createEditText(riId, "" + actQuestion.getId(), item.getLabel(), getResponseById(item), (item.getType() == 2)));
			}			
		} else if(actQuestion.getType() == 2) {
			StringBuffer addEditTextWithButtonOpener = new StringBuffer();
			
			for (ResponseItem item : responseItems) {
				String riId = "ri_" + item.getId() + "_" + actQuestion.getId();
					
				// isResponseVisible deletes the stored answers of hidden items while it checks, so
				// rendering also clears answers that no longer apply.
				if (isResponseVisible(item, actQuestion)) {
					if (item.getType() == 1 || item.getType() == 2) {
						buffer.append(getRadioButtonWithEditText(riId, "" + actQuestion.getId(), item.getLabel(), getResponseById(item), getResponseById(item) != null, item.getType() == 2));
						// Items of types 1 and 2 get a companion field with id "ti_" + riId, and a
						// script call that shows or hides it is collected for the radio group's
						// change handler.
						addEditTextWithButtonOpener.append(" openOrHideInputWithRadioButton(" + riId + ", 'ti_" + riId + "' ); ");
					} else {
						buffer.append(getRadioButton(riId, "" + actQuestion.getId(), item.getLabel(), item.getValue(), getResponseById(item) != null));
					}					
				}
			}
			
			// One change handler on the radio group named by the question id runs all collected
			// show/hide calls; jQuery's $ comes from the page template.
			buffer.append(
				"	<script language='JavaScript'> " + 
				"				$(\"input[name='" + actQuestion.getId() + "']\").change(function(e){ " + addEditTextWithButtonOpener.toString() + " }); " + 
				"	</script>");
		} else if(actQuestion.getType() == 3) {
			StringBuffer addEditTextWithButtonOpener = new StringBuffer();
			
			for (ResponseItem item : responseItems) {
				String riId = "ri_" + item.getId() + "_" + actQuestion.getId();
					
				if (isResponseVisible(item, actQuestion)) {
					if (item.getType() == 1 || item.getType() == 2) {
						buffer.append(getCheckBoxWithEditText(riId, "" + actQuestion.getId(), item.getLabel(), getResponseById(item), getResponseById(item) != null, item.getType() == 2));
						// Checkboxes change independently, so each item with a companion field
						// gets its own change handler.
						addEditTextWithButtonOpener.append("$(\"input[id='" + riId + "']\").change(function(e){  openOrHideInputWithRadioButton(" + riId + ", 'ti_" + riId + "' );  }); ");
					} else {
						buffer.append(getCheckBox(riId, "" + actQuestion.getId(), item.getLabel(), item.getValue(), getResponseById(item) != null));
					}					
				}
			}
			
			buffer.append(
				"	<script language='JavaScript'> " + 
				addEditTextWithButtonOpener.toString() +
				"	</script>");

		} else if (actQuestion.getType() == 4) {
			// nothing to render for type 4
		} else if (actQuestion.getType() == 5) {
			for (ResponseItem item : responseItems) {
				String riId = "ri_" + item.getId() + "_" + actQuestion.getId();
				buffer.append(createEditText(riId, "" + actQuestion.getId(), item.getLabel(), getResponseById(item), true));
			}
		} else if (actQuestion.getType() == 6 || actQuestion.getType() == 10 || actQuestion.getType() == 12) {
			// The grid's own items are shared by children that have none; the children come from
			// selectChildQuestions, with rotated ones in random order after the rest.
			ArrayList<ResponseItem> gridResponseItems = getResponsesItemsForQuestion(actQuestion.getQ_id(), actQuestion.getId());
			ArrayList<Questions> childQuestions = new ArrayList<Questions>();
			List<Object[]> dbResult = selectChildQuestions(actQuestion.getId());
			
			for (Object[] o : dbResult) {
				childQuestions.add(createQuestion(o));
			}
			
			for (Questions q : childQuestions) {
				if (isQuestionVisible(q)){
					ArrayList<ResponseItem> responseItemsForQ = getResponsesItemsForQuestion(q.getQ_id(), q.getId());
					ArrayList<ResponseItem> responseItemsRotations = new ArrayList<ResponseItem>();
					ArrayList<ResponseItem> responseItemsNoRotations = new ArrayList<ResponseItem>();
					ArrayList<ResponseItem> responseItemsForQuestionUnshuffled = getResponsesItemsForQuestion(q.getQ_id(), q.getId());
					
					// Only a child without items of its own gets copies of the grid's items;
					// copies with rotation 1 are kept apart to be shuffled.
					if ((responseItemsForQuestionUnshuffled == null || responseItemsForQuestionUnshuffled.size() == 0) && 
						 (gridResponseItems != null && gridResponseItems.size() > 0)) {
						for(ResponseItem i : gridResponseItems) {
							if (i != null) {
								ResponseItem r = new ResponseItem();
								r.setCheck(i.getCheck());
								r.setExclusive(i.getExclusive());
								r.setId(i.getId());
								r.setLabel(i.getLabel());
								r.setOrder(i.getOrder());
								r.setPrecondition(i.getPrecondition());
								r.setQ_id(i.getQ_id());
								r.setQi_id(q.getId());
								r.setRotation(i.getRotation());
								r.setSetTask(i.getSetTask());
								r.setType(i.getType());
								r.setValue(i.getValue());
								r.setValueMax(i.getValueMax());
								r.setValueMin(i.getValueMin());
								
								if (i.getRotation() != null && i.getRotation() == 1){
									responseItemsRotations.add(r);
								} else {
									responseItemsNoRotations.add(r);
								}
							}
						}
					}
					
					// The shuffled rotated copies go before the fixed ones; when the child has its
					// own items both lists are empty and this adds nothing.
					Collections.shuffle(responseItemsRotations);
					responseItemsForQ.addAll(responseItemsRotations);
					responseItemsForQ.addAll(responseItemsNoRotations);
					ResponseItem[] gridResponseItemsArray = new ResponseItem[responseItemsForQ.size()];
					
					for (int i = 0; i < responseItemsForQ.size(); i++) {
						gridResponseItemsArray[i] = responseItemsForQ.get(i);
					}
					
					// Each visible child is rendered by the same method as a grid block, with the
					// combined item list passed as the inherited items.
					buffer.append(createScreenHTML(q, isVertical, gridResponseItemsArray));
				}
			}
		}
		
		String ret = "";
		
		if (actQuestion.getParent() != null && actQuestion.getParent() > 0) {
			buffer.append("</div>");
			// Empty, hidden results container for this row; the script opens or closes the row's
			// grid 100 ms later, after the page has had time to build its elements.
			buffer.append("<div id='" + actQuestion.getId() + "_results' class='grid_results' hidden='true' style='' >");
			buffer.append("</div>");
			buffer.append(
				"	<script language='JavaScript'> " +					
				"			setTimeout(function() { openOrHideGrid(" + actQuestion.getId() + ", null, true); }, 100); " + 
				"	</script>");
			
			// template_grid receives the row content and the row's question id.
			ret = viewer.getContext().getString(R.string.template_grid).
					replace("$GRID_CONTENT_PANE", buffer.toString()).
					replace("$GRID_ID", "" + actQuestion.getId());
			
			Log.i("geoindex", ret);
		} else {
			// template_content receives the content, the quoted please-select-one text, and the
			// grid script, which is the real open_or_hide_grid only for type 6; types 10 and 12
			// get the empty variant.
			ret = viewer.getContext().getString(R.string.template_content).
					replace("$CONTENT", buffer.toString()).
					replace("$REPLACE_PLEASE_SELECT_ONE_STRING", "'" + viewer.getContext().getString(R.string.please_select_one) + "'").
					replace("$OPEN_OR_HIDE_GRID_REPLACEMENT", viewer.getContext().getString((actQuestion.getType() == 6) ? R.string.open_or_hide_grid : R.string.open_or_hide_grid_empty));
		}
		
		return ret;
	}
	
	/**
	 * The stored answer is HTML-encoded so quotes in it cannot end the value attribute; a null or
	 * empty answer shows as an empty field.
	 */
	private String createEditText(String id, String questionID, String label, String value, boolean isNumeric) {
		return
				"<label for=\"" + id + "\">" + label + "</label>" +
				"<input placeholder='" + label + "' name='" + questionID + "' value='" + ((GeoxUtils.isNullOrEmpty(value)) ? "" : TextUtils.htmlEncode(value)) + "' type='" + (isNumeric ? "number" : "text") + "' id='" + id + "'  /> ";
	}
	
	/**
	 * The radio's value is the item's configured value as given; checked follows whether the item
	 * has a stored answer.
	 */
	private String getRadioButton(String id, String questionID, String label, String value, boolean checked) {
		String inputStr = "<input type='radio' name='" + questionID + "' value='" + value + "' id='" + id + "' " + (checked ? "checked" : "") + " >";
		String labelStr = "<label for='" + id + "' >" + label + "</label>";
		
		return inputStr + labelStr;
	}
	
	private String getRadioButtonWithEditText(String id, String questionID, String label, String value, boolean checked, boolean isNumeric) {
		// The radio's value and the companion field both show the stored answer, HTML-encoded; the
		// field's span is hidden unless the radio is checked, and alt links the radio to its field
		// id.
		String inputStr = "<input type='radio' name='" + questionID + "' value='" + TextUtils.htmlEncode("" + value) + "' id='" + id + "' " + (checked ? "checked" : "") + " alt='ti_" + id + "' >";
		String labelStr = "<label for='" + id + "' >" + label + "</label>";
		String editTextStr = 
				"<span " + (checked ? "" : "style='display:none;'") + "id='ti_" + id + "_text_area'> <input placeholder='" + label + "' value='" + ((GeoxUtils.isNullOrEmpty(value)) ? "" : TextUtils.htmlEncode(value)) + "' type='" + (isNumeric ? "number" : "text") + "' id='ti_" + id + "' /> " +
				"</span>";
		
		return inputStr + labelStr + editTextStr; 
	}
	
	private String getCheckBox(String id, String questionID, String label, String value, boolean checked) {
		String inputStr = "<input type='checkbox' name='" + questionID + "' value='" + value + "' id='" + id + "' " + (checked ? "checked" : "") + " >";
		String labelStr = "<label for='" + id + "' >" + label + "</label>";
		
		return inputStr + labelStr;
	}
	
	private String getCheckBoxWithEditText(String id, String questionID, String label, String value, boolean checked, boolean isNumeric) {
		String inputStr = "<input type='checkbox' name='" + questionID + "' value='" + TextUtils.htmlEncode("" + value) + "' id='" + id + "' " + (checked ? "checked" : "") + " alt='ti_" + id + "'  >";
		String labelStr = "<label for='" + id + "' >" + label + "</label>";
		String editTextStr = 
				"<span " + (checked ? "" : "style='display:none;'") + "id='ti_" + id + "_text_area'> <input placeholder='" + label + "' value='" + ((GeoxUtils.isNullOrEmpty(value)) ? "" : TextUtils.htmlEncode(value)) + "' type='" + (isNumeric ? "number" : "text") + "' id='ti_" + id + "' /> " +
				"</span>";
		
		return inputStr + labelStr + editTextStr;
	}
	
	/**
	 * Deletes every stored response of the question now on screen, and of its children when it is
	 * a grid.
	 */
	public void deleteActScreenDatas() {
		deleteActScreenDatas(actQuestion);
	}
	private void deleteActScreenDatas(Questions q) {
		// Only rows with positive ids are read here; their pending sync entries are dropped and
		// DELETE entries are queued before the rows go.
		ArrayList<Long> ids = viewer
				.getSync()
				.getDbHelper()
				.getIDsLong(
						"SELECT id FROM response WHERE id > 0 AND project_id = ? AND q_id = ? AND qi_id = ? AND task_id = ?",
						new String[] { "" + actProject_id + "", "" + q_id + "", "" + q.getId() + "", "" + actTaskId + "" });
		// Comma list for the IN clause: ids [4, 9] give "4,9".
		StringBuffer buffer = new StringBuffer();
		
		for (int i = 0; i < ids.size(); i++) {
			buffer.append(ids.get(i));
			
			if (i < ids.size() - 1) {
				buffer.append(',');
			}
		}

		if (buffer.toString().trim().length() > 0) {
			viewer.getSync().getDbHelper().execSQL("DELETE FROM synchronization WHERE table_name = ? AND element_id in(" + buffer.toString() + ")", new Object[] { "response" });
		}
		
		// the server's copies of the replaced answers go too
		for (Long id : ids) {
			viewer.getSync().insertSyncTable("response", id, actTaskId, SyncBase.SQLEventTypes.DELETE, true);
		}

		viewer.getSync()
				.getDbHelper()
				.execSQL("DELETE FROM response WHERE project_id = ? AND q_id = ? AND qi_id = ? AND task_id = ?",
						new Object[] { actProject_id, q_id, q.getId(), actTaskId });
		
		// A grid's answers are stored under its children, so the method calls itself for each
		// child.
		if (q.getType() == 6 || q.getType() == 10 || q.getType() == 12) {
			ArrayList<Questions> childQuestions = new ArrayList<Questions>();
			List<Object[]> dbResult = viewer
					.getSync()
					.getDbHelper()
					.selectOpenAndClose(
							"SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE `parent`=? ORDER BY `order`",
							new String[] { q.getId() + "" },
							new String[] { "long", "int", "int", "text", "int", "int", "Long", "int", "int", "int", "text",
							"text", "text", "text", "int", "int", "text", "int" });
			
			for (Object[] o : dbResult) {
				childQuestions.add(createQuestion(o));
			}

			for (Questions child : childQuestions) {
				deleteActScreenDatas(child);
			}
		}
	}

	/**
	 * Joins the stored answers of the given items, one per line; for items of type 3 the label
	 * stands in for the stored value. Items without an answer are left out, and <response .../>
	 * tags are stripped from the result.
	 */
	String getSubQuestionsResponses(ArrayList<ResponseItem> responseItems) {
		StringBuffer buffer = new StringBuffer();
		
		for (ResponseItem item : responseItems) {
			String response = getResponseById(item);

			if (response != null) {
				if (item.getType() == 3) {
					buffer.append(item.getLabel());
				} else {
					buffer.append(response);
				}

				buffer.append("\r\n");
			}
		}

		String source = buffer.toString().trim();
		Pattern pattern = Pattern.compile("\\<response(.*?)/\\>");
		Matcher m = pattern.matcher(source);

		while (m.find()) {
			source = source.replaceAll(m.group(0), "");
		}

		return source;
	}
	
	/**
	 * Null-safe wrapper keyed by the item's questionnaire, question and item ids.
	 */
	String getResponseById(ResponseItem responseItem) {
		return responseItem == null ? null : getResponseById("" + responseItem.getQ_id(), "" + responseItem.getQi_id(), "" + responseItem.getId());
	}
	
	/**
	 * Returns a media count message when any matching row is marked as audio or video; otherwise
	 * the value of the only row, or null when there are no rows or several. Two rows marked "1"
	 * give "<media_count text>: 2".
	 */
	private String getResponseById(String q_id, String qi_id, String ri_id) {
		String[] args = new String[] { q_id + "", qi_id + "", ri_id + "", "" + this.actTaskId };
		List<Object[]> items = viewer.getSync().getDbHelper().selectOpenAndClose(
			"SELECT `value`, isAudioVideo FROM response WHERE `q_id`=? AND `qi_id`=? AND `ri_id`=? AND `task_id`=?", args);
		int audioVideoRecordsNum = 0;
		
		// isAudioVideo 1 or 2 marks a media recording
		for (Object[] i : items) {
			// The cast assumes that this untyped query returns column values as strings.
			if (i[1] != null && (((String)i[1]).equals("1") || ((String)i[1]).equals("2"))) {
				audioVideoRecordsNum++;
			}
		}
		
		return (audioVideoRecordsNum > 0) ? (viewer.getContext().getString(R.string.media_count) + ": " + audioVideoRecordsNum) : 
			((items.size() == 1) ? ((items.get(0)[0] != null) ? (String) items.get(0)[0] : null)
			: null);
	}
	
	/**
	 * Finds the answer for the item with the given order under the question with this gallup id.
	 * The second SELECT covers grid rows, taking the items from the question whose gallup id is
	 * the parent's. The thirteen arguments follow the placeholders in order.
	 */
	private String getResponseByGallupID(String q_id, String gallup_id, String order) {
		String[] args = new String[] {
				q_id + "",
				q_id + "",
				q_id + "",
				gallup_id + "",
				order + "",
				this.actTaskId + "",
				q_id + "",
				q_id + "",
				q_id + "",
				q_id + "",
				gallup_id + "",
				order + "",
				this.actTaskId + "" };
		List<Object[]> items = viewer.getSync().getDbHelper().selectOpenAndClose(
				"SELECT `value`, ri_id  FROM response WHERE q_id=? AND ri_id=(SELECT id FROM response_item WHERE q_id=? AND qi_id = (SELECT id FROM questions WHERE q_id=? AND gallup_id=? ) AND `order`= ?) AND task_id=? " +
						"UNION " +
						"SELECT `value`, ri_id  FROM response WHERE q_id=? AND ri_id=(SELECT id FROM response_item WHERE q_id=? AND qi_id = (SELECT id FROM questions WHERE q_id=? AND gallup_id=(SELECT gallup_id FROM questions WHERE id=(SELECT parent FROM questions WHERE q_id = ? AND gallup_id=?) )) AND `order`= ?) AND task_id=?", args);
		String label;			
		
		// Only exactly one matching row gives a result. For items of type 1 or 2 that is the
		// stored value; for other items it is the item's label, falling back to the stored value
		// when the label cannot be loaded.
		if (items.size() == 1) {
			try {
				int type = viewer.getSync().getDbHelper().getID("SELECT `type` FROM response_item WHERE id=?", new String[]{(String) items.get(0)[1]});
				
				if (type == 1 || type == 2) {
					label = (items.get(0)[0] != null) ? (String) items.get(0)[0] : null;
				} else {
					String sql = "SELECT `id`, `q_id`, `qi_id`, `type`, `label`, `value`, `order`, `exclusive`, `precondition`, `set_task`, `check`, `value_min`, `value_max`, `rotation` FROM `response_item` WHERE id = ?";
					List<Object[]> respItems = viewer.getSync().getDbHelper().selectOpenAndClose(
						sql,
						new String[]{(String) items.get(0)[1]}, new String[]{"long", "int", "long", "int", "text", "text", "int", "int", "text", "text", "int", "long", "long", "int"});
					
					if (respItems.size() == 1) {
						ResponseItem item = createResponseItem(respItems.get(0));
						label = item.getLabel();
					} else {
						label = (items.get(0)[0] != null) ? (String) items.get(0)[0] : null;
					}
				}
			} catch(Exception ex) {
				label = (items.get(0)[0] != null) ? (String) items.get(0)[0] : null;
			}
		} else {
			label = null;
		}
		
		return label;
	}
	
	/** The sub-questions of a grid question, the rotated ones in random order after the others. */
	List<Object[]> selectChildQuestions(long parentId) {
		return viewer
				.getSync()
				.getDbHelper()
				.selectOpenAndClose(
						"SELECT * FROM (SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE (response_rotatione IS NULL OR response_rotatione = 0) AND `parent`=? ORDER BY `order`)" +
						" UNION ALL " +
						"SELECT * FROM (SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE (response_rotatione IS NOT NULL AND response_rotatione <> 0) AND `parent`=? ORDER BY RANDOM())",
						new String[] { "" + parentId, "" + parentId },
						new String[] { "long", "int", "int", "text", "int", "int", "Long", "int", "int", "int", "text",
						"text", "text", "text", "int", "int", "text", "int" });
	}

	/**
	 * Returns a new list, never null, with rotated items (rotation 1) first in random order and
	 * the rest by order. Each label is translated and expanded in createResponseItem, which can
	 * run further queries per item.
	 */
	ArrayList<ResponseItem> getResponsesItemsForQuestion(int q_id, long qi_id) {
		ArrayList<ResponseItem> responseItems = new ArrayList<ResponseItem>();
		
		// rotated items first in random order, then the rest by order
		List<Object[]> items = viewer
				.getSync()
				.getDbHelper()
				.selectOpenAndClose(
						"SELECT `id`, `q_id`, `qi_id`, `type`, `label`, `value`, `order`, `exclusive`, `precondition`, `set_task`, `check`, `value_min`, `value_max`, `rotation` FROM `response_item` WHERE rotation = 1 AND `q_id`=? AND `qi_id`=? ORDER BY RANDOM()",
						new String[] { q_id + "", qi_id + "" },
						new String[] { "long", "int", "long", "int", "text", "text", "int", "int", "text", "text", "int", "long", "long", "int" });
		
		for (Object[] i : items) {
			responseItems.add(createResponseItem(i));
		}
		
		items = viewer
				.getSync()
				.getDbHelper()
				.selectOpenAndClose(
						"SELECT `id`, `q_id`, `qi_id`, `type`, `label`, `value`, `order`, `exclusive`, `precondition`, `set_task`, `check`, `value_min`, `value_max`, `rotation` FROM `response_item` WHERE (rotation IS NULL OR rotation <> 1)  AND `q_id`=? AND `qi_id`=? ORDER BY `order`",
						new String[] { q_id + "", qi_id + "" },
						new String[] { "long", "int", "long", "int", "text", "text", "int", "int", "text", "text", "int", "long", "long", "int" });
		
		for (Object[] i : items) {
			responseItems.add(createResponseItem(i));
		}
		
		return responseItems;
	}
	
	/**
	 * Returns null when the question may be left, or else a message for the user or a select-other
	 * marker. It has side effects: it removes duplicate answers, deletes answers of hidden items,
	 * and copies answers into configured table fields. Grids are checked through their visible
	 * children in one of three modes chosen by the grid's set-task definitions.
	 */
	private String checkNextIsAvailable(Questions q, ResponseItem... parentResponseItems) {
		String ret = null;
		
		if (q.getType() == 6 || q.getType() == 10 || q.getType() == 12) {
			ArrayList<Questions> childQuestions = new ArrayList<Questions>();
			ArrayList<ResponseItem> gridResponseItems = getResponsesItemsForQuestion(q.getQ_id(), q.getId());

			// Array form for the varargs parameter, so children inherit the grid's items.
			ResponseItem[] gridResponseItemsArray = new ResponseItem[gridResponseItems.size()];
			
			for (int i = 0; i < gridResponseItems.size(); i++) {
				gridResponseItemsArray[i] = gridResponseItems.get(i);
			}
			
			List<Object[]> dbResult = viewer
					.getSync()
					.getDbHelper()
					.selectOpenAndClose(
							"SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE `parent`=? ORDER BY `order`",
							new String[] { q.getId() + "" },
							new String[] { "long", "int", "int", "text", "int", "int", "Long", "int", "int", "int", "text",
							"text", "text", "text", "int", "int", "text", "int" });
			
			for (Object[] o : dbResult) {
				childQuestions.add(createQuestion(o));
			}

			// Select-other mode: items marked with the same group id belong together, and a group
			// must be answered either fully or not at all.
			if (DefinitionManager.isHasSelectOtherResponseGroups(getSetTasksDef(q.getSetTask()))) {
				ArrayList<ResponseResultGroupPair> responseResultGroupPairs = new ArrayList<ResponseResultGroupPair>();

				for (Questions subQuestion : childQuestions) {
					if (this.isQuestionVisible(subQuestion) == true) {
						ret = checkNextIsAvailable(subQuestion, gridResponseItemsArray);
						
						// A child result with a marker adds its items to the groups; any other
						// non-null result ends the loop and is returned below.
						if (ret != null && ret.contains("REGEX_SELECT_OTHER_RESPONSE")) {
							Pattern pattern = Pattern.compile(REGEX_SELECT_OTHER_RESPONSE);
							Matcher m = pattern.matcher(ret);

							while (m.find()) {
								String content = m.group(1);
								StringTokenizer tokenizer = new StringTokenizer(content, ",");

								while (tokenizer.hasMoreTokens()) {
									String responseId = tokenizer.nextToken();
									ResponseItem ri = createResponseItemById(responseId);
									String responseValue = getResponseById(ri);

									Integer groupId = DefinitionManager.getSelectOtherResponse(getSetTasksDef(ri.getSetTask()));
									ResponseResultGroupPair pair = null;
									
									if (groupId != null && groupId > 0) {
										pair = new ResponseResultGroupPair(groupId, ri, responseValue);
										responseResultGroupPairs.add(pair);
									}
								}
							}
						} else if (ret != null) {
							break;
						}
					}
				}

				// A plain error from a child wins over the group check.
				if (ret != null && !ret.contains("REGEX_SELECT_OTHER_RESPONSE")) {
					return ret;
				} else {
					// collect the groups that are only partially answered
					Collections.sort(responseResultGroupPairs);
					// Starting below every real group id makes the first pair open a new group.
					int id = Integer.MIN_VALUE;
					StringBuffer bufferMegvalaszolatlan = new StringBuffer();
					StringBuffer bufferMegvalaszolt = new StringBuffer();
					StringBuffer megvalaszolatlanResponseItemek = new StringBuffer();
					StringBuffer megvalaszoltResponseItemek = new StringBuffer();
					
					for (ResponseResultGroupPair p : responseResultGroupPairs) {
						
						if (id != p.groupId) {
							if (megvalaszolatlanResponseItemek.toString().trim().length() > 0 && megvalaszoltResponseItemek.toString().trim().length() > 0) {
								bufferMegvalaszolatlan.append(megvalaszolatlanResponseItemek);
								bufferMegvalaszolt.append(megvalaszoltResponseItemek);
							}
							
							megvalaszolatlanResponseItemek.setLength(0);
							megvalaszoltResponseItemek.setLength(0);
							id = p.groupId;
						} 
						
						if (p.responseValue == null || p.responseValue.trim().length() == 0) {
							megvalaszolatlanResponseItemek.append(p.responseItem.getId() + ",");
						} else {
							megvalaszoltResponseItemek.append(p.responseItem.getId() + ",");
						}
					}
					
					// The last group is not followed by a group change, so it is checked here.
					if (megvalaszolatlanResponseItemek.toString().trim().length() > 0 && megvalaszoltResponseItemek.toString().trim().length() > 0) {
						bufferMegvalaszolatlan.append(megvalaszolatlanResponseItemek);
						bufferMegvalaszolt.append(megvalaszoltResponseItemek);
					}
					
					if (bufferMegvalaszolatlan.toString().trim().length() > 0) {
						ret = "REGEX_SELECT_OTHER_RESPONSE(" + bufferMegvalaszolatlan.toString() + ")" + 
								" REGEX_SELECT_OTHER_RESPONSE_SELECTED(" + bufferMegvalaszolt + ")";
					} else {
						// Every group is fully answered or fully empty, so the question may be
						// left.
						ret = null;
					}
				}
			} else if (DefinitionManager.isOnlyOneQuestionHasResult(getSetTasksDef(q.getSetTask()))) {
				int answers = 0;
				
				for (Questions subQuestion : childQuestions) {
					if (this.isQuestionVisible(subQuestion) == true) {
						ret = checkNextIsAvailable(subQuestion, gridResponseItemsArray);
							
						if (ret != null && !ret.equalsIgnoreCase(viewer.getContext().getString(R.string.please_select_one))) {
							return ret;
						} else if (ret == null) {
							answers++;
						}
					}
				}
				
				if (answers < 1) {
					ret = viewer.getContext().getString(R.string.please_select_one);
				} else if (answers > 1) {
					ret = viewer.getContext().getString(R.string.you_can_answer_only_one_question_at_a_time);
				} else {
					ret = null;
				}
			} else {
				// Default mode: the first visible child that fails decides the result.
				for (Questions subQuestion : childQuestions) {
					if (this.isQuestionVisible(subQuestion) == true) {
						ret = checkNextIsAvailable(subQuestion, gridResponseItemsArray);
							
						if (ret != null) {
							break;
						}
					}
				}				
			}
		} else if (q.getType() == 8 || q.getType() == 9) {
			// no response validation for types 8 and 9
		} else {
			ArrayList<ResponseItem> responseItems = getResponsesItemsForQuestion(q.getQ_id(), q.getId());
			
			// A sub-question without items of its own is checked against copies of the parent's
			// items, pointed at this sub-question.
			if ((responseItems == null || responseItems.size() == 0) && parentResponseItems != null && parentResponseItems.length > 0) {
				responseItems = new ArrayList<ResponseItem>();
				
				for(ResponseItem i : parentResponseItems) {
					if (i != null) {
						ResponseItem r = new ResponseItem();
						r.setCheck(i.getCheck());
						r.setExclusive(i.getExclusive());
						r.setId(i.getId());
						r.setLabel(i.getLabel());
						r.setOrder(i.getOrder());
						r.setPrecondition(i.getPrecondition());
						r.setQ_id(i.getQ_id());
						r.setQi_id(q.getId());
						r.setRotation(i.getRotation());
						r.setSetTask(i.getSetTask());
						r.setType(i.getType());
						r.setValue(i.getValue());
						r.setValueMax(i.getValueMax());
						r.setValueMin(i.getValueMin());
						responseItems.add(r);
					}
				}
			}
			
			int visibledResponseCNT = 0;
			int correctlySelectedItemCount = 0;
			boolean wasExclusiveItem = false;
			String exclusiveItems = "";
			StringBuffer selectOtherResponseBuffer = new StringBuffer();
			
			for (int i = 0; i < responseItems.size(); i++) {
				ResponseItem item = responseItems.get(i);
				String responseValue = null;
				// Runs for every item before the check, because getResponseById returns null when
				// it finds several rows, which would make an answered item look unanswered.
				deleteDuplications(q.getId(), item.getId());
				
				if (isResponseVisible(item, q)) {
					Integer selectOtherResponse = DefinitionManager.getSelectOtherResponse(getSetTasksDef(item.getSetTask()));
					visibledResponseCNT++;
					
						// For type 0 questions an item of type 4 gets a fixed non-empty value, so
						// it counts as answered without a stored row.
						if (q.getType() == 0 && item.getType() == 4) {
							responseValue = "hangfelvétel";
						} else {
							responseValue = getResponseById(item);
						}
					
					// An item without an answer is skipped, but a select-other item is still
					// listed so that the group check can see it is missing.
					if (responseValue == null || responseValue.trim().length() <= 0) {
						if (selectOtherResponse != null && selectOtherResponse > 0) {
							selectOtherResponseBuffer.append(item.getId() + ",");
						}
						
						continue;
					}

					ArrayList<String> setTasksDef = getSetTasksDef(item.getSetTask());

					// Fails when more than one task under the same parent task, this one included,
					// stored this value for this item; this task and one sibling both answering
					// "2" give two rows and the message.
					if (DefinitionManager.isCanNotSelectMultipleSubtasks(setTasksDef)) {
						int mainTaskId = viewer.getSync()
								.getDbHelper()
								.getID("SELECT parent_task FROM tasks WHERE id = ?", new String[] { actTaskId + "" });

						// The check runs only when the parent task lookup gives a value above
						// Integer.MIN_VALUE, which this code treats as having no parent task.
						if (mainTaskId > Integer.MIN_VALUE) {
							List<Object[]> sameResponseTasks = viewer
									.getSync()
									.getDbHelper()
									.selectOpenAndClose(
											"SELECT task_id FROM `response` WHERE `project_id` = ? AND " +
											" `q_id` = ? AND `qi_id` = ? AND `ri_id` = ? AND task_id IN (SELECT id FROM tasks WHERE parent_task = ?) AND `value` = ?",
											new String[] { actProject_id + "",
													q_id + "", item.getQi_id() + "", item.getId() + "", mainTaskId + "",
													responseValue });

							if (sameResponseTasks.size() > 1) {
								return viewer.getContext().getString(R.string.can_not_select_muliple_subtasks)
										+ ": " + item.getLabel();
							}
						}
					}

					// Fails when no task under the same parent task has this value stored for this
					// item.
					if (DefinitionManager.isFirstMustSelectThisResponse(getSetTasksDef(item.getSetTask()))) {
						int mainTaskId = viewer.getSync()
								.getDbHelper()
								.getID("SELECT parent_task FROM tasks WHERE id = ?", new String[] { actTaskId + "" });

						if (mainTaskId > Integer.MIN_VALUE) {
							List<Object[]> sameResponseTasks = viewer
									.getSync()
									.getDbHelper()
									.selectOpenAndClose(
											"SELECT task_id FROM `response` WHERE `project_id` = ? AND " +
											" `q_id` = ? AND `qi_id` = ? AND `ri_id` = ? AND task_id IN (SELECT id FROM tasks WHERE parent_task = ?) AND `value` = ?",
											new String[] { actProject_id + "",
													q_id + "", item.getQi_id() + "", item.getId() + "", mainTaskId + "",
													responseValue });

							if (sameResponseTasks.size() < 1) {
								return viewer.getContext().getString(R.string.you_must_select_this_response)
										+ ": " + item.getLabel();
							}
						}
					}

					// Each Properties entry names a table and a field that receive the trimmed
					// answer. "tasks", "addresses" and "projects" use the current task, address
					// and project ids; any other table updates the row with id 0.
					List<Properties> propsList = DefinitionManager.getSetFields(setTasksDef);

					// copy the response into the configured table fields
					for (Properties p : propsList) {
						try {
							String table = p.getProperty("table");
							String field = p.getProperty("field");
							long id = 0;

							if (table.equalsIgnoreCase("tasks")) {
								id = actTaskId;
							} else if (table.equalsIgnoreCase("addresses")) {
								id = actAddressId;
							} else if (table.equalsIgnoreCase("projects")) {
								id = actProject_id;
							}

							viewer.getSync().getDbHelper().execSQL(
									"UPDATE " + table + " SET " + field
											+ " = ? WHERE id = ?",
									new Object[] { responseValue.trim(), id });

							// Unlike setScreen, a pre-person-selection questionnaire here queues
							// its update under "tasks".
							if (viewer.isPrePersonSelectionQuestionnaire() == false
									&& (viewer.getCs_id() == Integer.MIN_VALUE || viewer.isPreQuestionnaire())) {
								viewer.getSync().insertSyncTable("tasks_with_parent", actTaskId,
										SyncBase.SQLEventTypes.UPDATE);
							} else {
								viewer.getSync().insertSyncTable("tasks", actTaskId, SyncBase.SQLEventTypes.UPDATE);
							}
						} catch (Exception ex) {
							Log.e("geoindex", ex.toString(), ex);
						}
					}
					
					// Minimum 0 together with maximum 0 turns the range check off; 0 with 10 keeps
					// it.
					boolean isNullValues = (item.getValueMax() != null && item.getValueMax().intValue() == 0) && (item.getValueMin() != null && item.getValueMin() == 0L);

					// Ranges apply only to numeric items (type 2) or numeric questions (type 5),
					// and not to the special answers %DK% and %REF%.
					if (!isNullValues &&
							(!responseValue.trim().equalsIgnoreCase("%DK%")) && 
							!(responseValue.trim().equalsIgnoreCase("%REF%")) &&
							(item.getType() == 2 || q.getType() == 5)) {
						if (item.getValueMin() != null) {
							try {
								// The answer is parsed as a double and compared with the integer
								// value of each limit. With limits 18 and 65, "17.5" gives "17.5
								// <out of range text>(18 - 65)"; an unparsable answer gives the
								// invalid-number message.
								if (Double.parseDouble(responseValue.trim()) < item.getValueMin().intValue()) {
									if (item.getValueMax() != null) {
										return responseValue.trim() + " " + viewer.getContext().getString(R.string.is_out_of_range) + "(" + item.getValueMin() + " - " + item.getValueMax() + ")";
									} else {
										return responseValue.trim() + " " + viewer.getContext().getString(R.string.is_out_of_range) + "(" + item.getValueMin() + " - " + viewer.getContext().getString(R.string.indefinitely) + ")";
									}
								}
							} catch(NumberFormatException ex) {
								return viewer.getContext().getString(R.string.invalid_number) + ": " + responseValue.trim();
							}
						}

						if (item.getValueMax() != null) {
							try {
								if (Double.parseDouble(responseValue.trim()) > item.getValueMax().intValue()) {
									if (item.getValueMin() != null) {
										return responseValue.trim() + " " + viewer.getContext().getString(R.string.is_out_of_range) + "(" + item.getValueMin() + " - " + item.getValueMax() + ")";
									} else {
										return responseValue.trim() + " " + viewer.getContext().getString(R.string.is_out_of_range) + "(" + viewer.getContext().getString(R.string.indefinitely) + " - " + item.getValueMax() + ")";
									}
								}
							} catch(NumberFormatException ex) {
								return viewer.getContext().getString(R.string.invalid_number) + ": " + responseValue.trim();
							}
						}
					}
					
					// Counts answered items that passed every check above.
					correctlySelectedItemCount += 1;
					
					if (item.getExclusive() != null && item.getExclusive() == 1) {
						exclusiveItems = (exclusiveItems + item.getLabel() + "\r\n");
						wasExclusiveItem = true;
					}
					
					if (selectOtherResponse != null && selectOtherResponse > 0) {
						selectOtherResponseBuffer.append(item.getId() + ",");
					}
				}
			}

			// An exclusive item may not share the question with any other answer; the message
			// lists the labels of the exclusive items selected.
			if (wasExclusiveItem && correctlySelectedItemCount > 1) {
				return exclusiveItems + viewer.getContext().getString(R.string.the_selected_items_is_exclusive_if_selected_this_you_can_not_select_other_item);
			}
			
			// A question with no visible items passes.
			if (visibledResponseCNT == 0) {
				ret = null;
			} else if (q.getMaxResponseCount() != null && q.getMaxResponseCount() > 0 && correctlySelectedItemCount > q.getMaxResponseCount()) {
				ret = viewer.getContext().getString(R.string.max_response_count_is) + " " + q.getMaxResponseCount();
			} else if (correctlySelectedItemCount > 0) {
				ret = "";
				
				if (selectOtherResponseBuffer.toString().trim().length() > 0) {
					ret = "REGEX_SELECT_OTHER_RESPONSE(" + selectOtherResponseBuffer.toString() + ")";
				}
				
				if (ret.trim().length() == 0) {
					ret = null;
				}
			} else {
				// Visible items exist, but none has a valid answer.
				ret = viewer.getContext().getString(R.string.please_select_one);
			}
		}

		return ret;
	}
	
	private String checkNextIsAvailable() {
		return checkNextIsAvailable(actQuestion);
	}
	
	/**
	 * Picks the next question id: a jump of the first quota whose condition holds, then the
	 * question's own jumps, then the next top-level question by order. A hidden target has its
	 * answers deleted and the search goes on from it. It returns Long.MIN_VALUE when nothing
	 * follows, and it may delete responses of skipped questions.
	 */
	private long getNextQuestionID(Questions actQuestion) {
		long nextQuestionID = Long.MIN_VALUE;
		
		if (actQuestion.getQuota() != null) {
			// Quota ids are separated by semicolons.
			String[] quotas = actQuestion.getQuota().split(";");
			
			for (String quotaID : quotas) {
				List<Object[]> quotaObj = viewer
						.getSync()
						.getDbHelper()
						.selectOpenAndClose(
								"SELECT `project_id`, `psu_id`, `id`, `q_id`, `quota_def`, `quota_name`, `jump`, `user_id` FROM `quota_def` WHERE id=?",
								new String[] { quotaID + "" },
								new String[] { "int", "int", "int", "int", "text", "text", "text", "int" });
				
				// Quotas are skipped when allTaskID is null or the id matches no single row.
				if (quotaObj.size() == 1 && allTaskID != null) {					
					QuotaDef quota = createQuotaDef(quotaObj.get(0));
					boolean checkQuotaConditionValue = checkQuotaCondition(quota.getQuotaDef(), actProject_id, actQuestion.getQ_id(), allTaskID);
					
					// Only the first quota whose condition holds and that has jumps sets the
					// target; later quotas are still evaluated, but their jumps are ignored.
					if (checkQuotaConditionValue && nextQuestionID == Long.MIN_VALUE && quota.getJump() != null) {
					String[] jumps = quota.getJump().split(";");
					
						for (String jumpID : jumps) {
							List<Object[]> jumpObj = viewer
									.getSync()
									.getDbHelper()
									.selectOpenAndClose(
											"SELECT `id`, `name`, `user_id`, `q_id`, `jump_def`, `jump_target`, `set_task` FROM `jump` WHERE id=?",
											new String[] { jumpID + "" },
											new String[] { "long", "text", "integer", "integer", "text", "long", "text" });
												
							if (jumpObj.size() == 1) {
								Jump j = createJump(jumpObj.get(0));
											
								// An empty jump definition is unconditional; quota jumps evaluate
								// their condition under the quota's questionnaire id.
								if (j.getJumpDef() == null
										|| j.getJumpDef().trim().length() == 0
										|| CheckCondition(j.getJumpDef(),
												actProject_id,
												quota.getQ_Id(),
												actTaskId)) {
									nextQuestionID = j.getJumpTargat();
									break;
								}
							} else {
								Log.i("geoindex", "Jump SQL result length is: " + jumpObj.size());
							}
						}
					}
				} else {
					Log.i("geoindex", "Jump SQL result length is: " + quotaObj.size());
				}
			}
		}
		
		if (nextQuestionID == Long.MIN_VALUE && actQuestion.getJump() != null) {
			String[] jumps = actQuestion.getJump().split(";");
			
			for (String jumpID : jumps) {
				List<Object[]> jumpObj = viewer
						.getSync()
						.getDbHelper()
						.selectOpenAndClose(
								"SELECT `id`, `name`, `user_id`, `q_id`, `jump_def`, `jump_target`, `set_task` FROM `jump` WHERE id=?",
								new String[] { jumpID + "" },
								new String[] { "long", "text", "integer", "integer", "text", "long", "text" });
				
				if (jumpObj.size() == 1) {
					Jump j = createJump(jumpObj.get(0));
					
					if (j.getJumpDef() == null
							|| j.getJumpDef().trim().length() == 0
							|| CheckCondition(j.getJumpDef(),
									actProject_id,
									actQuestion.getQ_id(),
									actTaskId)) {
						// Without the jump-without-delete definition, the answers of the top-level
						// questions lying between the current question and the target are deleted.
						if (DefinitionManager.isJumpWithoutDelete(getSetTasksDef(j.getSetTask()))) {
							nextQuestionID = j.getJumpTargat();
							break;
						} else {
							nextQuestionID = j.getJumpTargat();
							deleteQuestionForJumps(actQuestion, nextQuestionID);
							break;
						}
					}
				} else {
					Log.i("geoindex", "Jump SQL result length is: " + jumpObj.size());
				}
			}
		}

		if (nextQuestionID == Long.MIN_VALUE) {
			// Next top-level question of this questionnaire by order; this uses the instance's
			// q_id, not the question's.
			nextQuestionID = viewer.getSync().getDbHelper().getIDLong(
							"SELECT id FROM questions WHERE q_id=? AND (id <> ? AND `order` > ?) AND (`parent` IS NULL OR `parent` = 0) ORDER BY `order` LIMIT 1",
							new String[] { q_id + "", actQuestion.getId() + "", actQuestion.getOrder() + "" });
		}
		
		if (nextQuestionID != Long.MIN_VALUE) {						
			Questions nextQ = createQuestion(viewer
					.getSync()
					.getDbHelper()
					.selectOpenAndClose(
							"SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE `id`=?",
							new String[] { "" + nextQuestionID + "" },
							new String[] { "long", "int", "int", "text", "int", "int", "Long", "int", "int", "int", "text", "text", "text", "text", "int", "int", "text", "int" }).get(0));
			// get(0) throws when the target id has no question row.
			boolean isQuestionVisible = isQuestionVisible(nextQ);
			
			// skip hidden questions, clearing their responses
			if (isQuestionVisible == true) {
				// A visible target keeps its answers, except those of items or children that are
				// now hidden.
				deleteQuestionInvisibeResponses(nextQ);
			} else {
				deleteQuestionResponses(nextQ);
				// The jumps are removed only from this in-memory copy, so the call on the next
				// line moves on by order (quotas still apply). With orders 1, 2, 3 and 2 hidden,
				// the search from 1 reaches 2, deletes its answers and returns 3.
				nextQ.setJump(null);
				nextQuestionID = getNextQuestionID(nextQ);
			}
		}
		
		return nextQuestionID;
	}
	
	/**
	 * Deletes the answers of top-level questions whose order lies strictly between start and
	 * target: orders 3 and 7 clear 4, 5 and 6. A backward jump gives an empty range. Errors are
	 * only logged.
	 */
	private void deleteQuestionForJumps(Questions start, long endQuestionID) {
		try {
			Questions end = createQuestion(viewer
					.getSync()
					.getDbHelper()
					.selectOpenAndClose(
							"SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE `id`=?",
							new String[] { "" + endQuestionID + "" },
							new String[] { "long", "int", "int", "text", "int", "int", "Long", "int", "int", "int", "text", "text", "text", "text", "int", "int", "text", "int" }).get(0));			
			List<Object[]> dbResult = viewer
					.getSync()
					.getDbHelper()
					.selectOpenAndClose(
							"SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE (parent IS NULL OR parent <= 0) AND `q_id` = ? AND `order` > ? AND `order` < ?",
							new String[] { q_id + "", start.getOrder() + "", end.getOrder() + "" },
							new String[] { "long", "int", "int", "text", "int", "int", "Long", "int", "int", "int", "text", "text", "text", "text", "int", "int", "text", "int" });
			
			for (Object[] o : dbResult) {
				Questions act = createQuestion(o);
				deleteQuestionResponses(act);
			}
		} catch(Exception ex) {
			Log.e("geoindex", ex.toString(), ex);
		}
	}
	
	/**
	 * Grids recurse: hidden children lose all their answers and visible ones are checked in turn.
	 * For other questions each item is checked with isResponseVisible, which deletes the answers
	 * of hidden items.
	 */
	private void deleteQuestionInvisibeResponses(Questions actQuestion) {
		if (actQuestion.getType() == 6 || actQuestion.getType() == 10 || actQuestion.getType() == 12) {
			ArrayList<Questions> childQuestions = new ArrayList<Questions>();
			List<Object[]> dbResult = viewer
					.getSync()
					.getDbHelper()
					.selectOpenAndClose(
							"SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE `parent`=? ORDER BY `order`",
							new String[] { actQuestion.getId() + "" },
							new String[] { "long", "int", "int", "text", "int", "int", "Long", "int", "int", "int", "text",
							"text", "text", "text", "int", "int", "text", "int" });

			for (Object[] o : dbResult) {
				childQuestions.add(createQuestion(o));
			}
			
			for (Questions q : childQuestions) {
				if (isQuestionVisible(q) == false) {
					deleteQuestionResponses(q);
				} else {
					deleteQuestionInvisibeResponses(q);
				}
			}
		} else {
			// Sub-questions without items of their own use their parent's items.
			ArrayList<ResponseItem> responses = getResponsesItemsForQuestion(q_id, actQuestion.getId());
			
			if (responses.size() == 0 && actQuestion.getParent() != null && actQuestion.getParent() > 0) {
				responses = getResponsesItemsForQuestion(q_id, actQuestion.getParent());
			}
			
			// isResponseVisible deletes the responses of hidden items
			for(ResponseItem r : responses) {
				isResponseVisible(r, actQuestion);
			}
		}
	}
	
	/**
	 * Removes duplicate non-media rows for one item of one question in this task. Ids are sorted
	 * ascending; when the smallest is negative it is kept, otherwise the largest is kept. [-3, 10,
	 * 12] keeps -3 and deletes 10 and 12 with DELETE sync entries; [10, 12] keeps 12.
	 */
	private void deleteDuplications(long qi_id, long ri_id) {
		ArrayList<Long> ids = viewer
				.getSync()
				.getDbHelper()
				.getIDsLong(
						"SELECT id FROM response WHERE project_id = ? AND task_id = ? AND q_id = ? AND qi_id = ? AND ri_id = ? AND isAudioVideo = 0 " +
						"ORDER BY id ASC",
						new String[] { actProject_id + "",
								actTaskId + "",
								q_id  + "", qi_id + "", ri_id + "" });

		if (ids != null && ids.size()>1) {
			Log.e("geoindex", "Duplikáció!!!");
			
			// keep the first id if it is a local (negative) one, otherwise keep the last
			if (ids.get(0) < 0) {
				for (int i = 1; i < ids.size(); i++) {
					// Pending sync entries of a deleted row are dropped first, and a DELETE entry
					// is queued only for positive ids.
					viewer.getSync().deleteSyncItemByElementID("response", ids.get(i), actTaskId);
					viewer.getSync()
							.getDbHelper()
							.execSQL("DELETE FROM `response` WHERE id = ?",
									new Object[] { ids.get(i) });
	
					if (ids.get(i) > 0) {
						viewer.getSync().insertSyncTable("response", ids.get(i), actTaskId, SyncBase.SQLEventTypes.DELETE, true);
					}
				}
			} else {
				for (int i = 0; i < ids.size()-1; i++) {
					viewer.getSync().deleteSyncItemByElementID("response", ids.get(i), actTaskId);
					viewer.getSync()
							.getDbHelper()
							.execSQL("DELETE FROM `response` WHERE id = ?",
									new Object[] { ids.get(i) });
					
					if (ids.get(i) > 0) {
						viewer.getSync().insertSyncTable("response", ids.get(i), actTaskId, SyncBase.SQLEventTypes.DELETE, true);
					}
				}
			}
		}
	}
	/**
	 * Moves ahead as far as the stored answers allow: from the current question it steps forward
	 * while each question passes checkNextIsAvailable, stopping at the first that fails, at the
	 * end, or at a question already in the history, and then shows the question where it stopped.
	 */
	public void last() {
		
		long nextQuestionID = getNextQuestionID(actQuestion);
		long nextQId = actQuestion.getId();
		
		if (!jumpHistory.contains(nextQuestionID)) {
			jumpHistory.push(nextQuestionID);
		}
		
		while(nextQuestionID > 0) {
			String checkNextIsAvailable = checkNextIsAvailable();
			
			if (checkNextIsAvailable == null || checkNextIsAvailable.length() == 0) {
				actQuestion = createQuestion(viewer
						.getSync()
						.getDbHelper()
						.selectOpenAndClose(
								"SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE `id`=?",
								new String[] { "" + nextQuestionID + "" },
								new String[] { "long", "int", "int", "text", "int", "int", "Long", "int", "int", "int", "text", "text", "text", "text", "int", "int", "text", "int" }).get(0));
				
				if (!jumpHistory.contains(nextQuestionID)) {
					jumpHistory.push(nextQuestionID);
				}
				
				nextQId = nextQuestionID;
				nextQuestionID = getNextQuestionID(actQuestion);
				
				if (jumpHistory.contains(nextQuestionID)) {
					break;
				}
			} else {
				break;
			}
		}
		
		if (!jumpHistory.contains(nextQId)) {
			jumpHistory.push(nextQId);
		}
		
		setScreen(nextQId);
	}

	/**
	 * Stops any media recording, checks the current question, and then either ends the
	 * questionnaire through viewer.back, moves to the next question, or shows the problem to the
	 * user.
	 */
	public void next() {
		GeoIndexMediaController.getInstance().stopRecord();
		String checkNextIsAvailable = checkNextIsAvailable();
		
		if (checkNextIsAvailable == null || checkNextIsAvailable.length() == 0) {
			ArrayList<String> setTasksDef = getSetTasksDef(actQuestion.getSetTask());
			String editTask = DefinitionManager.getEditTask(setTasksDef);
			
			// Closing a task, setting cs values, or the stop or continue person-selection
			// definitions all hand the definitions to the viewer instead of moving on.
			if (editTask != null && editTask.trim().equalsIgnoreCase("close_successful")) {
				viewer.back(setTasksDef);
			} else if (editTask != null && editTask.trim().equalsIgnoreCase("close_unsuccessful")) {
				viewer.back(setTasksDef);
			} else if (DefinitionManager.getSetCsValue(setTasksDef).size() > 0) {
				viewer.back(setTasksDef);
			} else if (DefinitionManager.isCloseUnsuccessfulAndStopPersonSelection(setTasksDef)) {
				viewer.back(setTasksDef);
			} else if (DefinitionManager.isCloseQuestionnaireAndContinuePersonSelection(setTasksDef)) {
				viewer.back(setTasksDef);
			} else {
				long nextQuestionID = getNextQuestionID(actQuestion);

				if (nextQuestionID > 0) {
					// The new id is pushed before setScreen, so the saved history includes it.
					this.jumpHistory.push(nextQuestionID);
					setScreen(nextQuestionID);
					
					// drop every history entry after the first occurrence of nextQuestionID
					Stack<Long> inverseHistory = new Stack<Long>();
					
					// Reversing the stack and popping back stops after the first occurrence of the
					// new id: [1,4,7] plus 4 gives [1,4,7,4], which becomes [1,4], so going back
					// to a question drops the later path.
					while(!jumpHistory.empty()) {
						inverseHistory.push(jumpHistory.pop());
					}
					
					Long lastNextQuestionID = Long.MIN_VALUE;
					
					do {
						lastNextQuestionID = inverseHistory.pop();
						jumpHistory.push(lastNextQuestionID);
					} while (lastNextQuestionID != Long.MIN_VALUE && lastNextQuestionID != nextQuestionID && !inverseHistory.empty());
				} else {
					// No further question ends the questionnaire with no definitions.
					viewer.back(null);
				}
			}
		} else if (checkNextIsAvailable != null
				&& checkNextIsAvailable.contains("REGEX_SELECT_OTHER_RESPONSE")) {
			final ArrayList<ResponseResultGroupPair> responseResultGroupPairs = new ArrayList<ResponseResultGroupPair>();
			Pattern pattern = Pattern.compile(REGEX_SELECT_OTHER_RESPONSE);
			Matcher m = pattern.matcher(checkNextIsAvailable);

			while (m.find()) {
				String content = m.group(1);
				StringTokenizer tokenizer = new StringTokenizer(content, ",");

				while (tokenizer.hasMoreTokens()) {
					String responseId = tokenizer.nextToken();
					ResponseItem ri = createResponseItemById(responseId);
					String responseValue = getResponseById(ri);

					Integer groupId = DefinitionManager.getSelectOtherResponse(getSetTasksDef(ri.getSetTask()));
					ResponseResultGroupPair pair = null;
					
					if (groupId != null && groupId > 0) {
						pair = new ResponseResultGroupPair(groupId, ri, responseValue);
						responseResultGroupPairs.add(pair);
					}
				}
			}

			Collections.sort(responseResultGroupPairs);
			int id = Integer.MIN_VALUE;
			int cntGroup = -1;
			StringBuffer buffer = new StringBuffer();
			
			for (ResponseResultGroupPair p : responseResultGroupPairs) {
				
				if (id != p.groupId) {
					id = p.groupId;
					
					// cntGroup starts at -1, so a dashed separator goes only between groups.
					if (++cntGroup >= 1) {
						buffer.append("------------------------<br />");
					}
				}
				
				buffer.append(p.responseItem.getLabel() + "<br />");
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(viewer.getContext());
			builder.setTitle(R.string.these_responses_are_cohering_and_you_must_select_all_or_neither);
			// htmlFormatter turns the <br /> tags into line breaks.
			builder.setMessage(htmlFormatter(buffer.toString().trim()));
			builder.setPositiveButton(R.string.give_this_responses,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirming stores each listed item's configured value as a new
							// answer; items without a configured value are skipped.
							for (ResponseResultGroupPair p : responseResultGroupPairs) {
								if (p.responseItem.getValue() != null
										&& p.responseItem.getValue()
												.trim().length() > 0) {
									// new local rows get a negative id one below the current minimum
									int id = viewer
											.getSync()
											.getDbHelper()
											.execSQLAndGetLastRowID(
													"INSERT INTO `response` (`id`, `project_id`, `q_id`, `qi_id`, `ri_id`, `task_id`, `value`, `user_id`, `isAudioVideo`) SELECT " + 
													" CASE " + 
													"   WHEN (response.id IS NULL OR response.id >= 0) THEN -1 " + 
													"   ELSE response.id-1 " + 
													"   END as NEGATIVE_ID," + 
													"  ?, ?, ?, ?, ?, ?, ?, ? " + 
													" FROM (SELECT min(id) as id FROM response) as response",
													new Object[] { actProject_id,
															p.responseItem.getQ_id(),
															p.responseItem.getQi_id(),
															p.responseItem.getId(),
															actTaskId,
															p.responseItem.getValue(),
															viewer.getSync().getActUser().getId(), 0 });
									viewer.getSync().insertSyncTable("response",
											id, actTaskId,
											SyncBase.SQLEventTypes.INSERT, true);
								}
							}
							
							// Redraws the current question with the new answers; the user must
							// press next again.
							setScreen(actQuestion.getId());
						}
					});
			builder.setNeutralButton(R.string.cancel, null);
			builder.create().show();
		} else if (checkNextIsAvailable != null
				&& checkNextIsAvailable.equalsIgnoreCase(viewer.getContext()
						.getString(R.string.you_can_answer_only_one_question_at_a_time))) {
			// Only-one prompt: after the toast, a list of the grid's rows lets the user choose
			// which row's answers to keep.
			Toast.makeText(viewer.getContext(), checkNextIsAvailable,
					Toast.LENGTH_LONG).show();

			AlertDialog.Builder builder = new AlertDialog.Builder(
					viewer.getContext());
			builder.setTitle(R.string.please_select_the_question_you_want_to_keep);
			final ArrayList<Questions> childQuestions = new ArrayList<Questions>();
			// Same query as selectChildQuestions, so rotated rows may be listed in another order
			// than on screen; the listener indexes this same list.
			List<Object[]> dbResult = viewer
					.getSync()
					.getDbHelper()
					.selectOpenAndClose(
							"SELECT * FROM (SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE (response_rotatione IS NULL OR response_rotatione = 0) AND `parent`=? ORDER BY `order`)" +
							" UNION ALL " +
							"SELECT * FROM (SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE (response_rotatione IS NOT NULL AND response_rotatione <> 0) AND `parent`=? ORDER BY RANDOM())",
							new String[] { "" + actQuestion.getId() + "",	"" + actQuestion.getId() + "" },
							new String[] { "long", "int", "int", "text", "int", "int", "Long", "int", "int", "int", "text",
							"text", "text", "text", "int", "int", "text", "int" });
			
			for (Object[] o : dbResult) {
				childQuestions.add(createQuestion(o));
			}

			CharSequence[] items = new CharSequence[childQuestions.size()];

			for (int i = 0; i < childQuestions.size(); i++) {
				items[i] = htmlFormatter(childQuestions.get(i).getValue());
			}

			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Every row except the chosen one loses its answers, and the question is
					// redrawn.
					for (int i = 0; i < childQuestions.size(); i++) {
						if (i != which) {
							deleteQuestionResponses(childQuestions.get(i));
						}
					}

					setScreen(actQuestion.getId());
				}
			});

			builder.create().show();
		} else {
			// Any other message, such as please-select-one or a range error, is shown as a short
			// toast.
			Toast.makeText(viewer.getContext(), checkNextIsAvailable,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Deletes the stored answers of a question, recursing into a grid's children. For other
	 * questions the item ids form an IN list, for example "5,6,9"; matching rows lose their
	 * pending sync entries, positive ids get DELETE entries, and the rows are deleted.
	 */
	private void deleteQuestionResponses(Questions actQuestion) {
		if (actQuestion.getType() == 6 || actQuestion.getType() == 10 || actQuestion.getType() == 12) {
			ArrayList<Questions> childQuestions = new ArrayList<Questions>();
			List<Object[]> dbResult = viewer
					.getSync()
					.getDbHelper()
					.selectOpenAndClose(
							"SELECT `id`, `user_id`, `type`, `value`, `q_id`, `order`, `parent`, `line_count`, `response_rotatione`, `have_instruction`, `jump`, `precondition`, `set_task`, `quota`, `show_card`, `have_other`, `gallup_id`, `maxResponseCount` FROM `questions` WHERE `parent`=? ORDER BY `order`",
							new String[] { actQuestion.getId() + "" },
							new String[] { "long", "int", "int", "text", "int", "int", "Long", "int", "int", "int", "text",
							"text", "text", "text", "int", "int", "text", "int" });

			for (Object[] o : dbResult) {
				childQuestions.add(createQuestion(o));
			}
			
			for (Questions q : childQuestions) {
				deleteQuestionResponses(q);
			}
		} else {
			ArrayList<ResponseItem> responses = getResponsesItemsForQuestion(q_id, actQuestion.getId());
			
			// a grid sub-question without items of its own answers with the grid's items
			if (responses.size() == 0 && actQuestion.getParent() != null && actQuestion.getParent() > 0) {
				responses = getResponsesItemsForQuestion(q_id, actQuestion.getParent());
			}
			StringBuffer buffer = new StringBuffer();
			StringBuffer syncBufferNegativeIDs = new StringBuffer();
			StringBuffer syncBufferPositiveIDs = new StringBuffer();
			
			for (int i = 0; i < responses.size(); i++) {
				if (responses.get(i).getId() < 0) {
					syncBufferNegativeIDs.append(responses.get(i).getId() + ",");
				} else {
					syncBufferPositiveIDs.append(responses.get(i).getId() + ",");
				}
				
				buffer.append(responses.get(i).getId());
				
				if (i < responses.size() - 1) {
					buffer.append(',');
				}
			}
			
			if (syncBufferNegativeIDs.length() > 2) {
				syncBufferNegativeIDs.delete(syncBufferNegativeIDs.length()-1, syncBufferNegativeIDs.length());
			}

			if (syncBufferPositiveIDs.length() > 2) {
				syncBufferPositiveIDs.delete(syncBufferPositiveIDs.length()-1, syncBufferPositiveIDs.length());
			}
			
			ArrayList<Long> ids = viewer
					.getSync()
					.getDbHelper()
					.getIDsLong(
							"SELECT id FROM response WHERE project_id=? AND  q_id=? AND qi_id=? AND task_id=? AND ri_id IN (" +
									buffer.toString() + ")",
							new String[] { actProject_id + "",
									actQuestion.getQ_id() + "",
									actQuestion.getId() + "", actTaskId + "" });

			for (Long id : ids) {
				viewer.getSync().deleteSyncItemByElementID("response", id, actTaskId);
			}
			
			// only rows already known to the server need a DELETE sync entry
			for (Long id : ids) {
				if (id > 0) {
					viewer.getSync().insertSyncTable("response", id, actTaskId, SyncBase.SQLEventTypes.DELETE, true);
				}
			}
			
			viewer.getSync().getDbHelper().execSQL("DELETE FROM response WHERE project_id=? AND  q_id=? AND qi_id=? AND task_id=? AND ri_id IN (" +
							buffer.toString() + ")",
					new Object[] { actProject_id, actQuestion.getQ_id(),
							actQuestion.getId(), actTaskId });
		}
	}
	
	/**
	 * Goes back one step without checking; answers are kept. Nothing happens at the first
	 * question, since the bottom entry is never popped.
	 */
	public void prev() {
		GeoIndexMediaController.getInstance().stopRecord();
		
		if (jumpHistory.size() > 1) {
			jumpHistory.pop();
			setScreen(jumpHistory.peek());
		}
	}
	
	/**
	 * Returns whether the item's preconditions allow it and, when they do not, deletes this task's
	 * answers for the item, dropping their pending sync entries and queuing DELETE entries for
	 * positive ids.
	 */
	boolean isResponseVisible(ResponseItem r, Questions q) {
		boolean isVisible = findResponseVisible(r);
		
		if (!isVisible) {
			ArrayList<Long> ids = viewer
					.getSync()
					.getDbHelper()
					.getIDsLong(
							"SELECT id FROM response WHERE project_id=? AND  q_id=? AND qi_id=? AND task_id=? AND ri_id = ?",
							new String[] { actProject_id + "",
									q.getQ_id() + "",
									q.getId() + "", actTaskId + "", r.getId() + "" });
			
			for (Long id : ids) {
				viewer.getSync().deleteSyncItemByElementID("response", id, actTaskId);
			}
			
			for (Long id : ids) {
				if (id > 0) {
					viewer.getSync().insertSyncTable("response", id, actTaskId, SyncBase.SQLEventTypes.DELETE, true);
				}
			}
			
			viewer.getSync().getDbHelper()
					.execSQL("DELETE FROM response WHERE project_id=? AND  q_id=? AND qi_id=? AND task_id=? AND ri_id = ?",
							new Object[] { actProject_id, q.getQ_id(),
									q.getId(), actTaskId, r.getId() });
		}
		
		return isVisible;
	}
	
	/**
	 * No precondition means visible. Semicolon-separated ids are ORed: "3;8" with 3 false and 8
	 * true is visible. Ids without a single matching row are ignored, so a list of unknown ids
	 * hides the item.
	 */
	private boolean findResponseVisible(ResponseItem r) {
		boolean isVisible = true;

		if (r.getPrecondition() == null || r.getPrecondition().length() <= 0) {
		} else {
			String[] preconditionsID = r.getPrecondition().split(";");

			if (preconditionsID.length > 0) {
				isVisible = false;
			}

			// visible if any of the preconditions holds
			for (String preconditionID : preconditionsID) {
				List<Object[]> responseObj = viewer.getSync().getDbHelper()
						.selectOpenAndClose(
								"SELECT `id`, `name`, `user_id`, `q_id`, `precondition_def` FROM `precondition` WHERE id=?",
								new String[] { preconditionID + "" },
								new String[] { "long", "text", "integer", "integer", "text" });

				if (responseObj.size() == 1) {
					Precondition p = createPrecondition(responseObj.get(0));
					if (CheckCondition(p.getPreconditionDef(), actProject_id, r.getQ_id(), actTaskId) == true) {
						isVisible = true;
						break;
					}
				}
			}
		}
		
		return isVisible;
	}
	
	/**
	 * Same OR rule as for items, evaluated under the question's questionnaire id.
	 */
	boolean isQuestionVisible(Questions q) {
		boolean isVisible = true;
		
		if (q.getPrecondition() == null || q.getPrecondition().length() <= 0) {
		} else {
			String[] preconditionsID = q.getPrecondition().split(";");
			
			if (preconditionsID.length > 0) {
				isVisible = false;
			}
			
			for (String preconditionID : preconditionsID) {
				List<Object[]> responseObj = viewer
						.getSync()
						.getDbHelper()
						.selectOpenAndClose(
								"SELECT `id`, `name`, `user_id`, `q_id`, `precondition_def` FROM `precondition` WHERE id=?",
								new String[] { preconditionID + "" },
								new String[] { "long", "text", "integer", "integer", "text" });
				
				if (responseObj.size() == 1) {
					Precondition p = createPrecondition(responseObj.get(0));
					
					if (CheckCondition(p.getPreconditionDef(),
							actProject_id, q.getQ_id(), actTaskId) == true) {
						isVisible = true;
						break;
					}
				}
			}
		}
		
		return isVisible;
	}
	
    /**
     * Maps the columns by position, so the order must match the SELECT that produced the row; the
     * casts depend on the type list given to selectOpenAndClose.
     */
    private QuotaDef createQuotaDef(Object[] o) {
        QuotaDef q = new QuotaDef();

        q.setProjectId((Integer) o[0]);
        q.setPsuId((Integer) o[1]);
        q.setId((Integer) o[2]);
        q.setQ_Id((Integer) o[3]);
        q.setQuotaDef((String) o[4]);
        q.setQuotaName((String) o[5]);
        q.setJump((String) o[6]);
        q.setUserId((Integer) o[7]);

        return q;
    }

    private Jump createJump(Object[] o) {
        Jump j = new Jump();

        j.setId((Long) o[0]);
        j.setName((String) o[1]);
        j.setUserId((Integer) o[2]);
        j.setQ_Id((Integer) o[3]);
        j.setJumpDef((String) o[4]);
        j.setJumpTargat((Long) o[5]);
        j.setSetTask((String) o[6]);

        return j;
    }

    private Precondition createPrecondition(Object[] o) {
        Precondition p = new Precondition();

        p.setId((Long) o[0]);
        p.setName((String) o[1]);
        p.setUserId((Integer) o[2]);
        p.setQ_Id((Integer) o[3]);
        p.setPreconditionDef((String) o[4]);

        return p;
    }
	
	/**
	 * Returns null unless exactly one item has this id.
	 */
	private ResponseItem createResponseItemById(String id) {
		String sql = "SELECT `id`, `q_id`, `qi_id`, `type`, `label`, `value`, `order`, `exclusive`, `precondition`, `set_task`, `check`, `value_min`, `value_max`, `rotation` FROM `response_item` WHERE id = ?";
		List<Object[]> respItems = viewer.getSync().getDbHelper().selectOpenAndClose(
			sql,
			new String[]{id},
			new String[]{"long", "int", "long", "int", "text", "text", "int", "int", "text", "text", "int", "long", "long", "int"});
		
		return (respItems.size() == 1) ? createResponseItem(respItems.get(0)) : null;
	}
	
	private ResponseItem createResponseItem(Object[] o) {
		ResponseItem r = new ResponseItem();

		r.setId((Long) o[0]);
		r.setQ_id((Integer) o[1]);
		r.setQi_id((Long) o[2]);
		r.setType((Integer) o[3]);
		// The label is translated first and then has its placeholders expanded, which can run
		// several queries per item.
		String label = langManager.getTranslate("response_item", "label", r.getId() + "", (String) o[4]);
		r.setLabel(getExpandedString(label, r.getQ_id() + "", r.getId() + ""));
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
	 * Turns "3;7" into "3,7" for the IN list and returns the definition texts, skipping nulls; a
	 * null or empty list gives an empty result without a query.
	 */
	private ArrayList<String> getSetTasksDef(String set_tasks) {
		if (set_tasks != null && set_tasks.length() > 0) {
			set_tasks = set_tasks.replaceAll(";", ",");
		}

		ArrayList<String> definitions = new ArrayList<String>();

		if (set_tasks == null || set_tasks.length() <= 0) {
		} else {
			List<Object[]> result = viewer
					.getSync()
					.getDbHelper()
					.selectOpenAndClose(
							"SELECT definition FROM set_task WHERE id IN (" + set_tasks + ")",
							new String[] {});

			for (int i = 0; i < result.size(); i++) {
				if (result.get(i)[0] != null) {
					definitions.add((String) result.get(i)[0]);
				}
			}
		}

		return definitions;
	}
	
	/**
	 * Expands "[table;columns]". "[tasks;name, city]" selects name and city from the current task
	 * row; "addresses" and "projects" are limited to the current row too, while other tables
	 * return all rows. Columns are joined with spaces and rows are concatenated; any error gives
	 * "".
	 */
	private String getTableRowDatas(String responseItemValue) {
		String ret = "";
		
		try {
			// expects "[table;columns]"
			if (responseItemValue != null && responseItemValue.trim().length() > 2 && responseItemValue.trim().charAt(0) == '[' && responseItemValue.trim().charAt(responseItemValue.trim().length() - 1) == ']') {
				String val = responseItemValue.trim().substring(1, responseItemValue.trim().length() - 1);
				StringTokenizer tokenizer = new StringTokenizer(val, ";");
				String table = tokenizer.nextToken().trim();
				String select = tokenizer.nextToken().trim();
				String where;
				
				if (table.equalsIgnoreCase("tasks")) {
					where = " WHERE id = " + this.actTaskId;
				} else if (table.equalsIgnoreCase("addresses")) {
					where = " WHERE id = " + this.actAddressId;
				} else if (table.equalsIgnoreCase("projects")) {
					where = " WHERE id = " + this.actProject_id;
				} else {
					where = " ";
				}
				
				List<Object[]> sqlRes = viewer.getSync().getDbHelper().selectOpenAndClose("SELECT " + select + " FROM " + table + " " + where);
				StringBuffer buffer = new StringBuffer();
				
				for (Object[] o : sqlRes) {
					StringBuffer row = new StringBuffer();
					
					for(Object r : o) {
						row.append(r + " ");
					}
					
					buffer.append(row.toString().trim());
				}
				
				ret = buffer.toString().trim();
			}
		} catch(Exception ex) {
			Log.e("geoindex", ex.toString(), ex);
		}

		return ret;
	}
	
	/**
	 * Replaces bracket placeholders: "[tasks;...]" and "[addresses;...]" with row data, "[r.Q5#2]"
	 * with the answer to item order 2 of the question with gallup id "Q5". A placeholder without
	 * exactly one "#" stays as it is.
	 */
	private String getExpandedString(String input, String q_id, String qi_id) {
		Pattern pattern = Pattern.compile("\\[(.*?)\\]");
		Matcher m = pattern.matcher(input);

		// placeholders: [tasks;...] / [addresses;...] or [r.<gallup_id>#<order>]
		while (m.find()) {
			// The matcher reads the original text, while the replacements go into input.
			String content = m.group(1);

			if (content.indexOf("tasks;") == 0 || content.indexOf("addresses;") == 0) {
				input = input.replace(m.group(0), getTableRowDatas(m.group(0)));
			} else {
				if (content.indexOf("r.") == 0) {
					content = content.substring(2);
				} else if (content.indexOf("R.") == 0) {
					content = content.substring(2);
				}
				
				String[] parts = content.split("#");
				
				if (parts.length == 2) {
					String replace = getResponseByGallupID(q_id, parts[0],
							parts[1]);
					input = input.replace(m.group(0), replace == null ? "" : replace);
				}
			}
		}
		
		return input;
	}
	
	/**
	 * Builds a question from a row, with columns by position; the value column is translated,
	 * expanded and filtered afterwards.
	 */
	Questions createQuestion(Object[] o) {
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

		String value = langManager.getTranslate("questions", "value", "" + q.getId(), (String) o[3]);
		String gallup_id = "";
		
		// Question types other than 6, 8, 9, 10 and 12 that have a gallup id get it as a prefix,
		// for example "Q5. ".
		if (q.getType() != 6 && q.getType() != 8 && q.getType() != 9 && q.getType() != 10 && q.getType() != 12 && (q.getGallupId() != null && q.getGallupId().trim().length() != 0)) {
			gallup_id = q.getGallupId().trim() + ". ";
		}

		// For ar_ar and he_he the value is wrapped in a right-to-left HTML document.
		if (langManager.getRespLangString() != null && (langManager.getRespLangString().trim().equalsIgnoreCase("ar_ar") || langManager.getRespLangString().trim().equalsIgnoreCase("he_he"))) {
			q.setValue(
				"<html lang=\"ar\" dir=\"rtl\"><head><meta charset=\"UTF-8\" /></head>" +
				"<body>" + gallup_id + getExpandedString(value, q.getQ_id() + "", q.getId() + "") + "</body></html>");
		} else {
			q.setValue(gallup_id + getExpandedString(value, q.getQ_id() + "", q.getId() + ""));
		}
		
		try {
			// keep <precondition id="..">..</precondition> parts only if their condition holds
			String source = q.getValue();
			// <precondition id="4">Extra text</precondition> keeps "Extra text" without the tags
			// when precondition 4 holds, and removes the whole block otherwise. The pattern's dot
			// does not match line breaks, so blocks that span lines are left unchanged.
			Pattern pattern = Pattern.compile("\\<precondition(.*?)\\>(.*?)\\</precondition\\>");
			Matcher m = pattern.matcher(source);

			while (m.find()) {
				boolean isVisible = false;
				String content = m.group(1).trim();

				if (content.indexOf("id") >= 0) {
					int start = content.indexOf("\"", content.indexOf("id")) + 1;
					int end = content.indexOf("\"", start + 1);
					String id = content.substring(start, end);
					List<Object[]> responseObj = viewer
							.getSync()
							.getDbHelper()
							.selectOpenAndClose(
									"SELECT `id`, `name`, `user_id`, `q_id`, `precondition_def` FROM `precondition` WHERE id=?",
									new String[] { id },
									new String[] { "long", "text", "int", "int", "text" });

					if (responseObj.size() == 1) {
						Precondition p = createPrecondition(responseObj.get(0));

						if (CheckCondition(p.getPreconditionDef(),
								actProject_id, p.getQ_Id(), actTaskId) == true) {
							isVisible = true;
						}
					}
				}

				if (isVisible == true) {
					source = source.replace(m.group(0), m.group(2));
				} else {
					source = source.replace(m.group(0), "");
				}
			}

			q.setValue(source);
		} catch (Exception ex) {
			Log.e("geoindex", ex.toString(), ex);
		}

		return q;
	}
	
	/**
	 * Counts, for each COUNT(...) term, the tasks in taskIds for which the inner condition holds,
	 * puts the number in place of the term and evaluates "select <condition>". "COUNT(12 = '1') >
	 * 3" splits into "" and "(12 = '1') > 3"; the second piece is cut after its last ")" to "(12 =
	 * '1')"; five matching tasks give "5 > 3", which is true. Errors give false.
	 */
	public boolean checkQuotaCondition(String condition, Integer projectId, Integer questionerId, ArrayList<Long> taskIds) {
		String[] countConditions = condition.
				replace("AND COUNT", "::").
				replace("OR COUNT", "::").
				replace("COUNT", "::").split("::");
		
		String localCondition;
		int dbRes;
		
		try {
			// replace every COUNT(...) with the number of tasks matching it
			for (int i = 0; i < countConditions.length; i++) { 
				localCondition = countConditions[i];
				Integer count = 0;
				
				for (Long taskId : taskIds) {
					if (localCondition != null &&
							localCondition.length() > 2 &&
							!localCondition.equals("") &&
							CheckCondition(
									localCondition.substring(0, localCondition.lastIndexOf(")") + 1), 
									projectId, 
									questionerId, 
									taskId) == true) {
						count++;
					}
				}
				
				if (localCondition != null &&
						localCondition.length() > 2 &&
						!localCondition.equals("") ) {
					// Only the COUNT term is replaced, so the AND and OR between terms stay in the
					// expression.
					condition = condition.replace(
							"COUNT" + localCondition.substring(0, localCondition.lastIndexOf(")") + 1), count.toString());
				}
			}

			String cmdText = "select " + condition;
			dbRes = viewer.getSync().getDbHelper().getID(cmdText, new String[]{});
			return dbRes > 0;
		} catch(Exception ex) {
			Log.e("geoindex", ex.toString(), ex);
		}

		return false;
	}
	
	/**
	 * An empty condition holds. Line breaks become spaces, the condition is converted to SQL and
	 * evaluated, and it holds when the result is positive; any failure means it does not hold.
	 */
	private boolean CheckCondition(String condition, Integer projectId, Integer questionerId, Long taskId) {
		boolean holds = false;
				
		if (condition != null && condition.length() > 0) {
			try {
				condition = condition.replace("\r\n", " ").replace("\n", " ");
				holds = false;
				
				try {
					String cmdText = ConvertConditionToSql(condition, projectId, questionerId, taskId);
					int dbRes = viewer.getSync().getDbHelper().getID(cmdText, new String[]{});
					holds = dbRes > 0;
				} catch (Exception ex) {
					holds = false;
				}				
			} catch (Exception ex) {
				holds = false;
			}
		} else {
			holds = true;
		}
		
		return holds;
	}
	
	/**
	 * Splits the condition on " AND " and " OR " into terms, replaces each term inside the
	 * original text with a count subquery, and prefixes "select ", so the logical operators stay.
	 * "12 = '1' AND 15 > 3" compares item 12 with the literal '1' and item 15's answer with item
	 * 3's answer. Errors give "".
	 */
	private String ConvertConditionToSql(String condition, Integer projectId, Integer questionerId, Long taskId) {
		String result = "";
		
		try {
			String[] items = null;
			result = "select ";
			
			items = condition.replace(" AND ", "::").replace(" OR ", "::").split("::");
			
			// each "left <op> right" term is replaced by a count subquery
			for (String stringItem : items) {
				if (!stringItem.contains(" +") && !stringItem.contains(" -") && !stringItem.contains(" *") && !stringItem.contains(" /")) {
					stringItem = stringItem.replace("(", "").replace(")", "");
				}
				
				String operator = "";

				// Two-character operators are tested first, so ">=" is not taken as ">".
				if (stringItem.contains("<>")) {
					operator = "<>";
				} else if (stringItem.contains(">=")) {
					operator = ">=";
				} else if (stringItem.contains("<=")) {
					operator = "<=";
				} else if (stringItem.contains(">")) {
					operator = ">";
				} else if (stringItem.contains("<")) {
					operator = "<";
				} else if (stringItem.contains("=")) {
					operator = "=";
				}

				String left = stringItem.split(operator)[0];
				String right = stringItem.split(operator)[1].replace("(", "").replace(")", "");
				
				// "projects.", "tasks." and "addresses." compare a column of the current project,
				// task or address row: "tasks.status = 2" counts the current task when its status
				// equals 2.
				if (left.trim().toLowerCase().contains("projects.")) {
					try {
						condition = condition.replace(stringItem, this.GetSelectStringWithProjectSettings(
								Math.abs(projectId),
								left.split("\\.")[1], 
								operator, 
								right));
					} catch(Exception ex) {
						Log.e("geoindex", ex.toString(), ex);
					}
				} else if (left.trim().toLowerCase().contains("tasks.")) {
					try {
						condition = condition.replace(stringItem, this.GetSelectStringWithTaskSettings(taskId,
								left.split("\\.")[1], 
								operator, 
								right));
					} catch(Exception ex) {
						Log.e("geoindex", ex.toString(), ex);
					}
				} else if (left.trim().toLowerCase().contains("addresses.")) {
					try {
						condition = condition.replace(stringItem, this.GetSelectStringWithAddressSettings(this.actAddressId,
								left.split("\\.")[1], 
								operator, 
								right));
					} catch (Exception ex) {
						Log.e("geoindex", ex.toString(), ex);
					}
				} else if (right != null && right.trim().length() >= 2 && right.trim().charAt(0) == '\'' && right.trim().charAt(right.trim().length() - 1) == '\'') {
					condition = condition.replace(stringItem, GetSelectStringNormal(projectId, questionerId, left,
							taskId, operator, right));
				} else {
					condition = condition
							.replace(
									stringItem,
									GetSelectStringLong(projectId,
											questionerId, left, taskId, operator,
											right));
				}
			}

			result += condition;
		} catch(Exception ex) {
			result = "";
		}
		
		return result;
	}

	/**
	 * Gives 1 when the project row with this id meets the comparison, otherwise 0.
	 */
	private static String GetSelectStringWithProjectSettings(Integer projectId, String column_name, String operator, String value) {
		return "(SELECT count(*) FROM projects WHERE id=" + projectId + " and " + column_name + " " + operator + value + ")";
	}
	
	private static String GetSelectStringWithTaskSettings(Long id, String column_name, String operator, String value) {
		return "(SELECT count(*) FROM tasks WHERE id=" + id+ " and " + column_name + " " + operator + value + ")";
	}
	
	private static String GetSelectStringWithAddressSettings(Long id, String column_name, String operator, String value) {
		return "(SELECT count(*) FROM addresses WHERE id=" + id + " and " + column_name + " " + operator + value + ")";
	}
	
	/**
	 * Builds the SQL for "item <op> 'literal'", where an item is "ri" or "qi.ri". Arithmetic such
	 * as "5+6 > '10'" puts each operand's stored value, or 0 when it has none, into a CASE that
	 * gives 1 or 0. Otherwise it counts this task's rows for the item whose value meets the
	 * comparison.
	 */
	private String GetSelectStringNormal(Integer projectId, Integer questionerId, String riId, Long taskId, String operator, String value) {
		String str = "";	

		if (riId.contains("+") || riId.contains("-") || riId.contains("*") || riId.contains("/")) {
			// arithmetic expression: substitute each operand with its response value (or 0)
			String operatorValue = riId;
			// The character class splits on "-", "/", "+" and "*".
			String[] values = riId.split("[-//+//*/]");
			ArrayList<String> valuesDistinct = new ArrayList<String>();
			HashMap<String, String> operandSqls = new HashMap<String, String>();

			for (String item : values) {
				if (!valuesDistinct.contains(item.replace("(", "").replace(")", "").trim())) {
					valuesDistinct.add(item.replace("(", "").replace(")", "").trim());
				}
			}

			for (String operatorItem : valuesDistinct) {
				// Quoted operands are left as literal text.
				if (!operatorItem.contains("'")) {
					operatorItem = operatorItem.replace("(", "").replace(")", "");
					String temp;

					if (operatorItem.contains(".")) {
						String[] ris = operatorItem.split("\\.");
						temp = " SELECT count(*) FROM response WHERE qi_id="
								+ ris[0] + " AND project_id=" + projectId
								+ " and q_id=" + questionerId + " and task_id= "
								+ taskId + " and ri_id = " + ris[1];
					} else {
						temp = "  SELECT count(*) FROM response WHERE project_id="
								+ projectId + " and q_id=" + questionerId
								+ " and task_id= " + taskId
								+ " and ri_id = " + operatorItem;
					}

					if (viewer.getSync().getDbHelper().getID(temp, null) > 0) {
						if (operatorItem.contains(".")) {
							String[] ris = operatorItem.split("\\.");
							temp = "( SELECT value FROM response WHERE qi_id="
									+ ris[0]
									+ " AND project_id="
									+ projectId
									+ " and q_id="
									+ questionerId
									+ " and task_id= "
									+ taskId
									+ " and ri_id = "
									+ ris[1]
									+ " )";
						} else {
							temp = " ( SELECT value FROM response WHERE project_id="
									+ projectId + " and q_id=" + questionerId
									+ " and task_id= " + taskId
									+ " and ri_id = " + operatorItem + " ) ";
						}
					} else {
						temp = " ( 0 ) ";
					}

					operandSqls.put(operatorItem.trim(), temp);
				}
			}
			
			// each whole operand is replaced at once, so no operand changes a part of another or of an inserted subquery
			Matcher operands = Pattern.compile("[^-+*/()\\s]+").matcher(riId);
			StringBuffer operatorValueBuffer = new StringBuffer();
			
			while (operands.find()) {
				String operandSql = operandSqls.get(operands.group());
				// quoteReplacement stops "$" or "\" in the inserted SQL from being read as group
				// references.
				operands.appendReplacement(operatorValueBuffer, Matcher.quoteReplacement(operandSql != null ? operandSql : operands.group()));
			}
			
			operands.appendTail(operatorValueBuffer);
			operatorValue = operatorValueBuffer.toString();


			str = "( select case when ( "
					+ operatorValue + " ) "
					+ operator + value.replace("'", "")
					+ " then 1 else 0 end )  ";
			// All quotes are removed, so the literal is compared as a number.
			str = str.replace("'", "");
		} else {
			String[] ris = riId.split("\\.");
			int responseItemType;

			if (ris.length == 2) {
				 responseItemType = viewer.getSync().getDbHelper().getID("SELECT type FROM `response_item` WHERE id = ?", new String[]{ris[1]});
			} else {
				 responseItemType = viewer.getSync().getDbHelper().getID("SELECT type FROM `response_item` WHERE id = ?", new String[]{riId});
			}

			String valueNelkuliString;

			if (ris.length == 2) {
				valueNelkuliString = "SELECT count(*) FROM response WHERE qi_id=" + ris[0] + " AND project_id="+ projectId + " and q_id=" + questionerId+ " and task_id= " + taskId + " and ri_id = " + ris[1];
			} else {
				valueNelkuliString = "SELECT count(*) FROM response WHERE project_id="+ projectId + " and q_id=" + questionerId+ " and task_id= " + taskId + " and ri_id = " + riId;
			}

			// an unanswered item counts as satisfying "<>" (type 3) and "= ''" (type 1)
			if (responseItemType == 3 && operator.equals("<>")) {
				int count = viewer.getSync().getDbHelper().getID(valueNelkuliString, null);

				if (count == 0) {
					return " ( 1 ) ";
				}
			} else if (responseItemType == 1 && operator.equals("=") && value.equals("''")) {
				int count = viewer.getSync().getDbHelper().getID(valueNelkuliString, null);

				if (count == 0) {
					return " ( 1 ) ";
				}
			}

			// Items of type 2 compare as decimals: "9 >= '18'" becomes a count of item 9's rows
			// where cast(value) >= cast('18').
			if (responseItemType == 2) {
				String left = "cast(value as decimal(12,5))";
				String right = "cast(" + value + " as decimal(12,5))";

				str = (ris.length == 2) ? "(SELECT count(*) FROM response WHERE qi_id=" + ris[0]
						+ " AND project_id="
						+ projectId + " and q_id=" + questionerId
						+ " and task_id= " + taskId
						+ " and ri_id = " + ris[1]
						+ " and " + left + " "
						+ operator + right + ")"
						: "(SELECT count(*) FROM response WHERE project_id="
						+ projectId + " and q_id=" + questionerId
						+ " and task_id= " + taskId
						+ " and ri_id = " + riId
						+ " and " + left
						+ " " + operator + right + ")";
			} else {
				str = (ris.length == 2) ? "(SELECT count(*) FROM response WHERE qi_id=" + ris[0]
						+ " AND project_id="
						+ projectId + " and q_id="+ questionerId
						+ " and task_id= " + taskId
						+ " and ri_id = " + ris[1]
						+ " and value " + operator + value + ")"
						: "(SELECT count(*) FROM response WHERE project_id="
						+ projectId + " and q_id=" + questionerId
						+ " and task_id= " + taskId
						+ " and ri_id = " + riId
						+ " and value " + operator + value + ")";
			}
		}

		return str;
	}
	
	private boolean isDouble(String value) {
		boolean parsed = false;

		try {
			Double.parseDouble(value);
			parsed = true;
		} catch (Exception ex) {
			parsed = false;
		}

		return parsed;
	}
	
	/**
	 * Builds the SQL for "item <op> item", comparing two stored answers. When either item has no
	 * row the term is 1 for "<>" and 0 for anything else. When both first values parse as numbers,
	 * the comparison uses decimal casts; otherwise it compares text.
	 */
	private String GetSelectStringLong(Integer projectId, Integer questionerId, String riId, Long taskId, String operator, String value) {
		String[] ris = riId.split("\\.");
		String[] values = value.split("\\.");
		String right;
		String leftValueSQL;
		String rightValueSQL;
		
		if (values.length == 2) {
			rightValueSQL = "SELECT value FROM response WHERE qi_id="+ values[0] + " AND project_id="+ projectId+ " and q_id=" + questionerId+ " and task_id= " + taskId+ " and ri_id = " + values[1];
		} else {
			rightValueSQL = "SELECT value FROM response WHERE project_id="+ projectId + " and q_id=" + questionerId+ " and task_id= " + taskId + " and ri_id = " + value;
		}
		
		if (ris.length == 2) {
			leftValueSQL = "SELECT value FROM response WHERE qi_id="+ ris[0] + " AND project_id="+ projectId+ " and q_id=" + questionerId+ " and task_id= " + taskId+ " and ri_id = " + ris[1];
		} else {
			leftValueSQL = "SELECT value FROM response WHERE project_id="+ projectId + " and q_id=" + questionerId+ " and task_id= " + taskId + " and ri_id = " + riId;
		}
		
		String left;
		
		boolean isRightSQLNumber = false;
		boolean isLeftSQLNumber = false;
		List<Object[]> rightSQLResult = viewer.getSync().getDbHelper().selectOpenAndClose(rightValueSQL);
		List<Object[]> leftSQLResult = viewer.getSync().getDbHelper().selectOpenAndClose(leftValueSQL);

		if (operator != null && (rightSQLResult.size() == 0 || leftSQLResult.size() == 0)) {
			if (operator.trim().equalsIgnoreCase("<>")) {
				return " (1) ";
			} else {
				return " (0) ";
			}
		} else {
			// compare numerically only when both stored values are numbers
			try {
				Double.parseDouble(rightSQLResult.get(0)[0].toString());
				Double.parseDouble(leftSQLResult.get(0)[0].toString());
				isRightSQLNumber = true;
				isLeftSQLNumber = true;
			} catch (Exception e) {
				Log.e("geoindex", e.toString(), e);
			}
			
			if (isRightSQLNumber && isLeftSQLNumber) {
				left = "cast(value as decimal(12,5))";
				
				if (values.length == 2) {
					right = "(SELECT cast(value as decimal(12,5)) FROM response WHERE qi_id="
							+ values[0]
							+ " AND project_id="
							+ projectId
							+ " and q_id="
							+ questionerId
							+ " and task_id= "
							+ taskId
							+ " and ri_id = "
							+ values[1]
							+ ")";
				} else {
					right = "(SELECT cast(value as decimal(12,5)) FROM response WHERE project_id="
							+ projectId + " and q_id=" + questionerId
							+ " and task_id= " + taskId + " and ri_id = " + value + ")";
				}
				
				return (ris.length == 2) ? "(SELECT count(*) FROM response WHERE qi_id=" + ris[0]
						+ " AND project_id="
						+ projectId
						+ " and q_id="+ questionerId
						+ " and task_id= " + taskId
						+ " and ri_id = " + ris[1]
						+ " and " + left + " "
						+ operator + right + ")"
						: "(SELECT count(*) FROM response WHERE project_id="
						+ projectId
						+ " and q_id="
						+ questionerId
						+ " and task_id= "
						+ taskId
						+ " and ri_id = " + riId
						+ " and " + left + " "
						+ operator + right + ")";
			} else {
				if (values.length == 2) {
					right = "(SELECT value FROM response WHERE qi_id="+ values[0]+ " AND project_id="+ projectId+ " and q_id="+ questionerId+ " and task_id= "+ taskId+ " and ri_id = " + values[1]+ ")";
				} else {
					right = "(SELECT value FROM response WHERE project_id=" + projectId + " and q_id=" + questionerId + " and task_id= " + taskId + " and ri_id = " + value + ")";
				}
				
				return (ris.length == 2) ? "(SELECT count(*) FROM response WHERE qi_id=" + ris[0] + " AND project_id=" + projectId + " and q_id=" + questionerId + " and task_id= " + taskId + " and ri_id = " + ris[1] + " and value " + operator + right + ")" : 
					"(SELECT count(*) FROM response WHERE project_id=" + projectId + " and q_id=" + questionerId + " and task_id= " + taskId+ " and ri_id = " + riId + " and value " + operator + right + ")";
			}
		}
	}
	
	/**
	 * Text-only comparison of one item's answer with another's, without the missing-answer and
	 * numeric handling of GetSelectStringLong.
	 */
	@SuppressWarnings("unused")
	private String GetSelectStringLongOld(Integer projectId, Integer questionerId, String riId, Long taskId, String operator, String value) {
		String[] ris = riId.split("\\.");
		String[] values = value.split("\\.");
		String right;

		if (values.length == 2) {
			right = "(SELECT value FROM response WHERE qi_id=" + values[0] + " AND project_id=" + projectId + " and q_id=" + questionerId + " and task_id= " + taskId + " and ri_id = " + values[1] + ")";
		} else {
			right = "(SELECT value FROM response WHERE project_id=" + projectId + " and q_id=" + questionerId + " and task_id= " + taskId+ " and ri_id = " + value + ")";
		}

		return (ris.length == 2) ? "(SELECT count(*) FROM response WHERE qi_id=" + ris[0]
				+ " AND project_id=" + projectId + " and q_id=" + questionerId
				+ " and task_id= " + taskId + " and ri_id = " + ris[1]
				+ " and value " + operator + right + ")"
				: "(SELECT count(*) FROM response WHERE project_id="
				+ projectId + " and q_id=" + questionerId + " and task_id= "
				+ taskId + " and ri_id = " + riId + " and value " + operator + right + ")";
	}
		
	/**
	 * What the engine needs from a viewer; the web and the native viewers both extend it.
	 */
	public interface BaseViewer {
		public Context getContext();
		public Sync getSync();
		public DisplayMetrics getDisplayMetrics(); 
		/**
		 * Called with the current question's set-task definitions when it closes the task or
		 * changes person selection, and with null when no next question exists.
		 */
		public void back(ArrayList<String> setTasksDef);
		public boolean isPreQuestionnaire();
		/**
		 * Integer.MIN_VALUE selects the "tasks_with_parent" sync table for task updates.
		 */
		public int getCs_id();		
		public boolean isPrePersonSelectionQuestionnaire();
		/**
		 * A positive value replaces the first top-level question as the starting point.
		 */
		public long getFirstQuestionId();
		public long getAvailableMem();
	}
	
	public interface QuestionnaireViewer extends BaseViewer {
		/**
		 * Receives the complete page built from the content template, and whether the question's
		 * definitions ask for a popup.
		 */
		public void updateScreen(String html, boolean isPopupQuestion);
		public WebView getActWebView();
	}
	
	/**
	 * Links a response item to its select-other group id and its current answer, which may be
	 * null; sorting by group id puts each group's items together, and Collections.sort is stable,
	 * so items keep their order within a group.
	 */
	private class ResponseResultGroupPair implements Comparable<Object> {
		private Integer groupId;
		private ResponseItem responseItem;
		private String responseValue;
		
		public ResponseResultGroupPair(Integer groupId, ResponseItem responseItem, String responseValue) {
			this.groupId = groupId;
			this.responseItem = responseItem;
			this.responseValue = responseValue;
		}
		
		public Integer getGroupId() {
			return groupId;
		}
		
		public ResponseItem getResponseItem() {
			return responseItem;
		}
		
		public String getResponseValue() {
			return responseValue;
		}
		
		@Override
		public int compareTo(Object another) {
			int result;
			
			if (another instanceof ResponseResultGroupPair) {
				ResponseResultGroupPair anotherItem = (ResponseResultGroupPair) another;
				// Group 3 against group 1 gives 2, so group 3 sorts after group 1.
				result = this.groupId - anotherItem.groupId;
			} else {
				result = Integer.MIN_VALUE;
			}
			
			return result;
		}
	}
}
