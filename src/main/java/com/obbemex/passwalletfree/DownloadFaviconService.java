/*
 * Handles each incoming intent on the service's worker thread. It first backs up the database to
 * the trial path when the build is not pro and an SD card is mounted. It then gathers website and
 * membership URLs from DbAdapter into one list and starts a separate DownloadFaviconAsyncTask for
 * each URL.
 */
package com.obbemex.passwalletfree;

import android.app.IntentService;
import android.content.Intent;

import com.obbemex.database.DbAdapter;
import com.obbemex.passwalletfree.backup.BackupUtils;
import com.obbemex.settings.Constants;
import com.obbemex.ui.AsyncTask.DownloadFaviconAsyncTask;
import com.obbemex.ui.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadFaviconService extends IntentService {

    public DownloadFaviconService() {
        super("DownloadFaviconService");
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (!Constants.isPro()) {
			trialDataBackup();
		}
		
		List<String> webList = new ArrayList<String>();
		List<String> membList = new ArrayList<String>();
		
		webList  = DbAdapter.getSingleInstance().fetchWebsiteUrls("website", "web_url");
		
		// An empty result is replaced with a fresh ArrayList before membership URLs are appended
		// to it.
		if (webList.isEmpty()) {
			webList = new ArrayList<String>();
		}
		
		membList = DbAdapter.getSingleInstance().fetchWebsiteUrls("membership", "memb_url");
		
		// Membership URLs go after the website URLs and duplicates are kept, so a URL stored in
		// both tables is fetched twice.
		if (membList.size() > 0) {
			for (int i = 0; i < membList.size(); i++) {
				String _url = membList.get(i);
				webList.add(_url);
			}
		}
		
		// Download favicon.
		 if (webList.size() > 0) {
			 // Each URL gets its own task instance, since one AsyncTask can only be executed once.
			 for (int i = 0; i < webList.size(); i++) {
				 DownloadFaviconAsyncTask mTask = new DownloadFaviconAsyncTask();
				 mTask.execute(webList.get(i));
			 }
		 }
		
		
	}
	
	private void trialDataBackup() {
		
		// Without a mounted SD card the backup is skipped with no error.
		if (MyUtils.isSDCardMounted()) {
			BackupUtils.backupTo(BackupUtils.DB_TRIAL_PATH);
		}
		
	}
}
