package tables;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Placement of a contact sheet item: its parent, order and owning sheet ids.
 */
public class ContactSheetItemStruct  implements Serializable   {

	private static final long serialVersionUID = -992827761180119803L;

	/**
	 * Has a setter but no getter; it is still serialized.
	 */
	private String key="";
	private Integer id;
	private Integer csId;
	private Integer parent;
	/**
	 * Name clashes with an SQL keyword if mapped directly to a column.
	 */
	private Integer order;
	private Integer csItemId;
	
	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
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
      
	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setCsId(Integer csId) {
		this.csId = csId;
	}

	public Integer getCsId() {
		return csId;
	}

	public void setParent(Integer parent) {
		this.parent = parent;
	}

	public Integer getParent() {
		return parent;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Integer getOrder() {
		return order;
	}

	public void setCsItemId(Integer csItemId) {
		this.csItemId = csItemId;
	}

	public Integer getCsItemId() {
		return csItemId;
	}
}
