/*
 * Keeps a cloud's sign-in state and a setup flag in a private preference file, under keys built
 * from the cloud name, so both survive restarts. onResumeActivityCalled steps a three-state
 * machine. An unauthenticated cloud starts authentication and moves to in-progress, and the next
 * resume asks onAuthenticationEnd whether to become authenticated or fall back. handleException
 * turns exceptions into SyncException and resets the state after an authentication error.
 */
package com.obbemex.cloud.iabstract;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obbemex.cloud.SyncException;

public abstract class AbstractCloud {
	
	public static final int STATE_NOT_AUTHENTICATED              = 0;
	public static final int STATE_AUTHENTICATED                  = 1;
	public static final int STATE_AUTHENTICATION_IN_PROGRESS     = 2;
	
	protected int mState = STATE_NOT_AUTHENTICATED;
	protected boolean isSetup = false;

	protected Context mContext;	

	private MyPreferences myPrefs;
	private String PREFS_KEY;
	private String PREFS_SETUP_KEY;
	public static final String STATUS = "_status";
	public static final String IS_SETUP = "_is_setup";
	
	public abstract String getName();
	public abstract void startAuthentication();
	public abstract boolean onAuthenticationEnd();
	public abstract byte[] downloadFile(String dbFileName) throws Exception;
	public abstract String overwriteFile(String originName, byte[] bytesToUpload) throws Exception;
	public abstract String uploadFile(String originName, byte[] bytesToUpload, String rev) throws Exception;
	
	/**
	 * Every write commits synchronously, so the value is on disk when the put returns.
	 */
	public class MyPreferences {
		public String PREFERENCES_CLOUD = "com.obbemex.cloud_preferences";
		private SharedPreferences sp;
		public MyPreferences(Context mContext) {
			super();
			this.sp = mContext.getSharedPreferences(PREFERENCES_CLOUD, Context.MODE_PRIVATE);
		}
		public void putString(String key, String value) {
			sp.edit().putString(key, value).commit();
		}
		public String getString(String key, String defValue) {
			return sp.getString(key, defValue);
		}
		public void putBoolean(String key, boolean value) {
			sp.edit().putBoolean(key, value).commit();
		}
		public boolean getBoolean(String key, boolean defaultValue) {
			return sp.getBoolean(key, defaultValue);
		}
		public void putInt(String key, int value) {
			sp.edit().putInt(key, value).commit();
		}
		public Integer getInt(String key, int defaultValue) {
			return sp.getInt(key, defaultValue);
		}
	}

	
	public AbstractCloud(Context context, String name) {
		mContext = context;
		myPrefs = new MyPreferences(context);
		// Example: the name "GOOGLEDRIVE" gives the keys "GOOGLEDRIVE_status" and
		// "GOOGLEDRIVE_is_setup", so clouds sharing the file do not clash.
		PREFS_KEY = name + STATUS;
		PREFS_SETUP_KEY = name + IS_SETUP;
		mState = myPrefs.getInt(PREFS_KEY, STATE_NOT_AUTHENTICATED); // restore the stored authentication state
		isSetup = myPrefs.getBoolean(PREFS_SETUP_KEY, false);
	}
	
	public int getState() {
	    return mState;
	}
	
	
	public void onResumeActivityCalled() {
		// Meant to run on each resume. The first resume after sign-out launches authentication,
		// and the following one reads its result. An authenticated state does nothing.
		switch (mState) {
		case STATE_AUTHENTICATED:
			break;
		case STATE_NOT_AUTHENTICATED:
			startAuthentication();
			setState(STATE_AUTHENTICATION_IN_PROGRESS);
			break;
		case STATE_AUTHENTICATION_IN_PROGRESS:
			if (onAuthenticationEnd()) {
				setState(STATE_AUTHENTICATED);
			} else {
				setState(STATE_NOT_AUTHENTICATED);
			}			
			break;
		}
	}
	
	public void onActivityResultCalled(int requestCode, int resultCode, Intent data) {
	}

	
	public void reset() {
		setState(STATE_NOT_AUTHENTICATED);
		setIsSetup(false);
	}
	
	/**
	 * Every state change is persisted so that the constructor can restore it.
	 */
	public void setState(int state) {
		mState = state;
		myPrefs.putInt(PREFS_KEY, mState);
	}	
	
	public void setIsSetup(boolean isSetup) {
		myPrefs.putBoolean(PREFS_SETUP_KEY, isSetup); 
	}
	
	/**
	 * Reads the stored flag on each call, so it reflects setIsSetup at once.
	 */
	public boolean isSetup() {
		return myPrefs.getBoolean(PREFS_SETUP_KEY, false);
	}

	
	/**
	 * Always throws. AUTHENTICATION_ERROR clears the state and the setup flag before it is
	 * rethrown, DATABASE_MISSING_ERROR is rethrown as is, and every other exception becomes
	 * UNKNOWN_ERROR.
	 */
	public void handleException(Exception e) throws SyncException {
		if (e instanceof SyncException) {
			SyncException ex = (SyncException)e;
			SyncException.ERROR_TYPE mError = ex.getError();
			if (mError == SyncException.ERROR_TYPE.AUTHENTICATION_ERROR) {
				setState(AbstractCloud.STATE_NOT_AUTHENTICATED); // reset signIn status
				reset();
				throw new SyncException(SyncException.ERROR_TYPE.AUTHENTICATION_ERROR);			
			}
			else if (mError == SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR)
				throw new SyncException(SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR);	
		}
		throw new SyncException(SyncException.ERROR_TYPE.UNKNOWN_ERROR);
	}
}
