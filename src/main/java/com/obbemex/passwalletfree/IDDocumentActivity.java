/*
 * Provides the add/edit form for one ID document record, plus sharing and deleting it. onCreate
 * binds the views and resets the date state. If the launching intent carries extras,
 * getPackageData then loads an existing row, which puts the screen in edit mode (tempRowId above
 * -1). Each of the three dates is kept three ways: a Calendar that seeds the picker, a compact
 * yyyyMMdd string that is written to the record, and a localized display string shown in the
 * field. Saving goes through validation in insertOrEditFunction, then a confirmation dialog, then
 * saveToDatabase, which updates the row when editing and inserts under a fresh UUID otherwise.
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
import com.obbemex.model.IDDocument;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.MyDateFormat;
import com.obbemex.ui.utils.ToastUtils;

import java.util.Calendar;
import java.util.UUID;

/**
 * Acts as its own listener for the sex radio group and for taps on the three date fields, which
 * open a date picker instead of being typed into.
 */
public class IDDocumentActivity extends AutoLogoutActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * The three date fields are filled only through the picker; the other fields are free text
	 * that is trimmed when read.
	 */
	private EditText etLabel, etFullName, etIdNumber, etDateOfBirth,
			etPlaceOfBirth, etPlaceOfIssue, etNationality, etNotes,
			etIssueDate, etExpiryDate;
	private RadioGroup rgSex;
	private RadioButton rdMale, rdFemale;
	/**
	 * Snapshots of the trimmed field text; insertOrEditFunction or getShared fills them, and
	 * saveToDatabase later reads them, so they must be set before a save.
	 */
	private String label, fullName, idNumber;

	private String placeOfBirth;
	private String placeOfIssue;
	private String nationality;
	private String notes;
	private UUID uuid;
	/**
	 * lastReminder comes from the loaded record and stays 0 for a new one; saveToDatabase treats a
	 * value below 1 as never set.
	 */
	private long now, lastReminder = 0;
	/**
	 * Localized display strings for the three dates, as written into the fields.
	 */
	private String issueDate, dateOfBirth, expiryDate;
	/**
	 * Exactly one of these is set before a picker opens, so onDateSet knows which date it is
	 * filling.
	 */
	private boolean isBirthDatePicker, isExpiryDatePicker, isIssueDatePicker;
	/**
	 * Compact yyyyMMdd strings; these, not the display text, are what the record stores.
	 */
	private String birthDateTxt, expiryDataTxt, issueDataTxt;
	/**
	 * Seed values for the picker; they stay null until a date is loaded or picked.
	 */
	private Calendar birthDateCal, expCal, issueDateCal;
	/**
	 * -1 marks a new record; any value above -1 is the id of the row being edited.
	 */
	private int tempRowId = 0;
	private Bundle retriveData;
	/**
	 * Single-letter sex codes that are stored in the record and matched case-insensitively.
	 */
	private final static String maleChar = "M", femaleChar = "F";
	/**
	 * sex holds the raw code or null when no button is checked; mUuid is the loaded record's UUID,
	 * or the one generated on insert.
	 */
	private String sex = null, mUuid;
	/**
	 * Bundle keys for the display date strings; the two groups below hold the picker flags and the
	 * compact strings.
	 */
	private final String key_exp = "key_exp", key_birth = "key_birth",
			key_issue = "key_issue";
	private final String key_exp_date = "key_exp_date", key_birth_date = "key_birth_date",
			key_issue_date = "key_issue_date";
	private final String key_exp_date_txt = "key_exp_date_txt", key_birth_date_txt = "key_birth_date_txt",
			key_issue_date_txt = "key_issue_date_txt";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.id_document_view_with_toobar);
		
		Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
		mToolbar.setTitle(R.string.id_document_screen_title_add);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The toolbar's up arrow closes the screen directly, without the unsaved-changes dialog
		// that the back key shows.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IDDocumentActivity.this.finish();
			}
		});
		
		// Sets tempRowId to -1, so the screen starts in add mode unless getPackageData finds
		// extras.
		resetVariabel();

		etLabel = (EditText) findViewById(R.id.et_name_doc);
		etFullName = (EditText) findViewById(R.id.et_full_name_doc);
		etIdNumber = (EditText) findViewById(R.id.et_id_number_doc);
		etIssueDate = (EditText) findViewById(R.id.et_doc_issue_date);
		etDateOfBirth = (EditText) findViewById(R.id.et_date_of_birth_doc);
		etExpiryDate = (EditText) findViewById(R.id.et_expiry_date_doc);
		etPlaceOfBirth = (EditText) findViewById(R.id.et_place_of_birth_doc);
		etPlaceOfIssue = (EditText) findViewById(R.id.et_place_of_issue_doc);
		etNationality = (EditText) findViewById(R.id.et_nationality_doc);
		etNotes = (EditText) findViewById(R.id.et_passport_notes_doc);

		rgSex = (RadioGroup) findViewById(R.id.radiogroup_sex_doc);
		rdMale = (RadioButton) findViewById(R.id.radio_btn_male_doc);
		rdFemale = (RadioButton) findViewById(R.id.radio_btn_female_doc);
		etExpiryDate.setOnClickListener(this);
		etDateOfBirth.setOnClickListener(this);
		etIssueDate.setOnClickListener(this);

		resetVariabel();

		// The listener is registered before getPackageData, so the setChecked calls made while
		// loading also pass through onCheckedChanged and set sex to the same code.
		rgSex.setOnCheckedChangeListener(this);
		getPackageData();
	}

	private void resetVariabel() {
		issueDate = null;
		dateOfBirth = null;
		expiryDate = null;
		issueDataTxt = null;
		birthDateTxt = null;
		expiryDataTxt = null;
		isExpiryDatePicker = false;
		isBirthDatePicker = false;
		isIssueDatePicker = false;
		expCal = null;
		birthDateCal = null;
		issueDateCal = null;
		tempRowId = -1;
	}

	/**
	 * Any extras at all switch the screen to edit mode; if "key_row_id" is missing, Bundle.getInt
	 * returns 0, and row 0 is fetched.
	 */
	private void getPackageData() {
		if ((retriveData = getIntent().getExtras()) != null) {
			
			getSupportActionBar().setTitle(R.string.id_document_screen_title_edit);
			tempRowId = retriveData.getInt("key_row_id");
			IDDocument idDoc = DbAdapter.getSingleInstance()
					.fetchIDDocumentSpecificRowData(tempRowId);
			etLabel.setText(idDoc.getName());
			etLabel.setSelection(etLabel.length());
			etFullName.setText(idDoc.getFullName());
			etFullName.setSelection(etFullName.length());
			etIdNumber.setText(idDoc.getIdNumber());
			etIdNumber.setSelection(etIdNumber.length());
			// issueDate, dateOfBirth, expiryDate
			if (idDoc.getIssueDate() != null) {
				issueDateCal = MyDateFormat
						.convertYYYYMMDDToCalendar(idDoc.getIssueDate());
				issueDataTxt = idDoc.getIssueDate();
				issueDate = MyDateFormat.calendarToStringFormater(issueDateCal,
						this);
				etIssueDate.setText(issueDate);
			}
			if (idDoc.getDateOfBirth() != null) {
				birthDateCal = MyDateFormat
						.convertYYYYMMDDToCalendar(idDoc.getDateOfBirth());
				birthDateTxt = idDoc.getDateOfBirth();
				dateOfBirth = MyDateFormat.calendarToStringFormater(
						birthDateCal, this);
				etDateOfBirth.setText(dateOfBirth);
			}
			if (idDoc.getExpiryDate() != null) {
				expCal = MyDateFormat.convertYYYYMMDDToCalendar(idDoc
						.getExpiryDate());
				expiryDataTxt = idDoc.getExpiryDate();
				expiryDate = MyDateFormat.calendarToStringFormater(expCal, this);
				etExpiryDate.setText(expiryDate);
			}

			etPlaceOfBirth.setText(idDoc.getPlaceOfBirth());
			etPlaceOfBirth.setSelection(etPlaceOfBirth.length());
			etPlaceOfIssue.setText(idDoc.getPlaceOfIssue());
			etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
			etNationality.setText(idDoc.getNationality());
			etNationality.setSelection(etNationality.length());
			etNotes.setText(idDoc.getNotes());
			etNotes.setSelection(etNotes.length());

			// An unknown or null code leaves both buttons unchecked, but the raw value is still
			// kept in sex and written back on save.
			sex = idDoc.getSex();
			if (sex != null && sex.equalsIgnoreCase(maleChar)) {
				rdMale.setChecked(true);
			} else if (sex != null && sex.equalsIgnoreCase(femaleChar)) {
				rdFemale.setChecked(true);
			}
			// Kept so an update does not reset the reminder time or the UUID of the existing
			// record.
			lastReminder = idDoc.getLastReminder();
			mUuid = idDoc.getUuid();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only strings and flags are saved; the picker reads these flags in onDateSet to know which
		// field it is filling.
		outState.putInt("key_row_id", tempRowId);
		outState.putString(key_exp, expiryDate);
		outState.putString(key_birth, dateOfBirth);
		outState.putString(key_issue, issueDate);
		outState.putBoolean(key_exp_date, isExpiryDatePicker);
		outState.putBoolean(key_birth_date, isBirthDatePicker);
		outState.putBoolean(key_issue_date, isIssueDatePicker);
		outState.putString(key_exp_date_txt, expiryDataTxt);
		outState.putString(key_birth_date_txt, birthDateTxt);
		outState.putString(key_issue_date_txt, issueDataTxt);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so the restored values replace whatever getPackageData loaded
		// from the intent; the field text itself is restored by the EditText views.
		tempRowId = savedInstanceState.getInt("key_row_id");
		expiryDate = savedInstanceState.getString(key_exp);
		dateOfBirth = savedInstanceState.getString(key_birth);
		issueDate = savedInstanceState.getString(key_issue);
		isExpiryDatePicker = savedInstanceState.getBoolean(key_exp_date);
		isBirthDatePicker = savedInstanceState.getBoolean(key_birth_date);
		isIssueDatePicker = savedInstanceState.getBoolean(key_issue_date);
		expiryDataTxt = savedInstanceState.getString(key_exp_date_txt);
		birthDateTxt = savedInstanceState.getString(key_birth_date_txt);
		issueDataTxt = savedInstanceState.getString(key_issue_date_txt);
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_item_menu, menu);
		MenuItem deleteMenuItem = menu.findItem(R.id.delete);
		MenuItem shareMenuItem = menu.findItem(R.id.share);
		MenuItem saveMenuItem = menu.findItem(R.id.save);
		// Delete is offered only in edit mode; share and save are always visible.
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
		// Returns true for every item, including ones that are not handled here.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.delete:
			deleteIDDocument();
			break;
		case R.id.share:
			// Sharing uses the current, unsaved field contents, so it works in add mode too.
			DBObject dbo = getShared();
			String title = dbo.getName();
			String messageBody = dbo.getFormattedData(this);
			ShareHelper.shareToGmail(this, title, messageBody);
			break;
		case R.id.save:
			insertOrEditFunction();
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Builds a throwaway record for sharing; unlike saveToDatabase, it replaces the sex code with
	 * its localized word, passes an unknown code through unchanged, and uses an empty string when
	 * none is set.
	 */
	private DBObject getShared() {
		label = etLabel.getText().toString().trim();
		fullName = etFullName.getText().toString().trim();
		idNumber = etIdNumber.getText().toString().trim();
		placeOfBirth = etPlaceOfBirth.getText().toString().trim();
		placeOfIssue = etPlaceOfIssue.getText().toString().trim();
		nationality = etNationality.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		// These reads overwrite the display date strings with the field text; the record itself
		// gets the compact Txt strings.
		issueDate = etIssueDate.getText().toString().trim();
		dateOfBirth = etDateOfBirth.getText().toString().trim();
		expiryDate = etExpiryDate.getText().toString().trim();

		String mSex = "";
		if (sex != null) {
    		if (sex.equalsIgnoreCase(maleChar)) 
    			mSex = getResources().getString(R.string.male);
    		else if (sex.equalsIgnoreCase(femaleChar)) 
    			mSex = getResources().getString(R.string.female);
    		else 
    			mSex = sex;
		}

		now = System.currentTimeMillis();
		return new IDDocument(
				label, fullName, idNumber, issueDataTxt, birthDateTxt, 
				expiryDataTxt, placeOfBirth, placeOfIssue, nationality, 
				mSex, notes, tempRowId, mUuid, now, 0, lastReminder);
	}

	/**
	 * Does nothing in add mode, since there is no row to delete.
	 */
	private void deleteIDDocument() {
		if (tempRowId>-1) {
			confirmDelectRecord();
		}
	}

	private void confirmDelectRecord() {
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setIcon(R.drawable.ic_dialog_alert);
		deleteDialog.setTitle(getResources().getString(R.string.dialog_title_confirmation));
		deleteDialog.setMessage(getResources().getString(R.string.dialog_msg_confirmation));
		deleteDialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the id is set on this record, which is all the delete call is given
						// to find the row.
						IDDocument idDocObj = new IDDocument();
						idDocObj.setId(tempRowId);
						Boolean isSuccessDelete = idDocObj.delete();
						// The counter is raised before the result is checked, so it runs whether
						// or not the delete succeeded.
						LimitRecordManager.getInstance(IDDocumentActivity.this).increaseCount();
						if (isSuccessDelete) {
							ToastUtils.toast(IDDocumentActivity.this,
									R.string.toast_deleted, true);
							finish();
						}
						// The dialog is dismissed in both cases; the screen closes only on
						// success.
						dialog.dismiss();
					}
				});
		deleteDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		deleteDialog.create().show();
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour, so the back key never closes the screen directly.
		unsaveChangesDialog();
	}

	/**
	 * Required fields are checked in this order, and only the first missing one is reported:
	 * label, full name, ID number, issue date. Birth and expiry dates are optional.
	 */
	private void insertOrEditFunction() {
		label = etLabel.getText().toString().trim();
		fullName = etFullName.getText().toString().trim();
		idNumber = etIdNumber.getText().toString().trim();
		placeOfBirth = etPlaceOfBirth.getText().toString().trim();
		placeOfIssue = etPlaceOfIssue.getText().toString().trim();
		nationality = etNationality.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		issueDate = etIssueDate.getText().toString().trim();
		dateOfBirth = etDateOfBirth.getText().toString().trim();
		expiryDate = etExpiryDate.getText().toString().trim();

		if (label.length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_name_required));
			etLabel.requestFocus();
		} else if (fullName.length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_full_name_required));
			etFullName.requestFocus();
		} else if (idNumber.length() == 0) {
			showNoticeAlertDialog(getResources().getString(R.string.dialog_id_number_required));
			etIdNumber.requestFocus();
		} else if (issueDate.length() == 0) {
			// A missing issue date gets a dialog whose OK button opens the issue-date picker,
			// rather than only moving focus.
			showNoticeDialogExpDate(getResources().getString(R.string.dialog_issue_date_required));
		} else {
			showSaveChangesDialog();
		}
	}

	private void showSaveChangesDialog() {
		AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);
		saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
		saveChangeDialog.setTitle(getResources().getString(R.string.dialog_title_save_changes));
		saveChangeDialog.setMessage(getResources().getString(R.string.dialog_msg_save_changes));
		saveChangeDialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before writing, and the write runs on the UI
						// thread inside this click handler.
						dialog.dismiss();
						saveToDatabase();
					}
				});
		saveChangeDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		saveChangeDialog.create().show();
	}

	/**
	 * Relies on the text fields having been read by insertOrEditFunction; the sex code is stored
	 * raw ("M", "F" or null). The counter is raised before either branch runs.
	 */
	protected void saveToDatabase() {
		now = System.currentTimeMillis();
		IDDocument idDocument = new IDDocument(
				label, fullName, idNumber, issueDataTxt, birthDateTxt, 
				expiryDataTxt, placeOfBirth, placeOfIssue, nationality, 
				sex, notes, tempRowId, mUuid, now, 0, lastReminder);
		LimitRecordManager.getInstance(this).increaseCount();
		if (tempRowId > -1) {
			// On update, the reminder time is set to now only if it was never set and an expiry
			// date exists.
			if (lastReminder < 1) {
				if (expiryDataTxt != null) {
					idDocument.setLastReminder(System.currentTimeMillis());
				}
			}
			
			Boolean isSuccessUpdate = idDocument.update();
			if (isSuccessUpdate) {
				ToastUtils.toast(this, R.string.toast_updated, true);
				finish();
			}
		} else {
			// New record insert
			if(expiryDataTxt != null && expiryDataTxt.length() > 3){
				idDocument.setLastReminder(System.currentTimeMillis()); 
			}
			// A new record gets a random UUID, which is also kept in mUuid.
			uuid = UUID.randomUUID();
			mUuid = uuid.toString();
			idDocument.setUuid(mUuid);

			Boolean isSuccessInsert = idDocument.insert();
			if (isSuccessInsert) {
				ToastUtils.toast(this, R.string.toast_inserted, true);
				// The screen closes only after a successful write; on failure it stays open with
				// the user's input.
				new IsNewRecordAdded(this).updateGroupName("ID Documents");
				finish();
			}
		}
	}

	private void showNoticeAlertDialog(String message) {
		AlertDialogUtils.showNoticeDialog(this, message);
	}

	private void unsaveChangesDialog() {
		AlertDialogUtils.showUnsaveChangesDialog(this);
	}

	@Override
	protected void startMainPage() {

		// After killAllThePendingScreen, stealth mode simply finishes this screen; otherwise
		// LoginActivity starts in a new task that clears the back stack.
		killAllThePendingScreen(this);

		boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(
				this).getBoolean("sp_key_stealth_mode", false);
		if (isStealthMode) {
			finish();
		} else {
			startActivity(new Intent(this, LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}

	@Override
	public void onClick(View v) {
		// Each date field sets its own flag and opens the picker. Focus then moves to a nearby
		// text field and the keyboard is forced visible, so the picker is the only way to edit a
		// date.
		switch (v.getId()) {
		case R.id.et_doc_issue_date:
			isExpiryDatePicker = false;
			isBirthDatePicker = false;
			isIssueDatePicker = true;
			myDatePicker();
			etPlaceOfIssue.requestFocus();
			etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
			showKeyboard();
			break;
		case R.id.et_date_of_birth_doc:
			isExpiryDatePicker = false;
			isBirthDatePicker = true;
			isIssueDatePicker = false;
			myDatePicker();
			etPlaceOfBirth.requestFocus();
			etPlaceOfBirth.setSelection(etPlaceOfBirth.length());
			showKeyboard();
			break;
		case R.id.et_expiry_date_doc:
			isExpiryDatePicker = true;
			isBirthDatePicker = false;
			isIssueDatePicker = false;
			myDatePicker();
			etPlaceOfIssue.requestFocus();
			etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
			showKeyboard();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the two known button ids change sex; any other id leaves it as it was.
		switch (checkedId) {
		case R.id.radio_btn_male_doc:
			sex = maleChar;
			break;
		case R.id.radio_btn_female_doc:
			sex = femaleChar;
			break;
		}
	}

	private void showNoticeDialogExpDate(String message) {
		AlertDialog.Builder notifyDialog = new AlertDialog.Builder(this);
		notifyDialog.setIcon(R.drawable.ic_dialog_alert);
		notifyDialog.setTitle(getResources().getString(R.string.dialog_title_warn));
		notifyDialog.setMessage(message);
		notifyDialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						isExpiryDatePicker = false;
						isBirthDatePicker = false;
						isIssueDatePicker = true;
						myDatePicker();
						etPlaceOfIssue.requestFocus();
						etPlaceOfIssue.setSelection(etPlaceOfIssue.length());
						showKeyboard();
					}
				});
		notifyDialog.create().show();
	}

	/**
	 * Inner class so it can read and write the activity's date state directly; shown as a plain
	 * dialog, since the support FragmentManager accepts only static fragment classes.
	 */
	public class MyDatePickerFragment implements
			DatePickerDialog.OnDateSetListener {

		/**
		 * Not a Fragment: myDatePicker calls this directly and shows the returned dialog, so the
		 * Bundle argument is never used.
		 */
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Start from the field's stored date, or today if it has none

			final Calendar c;
			int year, month, day;

			// A stored date is used only when its flag is set, its field has text and its Calendar
			// is non-null; failing any of these falls through to today.
			if (isExpiryDatePicker
					&& (etExpiryDate.getText().toString().length() > 0)
					&& expCal != null) {
				year = expCal.get(Calendar.YEAR);
				month = expCal.get(Calendar.MONTH);
				day = expCal.get(Calendar.DAY_OF_MONTH);
			} else if (isBirthDatePicker
					&& (etDateOfBirth.getText().toString().length() > 0)
					&& birthDateCal != null) {
				year = birthDateCal.get(Calendar.YEAR);
				month = birthDateCal.get(Calendar.MONTH);
				day = birthDateCal.get(Calendar.DAY_OF_MONTH);
			} else if (isIssueDatePicker
					&& (etIssueDate.getText().toString().length() > 0)
					&& issueDateCal != null) {
				year = issueDateCal.get(Calendar.YEAR);
				month = issueDateCal.get(Calendar.MONTH);
				day = issueDateCal.get(Calendar.DAY_OF_MONTH);
			}

			else {
				c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(IDDocumentActivity.this, this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar calendar = Calendar.getInstance();
			// The time of day is zeroed to midnight; the month stays zero-based, as Calendar
			// expects.
			calendar.set(year, month, day, 0, 0, 0);

			String myYear = String.valueOf(year);
			String myMonth, myFullFormatDate, myDate;

			// DatePicker months are zero-based, so the index is raised by one for the compact
			// string; for example, month index 8 becomes 9 and is padded to "09".
			int mMonth = month + 1;

			if (mMonth < 10)
				myMonth = "0" + String.valueOf(mMonth);
			else
				myMonth = String.valueOf(mMonth);

			// Day and month are padded to two digits, so the result is always yyyyMMdd; for
			// example, day 3 becomes "03".
			if (day < 10)
				myDate = "0" + String.valueOf(day);
			else
				myDate = String.valueOf(day);

			myFullFormatDate = myYear + myMonth + myDate;
			// The flags are checked in this order; onClick sets exactly one of them, so only one
			// date is updated.
			if (isExpiryDatePicker) {
				expiryDataTxt = myFullFormatDate;
				expCal = calendar;
				expiryDate = MyDateFormat.calendarToStringFormater(calendar,
						IDDocumentActivity.this);
				setExpiryDateText(expiryDate);
			} else if (isBirthDatePicker) {
				birthDateTxt = myFullFormatDate;
				birthDateCal = calendar;
				dateOfBirth = MyDateFormat.calendarToStringFormater(calendar,
						IDDocumentActivity.this);
				setDateOfBirthText(dateOfBirth);
			} else if (isIssueDatePicker) {
				issueDataTxt = myFullFormatDate;
				issueDateCal = calendar;
				issueDate = MyDateFormat.calendarToStringFormater(calendar,
						IDDocumentActivity.this);
				setIssueDataText(issueDate);
			}
		}
	}

	/**
	 * Writes the expiryDate field into the view, not the passed-in value; the only caller passes
	 * that same field.
	 */
	public void setExpiryDateText(String expiryDateValue) {
		etExpiryDate.setText(expiryDate);
	}

	public void setDateOfBirthText(String dateOfBirthValue) {
		etDateOfBirth.setText(dateOfBirthValue);
	}

	public void setIssueDataText(String issueDateValue) {
		etIssueDate.setText(issueDateValue);
	}

	/**
	 * Creates a new listener object each time and shows its dialog at once; the flags must be set
	 * before this call, because onCreateDialog reads them.
	 */
	private void myDatePicker() {
		MyDatePickerFragment myDatePickerFragment = new MyDatePickerFragment();
		myDatePickerFragment.onCreateDialog(null).show();
	}

	/**
	 * Changes the window's soft input mode to always-visible rather than requesting the keyboard
	 * for one view, so the setting stays on this window after the call.
	 */
	private void showKeyboard() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
