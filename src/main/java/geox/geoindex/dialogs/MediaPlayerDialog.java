/*
 * Lists items and plays the audio note whose file in the audio folder is named "<id>.amr", with or
 * without the "unsynchronized_" prefix. Playback uses a single MediaPlayer owned by this dialog
 * and a separate play dialog; its Stop button, its cancel and the end of the track all call
 * stopPlay. When no file matches and Sync is in online mode, a prompt offers a download, and
 * confirming it fetches that one id on a background thread, trying up to three times behind a
 * progress dialog. A single onClick serves both child dialogs and tells them apart by comparing
 * the dialog argument.
 */
package geox.geoindex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import geox.geoindex.R;
import geox.geoindex.renderers.adapters.MultilineListAdapter;
import geox.geoindex.renderers.listItems.MultiLineListItem;
import geox.geoindex.sync.Sync;
import geox.geoindex.sync.SyncBase;
import geox.geoindex.utils.media.GeoIndexMediaController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Dialog with media player features to listen material audio notes
 */
public class MediaPlayerDialog extends Dialog implements AdapterView.OnItemClickListener,
		MediaPlayer.OnCompletionListener, DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	private MultiLineListItem[] listItems = null;
	/**
	 * At most one player exists at a time; stopPlay releases it and sets it to null, so null means
	 * nothing is playing.
	 */
	private MediaPlayer mediaPlayer = null;
	private AlertDialog playDialog = null;
	private AlertDialog downloadDialog = null;
	private Sync sync = null;
	/**
	 * Id of the last item whose file was not found; onClick reads it when the download prompt is
	 * confirmed.
	 */
	private Long actSelectedID = null;
	private ProgressDialog progressDialog;

	/**
	 * MediaPlayerDialog constructor
	 * 
	 * @param context
	 * @param listItems
	 *            list for items to show
	 * @param sync
	 *            Sync object for network operations
	 */
	public MediaPlayerDialog(Context context, MultiLineListItem[] listItems,
			Sync sync) {
		super(context);
		this.setCanceledOnTouchOutside(true);
		setContentView(R.layout.media_player_dialog);
		setTitle(R.string.media_player);
		this.listItems = listItems;
		ListView listView = (ListView) findViewById(R.media_player.listView1);
		listView.setAdapter(new MultilineListAdapter(context,
				android.R.layout.simple_list_item_1, listItems,
				TypedValue.COMPLEX_UNIT_DIP,
				new int[] { 20, 8 }));
		listView.setOnItemClickListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Both the Stop button and a cancel of the play dialog come back to this class through
		// onClick and onCancel.
		builder.setCancelable(true).setPositiveButton(R.string.media_stop, this)
				.setOnCancelListener(this);
		playDialog = builder.create();
		playDialog.setCanceledOnTouchOutside(true);
		AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
		// The download prompt cannot be cancelled; No has no listener and just closes it.
		builder2.setCancelable(false)
				.setPositiveButton(R.string.yes, this)
				.setNegativeButton(R.string.no, null)
				.setTitle(R.string.file_not_found)
				.setMessage(R.string.would_you_like_to_download);
		this.downloadDialog = builder2.create();
		this.sync = sync;
	}

	@Override
	public void cancel() {
		// Playback is stopped and any running download progress dialog is closed before the dialog
		// itself is cancelled.
		stopPlay();
		if (progressDialog != null){
			progressDialog.hide();
			progressDialog.cancel();
			progressDialog = null;
		}
		super.cancel();
	}

	/**
	 * Starts the audio play for file defined in source param
	 * 
	 * @param source
	 */
	public void startPlay(String source) {
		// On an IOException the player is released and set to null, which is how onItemClick
		// detects a failed start.
		stopPlay();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		try {
			mediaPlayer.setDataSource(source);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Stops the audio play
	 */
	public void stopPlay() {
		if (mediaPlayer != null) {
			try {
				// stop and release are guarded separately, so a failing stop still lets release
				// run.
				mediaPlayer.stop();
			} catch (Exception e) {

			}
			try {
				mediaPlayer.release();
			} catch (Exception e) {

			}
			mediaPlayer = null;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		MultiLineListItem listItem = (MultiLineListItem) parent.getItemAtPosition(pos);
		File audioFolder = new File(
				GeoIndexMediaController.getInstance().getRootAudioFolder());
		// listFiles returns null when the folder is missing or unreadable; that case is treated as
		// empty, so the download branch runs.
		File[] list = audioFolder.listFiles();
		boolean found = false;
		if (list == null) {
			list = new File[0];
		}
		for (File f : list) {
			// The file is <id>.amr, or unsynchronized_<id>.amr until it is uploaded.
			if (f.getName().replace("unsynchronized_", "").equals(listItem.getId() + ".amr")) {
				startPlay(f.getAbsolutePath());
				// A null player here means preparing failed; file_not_found is shown and no
				// download is offered.
				if (mediaPlayer == null) {
					Toast.makeText(getContext(), R.string.file_not_found, Toast.LENGTH_SHORT).show();
					return;
				}
				playDialog.setTitle(listItem.toString());
				playDialog.show();
				found = true;
				break;
			}
		}
		if (!found) {
			try {
				// A non-numeric id throws NumberFormatException, which is caught below and shown
				// as file_not_found.
				actSelectedID = Long.parseLong(listItem.getId());
				if (sync.getSyncState() == SyncBase.SyncState.ONLINE_MODE) {
					this.downloadDialog.show();
					
				} else {
					Toast.makeText(getContext(),
							R.string.this_operation_is_available_only_online_mode,
							Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e) {
				Toast.makeText(getContext(),
						R.string.file_not_found,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onCompletion(MediaPlayer mp) {
		stopPlay();
		playDialog.cancel();
	}

	public void onCancel(DialogInterface dialog) {
		if (dialog.equals(playDialog)) {
			stopPlay();
		} else if (dialog.equals(downloadDialog)) {

		}
	}
	
	/**
	 * Start the download of files already selected in the listForDownload array
	 * @param listForDownload
	 */
	private void startDownload(final ArrayList<Long> listForDownload){
		progressDialog = new ProgressDialog(this.getContext());
		progressDialog.setMessage(this.getContext().getString(
				R.string.please_wait));
		// disable search key
		progressDialog
				.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				});
		progressDialog.setCancelable(false); // disable back key
		progressDialog.show();

		AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				// retry with a new login when the session is invalid; 0 when all three tries fail
				for (int i = 0; i < 3; i++) {
					try {
						// After an InvalidSessionException, sync.login() runs and the next pass
						// repeats the download: fail, fail, succeed returns 1.
						sync.getAudioFilesByIds(listForDownload);
					} catch (SyncBase.InvalidSessionException e) {
						sync.login();
						continue;
					}
					return 1;
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The null check is needed because cancel may already have closed the progress
				// dialog and set it to null.
				if (progressDialog != null) {
					progressDialog.hide();
					progressDialog.cancel();
					progressDialog = null;
				}
				if (result == 0) {
					Toast.makeText(getContext(), R.string.download_aborted, Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}

		};
		// From API 14 on, each task gets its own new Thread instead of waiting in the default
		// serial executor; older versions use plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			asyncTask.executeOnExecutor(new Executor() {

				public void execute(Runnable r) {
					new Thread(r).start();
				}
			});
		} else {
			asyncTask.execute();
		}
	}

	public void onClick(DialogInterface dialog, int which) {
		// The play dialog's Stop ends playback; Yes on the download prompt downloads only
		// actSelectedID.
		if (dialog.equals(playDialog)) {
			stopPlay();
			playDialog.cancel();
		} else if (dialog.equals(downloadDialog)) {
			ArrayList<Long> listForDownload = new ArrayList<Long>();
			listForDownload.add(actSelectedID);
			this.startDownload(listForDownload);
		}
	}
}
