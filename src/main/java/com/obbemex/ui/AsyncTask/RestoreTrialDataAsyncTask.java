/*
 * Restores data from a trial backup in the background, then marks the trial backup as consumed and
 * moves the user on to MainActivityTab. The flow matches a plain restore, except that a successful
 * restore renames the file at DB_TRIAL_PATH to DB_TRIAL_DONE_PATH. onPostExecute leaves the
 * current screen in every case. The Context passed in must be an AppCompatActivity, since it is
 * cast to one to unlock orientation and to finish it.
 */
package com.obbemex.ui.AsyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.obbemex.model.DataObject;
import com.obbemex.passwalletfree.MainActivityTab;
import com.obbemex.passwalletfree.R;
import com.obbemex.passwalletfree.backup.BackupUtils;
import com.obbemex.ui.utils.OrientationUtils;

import java.io.File;

public class RestoreTrialDataAsyncTask extends AsyncTask<DataObject, Void, Boolean> {
    private Context myCtx = null;
    private ProgressDialog pDialog;

    public RestoreTrialDataAsyncTask(Context ctx) {
        myCtx = ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(myCtx);
        pDialog.setCancelable(false);
        pDialog.setMessage(myCtx.getString(R.string.sp_restoring_data));
        pDialog.show();
    }

    @Override
    protected Boolean doInBackground(DataObject... params) {

        // Records whether runRestore finished without throwing, so the rename below happens only
        // after such a restore.
        boolean isRestoreDone = false;

        if (params != null) {
            DataObject dto = params[0];
            if (dto != null) {
                try {
                    BackupUtils.runRestore(dto);
                    isRestoreDone = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    isRestoreDone = false;
                }
            } else {
                return false;
            }

            if (isRestoreDone) {
                File trialBackup = new File(BackupUtils.DB_TRIAL_PATH);
                File trialBackupDone = new File(BackupUtils.DB_TRIAL_DONE_PATH);
                // Once the restore has succeeded, the task returns true whatever renameTo returns.
                trialBackup.renameTo(trialBackupDone);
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
            Toast.makeText(myCtx, myCtx.getString(R.string.sp_data_restored_successfully), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(myCtx, myCtx.getString(R.string.sp_data_restore_failure), Toast.LENGTH_LONG).show();
        }
        if (pDialog != null) {
            pDialog.dismiss();
        }
        // Navigation runs after success and failure alike, after the toast is shown and the dialog
        // is dismissed.
        mainScreenIntent();
    }

    // to MainActivityTab
    private void mainScreenIntent() {
        OrientationUtils.unlockOrientation((AppCompatActivity) myCtx);
        final Intent mIntent = new Intent(myCtx, MainActivityTab.class);
        myCtx.startActivity(mIntent);
        ((AppCompatActivity) myCtx).finish();
    }

}
