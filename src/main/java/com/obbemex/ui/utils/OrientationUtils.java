package com.obbemex.ui.utils;

import android.app.Activity;

import com.obbemex.library.utils.Utils;

/**
 * Keeps an activity in its current orientation while a long task runs, so a rotation does not
 * recreate it under the task.
 */
public class OrientationUtils {

	public static void lockOrientation(Activity activity) {
		Utils.OrientationHelper.lockCurrentOrientation(activity);
	}

	public static void unlockOrientation(Activity activity) {
		Utils.OrientationHelper.unlockOrientation(activity);
	}
}
