/*
 * Runs BackupUtils.backup() off the UI thread behind a non-cancelable progress dialog, then
 * reports success or failure in a toast. onPreExecute creates the dialog on the UI thread,
 * doInBackground returns the backup result, and onPostExecute, back on the UI thread, shows the
 * message and dismisses the dialog. The context must be able to host a dialog window, such as an
 * Activity.
 */
package com.obbemex.ui.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obbemex.passwalletfree.R;
import com.obbemex.passwalletfree.backup.BackupUtils;
import com.obbemex.ui.utils.ToastUtils;

public class BackupDataAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private ProgressDialog pDialog;
	private Context myCtx;

	public BackupDataAsyncTask(Context ctx){
		this.myCtx=ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(myCtx);
		pDialog.setCancelable(false);
		pDialog.setMessage(myCtx
				.getString(R.string.sp_backup_data_running));
		pDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean success = false;
		if (BackupUtils.backup()) {
			success = true;
		}else {
			success = false;
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			ToastUtils.toast(myCtx, R.string.sp_data_backup_successful, true);
		} else {
			Toast.makeText(myCtx, R.string.sp_data_backup_failure, Toast.LENGTH_LONG).show();
		}
		if (pDialog != null)
			pDialog.dismiss();
	}
}
