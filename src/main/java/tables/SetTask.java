package tables;

import java.io.Serializable;

/**
 * Task-setting definition referred to by contact sheet items, questions, response items and
 * jumps.
 */
public class SetTask implements Serializable {

	private static final long serialVersionUID = -1806520189758491859L;

	private Integer id;
	/**
	 * Command text, such as SET_FIELD(tasks,person_count_in_household) or
	 * Q_CONTINUE_BEFORE_PERSON_SELECTIONS as the tests seed it.
	 */
	private String definition;
	private String desc;

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}
}
