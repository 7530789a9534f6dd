package tables;

import java.io.Serializable;
import java.util.Date;

/**
 * Structure holds information about row in sample select file
 *
 */
public class SampleSelectRow implements Serializable {

	/**
	 * Subclass SampleSelectRowLog inherits and serializes these fields, so changes here affect its
	 * stored form too.
	 */
	private static final long serialVersionUID = -3848920593027681831L;

	private Long id;
	//Parent sample_select id
	private Long excelId; 
	private String country;
	
	private String district;
	/**
	 * Long while the address counts are Integer, so population may exceed the 32-bit range that
	 * the counts cannot.
	 */
	private Long population;
	private String settlementType;
	
	private String region;
	//Number of PSUs assigned to settlement
	private Integer psuCount;
	private Integer primaryAddressCount;
	private Integer secondaryAddressCount;
	//user id who edited
	private Integer editorUserId;
	//edit date time
	private Date editDts;
	//string log hold result of processing operations on this element
	private String processStatus;
	//latitude and longitude ranges
	private Float latMin;
	private Float lonMin;
	private Float latMax;
	private Float lonMax;
	
	private String populationType;
	private String settlement;
	
	//size of area
	private Integer aresize; 
	//grid size used for the area
	private Integer gridsize;
	
	
	public void setId(Long id) {
		this.id = id;
	}
	public Long getId() {
		return id;
	}
	public void setExcelId(Long excelId) {
		this.excelId = excelId;
	}
	public Long getExcelId() {
		return excelId;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getCountry() {
		return country;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getDistrict() {
		return district;
	}
	public void setPopulation(Long population) {
		this.population = population;
	}
	public Long getPopulation() {
		return population;
	}
	
	public void setSettlementType(String settlementType) {
		this.settlementType = settlementType;
	}
	public String getSettlementType() {
		return settlementType;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getRegion() {
		return region;
	}
	public void setPsuCount(Integer psuCount) {
		this.psuCount = psuCount;
	}
	public Integer getPsuCount() {
		return psuCount;
	}
	public void setPrimaryAddressCount(Integer primaryAddressCount) {
		this.primaryAddressCount = primaryAddressCount;
	}
	public Integer getPrimaryAddressCount() {
		return primaryAddressCount;
	}
	public void setSecondaryAddressCount(Integer secondaryAddressCount) {
		this.secondaryAddressCount = secondaryAddressCount;
	}
	public Integer getSecondaryAddressCount() {
		return secondaryAddressCount;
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
	public void setLatMin(Float latMin) {
		this.latMin = latMin;
	}
	public Float getLatMin() {
		return latMin;
	}
	public void setLonMin(Float lonMin) {
		this.lonMin = lonMin;
	}
	public Float getLonMin() {
		return lonMin;
	}
	public void setLatMax(Float latMax) {
		this.latMax = latMax;
	}
	public Float getLatMax() {
		return latMax;
	}
	public void setLonMax(Float lonMax) {
		this.lonMax = lonMax;
	}
	public Float getLonMax() {
		return lonMax;
	}
	
	public void setPopulationType(String populationType) {
		this.populationType = populationType;
	}
	public String getPopulationType() {
		return populationType;
	}
	public void setSettlement(String settlement) {
		this.settlement = settlement;
	}
	public String getSettlement() {
		return settlement;
	}
	/**
	 * size of area
	 * @return the aresize
	 */
	public Integer getAresize() {
		return aresize;
	}
	/**
	 * size of area
	 * @param aresize the aresize to set
	 */
	public void setAresize(Integer aresize) {
		this.aresize = aresize;
	}
	/**
	 * grid size used for the area
	 * @return the gridsize
	 */
	public Integer getGridsize() {
		return gridsize;
	}
	/**
	 * grid size used for the area
	 * @param gridsize the gridsize to set
	 */
	public void setGridsize(Integer gridsize) {
		this.gridsize = gridsize;
	}
	
}
