package tables;

import java.io.Serializable;

/**
 * Structure holds changes of <code>sample_select_psu_grid</code> data
 */
public class SampleSelectPsuGridLog extends SampleSelectPsuGrid implements Serializable {

	/**
	 * Parent SampleSelectPsuGrid fields are serialized with this class, so edits to either class
	 * alter the stored form.
	 */
	private static final long serialVersionUID = -3358746878329294510L;
	
	private Long backupId;
	/**
	 * Null until set; records which kind of change produced this log entry.
	 */
	private ActionTypes actionType;
	/**
	 * 
	 * @param backupId
	 * @see {@link #getBackupId()}
	 */
	public void setBackupId(Long backupId) {
		this.backupId = backupId;
	}
	/**
	 * Key of changed entry in the <code>sample_select_psu_grid</code> table
	 * @return
	 */
	public Long getBackupId() {
		return backupId;
	}
	/**
	 * Defines the action type of the change
	 * @param actionType
	 */
	public void setActionType(ActionTypes actionType) {
		this.actionType = actionType;
	}
	/**
	 * 
	 * @return
	 * @see {@link #setActionType(ActionTypes)}
	 */
	public ActionTypes getActionType() {
		return actionType;
	}
}
