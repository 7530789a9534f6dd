package tables;

import java.io.Serializable;
import java.util.Date;

/**
 * Structure holds geographical location data for PSU
 *
 */
public class SampleSelectPsuGrid implements Serializable{

	/**
	 * Subclass SampleSelectPsuGridLog inherits and serializes these fields, so changes here affect
	 * its stored form too.
	 */
	private static final long serialVersionUID = 406815980745163731L;
	private Long id;
	//Sample select row id 
	private Long sampleRowId;
	// editor user who edited this row
	private Integer editorUserId;
	// date of editing moment
	private Date editDts;
	//process log (status) after last editing
	private String processStatus;
	//Action group Id, relates rows of sample select
	private Long actionGroupId;
	//latitude min, max, longitude min, max of geographical place matched to PSU
	private Float latMin;
	/**
	 * Float keeps about seven significant digits, so bounds near 180 degrees resolve only to
	 * roughly 0.00001 degrees.
	 */
	private Float lonMin;
	private Float latMax;
	private Float lonMax;
	//PSU id 
	private Integer psuID;
	
	public void setId(Long id) {
		this.id = id;
	}
	public Long getId() {
		return id;
	}
	/**
	 * Sample select row id 
	 * @param sampleRowId
	 */
	public void setSampleRowId(Long sampleRowId) {
		this.sampleRowId = sampleRowId;
	}
	/**
	 * Sample select row id
	 * @return
	 */
	public Long getSampleRowId() {
		return sampleRowId;
	}
	/**
	 * editor user who edited this row
	 * @param editorUserId
	 */
	public void setEditorUserId(Integer editorUserId) {
		this.editorUserId = editorUserId;
	}
	/**
	 * editor user who edited this row
	 * @return
	 */
	public Integer getEditorUserId() {
		return editorUserId;
	}
	/**
	 * date of editing moment
	 * @param editDts
	 */
	public void setEditDts(Date editDts) {
		this.editDts = editDts;
	}
	/**
	 * date of editing moment
	 * @return
	 */
	public Date getEditDts() {
		return editDts;
	}
	/**
	 * process log (status) after last editing
	 * @param processStatus
	 */
	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}
	/**
	 * process log (status) after last editing
	 * @return
	 */
	public String getProcessStatus() {
		return processStatus;
	}
	/**
	 * Action group Id, relates rows of sample select
	 * @param actionGroupId
	 */
	public void setActionGroupId(Long actionGroupId) {
		this.actionGroupId = actionGroupId;
	}
	/**
	 * Action group Id, relates rows of sample select
	 * @return
	 */
	public Long getActionGroupId() {
		return actionGroupId;
	}
	/**
	 * latitude min of geographical place matched to PSU
	 * @param latMin
	 */
	public void setLatMin(Float latMin) {
		this.latMin = latMin;
	}
	/**
	 * latitude min of geographical place matched to PSU
	 * @return
	 */
	public Float getLatMin() {
		return latMin;
	}
	/**
	 * longitude min of geographical place matched to PSU
	 * @param lonMin
	 */
	public void setLonMin(Float lonMin) {
		this.lonMin = lonMin;
	}
	/**
	 * longitude min of geographical place matched to PSU
	 * @return
	 */
	public Float getLonMin() {
		return lonMin;
	}
	/**
	 * latitude max of geographical place matched to PSU
	 * @param latMax
	 */
	public void setLatMax(Float latMax) {
		this.latMax = latMax;
	}
	/**
	 * latitude max of geographical place matched to PSU
	 * @return
	 */
	public Float getLatMax() {
		return latMax;
	}
	/**
	 * longitude max of geographical place matched to PSU
	 * @param lonMax
	 */
	public void setLonMax(Float lonMax) {
		this.lonMax = lonMax;
	}
	/**
	 * longitude max of geographical place matched to PSU
	 * @return
	 */
	public Float getLonMax() {
		return lonMax;
	}
	/**
	 * PSU id 
	 * @return
	 */
	public Integer getPsuID() {
		return psuID;
	}
	/**
	 * PSU id 
	 * @param psuID
	 */
	public void setPsuID(Integer psuID) {
		this.psuID = psuID;
	}

}
