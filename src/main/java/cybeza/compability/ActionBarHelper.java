package cybeza.compability;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Forwards the action-bar calls of ActionBarFragmentActivity. The platforms the app runs on have
 * the native action bar, so the helper keeps the activity's own menu inflater and titles.
 */
public class ActionBarHelper {
	protected Activity mActivity;

	protected ActionBarHelper(Activity activity) {
		mActivity = activity;
	}

	public static ActionBarHelper createInstance(Activity activity) {
		return new ActionBarHelper(activity);
	}

	/**
	 * Returns the inflater it is given unchanged, so menus inflate exactly as the native action
	 * bar inflates them.
	 */
	public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
		return superMenuInflater;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onPostCreate(Bundle savedInstanceState) {
	}

	/**
	 * True lets the menu be shown; the helper adds no items of its own.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void onTitleChanged(CharSequence title, int color) {
	}

	public void onSubTitleChanged(String subTitle) {
	}
}
