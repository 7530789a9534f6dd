/*
 * Shows an offline map of points passed in the launching Intent, lets the user tap them to read
 * their info or pick one, and returns the picked point's id and icon as the activity result. On
 * create the user chooses a map file. init then loads that file, registers GPS and network
 * location updates, and builds one itemized overlay. setMapPoints fills that overlay with a marker
 * per visible point plus the own-position marker. Visibility flags, set from the marker layers
 * dialog, decide which drawable types setMapPoints and zoomToBB include. A tap collects nearby
 * CustomOverlayItems sorted by pixel distance and sends them to showInfo, either directly or
 * through a selection dialog.
 */
package geox.geoindex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import geox.geoindex.datas.OfflineMapOverlayPoint;
import geox.geoindex.db.DataBaseHelper;
import geox.geoindex.dialogs.MapDataManagerDialog;
import geox.geoindex.gps.LocationChangeListener;
import geox.geoindex.maps.dialogs.MapLayersDialog;
import geox.geoindex.maps.dialogs.SelectedPointsDialog;
import geox.geoindex.renderers.listItems.ImageListItem;
import geox.geoindex.utils.GeoxUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.mapsforge.android.maps.MapActivity;
import org.mapsforge.android.maps.MapView;
import org.mapsforge.android.maps.Projection;
import org.mapsforge.android.maps.overlay.ArrayItemizedOverlay;
import org.mapsforge.android.maps.overlay.ItemizedOverlay;
import org.mapsforge.android.maps.overlay.OverlayItem;
import org.mapsforge.core.GeoPoint;

/**
 * Started for a result: the caller gets RESULT_OK with "id" and "icon" extras when a point is
 * selected, or RESULT_CANCELED on back.
 */
public class GeoIndexOfflineMap extends MapActivity {
    /**
     * Set in init and released in onDestroy; it stays null until a map file has been chosen.
     */
    private LocationManager locationManager;
    /**
     * Compared with a point's getStatues() in showInfo: 0 offers a Select button that ends the
     * activity, 1 only shows a toast, and any other value does nothing on tap.
     */
    private static final int STATE_SHOW_SELECT_WN = 0;
    private static final int STATE_SHOW_ONLY_INFO = 1;

    // markerVisibility
    private boolean markerVisibilityShowOwnPosition = true;
    /**
     * Each flag admits one marker drawable in setMapPoints and zoomToBB: green for tasks, red for
     * addresses, yellow for start points, and their "_inabled" variants for the inactive flags.
     */
    private boolean markerVisibilityShowActiveTasks = true;
    private boolean markerVisibilityShowInactiveTasks = false;
    private boolean markerVisibilityShowActiveAddresses = true;
    private boolean markerVisibilityShowInactiveAddresses = false;
    private boolean markerVisibilityShowActiveStartPoints = true;
    private boolean markerVisibilityShowInactiveStartPoints = false;

    private MapView mapView = null;

    /**
     * Created without a point in init and moved only by the location listener, so getPoint() is
     * null until the first fix, which showOwnPositition and zoomToBB check.
     */
    private OverlayItem ownPozitionOverlayItem = null;

    /**
     * Deserialized from the "overlays_point" Intent extra in init and iterated directly by
     * setMapPoints and zoomToBB.
     */
    private ArrayList<OfflineMapOverlayPoint> mapOverlayPoints = null;

    private DataBaseHelper dbHelper = null;
    /**
     * The single overlay holding every marker, including the own-position item; its onTap is
     * overridden in init.
     */
    private ArrayItemizedOverlay itemizedOverlays = null;

    /**
     * Set as the first step of init; menu actions that touch the overlay or the point list check
     * it, because init runs only after a map file is picked.
     */
    private boolean wasInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The chooser is shown before the view exists, but its cancel callback fires later on the
        // UI thread, after mapView has been assigned below. If it closes without a file, the map
        // stays empty until a file is chosen from the menu.
        new MapDataManagerDialog(this, false,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        File f = ((MapDataManagerDialog) dialog).getSelectedMapFile();
                        if (f != null) {
                            init(f);
                        }
                    }
                }, this.getString(R.string.selecting_map_source_file)).show();

        // A MapView with no map file yet; init sets one.
        mapView = new MapView(this);
        setContentView(mapView);
    }

    /**
     * Runs once, for the first chosen file; later files only replace the map file. The overlay
     * must exist before setMapPoints fills it.
     */
    private void init(File mapSource) {
        wasInit = true;

        mapView.setMapFile(mapSource);
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(true);

        // Only logs this extra; the map actually loaded is mapSource.
        Log.i("geoindex", "map_path: " + getIntent().getStringExtra("map_path"));
        mapOverlayPoints = (ArrayList<OfflineMapOverlayPoint>) getIntent().getSerializableExtra("overlays_point");

        try {
            // On IOException only a toast is shown and dbHelper stays null.
            dbHelper = new DataBaseHelper(this, "geoindexdb");
        } catch (IOException e) {
            Toast.makeText(this, this.getString(R.string.cant_open_db), Toast.LENGTH_LONG).show();
        }

        //-----------------GPS-tracker----------------------
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Both providers feed the same listener, at most once per 1000 ms and 1 m, so whichever
        // reports last sets the own position. Updates arrive on this thread's looper, after init
        // has returned and the overlay exists.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1.0F, gpsListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 1.0F, gpsListener);

        Drawable d = getResources().getDrawable(R.drawable.my_position_on_map);
        // Built with no point so the listener only needs to move it; setMapPoints adds it to the
        // overlay when its flag is on.
        ownPozitionOverlayItem = new OverlayItem();
        ownPozitionOverlayItem.setMarker(ItemizedOverlay.boundCenterBottom(d));
        // The default marker given here applies only to items without their own marker; every item
        // added in this class sets one.
        itemizedOverlays = new ArrayItemizedOverlay(this.getResources().getDrawable(android.R.drawable.ic_menu_mylocation)) {
            @Override
            public boolean onTap(GeoPoint geoPoint, MapView mapView) {
                // The hit test runs in screen pixels: the tap and each item are projected with the
                // current projection.
                Projection p = mapView.getProjection();
                Point startPoint = p.toPixels(geoPoint, null);
                Point endPoint;

                ArrayList<OfflineMapOverlayPoint> points = new ArrayList<OfflineMapOverlayPoint>();
                for (int j = 0; j < this.size(); j++) {
                    OverlayItem testitem = this.createItem(j);
                    // Only CustomOverlayItems take part; the own-position item is a plain
                    // OverlayItem and is skipped.
                    if (testitem instanceof CustomOverlayItem) {
                        CustomOverlayItem item = (CustomOverlayItem) testitem;
                        endPoint = p.toPixels(item.getPoint(), null);
                        // Items projecting to a negative x or y are skipped.
                        if (!(endPoint.x < 0 || endPoint.y < 0)) {
                            // An item counts as hit when GeoxUtils.differenceToPoint from the tap
                            // is below 70.
                            if (GeoxUtils.differenceToPoint(startPoint, endPoint) < 70) {
                                // Insertion sort: a new hit goes before the first listed point
                                // that is farther from the tap, or at the end if none is. For
                                // example, with hits at 30 and 50 listed, one at 40 is inserted at
                                // index 1, and a tie goes after the equal one.
                                if (points.size() != 0) {
                                    for (int i = 0; i < points.size(); i++) {
                                        // Listed points are re-projected from their own GeoPoint,
                                        // since only OfflineMapOverlayPoints are kept.
                                        Point sortablePoint = p.toPixels(points.get(i).getGeoPoint(), null);
                                        if (GeoxUtils.differenceToPoint(startPoint, endPoint) < GeoxUtils.differenceToPoint(startPoint, sortablePoint)) {
                                            points.add(i, item.getOfflineMapOverlayPoint());
                                            break;
                                        }
                                        if (i == points.size() - 1) {
                                            points.add(item.getOfflineMapOverlayPoint());
                                            break;
                                        }
                                    }
                                } else {
                                    points.add(item.getOfflineMapOverlayPoint());
                                }
                            }
                        }
                    }
                }
                //--------------------Csak egy pontot találtunk------------------------
                if (points.size() == 1) {
                    showInfo(points.get(0));
                } else //--------------------- Több pontot találtunk ---------------------
                    if (points.size() > 1) {
                        ImageListItem[] items = new ImageListItem[points.size()];
                        for (int i = 0; i < points.size(); i++) {
                            // Each row shows the point's info, id and marker drawable;
                            // setOtherData keeps the point so the dialog can hand it back as the
                            // selected item.
                            ImageListItem item = new ImageListItem(points.get(i).getInfo(), points.get(i).getId(), new Drawable[]{getResources().getDrawable(points.get(i).getDrawable())});
                            item.setOtherData(points.get(i));
                            items[i] = item;
                        }
                        new SelectedPointsDialog(GeoIndexOfflineMap.this, items
                                , new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // The dialog reports its result through cancel; a null selection
                                // means nothing was picked.
                                OfflineMapOverlayPoint p = (OfflineMapOverlayPoint) ((SelectedPointsDialog) dialog).getSelectedItem();
                                if (p != null) {
                                    showInfo(p);
                                }
                            }
                        }).show();
                    }
                // The superclass result is returned whatever was found above.
                return super.onTap(geoPoint, mapView);
            }
        };
        mapView.getOverlays().add(itemizedOverlays);

        // A fixed starting center, which zoomToBB and showOwnPositition change later.
        mapView.getController().setCenter(new GeoPoint(48.259451, 19.821854));

        // Called last because it fills the overlay created and added just above.
        setMapPoints();
    }

    /**
     * Used by the Select button: packs the point's id and drawable resource as "id" and "icon" and
     * closes with RESULT_OK.
     */
    private void finish(String id, int icon) {
        Bundle b = new Bundle();
        b.putString("id", id);
        b.putInt("icon", icon);
        Intent data = new Intent();
        data.putExtras(b);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    //-----------------Tap event-------------------
    private void showInfo(final OfflineMapOverlayPoint dataPoint) {
        // Info lines are joined with CRLF and the trailing break trimmed, so ["A", "B"] gives
        // "A\r\nB".
        String msg = "";
        for (String s : dataPoint.getInfo()) {
            msg += s + "\r\n";
        }
        msg = msg.trim();
        //----------State - select-----------
        if (dataPoint.getStatues() == STATE_SHOW_SELECT_WN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the dialog closes only through Select, which ends the activity
            // with this point, or Cancel, which does nothing more.
            builder.setMessage(msg).setCancelable(false).setPositiveButton(this.getString(R.string.select), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish(dataPoint.getId(), dataPoint.getDrawable());
                }
            }).setNeutralButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else
            //------------State - Show_only-----------
            if (dataPoint.getStatues() == STATE_SHOW_ONLY_INFO) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
    }

    //--------------Létező pontok beállítása-----------------

    private void setMapPoints() {
        // Each point becomes a CustomOverlayItem carrying the point back for taps, with the
        // trimmed info lines as its snippet. It is added only when its drawable id matches a type
        // whose flag is on, so a point with any other drawable is never shown.
        for (OfflineMapOverlayPoint p : mapOverlayPoints) {
            StringBuffer buffer = new StringBuffer();
            for (String info : p.getInfo()) {
                buffer.append(info.trim() + "\r\n");
            }

            CustomOverlayItem itemToAdd = new CustomOverlayItem(p.getGeoPoint(), p.getTitle(), buffer.toString().trim()
                    , ItemizedOverlay.boundCenterBottom(getResources().getDrawable(p.getDrawable())), p);
            if (markerVisibilityShowActiveTasks && (p.getDrawable() == R.drawable.greenmarker)) {
                itemizedOverlays.addItem(itemToAdd);
            } else if (markerVisibilityShowInactiveTasks && (p.getDrawable() == R.drawable.greenmarker_inabled)) {
                itemizedOverlays.addItem(itemToAdd);
            } else if (markerVisibilityShowActiveAddresses && (p.getDrawable() == R.drawable.redmarker)) {
                itemizedOverlays.addItem(itemToAdd);
            } else if (markerVisibilityShowInactiveAddresses && (p.getDrawable() == R.drawable.redmarker_inabled)) {
                itemizedOverlays.addItem(itemToAdd);
            } else if (markerVisibilityShowActiveStartPoints && (p.getDrawable() == R.drawable.yellowmarker)) {
                itemizedOverlays.addItem(itemToAdd);
            } else if (markerVisibilityShowInactiveStartPoints && (p.getDrawable() == R.drawable.yellowmarker_inabled)) {
                itemizedOverlays.addItem(itemToAdd);
            }
        }

        // The own-position item is appended after the points; before the first fix it has no
        // point.
        if (markerVisibilityShowOwnPosition) {
            itemizedOverlays.addItem(ownPozitionOverlayItem);
        }
        // Redraws so added or removed markers appear at once.
        mapView.invalidate();
    }

    @Override
    protected void onDestroy() {
        // Null when no map file was ever chosen, since the listener is registered in init.
        if (locationManager != null)
            locationManager.removeUpdates(gpsListener);
        super.onDestroy();
    }

    //-------------------OptionMenu----------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.geoindex_map_menu, menu);

        // On this screen the view-change item is always disabled and the map-source item always
        // shown.
        menu.findItem(R.geo_index_map.miChangeView).setEnabled(false);
        menu.findItem(R.geo_index_map.set_map_source_file).setVisible(true);

        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.geo_index_map.miShowOwnPosition:
                showOwnPositition();
                break;

            case R.geo_index_map.miZoomToBB:
                // Before a map file is chosen init has not run and there are no points yet.
                if (wasInit)
                    zoomToBB();
                break;

            case R.geo_index_map.miMarkers:
                // The dialog works on five keys for seven flags: each task/address pair is merged
                // with AND, so its entry is true only when both are on.
                Hashtable<String, Boolean> pValues = new Hashtable<String, Boolean>();
                pValues.put("show_own_position", markerVisibilityShowOwnPosition);
                pValues.put("show_active_tasks_and_addresses", markerVisibilityShowActiveTasks && markerVisibilityShowActiveAddresses);
                pValues.put("show_active_start_points", markerVisibilityShowActiveStartPoints);
                pValues.put("show_inactive_tasks_and_addresses", markerVisibilityShowInactiveTasks && markerVisibilityShowInactiveAddresses == true);
                pValues.put("show_inactive_start_points", markerVisibilityShowInactiveStartPoints);
                new MapLayersDialog(this, pValues
                        , new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        MapLayersDialog dialog = (MapLayersDialog) d;
                        if (dialog.isWasConfirmed()) {
                            // Clearing before setMapPoints keeps items from being duplicated when
                            // the flags are set again. The own-position item is put back only if
                            // its flag is on. Before a map file is chosen only the flags are set,
                            // and init shows the points by them.
                            if (wasInit)
                                itemizedOverlays.clear();
                            // Each merged value is written back to both flags of its pair, so
                            // after a confirm the task and address flags agree.
                            markerVisibilityShowOwnPosition = dialog.getValues().get("show_own_position");
                            markerVisibilityShowActiveTasks = dialog.getValues().get("show_active_tasks_and_addresses");
                            markerVisibilityShowActiveAddresses = dialog.getValues().get("show_active_tasks_and_addresses");
                            markerVisibilityShowActiveStartPoints = dialog.getValues().get("show_active_start_points");
                            markerVisibilityShowInactiveTasks = dialog.getValues().get("show_inactive_tasks_and_addresses");
                            markerVisibilityShowInactiveAddresses = dialog.getValues().get("show_inactive_tasks_and_addresses");
                            markerVisibilityShowInactiveStartPoints = dialog.getValues().get("show_inactive_start_points");
                            if (wasInit)
                                setMapPoints();
                        }
                    }
                }).show();
                break;

            case R.geo_index_map.set_map_source_file:
                // The same chooser as in onCreate: after init only the map file is swapped and the
                // points stay; otherwise this is the first file and runs the full init.
                new MapDataManagerDialog(this, false,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                File f = ((MapDataManagerDialog) dialog).getSelectedMapFile();
                                if (f != null) {
                                    if (wasInit)
                                        mapView.setMapFile(((MapDataManagerDialog) dialog).getSelectedMapFile());
                                    else
                                        init(f);
                                }
                            }
                        }, this.getString(R.string.selecting_map_source_file)).show();
                break;
        }
        // Every item is reported as handled.
        return true;
    }

    /**
     * Frames every visible point, plus the own position when it is known and shown: it centers on
     * the box's midpoint and picks a zoom from the length of the box's diagonal.
     */
    private void zoomToBB() {
        // The bounds start inverted so the first included point sets all four; if nothing is
        // included, minLat stays above maxLat.
        double minLat = Double.MAX_VALUE;
        double minLon = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE;
        double maxLon = -Double.MAX_VALUE;

        for (OfflineMapOverlayPoint p : mapOverlayPoints) {
            GeoPoint g = null;
            // Uses the same drawable-to-flag matching as setMapPoints, so only points shown on the
            // map count.
            if (markerVisibilityShowActiveTasks && (p.getDrawable() == R.drawable.greenmarker)) {
                g = p.getGeoPoint();
            } else if (markerVisibilityShowInactiveTasks && (p.getDrawable() == R.drawable.greenmarker_inabled)) {
                g = p.getGeoPoint();
            } else if (markerVisibilityShowActiveAddresses && (p.getDrawable() == R.drawable.redmarker)) {
                g = p.getGeoPoint();
            } else if (markerVisibilityShowInactiveAddresses && (p.getDrawable() == R.drawable.redmarker_inabled)) {
                g = p.getGeoPoint();
            } else if (markerVisibilityShowActiveStartPoints && (p.getDrawable() == R.drawable.yellowmarker)) {
                g = p.getGeoPoint();
            } else if (markerVisibilityShowInactiveStartPoints && (p.getDrawable() == R.drawable.yellowmarker_inabled)) {
                g = p.getGeoPoint();
            }
            if (g != null) {
                //minNK
                if (minLat > g.getLatitude())
                    minLat = g.getLatitude();
                //maxNK
                if (maxLat < g.getLatitude())
                    maxLat = g.getLatitude();
                //minEK
                if (minLon > g.getLongitude())
                    minLon = g.getLongitude();
                //maxEK
                if (maxLon < g.getLongitude())
                    maxLon = g.getLongitude();
            }
        }

        if ((ownPozitionOverlayItem != null) && (ownPozitionOverlayItem.getPoint() != null) && (markerVisibilityShowOwnPosition)) {
            if (minLat > ownPozitionOverlayItem.getPoint().getLatitude())
                minLat = ownPozitionOverlayItem.getPoint().getLatitude();

            if (maxLat < ownPozitionOverlayItem.getPoint().getLatitude())
                maxLat = ownPozitionOverlayItem.getPoint().getLatitude();

            if (minLon > ownPozitionOverlayItem.getPoint().getLongitude())
                minLon = ownPozitionOverlayItem.getPoint().getLongitude();

            if (maxLon < ownPozitionOverlayItem.getPoint().getLongitude())
                maxLon = ownPozitionOverlayItem.getPoint().getLongitude();
        }

        // The center is the midpoint of the box. If no point is visible and there is no own
        // position, the box is empty and the map stays as it is.
        if (minLat > maxLat) return;
        // Midpoint per axis; for example, latitudes 47 and 48 give (48 - 47) / 2 + 47 = 47.5.
        mapView.setCenter(new GeoPoint((maxLat - minLat) / 2 + minLat, (maxLon - minLon) / 2 + minLon));
        // Az A pont szélessége rádiánban
        double a_sz_r = minLat / 57.2958;
        // Az A pont hossza rádiánban
        double a_h_r = minLon / 57.2958;
        // A B pont szélessége rádiánban
        double b_sz_r = maxLat / 57.2958;
        // A B pont hossza rádiánban
        double b_h_r = maxLon / 57.2958;
        // Great-circle distance in km between the box's south-west and north-east corners, by the
        // spherical law of cosines with an earth radius of 6371 km; a single point gives acos(1) =
        // 0.
        double dist = 6371 * Math.acos(Math.sin(a_sz_r) * Math.sin(b_sz_r) +
                Math.cos(a_sz_r) * Math.cos(b_sz_r) * Math.cos(b_h_r - a_h_r));

        // The shorter side of the view in pixels.
        int mapdisplay = Math.min(mapView.getHeight(), mapView.getWidth());

        // zoom = floor(8 - log2(1.6446 * 2 * dist / (mapdisplay * sqrt 2))). For dist 10 km and
        // mapdisplay 480: 32.892 / 678.8 is about 0.0485, log2 of that is about -4.37, so zoom =
        // floor(12.37) = 12. Each doubling of dist lowers the zoom by one.
        double zoom = Math.floor(8 - Math.log(1.6446 * dist * 2 / Math.sqrt(2 * (mapdisplay * mapdisplay))) / Math.log(2));

        // With dist 0 the log is negative infinity, zoom becomes positive infinity, and the cast
        // yields Integer.MAX_VALUE.
        mapView.getController().setZoom((int) zoom);
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_CANCELED with no data.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    //----------------------GPS tracker----------------------------------
    private LocationChangeListener gpsListener = new LocationChangeListener() {
        @Override
        public void onLocationChanged(Location l) {
            if (l != null) {
                GeoPoint p = new GeoPoint(l.getLatitude(), l.getLongitude());
                // Only reached if init's item is missing; then a new item is made at the fix and
                // added whatever the own-position flag is. Otherwise the existing item is moved,
                // so the map shows only the latest fix.
                if (ownPozitionOverlayItem == null) {
                    Drawable d = getResources().getDrawable(R.drawable.my_position_on_map);
                    ownPozitionOverlayItem = new OverlayItem(p, "Saját pozíció", p.getLatitude() + ":" + p.getLongitude(),
                            ItemizedOverlay.boundCenterBottom(d));
                    itemizedOverlays.addItem(ownPozitionOverlayItem);
                } else {
                    ownPozitionOverlayItem.setPoint(p);
                }
            }
            mapView.invalidate();
        }
    };

    /**
     * Centers on the last fix at zoom 16, or shows a waiting-for-GPS toast if there is no fix yet
     * or no map was chosen.
     */
    private void showOwnPositition() {
        if ((ownPozitionOverlayItem != null) && (ownPozitionOverlayItem.getPoint() != null)) {
            mapView.getController().setCenter(ownPozitionOverlayItem.getPoint());
            mapView.getController().setZoom(16);
        } else {
            Toast.makeText(getApplicationContext(), this.getString(R.string.waiting_for_gps), Toast.LENGTH_SHORT).show();
        }
    }

    //----------------------Own classes-------------------------------
    private static class CustomOverlayItem extends OverlayItem {
        private OfflineMapOverlayPoint p;

        public CustomOverlayItem(GeoPoint point, String title, String snippet, Drawable marker, OfflineMapOverlayPoint p) {
            super(point, title, snippet, marker);
            this.p = p;
        }

        public OfflineMapOverlayPoint getOfflineMapOverlayPoint() {
            return p;
        }
    }

}
