/*
 * A serializable node in a contact sheet tree. Each item holds its own values, an optional struct
 * record and a list of child items, and default serialization writes the whole subtree along with
 * it.
 */
package tables;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ContactSheetItem  implements Serializable  {
	
	/**
	 * Keep this fixed so stored items stay readable.
	 */
	private static final long serialVersionUID = 2007101161020803755L;
	
	@SuppressWarnings("unused")
	private String key = "";
	private Integer id;
	private String setTask;
	private String name;
	private String desc;
	private Integer value;
	private Integer closeTask;
	private String isVisible;
	private Integer user_id;
	/**
	 * Starts empty rather than null, so getChildrens works before any setter call; setChildrens
	 * replaces the list itself and can set it to null.
	 */
	private ArrayList<ContactSheetItem> childrens = new ArrayList<ContactSheetItem>();

	/**
	 * @param childrens the childrens to set
	 */
	public void setChildrens(ArrayList<ContactSheetItem> childrens) {
		// Stores the caller's list reference, so later changes the caller makes to that list show
		// up here.
		this.childrens = childrens;
	}

	/**
	 * @return the childrens
	 */
	public ArrayList<ContactSheetItem> getChildrens() {
		// Returns the live list, so adding to it changes this item's children directly.
		return childrens;
	}

	/**
	 * Optional link to a ContactSheetItemStruct; it stays null until setStruct is called.
	 */
	private ContactSheetItemStruct struct;

	/**
	 * @param struct the struct to set
	 */
	public void setStruct(ContactSheetItemStruct struct) {
		this.struct = struct;
	}

	/**
	 * @return the struct
	 */
	public ContactSheetItemStruct getStruct() {
		return struct;
	}

	
	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
    /**
     * Default deserialization also rebuilds the children list and the struct, since both are
     * serializable fields.
     */
    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        //always perform the default de-serialization first
        aInputStream.defaultReadObject();
      }

      /**
      * This is the default implementation of writeObject.
      * Customise if necessary.
      */
      private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        //perform the default serialization for all non-transient, non-static fields
        aOutputStream.defaultWriteObject();
      }
      
	public void setSetTask(String setTask) {
		this.setTask = setTask;
	}

	public String getSetTask() {
		return setTask;
	}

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

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}

	public void setCloseTask(Integer closeTask) {
		this.closeTask = closeTask;
	}

	public Integer getCloseTask() {
		return closeTask;
	}

	public void setIsVisible(String isVisible) {
		this.isVisible = isVisible;
	}

	public String getIsVisible() {
		return isVisible;
	}

	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}

	public Integer getUser_id() {
		return user_id;
	}
}
