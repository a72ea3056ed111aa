/*
 * Compares the installed version code with the latest one published by an update server and shows
 * an UpdateDialog when the server's is higher. doInBackground does the HTTP request and the XML
 * parsing off the UI thread. It stores the outcome in the newVersionExist field, and onPostExecute
 * reads that field on the UI thread. The Boolean result is always true and carries nothing. Every
 * network, parse or number failure comes out as version 0, so no dialog appears.
 */
package com.pellator.flagsoftheworld.admob;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class NewVersionCheckTask extends AsyncTask<String, Void, Boolean> {
	
	private Context context;
	/**
	 * Written on the worker thread in doInBackground and read later in onPostExecute, which
	 * AsyncTask runs after the background step finishes.
	 */
	private boolean newVersionExist = false;

	public NewVersionCheckTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(String... args) {
		newVersionExist = checkNewVersion();
		
		return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if(newVersionExist) {
			UpdateDialog dialog = new UpdateDialog(this.context);
			dialog.show();
		}
	}

	private boolean checkNewVersion() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int currentVersion = info.versionCode;
			// A failed fetch returns 0, which is never greater than a positive installed version
			// code, so the check reports no update.
			int latestVersion = getLatestVersion();

			if (latestVersion > currentVersion) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(Settings.LOG_TAG, e);
		}

		return false;
	}
	
	private int getLatestVersion() {
		int latestVersion = 0;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Refuse DOCTYPE declarations so no external entities are resolved
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// If the parser does not support the DOCTYPE feature, entity reference expansion is
			// switched off instead.
			dbf.setExpandEntityReferences(false);
		}

		HttpURLConnection urlConnection = null;
		try {
			// The query sends this package's name and the package type name chosen by
			// Settings.PACKAGE_TYPE.
			String s_url = "http://updates.example/version?package=" + context.getPackageName() + "&type=" + Settings.PACKAGE_TYPE_NAMES[Settings.PACKAGE_TYPE]; 
			URL url = new URL(s_url);
			
			urlConnection = (HttpURLConnection) url.openConnection();
			// The 1500 ms connect and read limits bound the background check. A timeout raises an
			// IOException, which is caught below and leaves 0.
			urlConnection.setConnectTimeout(1500);
			urlConnection.setReadTimeout(1500);
			urlConnection.connect();
			
			// Any status other than 200 skips parsing and returns 0.
			if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = urlConnection.getInputStream();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
	
				NodeList list = doc.getElementsByTagName("version");
	
				if (list.getLength() > 0) {
					// Only the first version element's text is read; an empty or non-numeric one
					// leaves 0.
					latestVersion = Integer.parseInt(list.item(0).getTextContent());
				}
			}
		} catch (ParserConfigurationException e) {
			// All of these failures are logged at info level only and fall through to return 0.
			Log.i(Settings.LOG_TAG, e.toString());
		} catch (SAXException e) {
			Log.i(Settings.LOG_TAG, e.toString());
		} catch (IOException e) {
			Log.i(Settings.LOG_TAG, e.toString());
		} catch (NumberFormatException e) {
			Log.i(Settings.LOG_TAG, e.toString());
		} finally {
			// Also closes the input stream.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return latestVersion;
	}
}
