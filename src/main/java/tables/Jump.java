/*
 * Serializable questionnaire jump record with plain accessors; every field stays null until its
 * setter runs.
 */
package tables;

import java.io.Serializable;

/**
 * Jump rule of a questionnaire: jumpDef is the condition, jumpTargat the target question id.
 */
public class Jump implements Serializable {

	/**
	 * Kept fixed so serialized objects stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 9071418454432613860L;

	private Long id;
	private String name;
	private Integer userId;
	/**
	 * Integer, while jumpTargat is a Long, so comparing the two needs a conversion.
	 */
	private Integer q_Id;
	private String jumpDef;
	private Long jumpTargat;
	/**
	 * Kept as a plain string; nothing here parses or checks it.
	 */
	private String setTask;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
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

	public void setQ_Id(Integer q_Id) {
		this.q_Id = q_Id;
	}

	public Integer getQ_Id() {
		return q_Id;
	}

	public void setJumpDef(String jumpDef) {
		this.jumpDef = jumpDef;
	}

	public String getJumpDef() {
		return jumpDef;
	}

	public void setJumpTargat(Long jumpTargat) {
		this.jumpTargat = jumpTargat;
	}

	public Long getJumpTargat() {
		return jumpTargat;
	}

	public void setSetTask(String setTask) {
		this.setTask = setTask;
	}

	public String getSetTask() {
		return setTask;
	}
}
