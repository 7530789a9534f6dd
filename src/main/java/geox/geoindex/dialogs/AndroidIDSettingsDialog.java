/*
 * Lets the user view and override the device identifier kept in MainApp.IMEI. Change stores an
 * override of at least five characters in the "ANDROID_ID" preferences. Reset clears those
 * preferences and reloads the system ANDROID_ID. Both update MainApp.IMEI at once. The editing
 * controls are locked when a username is stored or confirmed synchronization rows exist.
 */
package geox.geoindex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import geox.geoindex.MainApp;
import geox.geoindex.R;
import geox.geoindex.db.DataBaseHelper;

public class AndroidIDSettingsDialog extends Dialog implements View.OnClickListener{
	private DataBaseHelper dbHelper = null;
	public AndroidIDSettingsDialog(Context context, DataBaseHelper dbHelper) {
		super(context, R.style.AppTheme);
		this.dbHelper=dbHelper;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setTitle(R.string.redefine_android_id);
		setContentView(R.layout.redefine_android_id);
		
		String sharedUsername = getContext().getSharedPreferences("geoindexuserdatas", Context.MODE_PRIVATE).getString("username",
		        "");
		// The count of confirmed synchronization rows is read through getID, and any value above
		// zero locks editing below.
		int syncTableSyze = dbHelper.getID("SELECT count(id) FROM synchronization WHERE is_confirmed=1 ORDER BY event_time, id", new String[]{});
		
		// the ID can no longer be changed once a user is logged in or data was synchronized
		if(sharedUsername.length()>0 || syncTableSyze>0){
			findViewById(R.id.btChange).setEnabled(false);
			findViewById(R.id.btReset).setEnabled(false);
			findViewById(R.id.editTextAndroidID).setEnabled(false);
		}
		
		
		((EditText)findViewById(R.id.editTextAndroidID)).setText(MainApp.IMEI);
		findViewById(R.id.btChange).setOnClickListener(this);
		findViewById(R.id.btReset).setOnClickListener(this);
		findViewById(R.id.btCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btChange){
			// Five characters is the minimum, so "abcd" is rejected with a toast and nothing is
			// stored; the dialog stays open after either outcome.
			if(((EditText)findViewById(R.id.editTextAndroidID)).getText().toString().length()>=5){
		        SharedPreferences settings = getContext().getSharedPreferences("ANDROID_ID", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putString("ANDROID_ID", ((EditText)findViewById(R.id.editTextAndroidID)).getText().toString());
		        editor.commit();
		        MainApp.IMEI = ((EditText)findViewById(R.id.editTextAndroidID)).getText().toString();
			}else{
				Toast.makeText(getContext(), getContext().getString(R.string.min_length_is)+": "+5, Toast.LENGTH_LONG).show();
			}
		}else if(v.getId()==R.id.btReset){
	        SharedPreferences settings = getContext().getSharedPreferences("ANDROID_ID", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        // clear() removes every key in the "ANDROID_ID" preferences file, not only the
	        // override.
	        editor.clear();
	        editor.commit();
	        MainApp.IMEI = Settings.Secure.getString(getContext().getContentResolver(),
	                Settings.Secure.ANDROID_ID);
			((EditText)findViewById(R.id.editTextAndroidID)).setText(MainApp.IMEI);
		}else if(v.getId()==R.id.btCancel){
			cancel();
		}
	}
}
