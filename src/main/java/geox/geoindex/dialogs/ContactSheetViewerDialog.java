/*
 * Shows a full-screen contact sheet drawn by a ContactSheetRenderer and answers the renderer's
 * ContactSheetViewer callbacks. The dialog works on a copy of the caller's Properties. submit
 * writes result keys into that copy, such as the exit code, close operation, selected item id and
 * value, and set tasks. When the chosen item defines edit parameters, submit first opens an
 * EditDialog, whose confirmed values update the tasks and addresses rows and queue sync records.
 * The dialog may then ask for confirmation before closing. Every exit goes through cancel(), so
 * the caller's OnCancelListener reads isConfirmed() and getDatas() to learn the outcome. An
 * options menu opens a language chooser that saves the choice in shared preferences and switches
 * the renderer's language.
 */
package geox.geoindex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import geox.geoindex.R;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.gps.RouteManager;
import geox.geoindex.renderers.ContactSheetRenderer;
import geox.geoindex.renderers.NoDefaultSpinner;
import geox.geoindex.renderers.adapters.MultilineListAdapter;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.sync.Sync;
import geox.geoindex.sync.SyncBase;
import geox.geoindex.utils.Consts;
import geox.geoindex.utils.DefinitionManager;
import geox.geoindex.utils.GeoxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import tables.ContactSheetItem;

public class ContactSheetViewerDialog extends Dialog implements ContactSheetRenderer.ContactSheetViewer, MenuItem.OnMenuItemClickListener {

	/**
	 * Clone of the caller's Properties. submit adds result keys here, and the cancel listener
	 * reads them back through getDatas().
	 */
	private Properties datas;
	private ContactSheetRenderer renderer = null;
	/**
	 * Outcome flag read after cancel: confirmedExit sets it true, back sets it false, and it
	 * starts as true.
	 */
	private boolean isConfirmed = true;
	private String confirmAlertTitle = null;
	private Sync sync = null;
	private String confirmAlertText = null;
	/**
	 * Languages offered in the chooser. The first entry is the fallback language when no stored
	 * language code exists.
	 */
	private MultiLineListItem[] langItems = null;
	/**
	 * Chooses which sync table name ("tasks_with_parent" or "tasks") an edited task is queued
	 * under.
	 */
	public boolean isPreQuestionnaire = false;
	private RouteManager routeManager = null;

	public ContactSheetViewerDialog(Context context, OnCancelListener cancelListener, String title, Properties datas, 
			Sync sync, String condition, int csid, MultiLineListItem[] langItems, RouteManager routeManager) {
		super(context, R.style.AppTheme);
		setCancelable(false);
		setOnCancelListener(cancelListener);
		setTitle(title);
		this.langItems = langItems;
		this.sync = sync;
		// Properties.clone is a shallow Hashtable copy, so keys that submit writes do not appear
		// in the caller's own object.
		setDatas((Properties)datas.clone());
		renderer = new ContactSheetRenderer(getContext(), csid, this, condition);
		String projectDefaultLang = null;
		if(langItems.length > 0){
			projectDefaultLang = langItems[0].getId();
		}
		setConfirmAlertText(getContext().getString(R.string.save_contact_sheet));
		setConfirmAlertTitle(getContext().getString(R.string.confirm));
		// The stored "actual_lang_code" overrides the first offered language. getString returns
		// that fallback only when the key is absent.
		projectDefaultLang = sync.getDbHelper().getContext().getSharedPreferences("geoindexuserdatas", Context.MODE_PRIVATE)
		.getString("actual_lang_code", projectDefaultLang);
		// If both the stored code and the fallback are null, the renderer keeps its own language.
		// Example: offered "en","de", renderer "fr", stored "de" gives changeLang("de"); with
		// renderer "en" nothing changes.
		if(projectDefaultLang != null){
			// keep the renderer's language only if it is one of the offered languages
			boolean isCorrectTheSelectedLanguage = false;
			for (int i = 0; i < langItems.length; i++) {
				if(renderer.getLang() != null && renderer.getLang().equals(langItems[i].getId()) ){
					isCorrectTheSelectedLanguage = true;
					break;
				}
			}
			if(isCorrectTheSelectedLanguage == false){
				renderer.changeLang(projectDefaultLang);
			}
		}
		this.routeManager = routeManager;
	}

	@Override
	public void show() {
		super.show();
	}
	
	public ContactSheetViewerDialog(Context context, OnCancelListener cancelListener, Properties datas,
			Sync sync, String condition, int csid, MultiLineListItem[] langItems, RouteManager routeManager) {
		this(context, cancelListener, context.getString(R.string.contact_sheet), datas, sync, condition, csid, langItems, routeManager);
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts from the current window attributes so that only the size changes, and forces the
		// dialog to fill the screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		getWindow().setAttributes(lp);
	}

	public void updateScreen(View v) {
		setContentView(v);
	}

	@Override
	public void onBackPressed() {
		// The back key is passed to the renderer instead of closing the dialog directly.
		renderer.onBackPressed();
	}

	@Override
	public void submit(ContactSheetItem item, String translate) {
		// Turns the item's set-task id list into definition strings, which decide the next screen,
		// close operation, edit form and confirmation.
		ArrayList<String> defs = getSetTasksDef(item.getSetTask());
		String nextScreen = DefinitionManager.getNextScreen(defs);
		getDatas().setProperty("contact_sheet_close_task_value", "" + item.getCloseTask()); 
		// With no next screen in the definitions, the exit code becomes "finish".
		if(nextScreen != null){
			getDatas().setProperty("contact_sheet_exit_code", nextScreen);
		}else{
			getDatas().setProperty("contact_sheet_exit_code", "finish");
		}
		
		String closeOps = DefinitionManager.getCloseOps(defs);
		if(closeOps != null){
			getDatas().setProperty("contact_sheet_close_operation", closeOps);
		}else{
			// Removing the key instead of leaving it keeps a close operation from an earlier
			// submit on the same datas from carrying over.
			getDatas().remove("contact_sheet_close_operation");
		}
		
		
		
		getDatas().setProperty("selected_contact_sheet_item_id", "" +item.getId());
		getDatas().setProperty("selected_contact_sheet_item_value", "" +item.getValue());
		if(DefinitionManager.isOpenNewAdditionalAddress(defs)){
			getDatas().setProperty("selected_contact_sheet_item_open_new_additional_addresses", "true");
		}else{
			getDatas().remove("selected_contact_sheet_item_open_new_additional_addresses");
		}
		String editParams = DefinitionManager.getEdit(defs);
		String editTitle = DefinitionManager.getEditTitle(defs);
		// Properties rejects null values, so getEdit must return a non-null string. An empty
		// string means no edit form.
		getDatas().setProperty("selected_contact_sheet_set_tasks", editParams);
		
		final boolean showConfirm = DefinitionManager.isShowConfirm(defs);
		
		// With edit parameters, closing waits for the EditDialog. If that dialog is cancelled
		// without confirmation, nothing is saved and the contact sheet stays open.
		if(editParams.length() >0){
			EditDialog contactEditDialog = new EditDialog(getContext(), true, new OnCancelListener(){

				public void onCancel(DialogInterface editDialog) {
					if(((EditDialog)editDialog).isConfirmed()){
						Properties p = ((EditDialog)editDialog).getDatas();
						// The tasks row is updated only when the edited data carries task_id. The
						// parameter order matches the placeholders, with the id last for the WHERE
						// clause.
						if(p.getProperty("task_id") != null){
							Object[] params = new Object[]{
									p.getProperty("phone_number"),
									p.getProperty("appointment"),
									p.getProperty("resp_first_name"),
									p.getProperty("resp_last_name"),
									p.getProperty("resp_middle_name"),
									p.getProperty("resp_gender"),
									p.getProperty("resp_age"),
									p.getProperty("resp_household"),
									p.getProperty("resp_other"),
									p.getProperty("resp_language"),
									p.getProperty("task_id")
							};
							
							sync.getDbHelper().execSQL("UPDATE tasks SET phone_number=?, appointment=?, resp_first_name=?, resp_last_name=?, resp_middle_name=?, " +
									"resp_gender=?, resp_age=?, resp_household=?, resp_other=?, resp_language=? WHERE id=?", params);
							if(isPreQuestionnaire){
								// Long.parseLong throws on a non-numeric id, after the UPDATE has
								// already run.
								sync.insertSyncTable("tasks_with_parent", Long.parseLong(p.getProperty("task_id")), SyncBase.SQLEventTypes.UPDATE, true);
							}else{
								sync.insertSyncTable("tasks", Long.parseLong(p.getProperty("task_id")), SyncBase.SQLEventTypes.UPDATE, true);
							}
						}
						
						// The address update follows the same pattern, keyed by address_id and
						// queued under "addresses".
						if(p.getProperty("address_id") != null){
							Object[] params = new Object[]{
									p.getProperty("country"),
									p.getProperty("region"),
									p.getProperty("settlement"),
									p.getProperty("postal_code"),
									p.getProperty("street"),
									p.getProperty("house_number"),
									p.getProperty("floor"),
									p.getProperty("door_number"),
									p.getProperty("lat"),
									p.getProperty("lon"),
									p.getProperty("address_id")
							};
							
							sync.getDbHelper().execSQL("UPDATE addresses SET country=?, region=?, settlement=?, postal_code=?, street=?, house_number=?, " +
									"floor=?, door_number=?, lat=?, lon=? WHERE id=?", params);
							sync.insertSyncTable("addresses", Long.parseLong(p.getProperty("address_id")), SyncBase.SQLEventTypes.UPDATE, true);
						}
						
						// Confirmation uses the same rule as the branch without edit parameters,
						// after both updates have run.
						if(showConfirm){
							showExitAlert(new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									confirmedExit();
								}
							}, null, translate);
						}else{
							confirmedExit();
						}
						
						
					}
					
				}
				
			},
			new GeoxUtils(getContext()).getExpandedString(editTitle), editParams, getDatas());
			contactEditDialog.show();
		}else{
			if(showConfirm){
				showExitAlert(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						confirmedExit();
					}
				}, null, translate);
			}else{
				confirmedExit();
			}
		}
		
	}
	
	private void confirmedExit(){
		// The flag is set before cancel because the cancel listener runs from cancel() and reads
		// isConfirmed().
		setConfirmed(true);
		cancel();
	}
	
	/**
	 * label becomes the message. With a null negative listener, "No" just dismisses the alert and
	 * leaves the contact sheet open. The alert cannot be cancelled, so one button must be pressed.
	 */
	private void showExitAlert(android.content.DialogInterface.OnClickListener onPositiveAnswer, 
			android.content.DialogInterface.OnClickListener onNegativeAnswer, String label){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(label)
		.setTitle(getConfirmAlertTitle())
		.setCancelable(false)
		.setPositiveButton(getContext().getString(R.string.yes), onPositiveAnswer)
		.setNegativeButton(getContext().getString(R.string.no), onNegativeAnswer);
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	
	/**
	 * set_tasks is placed verbatim inside IN (...), so it must be a comma-separated id list; for
	 * example "3,7" gives IN (3,7). Null or empty input returns an empty list, and null
	 * definitions are skipped.
	 */
	private ArrayList<String> getSetTasksDef(String set_tasks){
		ArrayList<String> definitions = new ArrayList<String>();
		if(set_tasks != null && set_tasks.length() > 0){
			List<Object[]> result = sync.getDbHelper().selectOpenAndClose("SELECT definition FROM set_task WHERE id IN ("+ set_tasks + ")", new String[]{});
			for (int i = 0; i < result.size(); i++) {
				if(result.get(i)[0] != null){
					definitions.add((String)result.get(i)[0]);
				}
			}
			return definitions;
		}else{
			return definitions;
		}
	}

	public void back() {
		// Exit is refused when contact_sheet_disable_exit equals "true" in any case. Otherwise the
		// dialog closes unconfirmed.
		if(datas.getProperty("contact_sheet_disable_exit") != null && 
				datas.getProperty("contact_sheet_disable_exit").equalsIgnoreCase("true"))
		{
			Toast.makeText(getContext(), R.string.you_are_not_allowed_to_exit_here, Toast.LENGTH_SHORT).show();
		}else{
			setConfirmed(false);
			cancel();
		}
	}

	public DataBaseHelper getDbHelper() {
		return sync.getDbHelper();
	}

	public void setConfirmed(boolean isConfirmed) {
		this.isConfirmed = isConfirmed;
	}

	public boolean isConfirmed() {
		return isConfirmed;
	}

	public void setDatas(Properties datas) {
		this.datas = datas;
	}

	public Properties getDatas() {
		return datas;
	}

	public String getConfirmAlertTitle() {
		return confirmAlertTitle;
	}

	public void setConfirmAlertTitle(String confirmAlertTitle) {
		this.confirmAlertTitle = confirmAlertTitle;
	}

	public String getConfirmAlertText() {
		return confirmAlertText;
	}

	public void setConfirmAlertText(String confirmAlertText) {
		this.confirmAlertText = confirmAlertText;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.i("geoindex", "onPrepareOptionsMenu");
		
		// The menu is rebuilt on each preparation, so it always holds exactly one item, with id 0,
		// which onMenuItemClick checks.
		menu.clear();
		menu.add(0, 0, 0, R.string.choose_lang);
		menu.getItem(0).setIcon(R.drawable.lang_chooser);
		menu.getItem(0).setTitle(R.string.choose_lang);
		menu.getItem(0).setOnMenuItemClickListener(this);
		
		return super.onPrepareOptionsMenu(menu);
	}

	
	public boolean onMenuItemClick(MenuItem item) {
		if(item.getItemId() == 0){
			openLangChooser();
		}
		
		// Returns false even after handling, so normal menu processing continues.
		return false;
	}
	
	
	private void openLangChooser(){
		Dialog dialog = new Dialog(getContext()){
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				// LayoutParams height is in pixels: the current base text size plus 120, for
				// example 23 + 120 = 143.
				lp.height = Consts.DEFAULT_TEXT_SIZE+120;
				getWindow().setAttributes(lp);
			}
		};
		dialog.setTitle(R.string.choose_lang);
		dialog.setCanceledOnTouchOutside(true);
		
		NoDefaultSpinner spinner = new NoDefaultSpinner(getContext());
		spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		spinner.setPromptTextSize(Consts.DEFAULT_TEXT_SIZE);
		spinner.setPrompt(getContext().getString(R.string.please_select_language));
		dialog.setContentView(spinner);
		// With no offered languages, the chooser is built but never shown.
		if(langItems != null && langItems.length > 0){
			spinner.setAdapter(new MultilineListAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, langItems, TypedValue.COMPLEX_UNIT_DIP, new int[]{Consts.DEFAULT_TEXT_SIZE}));
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					SharedPreferences settings = sync.getDbHelper().getContext().getSharedPreferences("geoindexuserdatas", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					try {
						MultiLineListItem item = (MultiLineListItem) parent.getItemAtPosition(position);
						// The special "other" option clears the stored contact sheet language and
						// sets the renderer's language to null. Any other item stores its id and
						// switches to it.
						if(!item.getId().equalsIgnoreCase(Consts.SHOW_OTHER_OPTIONS_ID)){
							editor.putString("default_contact_sheet_lang", item.getId());
							renderer.changeLang(item.getId());
						}else{
							// the "other" option clears the stored language
							editor.remove("default_contact_sheet_lang");
							renderer.changeLang(null);
						}
					}catch (Exception e) {}
					// Commit and close run even if the try block threw, so the chooser always
					// closes after a selection.
					editor.commit();
					dialog.cancel();
				}
	
				public void onNothingSelected(AdapterView<?> parentView) {
				}
	
			});
			dialog.show();
		}
	}

	@Override
	public String getProjectID() {
		// Read from the cloned datas; returns null when no project_id was passed in.
		return datas.getProperty("project_id");
	}

	
}
