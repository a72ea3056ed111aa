/*
 * Plays the quizzes by tapping O or X and checks score, hearts, toast, vibration, the score
 * dialog, the stored high score, menus and the ranking sent to a local server. The tap helper
 * works out the right answer itself. It scans every country for one whose flag, name and capital
 * all match what is shown, so a test can answer right or wrong whatever question appears. Three
 * wrong answers end a quiz. The first darkens a heart, and the third opens QuizScoreDialog and
 * resets the score and hearts.
 */
package com.pellator.flagsoftheworld.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pellator.flagsoftheworld.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	// job 11: the four buttons start the three quizzes and the highscores
	@Test
	public void quizList() {
		Activity a = Robolectric.buildActivity(QuizListActivity.class).setup().get();
		// ids and to are parallel arrays: each button must start the activity at the same index.
		int[] ids = {R.id.btn_flag2country, R.id.btn_flag2capital, R.id.btn_country2capital, R.id.btn_highscores};
		Class<?>[] to = {QuizFlag2CountryActivity.class, QuizFlag2CapitalActivity.class, QuizCountry2CapitalActivity.class, HighscoreActivity.class};
		for (int i = 0; i < 4; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals(to[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// job 12: score, hearts, toast, vibrator, score dialog and restart, stored high score, menu
	@Test
	public void flag2Country() {
		ActivityController<QuizFlag2CountryActivity> c = Robolectric.buildActivity(QuizFlag2CountryActivity.class).setup();
		Activity a = c.get();
		ViewGroup life = a.findViewById(R.id.vg_life);
		// Five right answers give a score of 5, and the high score follows it.
		tap(a, true, 5);
		assertEquals("5", text(a.findViewById(R.id.tv_score)));
		assertEquals("5", text(a.findViewById(R.id.tv_highscore)));
		// A wrong answer leaves the score at 5, darkens heart 0, shows one toast and vibrates for
		// 40 ms.
		tap(a, false, 1);
		assertEquals("5", text(a.findViewById(R.id.tv_score)));
		assertEquals(R.drawable.heart_dark, image(life.getChildAt(0)));
		assertEquals(R.drawable.heart, image(life.getChildAt(1)));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(40, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		tap(a, false, 2);
		// After the third wrong answer the dialog shows the final 5, while the activity's score is
		// back to 0 and the first heart is lit again.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof QuizScoreDialog && d.isShowing());
		assertEquals("5", text(d.findViewById(R.id.tv_score)));
		assertEquals(R.drawable.heart, image(life.getChildAt(0)));
		assertEquals("0", text(a.findViewById(R.id.tv_score)));
		// Pausing keeps the high score, so a new instance shows 5.
		c.pause();
		a = Robolectric.buildActivity(QuizFlag2CountryActivity.class).setup().get();
		assertEquals("5", text(a.findViewById(R.id.tv_highscore)));
		// Menu item 10 opens the highscores with QUIZ_TYPE 1, item 9 opens preferences and item 5
		// opens the information dialog.
		shadowOf(a).clickMenuItem(10);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(HighscoreActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("QUIZ_TYPE", 0));
		shadowOf(a).clickMenuItem(9);
		assertEquals(PreferencesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(5);
		assertTrue(ShadowDialog.getLatestDialog() instanceof InformationDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	// job 13: flag and capital pairing, quiz type 2
	@Test
	public void flag2Capital() {
		pairing(QuizFlag2CapitalActivity.class, 2);
	}

	// job 14: country and capital pairing, quiz type 3
	@Test
	public void country2Capital() {
		pairing(QuizCountry2CapitalActivity.class, 3);
	}

	// job 15: a lost quiz over 40 points registers the score, shows the ranking; show scores, close
	@Test
	public void scoreDialogRanking() throws Exception {
		StandInServer server = Screens.startServer(1);
		try {
			Screens.connectWifi();
			Context app = RuntimeEnvironment.getApplication();
			// Sending scores is switched on. 41 right answers and then 3 wrong end the quiz above
			// 40, so the score is registered.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_quiz_send_score), true).commit();
			Activity a = Robolectric.buildActivity(QuizFlag2CapitalActivity.class).setup().get();
			tap(a, true, 41);
			tap(a, false, 3);
			Screens.settle();
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("41", text(d.findViewById(R.id.tv_score)));
			// Rank 1, since this is the only type-2 score. The server's last page for type 2 over
			// all continents is then 1.
			assertEquals("1", text(d.findViewById(R.id.tv_ranking)));
			assertEquals(1, lastPage(2));
			View tb = d.findViewById(R.id.tb_switch);
			assertTrue(tb.isShown() && tb.isEnabled());
			tb.performClick();
			// The toggle switches the grade view to its second child.
			assertEquals(1, ((ViewSwitcher) d.findViewById(R.id.vs_grade)).getDisplayedChild());
			d.findViewById(R.id.btn_show_scores).performClick();
			assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("QUIZ_TYPE", 0));
			d.findViewById(R.id.btn_close).performClick();
			assertFalse(d.isShowing());
		} finally {
			server.stop();
		}
	}

	// job 15: no network, exactly 40 points, or send score off: nothing sent, no ranking toggle
	@Test
	public void scoreDialogSendsNothing() throws Exception {
		StandInServer server = Screens.startServer(1);
		try {
			Activity a = Robolectric.buildActivity(QuizListActivity.class).setup().get();
			ArrayList<String> all = new ArrayList<String>(Arrays.asList(a.getResources().getStringArray(R.array.continents)));
			Screens.disconnectMobile();
			// At 41 points but with no network, the dialog shows without sending anything. At
			// exactly 40, or with sending off, the ranking toggle is gone.
			new QuizScoreDialog(a, 1, true, "x", 41, all).show();
			Screens.connectWifi();
			assertEquals(View.GONE, new QuizScoreDialog(a, 1, true, "x", 40, all).findViewById(R.id.tb_switch).getVisibility());
			assertEquals(View.GONE, new QuizScoreDialog(a, 1, false, "x", 41, all).findViewById(R.id.tb_switch).getVisibility());
			Screens.settle();
			// The server's last page for type 1 is still 0, so no score reached it.
			assertEquals(0, lastPage(1));
		} finally {
			server.stop();
		}
	}

	/**
	 * Ten right answers and one wrong one, then the highscore menu item must carry the given quiz
	 * type.
	 */
	private static void pairing(Class<? extends Activity> quiz, int type) {
		Activity a = Robolectric.buildActivity(quiz).setup().get();
		tap(a, true, 10);
		assertEquals("10", text(a.findViewById(R.id.tv_score)));
		tap(a, false, 1);
		assertEquals("10", text(a.findViewById(R.id.tv_score)));
		assertEquals(R.drawable.heart_dark, image(((ViewGroup) a.findViewById(R.id.vg_life)).getChildAt(0)));
		shadowOf(a).clickMenuItem(10);
		assertEquals(type, shadowOf(a).getNextStartedActivity().getIntExtra("QUIZ_TYPE", 0));
	}

	// Taps O or X n times, rightly or wrongly by whether one country has the flag, name and capital shown.
	private static void tap(Activity a, boolean right, int n) {
		Resources r = a.getResources();
		String pkg = a.getPackageName();
		View flag = a.findViewById(R.id.iv_flag), country = a.findViewById(R.id.tv_country), capital = a.findViewById(R.id.tv_capital);
		DBAdapter db = new DBAdapter(a);
		db.open();
		for (int i = 0; i < n; i++) {
			// A view that this quiz does not show is null and is not checked. The loop stops at
			// the first country that matches every shown view.
			boolean match = false;
			Cursor c = db.fetchAllCountries();
			for (; !match && !c.isAfterLast(); c.moveToNext()) {
				String s = c.getString(1);
				match = (flag == null || image(flag) == r.getIdentifier(s, "drawable", pkg))
						&& (country == null || text(country).equals(r.getString(r.getIdentifier(s, "string", pkg))))
						&& (capital == null || text(capital).equals(r.getString(r.getIdentifier("capital_of_" + s, "string", pkg))));
			}
			c.close();
			// O is pressed when match equals right. For example, if the shown items belong
			// together and a wrong answer is wanted, X is pressed.
			a.findViewById(match == right ? R.id.btn_o : R.id.btn_x).performClick();
		}
		db.close();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static int image(View v) {
		// getCreatedFromResId gives the drawable's resource id, which is compared with the
		// getIdentifier result for each country key.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private static int lastPage(int type) throws Exception {
		// The reply is read as UTF-8 and the digits inside the lastpage element are kept. (?s)
		// lets .* match across line breaks.
		String s = new String(new URL(ServerInfo.URL_LAST_PAGE + "?quizType=" + type + "&continents=63").openStream().readAllBytes(), "UTF-8");
		return Integer.parseInt(s.replaceAll("(?s).*<lastpage>(\\d+)<.*", "$1"));
	}
}
