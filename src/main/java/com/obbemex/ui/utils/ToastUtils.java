package com.obbemex.ui.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Pick LENGTH_LONG or LENGTH_SHORT from a boolean; Toast.makeText must be called on a thread with
 * a Looper, normally the UI thread.
 */
public class ToastUtils {

	/**
	 * @param mContext
	 * @param rId
	 *            : string id from value string xml
	 * @param isLENGTH_LONG
	 *            : if true , means long toast, if false means short toast
	 */

	public static void toast(Context mContext, int rId, boolean isLENGTH_LONG) {
		// rId must be a string resource id, otherwise getString throws
		// Resources.NotFoundException.
		if (isLENGTH_LONG) {
			Toast.makeText(mContext, mContext.getString(rId), Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(mContext, mContext.getString(rId), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * @param mContext
	 * @param string
	 * @param isLENGTH_LONG
	 *            : if true , means long toast, if false means short toast
	 */
	public static void toastWithString(Context mContext, String string,
			boolean isLENGTH_LONG) {
		if (isLENGTH_LONG) {
			Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
		}
	}

}
