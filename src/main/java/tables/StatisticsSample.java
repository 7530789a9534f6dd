/*
 * Holds one set of sample statistics as a serializable bean: counts, id lists, two rates and a
 * settlement name, each set and read through plain accessors with no computation. Counts are kept
 * beside their id lists rather than derived from them, so whoever fills an instance must set both
 * and keep them in step; nothing here checks that a count equals its list's size. Every instance
 * field is an object reference and starts as null until its setter runs.
 */
package tables;

import java.io.Serializable;
import java.util.ArrayList;

public class StatisticsSample implements Serializable {
	/**
	 * The fixed id lets streams written before a compatible field change still be read; if it
	 * changed, Java serialization would reject existing data with InvalidClassException.
	 */
	private static final long serialVersionUID = 3325226539172775654L;
	// sample composition
	private Integer addressCount;
	/**
	 * Stored and returned by reference, like every list here, so changes made to the list after
	 * setAddressSpecIds, or through the getter, are seen by every holder of this object.
	 */
	private ArrayList<Long> addressSpecIds; 
	// settlement
	private String settlement;
	// task
	private ArrayList<Integer> interviewers; // interviewer ids
	/**
	 * Independent of interviewers.size(); the two are set separately.
	 */
	private Integer interviewersCount;
	private ArrayList<Long> addressStartPIds;
	// task composition
	private Integer completedTaskCount;
	private ArrayList<Long> completedTasks;
	private Integer unsuccesfullTaskCount;
	private ArrayList<Long> unsuccesfullTasks;
	private Integer availableTaskCount;
	private ArrayList<Long> availableTasks;
	// interview result
	private Double comletedRate;
	private Double refusalRate;
	private ArrayList<Long> refusalAddressIds;
	/**
	 * refusalRate and refusalAddressIds are set independently, so the rate is not recomputed when
	 * the id list changes.
	 */
	private Integer contactedAddressCount;
	private ArrayList<Long> contactedAddressIds;
	
	public void setSettlement(String settlement) {
		this.settlement = settlement;
	}
	public String getSettlement() {
		return settlement;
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
	
	public void setComletedRate(Double comletedRate) {
		this.comletedRate = comletedRate;
	}
	public Double getComletedRate() {
		return comletedRate;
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
	
	public void setInterviewersCount(Integer interviewersCount) {
		this.interviewersCount = interviewersCount;
	}
	public Integer getInterviewersCount() {
		return interviewersCount;
	}
	
	public void setAddressSpecIds(ArrayList<Long> addressSpecIds) {
		this.addressSpecIds = addressSpecIds;
	}
	public ArrayList<Long> getAddressSpecIds() {
		return addressSpecIds;
	}
	
	public void setAddressStartPIds(ArrayList<Long> addressStartPIds) {
		this.addressStartPIds = addressStartPIds;
	}
	public ArrayList<Long> getAddressStartPIds() {
		return addressStartPIds;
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
	
	public void setInterviewers(ArrayList<Integer> interviewers) {
		this.interviewers = interviewers;
	}
	public ArrayList<Integer> getInterviewers() {
		return interviewers;
	}
	
	public void setRefusalRate(Double refusalRate) {
		this.refusalRate = refusalRate;
	}
	public Double getRefusalRate() {
		return refusalRate;
	}
	
	public void setRefusalAddressIds(ArrayList<Long> refusalAddressIds) {
		this.refusalAddressIds = refusalAddressIds;
	}
	public ArrayList<Long> getRefusalAddressIds() {
		return refusalAddressIds;
	}
	
	public void setContactedAddressCount(Integer contactedAddressCount) {
		this.contactedAddressCount = contactedAddressCount;
	}
	public Integer getContactedAddressCount() {
		return contactedAddressCount;
	}
	
	public void setContactedAddressIds(ArrayList<Long> contactedAddressIds) {
		this.contactedAddressIds = contactedAddressIds;
	}
	public ArrayList<Long> getContactedAddressIds() {
		return contactedAddressIds;
	}
	
}
