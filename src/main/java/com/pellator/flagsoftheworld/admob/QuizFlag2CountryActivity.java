/*
 * Runs a true-or-false flag quiz. Each round shows a random flag from the inherited cursor with a
 * country name, and the player answers with the O or X button. The name matches the flag about
 * half the time. onCreate reads saved settings, builds the first round and the toast. onClick
 * scores the answer, updates lives and the previous-answer panel, then calls generateQuiz for the
 * next round. Losing the third life opens QuizScoreDialog and restarts the score. Continent
 * preference changes only raise a flag, which onResume acts on by rebuilding the cursor and the
 * game. The high score is written back on every pause.
 */
package com.pellator.flagsoftheworld.admob;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class QuizFlag2CountryActivity extends LocalizedActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Recreated on every generateQuiz call, so nothing relies on its sequence carrying over
	 * between rounds.
	 */
	private Random rand = null;
	/**
	 * Holds ANSWER_RIGHT when the shown name belongs to the shown flag and ANSWER_WRONG otherwise;
	 * onClick compares the pressed button against it.
	 */
	private int answer;
	private AdManager adManager;
	private ImageView iv_flag = null;
	private TextView tv_country = null;
	private TextView tv_score = null;
	private TextView tv_highScore = null;
	private ImageView iv_answer_flag = null;
	private TextView tv_answer_country = null;
	private ViewGroup vg_life = null;
	private Vibrator vibrator = null;
	private Toast toast = null;

	private int score = 0;
	private int highScore = 0;
	private int flagCount = 0;
	/**
	 * Index of the cursor's country column, whose value is a resource name used to look up both
	 * the name string and the flag drawable.
	 */
	private int resNameIndex = 1;
	private int ANSWER_RIGHT = 0;
	private int ANSWER_WRONG = 1;
	/**
	 * Flag and name of the round just answered; onClick copies them into the answer panel before
	 * generateQuiz overwrites them, so the panel shows the previous flag with its own country name
	 * even when a wrong name was displayed.
	 */
	private int answerFlagId = -1;
	private String answerCountryName = "";
	private boolean vibratorEnable = true;
	private boolean sendScore = true;
	private String name = "";

	/**
	 * Set by the preference listener when a continent choice changes and consumed in onResume,
	 * because the preference screen runs while this activity is paused.
	 */
	private boolean isPrefChanged = false;
	
	private final static String KEY_HIGH_SCORE = "QUIZ_HIGH_SCORE";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pref, resources, cursor and selectedContinents come from the superclass; this
		// registration is paired with the unregister in onDestroy.
		pref.registerOnSharedPreferenceChangeListener(this);
		
		setContentView(R.layout.quiz_flag2contry);
		
		// Falls back to the field's initial 0 when no high score has been saved yet.
		highScore = pref.getInt(KEY_HIGH_SCORE, highScore);
		
		iv_flag = (ImageView)findViewById(R.id.iv_flag);
		tv_country = (TextView)findViewById(R.id.tv_country);
		tv_score = (TextView)findViewById(R.id.tv_score);
		tv_score.setText(Integer.toString(score));
		tv_highScore = (TextView)findViewById(R.id.tv_highscore);
		tv_highScore.setText(Integer.toString(highScore));
		iv_answer_flag = (ImageView)findViewById(R.id.iv_answer_flag);
		tv_answer_country = (TextView)findViewById(R.id.tv_answer_country);
		vg_life = (ViewGroup)findViewById(R.id.vg_life);
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		vibratorEnable = pref.getBoolean(resources.getString(R.string.key_quiz_vibrator), vibratorEnable);
		sendScore = pref.getBoolean(resources.getString(R.string.key_quiz_send_score), false);
		name = pref.getString(resources.getString(R.string.key_quiz_input_name), "NONAME");
		
		// initCursor must run before generateQuiz, which reads rows from the cursor.
		initCursor();
		
		generateQuiz();
		
		initToast();

		adManager = new AdManager(this);
	}

	@Override
	public void onDestroy() {
		adManager.destroy();
		pref.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	private String getVibratorString() {
		return vibratorEnable ? 
				resources.getString(R.string.vibrator_off) :
					resources.getString(R.string.vibrator_on);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, IMenu.QUIZ_HIGHSCORE, 0, R.string.highscore);
		menu.add(0, IMenu.QUIZ_PREFERENCE, 0, R.string.preferences);
		menu.add(0, IMenu.INFORMATION, 0, R.string.information);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSuccess = true;
		switch (item.getItemId()) {
		case IMenu.QUIZ_HIGHSCORE:
			Intent intent = new Intent(this, HighscoreActivity.class);
			intent.putExtra(HighscoreActivity.KEY_QUIZ_TYPE, HighscoreActivity.TYPE_FLAG2COUNTRY);
			startActivity(intent);
			break;
		case IMenu.INFORMATION:
			new InformationDialog(this).show();
			break;
		case IMenu.QUIZ_PREFERENCE:
			startActivity(new Intent(this, PreferencesActivity.class));
			break;
		default:
			isSuccess = super.onOptionsItemSelected(item);
			break;
		}

		return isSuccess;
	}
	
	/**
	 * Builds one reusable toast with a custom view, placed at the top centre with half the default
	 * x offset; it is shown on a wrong answer while lives remain and cancelled on a right one.
	 */
	private void initToast() {
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, toast.getXOffset() / 2, toast.getYOffset());

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.toast_on_quiz, null);
		toast.setView(v);
	}
	
	private int lifeCount = 3;
	private void initLife() {
		lifeCount = 3;
		changeLifeImages(lifeCount);
	}
	
	/**
	 * Lights the last count children of vg_life and darkens the rest, counting from the end. With
	 * three hearts and count 2, i=0 lights child 2, i=1 lights child 1, and i=2 darkens child 0.
	 * Every child must be an ImageView.
	 */
	private void changeLifeImages(int count) {
		for (int i = 0; i < vg_life.getChildCount(); i++) {
			ImageView iv = (ImageView) vg_life.getChildAt(vg_life.getChildCount() - 1 - i);
			if (i < count) {
				iv.setImageResource(R.drawable.heart);
			} else {
				iv.setImageResource(R.drawable.heart_dark);
			}
		}
	}
	
	/**
	 * Picks a random row for the flag, then draws 0 or 1. On ANSWER_RIGHT the row's own name is
	 * shown, and on ANSWER_WRONG a name from a different random row is shown. Does nothing while
	 * the cursor is closed. Needs at least one row, and the wrong branch needs at least two so the
	 * redraw loop can reach a different index.
	 */
	private void generateQuiz() {
		if (!cursor.isClosed()) {
			int index;
			resNameIndex = cursor.getColumnIndex("country");
			int wrongIndex;
			rand = new Random();

			flagCount = cursor.getCount();
			index = rand.nextInt(flagCount);
			cursor.moveToPosition(index);
			String resName = cursor.getString(resNameIndex);
			// The same resource name is resolved as both a string and a drawable, so both
			// resources must exist under that name.
			int countryId = resources.getIdentifier(resName, "string", getPackageName());
			int flagId = resources.getIdentifier(resName, "drawable", getPackageName());
			iv_flag.setImageResource(flagId);

			answerFlagId = flagId;
			answerCountryName = resources.getString(countryId);
			
			answer = rand.nextInt(2);
			if (answer == ANSWER_WRONG) {
				// Redraws until the row differs from the flag's row, so a wrong-answer round never
				// shows the matching name.
				do {
					wrongIndex = rand.nextInt(flagCount);
				} while (wrongIndex == index);
				cursor.moveToPosition(wrongIndex);
				resName = cursor.getString(resNameIndex);
				countryId = resources.getIdentifier(resName, "string", getPackageName());
			}
			String countryName = resources.getString(countryId);
			tv_country.setText(countryName);
		}
	}
	
	/**
	 * Any view id other than btn_o or btn_x leaves isRight false and therefore costs a life.
	 */
	public void onClick(View v) {
		boolean isRight = false;

		switch (v.getId()) {
		case R.id.btn_o:
			if (answer == ANSWER_RIGHT) {
				isRight = true;
			}
			break;
		case R.id.btn_x:
			if (answer == ANSWER_WRONG) {
				isRight = true;
			}
			break;
		}

		if (isRight) {
			score++;
			if (score > highScore) {
				highScore = score;
				tv_highScore.setText(Integer.toString(highScore));
			}
			toast.cancel();
		} else {
			lifeCount--;
			changeLifeImages(lifeCount);
			if (vibratorEnable) {
				vibrator.vibrate(40); 
			}
			
			// On the last life the dialog receives the final score before lives and score are
			// reset, so a new game starts in place.
			if (lifeCount != 0) {
				toast.show();
			} else {
				new QuizScoreDialog(this, HighscoreActivity.TYPE_FLAG2COUNTRY, sendScore, name, score, selectedContinents).show();
				lifeCount = 3;
				changeLifeImages(lifeCount);
				score = 0;
			}
		}

		tv_score.setText(Integer.toString(score));
		// Must run before generateQuiz, which replaces answerFlagId and answerCountryName with the
		// next round's pair.
		iv_answer_flag.setImageResource(answerFlagId);
		tv_answer_country.setText(answerCountryName);
		
		generateQuiz();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the whole game with a fresh cursor for the new continent selection, including
		// full lives and a zero score.
		if (isPrefChanged) {
			isPrefChanged = false;
			initCursor();
			generateQuiz();
			initLife();
			score = 0;
			tv_score.setText(Integer.toString(score));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// commit writes synchronously, so the high score is stored before the activity can be
		// stopped.
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEY_HIGH_SCORE, highScore);
		editor.commit();
	}

	/**
	 * Continent keys only mark the game for a restart in onResume. Vibrator, send-score and name
	 * changes update their fields at once, so they apply from the next answer or game over.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals(resources.getString(R.string.key_quiz_africa))
				|| key.equals(resources.getString(R.string.key_quiz_asia))
				|| key.equals(resources.getString(R.string.key_quiz_europe))
				|| key.equals(resources.getString(R.string.key_quiz_north_america))
				|| key.equals(resources.getString(R.string.key_quiz_south_america))
				|| key.equals(resources.getString(R.string.key_quiz_oceania))) {
			isPrefChanged = true;
		} else if (key.equals(resources.getString(R.string.key_quiz_vibrator))) {
			vibratorEnable = prefs.getBoolean(key, vibratorEnable);
		} else if (key.equals(resources.getString(R.string.key_quiz_send_score))) {
			sendScore = prefs.getBoolean(key, true);
		} else if (key.equals(resources.getString(R.string.key_quiz_input_name))) {
			name = prefs.getString(key, "NONAME");
		}
	}

}
