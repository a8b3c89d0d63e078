/*
 * Edits one passport record in a form: when the intent carries extras, the record with the given
 * row id is loaded into the fields, and otherwise the form starts blank for a new record. Each
 * date field is filled through a picker that keeps three forms of the date in step: a Calendar
 * that seeds the picker, a display string shown in the field, and a compact year-month-day string
 * that is what gets stored. Saving runs through validation, a confirmation dialog and then an
 * update or an insert chosen by the row id, where -1 means new. Delete and share work from the
 * same state, and instance state carries the row id, date strings and picker flags across
 * recreation.
 */
package com.obbemex.passwalletfree;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obbemex.cloud.utils.ShareHelper;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DBObject;
import com.obbemex.model.Passport;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.passwalletfree.pininput.AutoLogoutSherlockFragmentActivity;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.MyDateFormat;
import com.obbemex.ui.utils.ToastUtils;

import java.util.Calendar;
import java.util.UUID;

/**
 * The activity is its own listener for the sex radio group and for clicks on the three date
 * fields.
 */
public class PassportActivity extends AutoLogoutSherlockFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener{
	
//	 Intent varible
	private Bundle bundle_retrive_data;
	
	/**
	 * Only assigned when a new record is inserted.
	 */
	private UUID uuid;
	/**
	 * Copied from a loaded record so an update keeps it; a new insert replaces it with the current
	 * time.
	 */
	private long lastReminder = 0;
	/**
	 * Single-letter codes kept in sex and stored with the record; loaded values are compared
	 * ignoring case.
	 */
	private static final String femaleChar = "F";
	private static final String maleChar = "M";
	
	/**
	 * -1 for a new record, otherwise the database row id; it decides the delete menu item, the
	 * delete guard, and update versus insert.
	 */
	private int tempRowId;
	/**
	 * Stays null until a radio button is chosen or a loaded record supplies a value.
	 */
	private String sex = null;
	/**
	 * Comes from the loaded record; a new record gets a fresh random value at insert time.
	 */
	private String mUuid;

	/**
	 * Set only in saveToDatabase, so getShared passes 0 until a save has run.
	 */
	private long now;

	private EditText etLabel;
	private EditText etPassportNumber;
	private EditText etExpiryDate;
	private EditText etFullName;
	private EditText etDateOfBirth;
	private EditText etIssueDate;
	private EditText etPlaceOfBirth;
	private EditText etPlaceOfIssue;
	private EditText etNationality;
	private EditText etNotes;
	private RadioGroup rgSex;
	private RadioButton rdMale;
	private RadioButton rdFemale;
	
	
	/**
	 * Re-read from the trimmed EditText contents each time a record is built, so they never hold
	 * stale input.
	 */
	private String label;
	private String passportNumber;
	/**
	 * The three date strings here hold the display form shown in the fields, not the stored form.
	 */
	private String expiryDate;
	private String fullName;
	private String dateOfBirth;
	private String issueDate;
	private String placeOfBirth;
	private String placeOfIssue;
	private String nationality;
	private String notes;
	
	/**
	 * At most one flag is true after a tap; onDateSet and the picker's start date read them to
	 * know which field they serve.
	 */
	private boolean isExpiryDatePicker;
	private boolean isBirthDatePicker;
	private boolean isIssueDatePicker;
	/**
	 * Seed the picker with the field's current date; filled by loading, by picking, or rebuilt on
	 * restore.
	 */
	private Calendar expCal;
	private Calendar birthDateCal;
	private Calendar issueDateCal;
	/**
	 * Compact year-month-day strings; these, not the display strings, are passed to Passport for
	 * saving and sharing.
	 */
	private String expiryDataTxt;
	private String birthDateTxt;
	private String issueDataTxt;
	
	/**
	 * Bundle keys for the instance state saved and restored below.
	 */
	private final String key_exp = "key_exp";
	private final String key_birth = "key_birth";
	private final String key_issue = "key_issue";
	
	private final String key_exp_date = "key_exp_date";
	private final String key_birth_date = "key_birth_date";
	private final String key_issue_date = "key_issue_date";
	
	 private final String key_exp_date_txt = "key_exp_date_txt";
	    private final String key_birth_date_txt = "key_birth_date_txt";
	    private final String key_issue_date_txt = "key_issue_date_txt";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_view_with_toolbar);
        
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // The add title is replaced by the edit title in getPackageData when the intent has
        // extras.
        mToolbar.setTitle(R.string.passport_screen_title_add);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The navigation icon finishes at once, skipping the unsaved-changes dialog that the back
        // key shows.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		finish();
        	}
        });
		
		
		// Runs before getPackageData so that loaded values overwrite the blank defaults and the
		// row id starts at -1.
		resetVariabel();
		
		// Set Edit Text
		etLabel 			= (EditText) findViewById(R.id.et_passport_name);
		etLabel.requestFocus();
		etPassportNumber	= (EditText) findViewById(R.id.et_passport_number);
		etExpiryDate 		= (EditText) findViewById(R.id.et_passport_expiry_date);
		etFullName 			= (EditText) findViewById(R.id.et_full_name);
		etDateOfBirth		= (EditText) findViewById(R.id.et_date_of_birth);
		etIssueDate 		= (EditText) findViewById(R.id.et_issue_date);
		etPlaceOfBirth 		= (EditText) findViewById(R.id.et_place_of_birth);
		etPlaceOfIssue 		= (EditText) findViewById(R.id.et_place_of_issue);
		etNationality 		= (EditText) findViewById(R.id.et_nationality);
		etNotes 			= (EditText) findViewById(R.id.et_passport_notes);

		rgSex 				= (RadioGroup) findViewById(R.id.radiogroup_sex);
		rdMale 				= (RadioButton) findViewById(R.id.radio_btn_male);
		rdFemale 			= (RadioButton) findViewById(R.id.radio_btn_female);
		
		// Date fields open a picker on tap instead of taking typed input.
		etExpiryDate.setOnClickListener(this);
		etDateOfBirth.setOnClickListener(this);
		etIssueDate.setOnClickListener(this);
		
		// Attached before getPackageData, so checking a button while loading also runs
		// onCheckedChanged.
		rgSex.setOnCheckedChangeListener(this);

		// Fill the form when an existing passport is being edited
		getPackageData();
		
        
	}
	
	/**
	 * Puts the date strings, picker flags and calendars into the blank state and marks the form as
	 * a new record.
	 */
	private void resetVariabel(){
		
		issueDate 			= null;
		dateOfBirth 		= null;
		expiryDate 			= null;
		
		issueDataTxt 		= null;
		birthDateTxt 		= null;
		expiryDataTxt 		= null;
		
		isExpiryDatePicker 	= false;
		isBirthDatePicker 	= false;
		isIssueDatePicker 	= false;
		
		expCal 				= null;
		birthDateCal 		= null;
		issueDateCal 		= null;
		
		tempRowId 			= -1; // -1 is for new insert

	}
	
	/**
	 * Any extras bundle is treated as an edit; the row id is read from "key_row_id", and
	 * Bundle.getInt yields 0 when that key is absent.
	 */
	private void getPackageData(){
		
		//Check if Intent has package data or not
		//If so, fetch the passport object by its row id
		//and fill the form with the retrieved data
		if((bundle_retrive_data = getIntent().getExtras()) != null){
			
            getSupportActionBar().setTitle(R.string.passport_screen_title_edit);
			
			tempRowId 			= bundle_retrive_data.getInt("key_row_id");
			
			Passport passportObj = DbAdapter.getSingleInstance().fetchPassportSpecificRowData(tempRowId);
			
			etLabel .setText(passportObj.getName());
			// Moves the cursor to the end of the loaded text; the same is done for each text field
			// below.
			etLabel.setSelection(etLabel.length());
			etPassportNumber.setText(passportObj.getPassportNumber());
			etPassportNumber.setSelection(etPassportNumber.length());
			
			// Each date is optional: when present, the stored compact string is kept as-is for
			// saving, parsed into the picker's Calendar, and formatted for display.
			if(passportObj.getExpiryDate() != null){
				
				expCal 				= MyDateFormat.convertYYYYMMDDToCalendar(passportObj.getExpiryDate());
				expiryDataTxt 		= passportObj.getExpiryDate();
				expiryDate 			= MyDateFormat.calendarToStringFormater(expCal, PassportActivity.this);
				etExpiryDate.setText(expiryDate);
			}
			
			etFullName.setText(passportObj.getFullName());
			etFullName.setSelection(etFullName.length());
			
			if(passportObj.getDateOfBirth() != null){
				
				birthDateCal 		= MyDateFormat.convertYYYYMMDDToCalendar(passportObj.getDateOfBirth());
				birthDateTxt 		= passportObj.getDateOfBirth();
				dateOfBirth 		= MyDateFormat.calendarToStringFormater(birthDateCal, PassportActivity.this);
				etDateOfBirth.setText(dateOfBirth);
			}
			
			if(passportObj.getIssueDate() != null){
				
				issueDateCal 		= MyDateFormat.convertYYYYMMDDToCalendar(passportObj.getIssueDate());
				issueDataTxt 		= passportObj.getIssueDate();
				issueDate 			= MyDateFormat.calendarToStringFormater(issueDateCal, PassportActivity.this);
				etIssueDate.setText(issueDate);
			}
			
			etPlaceOfBirth.setText(passportObj.getPlaceOfBirth());
			etPlaceOfBirth.setSelection(etPlaceOfBirth.length());
			etPlaceOfIssue.setText(passportObj.getPlaceOfIssue());
			etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
			etNationality.setText(passportObj.getNationality());
			etNationality.setSelection(etNationality.length());
			etNotes.setText(passportObj.getNotes());
			etNotes.setSelection(etNotes.length());
			// Both buttons stay unchecked for any value other than M or F in either case; such a
			// value is still kept in sex.
			sex = passportObj.getSex();
			
			// Checking a button fires onCheckedChanged, which overwrites sex with the upper-case
			// code, so a loaded "m" becomes "M".
			if(sex != null && sex.equalsIgnoreCase(maleChar)){// male condition
				rdMale.setChecked(true);
				
			}else if(sex != null && sex.equalsIgnoreCase(femaleChar)){// female condition
				rdFemale.setChecked(true);
			}
			
			// Kept so that an update writes back the record's existing reminder time and UUID.
			lastReminder 		= passportObj.getLastReminder();
			mUuid 				= passportObj.getUuid();
		}
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        
		// The calendars are not saved; onRestoreInstanceState rebuilds them from the compact
		// strings.
		outState.putInt			("key_row_id", tempRowId);
        outState.putString		(key_exp	, expiryDate);
    	outState.putString		(key_birth	, dateOfBirth);
    	outState.putString		(key_issue	, issueDate);
        
        outState.putBoolean		(key_exp_date	, isExpiryDatePicker);
        outState.putBoolean		(key_birth_date	, isBirthDatePicker);
        outState.putBoolean		(key_issue_date	, isIssueDatePicker);
        
        outState.putString		(key_exp_date_txt	, expiryDataTxt);
        outState.putString		(key_birth_date_txt	, birthDateTxt);
        outState.putString		(key_issue_date_txt	, issueDataTxt);
        
        super.onSaveInstanceState(outState);
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	
		// Restored values replace those set by resetVariabel and getPackageData, which run earlier
		// in onCreate.
		tempRowId = savedInstanceState.getInt			("key_row_id");
		expiryDate = savedInstanceState.getString		(key_exp);
    	dateOfBirth = savedInstanceState.getString		(key_birth);
    	issueDate = savedInstanceState.getString		(key_issue);
    	
    	isExpiryDatePicker = savedInstanceState.getBoolean	(key_exp_date);
		isBirthDatePicker = savedInstanceState.getBoolean	(key_birth_date);
		isIssueDatePicker = savedInstanceState.getBoolean	(key_issue_date);
		
		expiryDataTxt = savedInstanceState.getString	(key_exp_date_txt);
		birthDateTxt = savedInstanceState.getString		(key_birth_date_txt);
		issueDataTxt = savedInstanceState.getString		(key_issue_date_txt);
		
		// The date pickers read the calendars, so rebuild them from the restored dates
		if(expiryDataTxt != null) expCal = MyDateFormat.convertYYYYMMDDToCalendar(expiryDataTxt);
		if(birthDateTxt != null) birthDateCal = MyDateFormat.convertYYYYMMDDToCalendar(birthDateTxt);
		if(issueDataTxt != null) issueDateCal = MyDateFormat.convertYYYYMMDDToCalendar(issueDataTxt);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.add_item_menu, menu);
		
		MenuItem deleteMenuItem = menu.findItem(R.id.delete);
		MenuItem shareMenuItem = menu.findItem(R.id.share);
        MenuItem saveMenuItem = menu.findItem(R.id.save);
		// Delete is shown only for a loaded record; share and save are shown in both cases.
		if (tempRowId > -1) {
			deleteMenuItem.setVisible(true);
			shareMenuItem.setVisible(true);
            saveMenuItem.setVisible(true);
            
		} else {
			deleteMenuItem.setVisible(false);
			shareMenuItem.setVisible(true);
            saveMenuItem.setVisible(true);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The base result is ignored and the method returns true for every item.
	    super.onOptionsItemSelected(item);
	    switch (item.getItemId())
	    {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.delete:
                    deletePassport();
    			break;
    			
    		case R.id.share:
    			// Shares whatever the form currently holds, including edits that are not yet
    			// saved.
    			DBObject dbo = getShared();
    			    String title =  dbo.getName();
                    String messageBody = dbo.getFormattedData(this);
                    ShareHelper.shareToGmail(this, title, messageBody);
                    break;
    		case R.id.save:
    		        insertOrEditFunction();
    		        break;
	    }

	    return true;
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through AlertDialogUtils' unsaved-changes dialog rather than finishing
		// directly.
		unsaveChangesDialog();//Show dialog to ask confirmation to save is changes are there
	}
	
	/**
	 * Builds a Passport from the current form for sharing; unlike saveToDatabase, it turns an M or
	 * F code into the localized word, passes any other non-null code unchanged, and sends an empty
	 * string when no sex is set. For a new record the row id is -1 and the UUID is null.
	 */
	public DBObject getShared(){
        label			= etLabel.getText().toString().trim();
        passportNumber	= etPassportNumber.getText().toString().trim();
        expiryDate		= etExpiryDate.getText().toString().trim();
        fullName		= etFullName.getText().toString().trim();
        dateOfBirth		= etDateOfBirth.getText().toString().trim();
        issueDate		= etIssueDate.getText().toString().trim();
        placeOfBirth	= etPlaceOfBirth.getText().toString().trim();
        placeOfIssue	= etPlaceOfIssue.getText().toString().trim();
        nationality		= etNationality.getText().toString().trim();
        notes			= etNotes.getText().toString().trim();
        String mSex = "";
        if ( sex != null)
        {
            if (sex.equalsIgnoreCase(maleChar)) {
                mSex = getResources().getString(R.string.male);
            } else if (sex.equalsIgnoreCase(femaleChar)) {
                mSex = getResources().getString(R.string.female);
            } else {
                mSex = sex;
            }
        }

        // Dates go in as the compact strings, which stay null for any date never picked or loaded.
        return new Passport(label, passportNumber, expiryDataTxt, fullName, birthDateTxt, issueDataTxt,
                placeOfBirth, placeOfIssue, nationality, mSex, notes,tempRowId, mUuid, now, 0, lastReminder);
	}
	
	private void unsaveChangesDialog(){
		AlertDialogUtils.showUnsaveChangesDialog(this);
	}
	
	private void deletePassport(){
		// Nothing happens for a new record; the delete menu item is also hidden in that case.
		if(tempRowId > -1){// -1 is for new insert
			confirmDelectRecord();
		}
	}

	private void confirmDelectRecord(){
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setIcon(R.drawable.ic_dialog_alert);
		deleteDialog.setTitle(getResources().getString(R.string.dialog_title_confirmation));
		deleteDialog.setMessage(getResources().getString(R.string.dialog_msg_confirmation));
		
		deleteDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The delete needs only the row id, so a fresh Passport carrying just that id is
				// used.
				Passport passportObj = new Passport();
				passportObj.setId(tempRowId);
				Boolean isSuccessDelete = passportObj.delete();
				// Called whether or not the delete succeeded.
				LimitRecordManager.getInstance(PassportActivity.this).increaseCount();
				// On failure the dialog closes and the activity stays open.
				if (isSuccessDelete){
					ToastUtils.toast(PassportActivity.this, R.string.toast_deleted, true);
					PassportActivity.this.finish();
				}
				dialog.dismiss();
			}
		});
				
		deleteDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		deleteDialog.create().show();
	}
	
	/**
	 * Checks the name, then the passport number, then the expiry date, and reports only the first
	 * one found empty; the save confirmation appears only when all three are present.
	 */
	private void insertOrEditFunction(){
	
        label			= etLabel.getText().toString().trim();
        passportNumber	= etPassportNumber.getText().toString().trim();
        expiryDate		= etExpiryDate.getText().toString().trim();
        fullName		= etFullName.getText().toString().trim();
        dateOfBirth		= etDateOfBirth.getText().toString().trim();
        issueDate		= etIssueDate.getText().toString().trim();
        placeOfBirth	= etPlaceOfBirth.getText().toString().trim();
        placeOfIssue	= etPlaceOfIssue.getText().toString().trim();
        nationality		= etNationality.getText().toString().trim();
        notes			= etNotes.getText().toString().trim();
		
		if(label.length() == 0){
			showNoticeAlertDialog(getResources().getString(R.string.dialog_name_required));
			etLabel.requestFocus();
			
		}else if(passportNumber.length() == 0){
			showNoticeAlertDialog(getResources().getString(R.string.dialog_passport_number_required));
			etPassportNumber.requestFocus();
			
		}else if(expiryDate.length() == 0){
			// A missing expiry date gets its own dialog whose OK button opens the expiry picker.
			showNoticeDialogExpDate(getResources().getString(R.string.dialog_expiry_date_required));
			
		}else{
			showSaveChangeDialog();
		}
	}
	
	private void showSaveChangeDialog(){
		AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);
		saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
		saveChangeDialog.setTitle(getString(R.string.dialog_title_save_changes));
		saveChangeDialog.setMessage(getString(R.string.dialog_msg_save_changes));
		
		saveChangeDialog.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog is dismissed first because a successful save finishes the activity.
				saveToDatabase();
			}
		});
		
		saveChangeDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		saveChangeDialog.create().show();
	}
	
	/**
	 * Re-reads every field, then updates when a row id is present or inserts otherwise, finishing
	 * only when the database call reports success.
	 */
	protected void saveToDatabase(){
		
		// Stored as the record's time value through the Passport constructor.
		now = System.currentTimeMillis();

        label			= etLabel.getText().toString().trim();
        passportNumber	= etPassportNumber.getText().toString().trim();
        expiryDate		= etExpiryDate.getText().toString().trim();
        fullName		= etFullName.getText().toString().trim();
        dateOfBirth		= etDateOfBirth.getText().toString().trim();
        issueDate		= etIssueDate.getText().toString().trim();
        placeOfBirth	= etPlaceOfBirth.getText().toString().trim();
        placeOfIssue	= etPlaceOfIssue.getText().toString().trim();
        nationality		= etNationality.getText().toString().trim();
        notes			= etNotes.getText().toString().trim();


        // Saves sex as the raw code, where getShared sends the localized word.
        Passport passportOjb = new Passport(label, passportNumber, expiryDataTxt, fullName, birthDateTxt, issueDataTxt,
                placeOfBirth, placeOfIssue, nationality, sex, notes,tempRowId, mUuid, now, 0, lastReminder);

        // Called before the outcome of the update or insert is known.
        LimitRecordManager.getInstance(this).increaseCount();

		// An update keeps the loaded UUID and last reminder time.
		if (tempRowId > -1) { // Update Data

            Boolean isSuccessUpdate = passportOjb.update();
			if(isSuccessUpdate){
				ToastUtils.toast(this, R.string.toast_updated, true);
				finish();
			}
			
		} else { // Insert Data

			// A new record starts with the current time as its last reminder and a new random
			// UUID, which is also kept in mUuid.
			passportOjb.setLastReminder(System.currentTimeMillis());
			uuid = UUID.randomUUID();
			mUuid = uuid.toString();
			passportOjb.setUuid(mUuid);
			Boolean isSuccessInsert = passportOjb.insert();
			if(isSuccessInsert){
				ToastUtils.toast(this, R.string.toast_inserted, true);
				// After a successful insert the "Passports" group name is passed to
				// IsNewRecordAdded before the activity closes.
				new IsNewRecordAdded(this).updateGroupName("Passports");
				finish();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Each date field sets its picker flag, opens the picker, then moves focus to the next
		// text field and asks for the keyboard, so typing can resume after the date is chosen.
		switch(v.getId()){
		
		case R.id.et_passport_expiry_date:
			// Exactly one picker flag is set, and it tells onDateSet which field receives the
			// picked date.
			isExpiryDatePicker 	= true;
			isBirthDatePicker 	= false;
			isIssueDatePicker 	= false;
			myDatePicker();
			etFullName.requestFocus();
			etFullName.setSelection(etFullName.length());
			showKeyboard();
			
			break;
		
		case R.id.et_date_of_birth:
			isExpiryDatePicker 	= false;
			isBirthDatePicker 	= true;
			isIssueDatePicker 	= false;
			myDatePicker();
			etPlaceOfBirth.requestFocus();
			etPlaceOfBirth.setSelection(etPlaceOfBirth.length());
			showKeyboard();
			
			break;
			
		case R.id.et_issue_date:
			isExpiryDatePicker 	= false;
			isBirthDatePicker 	= false;
			isIssueDatePicker 	= true;
			myDatePicker();
			etPlaceOfIssue.requestFocus();
			etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
			showKeyboard();
			break;
		}
	}

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Any other id is ignored, and no branch sets sex back to null.
		switch (checkedId) {
	    case R.id.radio_btn_male:
	    	sex = maleChar; 
	        break;
	        
	    case R.id.radio_btn_female:
	    	sex = femaleChar;
	        break;
	    }
		
	}
	
	private void showNoticeAlertDialog(String message){
		AlertDialogUtils.showNoticeDialog(this, message);
	}
	
	/**
	 * Called by the auto-logout base class; pending screens are closed first, then stealth mode,
	 * which defaults to false, decides between just finishing and going to login.
	 */
	@Override
	protected void startMainPage() {
	    AutoLogoutActivity.killAllThePendingScreen(this);
		boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("sp_key_stealth_mode", false);

		if (isStealthMode) {
			finish();
		} else {
			// New task plus clear task makes the login screen the only one left in the task.
			startActivity(new Intent(this, LoginActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}
	
	/**
	 * The picker is an inner class that reads the activity's date fields and picker flags. It is
	 * shown as a plain dialog: the support FragmentManager accepts only static fragment classes.
	 */
    public class MyDatePickerFragment implements DatePickerDialog.OnDateSetListener{
		/**
		 * The picker starts from the field's Calendar only when its flag is set and the field
		 * shows text; that Calendar is then filled by loading, by an earlier pick, or by restore.
		 */
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Start from the field's date, or today when the field is empty
			int year 	;
			int month 	;
			int day 	;
			
			if(isExpiryDatePicker && etExpiryDate.getText().toString().length()> 0){
				
				year 	= expCal.get(Calendar.YEAR);
				month 	= expCal.get(Calendar.MONTH);
				day 	= expCal.get(Calendar.DAY_OF_MONTH);
				
			} else if(isBirthDatePicker && etDateOfBirth.getText().toString().length()> 0){
				
				year 	= birthDateCal.get(Calendar.YEAR);
				month 	= birthDateCal.get(Calendar.MONTH);
				day 	= birthDateCal.get(Calendar.DAY_OF_MONTH);
			
			} else if(isIssueDatePicker && etIssueDate.getText().toString().length()> 0){
				
				year 	= issueDateCal.get(Calendar.YEAR);
				month 	= issueDateCal.get(Calendar.MONTH);
				day 	= issueDateCal.get(Calendar.DAY_OF_MONTH);
				
			}else{
				
				final Calendar calender = Calendar.getInstance();
				year 	= calender.get(Calendar.YEAR);
				month 	= calender.get(Calendar.MONTH);
				day 	= calender.get(Calendar.DAY_OF_MONTH);
			}
			
			// This object is the listener, so the chosen date comes back to onDateSet below.
			return new DatePickerDialog(PassportActivity.this, this, year, month, day);
		}
	
		@Override
		public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
			Calendar selected = Calendar.getInstance();
			// Hours, minutes and seconds are set to zero so the Calendar stands for the day alone.
			selected.set(pickedYear, pickedMonth, pickedDay, 0, 0, 0);

			String myYear = String.valueOf(pickedYear);
			String myMonth;
			
			// Calendar months start at 0, so one is added and single digits are padded:
			// pickedMonth 0 with pickedDay 7 gives "01" and "07".
			if((pickedMonth + 1) < 10){
				myMonth = "0" + String.valueOf(pickedMonth+1);
				
			} else{
				myMonth = String.valueOf(pickedMonth+1);
			}
			
			String myDate;
			
			if(pickedDay < 10){
				myDate = "0" + String.valueOf(pickedDay);
				
			}else{
				myDate = String.valueOf(pickedDay);
			}
			
			// The compact form is year then month then day, eight characters for a four-digit
			// year, matching what convertYYYYMMDDToCalendar reads.
			String myFullFormatDate = myYear + myMonth + myDate;
			
			// The flag set by the last tap decides which field receives the date; with no flag
			// set, nothing is stored.
			if(isExpiryDatePicker){
				expiryDataTxt 	= myFullFormatDate;
				
				expCal 				= Calendar.getInstance();
				// The Calendar just created is replaced by selected; the same happens in the other
				// two branches.
				expCal 				= selected;
				expiryDate 			= MyDateFormat.calendarToStringFormater(selected, PassportActivity.this);
				setExpiryDateText(expiryDate);
			
			}else if(isBirthDatePicker ){
				birthDateTxt 	= myFullFormatDate;
				
				birthDateCal 		= Calendar.getInstance();
				birthDateCal 	 	= selected;
				dateOfBirth 		= MyDateFormat.calendarToStringFormater(selected, PassportActivity.this);
				setDateOfBirthText(dateOfBirth);
			
			} else if(isIssueDatePicker){
				issueDataTxt 		= myFullFormatDate;
				
				issueDateCal 	 	= Calendar.getInstance();
				issueDateCal 	 	= selected;
				issueDate 			= MyDateFormat.calendarToStringFormater(selected, PassportActivity.this);
				setIssueDataText(issueDate);
			}
		}
	}
	
	public void setExpiryDateText(String text){
		etExpiryDate.setText(expiryDate);
	}
	
	public void setDateOfBirthText(String text){
		etDateOfBirth.setText(text);
	}
	
	public void setIssueDataText(String text){
		etIssueDate.setText(text);
	}
	
	/**
	 * A warning with only an OK button; OK sets the expiry flag and opens the picker, the same
	 * steps as tapping the expiry field.
	 */
	private void showNoticeDialogExpDate(String message){
		AlertDialog.Builder notifyDialog = new AlertDialog.Builder(this);
		notifyDialog.setIcon(R.drawable.ic_dialog_alert);
		notifyDialog.setTitle(getResources().getString(R.string.dialog_title_warn));
		notifyDialog.setMessage(message);
		
		notifyDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				isExpiryDatePicker 	= true;
				isBirthDatePicker 	= false;
				isIssueDatePicker 	= false;
				
				myDatePicker();
				etFullName.requestFocus();
				etFullName.setSelection(etFullName.length());
				showKeyboard();
			}
		});
		notifyDialog.create().show();
	}
	
	/**
	 * No fragment manager is used: onCreateDialog is called directly with a null bundle and the
	 * returned dialog is shown.
	 */
	private void myDatePicker(){
		PassportActivity.MyDatePickerFragment myDatePickerFragment = new PassportActivity.MyDatePickerFragment();
		myDatePickerFragment.onCreateDialog(null).show();
	}
	
	
	private void showKeyboard(){
        // Sets the window's soft input mode to keep the keyboard visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
