/*
 * Shows a full-screen form dialog for editing one record held as string Properties, where a
 * pipe-separated visibility spec from the caller decides which fields, pickers and buttons appear
 * and can give each shown field a hint. The constructor clones the given Properties and fills the
 * text fields from them. On Confirm, the appointment time and language choice are validated; then
 * confirmedExit copies widget values back into the clone, sets isConfirmed and calls cancel(), so
 * the caller's cancel listener can read isConfirmed() and getDatas(). Cancel and Back both go
 * through exitDialog, which applies the disable-exit and confirm-before-exit settings. A
 * ViewFlipper switches between the form (child 0) and an inverse-geocoding page (child 1), and a
 * separate coordinates dialog fills lat and lon when it is cancelled with a position.
 */
package geox.geoindex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import geox.geoindex.R;
import geox.geoindex.renderers.adapters.MultilineListAdapter;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.utils.Consts;
import geox.geoindex.utils.GeoxUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class EditDialog extends Dialog implements View.OnClickListener {
	/**
	 * Working copy of the caller's Properties. It is cloned in the constructor so edits never
	 * touch the caller's object until the caller reads it back through getDatas().
	 */
	private Properties datas;
	/**
	 * isConfirmed becomes true only in confirmedExit. showInverseGeocodingWn is decided in the
	 * constructor and acted on in onStart.
	 */
	private boolean isConfirmed = false, isShowCS = false, showInverseGeocodingWn = false;
	/**
	 * Kept so stopInverseGeoCoding can restore the title after the geocoding page has replaced it.
	 */
	private String originalTitle = null;
	/**
	 * force_start_gps_getter makes onStart open the coordinates dialog on its own, without a
	 * button press.
	 */
	private boolean showCancelConfirm = false, disableExit = false, force_start_gps_getter=false;
	/**
	 * Upper bound for an appointment timestamp in epoch milliseconds. It stays Long.MAX_VALUE, so
	 * the end-date check never rejects, when project_end_date cannot be parsed.
	 */
	private long project_end_date = Long.MAX_VALUE;
	private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.UK);

	/**
	 * When non-blank, Confirm asks this question in an alert before committing; when null or
	 * blank, it commits at once.
	 */
	private String confirmationMessage = null;

	/**
	 * items_visibility is a '|'-separated list of tokens such as "street|phone_number:Mobile".
	 * Tokens that match no known attribute are ignored, and a repeated token simply applies again,
	 * so its last hint wins.
	 */
	public EditDialog(final Context context,
			boolean cancelable,
            DialogInterface.OnCancelListener cancelListener,
			String title,
			String items_visibility,
			Properties datas) {
		// Uses the app theme rather than the default dialog theme; onCreate then stretches the
		// window to fill the screen.
		super(context,R.style.AppTheme);
		// The cancel listener also receives the confirmed close, because confirmedExit ends with
		// cancel(); the listener must check isConfirmed() to tell the two cases apart.
		this.setCancelable(cancelable);
        this.setOnCancelListener(cancelListener);
		this.originalTitle = title;
		this.setTitle(title);
		// The content view must be set before any findViewById call below, otherwise the lookups
		// return null.
		this.setContentView(R.layout.edit);
		
		// The end date is read from the caller's Properties. If parsing throws, the error is only
		// logged and the appointment check falls back to no upper limit.
		try{
			project_end_date = GeoxUtils.iso8601Format.parse(datas.getProperty("project_end_date")).getTime();
		}catch(Exception e){
			Log.e("geoindex", e.toString(), e);
		}
		
		// Clone before any edits: the inverse-geocoding flag below is written into this copy only.
		this.datas = (Properties) datas.clone();
		
		((Button) findViewById(R.edit.btConfirm)).setOnClickListener(this);
		((Button) findViewById(R.edit.btCancel)).setOnClickListener(this);
		((Button) findViewById(R.edit.btCancelGeocoding))
				.setOnClickListener(this);
		((Button) findViewById(R.edit.btConfirmGeocoding))
				.setOnClickListener(this);
		((Button) findViewById(R.edit.btStartInverseGeocoding))
				.setOnClickListener(this);
		((Button) findViewById(R.edit.btGetCoordinates))
				.setOnClickListener(this);
		((Button) findViewById(R.edit.btAppointment)).setOnClickListener(this);
		((TimePicker) findViewById(R.edit.time_picker)).setIs24HourView(true);

		// Every optional widget starts hidden and the token loop reveals only the requested ones.
		// Visibility is the only record of what was requested, because confirm, getVisibledDatas
		// and the language checks all test it.
		findViewById(R.edit.country).setVisibility(View.GONE);
		findViewById(R.edit.door_number).setVisibility(View.GONE);
		findViewById(R.edit.date_picker).setVisibility(View.GONE);
		findViewById(R.edit.floor).setVisibility(View.GONE);
		findViewById(R.edit.groupGender).setVisibility(View.GONE);
		findViewById(R.edit.house_number).setVisibility(View.GONE);
		findViewById(R.edit.lat).setVisibility(View.GONE);
		findViewById(R.edit.lon).setVisibility(View.GONE);
		findViewById(R.edit.btStartInverseGeocoding).setVisibility(View.GONE);
		findViewById(R.edit.btGetCoordinates).setVisibility(View.GONE);
		findViewById(R.edit.phone_number).setVisibility(View.GONE);
		findViewById(R.edit.postal_code).setVisibility(View.GONE);
		findViewById(R.edit.rbGenderFemale).setVisibility(View.GONE);
		findViewById(R.edit.rbGenderMale).setVisibility(View.GONE);
		findViewById(R.edit.region).setVisibility(View.GONE);
		findViewById(R.edit.resp_age).setVisibility(View.GONE);
		findViewById(R.edit.resp_first_name).setVisibility(View.GONE);
		findViewById(R.edit.resp_household).setVisibility(View.GONE);
		findViewById(R.edit.resp_last_name).setVisibility(View.GONE);
		findViewById(R.edit.resp_middle_name).setVisibility(View.GONE);
		findViewById(R.edit.resp_other).setVisibility(View.GONE);
		findViewById(R.edit.settlement).setVisibility(View.GONE);
		findViewById(R.edit.settlement).setVisibility(View.GONE);
		findViewById(R.edit.street).setVisibility(View.GONE);
		findViewById(R.edit.description).setVisibility(View.GONE);
		findViewById(R.edit.time_picker).setVisibility(View.GONE);
		findViewById(R.edit.btAppointment).setVisibility(View.GONE);
		findViewById(R.edit.resp_language).setVisibility(View.GONE);
		findViewById(R.edit.resp_language_title).setVisibility(View.GONE);
		
		((TextView) findViewById(R.edit.resp_language_title)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		
		// each token is "attribute" or "attribute:hint"
		StringTokenizer tokenizerItemsVisibility = new StringTokenizer(items_visibility, "|");
		// Each token is matched case-insensitively against a fixed set of attribute names.
		while (tokenizerItemsVisibility.hasMoreTokens()) {
			String next = tokenizerItemsVisibility.nextToken();
			String nextAttribute = next;
			String itemHint = null;
			
			// The hint is everything after the first colon, so it may itself contain colons:
			// "street:No: 5" gives attribute "street" and hint "No: 5". "street:" gives an empty
			// hint, which still replaces the layout's hint.
			if(next.indexOf(':')>=0){
				StringTokenizer nextTokenizer = new StringTokenizer(next, ":");
				nextAttribute = nextTokenizer.nextToken();
				
				itemHint = next.substring(next.indexOf(':')+1);
			}
			
			// Most branches follow the same pattern: show the widget, then apply the hint if one
			// was given.
			if (nextAttribute.equalsIgnoreCase("country")) {
				findViewById(R.edit.country).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.country)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("resp_language")) {
				// The language spinner shows its title label together with it; when no hint is
				// given, both fall back to the please-select-language string.
				findViewById(R.edit.resp_language).setVisibility(View.VISIBLE);
				findViewById(R.edit.resp_language_title).setVisibility(View.VISIBLE);
				if(itemHint!=null){
					((Spinner)findViewById(R.edit.resp_language)).setPrompt(itemHint);
					((TextView)findViewById(R.edit.resp_language_title)).setText(itemHint);
				}else{
					((Spinner)findViewById(R.edit.resp_language)).setPrompt(context.getString(R.string.please_select_language));
					((TextView)findViewById(R.edit.resp_language_title)).setText(context.getString(R.string.please_select_language));
				}
				
				
			} else if (nextAttribute.equalsIgnoreCase("door_number")) {
				findViewById(R.edit.door_number).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.door_number)).setHint(itemHint);
			}else if (nextAttribute.equalsIgnoreCase("floor")) {
				findViewById(R.edit.floor).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.floor)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("gender") || nextAttribute.equalsIgnoreCase("resp_gender")) {
				// Either "gender" or "resp_gender" reveals the radio group. A stored resp_gender
				// of "0" (or none) checks male and "1" checks female. Any other value leaves both
				// unchecked, and confirmedExit would then save "1".
				findViewById(R.edit.groupGender).setVisibility(View.VISIBLE);
				findViewById(R.edit.rbGenderFemale).setVisibility(View.VISIBLE);
				findViewById(R.edit.rbGenderMale).setVisibility(View.VISIBLE);
				if (datas.getProperty("resp_gender", "0").equalsIgnoreCase("0")) {
					((RadioButton) findViewById(R.edit.rbGenderMale)).setChecked(true);
				} else if (datas.getProperty("resp_gender", "0").equalsIgnoreCase("1")) {
					((RadioButton) findViewById(R.edit.rbGenderFemale)).setChecked(true);
				}
			} else if (nextAttribute.equalsIgnoreCase("house_number")) {
				findViewById(R.edit.house_number).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.house_number)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("postal_code")) {
				findViewById(R.edit.postal_code).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.postal_code)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("lat")) {
				// lat and lon are read-only TextViews, and any of the coordinate-related tokens
				// also reveals their shared latLonLayout container.
				findViewById(R.edit.lat).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((TextView)findViewById(R.edit.lat)).setHint(itemHint);
				
				findViewById(R.edit.latLonLayout).setVisibility(View.VISIBLE);
			} else if (nextAttribute.equalsIgnoreCase("lon")) {
				findViewById(R.edit.lon).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((TextView)findViewById(R.edit.lon)).setHint(itemHint);
				
				findViewById(R.edit.latLonLayout).setVisibility(View.VISIBLE);
			} else if (nextAttribute.equalsIgnoreCase("inverse_geocoding")) {
				findViewById(R.edit.btStartInverseGeocoding).setVisibility(
						View.VISIBLE);
				findViewById(R.edit.latLonLayout).setVisibility(View.VISIBLE);
			} else if (nextAttribute.equalsIgnoreCase("get_coordinates")) {
				findViewById(R.edit.btGetCoordinates).setVisibility(View.VISIBLE);
				findViewById(R.edit.latLonLayout).setVisibility(View.VISIBLE);
			} else if (nextAttribute.equalsIgnoreCase("force_start_gps_getter")) {
				// Behaves like get_coordinates but also sets the flag that makes onStart open the
				// coordinates dialog automatically.
				findViewById(R.edit.btGetCoordinates).setVisibility(View.VISIBLE);
				findViewById(R.edit.latLonLayout).setVisibility(View.VISIBLE);
				
				this.force_start_gps_getter = true;
			} else if (nextAttribute.equalsIgnoreCase("phone_number")) {
				findViewById(R.edit.phone_number).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.phone_number)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("region")) {
				findViewById(R.edit.region).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.region)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("resp_age")) {
				findViewById(R.edit.resp_age).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.resp_age)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("resp_first_name")) {
				findViewById(R.edit.resp_first_name).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.resp_first_name)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("resp_household")) {
				findViewById(R.edit.resp_household)
						.setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.resp_household)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("resp_last_name")) {
				findViewById(R.edit.resp_last_name).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.resp_last_name)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("resp_middle_name")) {
				findViewById(R.edit.resp_middle_name)
						.setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.resp_middle_name)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("resp_other")) {
				findViewById(R.edit.resp_other).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.resp_other)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("settlement")) {
				findViewById(R.edit.settlement).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.settlement)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("street")) {
				findViewById(R.edit.street).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.street)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("description")) {
				findViewById(R.edit.description).setVisibility(View.VISIBLE);
				if(itemHint!=null)
					((EditText)findViewById(R.edit.description)).setHint(itemHint);
			} else if (nextAttribute.equalsIgnoreCase("appointment")) {
				findViewById(R.edit.date_picker)
						.setVisibility(View.VISIBLE);
				findViewById(R.edit.time_picker)
						.setVisibility(View.VISIBLE);
				// The pickers start at the current date and time. Seconds are not shown, so an
				// unchanged selection equals the current minute and is rejected on Confirm as not
				// in the future.
				Calendar cal = Calendar.getInstance();
				((DatePicker) findViewById(R.edit.date_picker))
						.updateDate(cal.get(Calendar.YEAR),
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH));
				((TimePicker) findViewById(R.edit.time_picker))
						.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
				((TimePicker) findViewById(R.edit.time_picker))
						.setCurrentMinute(cal.get(Calendar.MINUTE));
			} else if (nextAttribute.equalsIgnoreCase("show_contact_sheet")) {
				// Only records the flag for the caller to read through isShowCS(); nothing in this
				// dialog reacts to it.
				this.setShowCS(true);
			} else if (nextAttribute.equalsIgnoreCase("inverse_geocoding_wn_at_start")) {
				// Opens the geocoding page at start only once per record: the flag is stored as
				// "true" in the working copy. A later dialog built from getDatas() therefore skips
				// the automatic flip.
				if(this.datas.getProperty("stop_inverse_geocoding_wn")==null || this.datas.getProperty("stop_inverse_geocoding_wn").equalsIgnoreCase("false")){
					showInverseGeocodingWn = true;
					this.datas.setProperty("stop_inverse_geocoding_wn", "true");
				}
			}
		}

		((EditText) findViewById(R.edit.country)).setText(datas
				.getProperty("country"));
		
		((EditText) findViewById(R.edit.description)).setText(datas
				.getProperty("description"));
		((EditText) findViewById(R.edit.door_number)).setText(datas
				.getProperty("door_number"));
		((EditText) findViewById(R.edit.floor)).setText(datas
				.getProperty("floor"));
		((EditText) findViewById(R.edit.house_number)).setText(datas
				.getProperty("house_number"));
		((TextView) findViewById(R.edit.lat)).setText(datas.getProperty("lat"));
		((TextView) findViewById(R.edit.lon)).setText(datas.getProperty("lon"));
		((EditText) findViewById(R.edit.phone_number)).setText(datas
				.getProperty("phone_number"));
		((EditText) findViewById(R.edit.postal_code)).setText(datas
				.getProperty("postal_code"));
		((EditText) findViewById(R.edit.region)).setText(datas
				.getProperty("region"));
		((EditText) findViewById(R.edit.resp_age)).setText(datas
				.getProperty("resp_age"));
		((EditText) findViewById(R.edit.resp_first_name)).setText(datas
				.getProperty("resp_first_name"));
		((EditText) findViewById(R.edit.resp_household)).setText(datas
				.getProperty("resp_household"));
		((EditText) findViewById(R.edit.resp_last_name)).setText(datas
				.getProperty("resp_last_name"));
		((EditText) findViewById(R.edit.resp_middle_name)).setText(datas
				.getProperty("resp_middle_name"));
		((EditText) findViewById(R.edit.resp_other)).setText(datas
				.getProperty("resp_other"));
		((EditText) findViewById(R.edit.settlement)).setText(datas
				.getProperty("settlement"));
		((EditText) findViewById(R.edit.street)).setText(datas
				.getProperty("street"));
		
		((EditText) findViewById(R.edit.country)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.description)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.door_number)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.floor)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.house_number)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((TextView) findViewById(R.edit.lat)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((TextView) findViewById(R.edit.lon)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.phone_number)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.postal_code)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.region)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.resp_age)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.resp_first_name)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.resp_household)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.resp_last_name)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.resp_middle_name)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.resp_other)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.settlement)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) findViewById(R.edit.street)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
	}
	
	/**
	 * Same as the first constructor, plus it fills the language spinner. With null or empty
	 * validLanguages the spinner has no adapter, so getSelectedItem() is null, and Confirm keeps
	 * showing the select-language toast whenever resp_language is visible.
	 */
	public EditDialog(final Context context,
            boolean cancelable,
            DialogInterface.OnCancelListener cancelListener,
			String title,
			String visibleItems,
			Properties datas,
			MultiLineListItem[] validLanguages){
		// Every field and flag is set up by the other constructor first, so the spinner already
		// exists and has its visibility applied.
		this(context, cancelable, cancelListener, title, visibleItems, datas);
			 
		if(validLanguages!=null && validLanguages.length>0){
			((Spinner)findViewById(R.edit.resp_language)).setAdapter(new MultilineListAdapter(getContext(), 
					android.R.layout.simple_spinner_dropdown_item, 
					validLanguages, TypedValue.COMPLEX_UNIT_DIP, new int[]{Consts.DEFAULT_TEXT_SIZE}));
			
			// When there are exactly two entries, the first one is selected explicitly.
			if(validLanguages.length==2){
				((Spinner)findViewById(R.edit.resp_language)).setSelection(0);
			}
		}
		
		((Spinner)findViewById(R.edit.resp_language)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			// Choosing the entry whose id equals Consts.SHOW_OTHER_OPTIONS_ID reveals a free-text
			// language field; any other choice hides it.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				
				// Exceptions are swallowed, so an item that is not a MultiLineListItem, or a null
				// id, leaves the free-text field as it was.
				try{
					MultiLineListItem mli = (MultiLineListItem)parent.getItemAtPosition(pos);
					if(mli.getId().equalsIgnoreCase(Consts.SHOW_OTHER_OPTIONS_ID)){
						findViewById(R.edit.resp_language_other_value).setVisibility(View.VISIBLE);
						findViewById(R.edit.resp_language_other_value).requestFocus();
					}else{
						// Clearing the text when hiding means a language typed earlier cannot leak
						// into a later save. Visibility of this field decides whether
						// confirmedExit stores typed text or the spinner id.
						findViewById(R.edit.resp_language_other_value).setVisibility(View.GONE);
						((EditText)findViewById(R.edit.resp_language_other_value)).setText("");
					}
				}catch(Exception e){}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
	}
	
	/**
	 * Both startup actions run here rather than in the constructor because the dialog has to be
	 * showing first.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(showInverseGeocodingWn){
			startInverseGeoCoding();
		}
		if(force_start_gps_getter){
			// Posted as a message instead of called directly, so the coordinates dialog opens on a
			// later pass of the thread's message queue, after onStart has returned.
			handler.sendEmptyMessage(HANDLER_MSG_START_GET_COORDINATES_WN);
		}
	}
	
	/**
	 * Copies the current window attributes and changes only the size, so the themed dialog covers
	 * the whole screen while its other window settings stay as they were.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(this.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        this.getWindow().setAttributes(lp);
	}

	/**
	 * Dispatches on the clicked view's id. Only the seven buttons registered in the constructor
	 * reach this method.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.edit.btAppointment) {
			// Opens the calendar's event editor with a 30-minute event starting at the picked
			// time. The end is beginTime + 1000*60*30 = 1,800,000 ms.
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("allDay", false);
			long beginTime = getSelectedTimestamp();
			intent.putExtra("beginTime", beginTime);
			intent.putExtra("endTime", beginTime + (1000 * 60 * 30));

			// description
			StringBuffer bDescription = new StringBuffer();
			// The description is built from the stored data, not from the live fields, so edits
			// not yet confirmed do not appear in it.
			Properties p = (Properties) datas.clone();

			// Each non-blank part is appended with a trailing space. For example, first "Ann",
			// last "Lee", region "North", street "Main" and house "5" give "Ann Lee . North Main ,
			// 5 ".
			bDescription
					.append(p.getProperty("resp_first_name") != null
							&& p.getProperty("resp_first_name").trim().length() > 0 ? p
							.getProperty("resp_first_name") + " "
							: "");
			bDescription
					.append(p.getProperty("resp_middle_name") != null
							&& p.getProperty("resp_middle_name").trim().length() > 0 ? p
							.getProperty("resp_middle_name") + " "
							: "");
			bDescription.append(p.getProperty("resp_last_name") != null
					&& p.getProperty("resp_last_name").trim().length() > 0 ? p
					.getProperty("resp_last_name") + " " : "");

			// The ". " separator between the name and the address parts is added only when some
			// name part was present.
			if (bDescription.toString().trim().length() > 0) {
				bDescription.append(". ");
			}

			bDescription
					.append(p.getProperty("region") != null
							&& p.getProperty("region").trim().length() > 0 ? p
							.getProperty("region") + " " : "");
			bDescription
					.append(p.getProperty("settlement") != null
							&& p.getProperty("settlement").trim().length() > 0 ? p
							.getProperty("settlement") + " "
							: "");
			bDescription
					.append(p.getProperty("postal_code") != null
							&& p.getProperty("postal_code").trim().length() > 0 ? p
							.getProperty("postal_code") + " "
							: "");
			bDescription.append(p.getProperty("street") != null
					&& p.getProperty("street").trim().length() > 0 ? p
					.getProperty("street") + " " : "");
			bDescription.append(p.getProperty("house_number") != null
					&& p.getProperty("house_number").trim().length() > 0 ? ", "
					+ p.getProperty("house_number") + " " : "");

			intent.putExtra("description", bDescription.toString());
			getContext().startActivity(intent);
		} else if (v.getId() == R.edit.btConfirm) {
			// Checks run in order and the first failure shows a toast and keeps the dialog open.
			// First, a visible appointment must be later than now and no later than
			// project_end_date.
			if (findViewById(R.edit.date_picker)
					.getVisibility() == View.VISIBLE 
					&& getSelectedTimestamp() <= System.currentTimeMillis()) {
				Toast.makeText(getContext(),getContext().getString(R.string.bad_date),Toast.LENGTH_SHORT).show();
				isConfirmed = false;
			}else if(findViewById(R.edit.date_picker).getVisibility() == View.VISIBLE 
					&& getSelectedTimestamp() > project_end_date) {
				Toast.makeText(getContext(),getContext().getString(R.string.bad_date_the_project_ending_time_is_earlier),Toast.LENGTH_SHORT).show();
				isConfirmed = false;
			}else if(findViewById(R.edit.resp_language_other_value).getVisibility()==View.VISIBLE && ((EditText)findViewById(R.edit.resp_language_other_value)).getText().toString().trim().length()<=0){
				Toast.makeText(getContext(),getContext().getString(R.string.please_fill_other_language),Toast.LENGTH_SHORT).show();
				isConfirmed = false;
			}else if(findViewById(R.edit.resp_language).getVisibility()==View.VISIBLE && ((Spinner)findViewById(R.edit.resp_language)).getSelectedItem()==null){
				Toast.makeText(getContext(),getContext().getString(R.string.please_select_language),Toast.LENGTH_SHORT).show();
				isConfirmed = false;
			} else {
				// An optional extra question. Its Cancel button only closes the alert, so the form
				// stays open with nothing committed.
				if(confirmationMessage!=null && confirmationMessage.trim().length()>0){
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setPositiveButton(getContext().getString(R.string.confirm), new DialogInterface.OnClickListener(){
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							confirmedExit();
						}});
					
					builder.setNegativeButton(R.string.cancel, null);
					builder.setTitle(R.string.alert);
					builder.setMessage(confirmationMessage);
					AlertDialog ad = builder.create();
					ad.show();
				}else{
					confirmedExit();
				}
			}
		} else if (v.getId() == R.edit.btCancel) {
			// Cancel follows the same rules as the Back key: exitDialog may refuse the exit or ask
			// for confirmation first.
			exitDialog();
		} else if (v.getId() == R.edit.btCancelGeocoding) {
			// Returns from the geocoding page to the form and restores the title.
			stopInverseGeoCoding();
		} else if (v.getId() == R.edit.btConfirmGeocoding) {
		} else if(v.getId() == R.edit.btStartInverseGeocoding) {
			startInverseGeoCoding();
		} else if(v.getId() == R.edit.btGetCoordinates){
			startGetCoordinates();
		}
	}
	
	/**
	 * Commits the widgets into the working copy, then closes through cancel(); it is reached only
	 * after the Confirm checks pass. Text fields are copied whether shown or hidden. Hidden ones
	 * still hold the text loaded by the constructor, so their stored values come back unchanged
	 * (an absent key comes back as an empty string). lat and lon are not read here; they enter
	 * datas only from the coordinates dialog.
	 */
	private void confirmedExit(){
		datas.setProperty("country", ((EditText) findViewById(R.edit.country))
				.getText().toString());
		datas.setProperty("description",
				((EditText) findViewById(R.edit.description)).getText()
						.toString());
		datas.setProperty("door_number",
				((EditText) findViewById(R.edit.door_number)).getText()
						.toString());
		datas.setProperty("floor",
				((EditText) findViewById(R.edit.floor)).getText().toString());
		datas.setProperty("house_number",
				((EditText) findViewById(R.edit.house_number)).getText()
						.toString());
		
		// The gender group is visible exactly when this radio button is. If the group is hidden
		// and no gender is stored, "0" is written as a default.
		if (findViewById(R.edit.rbGenderFemale).getVisibility() == View.VISIBLE) {
			datas.setProperty(
					"resp_gender",
					((RadioButton) findViewById(R.edit.rbGenderMale))
							.isChecked() ? "0" : "1");
		}else if (datas.getProperty("resp_gender","").trim().length() <=0){
			datas.setProperty("resp_gender", "0");
		}
		
		datas.setProperty("phone_number",
				((EditText) findViewById(R.edit.phone_number)).getText()
						.toString());
		datas.setProperty("postal_code",
				((EditText) findViewById(R.edit.postal_code)).getText()
						.toString());
		datas.setProperty("region",
				((EditText) findViewById(R.edit.region)).getText().toString());
		datas.setProperty("resp_age",
				((EditText) findViewById(R.edit.resp_age)).getText().toString());
		datas.setProperty("resp_first_name",
				((EditText) findViewById(R.edit.resp_first_name)).getText()
						.toString());
		datas.setProperty("resp_household",
				((EditText) findViewById(R.edit.resp_household)).getText()
						.toString());
		datas.setProperty("resp_last_name",
				((EditText) findViewById(R.edit.resp_last_name)).getText()
						.toString());
		datas.setProperty("resp_middle_name",
				((EditText) findViewById(R.edit.resp_middle_name)).getText()
						.toString());
		datas.setProperty("resp_other",
				((EditText) findViewById(R.edit.resp_other)).getText()
						.toString());
		datas.setProperty("settlement",
				((EditText) findViewById(R.edit.settlement)).getText()
						.toString());
		datas.setProperty("street",
				((EditText) findViewById(R.edit.street)).getText().toString());

		// The appointment is stored as a GMT-formatted string while the pickers are shown, and
		// removed from the data when they are not.
		if (findViewById(R.edit.date_picker).getVisibility() == View.VISIBLE) {
			datas.setProperty("appointment", getSelectedTime() + "");
		} else {
			datas.remove("appointment");
		}
		// A visible free-text language takes priority over the spinner's selected id.
		if(findViewById(R.edit.resp_language_other_value).getVisibility()==View.VISIBLE){
			datas.setProperty("resp_language", ((EditText) findViewById(R.edit.resp_language_other_value))
				.getText().toString());
		}else if(findViewById(R.edit.resp_language).getVisibility()==View.VISIBLE){
			datas.setProperty("resp_language", ((MultiLineListItem)((Spinner) findViewById(R.edit.resp_language))
				.getSelectedItem()).getId());
		}
		
		// Must be set before cancel(), because cancel() triggers the listener that reads
		// isConfirmed().
		isConfirmed = true;
		cancel();
	}
	
	/**
	 * Opens a separate coordinates dialog. The position is taken when that dialog is cancelled,
	 * and only if it has one, so dismissing it without a fix leaves lat and lon unchanged.
	 */
	public void startGetCoordinates(){
		GetCoordinatesDialog gcDialog = new GetCoordinatesDialog(getContext(), true, 
				new android.content.DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						
						// The position is in microdegrees, so dividing by 1E6 gives degrees:
						// 47497912 becomes 47.497912.
						if(((GetCoordinatesDialog)dialog).getOwnPosition()!=null){
							((TextView) findViewById(R.edit.lat)).setText(""
									+ (((GetCoordinatesDialog)dialog).getOwnPosition().getLatitudeE6() / 1E6));
							((TextView) findViewById(R.edit.lon)).setText(""
									+ (((GetCoordinatesDialog)dialog).getOwnPosition().getLongitudeE6() / 1E6));
							
							// Written straight into the working copy, so the coordinates are kept
							// even though confirmedExit never reads the lat and lon views.
							datas.setProperty("lat", ""
									+ (((GetCoordinatesDialog)dialog).getOwnPosition().getLatitudeE6() / 1E6));
							datas.setProperty("lon", ""
									+ (((GetCoordinatesDialog)dialog).getOwnPosition().getLongitudeE6() / 1E6));
						}
					}});
		
		gcDialog.show();
	}

	/**
	 * Child 1 of the flipper is the geocoding page. The Back key checks this index to decide
	 * whether Back leaves the page or exits the dialog.
	 */
	private void startInverseGeoCoding() {
		((ViewFlipper) findViewById(R.edit.viewFlipper)).setDisplayedChild(1);
		setTitle(R.string.inverse_geocoding);
	}

	private void stopInverseGeoCoding() {
		((ViewFlipper) findViewById(R.edit.viewFlipper)).setDisplayedChild(0);
		setTitle(originalTitle);
	}

	public boolean isConfirmed() {
		return isConfirmed;
	}

	/**
	 * Builds epoch milliseconds from the pickers. Calendar.set leaves the seconds and milliseconds
	 * of the current moment in place, so two calls a few seconds apart can return different values
	 * for the same selection.
	 */
	private long getSelectedTimestamp() {
		Calendar cal = Calendar.getInstance();

		int year = ((DatePicker) findViewById(R.edit.date_picker)).getYear();
		int month = ((DatePicker) findViewById(R.edit.date_picker)).getMonth();
		int day = ((DatePicker) findViewById(R.edit.date_picker))
				.getDayOfMonth();
		int hour = ((TimePicker) findViewById(R.edit.time_picker))
				.getCurrentHour();
		int minute = ((TimePicker) findViewById(R.edit.time_picker))
				.getCurrentMinute();

		cal.set(year, month, day, hour, minute);
		Date d = cal.getTime();

		return d.getTime();
	}

	/**
	 * Same picker fields as getSelectedTimestamp, but returned as a string formatted with
	 * GeoxUtils.iso8601FormatGMT for storage in the data.
	 */
	private String getSelectedTime() {
		Calendar cal = Calendar.getInstance();
		cal.set(((DatePicker) findViewById(R.edit.date_picker)).getYear(),
				((DatePicker) findViewById(R.edit.date_picker)).getMonth(),
				((DatePicker) findViewById(R.edit.date_picker))
						.getDayOfMonth(),
				((TimePicker) findViewById(R.edit.time_picker))
						.getCurrentHour(),
				((TimePicker) findViewById(R.edit.time_picker))
						.getCurrentMinute());
		Date d = cal.getTime();

		return GeoxUtils.iso8601FormatGMT.format(d);
	}

	/**
	 * Reads the live widgets without committing anything, and includes only the fields currently
	 * shown. Unlike confirmedExit, it includes lat and lon when visible and takes no default
	 * gender.
	 */
	public Properties getVisibledDatas() {
		Properties p = new Properties();
		if (findViewById(R.edit.country).getVisibility() == View.VISIBLE) {
			p.setProperty("country",
					((EditText) findViewById(R.edit.country)).getText()
							.toString());
		}
		if (findViewById(R.edit.description).getVisibility() == View.VISIBLE) {
			p.setProperty("description",
					((EditText) findViewById(R.edit.description)).getText()
							.toString());
		}
		if (findViewById(R.edit.door_number).getVisibility() == View.VISIBLE) {
			p.setProperty("door_number",
					((EditText) findViewById(R.edit.door_number)).getText()
							.toString());
		}
		if (findViewById(R.edit.floor).getVisibility() == View.VISIBLE) {
			p.setProperty("floor",
					((EditText) findViewById(R.edit.floor)).getText()
							.toString());
		}
		if (findViewById(R.edit.house_number).getVisibility() == View.VISIBLE) {
			p.setProperty("house_number",
					((EditText) findViewById(R.edit.house_number)).getText()
							.toString());
		}
		// Encodes gender the same way as confirmedExit: male checked gives "0", anything else "1".
		if (findViewById(R.edit.rbGenderFemale).getVisibility() == View.VISIBLE) {
			p.setProperty(
					"resp_gender",
					((RadioButton) findViewById(R.edit.rbGenderMale))
							.isChecked() ? "0" : "1");
		}
		if (findViewById(R.edit.lat).getVisibility() == View.VISIBLE) {
			p.setProperty("lat",
					((TextView) findViewById(R.edit.lat)).getText().toString());
		}
		if (findViewById(R.edit.lon).getVisibility() == View.VISIBLE) {
			p.setProperty("lon",
					((TextView) findViewById(R.edit.lon)).getText().toString());
		}
		if (findViewById(R.edit.phone_number).getVisibility() == View.VISIBLE) {
			p.setProperty("phone_number",
					((EditText) findViewById(R.edit.phone_number)).getText()
							.toString());
		}
		if (findViewById(R.edit.postal_code).getVisibility() == View.VISIBLE) {
			p.setProperty("postal_code",
					((EditText) findViewById(R.edit.postal_code)).getText()
							.toString());
		}
		if (findViewById(R.edit.region).getVisibility() == View.VISIBLE) {
			p.setProperty("region",
					((EditText) findViewById(R.edit.region)).getText()
							.toString());
		}
		if (findViewById(R.edit.resp_age).getVisibility() == View.VISIBLE) {
			p.setProperty("resp_age",
					((EditText) findViewById(R.edit.resp_age)).getText()
							.toString());
		}
		if (findViewById(R.edit.resp_first_name).getVisibility() == View.VISIBLE) {
			p.setProperty("resp_first_name",
					((EditText) findViewById(R.edit.resp_first_name)).getText()
							.toString());
		}
		if (findViewById(R.edit.resp_household).getVisibility() == View.VISIBLE) {
			p.setProperty("resp_household",
					((EditText) findViewById(R.edit.resp_household)).getText()
							.toString());
		}
		if (findViewById(R.edit.resp_last_name).getVisibility() == View.VISIBLE) {
			p.setProperty("resp_last_name",
					((EditText) findViewById(R.edit.resp_last_name)).getText()
							.toString());
		}
		if (findViewById(R.edit.resp_middle_name).getVisibility() == View.VISIBLE) {
			p.setProperty("resp_middle_name",
					((EditText) findViewById(R.edit.resp_middle_name))
							.getText().toString());
		}
		if (findViewById(R.edit.resp_other).getVisibility() == View.VISIBLE) {
			p.setProperty("resp_other",
					((EditText) findViewById(R.edit.resp_other)).getText()
							.toString());
		}
		if (findViewById(R.edit.settlement).getVisibility() == View.VISIBLE) {
			p.setProperty("settlement",
					((EditText) findViewById(R.edit.settlement)).getText()
							.toString());
		}
		if (findViewById(R.edit.street).getVisibility() == View.VISIBLE) {
			p.setProperty("street",
					((EditText) findViewById(R.edit.street)).getText()
							.toString());
		}
		if (findViewById(R.edit.date_picker).getVisibility() == View.VISIBLE) {
			p.setProperty("appointment", getSelectedTime() + "");
		}
		// A visible spinner with no selection throws inside this block. The exception is swallowed
		// and resp_language is left out of the result.
		try{
			if(findViewById(R.edit.resp_language_other_value).getVisibility()==View.VISIBLE){
				p.setProperty("resp_language", ((EditText) findViewById(R.edit.resp_language_other_value))
					.getText().toString());
			}else if(findViewById(R.edit.resp_language).getVisibility()==View.VISIBLE){
				p.setProperty("resp_language", ((MultiLineListItem)((Spinner) findViewById(R.edit.resp_language))
					.getSelectedItem()).getId());
			}
		}catch(Exception e){}
		
		return p;
	}

	/**
	 * Returns the working copy itself, not a copy, so changes made by the caller also change this
	 * dialog's state.
	 */
	public Properties getDatas() {
		return datas;
	}

	public void setShowCS(boolean isShowCS) {
		this.isShowCS = isShowCS;
	}

	public boolean isShowCS() {
		return isShowCS;
	}
	
	/**
	 * A disabled exit only shows a toast. Otherwise the dialog either asks first or closes at once
	 * with isConfirmed cleared.
	 */
	private void exitDialog(){
		if(isDisableExit()){
			Toast.makeText(getContext(), R.string.you_are_not_allowed_to_exit_here, Toast.LENGTH_SHORT).show();
		}else{
			if(isShowCancelConfirm()){
				
				// The prompt cannot be dismissed by Back and has only a Confirm button, which
				// closes this dialog through cancel().
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(R.string.really_exit)
				   .setCancelable(false)
				   .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   cancel();
					   }
				   });
				AlertDialog alert = builder.create();
				alert.show();
			}else{
				isConfirmed = false;
				cancel();
			}
		}
	}

	/**
	 * Back never reaches the default Dialog handling: on the geocoding page it returns to the
	 * form, otherwise it goes through exitDialog. Every other key falls through to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode==KeyEvent.KEYCODE_BACK && ((ViewFlipper) findViewById(R.edit.viewFlipper)).getDisplayedChild()==1){
			stopInverseGeoCoding();
			result = false;
		} else if(keyCode==KeyEvent.KEYCODE_BACK){
			exitDialog();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	public void setShowCancelConfirm(boolean showCancelConfirm) {
		this.showCancelConfirm = showCancelConfirm;
	}

	public boolean isShowCancelConfirm() {
		return showCancelConfirm;
	}
	
	/**
	 * Returning false means the search key launches no search while this dialog is showing.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * Hides the Cancel button as well as blocking exit in exitDialog, so neither the button nor
	 * Back can close the dialog; only a confirmed save can.
	 */
	public void setDisableExit(boolean disableExit) {
		if(disableExit){
			findViewById(R.edit.btCancel).setVisibility(View.GONE);
		} else {
			findViewById(R.edit.btCancel).setVisibility(View.VISIBLE);
		}
		this.disableExit = disableExit;
	}

	public boolean isDisableExit() {
		return disableExit;
	}
	
	/**
	 * Message code for the deferred coordinates dialog. It is only compared with msg.what in the
	 * handler below.
	 */
	private static int HANDLER_MSG_START_GET_COORDINATES_WN = 4984984;
	
	/**
	 * Created with the no-argument constructor, so it is bound to the thread that builds the
	 * dialog, and handleMessage runs there too.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_MSG_START_GET_COORDINATES_WN) {
				startGetCoordinates();
			}
		}
	};
	
	/**
	 * Takes effect on the next Confirm press; it can be set at any time after construction.
	 */
	public void setConfirmationMessage(String confirmationMessage){
		this.confirmationMessage = confirmationMessage;
	}
}
