/*
 * An abstract FragmentActivity base that forwards creation, menu and title events to an
 * ActionBarHelper built for this activity. On Honeycomb and later it also writes the title and
 * subtitle to the platform action bar when one exists. The subtitle is kept in a field, so
 * getSubTitle returns the last value set on any API level.
 */
package cybeza.compability;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;

public abstract class ActionBarFragmentActivity extends FragmentActivity {
	/**
	 * Built during field initialisation, before onCreate runs, so the helper exists for every
	 * callback below.
	 */
	final ActionBarHelper mActionBarHelper = ActionBarHelper
			.createInstance(this);
	private String subTitle = null;

	protected ActionBarHelper getActionBarHelper() {
		new ActionBarActivity() {
		};
		return mActionBarHelper;
	}

	@Override
	public MenuInflater getMenuInflater() {
		// Menus inflated through this activity's inflater pass through the helper, which gets the
		// framework inflater to wrap.
		return mActionBarHelper.getMenuInflater(super.getMenuInflater());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBarHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mActionBarHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retValue = false;
		// The non-short-circuit OR runs both the helper and super on every call, and the menu is
		// shown if either returns true.
		retValue |= mActionBarHelper.onCreateOptionsMenu(menu);
		retValue |= super.onCreateOptionsMenu(menu);
		return retValue;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		// The helper is told first, then the platform action bar, then the framework.
		mActionBarHelper.onTitleChanged(title, color);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (getActionBar() != null) {
				getActionBar().setTitle(title);
			}
		}
		super.onTitleChanged(title, color);

	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(int subTitle) {
		// Resolves the string resource and goes through the String overload, so the field, action
		// bar and helper all see the same text.
		setSubTitle(getString(subTitle));
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (getActionBar() != null) {
				getActionBar().setSubtitle(subTitle);
			}
		}
		mActionBarHelper.onSubTitleChanged(subTitle);
	}

}
