/*
 * Tests the online and offline map screens opened from the main activity's map menu, and the GPS
 * route that is stored and uploaded. `openMap` picks the first project and a map kind, then
 * returns the intent started for a result. Each test builds the map activity from that intent
 * itself, since Robolectric only records started activities. Marker layers are switched through
 * the miMarkers dialog and confirmed, and overlay counts are polled because markers appear later.
 * Taps go to the map as a down/up pair at the pixel a point projects to.
 */
package geox.geoindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import geox.geoindex.datas.MapOverlayPoint;
import geox.geoindex.datas.OfflineMapOverlayPoint;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.dialogs.ItemSelectedDialog;
import geox.geoindex.maps.dialogs.SelectedPointsDialog;
import geox.geoindex.renderers.listItems.ImageListItem;
import geox.geoindex.renderers.listItems.MultiLineListItem;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MapsTest extends AppTestBase
{
	/** Picks the first project, opens the map from the menu and picks online (0) or offline (1). */
	private static Intent openMap(GeoIndexMobileActivity activity, int which) throws Exception
	{
		ListView projects = (ListView) activity.findViewById(R.main.listViewProjects);
		// A click on position 0 chooses the first project, whose points the map receives.
		projects.performItemClick(projects.getAdapter().getView(0, null, projects), 0, 0);
		menu(activity, R.id.map);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(which);
		// `peek` keeps the intent queued, so `receiveResult` can later be matched against it.
		return shadowOf(activity).peekNextStartedActivityForResult().intent;
	}

	/** The view a dialog built in code shows. */
	private static View content(Dialog dialog)
	{
		return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void tap(View mapView, Point p)
	{
		// Both events carry the same time and point, so the map sees a tap without movement.
		long now = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	@Test
	public void onlineMapShowsThePointsAndHandsThePickedOneBack() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "secret1");
		Intent intent = openMap(activity, 0);
		ArrayList<MapOverlayPoint> points = (ArrayList<MapOverlayPoint>) intent.getSerializableExtra("overlays_point");
		ListView tasks = (ListView) activity.findViewById(R.main.listViewTasks);
		String listedTask = ((MultiLineListItem) tasks.getItemAtPosition(0)).getId();
		MapOverlayPoint task = null;
		// Finds the green marker whose id matches the first listed task, tying the map point to
		// that list row; `task` stays null if none matches.
		for (MapOverlayPoint p : points)
			if (p.getDrawable() == R.drawable.greenmarker && p.getId().equals(listedTask))
				task = p;
		GeoIndexMap map = Robolectric.buildActivity(GeoIndexMap.class, intent).setup().get();
		com.google.android.maps.MapView mapView = (com.google.android.maps.MapView) map.findViewById(R.geoindex_map_layout.mapview);
		// More than one overlay shows that markers were added above the first overlay.
		waitFor(() -> mapView.getOverlays().size() > 1);
		int shown = mapView.getOverlays().size();

		// The points the map has shown go on to another screen as an extra.
		Parcel parcel = Parcel.obtain();
		// Writing the intent to a Parcel fails if an extra, such as the point list, cannot be
		// written. Only the write matters, so the parcel is recycled at once.
		intent.writeToParcel(parcel, 0);
		parcel.recycle();

		map.onOptionsItemSelected(new RoboMenuItem(R.geo_index_map.miMarkers));
		Dialog layers = ShadowDialog.getLatestDialog();
		((CheckBox) layers.findViewById(R.geo_index_map.cbShowActiveTasksAndAddresses)).setChecked(false);
		((CheckBox) layers.findViewById(R.geo_index_map.cbShowActiveStartPoints)).setChecked(false);
		layers.findViewById(R.id.btConfirm).performClick();
		// With both layers off, one overlay is left.
		waitFor(() -> mapView.getOverlays().size() == 1);
		// With no marker shown and no own position, "show all" leaves the map where it is.
		Point before = mapView.getProjection().toPixels(task.getGeoPoint(), null);
		map.findViewById(R.geoindex_map_layout.btShowAll).performClick();
		assertEquals(before, mapView.getProjection().toPixels(task.getGeoPoint(), null));
		map.onOptionsItemSelected(new RoboMenuItem(R.geo_index_map.miMarkers));
		layers = ShadowDialog.getLatestDialog();
		((CheckBox) layers.findViewById(R.geo_index_map.cbShowActiveTasksAndAddresses)).setChecked(true);
		((CheckBox) layers.findViewById(R.geo_index_map.cbShowActiveStartPoints)).setChecked(true);
		layers.findViewById(R.id.btConfirm).performClick();
		// Turning both layers back on must restore the overlay count seen at first.
		waitFor(() -> mapView.getOverlays().size() == shown);

		// The tap at the task's pixel opens `SelectedPointsDialog`; the row whose other data is
		// the same task object, compared by identity, is clicked.
		tap(mapView, mapView.getProjection().toPixels(task.getGeoPoint(), null));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectedPointsDialog);
		ListView several = (ListView) content(ShadowDialog.getLatestDialog());
		for (int i = 0; i < several.getCount(); i++)
			if (((ImageListItem) several.getItemAtPosition(i)).getOtherData() == task)
				several.performItemClick(null, i, i);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());

		// The result is handed back under the original intent; the main activity must then show
		// `ItemSelectedDialog` for the same task id.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		ItemSelectedDialog selected = (ItemSelectedDialog) ShadowDialog.getLatestDialog();
		assertEquals(task.getId(), selected.getListItem().getId());
	}

	@Test
	public void offlineMapOpensThePickedFileAndBackCancels() throws Exception
	{
		// An address with no coordinates is added to project 1; the offline point extra must still
		// hold five points, none at 0,0.
		long noCoordinates = seed("addresses", "project_id", "1", "psu", "1", "street", "Vaci ut", "house_number", "9", "isadditional", "0", "is_closed", "0");
		seed("user_addresses", "user_id", "1", "address_id", "" + noCoordinates);
		GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "secret1");
		new File(MainApp.PATH + "maps").mkdirs();
		// An empty file under "maps" gives the file picker one entry to open.
		new File(MainApp.PATH + "maps/budapest.map").createNewFile();
		Intent intent = openMap(activity, 1);
		ArrayList<OfflineMapOverlayPoint> points = (ArrayList<OfflineMapOverlayPoint>) intent.getSerializableExtra("overlays_point");
		assertEquals(5, points.size());
		for (OfflineMapOverlayPoint p : points)
			assertTrue(p.getGeoPoint().getLatitude() != 0 || p.getGeoPoint().getLongitude() != 0);
		GeoIndexOfflineMap map = Robolectric.buildActivity(GeoIndexOfflineMap.class, intent).setup().get();
		// The picker's content is a group whose first child is the file list.
		ListView files = (ListView) ((ViewGroup) content(ShadowDialog.getLatestDialog())).getChildAt(0);
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		// Once a file is picked, the map view is the first child of the activity content.
		org.mapsforge.android.maps.MapView mapView = (org.mapsforge.android.maps.MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> mapView.getOverlays().size() > 0);

		// Only the own position is shown, and it lies south and west of 0,0: the map is centred on it.
		map.onOptionsItemSelected(new RoboMenuItem(R.geo_index_map.miMarkers));
		Dialog layers = ShadowDialog.getLatestDialog();
		((CheckBox) layers.findViewById(R.geo_index_map.cbShowActiveTasksAndAddresses)).setChecked(false);
		((CheckBox) layers.findViewById(R.geo_index_map.cbShowActiveStartPoints)).setChecked(false);
		layers.findViewById(R.id.btConfirm).performClick();
		// With both layers off, this fix south and west of 0,0 is the only thing shown.
		// Zoom-to-bounds must then centre on it.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(-33.4489);
		location.setLongitude(-70.6693);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
		map.onOptionsItemSelected(new RoboMenuItem(R.geo_index_map.miZoomToBB));
		Point own = mapView.getProjection().toPixels(new org.mapsforge.core.GeoPoint(-33.4489, -70.6693), null);
		// The centre is half the view size, rounded: a 480×800 view puts the fix at (240, 400).
		assertEquals(new Point((int) Math.round(mapView.getWidth() / 2.0), (int) Math.round(mapView.getHeight() / 2.0)), own);
		// With nothing shown at all, zooming to the points leaves the map where it is.
		map.onOptionsItemSelected(new RoboMenuItem(R.geo_index_map.miMarkers));
		layers = ShadowDialog.getLatestDialog();
		((CheckBox) layers.findViewById(R.geo_index_map.cbShowOwnPositionMarkers)).setChecked(false);
		layers.findViewById(R.id.btConfirm).performClick();
		idle();
		map.onOptionsItemSelected(new RoboMenuItem(R.geo_index_map.miZoomToBB));
		assertEquals(own, mapView.getProjection().toPixels(new org.mapsforge.core.GeoPoint(-33.4489, -70.6693), null));

		// Back without choosing a point ends with `RESULT_CANCELED`.
		map.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(map).getResultCode());
	}

	@Test
	public void offlineMapMenusWorkBeforeAFileIsPicked() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "secret1");
		new File(MainApp.PATH + "maps").mkdirs();
		new File(MainApp.PATH + "maps/budapest.map").createNewFile();
		Intent intent = openMap(activity, 1);
		GeoIndexOfflineMap map = Robolectric.buildActivity(GeoIndexOfflineMap.class, intent).setup().get();
		// Cancelling the file picker leaves the map without a file; the zoom and marker menus must
		// still work then.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		map.onOptionsItemSelected(new RoboMenuItem(R.geo_index_map.miZoomToBB));
		map.onOptionsItemSelected(new RoboMenuItem(R.geo_index_map.miMarkers));
		Dialog layers = ShadowDialog.getLatestDialog();
		((CheckBox) layers.findViewById(R.geo_index_map.cbShowActiveTasksAndAddresses)).setChecked(false);
		((CheckBox) layers.findViewById(R.geo_index_map.cbShowActiveStartPoints)).setChecked(false);
		layers.findViewById(R.id.btConfirm).performClick();
		idle();

		// The file is picked later from the menu; the markers chosen before stay hidden.
		map.onOptionsItemSelected(new RoboMenuItem(R.geo_index_map.set_map_source_file));
		ListView files = (ListView) ((ViewGroup) content(ShadowDialog.getLatestDialog())).getChildAt(0);
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		org.mapsforge.android.maps.MapView mapView = (org.mapsforge.android.maps.MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> mapView.getOverlays().size() > 0);
		assertEquals(1, ((ArrayItemizedOverlay) mapView.getOverlays().get(0)).size());
	}

	@Test
	public void gpsRouteIsStoredAndUploaded() throws Exception
	{
		GeoIndexMobileActivity activity = startApp();
		loginOnline("interviewer1", "secret1");
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(47.4979);
		location.setLongitude(19.0402);
		location.setAccuracy(8);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		DataBaseHelper db = new DataBaseHelper(activity, MainApp.DB_NAME);
		// The stored route row has a negative id until it is uploaded, so the count of such rows
		// is polled.
		waitFor(() -> db.getID("SELECT count(*) FROM questioners_route WHERE lat=47.4979 AND id<0") > 0);

		forceSync(activity);
		assertEquals(0, db.getID("SELECT count(*) FROM questioners_route WHERE id<0"));
		// After the sync, no negative-id rows remain, and the server row found by latitude must
		// carry longitude "19.0402".
		assertEquals("19.0402", HostMainApp.server.getStore().find("questioners_route", "lat", "47.4979").get("lon"));
	}

	@Test
	public void gpsRouteIsStoredOnceLocationIsTurnedOn() throws Exception
	{
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With location off at start, the app shows the toast asking for GPS; turning it on after
		// login must still let a fix be stored.
		shadowOf(locationManager).setLocationEnabled(false);
		GeoIndexMobileActivity activity = startApp();
		assertEquals(activity.getString(R.string.you_must_enabled_gps_for_use_this_program), ShadowToast.getTextOfLatestToast());
		loginOnline("interviewer1", "secret1");
		shadowOf(locationManager).setLocationEnabled(true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(47.4979);
		location.setLongitude(19.0402);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(location);
		DataBaseHelper db = new DataBaseHelper(activity, MainApp.DB_NAME);
		waitFor(() -> db.getID("SELECT count(*) FROM questioners_route WHERE lat=47.4979 AND id<0") > 0);
	}
}
