/*
 * Serializable data holder for one map marker: a position kept as integer microdegrees, plus
 * address, drawable resource id, id, title, info lines, a status value and an Android Handler. The
 * position can be set from degrees, from microdegree ints or from a GeoPoint. getGeoPoint builds a
 * fresh GeoPoint from the stored ints on each call. A position of exactly (0, 0) doubles as the
 * sign that the address still needs geocoding.
 */
package geox.geoindex.datas;

import android.os.Handler;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

public class MapOverlayPoint implements Serializable {
	/**
	 * Shares its serialVersionUID with OfflineMapOverlayPoint, so the two stay separate only because
	 * their class names differ.
	 */
	private static final long serialVersionUID = 6712501811914057897L;

	/**
	 * Both default to 0, which isMustGeoCoding reads as no position yet.
	 */
	private int latitudeE6 = 0, longitudeE6 = 0;
	
	private String id = null;
	private String title = null;
	private String[] info = null;
	private int drawable;
	private int statues = 0;
	/**
	 * Marked transient, so it is not written when the point is serialized and reads back as null
	 * afterwards.
	 */
	private transient Handler handler = null;
	private String address = null;
	
	public MapOverlayPoint(double latitude, double longitude, String address, int drawable, String id, String title, String[] info, int statues, Handler handler) {
		// Multiplying by 1E6 and casting truncates toward zero, e.g. 31.2345678 becomes 31234567,
		// and any coordinate smaller in size than 0.000001 becomes 0.
		this.latitudeE6 = (int)(latitude * 1E6);
		this.longitudeE6 = (int)(longitude * 1E6);
		this.drawable = drawable;
		this.id = id;
		this.title = title;
		this.info = info;
		this.statues = statues;
		this.handler = handler;
		this.address = address;
	}
	
	public MapOverlayPoint(int latitudeE6, int longitudeE6, String address, int drawable, String id, String title, String[] info, int statues, Handler handler) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
		this.drawable = drawable;
		this.id = id;
		this.title = title;
		this.info = info;
		this.statues = statues;
		this.handler = handler;
		this.address = address;
	}
	
	public GeoPoint getGeoPoint(){
		return new GeoPoint(latitudeE6, longitudeE6);
	}
	
	public void setGeoPoint(GeoPoint geoPoint){
		this.latitudeE6 = geoPoint.getLatitudeE6();
		this.longitudeE6 = geoPoint.getLongitudeE6();
	}
	
	public void setGeoPoint(int latitudeE6, int longitudeE6){
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
	
	public void setGeoPoint(double latitude, double longitude){
		this.latitudeE6 = (int)(latitude * 1E6);
		this.longitudeE6 = (int)(longitude * 1E6);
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

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * True only when both coordinates are exactly 0, so a real point at latitude 0, longitude 0 is
	 * also reported as needing geocoding.
	 */
	public boolean isMustGeoCoding(){
		return latitudeE6 == 0 &&  longitudeE6 == 0;
	}
	
	public void setAddress(String address){
		this.address = address;
	}
	
	public String getAddress(){
		return this.address;
	}
}
