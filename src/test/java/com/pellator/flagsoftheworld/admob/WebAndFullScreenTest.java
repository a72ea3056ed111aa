/*
 * Robolectric tests that WebActivity and FullScreenActivity follow the country extra, which is a
 * resource name. The web screen loads that country's mobile Wikipedia page and switches pages from
 * a drawer row; the full-screen screen shows the drawable of the same name.
 */
package com.pellator.flagsoftheworld.admob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebAndFullScreenTest {

	private static Intent country(Class<?> c, String resName) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("country", resName);
	}

	// Job 9: the country's mobile Wikipedia page, and another country's from a drawer row.
	@Test
	public void webPage() {
		WebActivity a = Robolectric.buildActivity(WebActivity.class, country(WebActivity.class, "the_united_kingdom")).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webView);
		assertEquals("http://en.m.wikipedia.org/wiki/United_Kingdom", shadowOf(web).getLastLoadedUrl());
		ListView list = (ListView) a.findViewById(R.id.list_view);
		// getChildAt(1) is the second visible row, which is position 1 only while the list sits at
		// its top. The expected Albania depends on the list's order.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("http://en.m.wikipedia.org/wiki/Albania", shadowOf(web).getLastLoadedUrl());
	}

	// Job 10: the full-screen view shows the named country's flag.
	@Test
	public void fullScreenFlag() {
		FullScreenActivity a = Robolectric.buildActivity(FullScreenActivity.class, country(FullScreenActivity.class, "japan")).setup().get();
		ImageView flag = (ImageView) a.findViewById(R.id.flag);
		// This compares the resource id the drawable came from, not its pixels.
		assertEquals(R.drawable.japan, shadowOf(flag.getDrawable()).getCreatedFromResId());
	}
}
