package com.pellator.flagsoftheworld.admob;

import android.content.Context;

/**
 * Information about the app; its more and twitter buttons act as UpdateDialog's do.
 */
public class InformationDialog extends UpdateDialog {

	public InformationDialog(Context context) {
		super(context, R.layout.dialog_information, R.id.btn_more, R.id.btn_twitter);
	}
}
