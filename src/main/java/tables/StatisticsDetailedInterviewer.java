package tables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Interviewer activity summary per day.
 *
 */
public class StatisticsDetailedInterviewer implements Serializable {
	/**
	 * Both lists are stored by reference and returned as-is, so callers share and can mutate them.
	 */
	private static final long serialVersionUID = 6971896620951783969L;
	//interviewer user id
	private Integer interviewerId;
	//ids of questioner routes
	private ArrayList<Long> questionerRouteIds;
	//task tryings of this interviewer
	private ArrayList<Long> taskTryIngs;
	//date of summary
	private Date date;
	
	/**
	 * Interviewer user id
	 * @param interviewerId
	 */
	public void setInterviewerId(Integer interviewerId) {
		this.interviewerId = interviewerId;
	}
	
	/**
	 * Interviewer user id
	 * @return
	 */
	public Integer getInterviewerId() {
		return interviewerId;
	}
	
	/**
	 * Questioner route ids
	 * @param questionerRouteIds
	 */
	public void setQuestionerRouteIds(ArrayList<Long> questionerRouteIds) {
		// The list is kept without a copy; later changes by the caller show up here.
		this.questionerRouteIds = questionerRouteIds;
	}
	
	/**
	 * Questioner route ids
	 * @return
	 */
	public ArrayList<Long> getQuestionerRouteIds() {
		return questionerRouteIds;
	}
	
	/**
	 * Task tryings of this interviewer
	 * @param taskTryings
	 */
	public void setTaskTryIngs(ArrayList<Long> taskTryings) {
		this.taskTryIngs = taskTryings;
	}
	
	/**
	 * Task tryings of this interviewer
	 * @return
	 */
	public ArrayList<Long> getTaskTryIngs() {
		return taskTryIngs;
	}
	
	/**
	 * Date of summary
	 * @param date
	 */
	public void setDate(Date date) {
		this.date = date;
	}
	
	/**
	 * Date of summary
	 * @return
	 */
	public Date getDate() {
		return date;
	}
}
