/*
 * Lets the user pick one of four base text sizes (10, 15, 23 or 30 dip) with radio buttons, saves
 * the choice in shared preferences and rewrites the five static size fields in Consts that other
 * dialogs read. On construction it loads the stored size, checks the matching button, applies the
 * matching set of sizes and previews it on five sample text views. Each later change saves,
 * applies and previews again.
 */
package geox.geoindex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import geox.geoindex.R;
import geox.geoindex.utils.Consts;

public class FontSettingsDialog extends Dialog implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Preference key holding the chosen base size as an int in "geoindexuserdatas".
	 */
	public static final String SHARED_PREFERENCES_FONT_SIZES_KEY = "SHARED_PREFERENCES_FONT_SIZES_KEY";
	
	private SharedPreferences settings	= null;
	/**
	 * A single editor is shared across changes, and each change commits it.
	 */
	SharedPreferences.Editor editor 	= null;
	
	public FontSettingsDialog(Context context) {
		super(context, R.style.AppTheme);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.font_settings);
		
		this.setTitle(R.string.change_fonts_size);
		
		settings	= context.getSharedPreferences("geoindexuserdatas", Context.MODE_PRIVATE);
		editor 		= settings.edit();
		
		// Falls back to 23 when nothing is stored. A stored value other than the four sizes leaves
		// every button unchecked and Consts unchanged, through the default case.
		int sharedFontSize = settings.getInt(SHARED_PREFERENCES_FONT_SIZES_KEY, 23);
		
		((RadioButton)findViewById(R.id.rb10dip)).setChecked(sharedFontSize == 10);
		((RadioButton)findViewById(R.id.rb15dip)).setChecked(sharedFontSize == 15);
		((RadioButton)findViewById(R.id.rb23dip)).setChecked(sharedFontSize == 23);
		((RadioButton)findViewById(R.id.rb30dip)).setChecked(sharedFontSize == 30);
		
		
		// Each base size maps to a fixed ladder of five sizes; for example, 23 gives 15, 19, 23,
		// 26 and 32 for smallest through biggest.
		switch (sharedFontSize) {
		case 10:{
			Consts.DEFAULT_TEXT_SIZE_SMALLEST = 6;
			Consts.DEFAULT_TEXT_SIZE_SMALLER = 8;
			Consts.DEFAULT_TEXT_SIZE = 10;
			Consts.DEFAULT_TEXT_SIZE_BIGGER = 11;
			Consts.DEFAULT_TEXT_SIZE_BIGGEST = 14;
		}break;
		case 15:{
			Consts.DEFAULT_TEXT_SIZE_SMALLEST = 10;
			Consts.DEFAULT_TEXT_SIZE_SMALLER = 12;
			Consts.DEFAULT_TEXT_SIZE = 15;
			Consts.DEFAULT_TEXT_SIZE_BIGGER = 17;
			Consts.DEFAULT_TEXT_SIZE_BIGGEST = 21;
		}break;
		case 23:{
			Consts.DEFAULT_TEXT_SIZE_SMALLEST = 15;
			Consts.DEFAULT_TEXT_SIZE_SMALLER = 19;
			Consts.DEFAULT_TEXT_SIZE = 23;
			Consts.DEFAULT_TEXT_SIZE_BIGGER = 26;
			Consts.DEFAULT_TEXT_SIZE_BIGGEST = 32;
		}break;
		case 30:{
			Consts.DEFAULT_TEXT_SIZE_SMALLEST = 20;
			Consts.DEFAULT_TEXT_SIZE_SMALLER = 25;
			Consts.DEFAULT_TEXT_SIZE = 30;
			Consts.DEFAULT_TEXT_SIZE_BIGGER = 34;
			Consts.DEFAULT_TEXT_SIZE_BIGGEST = 42;
		}break;

		default:
			break;
		}
		
		// Previews the loaded sizes. The change listener is attached only after this, so the
		// setChecked calls above do not write preferences.
		setTextViewsTextSize();
		
		((RadioGroup)findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(this);
	}
	
	
	
	/**
	 * Applies the current Consts values, in dip, to the five sample labels.
	 */
	private void setTextViewsTextSize(){
		((TextView)findViewById(R.id.textViewBiggest)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE_BIGGEST);
		((TextView)findViewById(R.id.textViewBigger)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE_BIGGER);
		((TextView)findViewById(R.id.textViewNormal)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((TextView)findViewById(R.id.textViewSmaller)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE_SMALLER);
		((TextView)findViewById(R.id.textViewSmallest)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE_SMALLEST);
	}
	
	
	
	
	

	/**
	 * Uses the same size ladders as the constructor, but also stores the base size. The commit and
	 * preview run even for an unknown id, leaving the values unchanged.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb10dip:{
			editor.putInt(SHARED_PREFERENCES_FONT_SIZES_KEY, 10);
			Consts.DEFAULT_TEXT_SIZE_SMALLEST = 6;
			Consts.DEFAULT_TEXT_SIZE_SMALLER = 8;
			Consts.DEFAULT_TEXT_SIZE = 10;
			Consts.DEFAULT_TEXT_SIZE_BIGGER = 11;
			Consts.DEFAULT_TEXT_SIZE_BIGGEST = 14;
		}break;
		case R.id.rb15dip:{
			editor.putInt(SHARED_PREFERENCES_FONT_SIZES_KEY, 15);
			Consts.DEFAULT_TEXT_SIZE_SMALLEST = 10;
			Consts.DEFAULT_TEXT_SIZE_SMALLER = 12;
			Consts.DEFAULT_TEXT_SIZE = 15;
			Consts.DEFAULT_TEXT_SIZE_BIGGER = 17;
			Consts.DEFAULT_TEXT_SIZE_BIGGEST = 21;
		}break;
		case R.id.rb23dip:{
			editor.putInt(SHARED_PREFERENCES_FONT_SIZES_KEY, 23);
			Consts.DEFAULT_TEXT_SIZE_SMALLEST = 15;
			Consts.DEFAULT_TEXT_SIZE_SMALLER = 19;
			Consts.DEFAULT_TEXT_SIZE = 23;
			Consts.DEFAULT_TEXT_SIZE_BIGGER = 26;
			Consts.DEFAULT_TEXT_SIZE_BIGGEST = 32;
		}break;
		case R.id.rb30dip:{
			editor.putInt(SHARED_PREFERENCES_FONT_SIZES_KEY, 30);
			Consts.DEFAULT_TEXT_SIZE_SMALLEST = 20;
			Consts.DEFAULT_TEXT_SIZE_SMALLER = 25;
			Consts.DEFAULT_TEXT_SIZE = 30;
			Consts.DEFAULT_TEXT_SIZE_BIGGER = 34;
			Consts.DEFAULT_TEXT_SIZE_BIGGEST = 42;
		}break;

		default:
			break;
		}
		editor.commit();
		setTextViewsTextSize();
	}

}
