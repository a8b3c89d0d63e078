/*
 * Deletes stored data in the background and tells the user when it is done; the constructor flags
 * choose how far the reset goes. With isDeleteSystem, the system table is also deleted, the
 * preferences are cleared and the cloud model is reset. With isAttempt, a blocking alert is shown
 * afterwards, and it finishes the Activity. The one-argument constructor leaves both flags true.
 * When isAttempt is true the context must be an Activity, because onPostExecute and the dialog
 * callbacks cast it.
 */
package com.obbemex.ui.AsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.obbemex.cloud.CloudModel;
import com.obbemex.cloud.sync.SyncService;
import com.obbemex.database.DbAdapter;
import com.obbemex.passwalletfree.R;
import com.obbemex.passwalletfree.backup.BackupUtils;
import com.obbemex.ui.utils.OrientationUtils;
import com.obbemex.ui.utils.ToastUtils;

public class ClearDatabaseAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private Context myCtx;
	private ProgressDialog pDialog;
	private boolean isDeleteSystem = true;
	private boolean isAttempt = true;

	public ClearDatabaseAsyncTask(Context ctx) {
		this.myCtx = ctx;
	}

	public ClearDatabaseAsyncTask(Context ctx, boolean isDeleteSystem, boolean isAttempt) {
		this.myCtx = ctx;
		this.isDeleteSystem = isDeleteSystem;
		this.isAttempt = isAttempt;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(myCtx);
		pDialog.setCancelable(false);
		pDialog.setMessage(myCtx.getString(R.string.clear_database_is_running));
		pDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		DbAdapter dba = DbAdapter.getSingleInstance();
		// With isDeleteSystem a backup of the records and the system table is taken before
		// anything is deleted, but only if external storage is mounted. Otherwise the data goes
		// with no backup, and the backup result is never checked.
		if (isDeleteSystem && isSDCardMounted()) {
			BackupUtils.backup();
		}
		dba.deleteTables();		
		// The server sync marker is reset to 0 on both paths, so this happens whenever records are
		// deleted, not only on a full reset.
		SyncService.setServerSyncMarker(myCtx, 0L);

		if (isDeleteSystem) {
			dba.deleteSystemTable();
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(myCtx);
			// commit() blocks until the cleared preferences are written, which is acceptable here
			// because this runs on the worker thread.
			sp.edit().clear().commit();
			CloudModel cl = new CloudModel(myCtx);
			cl.setCloudModel(0);
		}
		// The result is always true, so onPostExecute shows the cleared toast whenever this method
		// returns normally.
		return true;
	}

	private boolean isSDCardMounted() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(result) { ToastUtils.toast(myCtx, R.string.sp_database_has_been_cleared, true);}
		
		if (pDialog != null)
			pDialog.dismiss();
		// Orientation is locked while the alert is up and unlocked in both the cancel and OK
		// handlers, so either way out restores rotation before the Activity finishes.
		if (isAttempt) {
			OrientationUtils.lockOrientation((Activity)myCtx);
			showAlertDialog();
		}
	}

	private void showAlertDialog() {
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(myCtx);
		aBuilder.setTitle(myCtx.getResources().getString(
				R.string.attempts_exceeded));
		aBuilder.setMessage(myCtx.getResources().getString(
				R.string.data_been_erased));
		aBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				OrientationUtils.unlockOrientation((Activity)myCtx);
				((Activity)myCtx).finish();
				dialog.dismiss();
			}
		});
		aBuilder.setPositiveButton(
				myCtx.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						OrientationUtils.unlockOrientation((Activity)myCtx);
						((Activity)myCtx).finish();
						dialog.dismiss();
					}
				});

		AlertDialog dialog = aBuilder.create();
		dialog.show();
	}
}
