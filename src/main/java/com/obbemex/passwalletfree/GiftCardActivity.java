/*
 * Lets the user create or edit a gift card record and then save, share or delete it. onCreate
 * binds the form and, when the launching intent carries extras, loads the row named by
 * "key_row_id" from DbAdapter and fills the fields; tempRowId stays -1 for a new card, and that
 * value decides the menu, the delete path and whether saving inserts or updates. The expiry date
 * is held in three shared fields: expCal seeds the picker, expiryDataTxt is the yyyyMMdd text
 * stored with the record, and expiryDate is the formatted text shown. Saving runs a name check,
 * then a confirmation dialog, then saveToDatabase, which builds a GiftCard from the trimmed field
 * text.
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

import com.obbemex.cloud.utils.ShareHelper;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DBObject;
import com.obbemex.model.GiftCard;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.passwalletfree.pininput.AutoLogoutSherlockFragmentActivity;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.MyDateFormat;
import com.obbemex.ui.utils.ToastUtils;

import java.util.Calendar;
import java.util.UUID;

/**
 * The date picker is a non-static inner class that reads and writes this activity's fields; it is
 * shown as a plain dialog, since the support FragmentManager accepts only static fragment classes.
 */
public class GiftCardActivity extends
		AutoLogoutSherlockFragmentActivity implements View.OnClickListener {

	/**
	 * Bundle keys for the expiry state: key_exp holds the display text, key_exp_date the picker
	 * flag and key_exp_date_txt the stored yyyyMMdd text; the row id uses the literal "key_row_id"
	 * instead.
	 */
	private final String key_exp = "key_exp";
	private final String key_exp_date = "key_exp_date";
	private final String key_exp_date_txt = "key_exp_date_txt";

	private EditText etLabel, etAmount, etCode, etNotes;
	private EditText etExpiryDate;
	
	/**
	 * Filled from the trimmed EditText contents just before a GiftCard is built, in getShared and
	 * in saveToDatabase.
	 */
	private String label, amount, code, notes;
	private long now;
	/**
	 * -1 means a new card; any other value is the row id from the intent, which shows the delete
	 * item and makes saving an update.
	 */
	private int tempRowId;
	/**
	 * Copied from the loaded card and 0 for a new one; saveToDatabase sets it to the current time
	 * when it is below 1 and an expiry exists.
	 */
	private long lastReminder;
	private Bundle retriveData;
	/**
	 * Holds whichever confirmation dialog was shown last, so that dialog's button handlers can
	 * dismiss it.
	 */
	private AlertDialog alertDialog; 

	/**
	 * All three expiry fields stay null until a date is loaded in getPackageData or picked in
	 * onDateSet.
	 */
	private Calendar expCal;
	private String expiryDate;
	/**
	 * Set true when the expiry field is tapped; onDateSet writes the expiry fields only while it
	 * is true, and onCreateDialog uses expCal only then.
	 */
	private boolean isExpiryDatePicker;
	private String expiryDataTxt;
	/**
	 * mUuid comes from the loaded card, or, for a new card, from a random UUID generated right
	 * before insert.
	 */
	private UUID uuid;
	private String mUuid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gif_card_view_with_toolbar);

		Toolbar mToolbar = (Toolbar) super.findViewById(R.id.toolbar_actionbar);
		mToolbar.setTitle(R.string.gift_card_screen_title_add);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The toolbar's navigation icon closes the screen directly, without the unsaved-changes
		// dialog that the back key shows.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

		// Runs before getPackageData, so a new card keeps tempRowId -1 and empty expiry state,
		// while an edit overwrites them.
		resetVariabel();

		etLabel = (EditText) findViewById(R.id.et_name_gif);
		etLabel.requestFocus();
		etAmount = (EditText) findViewById(R.id.et_amount_gif);
		etExpiryDate = (EditText) findViewById(R.id.et_expiry_date_gif);
		etCode = (EditText) findViewById(R.id.et_code_gif);
		etNotes = (EditText) findViewById(R.id.et_notes_gif);

		// Taps on the expiry field go to onClick, which opens the date picker.
		etExpiryDate.setOnClickListener(this);
		
		
		// Must run after the views are found, since it writes loaded values into them.
		getPackageData();
	}

	private void resetVariabel() {
		tempRowId = -1;
		expiryDate = null;
		expiryDataTxt = null;
		isExpiryDatePicker = false;
		isExpiryDatePicker = false;
		lastReminder = 0;
		expCal = null;
	}

	private void getPackageData() {

		// Any extras at all mean edit mode; Bundle.getInt returns 0 when "key_row_id" is absent.
		retriveData = getIntent().getExtras();

		if (retriveData != null) {
			getSupportActionBar().setTitle(R.string.gift_card_screen_title_edit);
			tempRowId = retriveData.getInt("key_row_id");
			GiftCard  giftCard= DbAdapter.getSingleInstance().fetchGiftCardSpecificRowData(tempRowId);
			etLabel.setText(giftCard.getName());
			// Places the cursor at the end of the loaded text.
			etLabel.setSelection(etLabel.length());

			etAmount.setText(giftCard.getAmount());
			etAmount.setSelection(etAmount.length());

			// The stored yyyyMMdd text is parsed into expCal for the picker and reformatted for
			// display, while the raw string is kept for saving.
			if (giftCard.getExpiryDate() != null) {
				expCal = MyDateFormat
						.convertYYYYMMDDToCalendar(giftCard.getExpiryDate());

				expiryDataTxt = giftCard.getExpiryDate();
				expiryDate = MyDateFormat.calendarToStringFormater(expCal, this);
				etExpiryDate.setText(expiryDate);
			}

			etCode.setText(giftCard.getCode());
			etCode.setSelection(etCode.length());

			etNotes.setText(giftCard.getNotes());
			etNotes.setSelection(etNotes.length());
			
			// Kept so that an update writes the same reminder time and uuid back, unless
			// saveToDatabase sets a reminder.
			lastReminder = giftCard.getLastReminder();
			mUuid = giftCard.getUuid();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps edit mode and the chosen date across activity recreation.
		outState.putInt("key_row_id", tempRowId);
		outState.putString(key_exp, expiryDate);
		outState.putBoolean(key_exp_date, isExpiryDatePicker);
		outState.putString(key_exp_date_txt, expiryDataTxt);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so these values replace what getPackageData set from the intent.
		tempRowId = savedInstanceState.getInt("key_row_id");
		expiryDate = savedInstanceState.getString(key_exp);
		isExpiryDatePicker = savedInstanceState.getBoolean(key_exp_date);
		expiryDataTxt = savedInstanceState.getString(key_exp_date_txt);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_item_menu, menu);
		MenuItem deleteMenuItem = menu.findItem(R.id.delete);
		MenuItem sharedMenuItem = menu.findItem(R.id.share);
		MenuItem saveMenuItem = menu.findItem(R.id.save);

		// Delete shows only for an existing row; share and save show in both cases.
		if (tempRowId > -1) {
			deleteMenuItem.setVisible(true);
			sharedMenuItem.setVisible(true);
			saveMenuItem.setVisible(true);
		} else {
			deleteMenuItem.setVisible(false);
			sharedMenuItem.setVisible(true);
			saveMenuItem.setVisible(true);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The superclass result is not used; returning true marks every item as handled.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		case R.id.delete:
			deleteGiftCard();
			break;

		// Shares the current, unsaved field values, built the same way as for saving.
		case R.id.share: 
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
	 * Builds the GiftCard that saveToDatabase would build, without the reminder or uuid changes
	 * that method makes and without touching the database.
	 */
	private DBObject getShared() {
		now = System.currentTimeMillis();
		label = etLabel.getText().toString().trim();
		amount = etAmount.getText().toString().trim();
		code = etCode.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		return new GiftCard(label, amount, expiryDataTxt, code,
				notes, tempRowId, mUuid, now, 0, lastReminder);
	}

	/**
	 * An unsaved card has nothing to delete, and the menu already hides delete for it.
	 */
	private void deleteGiftCard() {
		if (tempRowId > -1) {
			confirmDelectRecord();
		}
	}

	/**
	 * The back key always opens the unsaved-changes dialog instead of closing the screen.
	 */
	@Override
	public void onBackPressed() {
		unsaveChangesDialog();
	}

	/**
	 * Asks for confirmation, then deletes by id alone: the GiftCard holds nothing but tempRowId.
	 */
	private void confirmDelectRecord() {

		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setIcon(R.drawable.ic_dialog_alert);
		deleteDialog.setTitle(getResources().getString(
				R.string.dialog_title_confirmation));
		deleteDialog.setMessage(getResources().getString(
				R.string.dialog_msg_confirmation));

		deleteDialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						GiftCard  giftCard= new GiftCard();
						giftCard.setId(tempRowId);
						Boolean isSuccessDelete = giftCard.delete();
						// increaseCount runs whether or not the delete succeeds; the count stops
						// at 1.
						LimitRecordManager.getInstance(GiftCardActivity.this).increaseCount();
						// When the delete returns false, only the dialog closes and the screen
						// stays open.
						if (isSuccessDelete) {
							ToastUtils.toast(GiftCardActivity.this, R.string.toast_deleted, true);
							finish();
						} 
						alertDialog.dismiss();

					}// end onClick
				});

		deleteDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();

					}// end onClick
				});
		// Stored in the field so both button handlers above can dismiss it.
		alertDialog = deleteDialog.create();
		alertDialog.show();

	}

	/**
	 * The label is the only required field; because of trim, a label of only spaces counts as
	 * empty.
	 */
	private void insertOrEditFunction() {
		if (etLabel.getText().toString().trim().length() == 0) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_name_required));
			etLabel.requestFocus();

		} else {
			showSaveChangesDialog();
		}
	}

	private void showSaveChangesDialog() {

		AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);

		saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
		saveChangeDialog
				.setTitle(getResources().getString(
						R.string.dialog_title_save_changes));
		saveChangeDialog.setMessage(getResources().getString(
				R.string.dialog_msg_save_changes));

		saveChangeDialog.setPositiveButton(
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The dialog is closed before saving, since a successful save finishes the
						// activity.
						alertDialog.dismiss();
						saveToDatabase();
					}// end onClick
				});

		saveChangeDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}// end onClick
				});
		alertDialog = saveChangeDialog.create();
		alertDialog.show();

	}

	/**
	 * Writes the form as an update when tempRowId names a row, or as an insert with a new UUID
	 * otherwise; on success a toast shows and the activity finishes, and on failure the form stays
	 * open.
	 */
	protected void saveToDatabase() {

		now = System.currentTimeMillis();
		label = etLabel.getText().toString().trim();
		amount = etAmount.getText().toString().trim();
		code = etCode.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		
		GiftCard giftCard = new GiftCard(label, amount, expiryDataTxt, code,
				notes, tempRowId, mUuid, now, 0, lastReminder);

		// Bumped on every save attempt, before the write; the count caps at 1.
		LimitRecordManager.getInstance(GiftCardActivity.this).increaseCount();
		
		if (tempRowId > -1) { // For update
			
			// A lastReminder of 0 with an expiry set takes the current time, while a positive
			// lastReminder is written back unchanged.
			if (lastReminder < 1 && expiryDataTxt  != null) {
				giftCard.setLastReminder(System.currentTimeMillis());
			} 
			 
			
			Boolean isSuccessUpdate =  giftCard.update();
			
		    if( isSuccessUpdate )	{

	    		ToastUtils.toast(GiftCardActivity.this, R.string.toast_updated, true);
	    		
				finish();
			} 
		    
		}
		else { // For Insert
			
			// A new card with an expiry starts its reminder time at the moment of insert.
			if (expiryDataTxt  != null) {
				giftCard.setLastReminder(System.currentTimeMillis());
			} 
		
		
			// A UUID is generated only for inserts; edits reuse the one loaded with the card.
			uuid = UUID.randomUUID();
			mUuid = uuid.toString();
			giftCard.setUuid(mUuid);
			
		    Boolean isSuccessInsert = giftCard.insert();

		    if( isSuccessInsert ){

		    	ToastUtils.toast(GiftCardActivity.this, R.string.toast_inserted, true);
		    	// Stores this group name and raises the new-record flag in the default
		    	// preferences.
		    	new IsNewRecordAdded(GiftCardActivity.this).updateGroupName("Gift Cards / Vouchers");
	    	    finish();
		    }
		}

	}

	private void unsaveChangesDialog() {
		AlertDialogUtils.showUnsaveChangesDialog(this);
	}

	private void showNoticeAlertDialog(String message) {
		AlertDialogUtils.showNoticeDialog(this, message);
	}

	/**
	 * On auto logout, calls killAllThePendingScreen, then just closes when the
	 * "sp_key_stealth_mode" preference is true (default false), or otherwise starts LoginActivity
	 * in a new task that clears the old one.
	 */
	@Override
	protected void startMainPage() {
		AutoLogoutActivity.killAllThePendingScreen(this);
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("sp_key_stealth_mode", false);
		if (isStealthMode) {
			finish();
		} else {
			startActivity(new Intent(this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
		
	}
	
	
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.et_expiry_date_gif:
			// Set before opening, so the picker seeds from expCal and onDateSet writes the expiry
			// fields.
			isExpiryDatePicker = true;
			myDatePicker();
			// Moves focus to the code field and shows the keyboard while the picker dialog is up.
			etCode.requestFocus();
			etCode.setSelection(etCode.length());
			showKeyboard();	
			break;
		}
	}
	
	private void myDatePicker() {

		MyDatePickerFragment myDatePickerFragment = new MyDatePickerFragment();
		// onCreateDialog is called directly with a null bundle, which it never reads.
		myDatePickerFragment.onCreateDialog(null).show();
	}

	public void setExpiryDateText(String date) {
		etExpiryDate.setText(expiryDate);
	}
		
	public class MyDatePickerFragment implements
			DatePickerDialog.OnDateSetListener {

		public Dialog onCreateDialog(Bundle savedInstanceState) {

			int year;
			int month;
			int day;
			// Use the current date as the default date in the picker

			if (isExpiryDatePicker && expCal != null
					&& etExpiryDate.getText().toString().length() > 0) {

				year = expCal.get(Calendar.YEAR);
				month = expCal.get(Calendar.MONTH);
				day = expCal.get(Calendar.DAY_OF_MONTH);
			} else {

				final Calendar today = Calendar.getInstance();
				year = today.get(Calendar.YEAR);
				month = today.get(Calendar.MONTH);
				day = today.get(Calendar.DAY_OF_MONTH);

			}
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(GiftCardActivity.this, this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			Calendar calendar = Calendar.getInstance();
			// Hour, minute and second are zeroed, so expCal marks the start of the chosen day.
			calendar.set(year, month, day, 0, 0, 0);

			// Stored as yyyyMMdd

			String myYear = String.valueOf(year);
			String myMonth = "";

			// The picker's month is 0-based, so 1 is added, and values below 10 get a leading
			// zero: month 2 with day 7 gives the suffix "0307".
			if ((month + 1) < 10) {
				myMonth = "0" + String.valueOf(month + 1);
			} else {
				myMonth = String.valueOf(month + 1);
			}

			String myDate = "";
			if (day < 10) {
				myDate = "0" + String.valueOf(day);
			} else {
				myDate = String.valueOf(day);
			}

			String myFullFormatDate = myYear + myMonth + myDate;

			if (isExpiryDatePicker) {
				expiryDataTxt = myFullFormatDate;
				expCal = Calendar.getInstance();
				expCal = calendar;
				// The display text is formatted from the calendar, while expiryDataTxt keeps the
				// raw yyyyMMdd text for storage.
				expiryDate = MyDateFormat.calendarToStringFormater(expCal, GiftCardActivity.this);

				GiftCardActivity.this.setExpiryDateText(expiryDate);
			}
		}
	}// End DatePickerFragment

	
	
	
	/**
	 * Sets the window's soft input mode so the keyboard shows for the focused code field.
	 */
	private void showKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}// End showKeyboard
	
}
