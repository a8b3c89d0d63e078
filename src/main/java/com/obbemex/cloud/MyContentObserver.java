/*
 * Passes the handler on which change callbacks are delivered to ContentObserver and adds no
 * behavior.
 */
package com.obbemex.cloud;

import android.database.ContentObserver;
import android.os.Handler;

public class MyContentObserver extends ContentObserver{
	
	public MyContentObserver(Handler handler) {
		super(handler);
	}
	
}
