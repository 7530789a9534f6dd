/*
 * Collects a username and password, rejects empty ones, and runs the login on a background thread
 * through the Sync object while a non-cancellable horizontal progress dialog is shown. The worker
 * maps the user state it reads afterwards to one of the result codes and posts it to handler.
 * handler runs on the thread that built the dialog: it shows the error text and a toast, rewrites
 * the remembered credentials in the "geoindexuserdatas" preferences, and closes the progress
 * dialog. The constructor registers handler with Sync, so progress messages of type
 * Consts.SET_PROGRESS_DIALOG_VALUE also reach it. getResultCode reports LOGIN_OK only once that
 * message was handled, which also cancels this dialog.
 */
package geox.geoindex.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import geox.geoindex.R;
import geox.geoindex.sync.Sync;
import geox.geoindex.users.UserState;
import geox.geoindex.utils.Consts;

/**
 * Dialog implementation for login
 */
public class LoginDialog extends Dialog implements View.OnClickListener,
		TextWatcher, CompoundButton.OnCheckedChangeListener {
	/**
	 * These codes also serve as Message.what values sent from the worker threads to handler;
	 * res_code itself only ever holds LOGIN_FAIL or LOGIN_OK.
	 */
	public static final int LOGIN_FAIL = 0;
	public static final int LOGIN_OK = 1;
	public static final int LOGIN_BUT_WAS_LOGED_IN = 2;
	public static final int YOU_MUST_GIVE_BACK_THE_PHONE_BEFORE_CHANGE_USER = 3;
	/**
	 * Starts as failure, becomes LOGIN_OK only in handler, and is set back by onKeyDown for key
	 * code -3.
	 */
	private int res_code = LOGIN_FAIL;
	private Sync sync = null;
	/**
	 * Assigned before each worker thread starts and set to null by handler once a result arrives;
	 * progress updates are dropped while it is null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Handle on message from Sync objects
	 */
	private Handler handler = new Handler() {

		// Runs on the thread that created the dialog, so it may touch views, while the worker
		// threads only send messages. Each result branch cancels the progress dialog; every branch
		// except LOGIN_OK leaves the login dialog open for another try.
		@Override
		public void handleMessage(Message msg) {
			SharedPreferences settings;
			SharedPreferences.Editor editor;
			if (msg.what == YOU_MUST_GIVE_BACK_THE_PHONE_BEFORE_CHANGE_USER) {
				((TextView) findViewById(R.id.textViewError)).setText(getContext()
						.getString(R.string.you_must_give_back_the_phone_before_change_user));
				Toast.makeText(getContext(), getContext().getString(R.string.you_must_give_back_the_phone_before_change_user),
						Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
				progressDialog = null;
			} else if (msg.what == LoginDialog.LOGIN_BUT_WAS_LOGED_IN) {
				// Both remembered keys are cleared, so the next dialog prefills the name from the
				// "username" key or leaves it empty.
				settings = getContext().getSharedPreferences("geoindexuserdatas",
						Context.MODE_PRIVATE);
				editor = settings.edit();
				editor.remove("LOGIN_DATAS_USERNAME");
				editor.remove("LOGIN_DATAS_PASSWORD");
				editor.commit();
				((TextView) findViewById(R.id.textViewError)).setText(getContext()
						.getString(R.string.user_is_loged_in));
				Toast.makeText(getContext(), getContext().getString(R.string.user_is_loged_in),
						Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
				progressDialog = null;
			} else if (msg.what == LoginDialog.LOGIN_OK) {
				res_code = LOGIN_OK;
				settings = getContext().getSharedPreferences("geoindexuserdatas",
						Context.MODE_PRIVATE);
				editor = settings.edit();
				// Remember-me keeps only the trimmed username, and the password key is removed on
				// every result, so after any handled result the constructor finds no stored
				// password.
				if (((CheckBox) findViewById(R.id.cbRememberMe)).isChecked()) {
					String username = ((TextView) findViewById(R.id.editTextUsername))
							.getText().toString().trim();
					editor.putString("LOGIN_DATAS_USERNAME", username);
					editor.remove("LOGIN_DATAS_PASSWORD");
				} else {
					editor.remove("LOGIN_DATAS_USERNAME");
					editor.remove("LOGIN_DATAS_PASSWORD");
				}
				// commit writes synchronously, so the values are stored before the dialog closes.
				editor.commit();
				progressDialog.cancel();
				progressDialog = null;
				// cancel, rather than dismiss, fires the cancel listener given to the constructor,
				// and res_code already holds LOGIN_OK at that point.
				cancel();
			} else if (msg.what == LoginDialog.LOGIN_FAIL) {
				settings = getContext().getSharedPreferences("geoindexuserdatas",
						Context.MODE_PRIVATE);
				editor = settings.edit();
				editor.remove("LOGIN_DATAS_USERNAME");
				editor.remove("LOGIN_DATAS_PASSWORD");
				editor.commit();
				((TextView) findViewById(R.id.textViewError)).setText(getContext().getString(
						R.string.wrong_login));
				Toast.makeText(getContext(), getContext().getString(R.string.wrong_login),
						Toast.LENGTH_SHORT).show();
				progressDialog.cancel();
				progressDialog = null;
			} else if (msg.what == Consts.SET_PROGRESS_DIALOG_VALUE) {
				// progress update
				if (progressDialog != null) {
					// The message carries the progress value in arg1, the maximum in arg2 and the
					// text in obj; setting the maximum first keeps the new value from being
					// clipped to the old maximum.
					progressDialog.setMax(msg.arg2);
					progressDialog.setProgress(msg.arg1);
					progressDialog.setMessage(msg.obj + "");
				}
			}
		}

	};

	/**
	 * sync must not be null: handler is registered with it here, and every login runs through it.
	 */
	public LoginDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, Sync sync) {
		super(context, cancelable, cancelListener);
		// A touch outside does not close the dialog, so the user must finish or cancel it
		// explicitly.
		this.setCanceledOnTouchOutside(false);
		setContentView(R.layout.login);
		this.sync = sync;
		setTitle(context.getString(R.string.login));
		this.findViewById(R.id.btLogin).setOnClickListener(this);
		((EditText) this.findViewById(R.id.editTextUsername))
				.addTextChangedListener(this);
		((EditText) this.findViewById(R.id.editTextPassword))
				.addTextChangedListener(this);
		sync.setHandler(handler);
		// The username is taken from LOGIN_DATAS_USERNAME, falling back to the "username" key and
		// then to an empty string.
		SharedPreferences settings = this.getContext().getSharedPreferences(
				"geoindexuserdatas", Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.editTextUsername)).setText(settings.getString(
				"LOGIN_DATAS_USERNAME",
				settings.getString("username", "")));
		((TextView) findViewById(R.id.editTextPassword)).setText(settings.getString(
				"LOGIN_DATAS_PASSWORD", ""));
		// Remember-me starts checked only when a username was remembered, not when the name came
		// from the "username" fallback.
		if (settings.getString("LOGIN_DATAS_USERNAME", "").length() > 0) {
			((CheckBox) findViewById(R.id.cbRememberMe)).setChecked(true);
		}
		((CheckBox) this.findViewById(R.id.cbShowPassword))
				.setOnCheckedChangeListener(this);
		((CheckBox) this.findViewById(R.id.cbShowPassword)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((CheckBox) this.findViewById(R.id.cbOfflineLogin)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((CheckBox) this.findViewById(R.id.cbRememberMe)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((Button) this.findViewById(R.id.btLogin)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) this.findViewById(R.id.editTextUsername)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((EditText) this.findViewById(R.id.editTextPassword)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((TextView) this.findViewById(R.id.textViewError)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((TextView) this.findViewById(R.id.textViewUsername)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);
		((TextView) this.findViewById(R.id.textViewPassword)).setTextSize(
				TypedValue.COMPLEX_UNIT_DIP, Consts.DEFAULT_TEXT_SIZE);

	}

	/**
	 * Stretch the dialog to full width.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The width is applied after super.onCreate, so the window attributes already exist.
		this.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
	}

	public void onClick(View v) {
		// Both fields are trimmed, so whitespace-only input counts as missing: "  " becomes "",
		// length 0, and the missing_username message is shown without any login attempt.
		final String username = ((TextView) findViewById(R.id.editTextUsername)).getText()
				.toString().trim();
		final String password = ((TextView) findViewById(R.id.editTextPassword)).getText()
				.toString().trim();

		switch (v.getId()) {
		case R.id.btLogin:
			if (username.length() <= 0) {
				((TextView) findViewById(R.id.textViewError)).setText(getContext().getString(
						R.string.missing_username));
				Toast.makeText(getContext(), getContext().getString(R.string.missing_username),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (password.length() <= 0) {
				((TextView) findViewById(R.id.textViewError)).setText(getContext().getString(
						R.string.missing_password));
				Toast.makeText(getContext(), getContext().getString(R.string.missing_password),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// this user may log in directly, otherwise try to set a new user
			if (sync.checkCanLogin(username, password)) {
				loginTrying(username, password);
			} else {
				updateSharedUserDatas(username, password);
			}
			break;
		}
	}

	/**
	 * Set a new user
	 * 
	 * @param username
	 * @param password
	 */
	private void updateSharedUserDatas(final String username,
			final String password) {
		// The preferences are opened through the context of the Sync's database helper instead of
		// the dialog's context.
		SharedPreferences settings = sync.getDbHelper().getContext()
				.getSharedPreferences("geoindexuserdatas", Context.MODE_PRIVATE);
		// checkCanLogin is asked again; if it now passes, no switch is attempted and the give-back
		// message is shown.
		if (!sync.checkCanLogin(username, password)) {
			// Counts the confirmed rows in the synchronization table; the ORDER BY does not change
			// a count.
			int syncTableSyze = sync.getDbHelper().getID(
					"SELECT count(id) FROM synchronization WHERE is_confirmed=1 ORDER BY event_time, id",
					new String[0]);
			String sharedUsername = settings.getString("username",
					"");
			// confirmed sync records exist and no user is stored yet
			if (syncTableSyze > 0 && sharedUsername.length() == 0) {
				// The switch runs only when the count is above zero and no "username" is stored:
				// count 5 with "" stored starts the thread, while count 0 shows the give-back
				// message.
				progressDialog = new ProgressDialog(
						getContext());
				progressDialog.setMessage(getContext().getString(R.string.please_wait));
				// disable search key
				progressDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				});
				progressDialog.setCancelable(false);
				progressDialog.setTitle(this.getContext().getString(R.string.login_trying));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.show();
				// The checkbox is read here on the UI thread because the worker thread must not
				// touch views.
				final boolean offlineLogin = ((CheckBox) findViewById(R.id.cbOfflineLogin))
						.isChecked();
				new Thread() {
					public void run() {
						// After the shared user data is updated, checkCanLogin decides again; if
						// it still fails, the worker sends the give-back code and no login runs.
						sync.updateSharedUserDatas(username, password);
						if (sync.checkCanLogin(username, password)) {
							if (offlineLogin) {
								sync.offlineLogin(username, password);
							} else {
								sync.login(username, password);
							}
							Message msg = new Message();
							// LOGIN_BUT_WAS_LOGED_IN maps to its own code, LOGIN or HAS_NEW_UPDATE
							// map to LOGIN_OK, and any other state maps to LOGIN_FAIL.
							if (sync.getActUser().getUserState() == UserState.LOGIN_BUT_WAS_LOGED_IN) {
								msg.what = LoginDialog.LOGIN_BUT_WAS_LOGED_IN;
							} else if (sync.getActUser().getUserState() == UserState.LOGIN
									|| sync.getActUser().getUserState() == UserState.HAS_NEW_UPDATE) {
								msg.what = LoginDialog.LOGIN_OK;
							} else {
								msg.what = LoginDialog.LOGIN_FAIL;
							}
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = YOU_MUST_GIVE_BACK_THE_PHONE_BEFORE_CHANGE_USER;
							handler.sendMessage(msg);
						}
					}
				}.start();

			} else {
				((TextView) findViewById(R.id.textViewError)).setText(getContext().getString(
						R.string.you_must_give_back_the_phone_before_change_user));
				Toast.makeText(getContext(), getContext().getString(R.string.you_must_give_back_the_phone_before_change_user),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			((TextView) findViewById(R.id.textViewError)).setText(getContext().getString(
					R.string.you_must_give_back_the_phone_before_change_user));
			Toast.makeText(getContext(), getContext().getString(R.string.you_must_give_back_the_phone_before_change_user),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Do the login and show a window with progress bar
	 * 
	 * @param username
	 * @param password
	 */
	private void loginTrying(final String username, final String password) {
		// progressDialog is assigned and shown before the thread starts, so handler always has a
		// dialog to cancel when the result arrives.
		progressDialog = new ProgressDialog(
				this.getContext());
		progressDialog.setMessage( this.getContext().getString(R.string.please_wait));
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
		progressDialog.setTitle(this.getContext().getString(R.string.login_trying));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.show();
		final boolean offlineLogin = ((CheckBox) findViewById(R.id.cbOfflineLogin))
				.isChecked();
		new Thread() {
			public void run() {
				// The offline checkbox chooses between offlineLogin and login; the user state read
				// from getActUser afterwards decides the result code.
				if (offlineLogin) {
					sync.offlineLogin(username, password);
				} else {
					sync.login(username, password);
				}
				Message msg = new Message();
				if (sync.getActUser().getUserState() == UserState.LOGIN_BUT_WAS_LOGED_IN) {
					msg.what = LoginDialog.LOGIN_BUT_WAS_LOGED_IN;
				} else if (sync.getActUser().getUserState() == UserState.LOGIN
						|| sync.getActUser().getUserState() == UserState.HAS_NEW_UPDATE) {
					msg.what = LoginDialog.LOGIN_OK;
				} else {
					msg.what = LoginDialog.LOGIN_FAIL;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Resets the result code on key code -3
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other key codes leave res_code untouched, and default key handling still runs for every
		// key.
		if (keyCode == -3) {
			res_code = LOGIN_FAIL;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Inhibit the search button
	 */

	public boolean onSearchRequested() {
		// Returning false means no search is started over the dialog.
		return false;
	}

	public void afterTextChanged(Editable s) {
	}

	/**
	 * Clears the error text when the input changes
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		((TextView) findViewById(R.id.textViewError)).setText("");
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	
	/**
	 * Returns the result code of the login
	 * @return
	 */
	public int getResultCode() {
		return res_code;
	}

	/**
	 * Fired when user show password
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking adds TYPE_TEXT_VARIATION_PASSWORD back, so the field masks its text again;
		// checking leaves plain text.
		if (buttonView.getId() == R.id.cbShowPassword) {
			if (isChecked) {
				((EditText) findViewById(R.id.editTextPassword))
						.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				((EditText) findViewById(R.id.editTextPassword)).setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}

	}

}
