/*
 * A serializable record that pairs a user id with an imei string and a version string, through
 * plain getters and setters.
 */
package tables;

import java.io.Serializable;

public class LogedIn implements Serializable {
	
	/**
	 * Changing it breaks reading of older streams.
	 */
	private static final long serialVersionUID = -7374023815391626269L;
	
	private Integer user_id;
	private String imei;
	private String version;

	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}

	public Integer getUser_id() {
		return user_id;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImei() {
		return imei;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
