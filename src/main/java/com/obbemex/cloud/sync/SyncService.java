/*
 * A bound service that hands the system the binder of a single, lazily created CloudSyncAdapter.
 * Its static helpers request a manual sync and read or write the sync marker for the fixed account
 * built from SyncConstants, so code outside the adapter can trigger or reset syncing.
 */
package com.obbemex.cloud.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.obbemex.cloud.utils.Utils;
import com.obbemex.passwalletfree.R;

public class SyncService extends Service {
    private CloudSyncAdapter mSyncAdapter = null;

    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     *
     */
    @Override
    public IBinder onBind(Intent intent) {
        /*
         * Return the sync adapter's IBinder object
         */
        return getSyncAdapter().getSyncAdapterBinder();
    }
    
    /**
     * Synchronized so that concurrent binds create at most one adapter instance.
     */
    private synchronized AbstractThreadedSyncAdapter getSyncAdapter() {
    	log("getSyncAdapter()");
    	
    	if(mSyncAdapter == null) {
    		mSyncAdapter = new CloudSyncAdapter(this, true);
    		log("create mSyncAdapter");
    	} 
    	
    	return mSyncAdapter;
    }
    
    private static void log(String msg) {
    	Log.d(SyncService.class.getPackage().toString(), msg);
    }
    
    /**
     * Requests a sync only when the network is available and no sync is already running for this
     * account type and authority. Without a network, it shows a toast instead.
     */
    public static void sync(Context mContext) {
		
    	if(Utils.Network.isNetworkAvailable(mContext)) {
			if(!Utils.Sync.isSyncActive(mContext, SyncConstants.ACCOUNT_TYPE, SyncConstants.CONTENT_AUTHORITY)) {
				requestSync();
				log("requestSync called");
			}
		} else {
			Utils.Toaster.shortToast(mContext, R.string.cloud_sync_network_error);
		}
    }
    
    /**
     * Helper method to trigger an immediate sync ("refresh").
     *
     * Note that SYNC_EXTRAS_MANUAL will cause an immediate sync, without any
     * optimization to preserve battery life.
     */
    public static void requestSync() {
    	// The account is built from constants rather than looked up, so it must match the account
    	// that is registered. The manual extra makes the sync run right away.
    	Account mAccount = new Account(SyncConstants.ACCOUNT_NAME,
    			SyncConstants.ACCOUNT_TYPE);
        Bundle b = new Bundle();
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        ContentResolver.requestSync(mAccount, SyncConstants.CONTENT_AUTHORITY, b);
    }
    
    /**
     * Reads the same marker the adapter uses, for the fixed account. It returns 0 when none is
     * stored.
     */
    public static long getServerSyncMarker(Context context) {
    	
    	AccountManager mAccountManager = AccountManager.get(context);
    	
    	Account account = new Account(SyncConstants.ACCOUNT_NAME, 
				SyncConstants.ACCOUNT_TYPE);
    	
        String markerString = mAccountManager.getUserData(account,
        		CloudSyncAdapter.SYNC_MARKER_KEY);
       
        if (!TextUtils.isEmpty(markerString)) {
            return Long.parseLong(markerString);
        }
        return 0;
    }
    
    /**
     * Writing 0 makes the next sync skip the buffer subtraction and merge with a cutoff of 0.
     */
    public static void setServerSyncMarker(Context context, long marker) {
    	
    	AccountManager mAccountManager = AccountManager.get(context);
    	
    	Account account = new Account(SyncConstants.ACCOUNT_NAME, 
				SyncConstants.ACCOUNT_TYPE);
    	
        mAccountManager.setUserData(account, 
        		CloudSyncAdapter.SYNC_MARKER_KEY, 
        		 Long.toString(marker));
        
    }
    
}
