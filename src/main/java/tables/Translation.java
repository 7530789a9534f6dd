package tables;

import java.io.Serializable;

/**
 * Translated text of one item; type 1 contact sheet item name, 2 question text, 3 response
 * item label, 4 project target population.
 */
public class Translation implements Serializable {

	private static final long serialVersionUID = 7422266016807753475L;

	private Integer type;
	/**
	 * Id in the table that type names; a Long so it can hold ResponseItem ids, which are Long.
	 */
	private Long item_id;
	private String value;

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return type;
	}

	public void setItem_id(Long item_id) {
		this.item_id = item_id;
	}

	public Long getItem_id() {
		return item_id;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
