/*
 * Starts whichever activity the launcher intent names, on a 360 by 640 dp screen with native
 * graphics. It writes that window to target/main.png and prints the texts of the window and of any
 * showing dialog. The server version is read from a system property and is 1 when the property is
 * unset.
 */
package com.pellator.flagsoftheworld.admob;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.pellator.flagsoftheworld.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: the launcher activity on a phone-sized screen, drawn to
 * target/main.png, its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchMain {

	@Test
	public void start() throws Exception {
		StandInServer server = Screens.startServer(Integer.getInteger("stand-in.version", 1));
		try {
			Screens.connectWifi();
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
			// The class is loaded by name from the launcher intent so no activity is hard-coded.
			// asSubclass throws if the class is not an Activity.
			Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(main, launch).setup().get();
			Screens.settle();

			Screens.writePng(activity.getWindow().getDecorView(), "target/main.png");
			System.out.println("Screen of " + main.getSimpleName() + " written to target/main.png");
			System.out.println("Texts: " + Screens.texts(activity.getWindow().getDecorView()));
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only the latest dialog is printed, and only while it is showing.
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog: " + Screens.texts(dialog.getWindow().getDecorView()));
			}
		} finally {
			server.stop();
		}
	}
}
