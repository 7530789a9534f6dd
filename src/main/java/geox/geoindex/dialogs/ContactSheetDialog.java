/*
 * Builds a nested menu of buttons from the XML held in the "contact_sheet_xml" property and
 * records the user's final choice in the dialog's copy of those properties. Each element under the
 * root becomes a Nezet tagged onto a button. An element with children opens a deeper level, which
 * is pushed onto nodeNezetLista, and Back pops one level before it asks to leave. A leaf writes
 * contact_sheet_exit_code and contact_sheet_close_operation into getDatas and closes, optionally
 * after a confirmation. An item with a set_task attribute first opens an EditDialog, and its saved
 * values are written to the addresses and tasks tables.
 */
package geox.geoindex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import geox.geoindex.R;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.utils.GeoxUtils;

import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Deprecated
public class ContactSheetDialog extends Dialog implements View.OnClickListener {
	private Properties datas;
	private DataBaseHelper dbHelper = null;
	/**
	 * Starts true, so a leaf choice that closes the dialog counts as confirmed; only leaving
	 * through Back makes it false.
	 */
	private boolean isConfirmed=true;
	private NodeList rootNodeNezet = null;
	/**
	 * Stack of the levels opened below the root; when it is empty the root level is showing.
	 */
	private Vector<NodeList> nodeNezetLista=new Vector<NodeList>();
	private boolean showBackConfirmation=true;
	/**
	 * One menu item as read from its element's attributes. kinyithatos is true when the element
	 * has child nodes, and show_alert is true only for the text "true" in any letter case.
	 */
	public class Nezet{
		public String name=null;
		public String id=null;
		public String close=null;
		public boolean show_alert=false;
		public boolean kinyithatos=false;
		public String action=null;
		public String set_task=null;
		public String set_task_win_title=null;
		public boolean show_confirmation=false;
		public Nezet(String name, String id,String close, String show_alert,
				boolean kinyithatos, String action, String set_task, String set_task_win_title,
				boolean show_confirmation){
			this.name=name;
			this.id=id;
			this.close=close;
			this.show_alert=Boolean.parseBoolean(show_alert);
			this.kinyithatos=kinyithatos;
			this.action=action;
			this.set_task=set_task;
			this.set_task_win_title=set_task_win_title;
			this.show_confirmation=show_confirmation;
		}
	}
	Nezet aktNezet = null;

	public ContactSheetDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener, String title, Properties datas, DataBaseHelper dbHelper) {
		super(context, cancelable, cancelListener);
		setTitle(title);
		setContentView(R.layout.contact_sheet_dialog);
		((Button) findViewById(R.id.select)).setOnClickListener(this);
		((Button) findViewById(R.id.back)).setOnClickListener(this);
		setDatas((Properties) datas.clone());
		// If the XML is missing or cannot be parsed, the exception is ignored and the dialog opens
		// with no item buttons.
		try {
			rootNodeNezet = GeoxUtils.stringToDom(datas.getProperty("contact_sheet_xml")).getFirstChild()
					.getChildNodes();
			setView(rootNodeNezet);
		} catch (Exception ex) {
		}
		// dbHelper is set after the view is built, which is enough because it is only used when an
		// item is clicked.
		this.dbHelper=dbHelper;
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().getAttributes().height = WindowManager.LayoutParams.FILL_PARENT;
	}

	private void setView(NodeList childNodes) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutContent);
		// Each call replaces the buttons of the level shown before.
		layout.removeAllViews();
		for (int i = 0; i < childNodes.getLength(); i++) {
			try {
				// Nodes without attributes, such as text between elements, or nodes lacking name,
				// id or show_alert throw here or in the constructor call below; the catch skips
				// them, so they get no button.
				NamedNodeMap nnm = childNodes.item(i).getAttributes();
				String name = nnm.getNamedItem("name").getNodeValue();
				if (childNodes.item(i).hasChildNodes()) {
					// Items that open a sub-level are labelled with a trailing "...", while the
					// Nezet keeps the plain name.
					name += "...";
				}
				String action = "";
				if (nnm.getNamedItem("action") != null) {
					action = nnm.getNamedItem("action").getNodeValue();
				}
				String set_task = "";
				if (nnm.getNamedItem("set_task") != null) {
					set_task = nnm.getNamedItem("set_task").getNodeValue();
				}
				// Defaults to true, so a leaf asks before closing unless the attribute is set; any
				// value other than "true" turns the question off.
				boolean show_confirmation = true;
				if (nnm.getNamedItem("show_confirmation") != null) {
					show_confirmation = nnm.getNamedItem("show_confirmation").getNodeValue()
							.equalsIgnoreCase("true");
				}
				String set_task_win_title = "";
				if (nnm.getNamedItem("set_task_win_title") != null) {
					set_task_win_title = nnm.getNamedItem("set_task_win_title").getNodeValue();
				}
				String close = "";
				if (nnm.getNamedItem("close") != null) {
					close = nnm.getNamedItem("close").getNodeValue();
				}
				Nezet n = new Nezet(
						nnm.getNamedItem("name").getNodeValue(),
						nnm.getNamedItem("id").getNodeValue(),
						close,
						nnm.getNamedItem("show_alert").getNodeValue(),
						childNodes.item(i).hasChildNodes(),
						action,
						set_task,
						set_task_win_title,
						show_confirmation);
				Button bt = getButton(name, n);
				// A missing visible attribute counts as "true"; a hidden item still gets a Nezet
				// and a button, but the button is not added.
				if(
						(nnm.getNamedItem("visible")!=null ? nnm.getNamedItem("visible").getNodeValue() : "true")
						.equalsIgnoreCase("true")
						){
					layout.addView(bt);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Without confirmation the dialog closes at once. Otherwise "No" leaves it open, and the exit
	 * code already written stays in getDatas.
	 */
	public void exitConfirm(boolean show_confirmation) {
		if (!show_confirmation) {
			cancel();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(getContext().getString(R.string.save_contact_sheet))
					.setTitle(getContext().getString(R.string.confirm))
					.setCancelable(false)
					.setPositiveButton(getContext().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									cancel();
								}
							}).setNegativeButton(getContext().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			// The Back button reuses the back-key handling, so both pop a level or confirm leaving
			// in the same way.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else if (v.getTag() instanceof Nezet) {
			aktNezet = ((Nezet)v.getTag());
			clickOnContactSheetItem(false);
		}
	}
	
	private void clickOnContactSheetItem(boolean isSetTaskExtension) {
		// The isSetTaskExtension flag lets the second pass, made after the edit is saved, skip
		// this branch and go on to the leaf or sub-level handling; without it the EditDialog would
		// open again.
		if (!isSetTaskExtension && aktNezet.set_task!=null && aktNezet.set_task.length() > 0) {
			new EditDialog(getContext(), true, new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface editDialog) {
					if (((EditDialog) editDialog).isConfirmed()) {
						Properties p = ((EditDialog) editDialog).getVisibledDatas();
						Properties ids = ((EditDialog) editDialog).getDatas();
						// The order must match the placeholders: address_id comes last to fill
						// WHERE id=?, and task_id does the same for the tasks update.
						Object[] addressArgs = {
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
								ids.getProperty("address_id"),
						};
						Object[] taskArgs = {
								p.getProperty("phone_number"),
								p.getProperty("appointment"),
								p.getProperty("resp_first_name"),
								p.getProperty("resp_last_name"),
								p.getProperty("resp_middle_name"),
								p.getProperty("resp_household"),
								p.getProperty("resp_other"),
								ids.getProperty("task_id"),
						};
						dbHelper.execSQL(
								"UPDATE addresses SET country=?, region=?, settlement=?, postal_code=?, street=?, house_number=?, floor=?, door_number=?, lat=?, lon=? WHERE id=?",
								addressArgs);
						dbHelper.execSQL(
								"UPDATE tasks SET phone_number=?, appointment=?, resp_first_name=?, resp_last_name=?, resp_middle_name=?, resp_household=?, resp_other=? WHERE id=?",
								taskArgs);
						// Only a confirmed edit goes on to the item's own action; cancelling the
						// edit leaves the menu where it was.
						clickOnContactSheetItem(true);
					}

				}
			}, aktNezet.set_task_win_title, aktNezet.set_task, getDatas()).show();
		} else if (!aktNezet.kinyithatos) {
			// An empty or missing action is recorded as "normal_exit".
			if (aktNezet.action!=null && aktNezet.action.length() > 0) {
				getDatas().setProperty("contact_sheet_exit_code", aktNezet.action);
			} else {
				getDatas().setProperty("contact_sheet_exit_code", "normal_exit");
			}
			// setView always passes "" or the attribute value, so for items built there an empty
			// close operation is still written.
			if(aktNezet.close!=null){
				getDatas().setProperty("contact_sheet_close_operation", aktNezet.close);
			}
			exitConfirm(aktNezet.show_confirmation);
		} else {
			// open the sub-level of the selected item
			NodeList aktNode;
			// The first sub-level is looked up among the root items, and deeper ones among the
			// items of the level on top of the stack; in both cases the found level is pushed and
			// shown.
			if (nodeNezetLista.size() == 0) {
				aktNode = findNode(rootNodeNezet, aktNezet.id).getChildNodes();
				nodeNezetLista.addElement(aktNode);
				setView(aktNode);
			} else {
				aktNode = findNode(
								nodeNezetLista.elementAt(nodeNezetLista.size() - 1),
								aktNezet.id)
							.getChildNodes();
				nodeNezetLista.addElement(aktNode);
				setView(aktNode);
			}
		}
	}

	/**
	 * Returns the first node in the list whose id attribute equals id, or null when none matches;
	 * nodes without an id are skipped by the catch.
	 */
	private Node findNode(NodeList list, String id){
		for(int i=0; i<list.getLength(); i++){
			try{
				if(list.item(i).getAttributes().getNamedItem("id").getNodeValue().equals(id)){
					return list.item(i);
				}
			}catch(Exception ex){
			}
		}
		return null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Example: two levels deep, Back shows the first level, a second Back shows the root,
			// and a third press reaches the leave handling.
			if (nodeNezetLista.size() > 0) {
				nodeNezetLista.removeElementAt(nodeNezetLista.size() - 1);
				if (nodeNezetLista.size() > 0) {
					setView(nodeNezetLista.elementAt(nodeNezetLista.size() - 1));
				} else {
					setView(rootNodeNezet);
				}
				// Returning without calling super keeps this key press from dismissing the dialog.
				return false;
			} else {
				if(isShowBackConfirmation()){
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setMessage(getContext().getString(R.string.really_back))
							.setTitle(getContext().getString(R.string.confirm))
							.setCancelable(false)
							.setPositiveButton(getContext().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Leaving through Back records "force_exit" and marks
											// the result unconfirmed before closing.
											getDatas().setProperty("contact_sheet_exit_code", "force_exit");
											isConfirmed=false;
											cancel();
										}
									}).setNegativeButton(getContext().getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
					return false;
				}else{
					// Without a confirmation the dialog closes at once, and the key still goes on
					// to the default handling below.
					isConfirmed=false;
					cancel();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private Button getButton(String name, Nezet nezet) {
		Button button = new Button(getContext());
		button.setText(name);
		button.setOnClickListener(this);
		button.setTag(nezet);
		return button;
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

	public void setShowBackConfirmation(boolean showBackConfirmation) {
		this.showBackConfirmation = showBackConfirmation;
	}

	public boolean isShowBackConfirmation() {
		return showBackConfirmation;
	}

}
