/*
 * Binds HighscoreItem entries to highscore_row views for the ranking list, giving rows alternating
 * translucent black backgrounds and showing rank, score and name.
 */
package com.pellator.flagsoftheworld.admob;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class HighscoreAdapter extends ArrayAdapter<HighscoreItem> {

	private LayoutInflater li = null;
	private Context context = null;
	
	public HighscoreAdapter(Context context, int textViewResourceId,
			List<HighscoreItem> objects) {
		super(context, textViewResourceId, objects);
		li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		// A recycled convertView is reused as is; a new row is inflated only when none is
		// supplied.
		if (view == null) {
			view = li.inflate(R.layout.highscore_row, null);
		}
		
		// Even rows get alpha 100 and odd rows alpha 80 (out of 255), giving alternating shades.
		if (position % 2 == 0) {
			view.setBackgroundColor(Color.argb(100, 0, 0, 0));
		} else {
			view.setBackgroundColor(Color.argb(80, 0, 0, 0));
		}
		
		HighscoreItem ranker = getItem(position);
		TextView tv_rank = (TextView)view.findViewById(R.id.tv_rank);
		TextView tv_score = (TextView)view.findViewById(R.id.tv_score);
		TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
		
		if (ranker != null) {
			tv_rank.setText(Integer.toString(ranker.rank));
			tv_score.setText(Integer.toString(ranker.score));
			tv_name.setText(ranker.name);
		} else {
			// A null item clears the texts so a recycled row does not keep its old values.
			tv_rank.setText("");
			tv_score.setText("");
			tv_name.setText("");
		}

		return view;
	}

}
