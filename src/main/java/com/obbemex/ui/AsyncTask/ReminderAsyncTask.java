/*
 * Runs the record expiry check in the background and, back on the UI thread, shows one alert
 * dialog per returned message. doInBackground fills alertList, and showAlertDialog reads it;
 * onPostExecute calls showAlertDialog only when the list is non-empty.
 */
package com.obbemex.ui.AsyncTask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.obbemex.passwalletfree.ExpiryDateReminder;
import com.obbemex.passwalletfree.R;

import java.util.ArrayList;

public class ReminderAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private Context myCtx = null;
    private ArrayList<String> alertList;

    public ReminderAsyncTask(Context ctx) {
        myCtx = ctx;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        ExpiryDateReminder reminder = new ExpiryDateReminder(myCtx);
        // alertList is a field so that the messages gathered here are still available to the
        // UI-thread step. It is read there without a null check, so the expiry check must return a
        // list.
        alertList = reminder.startRecordExpiryDateCheck();
        if (alertList.size() > 0) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            showAlertDialog();
        }
    }

    private void showAlertDialog() {

        // Each string gets its own dialog, so three expiring records open three stacked alerts,
        // each closed by its own OK button.
        for (String alertString : alertList) {
            AlertDialog.Builder builder = new AlertDialog.Builder(myCtx);
            builder.setTitle(myCtx.getResources().getString(R.string.record_expiring_soon));
            builder.setMessage(alertString);
            builder.setPositiveButton(myCtx.getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
