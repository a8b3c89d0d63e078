/*
 * Fixed names, keys and timing values shared by the sync classes for the account, the authority
 * and the process checks.
 */
package com.obbemex.cloud.sync;

public class SyncConstants {

	public final static String PREF_FILE_NAME = "SyncPrefs";
	
	/**
	 * Ten minutes in milliseconds (600,000), subtracted from the last sync marker before a merge.
	 */
	public final static long SYNC_BUFFER = 1000 * 60 * 10;

	public static final String ACCOUNT_TYPE						= "com.obbemex.cloud.account.free";

	public final static String CONTENT_AUTHORITY				= "com.obbemex.cloud.sync.android.free";
	
	/**
	 * Compared case-insensitively against running process names to decide whether the app is in
	 * the foreground.
	 */
	public final static String PROCESS_NAME						= "com.obbemex.passwalletfree";
	
	public final static String PROCESS_NAME_PRO					= "com.obbemex.passwordwallet10";
	
	public final static boolean IS_ENCRYPTED					= true;
	
	public final static String ACCOUNT_NAME						= "passwordwallet";
	
	public final static String REQUIRED_SYNC					= "required_sync";
	
}
