package com.obbemex.passwalletfree;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.obbemex.cloud.utils.Eula;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.SystemObject;
import com.obbemex.passwalletfree.pininput.MyApplication;
import com.obbemex.passwalletfree.pininput.PasswordDialog;
import com.obbemex.settings.Constants;
import com.obbemex.ui.AsyncTask.ClearDatabaseAsyncTask;
import com.obbemex.ui.utils.LeftDaysValidator;
import com.obbemex.ui.utils.ToastUtils;

/**
 * Display: Login screen Steps: 1. Check if it's installing for first time then
 * 2. Display a dialog for master key
 * then check if it has been created.
 * Master key is up to 12 characters.
 *
 */
public class LoginActivity extends AppCompatActivity implements
		PasswordDialog.OnSetPassword {

	private SystemObject sysObj;

	private boolean isMasterkeyCreated = false;

	private int verifyCount = 0;
	private String key_verify_count = "key_verify_count";

	private String key_is_login_screen = "key_is_login_screen";

	private SharedPreferences sPref;

	public static final String LOGIN = "LOGIN";

	public static final int MIN = 4;
	public static final int MAX = 12;

	private static final String IS_SYNC = "is_sync";
	private boolean isSyncRun = false;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(IS_SYNC, isSyncRun);
		outState.putInt(key_verify_count, verifyCount);
		outState.putBoolean(key_is_login_screen, isMasterkeyCreated);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.password_full);
		sPref = PreferenceManager.getDefaultSharedPreferences(this);
		// wrong tries are kept across launches, so closing the app does not reset them
		verifyCount = sPref.getInt(key_verify_count, 0);

		if (bundle != null) {
			isSyncRun = bundle.getBoolean(IS_SYNC);
		}

		sysObj =  DbAdapter.getSingleInstance().getSystemObject();

		if (!Constants.isPro() && LeftDaysValidator.isOutOfTrialPeriod()) {
			showTrailExpiredScreen();
			return;
		}

		if (!isSyncRun) {
			isSyncRun = true;
		}

		// Checking if master key is entered;
		isMasterkeyCreated = sPref.getBoolean("key_login_screen", false);

		if (isMasterkeyCreated) {
			// Master key exists: ask for it
			showLoginDialog(bundle);
		} else if (!isMasterkeyCreated) {
			//if not yet then check the key from user create master key screen.
			//First, check if the user read the disclaimer.
			isUserAgree(sPref);
		}
	}

	private void isUserAgree(SharedPreferences sPref) {
		boolean mEula = sPref.getBoolean("key_eula", false);
		if (!mEula) {
			showEula(sPref);
		}else {
			changeMasterKeyDialog();
		}
	}

	private void showLoginDialog(Bundle bundles) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment mFragment = fm.findFragmentByTag(LOGIN);

		if (bundles == null) {
			mFragment = PasswordDialog.newInstance(PasswordDialog.MODE.VERIFY_MODE, MIN, MAX);
			fm.beginTransaction().add(R.id.container, mFragment, LOGIN)
					.commit();
		}
	}

	private void showEula(final SharedPreferences sPref) {
		Dialog dialog = Eula.showEula(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				changeMasterKeyDialog();
				sPref.edit().putBoolean("key_eula", true).commit();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		dialog.show();
	}

	/**
	 * update saved instance for the following:
	 * -- verified count
	 * -- master key created flag
	 * @param savedInstanceState
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		verifyCount = savedInstanceState.getInt(key_verify_count);
		isMasterkeyCreated = savedInstanceState.getBoolean(key_is_login_screen);
	}

	private void showTrailExpiredScreen() {
		((MyApplication) getApplication()).mLastPause = System.currentTimeMillis();
		startActivity(new Intent(this, TrialExpired.class));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 1. Start change mast key Activity. 2. Flag to identify where this
	 * activity is started.
	 *
	 */
	private void changeMasterKeyDialog() {

		Bundle flagFromPreActivity = new Bundle();
		flagFromPreActivity.putBoolean("bundle_flag_from_preactivity", true);

		Intent changePass = new Intent(this, ChangePassActivity.class);
		changePass.putExtras(flagFromPreActivity);
		startActivity(changePass);
		finish();
	}

	@Override
	public void setPassword(PasswordDialog dialog, String result) {
		String pass = sysObj.getPass();
		if (result.equals(pass)) {
			sPref.edit().remove(key_verify_count).commit();
			intentToMainActivity();
			dialog.dismiss();
		} else {
			verifyCount++;
			sPref.edit().putInt(key_verify_count, verifyCount).commit();
			if (verifyCount > 4) {
				dialog.showRecoverLink();
			}

			// if the user has activated self erase, preferences and database
			// are wiped after the configured number of failed attempts.
			int isSelfErase = Integer.valueOf(sysObj.getIsSelfErase());
			int numberOfAttempts = Integer.valueOf(sysObj.getNumAttempt());

			if (isSelfErase == 1 && verifyCount == numberOfAttempts) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				sp.edit().clear().commit();

				ClearDatabaseAsyncTask clearDatabaseAsyncTask =
						new ClearDatabaseAsyncTask(this);
				clearDatabaseAsyncTask.execute();

			}
			dialog.reset();
			ToastUtils.toast(this,
					R.string.toast_wrong_marster_key_entered, true);
		}
	}

	@Override
	public void onDismiss() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((MyApplication) getApplication()).mLastPause = System
				.currentTimeMillis();
	}

	/**
	 * 1. Go in Main Activity TAB. 2. Finish current Activity
	 */
	private void intentToMainActivity() {
		Intent intentPrefs = new Intent(this, MainActivityTab.class);
		intentPrefs.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentPrefs);
		finish();
	}

	/**
	 * 1. Go in Master Key Recovery Activity. 2. Finish current Activity
	 */
	@Override
	public void onRecover(PasswordDialog dialog) {
		Intent masterKeyRecovery = new Intent(this, MasterKeyRecovery.class);
		masterKeyRecovery.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(masterKeyRecovery);
		finish();
	}
}
