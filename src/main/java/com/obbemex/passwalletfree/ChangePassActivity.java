/*
 * Hosts a PasswordDialog fragment in change-password mode with a length range of 4 to 12. When the
 * dialog calls setPassword, the new password is either saved to the stored system object before
 * the activity closes, or passed to RecoverSetup. It goes to RecoverSetup when the launching
 * intent set "bundle_flag_from_preactivity" to true, which onResume reads.
 */
package com.obbemex.passwalletfree;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.SystemObject;
import com.obbemex.passwalletfree.pininput.MyApplication;
import com.obbemex.passwalletfree.pininput.PasswordDialog;
import com.obbemex.ui.utils.ToastUtils;

public class ChangePassActivity extends AppCompatActivity implements PasswordDialog.OnSetPassword{
	
	public final String PASS="pass";
	public final int MIN=4,MAX=12;
	private Bundle retriveData;
	private Boolean isFromLoginActivity=false;
	
	@Override
	protected void onCreate(Bundle bundles) {
		super.onCreate(bundles);
		setContentView(R.layout.password_full);
		
		ActionBar mActionbar =getSupportActionBar();
		if(mActionbar!=null){
			mActionbar.hide();
		}

		FragmentManager fm = getSupportFragmentManager();

		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it under tag PASS, so adding it again would stack a second copy.
		if (bundles == null) {
			
			Fragment mFragment = PasswordDialog.newInstance(PasswordDialog.MODE.CHANGE_PASS, MIN, MAX);
			fm.beginTransaction().add(R.id.container, mFragment, PASS).commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		isFromPreActivityCheck();
	}
	
	private void isFromPreActivityCheck(){
		
		retriveData = getIntent().getExtras();
		if(retriveData!=null){
			// getBoolean returns false when the key is missing, which selects the save path.
			isFromLoginActivity = retriveData.getBoolean("bundle_flag_from_preactivity");
		}
		
	}

	@Override
	public void setPassword(PasswordDialog dialog, String pass) {
		
		if(isFromLoginActivity){
			recoverySetup(pass);
		}else {
			saveAndBackToSettings(pass);
		}

	}

	private void saveAndBackToSettings(String pass){
		SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
		sysObj.setPass(pass);

		// When the update fails, nothing happens: no toast is shown and the activity stays open.
		Boolean isUpdateDone = sysObj.update();

		if(isUpdateDone){
			ToastUtils.toast(this,R.string.master_key_changed_successfully,false);
			backToSettings();
		}

	}


	private void recoverySetup(String pass){

		Intent recoverSetup = new Intent(ChangePassActivity.this, RecoverSetup.class);
		recoverSetup.putExtra("bundle_pass_key", pass);
		// Clearing the task means that going back from RecoverSetup does not return here; finish
		// also ends this activity.
		recoverSetup.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(recoverSetup);
		finish();

	}

	@Override
	public void onDismiss() {
		
	}
	
	
	@Override
	protected void onPause() {
		// Stamps the application's mLastPause with the time each time this activity pauses.
		super.onPause();
		((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
	
	}


	@Override
	public void onRecover(PasswordDialog dialog) {

	}

	/**
	 * Stamps mLastPause again and then finishes, returning to whatever activity started this one.
	 */
	private void backToSettings(){
		((MyApplication)getApplication()).mLastPause = System.currentTimeMillis();
		finish();
	}
}
