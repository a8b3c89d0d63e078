package com.obbemex.ui.utils;

import android.os.Environment;

public class MyUtils {

	/* Checks if external storage is available for read and write */
	public static boolean isSDCardMounted() {
		Boolean isMySDCardMounted = false;

		String extStorageState = Environment.getExternalStorageState();
		// True only for MEDIA_MOUNTED; read-only or absent storage returns false.
		if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {
			isMySDCardMounted = true;
		} else {
			isMySDCardMounted = false;
		}
		return isMySDCardMounted;
	}

}
