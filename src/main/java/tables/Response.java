/*
 * Serializable record of one response value, carrying the ids that link it to a question, task,
 * project and user, plus a flag and a timestamp. Each field has a plain getter and setter with no
 * checks. The private readObject and writeObject hooks only call the default mechanisms, so all
 * non-static fields are written and read as declared.
 */
package tables;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Structure to keep individual interviewee's response information
 *
 */
public class Response implements Serializable {
	/**
	 * Changing this number makes streams written with the old value fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -997355643393785943L;
	/**
	 * All fields are wrapper types, so each stays null until its setter is called.
	 */
	private Long id;
	private Long qiId;
	/**
	 * This Integer is separate from the Long qiId, and nothing here keeps the two consistent.
	 */
	private Integer q_Id;
	private Long riItemId;
	private Long taskId;
	private String value;
	private Integer userId;
	private Integer isAudioVideo;
	private Integer project_id;
	/**
	 * The getter and setter share the same mutable Date instance, so changing a returned Date
	 * changes this record.
	 */
	private Date act_time;
	
	/**
	 * This is helper for serialization
	 * @param aInputStream
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
    private void readObject(
      ObjectInputStream aInputStream
    ) throws ClassNotFoundException, IOException {
      //always perform the default de-serialization first
    	aInputStream.defaultReadObject();
    }
    /**
     * This is helper for serialization
     * @param aOutputStream
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
    	//perform the default serialization for all non-transient, non-static fields
    	aOutputStream.defaultWriteObject();
    }
                        
	public void setId(Long id) {
		this.id = id;
	}
	public Long getId() {
		return id;
	}
	public void setQiId(Long qiId) {
		this.qiId = qiId;
	}
	public Long getQiId() {
		return qiId;
	}
	public void setRiItemId(Long riItemId) {
		this.riItemId = riItemId;
	}
	public Long getRiItemId() {
		return riItemId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}
	
	public Long getTaskId() {
		return taskId;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	
	public Integer getUserId() {
		return userId;
	}

	public void setQ_Id(Integer qId) {
		this.q_Id = qId;
	}
	
	public Integer getQ_Id() {
		return q_Id;
	}

	public void setProject_id(Integer project_id) {
		this.project_id = project_id;
	}
	
	public Integer getProject_id() {
		return project_id;
	}

	public void setIsAudioVideo(Integer isAudioVideo) {
		this.isAudioVideo = isAudioVideo;
	}
	
	public Integer getIsAudioVideo() {
		return isAudioVideo;
	}

	public Date getAct_time() {
		return act_time;
	}

	public void setAct_time(Date act_time) {
		this.act_time = act_time;
	}
}
