/*
 * A serializable Address subtype that tracks the last address created from it, plus two counts
 * whose getters fall back to 1 when unset.
 */
package tables;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AddressStartPoint extends Address implements Serializable   {

	/**
	 * Must stay fixed so previously serialized instances keep reading back.
	 */
	private static final long serialVersionUID = 1632957897913002615L;

	/**
	 * Declared here, so it hides the key field that AddressSpecific inherits from Address; setKey
	 * writes this field, not the inherited one.
	 */
	private String key = "";
	private Long lastCreatedAddress;
	private Integer addressCountFromThis;
	private Integer minCountOfSuccesfulTask;

	public void setLastCreatedAddress(Long lastCreatedAddress) {
		this.lastCreatedAddress = lastCreatedAddress;
	}

	public Long getLastCreatedAddress() {
		return lastCreatedAddress;
	}
	
	@Override
	public void setKey(String key) {
		this.key = key;
	}
	
    /**
     * Default deserialization only; any custom step must mirror the order writeObject uses.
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

	public void setAddressCountFromThis(Integer addressCountFromThis) {
		this.addressCountFromThis = addressCountFromThis;
	}

	public Integer getAddressCountFromThis() {
		// An unset count reads as 1, so this getter never returns null.
		return addressCountFromThis==null?new Integer(1):addressCountFromThis;
	}

	public void setMinCountOfSuccesfulTask(Integer minCountOfSuccesfulTask) {
		this.minCountOfSuccesfulTask = minCountOfSuccesfulTask;
	}

	public Integer getMinCountOfSuccesfulTask() {
		// Same fallback: null becomes 1, so callers can compare the minimum without a null check.
		return minCountOfSuccesfulTask==null?new Integer(1):minCountOfSuccesfulTask;
	}
	
	
	
}
