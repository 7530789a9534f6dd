package tables;

import java.io.Serializable;

/**
 * Error returned by the server instead of a result; not java.lang.Error.
 */
public class Error implements Serializable {

	/**
	 * Named Error, so code in this package must write java.lang.Error in full to mean that one.
	 */
	private static final long serialVersionUID = -8785317954396501545L;

	private String type;
	private String desc;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}
}
