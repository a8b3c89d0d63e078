/*
 * Restores app data from a DataObject backup on a background thread behind a non-cancelable
 * "restoring" progress dialog. It then shows a success or failure toast and dismisses the dialog.
 * Only the first execute argument is used.
 */
package com.obbemex.ui.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obbemex.model.DataObject;
import com.obbemex.passwalletfree.R;
import com.obbemex.passwalletfree.backup.BackupUtils;

public class RestoreDataAsyncTask extends AsyncTask<DataObject, Void, Boolean> {

    private Context myCtx = null;
    private ProgressDialog pDialog;

    public RestoreDataAsyncTask(Context ctx) {
        myCtx = ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pDialog = new ProgressDialog(myCtx);
        pDialog.setCancelable(false);
        pDialog.setMessage(myCtx.getResources().getString(R.string.sp_restoring_data));
        pDialog.show();
    }

    @Override
    protected Boolean doInBackground(DataObject... params) {

        // A null argument array, a null first element, or any exception from
        // BackupUtils.runRestore all become false, which selects the failure toast; the exception
        // is printed, not rethrown.
        if (params != null) {

            DataObject dto = params[0];

            if (dto != null) {
                try {
                    BackupUtils.runRestore(dto);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            } else {
                return false;
            }

        } else {
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            Toast.makeText(myCtx, myCtx.getString(R.string.sp_data_restored_successfully), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(myCtx, myCtx.getString(R.string.sp_data_restore_failure), Toast.LENGTH_LONG).show();
        }

        // pDialog is assigned in onPreExecute, which runs before this method, so it is normally
        // set here.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

}
