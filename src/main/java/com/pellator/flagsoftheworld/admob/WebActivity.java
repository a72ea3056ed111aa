/*
 * Shows a country's mobile encyclopedia article in a WebView, using the device's language, next to
 * a sliding drawer listing the inherited cursor's countries. A country arrives either through the
 * intent's country extra or by picking it from the list. Both paths resolve the resource name to
 * the localized country name and load that article. The drawer handle's arrow flips with the
 * drawer state, and page-load progress drives the window progress bar.
 */
package com.pellator.flagsoftheworld.admob;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import java.util.Locale;

public class WebActivity extends LocalizedActivity {
	private WebView webView = null;
	private ListView listView = null;
	private ListAdapter mAdapter = null;
	private SlidingDrawer slidingDrawer = null;
	private String localePrefix = "en";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web);
		
		initCursor();
		
		Locale l = Locale.getDefault();
		// Only the language code is kept, and it becomes the article site's subdomain.
		localePrefix = l.getLanguage();
		initWebView();
		initListView();
		initSlidingDrawer();
		
		String resName = getIntent().getStringExtra("country");
		if (resName != null) {
			open(resName);
		}
	}
	
	/**
	 * Resolves the localized country name and replaces spaces with underscores for the article
	 * path, so New Zealand becomes New_Zealand.
	 */
	private void open(String resName) {
		int resId = resources.getIdentifier(resName, "string", getPackageName());
		String country = resources.getString(resId).replace(" ", "_");
		webView.loadUrl("http://" + localePrefix + ".m.wikipedia.org/wiki/" + country);
	}
	
	private void initWebView() {
		webView = (WebView)findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Loads every followed link inside this view instead of passing it to another app.
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		        return true;
		    }
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override 
			public void onProgressChanged(WebView view, int progress) {
				// Progress arrives in the range 0 to 100 while the window bar spans 0 to 10000, so
				// 100 maps to 10000, a full bar.
				WebActivity.this.setProgress(progress * 100);
			}
		});
	}
	
	private void initListView() {
		listView = (ListView)findViewById(R.id.list_view);
		// The adapter shares the cursor, so a list position is also the matching cursor row.
		mAdapter = new ListAdapter(this, cursor, R.layout.list_item_on_map);
		listView.setAdapter(mAdapter);
		try {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					// Ignores clicks once the cursor is closed; otherwise it opens the row's
					// article and closes the drawer.
					if (!cursor.isClosed()) {
						cursor.moveToPosition(position);
						int resNameIndex = cursor.getColumnIndexOrThrow("country");

						open(cursor.getString(resNameIndex));
						slidingDrawer.animateClose();
					}
				}
			});
		} catch (SecurityException e) {
			Log.e(Settings.LOG_TAG, e.toString());
		}
	}
	
	private void initSlidingDrawer() {
		slidingDrawer = (SlidingDrawer)findViewById(R.id.sd_slider);
		// The handle must be a Button; it shows a down arrow while the drawer is open and an up
		// arrow once it closes.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				((Button)slidingDrawer.getHandle()).setBackgroundResource(R.drawable.btn_arrow_down);
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				((Button)slidingDrawer.getHandle()).setBackgroundResource(R.drawable.btn_arrow_up);
			}
		});
	}

}
