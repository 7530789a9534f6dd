/*
 * Shows an error report handed in through intent extras and lets the user mail it. onCreate reads
 * the message, location, time and user extras, displays location and message, and stores a
 * checksum made by Base64-encoding the four fields joined by DELIMITER and passing that to
 * GeoxUtils.SHA1. Each send button builds an ACTION_SEND intent whose body repeats those fields
 * and ends with the checksum, and the chooser's result is only logged.
 */
package geox.geoindex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import geox.geoindex.utils.Base64;
import geox.geoindex.utils.GeoxUtils;

public class ErrorReporter extends Activity implements View.OnClickListener {

	public static final int ACTIVITY_RESULT_ERROR_REPORTER = 94339849;
	/**
	 * Request code used by both send buttons when opening the chooser; onActivityResult does not
	 * compare against it.
	 */
	public static final int ACTIVITY_RESULT_EMAIL = 949849;
	
	private String errorReportString=null;
	private String errorLocation=null;
	private String errorTime=null;
	private String errorUser=null;
	private String checksum=null;

	/**
	 * Separates fields in the on-screen text, the checksum input and the mail body alike.
	 */
	private static final String DELIMITER="\r\n___________________________________\r\n";
	
	
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_reporter);
        
        findViewById(R.error_reporter.send_report_and_db).setOnClickListener(this);
        findViewById(R.error_reporter.send_report).setOnClickListener(this);
        
        // A missing extra yields null, which the concatenations below render as the text "null".
        errorReportString=getIntent().getStringExtra("error_message");
        errorLocation=getIntent().getStringExtra("error_location");
        errorTime=getIntent().getStringExtra("error_time");
        errorUser=getIntent().getStringExtra("error_user");

		((TextView)findViewById(R.error_reporter.text_view_error_report)).setText(errorLocation+DELIMITER+errorReportString);
		// The hash input uses user, time, location, message in the same order as the mail body, so
		// hashing the Base64 of the body's first four fields again gives back this value.
		checksum=GeoxUtils.SHA1(Base64.encodeString(errorUser+DELIMITER+errorTime+DELIMITER+errorLocation+DELIMITER+errorReportString));
    }

	@Override
	public void onClick(View v) {
		if(v.getId()==R.error_reporter.send_report){
			/* Create the Intent */
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			
			/* Fill it with Data */
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"bugreports@mail.example"});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "GeoIndexErrorReporting");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, errorUser+DELIMITER+errorTime+DELIMITER+errorLocation+DELIMITER+errorReportString+DELIMITER+checksum);
			
			/* Send it off to the Activity-Chooser */
			startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), ACTIVITY_RESULT_EMAIL);
		}else if(v.getId()==R.error_reporter.send_report_and_db){
			/* Create the Intent */
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	
			/* Fill it with Data */
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"bugreports@mail.example"});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "GeoIndexErrorReporting");
			// Differs from the plain report only by attaching the database file at this fixed
			// path.
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/geoindexdb.sqlite"));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, errorUser+DELIMITER+errorTime+DELIMITER+errorLocation+DELIMITER+errorReportString+DELIMITER+checksum);
	
			/* Send it off to the Activity-Chooser */
			startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), ACTIVITY_RESULT_EMAIL);
		}
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode and data are ignored; only resultCode is written to the log.
		Log.i("geoindex", "onActivityResult resultCode: "+resultCode);
	}
    
    
    
}
