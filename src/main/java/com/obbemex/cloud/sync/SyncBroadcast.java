/*
 * Starts syncs in response to two broadcasts, only once the cloud is set up. The home action (free
 * or pro name, chosen by Constants.isPro) requests a sync after one second if the app's process is
 * not in the foreground. Screen-off requests a sync at once if the process is in the foreground.
 */
package com.obbemex.cloud.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.obbemex.cloud.CloudModel;
import com.obbemex.settings.Constants;

public class SyncBroadcast extends BroadcastReceiver {
	
	/**
	 * Created with no looper argument, so runnables run on the thread that created the receiver.
	 */
	private Handler handler = new Handler();

	@Override
	public void onReceive(final Context mContext, Intent intent) {
		
		final CloudModel model = new CloudModel(mContext);
		
		if(!model.getCloud().isSetup())
			return;
		
		if(intent.getAction().equals(Constants.isPro() ? "com.package.ACTION_HOME.PRO" : "com.package.ACTION_HOME")) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!SyncUtils.isProcessOnForeground(mContext,
							Constants.isPro() ? SyncConstants.PROCESS_NAME_PRO : SyncConstants.PROCESS_NAME))
						SyncService.requestSync();
				}
			}, 1000);
		} else if(intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(SyncUtils.isProcessOnForeground(mContext,
							Constants.isPro() ? SyncConstants.PROCESS_NAME_PRO : SyncConstants.PROCESS_NAME))
						SyncService.requestSync();
				}
			});
		}
    }
}
