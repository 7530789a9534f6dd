package tables;

import java.util.Date;

/**
 * Lock on a questionnaire by one user at a time; it is not Serializable, unlike the other records
 * here.
 */
public class QuestionnaireLock {

	private Integer q_id;
	private Date lock_time;
	private Integer user_id;

	public void setQ_id(Integer q_id) {
		this.q_id = q_id;
	}

	public Integer getQ_id() {
		return q_id;
	}

	public void setLock_time(Date lock_time) {
		this.lock_time = lock_time;
	}

	public Date getLock_time() {
		return lock_time;
	}

	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}

	public Integer getUser_id() {
		return user_id;
	}

}
