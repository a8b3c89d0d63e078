/*
 * Blocks use of the app once the trial has ended with a dialog that cannot be passed except by
 * leaving. The dialog is rebuilt on every resume, and its only button opens the store page for
 * another package. Back or cancel closes the activity.
 */
package com.obbemex.passwalletfree;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.passwalletfree.pininput.MyApplication;

public class TrialExpired extends AutoLogoutActivity 
	 	implements DialogInterface.OnKeyListener, DialogInterface.OnCancelListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trial_version_expired);
		
		ActionBar mActionbar = getSupportActionBar();
		if ( mActionbar != null ) {
			mActionbar.hide();
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen builds and shows a new dialog.
		alertDialogSetup();
	}
	
	
	private void alertDialogSetup() {
		AlertDialog.Builder expiredDialog = new AlertDialog.Builder(this);
		expiredDialog.setIcon(R.drawable.app_icon);
		// The title is the literal number 30 followed by the localized expired title text.
		expiredDialog.setTitle(String.valueOf(30) + getString(R.string.dialog_expired_title));
		expiredDialog.setMessage(getString(R.string.dialog_expired_msg));
		expiredDialog.setPositiveButton(getString(R.string.dialog_expired_btn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				intentToAppStore();
			}
		});
		expiredDialog.setOnKeyListener(this);
		expiredDialog.setOnCancelListener(this);
		expiredDialog.create().show();
	}
	
	
	protected void intentToAppStore() {
		try {
			// Any failure to open the store page is only printed, and the dialog remains.
			StoreManager.startProductPage(this, "com.obbemex.passwordlockerpro");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void startMainPage() {
		AutoLogoutActivity.killAllThePendingScreen(this);
		SharedPreferences sp = 
			PreferenceManager.getDefaultSharedPreferences(this);
		Boolean isStealthMode = sp.getBoolean("sp_key_stealth_mode", false);
		if ( isStealthMode ) {
			finish();
		} else {
			startActivity( new Intent(this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			finish();
		}
	}


	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			// Back inside the dialog ends the activity and records the current time in the
			// application's mLastPause.
			finish();
			((MyApplication) getApplicationContext()).mLastPause = System.currentTimeMillis();
		}
		// Returning false leaves the key to the dialog's default handling as well.
		return false;
	}
	
	
	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		// Dismisses the cancelled dialog and ends the activity.
		finish();
	}
}
