/*
 * A title-less dialog that routes a close button and any listed buttons to one click handler.
 * Depending on the button, the handler opens the market app list, the update page, or a social
 * page in the browser, or it dismisses the dialog.
 */
package com.pellator.flagsoftheworld.admob;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class UpdateDialog extends Dialog implements View.OnClickListener {
	private Context context = null; 
	
	public UpdateDialog(Context context) {
		this(context, R.layout.dialog_update, R.id.btn_update);
	}

	/**
	 * btn_close and every id in buttonIds must exist in layoutId, because each found button is
	 * used without a null check; the protected form lets another layout supply its own button set.
	 */
	protected UpdateDialog(Context context, int layoutId, int... buttonIds) {
		super(context);
		this.context = context;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		
		Button btn = (Button)findViewById(R.id.btn_close);
		btn.setOnClickListener(this);

		for (int buttonId : buttonIds) {
			Button btn1 = (Button)findViewById(buttonId);
			btn1.setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more: {
			MarketInterlocker mi = new MarketInterlocker(context);
			// Each market action first calls isExistMarketClient(true) and opens a page only when
			// it returns true.
			if (mi.isExistMarketClient(true)) {
				mi.showMyAppList();
			}
		}
			break;
		case R.id.btn_twitter: {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://mobile.twitter.com/example_account"));
			context.startActivity(intent);
		}
			break;
		case R.id.btn_close:
			dismiss();
			break;
		case R.id.btn_update: {
			MarketInterlocker mi = new MarketInterlocker(context);
			if (mi.isExistMarketClient(true)) {
				mi.showUpdatePage();
			}
		}
			break;
		}
	}

}
