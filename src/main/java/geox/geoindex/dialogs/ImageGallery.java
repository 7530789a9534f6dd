/*
 * Shows a full-screen gallery of images. Each image comes from a file path and carries a caption,
 * and both come from the caller's list of string pairs. The constructor sets the layout, wires the
 * back button to cancel(), and attaches an adapter. The adapter reads the list each time the
 * Gallery asks for a count or a view. Cancelling, by the button or the back key, reaches the
 * listener passed in. onCreate widens the window to fill its parent after the dialog is first
 * created.
 */
package geox.geoindex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import geox.geoindex.R;
import geox.geoindex.utils.Consts;

import java.io.File;
import java.util.ArrayList;

public class ImageGallery extends Dialog {
	/**
	 * Entry [0] is an image file path and [1] its caption; the list is held by reference, not
	 * copied.
	 */
	private ArrayList<String[]> imagesSrc = null;
	private Gallery gallery = null;

	public ImageGallery(Context context, DialogInterface.OnCancelListener cancelListener,
			ArrayList<String[]> imagesSrc) {
		// Uses the app theme instead of a cancelable flag, so back still cancels by default.
		super(context, R.style.AppTheme);
		setOnCancelListener(cancelListener);
		setTitle(R.string.image_gallery);
		this.imagesSrc = imagesSrc;
		setContentView(R.layout.image_gallery_for_questionnaire);
		gallery = (Gallery) findViewById(R.id.gallery1);
		((Button) findViewById(R.id.btBack))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageGallery.this.cancel();
					}
				});
		// Set last, after imagesSrc is assigned, because the adapter reads that field for its
		// count and views.
		gallery.setAdapter(new ImageAdapter(context));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copies the current window attributes so that only width and height change.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false makes the search key do nothing while the gallery is open.
		return false;
	}

	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return imagesSrc.size();
		}

		/**
		 * The item is just its position; views look up imagesSrc directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is never reused: each call builds a new layout and decodes the bitmap at
		 * full size from disk.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout.LayoutParams paramImage = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramImage.addRule(RelativeLayout.CENTER_VERTICAL);
			paramImage.setMargins(30, 30, 30, 30);
			ImageView imageView = new ImageView(mContext);
			imageView.setId(984984984);

			File imgFile = new File(imagesSrc.get(position)[0]);
			// A missing file leaves the image view empty, but the caption is still shown.
			if (imgFile.exists()) {
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
						.getAbsolutePath());
				imageView.setImageBitmap(myBitmap);
			}

			imageView.setLayoutParams(paramImage);
			TextView imageTitle = new TextView(mContext);
			imageTitle.setText(imagesSrc.get(position)[1]);
			imageTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					Consts.DEFAULT_TEXT_SIZE);
			imageTitle.setBackgroundColor(getContext().getResources().getColor(
					R.color.background_color));
			imageTitle.setTextColor(getContext().getResources().getColor(
					R.color.foreground_color));
			RelativeLayout.LayoutParams paramTitle = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			paramTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The caption sits at the bottom centre, over the 30-pixel margin around the centred
			// image.
			paramTitle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imageTitle.setLayoutParams(paramTitle);
			imageTitle.setGravity(Gravity.CENTER_HORIZONTAL);
			RelativeLayout layout = new RelativeLayout(mContext);

			layout.addView(imageView);
			layout.addView(imageTitle);

			return layout;
		}
	}
}
