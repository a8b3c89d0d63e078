package com.obbemex.cloud.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Hands one record to a mail (or any text sharing) app: the record's name is the subject and its
 * formatted data the body.
 */
public class ShareHelper {

	public static void shareToGmail(Context context, String subject, String body) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);

		// The user picks the app; a context that is not an activity needs its own task.
		Intent chooser = Intent.createChooser(sendIntent, subject);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
