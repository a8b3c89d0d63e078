package com.obbemex.cloud.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.obbemex.passwalletfree.R;

/**
 * Builds the licence agreement dialog shown before the first master key is created. The dialog is
 * returned unshown; the caller shows it.
 */
public class Eula {

	public static Dialog showEula(Activity activity, DialogInterface.OnClickListener accept,
			DialogInterface.OnClickListener decline, DialogInterface.OnCancelListener cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.start_eula_title);
		builder.setMessage(R.string.start_eula_text);
		builder.setPositiveButton(R.string.start_eula_accept, accept);
		builder.setNegativeButton(R.string.start_eula_decline, decline);
		builder.setOnCancelListener(cancel);
		return builder.create();
	}
}
