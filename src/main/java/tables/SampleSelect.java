package tables;

import java.io.Serializable;
import java.util.Date;

/**
 * Structure to keep list of sample select documents uploaded to the system
 */
public class SampleSelect implements Serializable {

	/**
	 * Subclass SampleSelectLog serializes these fields too, so renaming or retyping them affects
	 * both classes' stored forms.
	 */
	private static final long serialVersionUID = 6181937866157381335L;

	private Long id;
	//file name
	private String title;
	//user id who uploaded the file
	private Integer uploaderUserId;
	//When file was uploaded
	private Date uploadDts;
	//How many sample select rows were in the file
	private Integer rowsCount;
	//how many rows were processed
	private Integer rowsProcessed;  
	//User id who edited last
	private Integer editorUserId; 
	//When editing was performed
	private Date editDts;
	//process log (status) after last editing
	private String processStatus;
	// reference to project id
	private Integer projectId;
	
	public void setId(Long id) {
		this.id = id;
	}
	public Long getId() {
		return id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setUploaderUserId(Integer uploaderUserId) {
		this.uploaderUserId = uploaderUserId;
	}
	public Integer getUploaderUserId() {
		return uploaderUserId;
	}
	public void setUploadDts(Date uploadDts) {
		this.uploadDts = uploadDts;
	}
	public Date getUploadDts() {
		return uploadDts;
	}
	public void setRowsCount(Integer rowsCount) {
		this.rowsCount = rowsCount;
	}
	public Integer getRowsCount() {
		return rowsCount;
	}
	public void setRowsProcessed(Integer rowsProcessed) {
		this.rowsProcessed = rowsProcessed;
	}
	public Integer getRowsProcessed() {
		return rowsProcessed;
	}
	public void setEditorUserId(Integer editorUserId) {
		this.editorUserId = editorUserId;
	}
	public Integer getEditorUserId() {
		return editorUserId;
	}
	public void setEditDts(Date editDts) {
		this.editDts = editDts;
	}
	public Date getEditDts() {
		return editDts;
	}
	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}
	public String getProcessStatus() {
		return processStatus;
	}
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}
	public Integer getProjectId() {
		return projectId;
	}
	
	
}
