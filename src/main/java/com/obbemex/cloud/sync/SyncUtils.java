/*
 * Helpers that request a sync for a given account and authority, and check whether a named process
 * is running in the foreground.
 */
package com.obbemex.cloud.sync;

import android.accounts.Account;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class SyncUtils {
	
	private static String TAG = SyncUtils.class.getName();
	
	public static void startSync(
			Account mAccount, 
			String mAuthority,
			ContentResolver mResolver) {
		
		// The account is marked syncable before the request; if it is not syncable, the request
		// would not run.
		ContentResolver.setIsSyncable(mAccount, mAuthority, 1);
        
        Bundle params = new Bundle();
        // All three extras are false, so this is a normal, retryable, non-manual sync, unlike
        // SyncService.requestSync.
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, false);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);

        ContentResolver.requestSync(mAccount, mAuthority, params);
	}
	
	/**
	 * Returns true only when some running process has a name matching processName (ignoring case)
	 * and foreground importance. A background or missing process gives false.
	 */
	public static boolean isProcessOnForeground(Context mContext, String processName) {
		
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcInfo = activityManager.getRunningAppProcesses();
        
        for(ActivityManager.RunningAppProcessInfo pi : runningProcInfo) {
        	if(pi.processName.equalsIgnoreCase(processName) && pi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        		return true;
        }
        
        return false;
	}
}
