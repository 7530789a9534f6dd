/*
 * Serializable questionnaire header: an Integer id, name, description, user id, a document path
 * and a subscriber unit, each with plain accessors.
 */
package tables;

import java.io.Serializable;

/**
 * Questionnaire header; the questions, response items, jumps and preconditions refer to its
 * id.
 */
public class Qestionnaire implements Serializable {

	private static final long serialVersionUID = -8267042692444607680L;

	/**
	 * Integer, unlike the Long ids of Jump and Precondition.
	 */
	private Integer id;
	private String name;
	private String desc;
	private Integer userId;
	/**
	 * Stored as a plain string; nothing here checks that the path exists.
	 */
	private String wordDocPath;
	private Integer subscriberUnit;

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

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setWordDocPath(String wordDocPath) {
		this.wordDocPath = wordDocPath;
	}

	public String getWordDocPath() {
		return wordDocPath;
	}

	public void setSubscriberUnit(Integer subscriberUnit) {
		this.subscriberUnit = subscriberUnit;
	}

	public Integer getSubscriberUnit() {
		return subscriberUnit;
	}
}
