package geox.geoindex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import geox.geoindex.MainApp;
import geox.geoindex.R;
import geox.geoindex.renderers.adapters.MultilineListAdapter;
import geox.geoindex.renderers.listItems.ImageListItem;
import geox.geoindex.renderers.listItems.MultiLineListItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the offline map files (*.map) in the MAPS_FOLDER folder under MainApp.PATH so the user can
 * pick one. Picking or Cancel closes the dialog through cancel(), also when it is not cancelable;
 * the caller reads getSelectedMapFile() in its OnCancelListener.
 */
public class MapDataManagerDialog extends Dialog {
	public static final String MAPS_FOLDER = "maps";

	private File selectedMapFile = null;

	public MapDataManagerDialog(Context context, boolean cancelable, OnCancelListener cancelListener, String title) {
		super(context, cancelable, cancelListener);
		setTitle(title);

		// listFiles returns null when the folder does not exist or cannot be read, hence the null
		// check below.
		File folder = new File(MainApp.PATH, MAPS_FOLDER);
		File[] files = folder.listFiles(new FileFilter() {
			public boolean accept(File f) {
				// The extension check ignores case, so ".MAP" files are listed too.
				return f.isFile() && f.getName().toLowerCase().endsWith(".map");
			}
		});
		ArrayList<MultiLineListItem> items = new ArrayList<MultiLineListItem>();
		if (files != null) {
			// File ordering compares path names, which in one folder means sorting by file name.
			Arrays.sort(files);
			for (File f : files) {
				// The size shows in MB with one decimal, e.g. 5767168 bytes / 1048576 = "5.5 MB".
				ImageListItem item = new ImageListItem(
						new String[]{f.getName(), String.format("%.1f MB", f.length() / (1024.0 * 1024.0))},
						f.getAbsolutePath(),
						context.getResources().getDrawable(R.drawable.existmap));
				// The File is kept on the row so the click listener can read it back.
				item.setOtherData(f);
				items.add(item);
			}
		}
		if (items.size() == 0) {
			// One row that cannot be picked says where the map files are looked for.
			ImageListItem item = new ImageListItem(
					new String[]{context.getString(R.string.file_not_found), folder.getAbsolutePath()},
					null,
					context.getResources().getDrawable(R.drawable.nomap));
			item.setSelectable(false);
			items.add(item);
		}

		ListView list = new ListView(getContext());
		list.setAdapter(new MultilineListAdapter(getContext(), android.R.layout.simple_list_item_1,
				items, TypedValue.COMPLEX_UNIT_DIP, null));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the File stored with setOtherData on the picked row.
				selectedMapFile = (File) ((MultiLineListItem) parent.getItemAtPosition(position)).getOtherData();
				cancel();
			}
		});

		Button cancelButton = new Button(getContext());
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		// With height 0 and weight 1, the list takes only the space the button leaves, so Cancel
		// stays visible however long the list is.
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(cancelButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	/**
	 * The picked map file, or null when the dialog was closed without a pick.
	 */
	public File getSelectedMapFile() {
		return selectedMapFile;
	}
}
