/*
 * A serializable question record: identity, owning questionnaire and parent, display order and
 * type, plus several string fields for jump, precondition, task and quota text. Values pass
 * through unchanged, so no tree building from parent and order and no parsing of the string rules
 * is done here.
 */
package tables;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Questions implements Serializable {
	
	/**
	 * Keep this fixed so stored questions stay readable after recompiling.
	 */
	private static final long serialVersionUID = 7324297716214141575L;
	
	@SuppressWarnings("unused")
	private String key = "";

	
	/**
	 * id is a Long while q_id and userId are Integers; parent is also a Long, the same type as id.
	 */
	private Long id;
	private Integer userId;
	private Integer q_id;
	private Integer type;
	private String value;
	private String report;
	/**
	 * order is a nullable Integer; nothing here keeps its values unique among siblings.
	 */
	private Integer order;
	private Integer showCard;
	/**
	 * Holds the id of another question; null or any other value is accepted, so cycles are not
	 * prevented here.
	 */
	private Long parent;
	private Integer lineCount;
	/**
	 * Integer codes such as responseRotatione, haveInstruction and have_other can be null, so
	 * unboxing them without a check throws NullPointerException.
	 */
	private Integer responseRotatione;
	private Integer haveInstruction;
	/**
	 * jump, precondition, setTask and quota are free text stored as given; this class parses none
	 * of them.
	 */
	private String jump;
	private String precondition;
	private String setTask;
	private String quota;
	private Integer have_other;
	private String gallupId;
	/**
	 * No fallback applies here, so a null comes back as null.
	 */
	private Integer maxResponseCount; 

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		// The only write path for key; it has no getter, yet it is serialized with the other
		// fields.
		this.key = key;
	}
	
    /**
     * Default deserialization only; any field read added here must follow the order writeObject
     * writes in.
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
      
	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setQ_id(Integer q_id) {
		this.q_id = q_id;
	}

	public Integer getQ_id() {
		return q_id;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Integer getOrder() {
		return order;
	}

	public void setParent(Long parent) {
		this.parent = parent;
	}

	public Long getParent() {
		return parent;
	}

	public void setLineCount(Integer lineCount) {
		this.lineCount = lineCount;
	}

	public Integer getLineCount() {
		return lineCount;
	}

	public void setResponseRotatione(Integer responseRotatione) {
		this.responseRotatione = responseRotatione;
	}

	public Integer getResponseRotatione() {
		return responseRotatione;
	}

	public void setHaveInstruction(Integer haveInstruction) {
		this.haveInstruction = haveInstruction;
	}

	public Integer getHaveInstruction() {
		return haveInstruction;
	}

	public void setJump(String jump) {
		this.jump = jump;
	}

	public String getJump() {
		return jump;
	}

	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

	public String getPrecondition() {
		return precondition;
	}

	public void setSetTask(String setTask) {
		this.setTask = setTask;
	}

	public String getSetTask() {
		return setTask;
	}

	public void setQuota(String quota) {
		this.quota = quota;
	}

	public String getQuota() {
		return quota;
	}

	public void setShowCard(Integer showCard) {
		this.showCard = showCard;
	}

	public Integer getShowCard() {
		return showCard;
	}

	public void setHave_other(Integer have_other) {
		this.have_other = have_other;
	}

	public Integer getHave_other() {
		return have_other;
	}

	public void setGallupId(String gallupId) {
		this.gallupId = gallupId;
	}

	public String getGallupId() {
		return gallupId;
	}

	public void setMaxResponseCount(Integer maxResponseCount) {
		this.maxResponseCount = maxResponseCount;
	}

	public Integer getMaxResponseCount() {
		return maxResponseCount;
	}

	/**
	 * @param report the report to set
	 */
	public void setReport(String report) {
		// report is separate from value; both are stored unchanged.
		this.report = report;
	}

	/**
	 * @return the report
	 */
	public String getReport() {
		return report;
	}
}
