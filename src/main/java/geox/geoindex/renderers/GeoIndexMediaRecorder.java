/*
 * Shows a record button and a play button for a single response item, task and user. Record adds a
 * placeholder row to the response table under a new negative id, then has the shared
 * GeoIndexMediaController singleton record into a file named after that id. The row is queued for
 * sync if recording starts and deleted if it does not. Play ends any recording this view has
 * running, loads the matching audio rows and shows them in a MediaPlayerDialog. The controller
 * calls stopMediaRecording when recording ends on its side. setRecordingNow keeps the record
 * button's label and icon matched to _isRecordingNow.
 */
package geox.geoindex.renderers;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import geox.geoindex.R;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.dialogs.AlertMessage;
import geox.geoindex.dialogs.MediaPlayerDialog;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.sync.Sync;
import geox.geoindex.sync.SyncBase;
import geox.geoindex.utils.GeoxUtils;
import geox.geoindex.utils.media.GeoIndexMediaController;

import java.util.Date;
import java.util.List;

import tables.ResponseItem;

public class GeoIndexMediaRecorder extends LinearLayout implements View.OnClickListener, GeoIndexMediaController.OnMediaControllerStateChangeListener {
	private Button btRecord = null;
	private Button btPlay = null;
	/**
	 * True only while a recording started by this view is running; recordings started elsewhere
	 * are seen only through the controller's isRunning.
	 */
	private boolean _isRecordingNow = false;
	private ResponseItem responseItem = null;
	private Sync sync = null;
	private int project_id = 0;
	private long act_task_id = 0;
	
	public GeoIndexMediaRecorder(Context context, Sync sync, ResponseItem responseItem, int project_id, long act_task_id) {
		super(context);
		btRecord = new Button(context);
		btPlay = new Button(context);
		
		btRecord.setOnClickListener(this);
		btPlay.setOnClickListener(this);

		this.setOrientation(LinearLayout.HORIZONTAL);
		btRecord.setText(R.string.media_record);
		btRecord.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.rec_off), null, null, null);
		btPlay.setText(R.string.media_play);
		this.addView(btRecord);
		this.addView(btPlay);		
		this.responseItem = responseItem;
		this.sync = sync;
		this.project_id = project_id;
		this.act_task_id = act_task_id;
		
	}

	public boolean isRecordingNow() {
		return _isRecordingNow;
	}

	public void setRecordingNow(boolean isRecordingNow) {
		this._isRecordingNow = isRecordingNow;
		if (_isRecordingNow) {
			btRecord.setText(R.string.media_stop_record);
			btRecord.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.rec_on), null, null, null);
		} else {
			btRecord.setText(R.string.media_record);
			btRecord.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.rec_off), null, null, null);
		}
	}

	public void onClick(View v) {
		if (v.equals(btRecord)) {
			// handle mediaRecord
			if (isRecordingNow()) {
				// we should finish
				GeoIndexMediaController.getInstance().stopRecord();
				setRecordingNow(false);
			} else {
				// The controller is one shared instance, so a recording already running anywhere
				// blocks starting another.
				if (GeoIndexMediaController.getInstance().isRunning()) {
					AlertMessage.showAlert(getContext(), R.string.recording_in_progress, R.string.alert);
					return;
				}
				// The SELECT picks an id below every existing one: an empty table (min is NULL) or
				// a smallest id of 5 gives -1, and a smallest id of -3 gives -4. value gets the
				// current GMT time in ISO 8601 form and isAudioVideo is set to 1.
				int id = sync.getDbHelper().execSQLAndGetLastRowID(
						"INSERT INTO `response` (`id`, `project_id`, `q_id`, `qi_id`, `ri_id`, `task_id`, `value`, `user_id`, `isAudioVideo`) " +
						"SELECT " +
						" CASE " +
						"   WHEN (response.id IS NULL OR response.id >= 0) THEN -1 " +
						"   ELSE response.id-1 " +
						"   END as NEGATIVE_ID, " +
						"  ?, ?, ?, ?, ?, ?, ?, ? " +
						" FROM (SELECT min(id) as id FROM response) as response",
						new Object[] {project_id, responseItem.getQ_id(), responseItem.getQi_id(), responseItem.getId(), act_task_id, GeoxUtils.iso8601FormatGMT.format(new Date()), sync.getActUser().getId(), 1});
				// The file name comes from the new row id, e.g. -4.amr, and this view is passed in
				// to get the stop callback.
				boolean res = GeoIndexMediaController.getInstance().startRecord(id + ".amr", this);
				if (res) {
					// The row is queued for sync only after recording has actually started.
					sync.insertSyncTable("response", id, act_task_id, SyncBase.SQLEventTypes.INSERT, true);
				} else {
					// If the start fails, the placeholder row is removed so no audio row is left
					// without a recording.
					sync.getDbHelper().execSQL("DELETE FROM `response` WHERE id = ?", new Object[] {id});
				}
				// The button shows the real result, so it stays in record mode when the start
				// failed.
				setRecordingNow(res);
			}
		} else if (v.equals(btPlay)) {
			// handle mediaPlay
			if (isRecordingNow()) {
				// we should finish
				GeoIndexMediaController.getInstance().stopRecord();
				setRecordingNow(false);
			}
			DataBaseHelper dbHelper = sync.getDbHelper();
			// Rows are sorted by value, which holds each insert timestamp, in descending order.
			List<Object[]> results = dbHelper.selectOpenAndClose("SELECT id, `value` FROM response WHERE isAudioVideo = 1 AND `q_id`=? AND `qi_id`=? AND `ri_id`=? AND `user_id`=? AND `task_id`=? ORDER BY `value` DESC",
					new String[] {responseItem.getQ_id() + "", responseItem.getQi_id() + "", responseItem.getId() + "", sync.getActUser().getId() + "", act_task_id + ""});
			MultiLineListItem[] items = new MultiLineListItem[results.size()];
			for (int i = 0; i < results.size(); i++) {
				String attrib = (String)results.get(i)[1];
				// Blank values are shown as "-", and the second text is a 1-based position, so the
				// third row shows "3"; the row id is passed as the item's string key.
				String title = ((attrib == null) || (attrib.trim().length() == 0)) ? "-" : attrib;
				MultiLineListItem item = new MultiLineListItem(new String[] {title,  i +1 + "" },
						(String)results.get(i)[0], getContext().getResources().getColor(R.color.foreground_color));
				items[i] = item; 
			}
			MediaPlayerDialog mediaPlayerDialog = new MediaPlayerDialog(getContext(), items, sync);
	        mediaPlayerDialog.show();
	        
		}
	}

	@Override
	public void stopMediaRecording() {
		// Called by the controller, so only the label and icon are reset here and stopRecord is
		// not called again.
		this.setRecordingNow(false);
	}
}
