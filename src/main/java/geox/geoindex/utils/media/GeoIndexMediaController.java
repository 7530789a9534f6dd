/*
 * A process-wide singleton that records microphone audio into a fixed folder on external storage,
 * one recording at a time. A non-null mediaRecorder marks a recording in progress, and isRunning
 * reports exactly that. startRecord builds and starts the recorder and keeps the caller's
 * listener. stopRecord tears the recorder down, calls that listener once and then drops it. The
 * Context used for toasts is stored only when getInstance(Context) creates the instance; the
 * no-argument overload neither sets it nor creates the folder.
 */
package geox.geoindex.utils.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import geox.geoindex.R;

import java.io.File;

public class GeoIndexMediaController {

	private static GeoIndexMediaController _geoIndexMediaController = null;
	private MediaRecorder mediaRecorder = null;
	private String rootAudioFolder = Environment.getExternalStorageDirectory()
			+ File.separator + "geoindex" + File.separator + "media"
			+ File.separator + File.separator + "audio" + File.separator;
	private OnMediaControllerStateChangeListener onMediaControllerStateChangeListener = null;
	private Context context = null;

	private GeoIndexMediaController() {

	}

	public static GeoIndexMediaController getInstance(Context context) {
		if (_geoIndexMediaController == null) {
			_geoIndexMediaController = new GeoIndexMediaController();
			// The context is stored only on first creation, so a later getInstance(context) after
			// getInstance() leaves it null and no toasts are shown.
			if (context != null) {
				_geoIndexMediaController.context = context;
			}
		}

		// Runs on every call, so the folder is recreated if it was removed after the instance was
		// built.
		File f = new File(_geoIndexMediaController.rootAudioFolder);
		if (!f.exists())
			f.mkdirs();

		return _geoIndexMediaController;
	}

	public static GeoIndexMediaController getInstance() {
		if (_geoIndexMediaController == null) {
			_geoIndexMediaController = new GeoIndexMediaController();
		}

		return _geoIndexMediaController;
	}

	public boolean isRunning() {
		return mediaRecorder != null;
	}

	public boolean startRecord(String filename,
			OnMediaControllerStateChangeListener onMediaControllerStateChangeListener) {
		try {

			// A second call while recording returns false and leaves the running recorder
			// untouched.
			if (mediaRecorder == null) {
				mediaRecorder = new MediaRecorder();
				// MediaRecorder requires this order: source, format, encoder, output file,
				// prepare, then start.
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mediaRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mediaRecorder.setOutputFile(rootAudioFolder + filename);
				mediaRecorder.prepare();
				mediaRecorder.start();

				// The listener is stored only after start succeeds, so a failed start never calls
				// back the listener passed in.
				this.onMediaControllerStateChangeListener = onMediaControllerStateChangeListener;
				if (context != null) {
					Toast.makeText(context, R.string.media_start_recording,
							Toast.LENGTH_SHORT).show();
				}

				return true;
			}
			return false;
		} catch (Exception ex) {
			Log.e("geoindex", ex.toString(), ex);
			// Releases a recorder that was created but failed to prepare or start, so isRunning
			// goes back to false.
			stopRecord();

			return false;
		}
	}

	public void stopRecord() {
		if (mediaRecorder != null) {
			try {
				// Each call's exceptions are swallowed, so release and the state reset below still
				// run if stop throws.
				mediaRecorder.stop();
			} catch (Exception e) {
			}
			try {
				mediaRecorder.release();
			} catch (Exception e) {
			}
			// Cleared before the callback, so isRunning already returns false inside
			// stopMediaRecording.
			mediaRecorder = null;
			if (onMediaControllerStateChangeListener != null) {
				onMediaControllerStateChangeListener.stopMediaRecording();
				onMediaControllerStateChangeListener = null;
			}

			if (context != null) {
				Toast.makeText(context, R.string.media_stop_recording,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public interface OnMediaControllerStateChangeListener {

		public void stopMediaRecording();
	}

	public String getRootAudioFolder() {
		return rootAudioFolder;
	}
}
