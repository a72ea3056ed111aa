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
			Intent intent2 = new Intent(this, QuizFlag2CountryActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_flag2capital:
			Intent intent1 = new Intent(this, QuizFlag2CapitalActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_country2capital:
			Intent intent = new Intent(this, QuizCountry2CapitalActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_highscores:
			Intent intent3 = new Intent(this, HighscoreActivity.class);
			startActivity(intent3);
			break;
		}
	}
}
