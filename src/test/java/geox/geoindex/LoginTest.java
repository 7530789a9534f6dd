/*
 * Drives login, logout and phone hand-back through the main activity against the stub server in
 * `HostMainApp.server`. The tests check what lands in the "geoindexuserdatas" preferences, the
 * status bar and the login dialog. Work after a dialog or menu action finishes later, so steps
 * wait on status-bar text or poll dialog state before going on. The offline and hand-back tests
 * rely on an earlier successful online login of interviewer1: the stopped-server login and the
 * refusal of interviewer2 both follow that first login.
 */
package geox.geoindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import geox.geoindex.dialogs.LoginDialog;
import geox.geoindex.sync.SyncBase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase
{
	@Test
	public void onlineLoginGivesSessionAndShowsUser() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cbRememberMe)).setChecked(true);
		loginOnline("interviewer1", "secret1");
		SharedPreferences prefs = activity.getSharedPreferences("geoindexuserdatas", 0);
		// `getInt` defaults to 0 here, so a missing user_id fails the check instead of matching by
		// chance.
		assertEquals(1, prefs.getInt("user_id", 0));
		assertEquals("interviewer1", prefs.getString("username", ""));
		assertTrue(text(activity.findViewById(R.main.textViewStatusBar)).startsWith("interviewer1 - " + activity.getString(R.string.online_mode)));
		// remember-me keeps the username, never the password
		assertEquals("interviewer1", prefs.getString("LOGIN_DATAS_USERNAME", ""));
		// `contains` is used rather than comparing against an empty default, so even an empty
		// stored password fails.
		assertFalse(prefs.contains("LOGIN_DATAS_PASSWORD"));
		menu(activity, R.menu_bar.logout);
		// Logout is followed by a wait on the status bar so the next menu action meets the
		// logged-out state.
		waitForStatus(activity, activity.getString(R.string.please_login));
		menu(activity, R.menu_bar.login);
		// The latest dialog is the one the login menu just opened.
		LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
		assertEquals("interviewer1", text(dialog, R.id.editTextUsername));
		assertTrue(((CheckBox) dialog.findViewById(R.id.cbRememberMe)).isChecked());
	}

	@Test
	public void wrongPasswordAndEmptyUserAreRefused() throws Exception
	{
		final GeoIndexMobileActivity activity = startApp();
		final LoginDialog dialog = login("", "secret1", false);
		// An empty username is refused without a server round trip, so the error can be read at
		// once.
		assertEquals(activity.getString(R.string.missing_username), text(dialog, R.id.textViewError));
		// The wrong password needs the server's answer, so the error text of the same dialog is
		// polled rather than read at once.
		login("interviewer1", "wrong", false);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return text(dialog, R.id.textViewError).equals(activity.getString(R.string.wrong_login));
			}
		});
		// A refused login keeps the dialog open and reports `LOGIN_FAIL`.
		assertTrue(dialog.isShowing());
		assertEquals(LoginDialog.LOGIN_FAIL, dialog.getResultCode());
	}

	@Test
	public void offlineLoginAndUnreachableServerUseStoredHash() throws Exception
	{
		// non-ASCII: the stored hash must cover every byte of the password
		HostMainApp.server.getStore().find("users", "username", "interviewer1").put("password", "sécret1");
		GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "sécret1");
		menu(activity, R.menu_bar.logout);
		waitForStatus(activity, activity.getString(R.string.please_login));
		// With the server stopped, the following logins can only be judged against what the phone
		// stored.
		HostMainApp.server.stop();

		menu(activity, R.menu_bar.login);
		// A password differing from the stored one only in its last character must still be
		// refused; any error text is enough to go on.
		LoginDialog dialog = login("interviewer1", "sécret2", true);
		waitFor(() -> text(dialog, R.id.textViewError).length() > 0);
		// The same dialog is reused for the right password, which must end in offline mode.
		login(dialog, "interviewer1", "sécret1", true);
		waitForStatus(activity, "interviewer1 - " + activity.getString(R.string.offline_mode));

		menu(activity, R.menu_bar.logout);
		waitForStatus(activity, activity.getString(R.string.please_login));
		menu(activity, R.menu_bar.login);
		loginOnline("interviewer1", "sécret1");
		// Logging in again through `loginOnline` while the server is still stopped must leave the
		// sync state in `OFFLINE_MODE`, and the status bar must say so.
		assertEquals(SyncBase.SyncState.OFFLINE_MODE, sync(activity).getSyncState());
		assertTrue(text(activity.findViewById(R.main.textViewStatusBar)).startsWith("interviewer1 - " + activity.getString(R.string.offline_mode)));
	}

	@Test
	public void anotherUserNeedsThePhoneGivenBack() throws Exception
	{
		final GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "secret1");
		menu(activity, R.menu_bar.logout);
		waitForStatus(activity, activity.getString(R.string.please_login));

		menu(activity, R.menu_bar.login);
		LoginDialog dialog = login("interviewer2", "secret2", false);
		// A different user after a plain logout is refused with the hand-back message.
		assertEquals(activity.getString(R.string.you_must_give_back_the_phone_before_change_user), text(dialog, R.id.textViewError));
		loginOnline("interviewer1", "secret1");

		menu(activity, R.menu_bar.give_back_phone);
		waitForStatus(activity, activity.getString(R.string.please_login));
		// Giving the phone back empties the stored username, after which interviewer2 can log in.
		assertEquals("", activity.getSharedPreferences("geoindexuserdatas", 0).getString("username", ""));
		menu(activity, R.menu_bar.login);
		loginOnline("interviewer2", "secret2");
		waitForStatus(activity, "interviewer2 - " + activity.getString(R.string.online_mode));
	}

	@Test
	public void newerVersionOnServerIsInstalled() throws Exception
	{
		Map<String, String> row = new HashMap<String, String>();
		row.put("version_code", "2");
		// A row with version_code "2" and a 2048-byte payload in Base64 is put on the server
		// before start; logging in is expected to lead to an install prompt.
		row.put("apk", java.util.Base64.getEncoder().encodeToString(new byte[2048]));
		HostMainApp.server.getStore().insert("app_version", row);
		final GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "secret1");
		// `peekNextStartedActivity` leaves the intent queued, so `getNextStartedActivity` can
		// still take it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The started intent is a chooser that wraps the real install intent in `EXTRA_INTENT`, so
		// action and APK type are checked on the inner one.
		Intent install = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void droppedSessionIsRefusedByTheServer() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "secret1");
		menu(activity, R.menu_bar.logout);
		waitForStatus(activity, activity.getString(R.string.please_login));
		try
		{
			// After logout, a server call with the old session must throw
			// `InvalidSessionException`; the empty catch is the passing path.
			sync(activity).getNewVersion();
			fail("the server kept a session after Logout");
		} catch (SyncBase.InvalidSessionException e)
		{
		}
	}
}
