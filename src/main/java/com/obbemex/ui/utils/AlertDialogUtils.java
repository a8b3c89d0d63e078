/*
 * Builds the app's shared alert dialogs with the support AlertDialog.Builder and shows each one at
 * once; every call makes a new dialog. showNoticeDialog passes the default alert icon to
 * showNoticeDialog2, and only the icon varies between the two; the title is always the warning
 * string.
 */
package com.obbemex.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.obbemex.passwalletfree.R;

/**
 * The app's common dialogs: a notice with an OK button, and the question asked when an editor is
 * left with Back.
 */
public class AlertDialogUtils {

	public static void showNoticeDialog(Context context, String message) {
		showNoticeDialog2(context, R.drawable.ic_dialog_alert, message);
	}

	public static void showNoticeDialog2(Context context, int iconRes, String message) {
		AlertDialog.Builder notifyDialog = new AlertDialog.Builder(context);
		notifyDialog.setIcon(iconRes);
		notifyDialog.setTitle(context.getString(R.string.dialog_title_warn));
		notifyDialog.setMessage(message);
		notifyDialog.setPositiveButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// The context has to be able to show windows, for example an activity, because the dialog
		// is shown right away.
		notifyDialog.create().show();
	}

	/**
	 * OK closes the editor without saving; Cancel stays on it.
	 */
	public static void showUnsaveChangesDialog(final Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setIcon(R.drawable.ic_dialog_alert);
		dialog.setTitle(activity.getString(R.string.unsaved_changes_title));
		dialog.setMessage(activity.getString(R.string.unsaved_changes_msg));
		dialog.setPositiveButton(activity.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						// finish is called after the dialog is dismissed, so the editor closes
						// through this path and nothing is saved.
						activity.finish();
					}
				});
		dialog.setNegativeButton(activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				});
		dialog.create().show();
	}
}
