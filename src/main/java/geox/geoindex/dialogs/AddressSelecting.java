/*
 * Shows a full-screen form where the user classifies an address as a single flat, an invalid
 * address or a building with several flats, and records that choice for the caller. The
 * constructor wires the radio group and the two buttons. The caller reads isConfirmed, getExitCode
 * and getDatas from its cancel listener, because every way out of the dialog ends in cancel(). For
 * several flats the count is checked, and a random flat number between one and that count is shown
 * in an alert before the dialog closes.
 */
package geox.geoindex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import geox.geoindex.R;
import geox.geoindex.utils.Consts;

import java.util.Properties;
import java.util.Random;

public class AddressSelecting extends Dialog implements View.OnClickListener{
	public static final int EXIT_CODE_INVALID_ADDRESS=0;
	public static final int EXIT_CODE_SINGLE_FLAT=1;
	public static final int EXIT_CODE_MORE_FLATS=2;
	/**
	 * Stays -1 until Select succeeds with a choice, and Back does not reset it, so a caller should
	 * check isConfirmed before trusting it.
	 */
	private int exitCode=-1;
	private boolean isConfirmed=false;
	private Properties datas;
	
	public AddressSelecting(Context context, boolean cancelable,
			OnCancelListener cancelListener, Properties datas, boolean isVisibleInvalidAddress) {
		super(context, R.style.AppTheme);
		// The dialog is always cancelable, so the Back key also ends in the cancel listener.
		setCancelable(true);
		setOnCancelListener(cancelListener);
		setContentView(R.layout.address_selecting);
		setTitle(context.getString(R.string.address_selection_help));
		// The properties are cloned, so getDatas returns a different object from the caller's;
		// this class never changes the clone itself.
		this.datas = (Properties) datas.clone();
		((Button)findViewById(R.id.select)).setOnClickListener(this);
		((Button)findViewById(R.id.back)).setOnClickListener(this);
		
		((RadioButton)findViewById(R.id.rbSingleFlat)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				Consts.DEFAULT_TEXT_SIZE);
		((RadioButton)findViewById(R.id.rbInvalidAddress)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				Consts.DEFAULT_TEXT_SIZE);
		((RadioButton)findViewById(R.id.rbMultipleFlat)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				Consts.DEFAULT_TEXT_SIZE);
		((EditText)findViewById(R.id.editTextNumberOfFlats)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				Consts.DEFAULT_TEXT_SIZE);
		((RadioGroup)findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Choosing a single flat or an invalid address clears and locks the flat count
					// field, so no stale count stays next to a choice that ignores it; only the
					// multiple-flats choice unlocks it.
					switch(checkedId){
						case R.id.rbSingleFlat:
						case R.id.rbInvalidAddress:
							((EditText)findViewById(R.id.editTextNumberOfFlats)).setText("");
							findViewById(R.id.editTextNumberOfFlats).setEnabled(false);
							break;
						case R.id.rbMultipleFlat:
							findViewById(R.id.editTextNumberOfFlats).setEnabled(true);
							break;
					}
				
				}
			});
		
		// When the caller hides the invalid-address choice it cannot be picked, so
		// EXIT_CODE_INVALID_ADDRESS is not produced.
		if(!isVisibleInvalidAddress){
			findViewById(R.id.rbInvalidAddress).setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The current window attributes are copied first, so only width and height change and the
		// dialog fills the screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;	
		getWindow().setAttributes(lp);
	}

	/**
	 * Returning false keeps the search key from starting a search over the dialog.
	 */
	public boolean onSearchRequested() {
		return false;
	}
	
	public boolean isConfirmed(){
		return isConfirmed;
	}
	
	public int getExitCode(){
		return exitCode;
	}
	
	public Properties getDatas(){
		return datas;
	}

	@Override
	public void onClick(View view) {
		if(view.getId()==R.id.select){
			// With no radio button checked the id matches no case, and the default branch asks the
			// user to pick one while the dialog stays open.
			switch(((RadioGroup)findViewById(R.id.radioGroup1)).getCheckedRadioButtonId()){
				case R.id.rbSingleFlat:
					exitCode=EXIT_CODE_SINGLE_FLAT;
					isConfirmed=true;
					break;
				case R.id.rbInvalidAddress:
					exitCode=EXIT_CODE_INVALID_ADDRESS;
					isConfirmed=true;
					break;
				case R.id.rbMultipleFlat:
					exitCode=EXIT_CODE_MORE_FLATS;
					// Multiple flats is confirmed only when the count field holds a count above zero;
					// the exit code is still set to EXIT_CODE_MORE_FLATS otherwise.
					if(((EditText)findViewById(R.id.editTextNumberOfFlats)).getText()==null ||
							((EditText)findViewById(R.id.editTextNumberOfFlats)).length()<=0	||
							new Integer(((EditText)findViewById(R.id.editTextNumberOfFlats)).getText().toString())<=0){
						Toast.makeText(getContext(), R.string.please_give_number_of_flats, Toast.LENGTH_SHORT).show();
						isConfirmed=false;
					}else{
						isConfirmed=true;
					}
					break;
				default:
					Toast.makeText(getContext(), R.string.please_select_one, Toast.LENGTH_SHORT).show();
					isConfirmed=false;
					break;
			}
			
			if(isConfirmed){
				// For multiple flats this dialog stays open behind the alert; the alert cannot be
				// cancelled and closes this dialog only when Next is pressed, so the caller gets
				// the result after the user has read the flat number.
				if(exitCode==EXIT_CODE_MORE_FLATS){
					// pick a random flat number between 1 and the given count
					Random r = new Random();
					// nextInt(n) gives 0..n-1, so adding 1 gives 1..n; with a count of 4 the
					// result is 1 to 4.
					int selected = r.nextInt(new Integer(
							((EditText)findViewById(R.id.editTextNumberOfFlats)).getText().toString()
							)) + 1;
	
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.the_selected_flat)
					.setMessage(selected+"")
					.setCancelable(false)
					.setPositiveButton(R.string.next,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									cancel();
								}
							});              
					AlertDialog alert = builder.create();
					alert.show();
				}else{
					cancel();
				}
			}
		}else if(view.getId()==R.id.back){
			// Back marks the result unconfirmed and closes; exitCode keeps any value left by an
			// earlier Select.
			isConfirmed=false;
			cancel();
		}
	}
}
