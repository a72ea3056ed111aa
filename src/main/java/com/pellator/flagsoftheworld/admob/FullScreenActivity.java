/*
 * Shows a single flag picture: the "country" extra of the intent is used as a drawable name and
 * set on the layout's ImageView.
 */
package com.pellator.flagsoftheworld.admob;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ImageView;

public class FullScreenActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.flag);
		
		ImageView iv = (ImageView)findViewById(R.id.flag);
		
		String resName = getIntent().getStringExtra("country"); 
		Resources res = getResources();
		// getIdentifier returns 0 when no drawable has that name, and the ImageView then gets no
		// valid image.
		int resId = res.getIdentifier(resName, "drawable", getPackageName());
		iv.setImageResource(resId);

	}
}
