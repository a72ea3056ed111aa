/*
 * Drives CoverFlowActivity through Robolectric and checks the gallery of flag covers, the selected
 * country's name and capital, the long-press and tap actions, the menu's country list and
 * information dialog, and the ad banner. The helpers build the activity, read its views and make a
 * long press by sending a touch-down to the selected cover and moving the main looper's clock
 * forward. Some tests depend on state that outlives one activity instance, such as shared
 * preferences and the saved flag file. A position or default action chosen in one instance is then
 * checked in the next start().
 */
package com.pellator.flagsoftheworld.admob;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CoverFlowActivityTest {

	/**
	 * Runs the activity through create, start and resume so the gallery and its adapter exist. The
	 * controller is returned so a test can pause, stop and destroy that instance later.
	 */
	private static ActivityController<CoverFlowActivity> start() {
		return Robolectric.buildActivity(CoverFlowActivity.class).setup();
	}

	private static Gallery gallery(CoverFlowActivity a) {
		return (Gallery) a.findViewById(R.id.cover_flow);
	}

	private static String text(CoverFlowActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String[] array(int id) {
		return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
	}

	/**
	 * Only ACTION_DOWN is sent and never an UP, so the press stays held while the looper idles 100
	 * ms past the long-press timeout. The dialog that press opens is then the latest alert dialog.
	 */
	private static AlertDialog longPress(CoverFlowActivity a) {
		View v = gallery(a).getSelectedView();
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		long t = SystemClock.uptimeMillis();
		// The centre of the selected cover in window coordinates, so the event sent from the decor
		// view lands on that child.
		float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void tap(CoverFlowActivity a) {
		Gallery g = gallery(a);
		// performItemClick calls the gallery's item-click listener directly with the selected view
		// and position, without going through touch handling.
		g.performItemClick(g.getSelectedView(), g.getSelectedItemPosition(), 0);
	}

	// Job 3: a cover per country, the selected one's name and capital, the position kept across a pause.
	@Test
	public void coversFollowSelectionAndKeepPosition() {
		ActivityController<CoverFlowActivity> c = start();
		CoverFlowActivity a = c.get();
		// With every continent selected, as in a fresh preference store, there are 194 covers, and
		// the starting position 3 is Andorra.
		assertEquals(194, gallery(a).getAdapter().getCount());
		assertEquals(3, gallery(a).getSelectedItemPosition());
		assertEquals("Andorra", text(a, R.id.tv_country));
		assertEquals("(Andorra la Vella)", text(a, R.id.tv_capital));
		gallery(a).setSelection(1);
		// setSelection only queues the selection callback; idling the main looper runs it so the
		// name and capital views are updated before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Albania", text(a, R.id.tv_country));
		assertEquals("(Tirana)", text(a, R.id.tv_capital));
		// The first instance is destroyed and a new one started, so position 1 must have been
		// stored and read back rather than kept in memory.
		c.pause().stop().destroy();
		a = start().get();
		assertEquals(1, gallery(a).getSelectedItemPosition());
		assertEquals("Albania", text(a, R.id.tv_country));
	}

	// Job 3: only the selected continents' covers; a stored position beyond them falls back to the first.
	@Test
	public void fewerContinentsGiveFewerCovers() {
		// Five continents are switched off, leaving 14 covers. The stored start index of 100 is
		// past that range, so the gallery falls back to position 0, Australia.
		android.content.res.Resources r = RuntimeEnvironment.getApplication().getResources();
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int id : new int[] {R.string.key_quiz_africa, R.string.key_quiz_asia, R.string.key_quiz_europe, R.string.key_quiz_north_america, R.string.key_quiz_south_america})
			e.putBoolean(r.getString(id), false);
		// commit writes synchronously, so the values are in place before start() reads them.
		e.putInt("START_INDEX_ON_COVER_FLOW", 100).commit();
		CoverFlowActivity a = start().get();
		assertEquals(14, gallery(a).getAdapter().getCount());
		assertEquals(0, gallery(a).getSelectedItemPosition());
		assertEquals("Australia", text(a, R.id.tv_country));
		assertEquals("(Canberra)", text(a, R.id.tv_capital));
	}

	// Job 4: a long press offers web page, map, full screen and save for the pressed country.
	@Test
	public void longPressActions() {
		CoverFlowActivity a = start().get();
		AlertDialog d = longPress(a);
		assertEquals("Andorra", shadowOf(d).getTitle().toString());
		// The items must match the actions_on_list array in order, because the clickOnItem indexes
		// 0 to 3 below are checked as web page, map, full screen and save.
		assertArrayEquals(array(R.array.actions_on_list), Arrays.stream(shadowOf(d).getItems()).map(Object::toString).toArray());
		shadowOf(d).clickOnItem(0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		// The extra carries the lower-case country key, not the displayed name.
		assertEquals("andorra", i.getStringExtra("country"));
		shadowOf(longPress(a)).clickOnItem(1);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(WorldMapActivity.class.getName(), i.getComponent().getClassName());
		// The map intent carries the database row id, so the expected id is read by country key
		// from the same table instead of being written as a literal.
		DBAdapter db = new DBAdapter(a).open();
		android.database.Cursor row = db.fetchCountry("andorra");
		assertEquals(row.getInt(0), i.getIntExtra("_id", -1));
		row.close();
		db.close();
		shadowOf(longPress(a)).clickOnItem(2);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(FullScreenActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("andorra", i.getStringExtra("country"));
		shadowOf(longPress(a)).clickOnItem(3);
		// Save writes the flag as a PNG under MainActivity.initDirectory(). Decoding both images
		// and comparing their sizes ties the file to the flag drawable, and the toast names the
		// file.
		Bitmap saved = BitmapFactory.decodeFile(new File(MainActivity.initDirectory(), "andorra.png").getPath());
		Bitmap flag = BitmapFactory.decodeResource(a.getResources(), R.drawable.andorra);
		assertEquals(flag.getWidth(), saved.getWidth());
		assertEquals(flag.getHeight(), saved.getHeight());
		assertEquals("andorra.png", ShadowToast.getTextOfLatestToast());
	}

	// Job 5: a tap does nothing by default; the chosen default action runs on a tap and outlives a restart.
	@Test
	public void defaultActionOnTap() {
		ActivityController<CoverFlowActivity> c = start();
		CoverFlowActivity a = c.get();
		tap(a);
		// Before any default action is chosen, a tap starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		// Menu item 4 opens the default-action chooser. Its item 3 is the full-screen action, as
		// the next assertions show.
		shadowOf(a).clickMenuItem(4);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(array(R.array.default_actions_on_list), Arrays.stream(shadowOf(d).getItems()).map(Object::toString).toArray());
		shadowOf(d).clickOnItem(3);
		tap(a);
		assertEquals(FullScreenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The chosen action is checked again after a restart, so it has to be persisted.
		c.pause().stop().destroy();
		a = start().get();
		tap(a);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(FullScreenActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("andorra", i.getStringExtra("country"));
	}

	// Job 6: the menu opens the country list, a row per selected country with flag, name and capital.
	@Test
	public void countryList() {
		CoverFlowActivity a = start().get();
		shadowOf(a).clickMenuItem(2);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(CountryListActivity.class.getName(), i.getComponent().getClassName());
		// The list activity is built from the started intent, the same way the system would launch
		// it.
		CountryListActivity l = Robolectric.buildActivity(CountryListActivity.class, i).setup().get();
		ListView list = l.getListView();
		assertEquals(194, list.getAdapter().getCount());
		// The first laid-out row is Afghanistan, in alphabetical order, whereas the cover flow
		// starts at position 3.
		View row = list.getChildAt(0);
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.iv_flag)).getDrawable());
		assertEquals("Afghanistan", ((TextView) row.findViewById(R.id.tv_country)).getText().toString());
		assertEquals("(Kabul)", ((TextView) row.findViewById(R.id.tv_capital)).getText().toString());
	}

	// Job 19: the information dialog's more (only with a market client), twitter and close buttons.
	@Test
	public void informationDialog() {
		CoverFlowActivity a = start().get();
		shadowOf(a).clickMenuItem(5);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof InformationDialog);
		d.findViewById(R.id.btn_more).performClick();
		// MarketInterlocker only starts the app list once the market details page resolves, so the
		// first click starts nothing and the second follows Screens.installMarketClient.
		assertNull(shadowOf(a).getNextStartedActivity());
		Screens.installMarketClient(a);
		d.findViewById(R.id.btn_more).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The search address is MarketInterlocker.MY_APP_LIST.
		assertEquals("market://search?q=pub:Pellator", i.getDataString());
		d.findViewById(R.id.btn_twitter).performClick();
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://mobile.twitter.com/example_account", i.getDataString());
		// Close dismisses the dialog without starting anything.
		d.findViewById(R.id.btn_close).performClick();
		assertFalse(d.isShowing());
	}

	// Job 20: the ad banner sits in adContainer and leaves it on destroy.
	@Test
	public void adBanner() {
		ActivityController<CoverFlowActivity> c = start();
		// The container is looked up before destroy, so its child count can be read afterwards
		// from the same view object.
		ViewGroup ads = (ViewGroup) c.get().findViewById(R.id.adContainer);
		// Exactly one child, the AdView AdManager added, and none after AdManager.destroy removes
		// it.
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);
		c.pause().stop().destroy();
		assertEquals(0, ads.getChildCount());
	}
}
