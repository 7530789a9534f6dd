/*
 * Serializable record for one route point: coordinates, accuracy, GPS time, provider name and user
 * id, each with plain accessors.
 */
package tables;

import java.io.Serializable;
import java.util.Date;

/**
 * One GPS point of the interviewer's route.
 */
public class QuestionersRoute implements Serializable {

	private static final long serialVersionUID = 5859207595169677393L;

	private Long id;
	/**
	 * Boxed Doubles, null until set; nothing here checks their range.
	 */
	private Double lat;
	private Double lon;
	private Double accuracy;
	/**
	 * setGpsTime keeps the caller's mutable Date object, so changing it later changes this point.
	 */
	private Date gpsTime;
	private String gpsProvider;
	private Integer userId;

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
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

	public void setAccuracy(Double accuracy) {
		this.accuracy = accuracy;
	}

	public Double getAccuracy() {
		return accuracy;
	}

	public void setGpsTime(Date gpsTime) {
		this.gpsTime = gpsTime;
	}

	public Date getGpsTime() {
		return gpsTime;
	}

	public void setGpsProvider(String gpsProvider) {
		this.gpsProvider = gpsProvider;
	}

	public String getGpsProvider() {
		return gpsProvider;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getUserId() {
		return userId;
	}
}
