/*
 * Recovers the master key by checking the answer to the stored hint question. The system record is
 * loaded once in onCreate and its question is shown on each resume. A case-insensitive match
 * against the stored hint answer opens a dialog showing the stored pass, with a button that leads
 * to login; a wrong answer only shows a toast. startMainPage finishes in stealth mode and
 * otherwise restarts at login in a new task.
 */
package com.obbemex.passwalletfree;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.SystemObject;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.ui.utils.ToastUtils;

public class MasterKeyRecovery extends AutoLogoutActivity implements View.OnClickListener{
	
	private EditText tvQuestion;
	private EditText etAnswer;
	private Button saveAndContinue;
	private String hintQuestion;
	private SystemObject sysObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master_key_recovery);
		ActionBar mActionbar = getSupportActionBar();
		mActionbar.hide(); 
		tvQuestion = (EditText)findViewById(R.id.spinner_secret_ques_2);
		etAnswer = (EditText)findViewById(R.id.et_secret_answer_2);
		saveAndContinue = (Button)findViewById(R.id.save_and_continus_2);
		saveAndContinue.setOnClickListener(this);
		// Read once, so changes to the system record are not seen until the activity is recreated.
		sysObj =DbAdapter.getSingleInstance().getSystemObject();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Forces the keyboard open and reloads the question into the field on every resume.
		showKeyboard();
		getHintQuestionSetup();
	}
	
	
	
	private void getHintQuestionSetup(){
		hintQuestion = sysObj.getHintQuestion();
		tvQuestion.setText(hintQuestion);
		
	}

	
	private void showKeyboard() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.save_and_continus_2:
			compareAnswer();
			break;
		}
		
	}
	
	private void compareAnswer(){
		String hintAnswer = sysObj.getHintAns();
		String userAnswer = etAnswer.getText().toString();
		
		// equalsIgnoreCase returns false for a null hint answer, so that case shows the error
		// toast; whitespace is not trimmed, so "Blue " does not match "blue".
		if(userAnswer.equalsIgnoreCase(hintAnswer))
			showMasterKey(sysObj.getPass());
		else ToastUtils.toastWithString(MasterKeyRecovery.this, getString(R.string.incorrect_hint_answer), false);
			
	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	//showing master key
	private void showMasterKey(String pass){
		AlertDialog.Builder recoveredDialog = new AlertDialog.Builder(this);
		recoveredDialog.setTitle(getString(R.string.master_key_recovered));
		recoveredDialog.setMessage(getString(R.string.your_master_key_is)+ "\t" +pass);
		recoveredDialog.setPositiveButton(getString(R.string.log_in_here),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getToLoginPage();	
					}
				});
		recoveredDialog.create().show();
	}

	protected void getToLoginPage(){
		Intent login = new Intent(this, LoginActivity.class);
		// Clearing the task means back from login cannot return to this screen.
		login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(login);
		finish();
	}

	@Override
    protected void startMainPage() {
    	AutoLogoutActivity.killAllThePendingScreen(this);
    	Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this)
    							 .getBoolean("sp_key_stealth_mode", false);
		
    	// Stealth mode only finishes; otherwise the activity finishes after starting login in a
    	// fresh task.
    	if (isStealthMode) finish(); 		
		else {
			startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
			finish();
		}
	}

}
