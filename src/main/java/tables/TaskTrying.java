/*
 * Records one attempt on a task as a serializable bean holding ids, a value, a user, a date and a
 * key, set and read through plain accessors. Its readObject and writeObject hooks only delegate to
 * Java's default serialization, so every non-static, non-transient field, including key, is
 * written and restored as declared.
 */
package tables;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class TaskTrying implements Serializable {
	private static final long serialVersionUID = -1659796666659053121L;
	private Long id;
	private Long taskId;
	private Integer csItemId;
	private Integer csItemValue;
	private Integer userId;
	private Long qrId;
	private Date tryingDate;
	private String key = "";
	
	/**
	 * Stores the caller's Date itself; changing that object afterward changes this attempt's date.
	 */
	public void setTryingDate(Date tryingDate) {
		this.tryingDate = tryingDate;
	}

	public Date getTryingDate() {
		return tryingDate;
	}

	public void setQrId(Long qrId) {
		this.qrId = qrId;
	}

	public Long getQrId() {
		return qrId;
	}

	public void setKey(String key) {		
		this.key = key;			
	}
	
	private void readObject(ObjectInputStream aInputStream)
		    throws ClassNotFoundException, IOException {
		    aInputStream.defaultReadObject();
	}
	
	private void writeObject(ObjectOutputStream aOutputStream)
		    throws IOException {
		    aOutputStream.defaultWriteObject();
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	public Long getId() {
		return id;
	}
	
	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}
	public Long getTaskId() {
		return taskId;
	}
	
	public void setCsItemId(Integer csItemId) {
		this.csItemId = csItemId;
	}
	public Integer getCsItemId() {
		return csItemId;
	}
	
	public void setCsItemValue(Integer csItemValue) {
		this.csItemValue = csItemValue;
	}
	public Integer getCsItemValue() {
		return csItemValue;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getUserId() {
		return userId;
	}
}
