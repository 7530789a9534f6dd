package tables;

import java.io.Serializable;

/**
 * Structure to keep information about user replacement
 *
 */
public class Replacement implements Serializable{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -3853441905139848207L;
	private Integer id;
	/**
	 * Both user fields are boxed Integers, so an unset reference stays null rather than zero.
	 */
	private Integer replaced_user;
	private Integer user_by;
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	/**
	 * @return replacement id
	 */
	public Integer getId() {
		return id;
	}
	
	/**
	 * Set which user is being replaced
	 * @param userId
	 */
	public void setReplaced_user(Integer userId) {
		replaced_user = userId;
	}
	
	/**
	 * Return which user is being replaced
	 * @return user id
	 */
	public Integer getReplaced_user() {
		return replaced_user;
	}
	
	/**
	 * Sets which user is performing the replacements
	 * @param userId
	 */
	public void setUser_by(Integer userId) {
		user_by = userId;
	}
	
	/**
	 * Return which user id is performing replacements
	 * @return user id
	 */
	public Integer getUser_by() {
		return user_by;
	}

}
