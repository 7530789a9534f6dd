package tables;

import java.io.Serializable;

/**
 * Structure holds changes of <code>sample_select</code> data
 */
public class SampleSelectLog extends SampleSelect implements Serializable {

	/**
	 * Parent SampleSelect fields are serialized with this subclass, so changing either class's
	 * fields alters this stored form.
	 */
	private static final long serialVersionUID = -2383783299819267798L;
	private Long backupId;
	/**
	 * Null until set; no default action type is assigned.
	 */
	private ActionTypes actionType;
	
	/**
	 * Key of changed entry in the <code>sample_select</code> table
	 * @param backupId
	 */
	public void setBackupId(Long backupId) {
		this.backupId = backupId;
	}
	/**
	 * 
	 * @return
	 * @see {@link #setBackupId(Long)}
	 */
	public Long getBackupId() {
		return backupId;
	}
	public void setActionType(ActionTypes actionType) {
		this.actionType = actionType;
	}
	public ActionTypes getActionType() {
		return actionType;
	}
	
	
}
