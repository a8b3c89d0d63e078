/*
 * Exports the records of one Model.TYPE to CSV in the background through
 * CSVImportExportUtil.export, writing to its DB_EXPORTS target behind a non-cancelable progress
 * dialog. doInBackground reduces the outcome to three cases, and onPostExecute reports each one. A
 * true result gives a success toast. An exception sets isException and gives a no-data toast. A
 * plain false result gives a notice dialog.
 */
package com.obbemex.ui.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obbemex.model.Model;
import com.obbemex.passwalletfree.R;
import com.obbemex.passwalletfree.backup.CSVImportExportUtil;
import com.obbemex.ui.utils.AlertDialogUtils;

public class ExportDataAsyncTask extends AsyncTask<Void, Void, Boolean>
{
	private Context myCtx;
	private ProgressDialog pDialog;
	private Model.TYPE type;
	/**
	 * This flag is set on the worker thread and read in onPostExecute; AsyncTask runs
	 * onPostExecute after doInBackground returns, so the value set there is the one read.
	 */
	private boolean isException;
	
	public ExportDataAsyncTask(Context ctx, Model.TYPE type) {
		this.myCtx = ctx;
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = new ProgressDialog(myCtx);
		pDialog.setCancelable(false);
		pDialog.setMessage(myCtx.getString(R.string.export_data_running));
		pDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean b = false;
		
		try {
			if (CSVImportExportUtil.export(type, 
					CSVImportExportUtil.DB_EXPORTS, 
					true, myCtx)) {
				b = true;
			}else {
				b = false;
				isException = false;
			}
		} catch (Exception e) {
			isException = true;
		}
		return b;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (pDialog != null)
			pDialog.dismiss();
		if(result){
			Toast.makeText(myCtx, myCtx.getString(R.string.data_exported_to_directory), Toast.LENGTH_SHORT).show();
		}else{
			if (isException) {
				Toast.makeText(myCtx, myCtx.getString(R.string.no_data_exported), Toast.LENGTH_SHORT).show();
			}else {
				AlertDialogUtils.showNoticeDialog(myCtx, 
						myCtx.getString(R.string.data_exported_failed));
			}
			
		}
		
	}

}
