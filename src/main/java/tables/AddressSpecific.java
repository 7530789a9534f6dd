/*
 * A serializable Address subtype adding a group id, a household count, a manual id and a nearest
 * point, all exposed through plain getters and setters.
 */
package tables;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AddressSpecific extends Address implements Serializable {

	/**
	 * Changing this value makes streams written with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 2993532957905919550L;
	
	private Float groupId;
	private Integer householdCount;
	private Long manual_id;
	private String nearestPoint;

	public void setGroupId(Float groupId) {
		this.groupId = groupId;
	}

	public Float getGroupId() {
		return groupId;
	}
	
	/**
	 * Assigns the key field inherited from Address, since this class declares none of its own.
	 */
	@Override
	public void setKey(String key){
		this.key = key;
	}
	
    /**
     * Reads fields with default deserialization only; any custom reading added here must match the
     * order writeObject writes in.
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

	public void setHouseholdCount(Integer householdCount) {
		this.householdCount = householdCount;
	}

	public Integer getHouseholdCount() {
		return householdCount;
	}

	public void setManual_id(Long manual_id) {
		this.manual_id = manual_id;
	}

	public Long getManual_id() {
		return manual_id;
	}

	public String getNearestPoint() {
		return nearestPoint;
	}

	public void setNearestPoint(String nearestPoint) {
		this.nearestPoint = nearestPoint;
	}
	

}
