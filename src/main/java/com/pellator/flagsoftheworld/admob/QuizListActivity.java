/*
 * Menu screen that opens one of the three quiz activities or the high-score screen depending on
 * which button was clicked; clicks from any other view id do nothing.
 */
package com.pellator.flagsoftheworld.admob;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class QuizListActivity extends LocalizedActivity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_list);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_flag2country:
			startActivity(new Intent(this, QuizFlag2CountryActivity.class));
			break;
		case R.id.btn_flag2capital:
			startActivity(new Intent(this, QuizFlag2CapitalActivity.class));
			break;
		case R.id.btn_country2capital:
			startActivity(new Intent(this, QuizCountry2CapitalActivity.class));
			break;
		case R.id.btn_highscores:
			startActivity(new Intent(this, HighscoreActivity.class));
			break;
		}
	}
}
