package tables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Summary of daily project quantities and tasks
 *
 */
public class StatisticsProjectDay implements Serializable {
	
	/**
	 * Mirrors StatisticsInterviewer but has no interviewer id; projectId scopes these totals
	 * instead.
	 */
	private static final long serialVersionUID = 6053488854950721023L;
	private Date day;
	
	/**
	 * The counts are set separately from their id lists and are not checked against the list
	 * sizes.
	 */
	private Integer completedTaskCount;
	private Integer unsuccesfullTaskCount;
	private Integer activeTaskCount;
	private Integer untouchedAddressCount;
	
	private ArrayList<Long> completedTasks;
	private ArrayList<Long> unsuccesfullTasks;
	//for which no tasks were made
	private ArrayList<Long> untouchedAddresses;
	/**
	 * Not derived here from refusalAddressIds and contactedAddressIds; the caller supplies the
	 * value.
	 */
	private Double refusalRate;
	private Integer contactedAddressCount;
	//addresses for which task tryings resulted in refusal
	private ArrayList<Long> refusalAddressIds; 
	//addresses for which task tryings were made
	private ArrayList<Long> contactedAddressIds;
	private ArrayList<Long> activeTasks;
	/**
	 * The name keeps this spelling, and the accessors and the serialized form rely on it.
	 */
	private ArrayList<Long> addresss;
	
	// reference to project id
	private Integer projectId;
	
		
	//getters and setters
	/**
	 * Date of day for which statistics accumulated 
	 * @param day
	 */
	public void setDay(Date day) {
		this.day = day;
	}
	/**
	 * Date of day for which statistics accumulated
	 * @return
	 */
	public Date getDay() {
		return day;
	}
	/**
	 * Completed tasks for specified day
	 * @param completedTaskCount
	 */
	public void setCompletedTaskCount(Integer completedTaskCount) {
		this.completedTaskCount = completedTaskCount;
	}
	/**
	 * Completed tasks for specified day
	 * @return
	 */
	public Integer getCompletedTaskCount() {
		return completedTaskCount;
	}
	/**
	 * Unsuccessful tasks for specified day 
	 * @param unsuccesfullTaskCount
	 */
	public void setUnsuccesfullTaskCount(Integer unsuccesfullTaskCount) {
		this.unsuccesfullTaskCount = unsuccesfullTaskCount;
	}
	/**
	 * Unsuccessful tasks for specified day
	 * @return
	 */
	public Integer getUnsuccesfullTaskCount() {
		return unsuccesfullTaskCount;
	}
	/**
	 * Active tasks for specified day
	 * @param activeTaskCount
	 */
	public void setActiveTaskCount(Integer activeTaskCount) {
		this.activeTaskCount = activeTaskCount;
	}
	/**
	 * Active tasks for specified day
	 * @return
	 */
	public Integer getActiveTaskCount() {
		return activeTaskCount;
	}
	/**
	 * Untouched addresses for specified day
	 * @param untouchedAddressCount
	 */
	public void setUntouchedAddressCount(Integer untouchedAddressCount) {
		this.untouchedAddressCount = untouchedAddressCount;
	}
	/**
	 * Untouched addresses for specified day
	 * @return
	 */
	public Integer getUntouchedAddressCount() {
		return untouchedAddressCount;
	}
	/**
	 * List of completed tasks performed on specified day
	 * @param completedTasks
	 */
	public void setCompletedTasks(ArrayList<Long> completedTasks) {
		this.completedTasks = completedTasks;
	}
	/**
	 * List of completed tasks performed on specified day
	 * @return
	 */
	public ArrayList<Long> getCompletedTasks() {
		return completedTasks;
	}
	/**
	 * List of unsuccessful tasks for specified day
	 * @param unsuccesfullTasks
	 */
	public void setUnsuccesfullTasks(ArrayList<Long> unsuccesfullTasks) {
		this.unsuccesfullTasks = unsuccesfullTasks;
	}
	/**
	 * List of unsuccessful tasks for specified day
	 * @return
	 */
	public ArrayList<Long> getUnsuccesfullTasks() {
		return unsuccesfullTasks;
	}
	/**
	 * List of addresses for which no tasks were made for specified day
	 * @param untouchedAddresses
	 */
	public void setUntouchedAddresses(ArrayList<Long> untouchedAddresses) {
		this.untouchedAddresses = untouchedAddresses;
	}
	/**
	 * List of addresses for which no tasks were made for specified day
	 * @return
	 */
	public ArrayList<Long> getUntouchedAddresses() {
		return untouchedAddresses;
	}
	/**
	 * Refusal rate for specified day
	 * @param refusalRate
	 */
	public void setRefusalRate(Double refusalRate) {
		this.refusalRate = refusalRate;
	}
	/**
	 * Refusal rate for specified day
	 * @return
	 */
	public Double getRefusalRate() {
		return refusalRate;
	}
	/**
	 * How many addresses contacted for specified day
	 * @param contactedAddressCount
	 */
	public void setContactedAddressCount(Integer contactedAddressCount) {
		this.contactedAddressCount = contactedAddressCount;
	}
	/**
	 * How many addresses contacted for specified day
	 * @return
	 */
	public Integer getContactedAddressCount() {
		return contactedAddressCount;
	}
	/**
	 * addresses for which task tryings resulted in refusal
	 * @param refusalAddressIds the refusalAddressIds to set
	 */
	public void setRefusalAddressIds(ArrayList<Long> refusalAddressIds) {
		this.refusalAddressIds = refusalAddressIds;
	}
	/**
	 * addresses for which task tryings resulted in refusal
	 * @return the refusalAddressIds
	 */
	public ArrayList<Long> getRefusalAddressIds() {
		return refusalAddressIds;
	}
	/**
	 * addresses for which task tryings were made
	 * @param contactedAddressIds the contactedAddressIds to set
	 */
	public void setContactedAddressIds(ArrayList<Long> contactedAddressIds) {
		this.contactedAddressIds = contactedAddressIds;
	}
	/**
	 * addresses for which task tryings were made
	 * @return the contactedAddressIds
	 */
	public ArrayList<Long> getContactedAddressIds() {
		return contactedAddressIds;
	}
	/**
	 * Active tasks for specified day
	 * @param activeTasks the activeTasks to set
	 */
	public void setActiveTasks(ArrayList<Long> activeTasks) {
		this.activeTasks = activeTasks;
	}
	/**
	 * Active tasks for specified day
	 * @return the activeTasks
	 */
	public ArrayList<Long> getActiveTasks() {
		return activeTasks;
	}
	/**
	 * @param addresss the addresss to set
	 */
	public void setAddresss(ArrayList<Long> addresss) {
		this.addresss = addresss;
	}
	/**
	 * @return the addresss
	 */
	public ArrayList<Long> getAddresss() {
		return addresss;
	}
	
	/**
	 * Null until set, since this is a boxed Integer.
	 */
	public Integer getProjectId() {
		return projectId;
	}
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}
	
	
}
