package tables;

import java.io.Serializable;

/**
 * Language with its short name (e.g. "hu"), which also names the local translation table.
 */
public class Language implements Serializable {

	private static final long serialVersionUID = -2774594840906415666L;

	private Integer id;
	/**
	 * The value also names the local translation table, so changing it for a stored language
	 * points to a different table.
	 */
	private String sortName;
	private String name;

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getSortName() {
		return sortName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
