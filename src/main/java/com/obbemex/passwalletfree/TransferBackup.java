/*
 * Checks on launch for a backup left by the trial version and offers to move its data into the
 * current database. backup locks orientation and reads the backup file. With no data it goes
 * straight to the main tab screen; otherwise a dialog offers to recover or to start fresh.
 * Recovery first checks that the backup's master key matches the current one, then prompts for the
 * key until it matches or the user gives up. On a match it hands the data to
 * RestoreTrialDataAsyncTask, and mainScreenIntent unlocks orientation and replaces this screen
 * with MainActivityTab.
 */
package com.obbemex.passwalletfree;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;

import com.obbemex.cloud.utils.Utils;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DataObject;
import com.obbemex.model.SystemObject;
import com.obbemex.passwalletfree.backup.BackupUtils;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.passwalletfree.pininput.HoloActivity;
import com.obbemex.passwalletfree.pininput.HoloPasswordDialog;
import com.obbemex.ui.AsyncTask.RestoreTrialDataAsyncTask;
import com.obbemex.ui.utils.OrientationUtils;

import java.io.File;

public class TransferBackup extends HoloActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trial_version_expired);
		
		ActionBar mActionbar = getSupportActionBar();
		if ( mActionbar != null ) {
			mActionbar.hide();
		}
		
		backup();
	}
	
	private void backup() {
		OrientationUtils.lockOrientation(TransferBackup.this);
		// A null result means no readable trial backup, so the user goes straight to the main
		// screen.
		DataObject dataObject = BackupUtils.restore(new File(BackupUtils.DB_TRIAL_PATH));
		
		if ( dataObject != null ) {
			askToRecover(dataObject);
		} else {
			mainScreenIntent();
		}
	}
	
	private void askToRecover(final DataObject dataObject) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setIcon(R.drawable.ic_dialog_alert_dark);
		dialogBuilder.setTitle(R.string.trial_data_exists_title);
		dialogBuilder.setMessage(R.string.trial_data_exists_msg);
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mainScreenIntent();
			}
		});
		
		dialogBuilder.setPositiveButton(R.string.btn_recover, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				conformMasterKey(dataObject);
			}
		});
		
		dialogBuilder.setNegativeButton(R.string.btn_create_new_database, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mainScreenIntent();
			}
		});
		
		dialogBuilder.create().show();
	}
	
	private void conformMasterKey(final DataObject dto) {
		final SystemObject system = dto.getSystem();
		// Compares the backup's stored key with the current database's key, so no prompt appears
		// when both already match.
		String pass = DbAdapter.getSingleInstance().getSystemObject().getPass();
		if ( system.isPasswordMatch(pass) ) {
			runRestore(dto);
		} else {
			Dialog dialog = 
				Utils.DialogHelper.createDialog(TransferBackup.this, R.string.cloud_incorrect_key
					, R.string.not_match_trial_master_key_msg, R.string.cloud_reenter_key, R.string.cloud_create_new, new Utils.DialogHelper.OnButtonClick() {
				
				@Override
				public void onPositiveButtonClick(DialogInterface dialog) {
					HoloPasswordDialog pDialog = HoloPasswordDialog.newInstance(HoloPasswordDialog.MODE.VERIFY_MODE, 4, 16);
					FragmentManager fm = getSupportFragmentManager();
					// Removes any earlier dialog tagged "pass_dialog" so a retry does not stack a
					// second copy.
					Fragment fragment = fm.findFragmentByTag("pass_dialog");
					if ( fragment != null ) {
						fm.beginTransaction().remove(fragment).commit();
					}
					pDialog.setResultListener(new HoloPasswordDialog.OnSetPassword() {
						
						@Override
						public void onDismiss() {
							mainScreenIntent();
						}
						
						@Override
						public void setPassword(HoloPasswordDialog dialog, String result) {
							if ( system.isPasswordMatch(result) ) {
								dialog.dismiss();
								runRestore(dto);
							} else {
								dialog.dismiss();
								// A wrong entry goes back through conformMasterKey, which shows
								// the mismatch dialog again, so the user can retry any number of
								// times.
								conformMasterKey(dto);
							}
						}
					});
					pDialog.show(getSupportFragmentManager(), "pass_dialog");
				}
				
				@Override
				public void onNegativeButtonClick(DialogInterface dialog) {
					mainScreenIntent();
				}
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling goes through onBackPressed, which also calls mainScreenIntent.
					onBackPressed();
				}

			});
			dialog.show();
		}
	}
	
	protected void runRestore(DataObject dto) {
		new RestoreTrialDataAsyncTask(TransferBackup.this).execute(dto);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the user is still sent on to the main screen.
		mainScreenIntent();
	}
	
	private void mainScreenIntent() {
		// Releases the lock taken in backup before the main screen starts.
		OrientationUtils.unlockOrientation(TransferBackup.this);
		
		Intent mIntent = new Intent(this, MainActivityTab.class);
		startActivity(mIntent);
		finish();
	}

	@Override
	protected void startMainPage() {
		AutoLogoutActivity.killAllThePendingScreen(this);
		SharedPreferences sp = 
			PreferenceManager.getDefaultSharedPreferences(this);
		// In stealth mode the activity only finishes; otherwise LoginActivity starts in a fresh
		// task that replaces the old one.
		Boolean isStealthMode = sp.getBoolean("sp_key_stealth_mode", false);
		if ( isStealthMode ) {
			finish();
		} else {
			startActivity( new Intent(this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			finish();
		}
	}

}
