/*
 * A serializable project settings record: name, date range, linked ids, age bounds, per-address
 * and per-household limits, selection types, languages and column definitions. It holds values
 * only and validates nothing, so any Integer or Date may be null and callers must check before
 * unboxing. Reading and writing go through default serialization of all fields.
 */
package tables;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class Project implements Serializable {

	/**
	 * Fixed serialization id; changing it makes stored projects unreadable.
	 */
	private static final long serialVersionUID = -3570058920150890937L;
	
	/**
	 * Starts empty; only setKey writes it, and this class offers no getter.
	 */
	private String key = "";
	private Integer id;
	private String name;
	/**
	 * Dates are held by reference, so a caller that changes a Date it passed in also changes this
	 * project.
	 */
	private Date startDate;
	private Date endDate;
	private Integer type;
	private Integer cs_id;
	private Integer q_id;
	private Integer qs_q_id;
	private Integer default_lang;
	private Integer try_min_count;
	private Integer min_q_per_project;
	/**
	 * The selection type fields hold bare Integer codes with no range check.
	 */
	private Integer respondent_selection_type;
	private Integer household_selection_type;
	/**
	 * State is an Integer code; this class defines no allowed values.
	 */
	private Integer state;
	private Integer user_cerator;
	private String desc;
	/**
	 * Address and contact column definitions are raw strings that this class never parses.
	 */
	private String addressColumnsDef;
	private String contactColumnsDef;
	private String question_text;

	/**
	 * The age bounds are stored independently; nothing here keeps adultAge at or below maxAge.
	 */
	private Integer adultAge;
	private Integer maxAge;
	private String targetPopulation;
	/**
	 * The time zone is a plain String; nothing here checks it against known zone ids.
	 */
	private String timeZone;
	
	private String languages;
	/**
	 * Flags such as is_test and show_question_before_person_selection are Integers, not booleans,
	 * so null, zero and any other value are all possible.
	 */
	private Integer is_test;
	private Integer show_question_before_person_selection;

	/**
	 * number of address in multi-flat building, this is used for every
	 * Multi-flat building not is specified count
	 */
	private Integer address_count_in_mflatbuilding;

	private String country;

	/**
	 * Maximum counts; a null stored here comes back as null from the getter, with no default.
	 */
	private Integer max_q_per_address;
	private Integer max_q_per_household;
	private Integer screeing_selection_order;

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

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * The end date may be null or earlier than the start date; nothing here checks either case.
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return type;
	}

	public void setCs_id(Integer cs_id) {
		this.cs_id = cs_id;
	}

	public Integer getCs_id() {
		return cs_id;
	}

	public void setQ_id(Integer q_id) {
		this.q_id = q_id;
	}

	public Integer getQ_id() {
		return q_id;
	}

	public void setDefault_lang(Integer default_lang) {
		this.default_lang = default_lang;
	}

	public Integer getDefault_lang() {
		return default_lang;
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

	public void setMin_q_per_project(Integer min_q_per_project) {
		this.min_q_per_project = min_q_per_project;
	}

	public Integer getMin_q_per_project() {
		return min_q_per_project;
	}

	public void setRespondent_selection_type(Integer respondent_selection_type) {
		this.respondent_selection_type = respondent_selection_type;
	}

	public Integer getRespondent_selection_type() {
		return respondent_selection_type;
	}

	public void setScreeing_selection_order(Integer screeing_selection_order) {
		this.screeing_selection_order = screeing_selection_order;
	}

	public Integer getScreeing_selection_order() {
		return screeing_selection_order;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Integer getState() {
		return state;
	}

	public void setUser_cerator(Integer user_cerator) {
		this.user_cerator = user_cerator;
	}

	public Integer getUser_cerator() {
		return user_cerator;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}
	
	/**
	 * @param addressColumnsDef the addressColumnsDef to set
	 */
	public void setAddressColumnsDef(String addressColumnsDef) {
		this.addressColumnsDef = addressColumnsDef;
	}

	/**
	 * @return the addressColumnsDef
	 */
	public String getAddressColumnsDef() {
		return addressColumnsDef;
	}

	/**
	 * @param contactColumnsDef the contactColumnsDef to set
	 */
	public void setContactColumnsDef(String contactColumnsDef) {
		this.contactColumnsDef = contactColumnsDef;
	}

	/**
	 * @return the contactColumnsDef
	 */
	public String getContactColumnsDef() {
		return contactColumnsDef;
	}

	/**
	 * The only write access to key; the value is serialized with the rest of the fields.
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setHousehold_selection_type(Integer household_selection_type) {
		this.household_selection_type = household_selection_type;
	}

	public Integer getHousehold_selection_type() {
		return household_selection_type;
	}

	public void setAdultAge(Integer adultAge) {
		this.adultAge = adultAge;
	}

	public Integer getAdultAge() {
		return adultAge;
	}

	public void setQs_q_id(Integer qs_q_id) {
		this.qs_q_id = qs_q_id;
	}

	public Integer getQs_q_id() {
		return qs_q_id;
	}
	
	/**
	 * Languages are kept as a single String and are not split or parsed here.
	 */
	public void setLanguages(String languages) {
		this.languages = languages;
	}

	public String getLanguages() {
		return languages;
	}
	
    /**
     * Default deserialization only, restoring every non-transient field including both Dates; any
     * custom step must keep the order writeObject uses.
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
	 * Stores the building address count as given; a null is kept, with none of the fallback to 1
	 * that AddressStartPoint applies to its counts.
	 */
	public void setAddress_count_in_mflatbuilding(Integer address_count_in_mflatbuilding) {
		this.address_count_in_mflatbuilding = address_count_in_mflatbuilding;
	}

	public Integer getAddress_count_in_mflatbuilding() {
		return address_count_in_mflatbuilding;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public void setMaxAge(Integer maxAge) {
		this.maxAge = maxAge;
	}

	public Integer getMaxAge() {
		return maxAge;
	}

	public void setTargetPopulation(String targetPopulation) {
		this.targetPopulation = targetPopulation;
	}

	public String getTargetPopulation() {
		return targetPopulation;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setIs_test(Integer is_test) {
		this.is_test = is_test;
	}

	public Integer getIs_test() {
		return is_test;
	}
	/**
	 * Returns the stored flag as is, possibly null.
	 */
	public Integer getShow_question_before_person_selection() {
		return show_question_before_person_selection;
	}

	public void setShow_question_before_person_selection(
			Integer show_question_before_person_selection) {
		this.show_question_before_person_selection = show_question_before_person_selection;
	}
	
	/**
	 * question_text is serialized with the other fields and can only be set through
	 * setQuestion_text.
	 */
	public String getQuestion_text() {
		return question_text;
	}

	public void setQuestion_text(String question_text) {
		this.question_text = question_text;
	}

}
