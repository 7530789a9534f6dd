package tables;

import java.io.Serializable;

/**
 * Structure holds changes of <code>sample_select_address</code> data
 */
public class SampleSelectAddressLog extends SampleSelectAddress implements Serializable{

	/**
	 * Inherited fields from the parent are serialized along with backupId and actionType, so
	 * parent changes also affect this form.
	 */
	private static final long serialVersionUID = -404742928097527729L;
	
	private Long backupId;
	/**
	 * Null until set; nothing here gives a default action.
	 */
	private ActionTypes actionType;
	
	/**
	 * Key of changed entry in the <code>sample_select_address</code> table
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
