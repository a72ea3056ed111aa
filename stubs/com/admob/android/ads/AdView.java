/*
 * A plain stand-in for the ad network's banner view, not the real library: it shows a grey bar
 * that says where the banner stands, and fetches no ads.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}
}
