/*
 * Holds the current user's identity: a login state, a numeric id, a subscriber id, credentials,
 * and a questionnaire test-user flag. The state setter doubles as the reset point. Switching to
 * LOGOUT clears the id, subscriber id, username and password, while any other state leaves them
 * unchanged. A new User starts logged out, with zero ids and null credentials.
 */
package geox.geoindex.users;

public class User {
	private UserState userState = null;
	private int id = 0;
	private String username = null;
	private  String password = null;
	private int subscriberId = 0;
	private boolean _isQuestionnaireTestUser = false;
	
	public User() {
		userState = UserState.LOGOUT;
		id = 0;
		username = null;
		password = null;
		subscriberId = 0;
	}

	
	
	/**
	 * Unlike setUserState, this constructor stores the given values even when the state is LOGOUT.
	 */
	public User(UserState userState, int id, int subscriberId, String username, String password) {
		super();
		this.userState = userState;
		this.id = id;
		this.subscriberId = subscriberId;
		this.username = username;
		this.password = password;		
	}



	public UserState getUserState() {
		return userState;
	}
	public void setUserState(UserState userState) {
		this.userState = userState;
		// The questionnaire test-user flag is not cleared on logout.
		if (userState == UserState.LOGOUT) {
			id = 0;
			username = null;
			password = null;
			subscriberId = 0;
		}
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Gives the id in decimal, for example 42 as "42", or "0" once logged out.
	 */
	public String getIdStr() {
		return ""+id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getSubscriberId() {
		return subscriberId;
	}
	public void setSubscriberId(int subscriberId) {
		this.subscriberId = subscriberId;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return password;
	}



	public boolean isQuestionnaireTestUser() {
		return _isQuestionnaireTestUser;
	}



	public void setQuestionnaireTestUser(boolean _isQuestionnaireTestUser) {
		this._isQuestionnaireTestUser = _isQuestionnaireTestUser;
	}

 
	

}
