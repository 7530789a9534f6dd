/*
 * A serializable quota definition that ties a project, a questionnaire and a psuId to a named
 * quota string and a jump string, together with a user id.
 */
package tables;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class QuotaDef implements Serializable {

	/**
	 * Keep this fixed so stored quota definitions still deserialize.
	 */
	private static final long serialVersionUID = -2782563911303856651L;
	
	@SuppressWarnings("unused")
	private String key = "";

	private Integer projectId;
	/**
	 * q_Id is capitalised differently from q_id in Questions, so its accessors are getQ_Id and
	 * setQ_Id.
	 */
	private Integer q_Id;
	private Integer psuId;
	private Integer id;
	/**
	 * quotaDef and jump are raw strings that this class stores without parsing.
	 */
	private String quotaDef;
	private String quotaName;
	private String jump;
	private Integer userId;
	
	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		// The only writer of key; no getter exists, but the value is still serialized.
		this.key = key;
	}
	
    /**
     * Default deserialization only; keep any custom reads in the same order as writeObject's
     * writes.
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
      
	/**
	 * Every Integer id here accepts null, so callers must check before unboxing.
	 */
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setPsuId(Integer psuId) {
		this.psuId = psuId;
	}

	public Integer getPsuId() {
		return psuId;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setQuotaDef(String quotaDef) {
		this.quotaDef = quotaDef;
	}

	public String getQuotaDef() {
		return quotaDef;
	}

	public void setQuotaName(String quotaName) {
		this.quotaName = quotaName;
	}

	public String getQuotaName() {
		return quotaName;
	}

	public void setJump(String jump) {
		this.jump = jump;
	}

	public String getJump() {
		return jump;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setQ_Id(Integer q_Id) {
		this.q_Id = q_Id;
	}

	public Integer getQ_Id() {
		return q_Id;
	}
}
