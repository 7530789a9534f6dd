/*
 * Lists the login states kept by User; setting LOGOUT makes User clear its identity fields.
 */
package geox.geoindex.users;

public enum UserState {
	LOGOUT, LOGIN, LOGIN_UNDER_SYNC, HAS_NEW_UPDATE, LOGIN_BUT_WAS_LOGED_IN;

}
