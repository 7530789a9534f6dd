package tables;

import java.io.Serializable;

/**
 * Structure holds changes of <code>sample_select_row</code> data
 */
public class SampleSelectRowLog extends SampleSelectRow implements Serializable {

	/**
	 * Parent SampleSelectRow fields are serialized with this class, so edits to either class alter
	 * the stored form.
	 */
	private static final long serialVersionUID = -2836395405428189948L;
	
	private Long backupId;
	/**
	 * Null until set; nothing assigns a default action type.
	 */
	private ActionTypes actionType;
	
	/**
	 * Key of changed entry in the <code>sample_select_row</code> table
	 * @param backupId
	 */	
	public void setBackupId(Long backupId) {
		this.backupId = backupId;
	}
	
	/**
	 * @return {@link #setBackupId(Long)} 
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
