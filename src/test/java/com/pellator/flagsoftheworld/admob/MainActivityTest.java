/*
 * Launches MainActivity through the launcher intent and checks its four buttons, the folder it
 * makes and the new-version dialog against a local server. start also asserts that the launcher
 * intent names MainActivity, so every test checks the manifest as well.
 */
package com.pellator.flagsoftheworld.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.pellator.flagsoftheworld.server.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The market details address for this package, which MarketInterlocker builds from APP_PAGE
	 * and the package name.
	 */
	private static final String PAGE = "market://details?id=com.pellator.flagsoftheworld.admob";

	private MainActivity start() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		Screens.settle();
		return activity;
	}

	// job 1: each menu button opens its screen; the folder is made on external storage
	@Test
	public void buttonsOpenScreens() throws Exception {
		MainActivity activity = start();
		// ids and next are parallel arrays: the button at each index must start the activity at
		// the same index.
		int[] ids = {R.id.btn_map, R.id.btn_cover_flow, R.id.btn_quiz, R.id.btn_preferences};
		Class<?>[] next = {WorldMapActivity.class, CoverFlowActivity.class, QuizListActivity.class, PreferencesActivity.class};
		for (int i = 0; i < ids.length; i++) {
			assertTrue(activity.findViewById(ids[i]).isShown());
			activity.findViewById(ids[i]).performClick();
			assertEquals(next[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// After launch the FlagsOfTheWorld folder exists under external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "FlagsOfTheWorld").isDirectory());
	}

	// job 2: a newer version shows the dialog; update opens the market page only with a market client; close dismisses
	@Test
	public void newVersionDialog() throws Exception {
		// A server answering version 2 is newer than the app, so the dialog must appear on launch.
		StandInServer server = Screens.startServer(2);
		try {
			Screens.connectWifi();
			MainActivity activity = start();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
			dialog.findViewById(R.id.btn_update).performClick();
			// With no market client, the update button starts nothing.
			assertNull(shadowOf(activity).getNextStartedActivity());

			Screens.installMarketClient(activity);
			dialog.findViewById(R.id.btn_update).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(PAGE, intent.getDataString());

			dialog.findViewById(R.id.btn_close).performClick();
			assertFalse(dialog.isShowing());
		} finally {
			server.stop();
		}
	}

	// job 2: no dialog without a network, with the server down, with the same version, or with an empty or
	// non-numeric one
	@Test
	public void noDialogWithoutNewerVersion() throws Exception {
		// Two replies, an empty version element and a non-numeric one, are served to
		// NewVersionCheckTask. The task runs on the test thread by calling doInBackground and
		// onPostExecute directly. Each reply must pass without an exception and without a dialog.
		for (String answer : new String[] {"<version/>", "<version>x</version>"}) {
			// A fresh server on Screens.PORT for each reply, stopped in finally so the port is
			// free for the next pass and for the launches below.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Screens.PORT), 0);
			server.createContext("/", exchange -> {
				// The declared length is answer.length(), which equals the byte count only because
				// both replies are ASCII.
				exchange.sendResponseHeaders(200, answer.length());
				exchange.getResponseBody().write(answer.getBytes());
				exchange.close();
			});
			server.start();
			try {
				NewVersionCheckTask task = new NewVersionCheckTask(RuntimeEnvironment.getApplication());
				task.onPostExecute(task.doInBackground());
			} finally {
				server.stop(0);
			}
		}
		// Three launches follow: no network with a newer server, then network with no server, then
		// network with a server at the same version 1.
		Screens.disconnectMobile();
		StandInServer server = Screens.startServer(2);
		try {
			start();
		} finally {
			server.stop();
		}
		Screens.connectWifi();
		start();
		server = Screens.startServer(1);
		try {
			start();
		} finally {
			server.stop();
		}
		// A single check covers every launch above, because no dialog may have been created at
		// all.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
