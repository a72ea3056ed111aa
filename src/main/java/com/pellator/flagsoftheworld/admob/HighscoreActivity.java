/*
 * Shows a paged online highscore list, filtered by quiz type and by the continents enabled in
 * preferences. onResume and a change of quiz type post REQUEST_INIT to a handler on a background
 * thread. init asks the server how many pages there are, fills the page spinner and loads page 1.
 * Picking a page posts REQUEST_PAGE with that page number. Server requests and XML parsing run on
 * the request thread, while view changes go through runOnUiThread. quizType, continents,
 * lastPageNo and curPageNo are written on both threads.
 */
package com.pellator.flagsoftheworld.admob;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HighscoreActivity extends LocalizedListActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * These are message codes handled by the request thread's handler.
	 */
	private static final int REQUEST_INIT = 1;
	private static final int REQUEST_PAGE = 2;
	
	private AdManager adManager = null;
	
	private HighscoreAdapter mAdapter;
	
	/**
	 * The values are one more than the quiz-type spinner positions; onCreate selects position
	 * quizType - 1, so type 3 shows position 2.
	 */
	public static final int TYPE_FLAG2COUNTRY = 1;
	public static final int TYPE_FLAG2CAPITAL = 2;
	public static final int TYPE_COUNTRY2CAPITAL = 3;
	public static final String KEY_QUIZ_TYPE = "QUIZ_TYPE";
	
	private Button btn_prev, btn_next;
	
	/**
	 * This is a 1-based page number; 0 means no page has been shown yet.
	 */
	private int curPageNo = 0;
	private int lastPageNo = 0;	
	/**
	 * The server gives the rank of the first record on the current page.
	 */
	private int startRank = 1;
	
	/**
	 * This integer encodes the enabled continents and is sent as the continents query parameter.
	 */
	private int continents = 0;
	private int quizType = TYPE_FLAG2COUNTRY;
	
	DocumentBuilderFactory dbf;
	DocumentBuilder db;
	
	private Spinner sp_page, sp_quiz_type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highscore);
		
		quizType = getIntent().getIntExtra(KEY_QUIZ_TYPE, TYPE_FLAG2COUNTRY);
		
		initDocumentBuilder();
		
		sp_page = (Spinner)findViewById(R.id.sp_page);
		sp_page.setOnItemSelectedListener(this);
		
		sp_quiz_type = (Spinner)findViewById(R.id.sp_quiz_type);
		
		btn_prev = (Button)findViewById(R.id.btn_prev);
		btn_next = (Button)findViewById(R.id.btn_next);
		
		// Spinner: question mode
		String [] quizTypeArray = {"F. -> Co.", "F. -> Cap.", "Co. -> Cap."};
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, quizTypeArray);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		sp_quiz_type.setAdapter(adapter);
		sp_quiz_type.setOnItemSelectedListener(this);
		sp_quiz_type.setSelection(quizType - 1);
		
		adManager = new AdManager(this);
	}
	
	@Override
	public void onDestroy() {
		adManager.destroy();
		// Quitting the looper stops the request thread; messages still waiting are not handled.
		requestThread.quit();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
    	selectedContinents = new ArrayList<String>();
    	// Each preference defaults to true, so with no saved settings all six continents are
    	// included.
    	if (pref.getBoolean(resources.getString(R.string.key_quiz_africa), true)) {
    		selectedContinents.add("africa"); 
    	}
    	if (pref.getBoolean(resources.getString(R.string.key_quiz_asia), true)) {
    		selectedContinents.add("asia"); 
    	}
    	if (pref.getBoolean(resources.getString(R.string.key_quiz_europe), true)) {
    		selectedContinents.add("europe"); 
    	}
    	if (pref.getBoolean(resources.getString(R.string.key_quiz_north_america), true)) {
    		selectedContinents.add("north_america"); 
    	}
    	if (pref.getBoolean(resources.getString(R.string.key_quiz_south_america), true)) {
    		selectedContinents.add("south_america"); 
    	}
    	if (pref.getBoolean(resources.getString(R.string.key_quiz_oceania), true)) {
    		selectedContinents.add("oceania"); 
    	}
    	
    	continents = Utils.selectedContinentsToInteger(getResources(), selectedContinents);
    	
    	// Posted to the handler so init runs on the request thread after onResume returns, not
    	// inside it.
    	Message msg = handler.obtainMessage();
    	msg.what = REQUEST_INIT;
    	msg.arg1 = 1;
    	handler.sendMessage(msg);
	}
	
	private void initDocumentBuilder() {
		dbf = DocumentBuilderFactory.newInstance();
		dbf.setExpandEntityReferences(false);
		try {
			// If the parser cannot be configured, db stays null and requestHighscores cannot
			// parse.
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
		}
	}
	
	// The score server is asked on this thread, never on the main one; views change on the main one.
	private HandlerThread requestThread = new HandlerThread("FOTW");
	{
		requestThread.start();
	}
	
	Handler handler = new Handler(requestThread.getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_INIT:
				init();
				break;
			case REQUEST_PAGE:
				moveToPage(msg.arg1);
				break;
			}
		}
	};
	
	/**
	 * The list is built on the request thread, and each page replaces the adapter on the UI
	 * thread.
	 */
	private void initListView(final ArrayList<HighscoreItem> list) {
		runOnUiThread(new Runnable() {
			public void run() {
				ListView lv_rankers = getListView();
				mAdapter = new HighscoreAdapter(HighscoreActivity.this, R.layout.highscore_row, list);
				lv_rankers.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private HighscoreItem generateHighscoreItem(int rank, Node record) {
		
		NodeList list = record.getChildNodes();
		
		// The score is read from child node 1 and the name from child node 3 of each record.
		int score = Integer.parseInt(list.item(1).getFirstChild().getNodeValue());
		String name = "NONAME";
		try {
			// URLDecoder turns "+" into a space and %xx escapes into UTF-8 bytes, so "a+b%21"
			// becomes "a b!". If decoding fails, the name stays "NONAME".
			name = URLDecoder.decode(list.item(3).getFirstChild().getNodeValue(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.i(Settings.LOG_TAG, e.toString());
		} catch (DOMException e) {
			Log.i(Settings.LOG_TAG, e.toString());
		}
		
		return new HighscoreItem( rank, score, name);
	}
	
	private ArrayList<HighscoreItem> requestHighscores(int pageNo) {
		
		ArrayList<HighscoreItem> highscores = new ArrayList<HighscoreItem>();

		Document doc;
		
		try {
			// parse(String) fetches the document from the URI, which carries the quiz type, the
			// continent code and the page number.
			doc = db.parse(ServerInfo.URL_HIGHSCORES + "?quizType=" + quizType + "&continents=" + continents + "&pageNo=" + pageNo);
			NodeList list = doc.getElementsByTagName("start");
			// If the reply has no start element, the result is an empty list.
			if (list.getLength() > 0) {
				Node node = list.item(0);
				startRank = Integer.parseInt(node.getFirstChild().getNodeValue());
				list = doc.getElementsByTagName("record");
				for (int i = 0; i < list.getLength(); i++) {
					// Ranks count up from the server's start value: with start 21, the records
					// become ranks 21, 22, and so on.
					highscores.add(generateHighscoreItem(startRank + i, list.item(i)));
				}
			}
		} catch (SAXException e) {
			Log.i(Settings.LOG_TAG, e.toString());
		} catch (IOException e) {
			Log.i(Settings.LOG_TAG, e.toString());
		}
		return highscores;
	}
	
	private void init() {
				
		// Fill in spinner
		ArrayList<String> pageList = new ArrayList<String>();
		// Without 3G or Wi-Fi the server is not asked and the page spinner gets no entries.
		if (NetworkChecker.is3GAvailable(this) || NetworkChecker.isWifiAvailable(this)) {
			lastPageNo = requestLastPage();
			
			if (lastPageNo > 0) {
				for (int i = 1; i <= lastPageNo; i++) {
					pageList.add(Integer.toString(i));
				}
			}
		}
		
		String [] pageArray = new String [pageList.size()];
		pageList.toArray(pageArray);
		
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pageArray);
		adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		runOnUiThread(new Runnable() {
			public void run() {
				sp_page.setAdapter(adapter);
			}
		});
		
		// This is called directly because init already runs on the request thread.
		moveToPage(1);
	}
	
	private int requestLastPage() {
		
		// The method uses its own parser and returns 0 on any error or when lastpage is missing,
		// which makes moveToPage reject every page.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setExpandEntityReferences(false);
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			Document doc = db.parse(ServerInfo.URL_LAST_PAGE + "?quizType=" + quizType + "&continents=" + continents);
			NodeList list = doc.getElementsByTagName("lastpage");
			if (list.getLength() > 0) {
				Node node = list.item(0);
				String lastPageNo = node.getFirstChild().getNodeValue();
				return Integer.parseInt(lastPageNo);
			}
		} catch (ParserConfigurationException e) {
			Log.e(Settings.LOG_TAG, e.toString());
		} catch (SAXException e) {
			Log.e(Settings.LOG_TAG, e.toString());
		} catch (IOException e) {
			Log.e(Settings.LOG_TAG, e.toString());
		}
		
		return 0;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_prev:
			// Spinner positions are 0-based and pages 1-based, so on page 3 Prev selects position
			// 1 (page 2) and Next selects position 3 (page 4).
			sp_page.setSelection(curPageNo - 2, true);
			break;
		case R.id.btn_next:
			sp_page.setSelection(curPageNo, true);
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

		switch (adapterView.getId()) {
		case R.id.sp_quiz_type:
			switch (position) {
			case 0:
				quizType = TYPE_FLAG2COUNTRY;
				break;
			case 1:
				quizType = TYPE_FLAG2CAPITAL;
				break;
			case 2:
				quizType = TYPE_COUNTRY2CAPITAL;
				break;
			}
			
			// A new quiz type changes the server's ranking, so the page count and spinner are
			// rebuilt from page 1.
			Message msg = handler.obtainMessage();
			msg.what = REQUEST_INIT;
	    	msg.arg1 = 1;
	    	handler.sendMessage(msg);
			break;
		case R.id.sp_page:
			// arg1 carries the 1-based page number: position 0 becomes page 1.
			handler.sendMessage(handler.obtainMessage(REQUEST_PAGE, position + 1, 0));
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	private void moveToPage(int pageNo) {
		
		// Check		
		if (pageNo <= 0 || pageNo > lastPageNo) {
			return;
		}
		
		runOnUiThread(new Runnable() {
			public void run() {
				// Prev button on/off
				if (pageNo == 1) {
					btn_prev.setEnabled(false);
				} else {
					btn_prev.setEnabled(true);
				}
				
				// Next button on/off
				if (pageNo == lastPageNo) {
					btn_next.setEnabled(false);
				} else {
					btn_next.setEnabled(true);
				}
			}
		});
		
		// Current page
		curPageNo = pageNo;
		ArrayList<HighscoreItem> list = new ArrayList<HighscoreItem>();
		if (NetworkChecker.is3GAvailable(this) || NetworkChecker.isWifiAvailable(this)) {
			if (lastPageNo > 0) {
				list = requestHighscores(curPageNo);
			}
		}
		
		// Set data on highscores
		initListView(list);
	}
}
