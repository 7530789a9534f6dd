/*
 * Shows a dialog of tappable thumbnails, one per supplied bitmap, and records which one the user
 * tapped. The constructor scales each bitmap to a 200x200 image through getImageView and gives
 * each view the id at the same index in ids. onClick maps the tapped view's id back to that index,
 * stores it in selectedItem and cancels the dialog. The cancel listener given to the constructor
 * can then read getSelectedItem.
 */
package geox.geoindex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import geox.geoindex.R;

public class MiniLayouts extends Dialog implements View.OnClickListener {
	
	/**
	 * Index into ids of the tapped thumbnail. It stays -1 when the dialog is closed by touching
	 * outside or by the back key.
	 */
	private int selectedItem = -1;
	private int[] ids = null;
	
	public MiniLayouts(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, Bitmap bitmapOrgs[], int[] ids) {
		super(context, cancelable, cancelListener);
		setContentView(R.layout.mini_layouts);
		
		setCanceledOnTouchOutside(true);
		this.ids = ids;
		
		setTitle(context.getString(R.string.change_screen));
		
		for(int i=0; bitmapOrgs!=null && i<bitmapOrgs.length; i++) {
			ImageView v = getImageView(bitmapOrgs[i], getContext());
			v.setOnClickListener(this);
			// The view id is paired with the bitmap at the same index, and onClick relies on this
			// pairing to recover the index.
			v.setId(ids[i]);
			((LinearLayout)findViewById(R.mini_layouts.linear_layout)).addView(v);
		}
	}
	
	private ImageView getImageView(Bitmap bitmapOrg, Context cont) {
		ImageView image = new ImageView(cont);
		

	       int width = bitmapOrg.getWidth();
	       int height = bitmapOrg.getHeight();
	       int newWidth = 200;
	       int newHeight = 200;
	     
	       
	       // calculate the scale to a 200x200 thumbnail
	       float scaleWidth = ((float) newWidth) / width;
	       // Width and height are scaled separately, so the aspect ratio is not kept. For example,
	       // a 400x100 bitmap gets scales 0.5 and 2.0.
	       float scaleHeight = ((float) newHeight) / height;
	     
	       // create a matrix for the manipulation
	       Matrix matrix = new Matrix();
	       // resize the bit map
	       matrix.postScale(scaleWidth, scaleHeight);
	     
	       // recreate the new Bitmap
	       Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,
	                         width, height, matrix, true);
	     
	       // draw a white border around the thumbnail
	       for(int i=0; i<resizedBitmap.getWidth(); i++) {
	    	   resizedBitmap.setPixel(i, 0, Color.rgb(255, 255, 255));
	       }
	       for(int i=0; i<resizedBitmap.getWidth(); i++) {
	    	   resizedBitmap.setPixel(i, resizedBitmap.getHeight()-1, Color.rgb(255, 255, 255));
	       }
	       for(int i=0; i<resizedBitmap.getHeight(); i++) {
	    	   resizedBitmap.setPixel(0, i, Color.rgb(255, 255, 255));
	       }
	       for(int i=0; i<resizedBitmap.getHeight(); i++) {
	    	   resizedBitmap.setPixel(resizedBitmap.getWidth()-1, i, Color.rgb(255, 255, 255));
	       }
	       

		image.setImageBitmap(resizedBitmap);
		
		return image;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// Linear search; if ids holds duplicates, the first match wins. With no match,
		// selectedItem keeps its previous value.
		for(int i=0; i<ids.length; i++) if(ids[i] == v.getId()) {
			selectedItem = i;
			break;
		}
		
		// cancel() rather than dismiss() is used so that the OnCancelListener passed to the
		// constructor runs and can read the selection.
		cancel();
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	public int getSelectedItem() {
		return selectedItem;
	}
	
	
}
