/*
 * Holds one day's statistics for a settlement, identified by an Integer settlement value and a
 * Date, as a serializable bean of counts, id lists and a refusal rate. It only stores what callers
 * set: each count sits beside a list of ids and nothing ties the two together, so both must be
 * updated together. All instance fields start as null.
 */
package tables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class StatisticsSettlementDay implements Serializable {
	/**
	 * Fixed so serialized instances stay readable across compatible field changes; changing it
	 * makes old streams fail to deserialize.
	 */
	private static final long serialVersionUID = -6701622668194254159L;
	/**
	 * An Integer here, while StatisticsSample stores its settlement as a String, so values cannot
	 * be copied between them without conversion.
	 */
	private Integer settlement;
	// date
	private Date day;
	// task composition
	private Integer completedTaskCount;
	private ArrayList<Long> completedTasks;
	private Integer unsuccesfullTaskCount;
	private ArrayList<Long> unsuccesfullTasks;
	/**
	 * activeTaskCount and activeTasks are set independently; nothing here checks that the count
	 * matches activeTasks.size().
	 */
	private Integer activeTaskCount;
	private ArrayList<Long> activeTasks;
	private Integer untouchedAddressCount;
	private ArrayList<Long> untouchedAddresses;
	// interview result
	private Double refusalRate;
	private Integer contactedAddressCount;
	private ArrayList<Long> refusalAddressIds;
	private ArrayList<Long> contactedAddressIds;
	private ArrayList<Long> addresss;
	/**
	 * Keeps the caller's Date object, not a copy, so later changes to that Date alter this
	 * record's day too.
	 */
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
	public void setActiveTasks(ArrayList<Long> activeTasks) {
		this.activeTasks = activeTasks;
	}
	public ArrayList<Long> getActiveTasks() {
		return activeTasks;
	}
	/**
	 * Stores the list by reference; the getter hands back that same list.
	 */
	public void setAddresss(ArrayList<Long> addresss) {
		this.addresss = addresss;
	}
	public ArrayList<Long> getAddresss() {
		return addresss;
	}
	public void setSettlement(Integer settlement) {
		this.settlement = settlement;
	}
	public Integer getSettlement() {
		return settlement;
	}
	
}
