/*
 * Holds one answer option as a plain serializable bean: every field is a nullable wrapper that is
 * set and read only through its own setter and getter, with no checks, defaults or links between
 * fields.
 */
package tables;

import java.io.Serializable;

/**
 * Answer option of a question (qi_id) in a questionnaire (q_id).
 */
public class ResponseItem implements Serializable {

	/**
	 * Kept fixed so that serialized copies still load after recompiling; changing it makes
	 * previously serialized instances fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 7871004212454264332L;

	/**
	 * The ids differ in width: id and qi_id are Long while q_id is Integer, so code that compares
	 * them across types must convert; any getter can return null, and unboxing that null throws
	 * NullPointerException.
	 */
	private Long id;
	private Integer q_id;
	private Long qi_id;
	private Integer type;
	private String label;
	private String value;
	private Integer order;
	private Integer exclusive;
	private String precondition;
	private String setTask;
	private Integer check;
	/**
	 * The bounds are stored as given; nothing here checks that either one is set or that valueMin
	 * is at most valueMax.
	 */
	private Long valueMin;
	private Long valueMax;
	private Integer rotation;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setQ_id(Integer q_id) {
		this.q_id = q_id;
	}

	public Integer getQ_id() {
		return q_id;
	}

	public void setQi_id(Long qi_id) {
		this.qi_id = qi_id;
	}

	public Long getQi_id() {
		return qi_id;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return type;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Integer getOrder() {
		return order;
	}

	public void setExclusive(Integer exclusive) {
		this.exclusive = exclusive;
	}

	public Integer getExclusive() {
		return exclusive;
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

	public void setCheck(Integer check) {
		this.check = check;
	}

	public Integer getCheck() {
		return check;
	}

	public void setValueMin(Long valueMin) {
		this.valueMin = valueMin;
	}

	public Long getValueMin() {
		return valueMin;
	}

	public void setValueMax(Long valueMax) {
		this.valueMax = valueMax;
	}

	public Long getValueMax() {
		return valueMax;
	}

	public void setRotation(Integer rotation) {
		this.rotation = rotation;
	}

	public Integer getRotation() {
		return rotation;
	}
}
