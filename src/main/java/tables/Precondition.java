/*
 * Serializable questionnaire precondition record with an id, name, user id, q_Id and a definition
 * string, each with plain accessors.
 */
package tables;

import java.io.Serializable;

/**
 * Precondition rule of a questionnaire.
 */
public class Precondition implements Serializable {

	private static final long serialVersionUID = 2634021117517022249L;

	private Long id;
	private String name;
	private Integer userId;
	/**
	 * Integer, the same type as q_Id in Jump.
	 */
	private Integer q_Id;
	/**
	 * Stored as given; nothing here parses or checks the definition.
	 */
	private String preconditionDef;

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

	public void setPreconditionDef(String preconditionDef) {
		this.preconditionDef = preconditionDef;
	}

	public String getPreconditionDef() {
		return preconditionDef;
	}
}
