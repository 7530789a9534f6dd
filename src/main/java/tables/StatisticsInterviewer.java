package tables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Interviewer activity summary per day.
 *
 */
public class StatisticsInterviewer implements Serializable {
	private static final long serialVersionUID = 3914011693476093737L;
	/**
	 * The field keeps this spelling, and the accessors and serialized form depend on it.
	 */
	private Integer interviewrId;
	private Date day;
	
	/**
	 * The counts are not derived from the matching id lists, so a count and its list can disagree.
	 */
	private Integer completedTaskCount;
	private Integer unsuccesfullTaskCount;
	private Integer activeTaskCount;
	private Integer untouchedAddressCount;
	
	private ArrayList<Long> completedTasks;
	private ArrayList<Long> unsuccesfullTasks;
	private ArrayList<Long> untouchedAddresses;
	/**
	 * Stored as given; nothing here computes it from refusalAddressIds and contactedAddressIds.
	 */
	private Double refusalRate;
	private Integer contactedAddressCount;
	//addresses for which task tryings resulted in refusal
	private ArrayList<Long> refusalAddressIds; 
	//addresses for which task tryings were made
	private ArrayList<Long> contactedAddressIds;
	//ids of tasks associated to interviewer 
	private ArrayList<Long> activeTasks;
	// addresses for which this Interviewer has task
	private ArrayList<Long> addresss;

	//getters and setters
	public void setInterviewrId(Integer interviewrId) {
		this.interviewrId = interviewrId;
	}
	public Integer getInterviewrId() {
		return interviewrId;
	}
	public void setDay(Date day) {
		this.day = day;
	}
	public Date getDay() {
		return day;
	}
	public void setCompletedTaskCount(Integer completedTaskCount) {
		this.completedTaskCount = completedTaskCount;
	}
	public Integer getCompletedTaskCount() {
		return completedTaskCount;
	}
	public void setUnsuccesfullTaskCount(Integer unsuccesfullTaskCount) {
		this.unsuccesfullTaskCount = unsuccesfullTaskCount;
	}
	public Integer getUnsuccesfullTaskCount() {
		return unsuccesfullTaskCount;
	}
	public void setActiveTaskCount(Integer activeTaskCount) {
		this.activeTaskCount = activeTaskCount;
	}
	public Integer getActiveTaskCount() {
		return activeTaskCount;
	}
	public void setUntouchedAddressCount(Integer untouchedAddressCount) {
		this.untouchedAddressCount = untouchedAddressCount;
	}
	public Integer getUntouchedAddressCount() {
		return untouchedAddressCount;
	}
	/**
	 * Every list setter stores the caller's list without copying, so later mutation by either side
	 * is shared.
	 */
	public void setCompletedTasks(ArrayList<Long> completedTasks) {
		this.completedTasks = completedTasks;
	}
	public ArrayList<Long> getCompletedTasks() {
		return completedTasks;
	}
	public void setUnsuccesfullTasks(ArrayList<Long> unsuccesfullTasks) {
		this.unsuccesfullTasks = unsuccesfullTasks;
	}
	public ArrayList<Long> getUnsuccesfullTasks() {
		return unsuccesfullTasks;
	}
	public void setUntouchedAddresses(ArrayList<Long> untouchedAddresses) {
		this.untouchedAddresses = untouchedAddresses;
	}
	public ArrayList<Long> getUntouchedAddresses() {
		return untouchedAddresses;
	}
	public void setRefusalRate(Double refusalRate) {
		this.refusalRate = refusalRate;
	}
	public Double getRefusalRate() {
		return refusalRate;
	}
	public void setContactedAddressCount(Integer contactedAddressCount) {
		this.contactedAddressCount = contactedAddressCount;
	}
	public Integer getContactedAddressCount() {
		return contactedAddressCount;
	}
	/**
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
	 * @param activeTasks the activeTasks to set
	 */
	public void setActiveTasks(ArrayList<Long> activeTasks) {
		this.activeTasks = activeTasks;
	}
	/**
	 * ids of tasks associated to interviewer 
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
	
	
}
