/*
 * Runs the Google Drive sign-in as a screen that closes itself when done. It clears the engine's
 * stored credentials and shows the Google account picker. It then saves the chosen account name,
 * fetches a Drive OAuth token on a background task and saves that token as the engine's secret. If
 * Google needs user consent first, the consent screen is launched with REQUEST_TOKEN, and
 * isAuthActivityRun keeps the activity open until it returns, after which the token fetch is
 * retried. Cancelling, a non-OK result or a finished fetch closes the activity.
 */
package com.obbemex.cloud.googledrive;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.obbemex.cloud.ui.MyProgressDialog;
import com.obbemex.passwalletfree.MyApplicationMain;
import com.obbemex.passwalletfree.R;

import java.io.IOException;

public class GDriveAuthenticationActivity extends AppCompatActivity
{
	private GDriveEngine engine;
	/**
	 * Set when a consent screen has been launched; onPostExecute reads it to decide whether to
	 * finish, and it is cleared when REQUEST_TOKEN returns.
	 */
	private boolean isAuthActivityRun = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		engine = new GDriveEngine(this);		
		// Old credentials are dropped before a new account is chosen, so a cancelled flow leaves
		// the engine with none.
		engine.clearKeys();		
		chooseAccount();
	}
		
	public void chooseAccount() {
        try {
            // Only accounts of type com.google are listed.
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
            startActivityForResult(intent, GDriveEngine.CHOOSE_ACCOUNT);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.gdrive_activity_not_found), Toast.LENGTH_LONG).show();
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case GDriveEngine.CHOOSE_ACCOUNT:
                if (resultCode == RESULT_OK) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    engine.storeKey(accountName);
                    GoogleAccountManager gam = new GoogleAccountManager(this);
                    getAndUseAuthTokenInAsyncTask(gam.getAccountByName(accountName));
                    Log.d("SiteTrack", "CHOOSE_ACCOUNT");
                }
                else {
                    finish();
                }
                break;
            case GDriveEngine.REQUEST_TOKEN:
                // Cleared before the retry so that the retried fetch's onPostExecute can finish
                // the activity.
                isAuthActivityRun = false;
                if(resultCode == RESULT_OK) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    engine.storeKey(accountName);
                    GoogleAccountManager gam = new GoogleAccountManager(this);
                    getAndUseAuthTokenInAsyncTask(gam.getAccountByName(accountName));
                    Log.d("SiteTrack", "REQUEST_TOKEN");
                }else {
                    finish();
                }
                break;
		}
	}

	private void getAndUseAuthTokenInAsyncTask(final Account account) {
		AsyncTask<Account, String, String> task = new AsyncTask<Account, String, String>()
		{
            // Inside the cancel listener, this would be the listener, so the task keeps a
            // reference to itself for cancel(true).
            AsyncTask<Account, String, String> me = this;
            MyProgressDialog progressDlg;
			@Override
			protected void onPreExecute() {
				progressDlg = MyProgressDialog.show(GDriveAuthenticationActivity.this,
						getString(R.string.cloud_validation_msg),
						getString(R.string.cloud_validation_msg), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        progressDlg.dismiss();
                        me.cancel(true);
                        finish();
                    }
                });
			}

			@Override
			protected String doInBackground(Account... params) {
				// Runs off the main thread because getToken blocks on the network; a null token is
				// not stored.
				String authToken = getAccessToken(params[0]);
				if (authToken != null) {
					engine.storeSecret(authToken);
				}
				return authToken;
			}

			@Override
			protected void onPostExecute(String result) {
				if (progressDlg != null)
					progressDlg.dismiss();
				// If a consent screen was started, the activity stays open to receive request code
				// REQUEST_TOKEN.
				if(!isAuthActivityRun) {
					finish();
				}
			}
		};
		task.execute(account);
	}

	private String getAccessToken(Account account) {
        String accessToken = null;

        try {
            accessToken = GoogleAuthUtil.getToken(this, account.name, "oauth2:https://www.googleapis.com/auth/drive");

        } catch (UserRecoverableAuthException e) {
            // The consent screen is launched from the worker thread, and the flag set next stops
            // onPostExecute from finishing before REQUEST_TOKEN arrives; null is returned for now.
            startActivityForResult(e.getIntent(), GDriveEngine.REQUEST_TOKEN);
            isAuthActivityRun = true;
            e.printStackTrace();

        } catch (GoogleAuthException e) {
            // Other auth and network errors yield null, so the activity finishes without a stored
            // token.
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return accessToken;
    }

	protected void startMainPage() {		
	}

	@Override
	protected void onPause() {		
		super.onPause();
		MyApplicationMain myApp = (MyApplicationMain)getApplication();
		// Records in the application object the time this screen was left.
		myApp.mLastPause = System.currentTimeMillis();
	}
}
