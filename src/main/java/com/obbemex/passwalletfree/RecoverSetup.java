/*
 * Collects a secret question and answer for master key recovery and saves them in one of two
 * modes, chosen by whether the starting intent carries extras. With extras it is first-time setup:
 * the passed pass key, the question and answer, a 30-day trial window and default settings from
 * Constants go into a new SystemObject. It then adds sample records and opens the backup transfer
 * screen or the main screen. Without extras it edits the stored question and answer and then
 * finishes. The question comes either from a resource list shown in a dialog or from a second
 * dialog for a custom question, whose fields the validation methods read.
 */
package com.obbemex.passwalletfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.SystemObject;
import com.obbemex.passwalletfree.backup.BackupUtils;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.passwalletfree.pininput.MyApplication;
import com.obbemex.settings.Constants;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.MyUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RecoverSetup extends AutoLogoutActivity implements View.OnClickListener {
	private TextView tvQuestion;
	private String[] arrySpinnerQuestion;
	private Button save,cancel;
	private ArrayAdapter<String> arryAdpSpinner;
	private Bundle retriveData;
	/**
	 * The custom-question fields are reassigned each time createOwnSecretQues inflates a dialog,
	 * so confirmOwnSecretInfo and showAletDialog read the latest dialog's fields; they stay null
	 * until that dialog has been opened once.
	 */
	private EditText etOwnQuestion, etOwnAnswer, etAnswer;
	/**
	 * pass is set only in setup mode, from the intent extra; secretQuestion is set only in edit
	 * mode, from the stored record.
	 */
	private String secretQuestion, pass, trialStartDate;
	private Button saveAndContinue;
	/**
	 * Set to true by getPackageData when the intent has no extras; true means editing the stored
	 * question rather than first-time setup, and it selects the visible buttons, the save path and
	 * the back behaviour.
	 */
	private Boolean isPrefsActivityCaller = false;
    private long now;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master_key_recover_setup);
		
		ActionBar mActionbar = getSupportActionBar();
		mActionbar.hide();

		tvQuestion = (TextView) findViewById(R.id.spinner_secret_ques);
		etAnswer = (EditText) findViewById(R.id.et_secret_answer);
		saveAndContinue = (Button) findViewById(R.id.save_and_continus);
		save = (Button) findViewById(R.id.recover_btn_save);
		cancel = (Button) findViewById(R.id.recover_btn_cancel);

		tvQuestion.setOnClickListener(this);
		saveAndContinue.setOnClickListener(this);
		save.setOnClickListener(this);
		cancel.setOnClickListener(this);

		arrySpinnerQuestion = getResources().getStringArray(R.array.hint_question_list);
		// Shows the first listed question by default; in edit mode getPackageData then replaces it
		// with the stored question.
		tvQuestion.setText(arrySpinnerQuestion[0]);
		arryAdpSpinner = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrySpinnerQuestion);
		
		// Order matters: getPackageData sets isPrefsActivityCaller, which checkActivityCaller
		// reads to decide which buttons to hide.
		getPackageData();
		checkActivityCaller();
	}

	private void checkActivityCaller() {
		// Edit mode keeps Save and Cancel; setup mode keeps only Save and Continue.
		if(isPrefsActivityCaller) {
			saveAndContinue.setVisibility(View.GONE);
		} else {
			save.setVisibility(View.GONE);
		    cancel.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		showKeyboard();
	}
	
	
	private void getPackageData() {
		// Any extras bundle selects setup mode, and the pass key is read from it under
		// bundle_pass_key.
		if((retriveData  = getIntent().getExtras()) != null) {
			pass = retriveData.getString("bundle_pass_key");
		} else {
			isPrefsActivityCaller = true;
			SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
			secretQuestion = sysObj.getHintQuestion();
			tvQuestion.setText(secretQuestion);
		}
		
	}

	private void showKeyboard() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.spinner_secret_ques:
			selectSecretQuestion();
			break;
		// The setup button and the edit-mode save button both go through confirmSecretInfo, which
		// chooses the save path by mode.
		case R.id.save_and_continus:
			confirmSecretInfo();
			break;
		case R.id.recover_btn_cancel:
			finish();
			break;
		case R.id.recover_btn_save:
			confirmSecretInfo();
			break;
		default:
			break;
		}
	}


	private void confirmSecretInfo() {
		// Both values are trimmed, so input made only of spaces counts as empty and brings up the
		// required-answer notice.
		String secretQuestion = tvQuestion.getText().toString().trim();
		String secretAnswer = etAnswer.getText().toString().trim();

		if(secretQuestion != null && secretQuestion.length() > 0
			&& (secretAnswer != null && secretAnswer.length() > 0)) {
			
			if(isPrefsActivityCaller) {
				updateHintInfo(secretQuestion, secretAnswer);
			} else {
				saveToDatabase(secretQuestion, secretAnswer, pass);
			}
		} else {
			AlertDialogUtils.showNoticeDialog2(this, R.drawable.ic_dialog_alert_dark, getString(R.string.secret_answer_is_required));
		}
	}
    @SuppressLint("SimpleDateFormat")
	private void saveToDatabase(String secretQuestion, String secretAnswer,
			String pass) {
    	now = System.currentTimeMillis();
    	// Formatting to seconds and parsing back drops the milliseconds, so a start at
    	// 10:15:30.750 gives an end 30 days later at exactly 10:15:30.
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		trialStartDate = formatter.format(now);
		//Define the trial end date which is 30 day from start date
	    Date trialEndDateFormat = null;
		try {
			trialEndDateFormat = formatter.parse(trialStartDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(trialEndDateFormat);
	    // Adding to DAY_OF_YEAR carries over into the next month or year as needed.
	    calendar.add(Calendar.DAY_OF_YEAR, 30); 
	    String trialEndDate = formatter.format(calendar.getTimeInMillis());
    	
		// The new record takes every remaining setting from the defaults held in Constants.
		SystemObject sysObj = new SystemObject();
		sysObj.setPass(pass);
		sysObj.setHintQuestion(secretQuestion);
		sysObj.setHintAns(secretAnswer);
		sysObj.setTrialStartDate(trialStartDate);
		sysObj.setTrialEndDate(trialEndDate);
		sysObj.setShowPass(Constants.isShowPass);     
		sysObj.setRandPassLen(Constants.randPassLen);  
		sysObj.setIsSelfErase(Constants.isSelfErase);
		sysObj.setNumAttempt(Constants.numAttempt); 
		sysObj.setPurgeDays(Constants.purgeDays);
		sysObj.setRemLookAhead(Constants.remLookAhead);
		sysObj.setRemFreq(Constants.remFreq);  

		// If the insert fails, none of the follow-up steps run and the user stays on this screen.
		boolean isSuccessInsert = sysObj.insert();
		if (isSuccessInsert) {
			// The follow-up steps run in this order, and isNeedTransferBackup finishes this
			// activity on either of its branches.
			flagForLoginStatus();
			addSampleRecord();
			runAppRater();
	        isNeedTransferBackup();
		}
	}
	
    private void isNeedTransferBackup() {
    	// Only a pro build that has an existing trial backup and a mounted SD card goes to
    	// TransferBackup; otherwise the main tab screen opens.
    	if(Constants.isPro() && BackupUtils.isTrialBackupExist() && MyUtils.isSDCardMounted()) {
    		startActivity(new Intent(this, TransferBackup.class));
    		finish();
    	} else {
    		intentToMainScreen();
    	}
    }

	private void runAppRater() {
		
	}

	private void addSampleRecord() {
		SampleRecord sampleRecord = new SampleRecord(RecoverSetup.this);
		
		sampleRecord.addSampleRecord();
	}

	private void flagForLoginStatus() {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously, so the flag is stored before the next screen starts.
		sPref.edit().putBoolean("key_login_screen", true).commit();		
	}

	private void intentToMainScreen() {
		Intent toMainScreen = new Intent(this,MainActivityTab.class);
		// Clearing the task removes the setup screens from the back stack, so back from the main
		// screen does not return here.
		toMainScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(toMainScreen);
		finish();
	}

	private void confirmOwnSecretInfo() {
		String ownSecretQuestion = etOwnQuestion.getText().toString().trim();
		String ownSecretAnswer = etOwnAnswer.getText().toString().trim();

		if (ownSecretQuestion != null && ownSecretQuestion.length() > 0
				&& ownSecretAnswer != null && ownSecretAnswer.length() > 0) {
			if(isPrefsActivityCaller) {
				updateHintInfo(ownSecretQuestion, ownSecretAnswer);
			} else {
				saveToDatabase(ownSecretQuestion, ownSecretAnswer, pass);
			}
		} else if (ownSecretQuestion.length() == 0) {
			showAletDialog(getResources().getString(
					R.string.secret_question_is_required), false);
		} else if (ownSecretAnswer.length() == 0) {
			showAletDialog(getResources().getString(
					R.string.secret_answer_is_required), true);
		}
	}

	private void updateHintInfo(String ownSecretQuestion, String ownSecretAnswer) {
		now = System.currentTimeMillis();
		// Loads the stored record and changes only the two hint fields, so every other stored
		// setting is kept.
		SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
		sysObj.setHintQuestion(ownSecretQuestion);
		sysObj.setHintAns(ownSecretAnswer);
		
		boolean isSuccess = sysObj.update();
		if(isSuccess) {
			// If the update fails, the screen stays open.
			intentPrefsActivity();
		}
	}
	private void intentPrefsActivity() {
		((MyApplication) getApplication()).mLastPause = System.currentTimeMillis();
		finish();
	}
	private void selectSecretQuestion() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(arryAdpSpinner,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						if (which == 5) {

							// Picking the item at index 5 opens the custom-question dialog instead
							// of copying text; any other index copies that list item into the
							// question view.
							createOwnSecretQues("", false);

						} else {
							String questionSelected = arryAdpSpinner.getItem(
									which).toString();
							tvQuestion.setText(questionSelected);
						}

					}
				});
		builder.setTitle(getResources().getString(
				R.string.dialog_secret_question_titile));
		builder.setView(null);
		builder.create().show();

	}

	private void createOwnSecretQues(String ownInstanceQuestion,
			boolean isQuestionRequired) {

		AlertDialog.Builder ownQestionDialg = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh view is inflated on every call, so earlier dialog contents are not reused unless
		// passed in.
		View view = inflater.inflate(R.layout.create_secret_question, null);

		etOwnQuestion = (EditText) view
				.findViewById(R.id.et_secret_question_inf);
		etOwnAnswer = (EditText) view.findViewById(R.id.et_secret_answer_inf);
		// With true, the passed question is filled in and focus moves to the answer; with false,
		// the passed text is ignored and both fields start empty.
		if (isQuestionRequired) {
			etOwnQuestion.setText(ownInstanceQuestion);
			etOwnAnswer.requestFocus();
		}
		ownQestionDialg.setTitle(getResources().getString(
				R.string.dialog_create_secret_question_title));
		// Only the button label differs by mode; both buttons run confirmOwnSecretInfo, which
		// picks update or insert.
		if(isPrefsActivityCaller) {
			ownQestionDialg.setPositiveButton(getResources().getString(
					R.string.recover_btn_save),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							confirmOwnSecretInfo();
						}
					});
		} else {
			ownQestionDialg.setPositiveButton(getResources().getString(
					R.string.recover_btn_next),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							confirmOwnSecretInfo();
						}
					});
		}
		ownQestionDialg.setView(view);
		ownQestionDialg.create().show();
	}
	
	@Override
	protected void startMainPage() {
		// Closes pending screens first, then finishes in stealth mode, or otherwise starts
		// LoginActivity in a new, cleared task.
		AutoLogoutActivity.killAllThePendingScreen(this);
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sp_key_stealth_mode", false);
		if(isStealthMode) {
			finish();
		} else {
			startActivity(new Intent(RecoverSetup.this, LoginActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}
	
	@Override
	public void onBackPressed() {
		// In edit mode, back goes through intentPrefsActivity so the last-pause time is refreshed
		// before finishing.
		if(isPrefsActivityCaller) {
			intentPrefsActivity();
		} else {
			finish();
		}
		super.onBackPressed();
	}
	
	private void showAletDialog(String message, final boolean isOwnAnserErr) {
		AlertDialog.Builder notifyDialog = new AlertDialog.Builder(this);
		notifyDialog.setIcon(R.drawable.ic_dialog_alert_dark);
		notifyDialog.setTitle(getResources().getString(R.string.dialog_title_warn));
		notifyDialog.setMessage(message);
		notifyDialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The question text is read here, before createOwnSecretQues replaces the
						// fields, so a typed question carries over when only the answer was
						// missing.
						if (isOwnAnserErr) {
							createOwnSecretQues(etOwnQuestion.getText().toString()
									.trim(), true);
						} else {
							createOwnSecretQues(etOwnQuestion.getText().toString()
									.trim(), false);
						}
					}

				});

		notifyDialog.create().show();

	}

}
