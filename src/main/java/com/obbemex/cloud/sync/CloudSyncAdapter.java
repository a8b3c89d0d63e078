/*
 * Keeps a cloud copy of the local data in step with the device: it downloads the remote database
 * file, merges it with local data in both directions, and uploads the result, or uploads local
 * data as a new file when the remote one is missing. The time of the last sync is stored as
 * account user data under a marker key, and a buffered version of it is the cutoff passed to the
 * merge and to the dirty-data cleanup. The cloud field is assigned at the start of each sync, and
 * the database helpers rely on it being set. An ongoing notification is shown while the sync runs
 * and cancelled before each later return.
 */
package com.obbemex.cloud.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obbemex.cloud.CloudModel;
import com.obbemex.cloud.SyncException;
import com.obbemex.cloud.activity.CloudSettingActivity;
import com.obbemex.cloud.iabstract.AbstractCloud;
import com.obbemex.cloud.iabstract.AbstractCloudEngine;
import com.obbemex.language.AndroidVersion;
import com.obbemex.model.DataObject;
import com.obbemex.model.DataObjectManager;
import com.obbemex.passwalletfree.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class CloudSyncAdapter extends AbstractThreadedSyncAdapter {
	    /**
	     * Account user data key holding the last successful sync time in milliseconds as a decimal
	     * string; SyncService reads and writes the same key.
	     */
	    public static final String SYNC_MARKER_KEY = "com.obbemex.cloud.sync.marker";
	   
	    private CloudModel cloudModel;
	    /**
	     * Assigned in onPerformSync before updateDatabase or createDatabase is called; both
	     * helpers use it to upload.
	     */
	    private AbstractCloud cloud = null;
	    private final AccountManager mAccountManager;
	    private final Context mContext;
		/**
		 * The progress notification and the setup notification use different ids, so cancelling
		 * one leaves the other in place.
		 */
		private final int mNotificationId = 9999;
		public final static int mNotificationSetupId = 9998;
	    
	    public CloudSyncAdapter(Context context, boolean autoInitialize) {
	        super(context, autoInitialize);
	        mContext = context;
	        mAccountManager = AccountManager.get(context);
	    }

	    @Override
	    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
	    	log("Perform Sync Requested");
	    	
	    	byte[] fileEncoded = null;
	    	boolean isDatabaseExist = true;
	    	int count = 0;
	    	boolean isValid = true;
	    	
	    	// Rebuilt on every sync so a changed cloud type or setup is picked up.
	    	cloudModel = new CloudModel(mContext);
	    	
	    	// No cloud is configured: return before any notification is shown or the marker is
	    	// touched.
	    	if(cloudModel.getCloudType() == CloudModel.NONE)
	    		return;
	    		
    		cloud = cloudModel.getCloud();
    		
    		if(!cloud.isSetup()) {
    			showSetupNotCompletedNotification();
    			return;
    		}
    		
    		showNotification(SyncConstants.CONTENT_AUTHORITY);
	    		
    		long lastSync = getServerSyncMarker(account);
    		log("LastSync " + lastSync);
    		
    		// Moves the cutoff back by SYNC_BUFFER (600,000 ms). For example, a marker of
    		// 1,000,000 becomes 400,000, while a marker of 500,000 stays as it is, because
    		// subtracting would make it negative.
    		if(lastSync > 0) {
    			if(lastSync-SyncConstants.SYNC_BUFFER > 0)
					lastSync -= SyncConstants.SYNC_BUFFER;
    		}
    		
        	try {
        		fileEncoded = cloud.downloadFile(AbstractCloudEngine.MY_DATABASE);
			} catch(SyncException e) {
				// A missing remote file is not an error here; it sends the code below to
				// createDatabase instead of a merge.
				if(e.getError() == SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR) {
		    		e.printStackTrace();
		    		isDatabaseExist = false;
		    	} else if(e.getError() == SyncException.ERROR_TYPE.AUTHENTICATION_ERROR) {
		    		e.printStackTrace();
		    		cloud.reset();
		    		startActivity();
		    		cancelNotification();
		    		return;
		    	} else {
		    		// Any other sync error clears isValid, so the marker is not advanced and no
		    		// broadcast is sent.
		    		isValid = false;
		    	}
			} catch (Exception e) {
				e.printStackTrace();
				// Counting an I/O exception reports a failed sync to the framework's sync manager.
				syncResult.stats.numIoExceptions++;
				cancelNotification();
				return;
			}
	    
        	try {
		    	if(isDatabaseExist)
		    		count = updateDatabase(lastSync, fileEncoded);
		    	else {
		    		// The marker is reset to 0 first, so if createDatabase fails the next sync
		    		// starts with a zero cutoff. If it succeeds, the marker is set to the current
		    		// time below.
		    		setServerSyncMarker(account, 0);
		    		createDatabase();
		    	}
			} catch (Exception e) {
				isValid = false;
				syncResult.stats.numIoExceptions++;
				e.printStackTrace();
			}
        	
        	if(isValid) {
        		// The marker is advanced only when download, merge and upload all succeed. On the
        		// create path count stays 0, so no cleanup and no broadcast happen.
        		setServerSyncMarker(account, System.currentTimeMillis());
		    	
		    	if(count > 0) {
		    		DataObjectManager.cleanDirtyData(lastSync);
		    		// The content authority string is used as the broadcast action to tell
		    		// listeners that local data changed.
		    		mContext.sendBroadcast(new Intent(SyncConstants.CONTENT_AUTHORITY));
		    	}
        	}
        	
        	cancelNotification();
    }
	    
	private void startActivity() {
		Intent i = new Intent(mContext, CloudSettingActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
	
	/**
	 * Static so other classes can remove the "setup not completed" prompt without holding an
	 * adapter.
	 */
	public static void cancelNotificationID(Context mContext) {
		NotificationManager nm = (NotificationManager)
				 mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(mNotificationSetupId);
	}
	    

	/**
	 * Decodes the downloaded bytes as UTF-8 JSON, applies local-to-server and then server-to-local
	 * updates to the same object, and adds up the changes. For example, 2 pushed plus 1 pulled
	 * gives 3, so the re-serialized JSON overwrites the remote file. With 0 changes nothing is
	 * uploaded.
	 */
	private int updateDatabase(long lastSync, byte[] fileEncoded) throws Exception {
		
		String data = null;
		
		// Both branches decode as UTF-8. Only the decoding call differs by API level.
		if(AndroidVersion.isApi8())
			data = new String(fileEncoded, "UTF8");
		else
			data = IOUtils.toString(fileEncoded, "UTF-8");
		
		DataObject dto = DataObject.fromJson(data);
		 int count = DataObjectManager.updateLocalToServer(dto, lastSync);
		 int count2 = DataObjectManager.updateServerToLocal(dto, lastSync);
		 
		 count += count2;
		 
		 data = DataObject.toJson(dto);
		
		if(count > 0)
			cloud.overwriteFile(AbstractCloudEngine.MY_DATABASE, data.getBytes("UTF-8"));

		return count;
	}

	/**
	 * Builds a DataObject from local storage and uploads its JSON as a new remote database file.
	 */
	private void createDatabase() throws IOException, Exception {
		DataObject dto = new DataObject();
		dto.load();
		String json = DataObject.toJson(dto);

		cloud.uploadFile(AbstractCloudEngine.MY_DATABASE, json.getBytes("UTF-8"), null);
	}
	
	private void showNotification(String tickertext) {
		
		NotificationManager nm = 
				(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.stat_notify_sync_anim0;
		CharSequence tickerText = null;
		long when = 0;
		Notification notification = new Notification(icon, tickerText, when);
		
		CharSequence contentTitle = mContext.getString(R.string.cloud_sync);
		CharSequence contentText = mContext.getString(R.string.cloud_sync_msg);
		PendingIntent contentIntent = createNotificationIntent();
		
		notification.when = System.currentTimeMillis();
		// The ongoing flag keeps the user from swiping the notification away while the sync runs.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		notification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
		nm.notify(mNotificationId, notification);
	}
	
	private void cancelNotification() {
		NotificationManager nm = 
				(NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(mNotificationId);
	}
	
	/**
	 * Tapping the progress notification sends an empty broadcast rather than opening a screen. The
	 * method is protected so a subclass can change it.
	 */
	protected PendingIntent createNotificationIntent() {
		int requestCode = 0;
		Intent intent = new Intent();
		int flags = 0;
		
		return PendingIntent.getBroadcast(mContext, requestCode, intent, flags);
	}
	
	protected void showSetupNotCompletedNotification() {
		NotificationManager nm = 
				(NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.app_icon;
		CharSequence tickerText = null;
		long when = 0;
		Notification notification = new Notification(icon, tickerText, when);
		
		CharSequence contentTitle = mContext.getString(com.obbemex.library.R.string.app_name);
		CharSequence contentText = mContext.getString(R.string.cloud_setup_not_completed);
		
		notification.when = System.currentTimeMillis();
		// Auto-cancel removes the prompt once it is tapped, and the tap opens
		// CloudSettingActivity.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// The PendingIntent to launch our activity if the user selects this notification
		Intent intent = new Intent(mContext, CloudSettingActivity.class);
		
		PendingIntent pIntent = PendingIntent.getActivity(mContext, mNotificationSetupId, intent, 0);
		
		notification.setLatestEventInfo(mContext, contentTitle, contentText, pIntent);
		nm.notify(mNotificationSetupId, notification);
	}

	private void log(String msg) {
		Log.d(CloudSyncAdapter.class.getPackage().toString(), msg);
	}

	private long getServerSyncMarker(Account account) {
        String markerString = mAccountManager.getUserData(account, SYNC_MARKER_KEY);
       
        // An absent or empty value means the account has never synced and gives 0. A non-numeric
        // value makes Long.parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(markerString))
            return Long.parseLong(markerString);
        
        return 0;
    }
    
    private void setServerSyncMarker(Account account, long marker) {
        mAccountManager.setUserData(account, SYNC_MARKER_KEY, Long.toString(marker));
    }
}
