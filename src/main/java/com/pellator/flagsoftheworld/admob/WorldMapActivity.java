/*
 * Shows every country row from the inherited cursor as a flag marker on a Google map and as a row
 * in a sliding list, and lets the user move the map to a country, open it in WebActivity or
 * FullScreenActivity, or save its flag as a PNG. onCreate relies on its order: the cursor must
 * exist before the list and the marker loop read it, and the overlay is added to the map before it
 * is filled. The list's click handlers share that cursor and move it by row position. A long click
 * stores the row's name in selectedResName, which the dialog's item handler reads later. Location
 * updates move the map to the user until onDestroy removes them.
 */
package com.pellator.flagsoftheworld.admob;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class WorldMapActivity extends LocalizedMapActivity implements View.OnClickListener {
    private MapView mapView = null;
    private MapController mapController = null;
    private ListView listView = null;
    private ListAdapter mAdapter = null;
    private SlidingDrawer slidingDrawer = null;

    /**
     * Live overlay list of the map view, so anything added to it is drawn on the map.
     */
    private List<Overlay> overlays = null;
    private FlagOverlay flagOverlay = null;
    /**
     * Kept so onDestroy can stop the updates; stays null when initMyLocation finds no provider.
     */
    private LocationListener locationListener = null;
 
    /**
     * One builder reused for every long click; its icon and title are overwritten before each
     * show.
     */
    private AlertDialog.Builder builder = null;
    /**
     * Written by the list's long click and read when a dialog item is chosen; empty until the
     * first long click.
     */
    private String selectedResName = "";

    private AdManager adManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because initListView and initFlagsOnMap both read the cursor this
        // creates.
        initCursor(); // from LocalizedMapActivity
        setContentView(R.layout.map);
        mapView = (MapView) findViewById(R.id.map_view);
        mapController = mapView.getController();
        mapController.setZoom(5);
        overlays = mapView.getOverlays();
        // The overlay is attached while still empty; initFlagsOnMap fills it a few steps later.
        flagOverlay = new FlagOverlay(this); // creating new map overlay
        overlays.add(flagOverlay); // adding this overlay to mapView
        initListView();
        initSlidingDrawer();
        initFlagsOnMap();//initializing custom overlay
        initDialog();
        initMyLocation();
        initZoomButtons();

        // -1 means the starting intent named no country. A later location fix also animates the
        // map, so it can move away from the country shown here.
        int _id = getIntent().getIntExtra("_id", -1);
        if (_id != -1){
            gotoCountry(_id);
        }

        adManager = new AdManager(this);
    }


/* ADMOB STUFF */

    @Override
    public void onDestroy() {
        // The ad manager and the location updates are released before the activity is torn down.
        adManager.destroy();
        // Null when no provider was found, in which case nothing was registered.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * navigates to the country on the map
     * @param _id - country ID we want to go to
     */
    private void gotoCountry(int _id){
        Cursor countryCursor = dbAdapter.fetchCountry(_id);
        double latitude = countryCursor.getDouble(countryCursor.getColumnIndexOrThrow("latitude"));
        double longitude = countryCursor.getDouble(countryCursor.getColumnIndexOrThrow("longitude"));
        // GeoPoint takes microdegrees, so 48.8567 becomes 48856700.
        mapController.animateTo(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));
        // This cursor belongs only to this lookup, so it is closed as soon as both coordinates are
        // read.
        countryCursor.close();
    }

    private void openWebView(String resName){
        Intent intent = new Intent(WorldMapActivity.this, WebActivity.class);
        intent.putExtra("country", resName);
        // If WebActivity is already in the back stack, the activities above it are cleared and
        // that instance receives the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openFullScreenView(String resName){
        Intent intent = new Intent(WorldMapActivity.this, FullScreenActivity.class);
        intent.putExtra("country", resName);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Uses the drawable whose name is resName itself, not the thumb_ version shown on the map, and
     * saves it as resName plus ".png" in the folder from MainActivity.initDirectory. The stream is
     * closed by try-with-resources; any failure is only logged and no toast appears.
     */
    private void writeToSDcard(String resName){
        String writeFolder = MainActivity.initDirectory();
        int resId = resources.getIdentifier(resName, "drawable", getPackageName());
        Bitmap saveBmp = BitmapFactory.decodeResource(resources, resId);
        File file = new File(writeFolder, resName + ".png");
        try (OutputStream fOut = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            saveBmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            Toast.makeText(WorldMapActivity.this, file.getName(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(Settings.LOG_TAG, e.toString());
        }
    }

    /**
     * builds the dialog with actions for the selected country
     */
    private void initDialog(){
        // Built once; the choice handler reads selectedResName when an item is tapped, not when
        // the dialog is built.
        builder = new AlertDialog.Builder(this);
        String[] items = resources.getStringArray(R.array.actions_on_map);
        builder.setTitle(R.string.select_action);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indices follow the order of the actions_on_map string array; any other index
                // does nothing.
                switch (which){
                    case 0:
                        openWebView(selectedResName);
                        break;
                    case 1:
                        openFullScreenView(selectedResName);
                        break;
                    case 2:
                        writeToSDcard(selectedResName);
                        break;
                }
            }
        });
    }

    /**
     * gets all data from cursor, builds overlays and fills array by overlays
     */
    private void initFlagsOnMap(){
        // The loop body runs before moveToNext is checked, so it expects the cursor to hold at
        // least one row.
        cursor.moveToFirst();
        int idIndex = cursor.getColumnIndex("_id");
        int resNameIndex = cursor.getColumnIndex("country");
        int latIndex = cursor.getColumnIndex("latitude");
        int longIndex = cursor.getColumnIndex("longitude");
        Resources res = getResources();
        do {
            String resName = cursor.getString(resNameIndex);
            // Map markers use the drawable prefixed with thumb_, and the label comes from the
            // string resource with the same name as the row, so it follows the app's language.
            int bmpResId = res.getIdentifier("thumb_" + resName, "drawable", getPackageName());
            int strResId = res.getIdentifier(resName, "string", getPackageName());
            Bitmap bmp = BitmapFactory.decodeResource(res, bmpResId);
            String country = res.getString(strResId);
            flagOverlay.addNewItem(cursor.getInt(idIndex), resName, bmp, country,
                    cursor.getDouble(latIndex), cursor.getDouble(longIndex));
        } while (cursor.moveToNext());
    }

    /**
     * sets the cursor's adapter and listeners to ListView
     * (cursor was created in initCursor())
     */
    private void initListView() {
        // The adapter and both listeners use the same cursor as initFlagsOnMap, moving it to the
        // clicked position before reading.
        listView = (ListView) findViewById(R.id.list_view);
        mAdapter = new ListAdapter(this, cursor, R.layout.list_item_on_map);
        listView.setAdapter(mAdapter);
// set listeners
        try {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A closed cursor cannot be read, so the click is ignored.
                    if (!cursor.isClosed()){
                        cursor.moveToPosition(position);
                        int idIndex = cursor.getColumnIndexOrThrow("_id");
                        int _id = cursor.getInt(idIndex);
                        gotoCountry(_id);
                        // Highlights the matching marker after the map starts moving to it.
                        flagOverlay.setSelectedItem(_id);
                    }
                }
            });
       
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!cursor.isClosed()){
                        cursor.moveToPosition(position);
                        int idIndex = cursor.getColumnIndexOrThrow("_id");
                        int resNameIndex = cursor.getColumnIndexOrThrow("country");
                        selectedResName = cursor.getString(resNameIndex);
                        // Icon and title are looked up by name again on each long click, so the
                        // dialog always shows the row just pressed.
                        builder.setIcon(resources.getIdentifier("thumb_" + selectedResName,
                                "drawable", getPackageName()));
                        builder.setTitle(resources.getIdentifier(selectedResName,
                                "string", getPackageName()));
                        builder.create().show();
                        // Returning true consumes the long press, so the normal item click does
                        // not also fire.
                        return true;
                    } else return false;
                }
            });
        } catch (SecurityException e){
            Log.e(Settings.LOG_TAG, e.toString());
        }
    }

    /**
     * set listeners for labelled button
     */
    private void initSlidingDrawer() {
        // The handle is cast to Button, so the layout's drawer handle must be a Button; its arrow
        // points down when open and up when closed.
        slidingDrawer = (SlidingDrawer) findViewById(R.id.sd_slider);
        slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                ((Button)slidingDrawer.getHandle()).setBackgroundResource(R.drawable.btn_arrow_down);
            }
        });
        slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                ((Button)slidingDrawer.getHandle()).setBackgroundResource(R.drawable.btn_arrow_up);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds a single entry; onOptionsItemSelected handles that ID and passes any other to the
        // superclass.
        menu.add(0, IMenu.INFORMATION, 0, R.string.information);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case IMenu.INFORMATION:
                new InformationDialog(this).show();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Each fix is also passed to the overlay. Coordinates become microdegrees with intValue, which
     * truncates: a latitude of 51.5074 gives 51507400.
     */
    private void updateWithMyLocation(Location location) {
        flagOverlay.setMyLocation(location);
        Double lat = location.getLatitude() * 1E6;
        Double lon = location.getLongitude() * 1E6;
        GeoPoint pt = new GeoPoint(lat.intValue(), lon.intValue());
        mapController.animateTo(pt);
    }

    private void initMyLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        // The true argument limits the choice to enabled providers; fine accuracy is asked for,
        // and cost and power are left open.
        String provider = locationManager.getBestProvider(criteria, true);

        // With no suitable provider no updates are requested and locationListener stays null.
        if (provider != null){
            // Updates come at most every 2000 ms and only after moving at least 1000 m; the
            // listener is stored in the field within the call so onDestroy can remove it.
            locationManager.requestLocationUpdates(provider, 2000, 1000,
                    locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            updateWithMyLocation(location);
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onStatusChanged(String provider, int status,
                                                    Bundle extras) {
                        }

                    });
        }
    }

    /**
     * puts zoomcontroll element into container
     */
    private void initZoomButtons() {
        // Enables the built-in zoom controls, then moves their view from the controller's own
        // container into the ll_controls bar, aligned to its right edge.
        mapView.setBuiltInZoomControls(true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ViewGroup controlBar = (ViewGroup) findViewById(R.id.ll_controls);
        ViewGroup zoomContainer = mapView.getZoomButtonsController()
                .getContainer();
        View buttons = mapView.getZoomButtonsController().getZoomControls();
        // A view can have only one parent, so it is removed from the zoom container before
        // addView; otherwise addView would throw.
        zoomContainer.removeView(buttons);
        controlBar.addView(buttons, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }
}
