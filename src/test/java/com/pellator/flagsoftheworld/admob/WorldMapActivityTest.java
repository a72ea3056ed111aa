/*
 * Robolectric tests of the world map screen, run with native graphics so the map's overlays paint
 * real pixels that can be sampled. Helpers open the drawer and find a country's row through the
 * list's cursor, turn GeoPoints into pixels with the map's projection, and compare map pixels with
 * a drawable's centre pixel. The tests drive the screen through zoom buttons, row taps, long
 * presses, touches and GPS fixes.
 */
package com.pellator.flagsoftheworld.admob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldMapActivityTest {
	/**
	 * These are microdegrees, 48.8567 N and 2.35083 E. The centre checks expect these exact
	 * integers.
	 */
	private static final GeoPoint FRANCE = new GeoPoint(48856700, 2350830);

	private WorldMapActivity start(Intent intent) {
		return Robolectric.buildActivity(WorldMapActivity.class, intent).setup().get();
	}

	/**
	 * If the drawer is closed, this opens it and gives the animation two seconds of looper time.
	 * It then walks the cursor to the row whose country column equals resName and scrolls that row
	 * into view. A name that is not found leaves pos at the row count.
	 */
	private View row(WorldMapActivity activity, String resName) {
		if (!((SlidingDrawer) activity.findViewById(R.id.sd_slider)).isOpened()) {
			activity.findViewById(R.id.btn_slide).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// The lookup assumes that cursor position and list position are the same.
		Cursor c = ((ListAdapter) list.getAdapter()).getCursor();
		int pos = 0;
		while (c.moveToPosition(pos) && !c.getString(c.getColumnIndex("country")).equals(resName)) pos++;
		list.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	private void tapRow(WorldMapActivity activity, String resName) {
		View row = row(activity, resName);
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	private MapView map(WorldMapActivity activity) {
		return (MapView) activity.findViewById(R.id.map_view);
	}

	private Point at(MapView map, GeoPoint p) {
		return map.getProjection().toPixels(p, null);
	}

	private int drawnAt(MapView map, int x, int y) {
		Bitmap bmp = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bmp));
		return bmp.getPixel(x, y);
	}

	/**
	 * The centre pixel of the decoded image stands for the flag's colour when it is matched
	 * against pixels drawn on the map.
	 */
	private int colourOf(WorldMapActivity activity, int drawable) {
		Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), drawable);
		return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
	}

	private String toastText(int id) {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(id)).getText().toString();
	}

	/**
	 * The zoom buttons carry the framework ids zoomIn and zoomOut, so they are looked up in the
	 * android package.
	 */
	private void zoom(WorldMapActivity activity, String button) {
		ViewGroup controls = (ViewGroup) activity.findViewById(R.id.ll_controls);
		controls.findViewById(activity.getResources().getIdentifier(button, "id", "android")).performClick();
	}

	// Job 7: zoom buttons, a row tap centres and selects France on top of Luxembourg, a tap on its flag toasts it.
	@Test
	public void rowTapAndFlagTap() {
		WorldMapActivity activity = start(new Intent());
		MapView map = map(activity);
		zoom(activity, "zoomIn");
		assertEquals(6, map.getZoomLevel());
		// One zoom in gives 6, so the screen starts at 5, and three zoom outs leave 3. At zoom 3
		// the stub's projection gives about 5.7 px per degree (256 × 8 / 360), so nearby flags
		// overlap.
		for (int i = 0; i < 3; i++) zoom(activity, "zoomOut");
		tapRow(activity, "france");
		assertEquals(FRANCE.getLatitudeE6(), map.getMapCenter().getLatitudeE6());
		assertEquals(FRANCE.getLongitudeE6(), map.getMapCenter().getLongitudeE6());
		Point pt = at(map, FRANCE);
		// If the two thumbnails had the same centre colour, the next check could not tell which
		// flag lies on top.
		assertNotEquals(colourOf(activity, R.drawable.thumb_luxembourg), colourOf(activity, R.drawable.thumb_france));
		assertEquals(colourOf(activity, R.drawable.thumb_france), drawnAt(map, pt.x + 10, pt.y - 10));

		long t = SystemClock.uptimeMillis();
		// DOWN and UP at one point, 5 px above France's point, stay within touch slop, so the map
		// turns them into one tap.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt.x, pt.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pt.x, pt.y - 5, 0));
		assertEquals("France", toastText(R.id.toast_country));
		assertEquals("(Paris)", toastText(R.id.toast_capital));
	}

	// Job 7: an _id extra starts the map at that country; a gps fix moves it there and draws the android
	// icon; the screen's end stops the fixes.
	@Test
	public void idExtraAndLocationFix() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.fetchCountry("france");
		Intent intent = new Intent().putExtra("_id", c.getInt(c.getColumnIndex("_id")));
		db.close();
		ActivityController<WorldMapActivity> controller = Robolectric.buildActivity(WorldMapActivity.class, intent).setup();
		WorldMapActivity activity = controller.get();
		MapView map = map(activity);
		assertEquals(FRANCE.getLatitudeE6(), map.getMapCenter().getLatitudeE6());
		assertEquals(FRANCE.getLongitudeE6(), map.getMapCenter().getLongitudeE6());

		// A fix at 30 S, 20 W becomes -30000000 and -20000000 microdegrees once the screen centres
		// on it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-30);
		fix.setLongitude(-20);
		fix.setTime(System.currentTimeMillis());
		LocationManager locations = activity.getSystemService(LocationManager.class);
		shadowOf(locations).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-30000000, map.getMapCenter().getLatitudeE6());
		assertEquals(-20000000, map.getMapCenter().getLongitudeE6());
		Point pt = at(map, map.getMapCenter());
		// The test expects the middle of the 48 px android icon to be 24 px above the centre.
		assertEquals(colourOf(activity, R.drawable.android_48), drawnAt(map, pt.x, pt.y - 24));
		// There is one listener while the screen runs, and destroying the screen must unregister
		// it.
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
		controller.destroy();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	// Job 8: a long press on a row offers web page, full screen and save for that country.
	@Test
	public void longPressActions() {
		WorldMapActivity activity = start(new Intent());
		for (int which = 0; which < 3; which++) {
			// Each pass opens a new dialog with a fresh long press. Choice 0 starts the web page,
			// 1 the full-screen view, and 2 saves the flag.
			row(activity, "france").performLongClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("France", shadowOf(dialog).getTitle().toString());
			assertArrayEquals(activity.getResources().getStringArray(R.array.actions_on_map), shadowOf(dialog).getItems());
			shadowOf(dialog).clickOnItem(which);
			if (which < 2) {
				// getNextStartedActivity takes the intent off the queue, so each pass sees only
				// its own.
				Intent next = shadowOf(activity).getNextStartedActivity();
				assertEquals((which == 0 ? WebActivity.class : FullScreenActivity.class).getName(), next.getComponent().getClassName());
				assertEquals("france", next.getStringExtra("country"));
			}
		}
		assertTrue(new File(Environment.getExternalStorageDirectory(), "FlagsOfTheWorld/france.png").isFile());
		assertEquals("france.png", ShadowToast.getTextOfLatestToast());
	}

	// Job 22, the tap radius and drawing: great-circle km; a flag within 50 px is taken, the nearest one
	// wins; an overlay with no flags yet draws nothing.
	@Test
	public void distanceAndTapRadius() {
		WorldMapActivity activity = start(new Intent());
		MapView map = map(activity);
		FlagOverlay overlay = (FlagOverlay) map.getOverlays().get(0);
		// A new overlay with no flags, drawn on a Canvas without a bitmap, must not throw.
		new FlagOverlay(activity).draw(new Canvas(), map, false);
		assertEquals(342.7, overlay.calcDistance(48.8567, 2.35083, 51.5, -0.117), 0.1);
		// Distances are in kilometres. A quarter of the equator at 10016.2 means a radius of about
		// 6376.5 (10016.2 / (π / 2)).
		assertEquals(10016.2, overlay.calcDistance(0, 0, 0, 90), 0.1);

		tapRow(activity, "france");
		Point pt = at(map, FRANCE);
		// A tap 49 px below France hits and one 51 px below misses, which puts the tap radius at
		// 50 px.
		assertFalse(overlay.onTap(map.getProjection().fromPixels(pt.x, pt.y + 51), map));
		assertNull(ShadowToast.getLatestToast());
		assertTrue(overlay.onTap(map.getProjection().fromPixels(pt.x, pt.y + 49), map));
		assertEquals("France", toastText(R.id.toast_country));
		// This tap is about 38 px from France (27 × √2), well inside 50 px. Belgium is still
		// toasted, so Belgium's point must be nearer.
		assertTrue(overlay.onTap(map.getProjection().fromPixels(pt.x + 27, pt.y - 27), map));
		assertEquals("Belgium", toastText(R.id.toast_country));
	}
}
