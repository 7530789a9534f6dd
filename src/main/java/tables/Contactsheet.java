/*
 * Serializable contact sheet record holding an Integer id, a name, a user id and a list of
 * ContactSheetItem entries, with plain accessors.
 */
package tables;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Contact sheet with its item tree.
 */
public class Contactsheet implements Serializable {

	private static final long serialVersionUID = 6661468333895919031L;

	private Integer id;
	private String name;
	private Integer userId;
	private ArrayList<ContactSheetItem> items;

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getUserId() {
		return userId;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show here; the
	 * list is null until set.
	 */
	public void setItems(ArrayList<ContactSheetItem> items) {
		this.items = items;
	}

	public ArrayList<ContactSheetItem> getItems() {
		return items;
	}
}
