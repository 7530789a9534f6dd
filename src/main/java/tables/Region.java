/*
 * Carries settings for one region of a project, several of them mirroring fields in Project: try
 * count, a per-region minimum, per-address and per-household maximums, selection types, a
 * screening order and the building address count. Each value is stored as a nullable value with no
 * validation.
 */
package tables;

import java.io.Serializable;

public class Region implements Serializable {
	
	/**
	 * With no readObject or writeObject, default serialization handles every field; keep this id
	 * fixed so stored regions stay readable.
	 */
	private static final long serialVersionUID = -4911943790908931403L;
	
	private Integer id;
	/**
	 * Id of the owning project, held as a bare Integer with no object link.
	 */
	private Integer projectId;
	/**
	 * columnName holds an Integer code and value holds a String; both are stored as given.
	 */
	private Integer columnName;
	private String value;
	private Integer language;
	private Integer try_min_count;
	/**
	 * The minimum is called min_q_per_region here, where Project calls it min_q_per_project.
	 */
	private Integer min_q_per_region;
	private Integer max_q_per_address;
	private Integer max_q_per_household;
	private Integer respondent_selection_type;
	private Integer household_selection_type;
	/**
	 * Named screening_selection_order here but screeing_selection_order in Project, so the
	 * accessor names differ between the two classes.
	 */
	private Integer screening_selection_order;
	/**
	 * user_cerator is stored as given, under the same name Project uses.
	 */
	private Integer user_cerator;
	/**
	 * number of address in multi-flat building, this is used for every
	 * Multi-flat building not is specified count
	 */
	private Integer address_count_in_mflatbuilding; 

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setColumnName(Integer columnName) {
		this.columnName = columnName;
	}

	public Integer getColumnName() {
		return columnName;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setLanguage(Integer language) {
		this.language = language;
	}

	public Integer getLanguage() {
		return language;
	}

	public void setTry_min_count(Integer try_min_count) {
		this.try_min_count = try_min_count;
	}

	public Integer getTry_min_count() {
		return try_min_count;
	}

	public void setMax_q_per_address(Integer max_q_per_address) {
		this.max_q_per_address = max_q_per_address;
	}

	public Integer getMax_q_per_address() {
		return max_q_per_address;
	}

	public void setMax_q_per_household(Integer max_q_per_household) {
		this.max_q_per_household = max_q_per_household;
	}

	public Integer getMax_q_per_household() {
		return max_q_per_household;
	}

	public void setMin_q_per_region(Integer min_q_per_region) {
		this.min_q_per_region = min_q_per_region;
	}

	public Integer getMin_q_per_region() {
		return min_q_per_region;
	}

	public void setRespondent_selection_type(Integer respondent_selection_type) {
		this.respondent_selection_type = respondent_selection_type;
	}

	/**
	 * Selection type codes are returned as stored, with no range check.
	 */
	public Integer getRespondent_selection_type() {
		return respondent_selection_type;
	}

	public void setHousehold_selection_type(Integer household_selection_type) {
		this.household_selection_type = household_selection_type;
	}

	public Integer getHousehold_selection_type() {
		return household_selection_type;
	}
	public void setUser_cerator(Integer user_cerator) {
		this.user_cerator = user_cerator;
	}

	public Integer getUser_cerator() {
		return user_cerator;
	}

	public void setAddress_count_in_mflatbuilding(Integer address_count_in_mflatbuilding) {
		this.address_count_in_mflatbuilding = address_count_in_mflatbuilding;
	}

	/**
	 * Returns null when unset; unlike the counts in AddressStartPoint, there is no default of 1.
	 */
	public Integer getAddress_count_in_mflatbuilding() {
		return address_count_in_mflatbuilding;
	}
    
	/**
	 * Accessors for the screening order; a null passes through unchanged.
	 */
	public void setScreening_selection_order(Integer screening_selection_order) {
		this.screening_selection_order = screening_selection_order;
	}

	public Integer getScreening_selection_order() {
		return screening_selection_order;
	}	
}
