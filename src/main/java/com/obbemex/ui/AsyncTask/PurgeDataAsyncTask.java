/*
 * Deletes backup files off the UI thread behind a non-cancelable progress dialog, then reports the
 * outcome in a long toast. onPreExecute shows the dialog. doInBackground lists backups through
 * BackupUtils and asks it to purge them, passing the first execute argument as the days value.
 * onPostExecute picks the message and dismisses the dialog.
 */
package com.obbemex.ui.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obbemex.passwalletfree.R;
import com.obbemex.passwalletfree.backup.BackupUtils;

import java.io.File;

public class PurgeDataAsyncTask extends AsyncTask<Integer, Void, Boolean> {

    private Context myCtx = null;
    private ProgressDialog pDialog;

    public PurgeDataAsyncTask(Context ctx) {
        myCtx = ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pDialog = new ProgressDialog(myCtx);
        pDialog.setCancelable(false);
        pDialog.show();

    }

    @Override
    protected Boolean doInBackground(Integer... daysBack) {

        File[] mFiles = BackupUtils.getBackupFiles();
        if (mFiles.length != 0) {
            // Success means purgeData returned more than zero; a zero result, like an empty backup
            // list, selects the "no data" toast. Only daysBack[0] is read, so execute must be
            // given at least one Integer.
            if (BackupUtils.purgeData(mFiles, daysBack[0]) > 0) {
                return true;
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
            Toast.makeText(myCtx, myCtx.getString(R.string.sp_data_has_been_purged), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(myCtx, myCtx.getString(R.string.sp_no_data_for_purge), Toast.LENGTH_LONG).show();
        }

        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

}
