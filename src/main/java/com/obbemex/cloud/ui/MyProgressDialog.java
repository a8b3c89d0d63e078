/*
 * Creates, configures and shows a progress dialog in one call, returning the subclass type so the
 * caller can keep it and dismiss it later.
 */
package com.obbemex.cloud.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A progress dialog shown at once, like ProgressDialog.show, returning this type.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// Shown before returning, so the caller gets a dialog that is already on screen.
		dialog.show();
		return dialog;
	}
}
