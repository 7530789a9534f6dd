/*
 * Serializable holder for one address row: location text, coordinates, and Integer or Long ids and
 * flags, each with a getter and setter that store and return the value unchanged. The key field is
 * package-visible and has no getter, so it is read only through the field.
 */
package tables;

import java.io.Serializable;

/**
 * Base address record shared by specific addresses and random-route start points; the
 * subclasses override setKey.
 */
public class Address implements Serializable {

	/**
	 * Kept fixed so serialized objects stay readable after compatible field changes; changing it
	 * makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 185232239951205390L;

	/**
	 * Not private: AddressSpecific's setKey writes it.
	 */
	String key = "";
	/**
	 * Unlike key, which starts as an empty string, every field here starts null; unboxing an unset
	 * getter result into a primitive throws NullPointerException.
	 */
	private Long id;
	private String country;
	private String region;
	private String settlement;
	private String postalCode;
	private String street;
	private String street2;
	private String houseNumber;
	private String floor;
	private String doorNumber;
	/**
	 * Coordinates are Double and stay null until set; nothing here checks their range.
	 */
	private Double lat;
	private Double lon;
	/**
	 * Integer, the same type as Psu.getProjectId; psuId below matches the type of Psu.getId.
	 */
	private Integer projectId;
	private Integer psuId;
	private Integer userUploaderId;
	private Integer isAdditional;
	private Integer isClosed;
	private String desc;
	private Integer type;
	private String settlementType;
	private Integer flatNumber;
	private String cati_sample_id;
	private String phoneid;
	private Integer preference;
	private Integer country_code;

	/**
	 * The base version only stores the value, with no check for null or empty.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getRegion() {
		return region;
	}

	public void setSettlement(String settlement) {
		this.settlement = settlement;
	}

	public String getSettlement() {
		return settlement;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getStreet2() {
		return street2;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getFloor() {
		return floor;
	}

	public void setDoorNumber(String doorNumber) {
		this.doorNumber = doorNumber;
	}

	public String getDoorNumber() {
		return doorNumber;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLat() {
		return lat;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

	public Double getLon() {
		return lon;
	}

	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}

	public Integer getProjectId() {
		return projectId;
	}

	public void setPsuId(Integer psuId) {
		this.psuId = psuId;
	}

	public Integer getPsuId() {
		return psuId;
	}

	public void setUserUploaderId(Integer userUploaderId) {
		this.userUploaderId = userUploaderId;
	}

	public Integer getUserUploaderId() {
		return userUploaderId;
	}

	public void setIsAdditional(Integer isAdditional) {
		this.isAdditional = isAdditional;
	}

	public Integer getIsAdditional() {
		return isAdditional;
	}

	public void setIsClosed(Integer isClosed) {
		this.isClosed = isClosed;
	}

	public Integer getIsClosed() {
		return isClosed;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return type;
	}

	public void setSettlementType(String settlementType) {
		this.settlementType = settlementType;
	}

	public String getSettlementType() {
		return settlementType;
	}

	public void setFlatNumber(Integer flatNumber) {
		this.flatNumber = flatNumber;
	}

	public Integer getFlatNumber() {
		return flatNumber;
	}

	public void setCati_sample_id(String cati_sample_id) {
		this.cati_sample_id = cati_sample_id;
	}

	public String getCati_sample_id() {
		return cati_sample_id;
	}

	public void setPhoneid(String phoneid) {
		this.phoneid = phoneid;
	}

	public String getPhoneid() {
		return phoneid;
	}

	public void setPreference(Integer preference) {
		this.preference = preference;
	}

	public Integer getPreference() {
		return preference;
	}

	public void setCountry_code(Integer country_code) {
		this.country_code = country_code;
	}

	public Integer getCountry_code() {
		return country_code;
	}
}
