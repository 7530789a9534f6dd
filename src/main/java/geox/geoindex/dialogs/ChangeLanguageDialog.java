/*
 * Offers a list of languages and, on a tap, switches the app resources to that locale and stores
 * the choice. Each list item carries a display name and a language code. The code, lowercased,
 * becomes the new Locale and the "actual_lang_code" value in the "geoindexuserdatas" preferences,
 * and the dialog then closes.
 */
package geox.geoindex.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import geox.geoindex.R;
import geox.geoindex.renderers.adapters.MultilineListAdapter;
import geox.geoindex.renderers.listItems.MultiLineListItem;

import java.util.Locale;

public class ChangeLanguageDialog extends Dialog {
	/**
	 * Label index 0 is the text the user sees. Index 1 is the code read on selection, so it must
	 * be a language code that Locale accepts.
	 */
	private MultiLineListItem[] languages = {
			new MultiLineListItem(new String[]{"لغة عربية", "ar"}, "ar_ar"),
			new MultiLineListItem(new String[]{"Ελληνικά IPA", "el"}, "el_el"),
			new MultiLineListItem(new String[]{"English", "en"}, "en_en"),
			new MultiLineListItem(new String[]{"Français", "fr"}, "fr_fr"),
			new MultiLineListItem(new String[]{"Italiano", "it"}, "it_it"),
			new MultiLineListItem(new String[]{"עברית", "he"}, "he_he"),
			new MultiLineListItem(new String[]{"Magyar", "hu"}, "hu_hu"),
			new MultiLineListItem(new String[]{"Portugal", "pt"}, "pt_pt"),
			new MultiLineListItem(new String[]{"Soomaaliga", "so"}, "so_so"),
			new MultiLineListItem(new String[]{"Türkçe", "tr"}, "tr_tr"),
	};
	private ListView languagesList;
	
	public ChangeLanguageDialog(Context context) {
		super(context);
		setTitle(R.string.change_lang);
		setCanceledOnTouchOutside(true);
		languagesList = new ListView(getContext());
		languagesList.setAdapter(new MultilineListAdapter(
				getContext(),
				android.R.layout.simple_spinner_dropdown_item,
				languages,
				TypedValue.COMPLEX_UNIT_DIP, null));
		languagesList.setOnItemClickListener(
				new ListView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,
							View selectedItemView, int position,
							long id) {
						try{
							// The item comes from the adapter at the tapped position, so it is one
							// of the languages entries.
							String lang = ((MultiLineListItem)parent.getItemAtPosition(position)).getLabels()[1];
							Resources res = getContext().getResources();
							DisplayMetrics dm = res.getDisplayMetrics();
							Configuration conf = res.getConfiguration();
							conf.locale = new Locale(lang.toLowerCase());
							// updateConfiguration applies the new locale to this Resources object,
							// so later resource lookups through it use that locale.
							res.updateConfiguration(conf, dm);
							
							SharedPreferences settings = getContext().getSharedPreferences("geoindexuserdatas",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("actual_lang_code", lang.toLowerCase());
							editor.commit();
						}catch(Exception ex){
						}
						// cancel() runs even when the switch failed, because the catch above
						// ignores every exception; in that case the language may not have been
						// stored.
						cancel();
					}
				});
		setContentView(languagesList);
	}
}
