package cybeza.compability;

import android.app.Activity;

/**
 * Base activity of the action-bar compatibility package.
 */
public abstract class ActionBarActivity extends Activity {
}
