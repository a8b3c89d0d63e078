/*
 * Stores a Google Drive account name and token as plain strings in the given preferences, where
 * null means nothing has been saved yet.
 */
package com.obbemex.cloud;

import android.content.SharedPreferences;

public class GDrivePreference extends MySharedPreferences {

	public static final String PREFS_ACCOUNT = "prefs_account";
	public static final String PREFS_TOKEN = "prefs_token";
	
	
	
	
	
	
	public GDrivePreference(SharedPreferences sharedPreferences) {
		super(sharedPreferences);		
	}
	
	public String getAccount(){
		return getString(PREFS_ACCOUNT, null);
	}
	
	public void saveAccount(String account){
		putString(PREFS_ACCOUNT, account);
	}
	
	public String getToken(){
		return getString(PREFS_TOKEN, null);
	}
	
	public void saveToken(String token){
		putString(PREFS_TOKEN, token);
	}
	
	/**
	 * Only a missing or null entry counts as empty; any saved non-null string counts as present.
	 */
	public boolean isAccountEmpty(){		
		String value = getString(PREFS_ACCOUNT, null);
		return value == null;
	}
	
	public boolean isTokenEmpty(){		
		String value = getString(PREFS_TOKEN, null);
		return value == null;
	}
	
	

}
