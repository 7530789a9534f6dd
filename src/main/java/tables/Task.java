/*
 * Represents a single task record as a serializable bean: ids linking it to an address, project,
 * user and parent task, contact and respondent details, company fields, and counters for attempts
 * and outcome. Accessors mostly store and return values unchanged, but getIsClosed, getTryCount
 * and getSuccessfull turn a null field into 0, so callers of those three never see null while the
 * field itself can still be null. Custom readObject and writeObject hooks are present but only
 * delegate to Java's default field serialization, so the stream holds the declared non-static,
 * non-transient fields.
 */
package tables;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public class Task implements Serializable {
	/**
	 * Kept fixed so adding or removing fields does not by itself make previously serialized tasks
	 * unreadable; changing the value does.
	 */
	private static final long serialVersionUID = 4661249924028390312L;
	private Long id;
	private Long addressId;
	private String phoneNumber;
	/**
	 * Stored and returned by reference; a caller who mutates the Date from getAppointment changes
	 * this task's appointment.
	 */
	private Date appointment;
	private String respFirstName, respLastName, respMiddleName;
	private Integer respGender, respAge, respHouseHold;
	private String respOther;
	private Integer isClosed;
	private Integer projectId;
	private Integer userId;
	private Integer tryCount, successfull;
	/**
	 * Initialized so the field is non-null on construction, until setKey assigns another value; it
	 * is not transient, so it is written with the rest of the task.
	 */
	private String key = "";
	private String resp_language;
	private Long last_visibled_qi_id;
	private Long parentTask;
	private Integer person_count_in_household;
	private String phone_number_2;
	private String phone_access_code;
	private String fax;
	private String fax2;
	private String email;
	private String company_name;
	/**
	 * duns_number and turnover are Integers, so neither can hold values above 2,147,483,647; null
	 * means unset.
	 */
	private Integer duns_number;
	private String p_sic_code;
	private Integer year_started;
	private Integer turnover;
	private String ceo_full_name;
	private String ceo_position;
	private String ref_phone;
	private String ref_name;
	private String ref_pos;
	private String cont_name;
	private String cont_phone;
	private String cont_email;
	private String questions_history;
	
	public void setKey(String key) {		
		this.key = key;			
	}
	
	/**
	 * Java serialization calls this private hook by reflection; it must keep exactly this
	 * signature and stay private, or the default path is used instead. defaultReadObject restores
	 * every non-static, non-transient field, so any per-field handling would go after that call.
	 */
	private void readObject(ObjectInputStream aInputStream)
		    throws ClassNotFoundException, IOException {
		    aInputStream.defaultReadObject();
	}
	
	/**
	 * Counterpart of readObject; defaultWriteObject writes the same fields in the form readObject
	 * expects, and any extra data written here would have to be read back in the same order there.
	 */
	private void writeObject(ObjectOutputStream aOutputStream)
		    throws IOException {
		    aOutputStream.defaultWriteObject();
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	public Long getId() {
		return id;
	}
	
	public void setAddressId(Long addressId) {
		this.addressId = addressId;
	}
	public Long getAddressId() {
		return addressId;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public void setAppointment(Date appointment) {
		this.appointment = appointment;
	}
	public Date getAppointment() {
		return appointment;
	}
	
	public void setRespFirstName(String respFirstName) {
		this.respFirstName = respFirstName;
	}
	public String getRespFirstName() {
		return respFirstName;
	}
	
	public void setRespLastName(String respLastName) {
		this.respLastName = respLastName;
	}
	public String getRespLastName() {
		return respLastName;
	}
	
	public void setRespMiddleName(String respMiddleName) {
		this.respMiddleName = respMiddleName;
	}
	public String getRespMiddleName() {
		return respMiddleName;
	}
	
	public void setRespGender(Integer respGender) {
		this.respGender = respGender;
	}
	public Integer getRespGender() {
		return respGender;
	}	
	
	public void setRespAge(Integer respAge) {
		this.respAge = respAge;
	}
	public Integer getRespAge() {
		return respAge;
	}

	public void setRespHouseHold(Integer respHouseHold) {
		this.respHouseHold = respHouseHold;
	}
	public Integer getRespHouseHold() {
		return respHouseHold;
	}
	
	public void setRespOther(String respOther) {
		this.respOther = respOther;
	}
	public String getRespOther() {
		return respOther;
	}
	
	public void setIsClosed(Integer isClosed) {
		this.isClosed = isClosed;
	}
	public Integer getIsClosed() {
		// A null field reads as 0, so an unset task looks open to callers that test getIsClosed;
		// the field stays null until setIsClosed runs. new Integer creates a distinct object each
		// call, so compare results with equals or by unboxing, not with ==.
		return isClosed == null ? new Integer(0) : isClosed;
	}
	
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}
	public Integer getProjectId() {
		return projectId;
	}
	
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public Integer getUserId() {
		return userId;
	}	
	
	public void setTryCount(Integer tryCount) {
		this.tryCount = tryCount;
	}
	public Integer getTryCount() {
		// Same null-to-0 rule: a fresh task gives 0, after setTryCount(3) it gives 3, and
		// setTryCount(null) brings it back to 0.
		return tryCount == null ? new Integer(0) : tryCount;
	}	
	
	public void setSuccessfull(Integer successfull) {
		this.successfull = successfull;
	}
	public Integer getSuccessfull() {
		// Also returns 0 for null, so callers cannot tell an unset value from an explicit 0
		// through this getter.
		return successfull == null ? new Integer(0) : successfull;
	}

	public void setResp_language(String resp_language) {
		this.resp_language = resp_language;
	}

	public String getResp_language() {
		return resp_language;
	}

	public void setLast_visibled_qi_id(Long last_visibled_qi_id) {
		this.last_visibled_qi_id = last_visibled_qi_id;
	}

	public Long getLast_visibled_qi_id() {
		return last_visibled_qi_id;
	}

	public void setParentTask(Long parentTask) {
		this.parentTask = parentTask;
	}

	public Long getParentTask() {
		return parentTask;
	}

	public Integer getPerson_count_in_household() {
		return person_count_in_household;
	}

	public void setPerson_count_in_household(Integer person_count_in_household) {
		this.person_count_in_household = person_count_in_household;
	}

	public String getPhone_number_2() {
		return phone_number_2;
	}

	public void setPhone_number_2(String phone_number_2) {
		this.phone_number_2 = phone_number_2;
	}

	public String getPhone_access_code() {
		return phone_access_code;
	}

	public void setPhone_access_code(String phone_access_code) {
		this.phone_access_code = phone_access_code;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getFax2() {
		return fax2;
	}

	public void setFax2(String fax2) {
		this.fax2 = fax2;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public Integer getDuns_number() {
		return duns_number;
	}

	public void setDuns_number(Integer duns_number) {
		this.duns_number = duns_number;
	}

	public String getP_sic_code() {
		return p_sic_code;
	}

	public void setP_sic_code(String p_sic_code) {
		this.p_sic_code = p_sic_code;
	}

	public Integer getYear_started() {
		return year_started;
	}

	public void setYear_started(Integer year_started) {
		this.year_started = year_started;
	}

	public Integer getTurnover() {
		return turnover;
	}

	public void setTurnover(Integer turnover) {
		this.turnover = turnover;
	}

	public String getCeo_full_name() {
		return ceo_full_name;
	}

	public void setCeo_full_name(String ceo_full_name) {
		this.ceo_full_name = ceo_full_name;
	}

	public String getCeo_position() {
		return ceo_position;
	}

	public void setCeo_position(String ceo_position) {
		this.ceo_position = ceo_position;
	}

	public String getRef_phone() {
		return ref_phone;
	}

	public void setRef_phone(String ref_phone) {
		this.ref_phone = ref_phone;
	}

	public String getRef_name() {
		return ref_name;
	}

	public void setRef_name(String ref_name) {
		this.ref_name = ref_name;
	}

	public String getRef_pos() {
		return ref_pos;
	}

	public void setRef_pos(String ref_pos) {
		this.ref_pos = ref_pos;
	}

	public String getCont_name() {
		return cont_name;
	}

	public void setCont_name(String cont_name) {
		this.cont_name = cont_name;
	}

	public String getCont_phone() {
		return cont_phone;
	}

	public void setCont_phone(String cont_phone) {
		this.cont_phone = cont_phone;
	}

	public String getCont_email() {
		return cont_email;
	}

	public void setCont_email(String cont_email) {
		this.cont_email = cont_email;
	}

	public String getQuestions_history() {
		return questions_history;
	}

	public void setQuestions_history(String questions_history) {
		this.questions_history = questions_history;
	}

}
