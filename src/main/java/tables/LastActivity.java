/*
 * Serializable log entry pairing a time with a state string.
 */
package tables;

import java.io.Serializable;
import java.util.Date;

/**
 * Activity log entry sent to the server.
 */
public class LastActivity implements Serializable {

	private static final long serialVersionUID = 4184631398695010853L;

	/**
	 * setTime keeps the caller's Date object; Date is mutable, so changing it later changes this
	 * entry too.
	 */
	private Date time;
	private String state;

	public void setTime(Date time) {
		this.time = time;
	}

	public Date getTime() {
		return time;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return state;
	}
}
