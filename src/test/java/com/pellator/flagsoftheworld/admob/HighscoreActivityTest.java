/*
 * Registers scores on a local server, then opens HighscoreActivity and checks the ranked pages,
 * the prev/next buttons, the page and quiz-type spinners, and that the server is never queried
 * from the main thread. Request threads are recorded by wrapping the default ProxySelector, which
 * URL connections consult before connecting. The original selector is restored and the server
 * stopped in finally, so later tests see neither.
 */
package com.pellator.flagsoftheworld.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellator.flagsoftheworld.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HighscoreActivityTest {

	// job 16: ranked pages for the quiz type and selected continents, prev/next, quiz-type spinner; the
	// score server is never asked from the main thread
	@Test
	public void pages() throws Exception {
		StandInServer server = Screens.startServer(1);
		ProxySelector proxies = ProxySelector.getDefault();
		List<Thread> askers = new CopyOnWriteArrayList<Thread>();
		try {
			// Twelve quiz-type-1 scores from 10 to 120 for continent value 31. There is also one
			// type-2 score, and one type-1 score for value 63 that must not appear in the first
			// list.
			for (int i = 1; i <= 12; i++) {
				// The name has a non-ASCII letter, so it passes through URL encoding on the way in
				// and must come back unchanged on the rows.
				regist("é " + i, i * 10, 1, 31);
			}
			regist("cap", 5, 2, 31);
			regist("all", 500, 1, 63);
			// Each proxy lookup records the calling thread and then hands the call to the original
			// selector.
			ProxySelector.setDefault(new ProxySelector() {
				@Override
				public List<Proxy> select(URI uri) {
					askers.add(Thread.currentThread());
					return proxies.select(uri);
				}

				@Override
				public void connectFailed(URI uri, SocketAddress address, IOException e) {
					proxies.connectFailed(uri, address, e);
				}
			});
			Context app = RuntimeEnvironment.getApplication();
			// With oceania unchecked, the other five continents give 1 + 2 + 4 + 8 + 16 = 31. That
			// matches the twelve entries and leaves out the 500-point entry registered for 63.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_quiz_oceania), false).commit();
			Screens.connectWifi();
			HighscoreActivity a = Robolectric.buildActivity(HighscoreActivity.class, new Intent().putExtra("QUIZ_TYPE", 1)).setup().get();
			Screens.settle();
			ListView lv = a.getListView();
			View prev = a.findViewById(R.id.btn_prev), next = a.findViewById(R.id.btn_next);
			// Ten rows per page, ranks 1 to 10 with scores 120 down to 30. The two remaining
			// scores make a second page, so the page spinner has 2 entries and only next is
			// enabled.
			assertEquals(10, lv.getCount());
			assertEquals("1 120 é 12", row(lv, 0));
			assertEquals("10 30 é 3", row(lv, 9));
			assertEquals(2, ((Spinner) a.findViewById(R.id.sp_page)).getCount());
			assertTrue(!prev.isEnabled() && next.isEnabled());
			next.performClick();
			Screens.settle();
			assertEquals(2, lv.getCount());
			assertEquals("11 20 é 2", row(lv, 0));
			assertEquals("12 10 é 1", row(lv, 1));
			assertTrue(prev.isEnabled() && !next.isEnabled());
			((Spinner) a.findViewById(R.id.sp_quiz_type)).setSelection(1);
			Screens.settle();
			assertEquals(1, lv.getCount());
			assertEquals("1 5 cap", row(lv, 0));
			assertFalse(askers.isEmpty());
			// askers being non-empty shows the server was queried, and none of those queries ran
			// on the main looper's thread.
			assertFalse(askers.contains(Looper.getMainLooper().getThread()));
		} finally {
			ProxySelector.setDefault(proxies);
			server.stop();
		}
	}

	// job 16: without a network the list stays empty
	@Test
	public void noNetwork() throws Exception {
		StandInServer server = Screens.startServer(1);
		try {
			regist("x", 50, 1, 63);
			// With no connection nothing is fetched, even though a score is registered, so both
			// the list and the page spinner stay empty.
			Screens.disconnectMobile();
			HighscoreActivity a = Robolectric.buildActivity(HighscoreActivity.class).setup().get();
			Screens.settle();
			assertEquals(0, a.getListView().getCount());
			assertFalse(((Spinner) a.findViewById(R.id.sp_page)).getCount() > 0);
		} finally {
			server.stop();
		}
	}

	/**
	 * Registers a score straight through the registration URL, with the name URL-encoded as UTF-8.
	 * The stream is opened only so the request is sent, and is closed at once.
	 */
	private static void regist(String name, int score, int type, int continents) throws Exception {
		new URL(ServerInfo.URL_REGIST_RANKING + "?name=" + URLEncoder.encode(name, "utf-8") + "&score=" + score
				+ "&quizType=" + type + "&continents=" + continents).openStream().close();
	}

	private static String row(ListView lv, int i) {
		// Each row view is built from the adapter, so rows can be read whether or not they are
		// laid out. Rank, score and name are joined with single spaces.
		View v = lv.getAdapter().getView(i, null, lv);
		return ((TextView) v.findViewById(R.id.tv_rank)).getText() + " " + ((TextView) v.findViewById(R.id.tv_score)).getText()
				+ " " + ((TextView) v.findViewById(R.id.tv_name)).getText();
	}
}
