/*
 * Imports records of one Model.TYPE from a CSV file in the background through
 * CSVImportExportUtil.importData, behind a non-cancelable progress dialog, then reports the
 * outcome. The constructor fixes the context, the type, the file and whether the file begins with
 * a header row. onPreExecute resets isException, doInBackground records the result and any
 * exception message, and onPostExecute shows a success toast or a failure notice that includes
 * that message.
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

import java.io.File;

public class ImportDataAsyncTask extends
		AsyncTask<Void, Void, Boolean> {

	private ProgressDialog pDialog;
	private Context myCtx;
	private boolean isHeaderPrinted;
	private File mImportFile;
	private Model.TYPE mMolelType;
	private boolean isException;
	private String exceptionMessage = "";
	
	public ImportDataAsyncTask(Context ctx, 
			Model.TYPE type, 
			File file, 
			Boolean isHeaderPrinted) {
		this.myCtx = ctx;
		this.mMolelType = type;
		this.mImportFile = file;
		// Passing a null Boolean here throws NullPointerException on unboxing, because the field
		// is a primitive boolean.
		this.isHeaderPrinted = isHeaderPrinted;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		isException = false;
		pDialog = new ProgressDialog(myCtx);
		pDialog.setCancelable(false);
		pDialog.setMessage(myCtx
				.getString(R.string.sp_import_data_runing));
		pDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean b = false;
		try {
			if (CSVImportExportUtil.importData(myCtx,
					mMolelType,
					mImportFile,
					isHeaderPrinted)) {
				b = true;
			}else {
				b = false;
				isException = false;
			}
		} catch (Exception e) {
			isException = true;
			// getMessage() can be null; in that case string concatenation makes the failure notice
			// end with the text "null" after the line break.
			exceptionMessage = e.getMessage();
			e.printStackTrace();
		}
		return b;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (pDialog != null)
			pDialog.dismiss();
		if (result) {
			Toast.makeText(myCtx,
					myCtx.getString(R.string.data_imported_successfully), Toast.LENGTH_SHORT).show();
		} else {
			if (isException) {
				AlertDialogUtils.showNoticeDialog(myCtx, 
						myCtx.getString(R.string.data_imported_failed) + "\n" + exceptionMessage);
			}else {
				AlertDialogUtils.showNoticeDialog(myCtx, 
						myCtx.getString(R.string.data_imported_failed));
			}
		}
	}
}
