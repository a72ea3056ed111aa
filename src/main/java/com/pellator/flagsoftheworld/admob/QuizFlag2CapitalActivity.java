/*
 * Runs a true-or-false quiz that shows a country's flag with a capital name and asks whether the
 * capital belongs to that flag's country. generateQuiz picks a random cursor row, uses its country
 * value to find both a drawable and a capital string, and half the time replaces the capital with
 * one from a different row. onClick scores the player's choice against that hidden answer, shows
 * the correct flag and capital, and draws the next question. The high score is loaded in onCreate
 * and saved in onPause. Continent changes are held in a flag until onResume rebuilds the cursor.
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

public class QuizFlag2CapitalActivity extends LocalizedActivity
        implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Preference key for the flag-to-capital best score, kept apart from the country-name quiz's
     * key.
     */
    private static final String KEY_HIGH_SCORE = "QUIZ_FLAG2CAPITAL_HIGH_SCORE";

    private AdManager adManager;

    private Random rand = null;
    private int answer;

    private ImageView iv_flag = null;
    private TextView tv_capital = null;
    private TextView tv_score = null;
    private TextView tv_highScore = null;
    private ImageView iv_answer_flag = null;
    private TextView tv_answer_capital = null;
    private ViewGroup vg_life = null;
    private Vibrator vibrator = null;
    private Toast toast = null;

    private int score = 0;
    private int highScore = 0;

    private int flagCount = 0;
    private int resNameIndex = 1;

    /**
     * 0 and 1 are the two results of rand.nextInt(2): 0 means the shown capital matches the flag,
     * 1 means it belongs to another row.
     */
    private int ANSWER_RIGHT = 0;
    private int ANSWER_WRONG = 1;

    /**
     * Drawable id and true capital of the current question, stored before any decoy capital so the
     * answer panel can show the real pair once the player answers.
     */
    private int answerFlagId = -1;
    private String answerCapitalName = "";

    private boolean vibratorEnable = true;

    private boolean sendScore = true;
    private String name = "";

    /**
     * Raised by the preference listener for continent keys and cleared in onResume, which reloads
     * the cursor once.
     */
    private boolean isPrefChanged = false;
    /**
     * Remaining lives; the round ends when a miss brings this to 0, after which it is reset to 3.
     */
    private int lifeCount = 3;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister call in onDestroy, so changes made in the preferences screen
        // still arrive while this activity is in the background.
        pref.registerOnSharedPreferenceChangeListener(this);

        setContentView(R.layout.quiz_flag2capital);

        // Find highScore.
        highScore = pref.getInt(KEY_HIGH_SCORE, highScore);

        iv_flag = (ImageView) findViewById(R.id.iv_flag);
        tv_capital = (TextView) findViewById(R.id.tv_capital);
        tv_score = (TextView) findViewById(R.id.tv_score);
        // A fresh activity always starts at score 0; only highScore comes from storage.
        tv_score.setText(Integer.toString(score));
        tv_highScore = (TextView) findViewById(R.id.tv_highscore);
        tv_highScore.setText(Integer.toString(highScore));
        iv_answer_flag = (ImageView) findViewById(R.id.iv_answer_flag);
        tv_answer_capital = (TextView) findViewById(R.id.tv_answer_capital);

        vg_life = (ViewGroup) findViewById(R.id.vg_life);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibratorEnable = pref.getBoolean(resources.getString(R.string.key_quiz_vibrator),
                vibratorEnable);

        sendScore = pref.getBoolean(resources.getString(R.string.key_quiz_send_score), false);
        name = pref.getString(resources.getString(R.string.key_quiz_input_name), "NONAME");

        // initCursor must come before generateQuiz, which reads the cursor and sets the flag and
        // capital views found above.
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
        return vibratorEnable ? resources.getString(R.string.vibrator_off)
                : resources.getString(R.string.vibrator_on);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, IMenu.QUIZ_HIGHSCORE, 0, R.string.highscore);
        menu.add(Menu.NONE, IMenu.QUIZ_PREFERENCE, 0, R.string.preferences);
        menu.add(Menu.NONE, IMenu.INFORMATION, 0, R.string.information);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case IMenu.INFORMATION:
                new InformationDialog(this).show();
                break;
            case IMenu.QUIZ_PREFERENCE:
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
            case IMenu.QUIZ_HIGHSCORE:
                Intent intent = new Intent(this, HighscoreActivity.class);
                intent.putExtra(HighscoreActivity.KEY_QUIZ_TYPE, HighscoreActivity.TYPE_FLAG2CAPITAL);
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Builds the miss toast once from a custom layout and keeps it in a field, so onClick shows
     * and cancels the same instance.
     */
    private void initToast() {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                toast.getXOffset() / 2, toast.getYOffset());
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.toast_on_quiz, null);
        toast.setView(v);
    }

    @SuppressWarnings("unused")
    private void initLife() {
        lifeCount = 3;
        changeLifeImages(lifeCount);
    }

    /**
     * Fills hearts from the last child backwards. For 3 children and count 1, only the last child
     * shows heart and the other two show heart_dark.
     */
    private void changeLifeImages(int count) {
        for (int i = 0; i < vg_life.getChildCount(); i++) {
            ImageView iv = (ImageView) vg_life.getChildAt(vg_life
                    .getChildCount()
                    - 1 - i);
            if (i < count) {
                iv.setImageResource(R.drawable.heart);
            } else
                iv.setImageResource(R.drawable.heart_dark);
        }
    }

    /**
     * Skipped when the cursor is closed. Random.nextInt needs flagCount above 0, and a decoy
     * question needs at least two rows for the loop below to stop.
     */
    private void generateQuiz() {
        if (!cursor.isClosed()) {
            resNameIndex = cursor.getColumnIndex("country");
            rand = new Random();
            flagCount = cursor.getCount();

            int index = rand.nextInt(flagCount);
            cursor.moveToPosition(index);

            String resName = cursor.getString(resNameIndex);

            int capitalId = resources.getIdentifier("capital_of_" + resName, "string", getPackageName());
            // The same country value names both the flag drawable and, after the capital_of_
            // prefix, the capital string.
            int flagId = resources.getIdentifier(resName, "drawable", getPackageName());

            iv_flag.setImageResource(flagId);

            answerFlagId = flagId;
            answerCapitalName = resources.getString(capitalId);

            // Half of the questions keep the true capital (0); the other half take a capital from
            // another row (1).
            answer = rand.nextInt(2);
            if (answer == ANSWER_WRONG) {
                // Redraws until the row is not the flag's own, so a decoy capital always comes
                // from a different entry.
                while (true) {
                    int i = rand.nextInt(flagCount);
                    if (i != index) {
                        cursor.moveToPosition(i);
                        break;
                    }
                }
                // Be sure that index is different each other.
                resName = cursor.getString(resNameIndex);
                capitalId = resources.getIdentifier("capital_of_" + resName, "string", getPackageName());
            }

            String capitalName = resources.getString(capitalId);
            tv_capital.setText(capitalName);
        }
    }

    /**
     * btn_o answers that the capital matches and btn_x that it does not; a click from any other
     * view is scored as a miss.
     */
    @Override
    public void onClick(View v) {
        boolean isRight = false;

        switch (v.getId()) {
            case R.id.btn_o:
                if (answer == ANSWER_RIGHT)
                    isRight = true;
                break;
            case R.id.btn_x:
                if (answer == ANSWER_WRONG)
                    isRight = true;
                break;
        }

        if (isRight) {
            score++;
            if (score > highScore) {
                highScore = score;
                tv_highScore.setText(Integer.toString(highScore));
            }
            // Removes a miss toast that may still be visible from the last answer.
            toast.cancel();
        } else {
            lifeCount--;
            changeLifeImages(lifeCount);

            if (vibratorEnable) {
                // A 40 ms vibration on a miss, only when the vibrator setting is on.
                vibrator.vibrate(40);
            }

            if (lifeCount != 0) {
                toast.show();
            } else {
                // The dialog receives the final score before the reset. With score 7 and one life
                // left, a miss brings lives to 0, the dialog reports 7, then lives return to 3 and
                // the score to 0.
                new QuizScoreDialog(this, HighscoreActivity.TYPE_FLAG2CAPITAL, sendScore, name,
                        score, selectedContinents).show();
                lifeCount = 3;
                changeLifeImages(lifeCount);
                score = 0;
            }
        }
        tv_score.setText(Integer.toString(score));
        // Reveals the answered question's real flag and capital; it has to come before
        // generateQuiz, which replaces answerFlagId and answerCapitalName.
        iv_answer_flag.setImageResource(answerFlagId);
        tv_answer_capital.setText(answerCapitalName);

        generateQuiz();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the quiz for the new continent selection and starts a new round, keeping the
        // high score.
        if (isPrefChanged) {
            isPrefChanged = false;
            initCursor();
            generateQuiz();
            lifeCount = 3;
            changeLifeImages(lifeCount);
            score = 0;
            tv_score.setText(Integer.toString(score));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_HIGH_SCORE, highScore);
        // commit writes synchronously, so the best score is on disk after each pause; during play
        // it is held only in memory.
        editor.commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // Continent keys only set the flag, leaving the reload to onResume; vibrator, send-score
        // and name values are copied into fields at once.
        if (key.equals(resources.getString(R.string.key_quiz_africa))
                || key.equals(resources.getString(R.string.key_quiz_asia))
                || key.equals(resources.getString(R.string.key_quiz_europe))
                || key.equals(resources.getString(R.string.key_quiz_north_america))
                || key.equals(resources.getString(R.string.key_quiz_south_america))
                || key.equals(resources.getString(R.string.key_quiz_oceania))) {
            isPrefChanged = true;
        } else if (key.equals(resources.getString(R.string.key_quiz_vibrator))) {
            vibratorEnable = sharedPreferences.getBoolean(key, vibratorEnable);
        } else if (key.equals(resources.getString(R.string.key_quiz_send_score))) {
            sendScore = sharedPreferences.getBoolean(key, true);
        } else if (key.equals(resources.getString(R.string.key_quiz_input_name))) {
            name = sharedPreferences.getString(key, "NONAME");
        }

    }
}
