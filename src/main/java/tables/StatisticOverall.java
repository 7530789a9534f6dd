package tables;

import java.io.Serializable;

/**
 * Whole project related metrics
 *
 */
public class StatisticOverall implements Serializable {
	/**
	 * Every metric is a boxed type, so any of them may be null until set, and readers must check
	 * before unboxing.
	 */
	private static final long serialVersionUID = -6178405778437218200L;
	private Integer targetSize;
	private Integer completedTaskCount;
	/**
	 * The field name keeps this spelling and the accessors are named after it, so a rename changes
	 * both the API and the serialized form.
	 */
	private Double comletedRate;
	private Integer contactedAddressCount;
	private Integer unsuccesfullTaskCount;
	//how many interviewers participated in project
	private Integer interviewersCount;
	// reference to project id
	private Integer projectId;
	/**
	 * Set independently of the counts; nothing checks that it stays between 0 and 1.
	 */
	private Double refusalRate;
	
	//getters and setters
	
	/**
	 * Target number of addresses
	 * @param addressCount
	 */
	public void setTargetSize(Integer addressCount) {
		this.targetSize = addressCount;
	}
	
	public Integer getTargetSize() {
		return targetSize;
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

	public void setContactedAddressCount(Integer contactedAddressCount) {
		this.contactedAddressCount = contactedAddressCount;
	}

	public Integer getContactedAddressCount() {
		return contactedAddressCount;
	}

	public void setUnsuccesfullTaskCount(Integer unsuccesfullTaskCount) {
		this.unsuccesfullTaskCount = unsuccesfullTaskCount;
	}

	public Integer getUnsuccesfullTaskCount() {
		return unsuccesfullTaskCount;
	}

	/**
	 * how many interviewers participated in project
	 * @param interviewersCount
	 */
	public void setInterviewersCount(Integer interviewersCount) {
		this.interviewersCount = interviewersCount;
	}

	/**
	 * how many interviewers participated in project
	 * @return
	 */
	public Integer getInterviewersCount() {
		return interviewersCount;
	}

	/**
	 * reference to project id
	 * @param projectId
	 */
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	/**
	 * reference to project id
	 * @return
	 */
	public Integer getProjectId() {
		return projectId;
	}

	public void setRefusalRate(Double refusalRate) {
		this.refusalRate = refusalRate;
	}

	public Double getRefusalRate() {
		return refusalRate;
	}
	
}
