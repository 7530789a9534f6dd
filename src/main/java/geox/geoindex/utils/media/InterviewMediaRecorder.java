/*
 * A singleton that records one interview at a time to a fixed AMR file under external storage,
 * while callers attach MediaInfoRow entries. startRecord starts the recorder and discards rows
 * from the previous session. stopRecord ends the recording, writes the rows as text to info.txt,
 * and zips the audio and that text into an in-memory archive. It then deletes both files and
 * returns the archive. Each getInstance call with a non-null Context replaces the stored context
 * and makes sure the folder exists.
 */
package geox.geoindex.utils.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import geox.geoindex.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class InterviewMediaRecorder {

	/**
	 * The name is fixed, so each new recording overwrites the previous audio file until stopRecord
	 * deletes it.
	 */
	private static final String AUDIO_FILE_NAME = "last_recorded_interview.amr";
	private static InterviewMediaRecorder _interviewMediaRecorder = null;
	public String rootAudioFolder = Environment.getExternalStorageDirectory()
			+ File.separator + "geoindex" + File.separator + "media"
			+ File.separator + "interviews" + File.separator; 
	private MediaRecorder mediaRecorder = null;
	private Context context = null;
	/**
	 * Vector's methods are synchronized, so rows can be added from another thread while a
	 * recording runs.
	 */
	private Vector<MediaInfoRow> mediaInfoRows = new Vector<MediaInfoRow>();

	/**
	 * The argument is not used here; getInstance stores the context after construction.
	 */
	private InterviewMediaRecorder(Context context) {

	}

	public static InterviewMediaRecorder getInstance(Context context) {
		if (_interviewMediaRecorder == null) {
			_interviewMediaRecorder = new InterviewMediaRecorder(context);
		}

		// A null argument keeps the previously stored context.
		if (context != null) {
			_interviewMediaRecorder.context = context;
		}

		File f = new File(_interviewMediaRecorder.rootAudioFolder);
		if (!f.exists())
			f.mkdirs();

		return _interviewMediaRecorder;
	}

	public boolean startRecord() {
		try {

			if (mediaRecorder == null) {
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mediaRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				// MediaRecorder requires this order: source, format, encoder, output file,
				// prepare, then start.
				mediaRecorder.setOutputFile(rootAudioFolder + AUDIO_FILE_NAME);
				mediaRecorder.prepare();
				mediaRecorder.start();

				if (context != null) {
					Toast.makeText(context, R.string.media_start_recording,
							Toast.LENGTH_SHORT).show();
				}

				// Rows are cleared only after a successful start, so rows added before startRecord
				// are dropped and a failed start keeps the old ones.
				mediaInfoRows.clear();
				
				return true;
			}
			return false;
		} catch (Exception ex) {
			Log.e("geoindex", ex.toString(), ex);
			stopRecord();

			return false;
		}
	}

	/**
	 * Returns a zip holding the audio as "audio.amr" and the info rows as "info.txt", or null when
	 * nothing was recording, the audio file is missing or cannot be read (it is then kept), or
	 * zipping fails.
	 */
	public byte[] stopRecord() {
		byte[] zippedBytes = null;
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (Exception ex) {
			}
			try {
				mediaRecorder.release();
			} catch (Exception ex) {
			}
			mediaRecorder = null;

			if (context != null) {
				Toast.makeText(context, R.string.media_stop_recording,
						Toast.LENGTH_SHORT).show();
			}
			
			File fAudio = new File(rootAudioFolder + AUDIO_FILE_NAME);
			File fAudioInfo = new File(rootAudioFolder + "info.txt");
			if (fAudio.exists()) {
				// The buffer is sized from the file length at this moment, after stop has
				// finalised the file.
				byte[] audioBytes = new byte[(int) fAudio.length()];
				
				try {

					InputStream inputStream = new FileInputStream(fAudio);

					int total = 0;
					int nRead = 0;
					// Reads until the buffer is full or the stream ends; for example, a 10000-byte
					// file may come in reads of 8192 and 1808, and then a zero-length read returns
					// 0 and ends the loop.
					while ((nRead = inputStream.read(audioBytes, total,
							audioBytes.length - total)) > 0) {
						total += nRead;
					}

					inputStream.close();

				} catch (Exception ex) {
					Log.e("geoindex", ex.toString(), ex);
					return null;
				}
				
				// Each row's toString ends with CRLF, so the text holds one line per row in the
				// order the rows were added.
				StringBuffer infoText = new StringBuffer();
				for(MediaInfoRow row : mediaInfoRows){
					infoText.append(row);
				}
				
				
				////store Info File
				FileOutputStream fout;
				try {
					fout = new FileOutputStream(rootAudioFolder + "info.txt");
					fout.write(infoText.toString().getBytes());
					fout.close();
				} catch (IOException e) {
					// A failed write is only logged; the zip below takes the text from memory, not
					// from this file.
					Log.e("geoindex", e.toString(), e);
				}
				
				byte[] audioInfoBytes = new byte[(int) fAudioInfo.length()];
				
				try {

					InputStream inputStream = new FileInputStream(fAudioInfo);

					int total = 0;
					int nRead = 0;
					while ((nRead = inputStream.read(audioInfoBytes, total,
							audioInfoBytes.length - total)) > 0) {
						total += nRead;
					}

					inputStream.close();

				} catch (Exception ex) {
					Log.e("geoindex", ex.toString(), ex);

				}
				
				zippedBytes = null;
				
				try {
					// Names pair with arrays by position: "audio.amr" takes the recorded bytes and
					// "info.txt" the row text.
					zippedBytes = zipBytes(new String[]{"audio.amr", "info.txt"},
							audioBytes, infoText.toString().getBytes());
				} catch (IOException e) {
					Log.e("geoindex", e.toString(), e);
				}
				
				// Both files are deleted even when zipping failed, so the returned bytes are the
				// only copy of the recording.
				fAudio.delete();
				fAudioInfo.delete();
				return zippedBytes;

			}
		}
		// Null here means nothing was recording or the audio file did not exist.
		return zippedBytes;
	}

	  /**
	   * Pairs filenames[i] with input[i], so filenames needs at least as many entries as input; a
	   * shorter array throws ArrayIndexOutOfBoundsException. Entries use ZipOutputStream's default
	   * deflate compression.
	   */
	  public byte[] zipBytes(String[] filenames, byte[]... input)
              throws IOException
      {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          ZipOutputStream zos = new ZipOutputStream(baos);
          for (int i=0; i<input.length; i++) {
             byte[] bytes = input[i];
             String filename = filenames[i];
             ZipEntry entry = new ZipEntry(filename);
             // Records the uncompressed size of the entry.
             entry.setSize(bytes.length);
             zos.putNextEntry(entry);
             zos.write(bytes);
             zos.closeEntry();
          }
          // Closing writes the central directory, so baos holds a complete archive only after this
          // call.
          zos.close();
          return baos.toByteArray();
      }
	
	
	/**
	 * Rows are appended in call order even when nothing is recording, and the next successful
	 * startRecord clears them.
	 */
	public void addMediaInfoRow(MediaInfoRow mir){
		mediaInfoRows.add(mir);
	}
	
	public static class MediaInfoRow implements Serializable{
		private static final long serialVersionUID = 8117104774416592400L;
		public String startTime = null;
		public String endTime = null;
		public String gallup_id = null;
		
		public MediaInfoRow(String gallup_id, String start, String end){
			this.gallup_id = gallup_id;
			startTime = start;
			endTime = end;
		}
		
		@Override
		public String toString(){
			// For example, id "A1", start "10:00" and end "10:05" give "A1: 10:00 - 10:05"
			// followed by CRLF; a null field prints as "null".
			return gallup_id + ": " + startTime + " - " + endTime 
					+ "\r\n";
		}
	}

}
