/*
 * Serializable marker data for the offline map, holding the same fields as MapOverlayPoint but
 * keeping the position as double degrees and converting to and from the mapsforge GeoPoint. It has
 * no Handler and no transient field, so every field is written when it is serialized.
 */
package geox.geoindex.datas;

import java.io.Serializable;

import org.mapsforge.core.GeoPoint;

public class OfflineMapOverlayPoint implements Serializable {
	private static final long serialVersionUID = 6712501811914057897L;

	/**
	 * Kept as plain degrees with no scaling; the default 0, 0 means no position yet.
	 */
	private double latitude = 0, longitude = 0;
	
	private String id = null;
	private String title = null;
	private String[] info = null;
	private int drawable;
	private int statues = 0;
	private String address = null;
	
	public OfflineMapOverlayPoint(double latitude, double longitude, String address, int drawable, String id, String title, String[] info, int statues) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.drawable = drawable;
		this.id = id;
		this.title = title;
		this.info = info;
		this.statues = statues;
		this.address = address;
	}
	
	public GeoPoint getGeoPoint(){
		return new GeoPoint(latitude, longitude);
	}
	
	public void setGeoPoint(GeoPoint geoPoint){
		this.latitude = geoPoint.getLatitude();
		this.longitude = geoPoint.getLongitude();
	}
	
	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
  
	public String[] getInfo() {
		return info;
	}

	public void setInfo(String[] info) {
		this.info = info;
	}

	public int getStatues() {
		return statues;
	}

	public void setStatues(int statues) {
		this.statues = statues;
	}

	/**
	 * Exact double comparison, so even a tiny nonzero value such as 0.0000001 counts as a real
	 * position and does not ask for geocoding.
	 */
	public boolean isMustGeoCoding(){
		return latitude == 0 &&  longitude == 0;
	}
	
	public void setAddress(String address){
		this.address = address;
	}
	
	public String getAddress(){
		return this.address;
	}
}
