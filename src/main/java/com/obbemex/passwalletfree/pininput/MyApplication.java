/*
 * Application subclass whose only member is a public long field, mLastPause, with no logic of its
 * own.
 */
package com.obbemex.passwalletfree.pininput;

import android.app.Application;

public class MyApplication extends Application {
	public long mLastPause;
}
