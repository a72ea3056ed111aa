package com.pellator.flagsoftheworld.admob;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellator.flagsoftheworld.server.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** What the tests and the start command share: a network, the stand-in server, screens. */
class Screens {
	static final int PORT = Integer.getInteger("stand-in.port", 18089);

	static void connectWifi() {
		setNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
	}

	/** Robolectric starts with a connected mobile network: this takes it down. */
	static void disconnectMobile() {
		setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
	}

	private static void setNetwork(int type, NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This works because CONNECTED and DISCONNECTED have the same names in State and
		// DetailedState; UNKNOWN has no DetailedState twin and would throw.
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state));
	}

	/** A market client that answers this app's market page, as MarketInterlocker looks for one. */
	static void installMarketClient(Context context) {
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName())), new ResolveInfo());
	}

	static StandInServer startServer(int version) {
		// A taken port gives UncheckedIOException, so the caller must stop each server before
		// starting another.
		StandInServer server = new StandInServer(PORT, version);
		server.start();
		return server;
	}

	/** Runs the main looper until the app's background work has posted its result. */
	static void settle() throws InterruptedException {
		// Twenty idle-and-sleep rounds give background threads about one second. The last idle
		// runs whatever they posted during the final sleep.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// isShown needs the view and all its ancestors to be visible and attached. A parent's text
		// comes before its children's.
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}

	static void writePng(View view, String path) throws IOException {
		// The view must be laid out first, because createBitmap rejects a zero width or height.
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
