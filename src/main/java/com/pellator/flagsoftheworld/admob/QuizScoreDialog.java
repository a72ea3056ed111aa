/*
 * Shows the final score of a finished quiz and may register it with the ranking server on a
 * background thread. Registration needs a score above MIN_SCORE, sending turned on, and a mobile
 * or Wi-Fi network. The thread reads the ranking element from the server's XML reply and posts the
 * result through a Handler back to the thread that built the dialog. The toggle that switches the
 * grade view stays disabled until a ranking arrives, and a failed registration relabels it Error
 * instead.
 */
package com.pellator.flagsoftheworld.admob;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QuizScoreDialog extends Dialog implements View.OnClickListener {
	/**
	 * Scores must exceed this value, not just reach it, both to be sent and to keep the toggle
	 * visible.
	 */
	private static final int MIN_SCORE = 40;
	private Context mContext;
	private int quizType = 0;
	private int score = 0;
	private int ranking = 0;
	private String name = "";
	private ArrayList<String> selectedContinents;

	/**
	 * Created with the dialog, so it posts to the looper of the constructing thread, which is the
	 * UI thread when the quiz activity builds the dialog from a click.
	 */
	private Handler handler = new Handler();
	private ViewSwitcher vs_grade;
	private ToggleButton tb_switch;

	public QuizScoreDialog(Context context, int quizType, boolean bSendScore, String name, int score, ArrayList<String> selectedContinents) {
		super(context);
		mContext = context;
		this.quizType = quizType;
		this.selectedContinents = selectedContinents;
		this.score = score;
		this.name = name;
		// A blank or all-space name is replaced so the server never receives an empty name.
		if (name.trim().equals("")) {
			this.name = "NONAME";
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_quiz_score);
	
		vs_grade = (ViewSwitcher)findViewById(R.id.vs_grade);
		
		TextView tv_score = (TextView)findViewById(R.id.tv_score);
		tv_score.setText(Integer.toString(score));

		tb_switch = (ToggleButton)findViewById(R.id.tb_switch);
		// Stays disabled until updateRankingViewRunable enables it after a nonzero ranking
		// arrives.
		tb_switch.setEnabled(false);
		tb_switch.setOnClickListener(this);

		if (score <= MIN_SCORE) {
			tb_switch.setVisibility(View.GONE);
		} else if (!bSendScore) {
			tb_switch.setVisibility(View.GONE);
		}

		Button btn = (Button)findViewById(R.id.btn_close);
		btn.setOnClickListener(this);
	
		Button btn1 = (Button)findViewById(R.id.btn_show_scores);
		btn1.setOnClickListener(this);

		if (this.score > MIN_SCORE
				&& bSendScore
				&& (NetworkChecker.is3GAvailable(context)
						|| NetworkChecker.isWifiAvailable(context))) {
			Thread thread = new Thread(null, registRankingRunnable);
			thread.start();
		}
	}

	/**
	 * Sends name, score, quiz type and a continent bitmask as query parameters, parses the XML
	 * reply, and returns the integer text of the first ranking element. Returns 0 on parser, XML
	 * or I/O errors, or when no ranking element exists, so callers treat 0 as failure.
	 */
	private int registRanking() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;

		try {
			db = dbf.newDocumentBuilder();
			Resources res = mContext.getResources();
			int continents = Utils.selectedContinentsToInteger(res, selectedContinents);
			// Only the name needs URL encoding; the other parameters are plain decimal integers.
			String url = ServerInfo.URL_REGIST_RANKING
					+ "?name=" + URLEncoder.encode(name, "utf-8")
					+ "&score=" + Integer.toString(score)
					+ "&quizType=" + Integer.toString(quizType)
					+ "&continents=" + Integer.toString(continents);
			Document doc = db.parse(url);
			NodeList node = doc.getElementsByTagName("ranking");
			if (node.getLength() > 0) {
				Node item = node.item(0);
				Node text = item.getFirstChild();
				String ranking = text.getNodeValue();
				return Integer.parseInt(ranking);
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

	private Runnable registRankingRunnable = new Runnable() {
		public void run() {
			// The ranking field is written on the worker thread and read only by the runnable
			// posted afterwards.
			ranking = registRanking();
			if (ranking != 0) {
				handler.post(updateRankingViewRunable);
			} else {
				handler.post(updateErrorViewRunable);
			}
		}
	};

	private Runnable updateErrorViewRunable = new Runnable() {
		public void run() {
			if (tb_switch != null) {
				tb_switch.setText("Error");
			}
		}
	};

	private Runnable updateRankingViewRunable = new Runnable() {
		public void run() {
			TextView tv = (TextView)findViewById(R.id.tv_ranking);
			if (tv != null) {
				tv.setText(Integer.toString(ranking));
			}
			if (tb_switch != null) {
				tb_switch.setEnabled(true);
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
		case R.id.tb_switch:
			vs_grade.showNext();
			break;
		case R.id.btn_show_scores:
			Intent intent = new Intent(mContext, HighscoreActivity.class);
			intent.putExtra(HighscoreActivity.KEY_QUIZ_TYPE, quizType);
			mContext.startActivity(intent);
			break;
		}
	}
}
