/*
 * Shows the points passed in through the launching intent as markers on a Google map, and lets the
 * user pick one to return to the caller. onCreate reads the points and starts a background
 * geocoding task that fills in coordinates for points that only have an address; onProgressUpdate
 * and onPostExecute then rebuild the overlays through setMapPoints. When geocoding ends, zoomToBB
 * fits the map to the box around the visible markers. A tap near markers leads to showInfo. Its
 * Select button posts a message to handler, which puts the chosen id and icon into the result and
 * finishes the activity.
 */
package geox.geoindex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import geox.geoindex.datas.MapOverlayPoint;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.gps.LocationChangeListener;
import geox.geoindex.maps.dialogs.MapLayersDialog;
import geox.geoindex.maps.dialogs.SelectedPointsDialog;
import geox.geoindex.maps.overlays.DrawableMapOverlay;
import geox.geoindex.renderers.listItems.ImageListItem;
import geox.geoindex.utils.GeoxUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Executor;

public class GeoIndexMap extends MapActivity implements View.OnClickListener{
	/**
	 * Compared with MapOverlayPoint.getStatues() in showInfo: 0 opens a dialog with a Select
	 * button, 1 only shows a toast, and any other value shows nothing.
	 */
	private static final int STATE_SHOW_ONLY_INFO = 1;
	private static final int STATE_SHOW_SELECT_WN = 0;
	
	private DataBaseHelper dbHelper = null;
	private MapView mapView;
	private MapController mapController ;
	private GeoPoint ownPosition = null;
	private Geocoder  geoCoder = null;
	private LocationManager locationManager ;
	/**
	 * Filled only from the intent extra in onCreate. It is shared by the background task, which
	 * writes geocoded coordinates into its items, and by the UI-thread methods that read it.
	 */
	private ArrayList<MapOverlayPoint> mapOverlayPoints = null;	
	
	public float xdpi = 0;
	public float ydpi = 0;
	public int screenWidth = 0;
	public int screenHeight = 0;
	
	/**
	 * Layer switches read by setMapPoints, zoomToBB and the own-position overlay. The menu's
	 * marker dialog changes them.
	 */
	private boolean markerVisibilityShowOwnPosition = true;
	private boolean markerVisibilityShowActiveTasks = true;
	private boolean markerVisibilityShowInactiveTasks = false;
	private boolean markerVisibilityShowActiveAddresses = true;
	private boolean markerVisibilityShowInactiveAddresses = false;
	private boolean markerVisibilityShowActiveStartPoints = true;
	private boolean markerVisibilityShowInactiveStartPoints = false;
	
	/**
	 * Runs once per activity instance. doInBackground runs off the UI thread and only touches
	 * mapOverlayPoints and geoCoder. Overlay and view work is left to onProgressUpdate and
	 * onPostExecute, which run on the UI thread.
	 */
	private AsyncTask<Integer, String, Integer>  geoCoderTask = new AsyncTask<Integer, String, Integer>() {
		
		protected Integer doInBackground(Integer... params) {
			for (int i=0;i<mapOverlayPoints.size();i++){
				String progress = null;
				
				if (mapOverlayPoints.get(i).isMustGeoCoding()){
					// Up to five attempts per address: trying is 1 through 5 after each increment,
					// and the loop stops once it reaches 5 without exactly one result.
					int trying = 0;
					List<Address> addresses = null;
					do {  
						// i is the zero-based index, so it counts the points already processed.
						// The dots show the retry count; for example, a third attempt on point 2
						// of 10 shows "2/10 ..".
						progress = getString(R.string.completed)+": "+(i) +"/"+mapOverlayPoints.size()+" ";
						for (int j=0;j<trying;j++){
							progress +=".";
						}
						trying++;
						try {
							Log.i("geoindex", "address: "+mapOverlayPoints.get(i).getAddress());
							// Asks for at most one match. Only a result list of exactly one
							// address sets coordinates on the point.
							addresses = geoCoder.getFromLocationName(mapOverlayPoints.get(i).getAddress(), 1);
							if (addresses.size()==1){
								mapOverlayPoints.get(i).setGeoPoint(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
							}
						} catch (java.io.IOException e) {
							Log.e("geoindex", e.toString(), e);
							// The pause only follows a failed lookup. If this lookup throws,
							// addresses keeps its value from the previous attempt.
							try {Thread.sleep(200);} catch (InterruptedException e1) {}
						}
					} while((addresses == null || addresses.size()!=1)&&trying<=4);
				}
				// progress stays null for points that did not need geocoding, so those publish
				// nothing.
				if (progress!=null) publishProgress(progress);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Builds the final overlay set before zoomToBB, because zoomToBB measures only the
			// DrawableMapOverlays currently on the map.
			setMapPoints();
			findViewById(R.geoindex_map_layout.progress_layout).setVisibility(View.GONE);
			zoomToBB();
			super.onPostExecute(result);
		}
			
		@Override
		protected void onProgressUpdate(String... values) {
			((TextView)findViewById(R.geoindex_map_layout.progress_text_view)).setText(values[0]);
			// Redraws on each step, so markers appear as soon as their address is resolved.
			setMapPoints();
			super.onProgressUpdate(values);
		}
	};
	
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // The extra must be an ArrayList of MapOverlayPoint. The rest of the screen assumes it is
         // present.
         mapOverlayPoints 	 	= (ArrayList<MapOverlayPoint>)getIntent().getSerializableExtra("overlays_point");         
         setContentView(R.layout.geoindex_map_layout);
         mapView = (MapView) findViewById(R.geoindex_map_layout.mapview);
         mapView.setBuiltInZoomControls(true);
         mapController = mapView.getController();    
         try {
        	 dbHelper = new DataBaseHelper(this, "geoindexdb");
		}catch (java.io.IOException e) {
			Toast.makeText(this, getString(R.string.cant_open_db), Toast.LENGTH_LONG).show();
		}
         locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
         // Both providers report to the same listener, at most about once a second or after 1 m of
         // movement, so ownPosition holds whichever fix arrived last.
         locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, gps);
         locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, gps); 
         
         findViewById(R.geoindex_map_layout.btShowOwnPosition).setOnClickListener(this);
         findViewById(R.geoindex_map_layout.btShowAll).setOnClickListener(this);
         
         geoCoder = new Geocoder(getApplicationContext());
         xdpi = getResources().getDisplayMetrics().xdpi;
         ydpi = getResources().getDisplayMetrics().ydpi;
         screenWidth = getResources().getDisplayMetrics().widthPixels;
         screenHeight = getResources().getDisplayMetrics().heightPixels;
         
         // Starts the task last, after geoCoder and mapView exist, since both are used once it
         // runs. On API 14 and later the executor runs it on a new thread of its own.
         if (Build.VERSION.SDK_INT >= 14){
        	 geoCoderTask.executeOnExecutor(new Executor(){
				public void execute(Runnable r) {
					new Thread(r).start();
				}
        	 }); 
         }else{
        	 geoCoderTask.execute();
         } 
    } 
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		locationManager.removeUpdates(gps);
		try {
			// Passing true interrupts the worker, which can cut a retry pause short. Any exception
			// from cancelling is ignored so that teardown still reaches super.onDestroy.
			geoCoderTask.cancel(true);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	private OnMapOverlayTap onMapOverlayTap = new OnMapOverlayTap() {
		// Compares screen pixels: the tap and every marker are projected with the current
		// projection, and markers within TAP_DISTANCE pixels count as hit.
		public void onTap(GeoPoint locationTapPoint) {
			Projection p = mapView.getProjection();
			Point startPoint = p.toPixels(locationTapPoint, null);
			
			List<Overlay> listOfOverlays = mapView.getOverlays();
			ArrayList<MapOverlayPoint> tappedPoints = new ArrayList<MapOverlayPoint>();
			for (Overlay o:listOfOverlays){
				if (o instanceof DrawableMapOverlay){
					DrawableMapOverlay  drawableMapOverlay = (DrawableMapOverlay)o;
					Point endPoint = p.toPixels(drawableMapOverlay.getDataPoint().getGeoPoint(), null);
					// Markers that project to negative x or y are never counted.
					if (endPoint.x>=0 && endPoint.y>=0 && GeoxUtils.differenceToPoint(startPoint, endPoint)<DrawableMapOverlay.TAP_DISTANCE){
						// Builds tappedPoints as an insertion sort, nearest to the tap first. For
						// example, with hits at 10 px and 30 px already stored, a new hit at 20 px
						// is inserted at index 1.
						if (tappedPoints.size()==0){
							tappedPoints.add(drawableMapOverlay.getDataPoint());
						}else{
							// A new hit goes in front of the first stored point that is farther
							// away. If none is farther, it is appended at the last index.
							for (int i=0;i<tappedPoints.size();i++){
								Point sortablePoint = p.toPixels( tappedPoints.get(i).getGeoPoint(), null);
								if (GeoxUtils.differenceToPoint(startPoint, endPoint)<GeoxUtils.differenceToPoint(startPoint, sortablePoint)){
									tappedPoints.add(i, drawableMapOverlay.getDataPoint());
									break;
								}else if (i==tappedPoints.size()-1){
									tappedPoints.add(drawableMapOverlay.getDataPoint());
									break;
								}
							}
						}
					}
				}
			}
			// A single hit opens its info directly. Several hits open a chooser listing them in
			// distance order.
			if (tappedPoints.size()==1){
				showInfo(tappedPoints.get(0));
			}else if (tappedPoints.size()>1){
				
				// Each row carries the point's info lines, id and marker icon. The point itself is
				// stored as other data.
				ImageListItem[] items = new ImageListItem[tappedPoints.size()];
				
			    for (int i=0;i<tappedPoints.size();i++){
			    	GeoxUtils.differenceToPoint(startPoint, p.toPixels( tappedPoints.get(i).getGeoPoint(), null));
			    	ImageListItem  item = new ImageListItem(tappedPoints.get(i).getInfo(), tappedPoints.get(i).getId(), new Drawable[]{getResources().getDrawable(tappedPoints.get(i).getDrawable())});
			    	item.setOtherData(tappedPoints.get(i));
			    	items[i] = item;   
			    }
			    // The choice is read in the cancel callback. The selected item is cast to a point,
			    // and showInfo runs only when it is not null.
			    new SelectedPointsDialog(GeoIndexMap.this, items, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						MapOverlayPoint p = (MapOverlayPoint) ((SelectedPointsDialog)dialog).getSelectedItem();
						if (p!=null){
							showInfo(p);
						}
					}
				}).show();
			}
		}
	};
	
	
	
	/**
	 * Message code handled by handler. showInfo sends it to the handler stored on the point, which
	 * setMapPoints sets to this activity's handler.
	 */
	public static int HANDLER_SELECT_POINT = 2;
	private Handler handler =  new Handler() {
		 @Override
		public void handleMessage(android.os.Message msg) {
			 if (msg.what ==HANDLER_SELECT_POINT){
				Bundle b = new Bundle();
	            // Copies the id and icon from the message into the result extras, so the caller
	            // receives them under the same keys.
	            b.putString("id", msg.getData().getString("id"));
	            b.putInt("icon", msg.getData().getInt("icon"));
				 
				Intent data = new Intent();
	            data.putExtras(b);
	            setResult(Activity.RESULT_OK, data);
				GeoIndexMap.this.finish();
			 }
		}
	};
	
	private void showInfo(final MapOverlayPoint dataPoint){
		String msg="";
		// Joins the info lines with CRLF. The final trim drops the separator after the last line.
		for (String s:dataPoint.getInfo()){
			msg +=s+"\r\n";
		}
		msg = msg.trim();
		if (dataPoint.getStatues() == STATE_SHOW_SELECT_WN){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg)
			       .setCancelable(false)
			       .setPositiveButton(getString(R.string.select), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   Message msg = new Message();
			        	   msg.what = HANDLER_SELECT_POINT;
			        	   Bundle b = new Bundle();
			                   b.putString("id", dataPoint.getId());
			                   b.putInt("icon", dataPoint.getDrawable());
			                   msg.setData(b);
			        	   // Posts to the point's handler rather than finishing here. The handler
			        	   // then sets the result and closes the activity.
			        	   dataPoint.getHandler().sendMessage(msg);
			           }
			       })
			       .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();  
		}
		else 
		if (dataPoint.getStatues() == STATE_SHOW_ONLY_INFO){
			Toast.makeText(GeoIndexMap.this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private LocationChangeListener gps = new LocationChangeListener() {
		public void onLocationChanged(Location location) {
			 // Converts degrees to integer microdegrees as GeoPoint needs, truncating toward zero;
			 // for example, 47.123456789 becomes 47123456.
			 ownPosition = new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
		}
	};
	
	private void setMapPoints(){
		// Rebuilds the overlay list from scratch, so repeated calls do not stack duplicate
		// markers.
		List<Overlay> listOfOverlays = mapView.getOverlays();
		listOfOverlays.clear();
		// The own-position overlay is always first. It checks its own visibility flag when
		// drawing.
		listOfOverlays.add(new MapOverlayOwnPosition());
		for (int i=0;i<mapOverlayPoints.size();i++){
			if (!mapOverlayPoints.get(i).isMustGeoCoding()){
				mapOverlayPoints.get(i).setHandler(handler);
				// Each point is shown only if its drawable matches one of the six marker resources
				// and that category's flag is on. Points with any other drawable are never added.
				if (markerVisibilityShowActiveTasks == true && mapOverlayPoints.get(i).getDrawable()==R.drawable.greenmarker){
					listOfOverlays.add(new DrawableMapOverlay(this, mapOverlayPoints.get(i),onMapOverlayTap));
				}else if (markerVisibilityShowInactiveTasks == true && mapOverlayPoints.get(i).getDrawable()==R.drawable.greenmarker_inabled){
					listOfOverlays.add(new DrawableMapOverlay(this, mapOverlayPoints.get(i),onMapOverlayTap));
				}else if (markerVisibilityShowActiveAddresses == true && mapOverlayPoints.get(i).getDrawable()==R.drawable.redmarker){
					listOfOverlays.add(new DrawableMapOverlay(this, mapOverlayPoints.get(i),onMapOverlayTap));	
				}else if (markerVisibilityShowInactiveAddresses ==true && mapOverlayPoints.get(i).getDrawable()==R.drawable.redmarker_inabled){
					listOfOverlays.add(new DrawableMapOverlay(this, mapOverlayPoints.get(i),onMapOverlayTap));		
				}else if (markerVisibilityShowActiveStartPoints ==true && mapOverlayPoints.get(i).getDrawable()==R.drawable.yellowmarker){
					listOfOverlays.add(new DrawableMapOverlay(this, mapOverlayPoints.get(i),onMapOverlayTap));   			
				}else if (markerVisibilityShowInactiveStartPoints ==true && mapOverlayPoints.get(i).getDrawable()==R.drawable.yellowmarker_inabled){
					listOfOverlays.add(new DrawableMapOverlay(this, mapOverlayPoints.get(i),onMapOverlayTap));		
				}
			}
		}
		// Forces a redraw, since changing the overlay list alone does not repaint the map.
		mapView.invalidate();
	}
	
	private void zoomToBB(){
		double maxW = -Double.MAX_VALUE;
		double minW = Double.MAX_VALUE;
		double maxH = -Double.MAX_VALUE;
		double minH = Double.MAX_VALUE;
		// W holds latitudes and H longitudes, both in microdegrees. Only the markers currently on
		// the map count, so hidden layers do not affect the box.
		for (int i=0;i<mapView.getOverlays().size();i++){
			if (mapView.getOverlays().get(i) instanceof DrawableMapOverlay){
				DrawableMapOverlay item = (DrawableMapOverlay)mapView.getOverlays().get(i);
				if (minW > item.getDataPoint().getGeoPoint().getLatitudeE6()) minW = item.getDataPoint().getGeoPoint().getLatitudeE6();
				if (maxW < item.getDataPoint().getGeoPoint().getLatitudeE6()) maxW = item.getDataPoint().getGeoPoint().getLatitudeE6();
				if (minH > item.getDataPoint().getGeoPoint().getLongitudeE6()) minH = item.getDataPoint().getGeoPoint().getLongitudeE6();
				if (maxH < item.getDataPoint().getGeoPoint().getLongitudeE6()) maxH = item.getDataPoint().getGeoPoint().getLongitudeE6();
			}
		}
		// The own position widens the box only when it is known and its layer is shown.
		if (ownPosition!=null && markerVisibilityShowOwnPosition == true){
			if (minW > ownPosition.getLatitudeE6()) minW = ownPosition.getLatitudeE6();
			if (maxW < ownPosition.getLatitudeE6()) maxW = ownPosition.getLatitudeE6();
			if (minH > ownPosition.getLongitudeE6()) minH = ownPosition.getLongitudeE6();
			if (maxH < ownPosition.getLongitudeE6()) maxH = ownPosition.getLongitudeE6();
		}
		// With no visible marker and no known own position the box is empty and the map stays as it is.
		if (minW > maxW) return;
		// The centre is the midpoint of each range; for example, latitudes 47000000 and 48000000
		// give 47500000.
		int avarageW = (int) ((maxW-minW)/2+minW); 
		int avarageH = (int) ((maxH-minH)/2+minH);
		mapController.setCenter(new GeoPoint(avarageW, avarageH));
		
		
		// Converts back to degrees for the distance formula.
		minW = minW/1E6;
		maxW = maxW/1E6;
		minH = minH/1E6;
		maxH = maxH/1E6;
		
		final double EARTH_RADIUS = 6371;
		// degrees per radian: dividing by it converts degrees to radians
		final double DEG_PER_RAD = 57.2958;
		// Great-circle distance in kilometres between the box's opposite corners (min lat, min
		// lon) and (max lat, max lon), by the spherical law of cosines.
		double dist=EARTH_RADIUS * Math.acos(Math.sin(minW/DEG_PER_RAD)*Math.sin(maxW/DEG_PER_RAD)+Math.cos(minW/DEG_PER_RAD)*Math.cos(maxW/DEG_PER_RAD)*Math.cos(maxH/DEG_PER_RAD-minH/DEG_PER_RAD));
		// Uses the shorter side of the map view in pixels. The formula below takes sqrt(2·d²), the
		// diagonal of a square with that side.
		int mapdisplay=Math.min(mapView.getHeight(), mapView.getWidth());
		double mapDistance=(1.6446*dist); //to fit the points on map
		// Divides by log(2) to take a base-2 logarithm, so each zoom step halves the scale. floor
		// rounds down to a whole level, the zoom that still fits the box.
		double zoom=(Math.floor(8-Math.log(mapDistance*2/Math.sqrt(((double)mapdisplay*(double)mapdisplay*2)))/Math.log(2))); //zoom formula
		int mapzoom=(int)zoom;
		mapController.setZoom(mapzoom);
	}
	
	private void showOwnPositition(){
		if (ownPosition == null){
			Toast.makeText(getApplicationContext(), getString(R.string.waiting_for_gps), Toast.LENGTH_SHORT).show();
		}else{
			mapController.animateTo(ownPosition);	
			// Uses a fixed close-up zoom level of 16 on the user's position.
			mapController.setZoom(16);
		}
	}

	
	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id. Other views do nothing.
		if (v.getId() == R.geoindex_map_layout.btShowOwnPosition){
			showOwnPositition();
		}else if (v.getId() == R.geoindex_map_layout.btShowAll){
			zoomToBB();
		}
	}

	
	private class MapOverlayOwnPosition extends Overlay
	{
		@Override
		public boolean draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow,long when) {
			return super.draw(canvas, mapView, shadow, when);
		}
		
	    @Override
	    public void draw(Canvas canvas, MapView mapView, boolean shadow) 
	    {    	
	       super.draw(canvas, mapView, shadow);
	       // Draws nothing until a first fix has set ownPosition.
	       if (markerVisibilityShowOwnPosition == true && ownPosition!=null){
			   Point screenPts = new Point();
			   mapView.getProjection().toPixels(ownPosition, screenPts);
			   Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.my_position_on_map);      	           
			   // Offsets by half the width and the full height, so the bottom centre of the bitmap
			   // sits on the position.
			   canvas.drawBitmap(bmp, screenPts.x - bmp.getWidth()/2, screenPts.y - bmp.getHeight(), null);      
		   }	    
	   }
	}

	/**
	 * Required by MapActivity. It reports that no route is drawn.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.geoindex_map_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		List<Overlay> listOfOverlays = mapView.getOverlays();
		// Flips the checked state of whichever item was chosen before acting on it.
		item.setChecked(!item.isChecked());
		switch(item.getItemId()){
			case R.geo_index_map.miShowOwnPosition:
				showOwnPositition();
				break; 
			case R.geo_index_map.miChangeView:
				// Switches between satellite and map view. The title then names the view that the
				// next tap will switch to.
				mapView.setSatellite(mapView.isSatellite()?false:true);
				if (mapView.isSatellite()){
					item.setTitle(getString(R.string.map_view));
				}else{
					item.setTitle(getString(R.string.satellite_view));
				}
				break;
			case R.geo_index_map.miZoomToBB:
				zoomToBB();
				break; 
			case R.geo_index_map.miMarkers:
				Hashtable<String, Boolean> pValues = new Hashtable<String, Boolean>();
				pValues.put("show_own_position", markerVisibilityShowOwnPosition);
				// The dialog has one switch for tasks and addresses together. It shows as on only
				// when both flags are on, and on confirm both flags get the same value.
				pValues.put("show_active_tasks_and_addresses", markerVisibilityShowActiveTasks && markerVisibilityShowActiveAddresses);
				pValues.put("show_active_start_points", markerVisibilityShowActiveStartPoints);
				pValues.put("show_inactive_tasks_and_addresses", markerVisibilityShowInactiveTasks && markerVisibilityShowInactiveAddresses);
				pValues.put("show_inactive_start_points", markerVisibilityShowInactiveStartPoints);
				new MapLayersDialog(this, pValues, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						MapLayersDialog dialog = (MapLayersDialog) d;
						// Only a confirmed dialog changes anything. Cancelling keeps the current
						// layers.
						if (dialog.isWasConfirmed()){
							List<Overlay> listOfOverlays = mapView.getOverlays();
							listOfOverlays.clear();
							markerVisibilityShowOwnPosition 	 = dialog.getValues().get("show_own_position");
							markerVisibilityShowActiveTasks 		 = dialog.getValues().get("show_active_tasks_and_addresses");
							markerVisibilityShowActiveAddresses	 = dialog.getValues().get("show_active_tasks_and_addresses");
							markerVisibilityShowActiveStartPoints	 = dialog.getValues().get("show_active_start_points");
							markerVisibilityShowInactiveTasks 	 = dialog.getValues().get("show_inactive_tasks_and_addresses");
							markerVisibilityShowInactiveAddresses = dialog.getValues().get("show_inactive_tasks_and_addresses");
							markerVisibilityShowInactiveStartPoints = dialog.getValues().get("show_inactive_start_points");
							
							listOfOverlays.add(new MapOverlayOwnPosition());
							mapView.invalidate();
							// setMapPoints clears the list again and re-adds the own-position
							// overlay and the markers, using the new flags.
							setMapPoints();
						}
					}
				}).show();	
				break;
		}
		return true;
	}
	
	public interface OnMapOverlayTap {
		void onTap(GeoPoint tapPoint);
	}
}
