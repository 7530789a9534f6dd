/*
 * Gathers per-interviewer statistics within a settlement into a serializable bean: address and
 * task counts with their id lists, refusal and contact figures, and activity timestamps. It
 * performs no calculation; a caller fills each field through its setter and readers get back
 * exactly what was stored, including null for anything never set. Counts and lists are separate
 * fields, so keeping a count equal to its list's size is up to the code that fills the bean.
 */
package tables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class StatistiscSettlement implements Serializable {
	/**
	 * Explicit so existing serialized instances still match the class after compatible edits;
	 * altering it breaks reading them back.
	 */
	private static final long serialVersionUID = -2218101372745975819L;
	/**
	 * Reached only through setInterviewrId and getInterviewrId, so bean-based tools that derive
	 * property names from accessors see this as interviewrId, not interviewerId.
	 */
	private Integer interviewerId;
	// task composition
	private Integer addressCount;
	private ArrayList<Long> addresses;
	/**
	 * A count and list for untouched addresses distinct from untouchedAddressCount and
	 * untouchedAddresses below; the two pairs are set separately and none is derived from another.
	 */
	private Integer untouchedAddressMainAddressCount;
	private ArrayList<Long> untouchedAddressesMainAddress;
	private Integer completedTaskCount;
	private ArrayList<Long> completedTasks;
	private Integer unsuccesfullTaskCount;
	private ArrayList<Long> unsuccesfullTasks;
	private Integer availableTaskCount;
	private ArrayList<Long> availableTasks;
	private Integer untouchedAddressCount;
	private ArrayList<Long> untouchedAddresses;
	// interview result
	private Double refusalRate;
	private Integer contactedAddressCount;
	private ArrayList<Long> refusalAddressIds;
	private ArrayList<Long> contactedAddressIds;
	// activity
	private Date lastLogin;
	private Date lastActivitySettlement;
	/**
	 * Typed with LastActivity rather than Date, unlike the other two activity fields, so code
	 * reading the activity section must handle both types.
	 */
	private LastActivity lastActivityGlobal;
	
	public void setInterviewrId(Integer interviewrId) {
		this.interviewerId = interviewrId;
	}
	public Integer getInterviewrId() {
		return interviewerId;
	}
	
	public void setAddressCount(Integer addressCount) {
		this.addressCount = addressCount;
	}
	public Integer getAddressCount() {
		return addressCount;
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
	
	public void setAvailableTaskCount(Integer availableTaskCount) {
		this.availableTaskCount = availableTaskCount;
	}
	public Integer getAvailableTaskCount() {
		return availableTaskCount;
	}
	
	public void setUntouchedAddressCount(Integer untouchedAddressCount) {
		this.untouchedAddressCount = untouchedAddressCount;
	}
	public Integer getUntouchedAddressCount() {
		return untouchedAddressCount;
	}
	public void setAddresses(ArrayList<Long> addresses) {
		this.addresses = addresses;
	}
	public ArrayList<Long> getAddresses() {
		return addresses;
	}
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
	public void setAvailableTasks(ArrayList<Long> availableTasks) {
		this.availableTasks = availableTasks;
	}
	public ArrayList<Long> getAvailableTasks() {
		return availableTasks;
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
	public void setRefusalAddressIds(ArrayList<Long> refusalAddressIds) {
		this.refusalAddressIds = refusalAddressIds;
	}
	public ArrayList<Long> getRefusalAddressIds() {
		return refusalAddressIds;
	}
	public void setContactedAddressIds(ArrayList<Long> contactedAddressIds) {
		this.contactedAddressIds = contactedAddressIds;
	}
	public ArrayList<Long> getContactedAddressIds() {
		return contactedAddressIds;
	}
	public void setLastLogin(Date lastLogin) {
		this.lastLogin = lastLogin;
	}
	public Date getLastLogin() {
		return lastLogin;
	}
	/**
	 * Takes the list itself; later changes to it by the caller are visible through
	 * getUntouchedAddressesMainAddress.
	 */
	public void setUntouchedAddressesMainAddress(
			ArrayList<Long> untouchedAddressesMainAddress) {
		this.untouchedAddressesMainAddress = untouchedAddressesMainAddress;
	}
	public ArrayList<Long> getUntouchedAddressesMainAddress() {
		return untouchedAddressesMainAddress;
	}
	public void setUntouchedAddressMainAddressCount(
			Integer untouchedAddressMainAddressCount) {
		this.untouchedAddressMainAddressCount = untouchedAddressMainAddressCount;
	}
	public Integer getUntouchedAddressMainAddressCount() {
		return untouchedAddressMainAddressCount;
	}
	public void setLastActivitySettlement(Date lastActivitySettlement) {
		this.lastActivitySettlement = lastActivitySettlement;
	}
	public Date getLastActivitySettlement() {
		return lastActivitySettlement;
	}
	public void setLastActivityGlobal(LastActivity lastActivityGlobal) {
		this.lastActivityGlobal = lastActivityGlobal;
	}
	public LastActivity getLastActivityGlobal() {
		return lastActivityGlobal;
	}
	
}
