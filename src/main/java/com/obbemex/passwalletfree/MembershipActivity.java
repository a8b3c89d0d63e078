/*
 * Lets the user add a new membership record or edit a stored one, and share, delete or save it.
 * getPackageData fills the form when the launching intent has extras. insertOrEditFunction
 * validates the fields and asks for confirmation, then saveToDatabase builds a Membership and
 * updates or inserts it, choosing by tempRowId. The real password lives in the static tempPass
 * while the field may show a masked form; isShowPass says which form is shown. The text watcher,
 * the eye toggle and the dice generator all rewrite the field and keep tempPass in step. The
 * expiry date is held three ways: yyyyMMdd text for storage, locale display text, and a Calendar
 * that seeds the picker.
 */
package com.obbemex.passwalletfree;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbemex.cloud.utils.ShareHelper;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DBObject;
import com.obbemex.model.Membership;
import com.obbemex.model.SystemObject;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.passwalletfree.pininput.AutoLogoutSherlockFragmentActivity;
import com.obbemex.ui.AsyncTask.DownloadFaviconAsyncTask;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.MyDateFormat;
import com.obbemex.ui.utils.MyUrlValidator;
import com.obbemex.ui.utils.ToastUtils;

import java.util.Calendar;
import java.util.UUID;

/**
 * Listens for clicks on the expiry field, the browser icon, the dice icon and the eye icon;
 * onClick tells them apart by view id.
 */
public class MembershipActivity extends AutoLogoutSherlockFragmentActivity implements View.OnClickListener {

	/**
	 * Trimmed copies of the field text, filled by insertOrEditFunction or getShared and read by
	 * saveToDatabase.
	 */
	private String label;
	private String nameOnCard;
	private String membershipNumber;
	private String websiteUrl;
	private String loginId;
	private String password;
	private String phoneNumber;
	private String notes;

	private EditText etLabel;
	private EditText etNameOnCard;
	private EditText etMembershipNumber;
	private EditText etWebsiteUrl;
	private EditText etLoginId;
	private EditText etPassword;
	private EditText etPhoneNumber;
	private EditText etNotes;
	private EditText etExpiryDate;

	/**
	 * expiryDataTxt is the yyyyMMdd form handed to Membership, and null means no expiry date.
	 * expiryDate is the display text shown in the field, and expCal is the chosen day.
	 */
	private String expiryDataTxt;
	private Calendar expCal;
	private String expiryDate;
	/**
	 * Set when the expiry field is clicked; onDateSet records a date only while it is true.
	 */
	private boolean isExpiryDatePicker;
	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
	 */
	private final String key_exp = "key_exp";
	private final String key_exp_date = "key_exp_date";
	private final String key_exp_date_txt = "key_exp_date_txt";

	private Bundle retriveData;
	/**
	 * -1 marks a new record. Any other value is the stored row, which switches the menu, the
	 * toggle and the save path to edit behaviour.
	 */
	private int tempRowId;

	private UUID uuid;
	/**
	 * Null for a new record until saveToDatabase makes one; on edit it keeps the stored value so
	 * the update carries it.
	 */
	private String mUuid;
	private long now;

	private ImageView webBrowser;
	private ImageView passwordGenerator;

	/**
	 * 0 for a new record, otherwise the stored value; saveToDatabase stamps the current time when
	 * it is below 1 and an expiry date is set.
	 */
	private long lastReminder = 0;

	private String[] strAlbNumAlb;
	/**
	 * Position and direction of the dice face cycle run by startDiceAnimateAndRandom;
	 * resetVariabel puts them back to face 1, moving up.
	 */
	private int intDiceSelection = 1;
	private boolean isSwitch = true;
	private String stSubShuffled = null;
	private int randomPasswordLength;
	/**
	 * The length setting read from the system object; this is the length processRandomPassword
	 * asks the generator for.
	 */
	private int prefsPasswordLength;
	private String strPasswordLength;
	private String reFormatUrl = "";
	private SystemObject sysObj;

	private ImageView ivTogglePass;
	/**
	 * Static, so values survive from one instance of the screen to the next; onCreate clears both
	 * before anything reads them.
	 */
	private static boolean isShowPass = false;
	private static String tempPass = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membership_view_with_toolbar);
		 
	        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
	        mToolbar.setTitle(R.string.membership_screen_title_add);
	        setSupportActionBar(mToolbar);
	        getSupportActionBar().setHomeButtonEnabled(true);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	               finish();
	            }
	        });
		// Without this reset, a password left over from a previous screen would be spliced by the
		// watcher into the new one.
		tempPass = "";
		isShowPass = false;
		// Must load before the password length is read from it below.
		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		resetVariabel();
		etLabel = (EditText) findViewById(R.id.et_name_memb);
		etNameOnCard = (EditText) findViewById(R.id.et_name_on_card_memb);
		etMembershipNumber = (EditText) findViewById(R.id.et_membership_number);
		etExpiryDate = (EditText) findViewById(R.id.et_expiry_date_memb);
		etWebsiteUrl = (EditText) findViewById(R.id.et_web_url_memb);
		etWebsiteUrl.addTextChangedListener(new EditFieldsTextWatcher(
				etWebsiteUrl));
		etLoginId = (EditText) findViewById(R.id.et_login_id_memb);
		etPassword = (EditText) findViewById(R.id.et_password_memb);
		etPhoneNumber = (EditText) findViewById(R.id.et_phone_number_memb);
		etNotes = (EditText) findViewById(R.id.et_notes_memb);
		webBrowser = (ImageView) findViewById(R.id.iv_web_browser_memb);
		passwordGenerator = (ImageView) findViewById(R.id.iv_dice_memb);
		etExpiryDate.setOnClickListener(this);
		webBrowser.setOnClickListener(this);
		passwordGenerator.setOnClickListener(this);

		strPasswordLength = String.valueOf(sysObj.getRandPassLen());
		randomPasswordLength = Integer.parseInt(strPasswordLength);
		prefsPasswordLength = randomPasswordLength;
		randomPasswordLength = 16;
		strAlbNumAlb = getResources().getStringArray(R.array.str_num_low_uper);

		ivTogglePass = (ImageView) findViewById(R.id.iv_toggle_pass);
		ivTogglePass.setOnClickListener(this);
		// Runs only after every view is found, because it writes into them.
		getPackageData();
		// The password watcher is attached only after getPackageData(), so loading a stored
		// password into the field does not run the sync logic against tempPass.
		etPassword.addTextChangedListener(new EditFieldsTextWatcher(
				etPassword));
	}

	/**
	 * Puts the screen in new-record state: no row, no expiry date, dice at face 1 moving up.
	 */
	private void resetVariabel() {
		expiryDate = null;
		expiryDataTxt = null;
		isExpiryDatePicker = false;
		tempRowId = -1;
		stSubShuffled = null;
		intDiceSelection = 1;
		isSwitch = true;
		expCal = null;
	}

	/**
	 * Any extras bundle switches to edit mode. A bundle without key_row_id gives row 0, the
	 * default of Bundle.getInt.
	 */
	private void getPackageData() {
		if ((retriveData = getIntent().getExtras()) != null) {
			getSupportActionBar().setTitle(R.string.membership_screen_title_edit);

			tempRowId = retriveData.getInt("key_row_id");
			Membership memb = DbAdapter.getSingleInstance()
					.fetchMembshipSpecificRowData(tempRowId);
			etLabel.setText(memb.getName());
			etLabel.setSelection(etLabel.length());
			etNameOnCard.setText(memb.getNameOnCard());
			etNameOnCard.setSelection(etNameOnCard.length());
			etMembershipNumber.setText(memb.getNumber());
			etMembershipNumber.setSelection(etMembershipNumber.length());

			// The stored date is yyyyMMdd; the field shows the locale form produced by
			// MyDateFormat for this context.
			if (memb.getExpiryDate() != null) {
				expCal = MyDateFormat
						.convertYYYYMMDDToCalendar(memb.getExpiryDate());
				expiryDataTxt = memb.getExpiryDate();

				expiryDate = MyDateFormat
						.calendarToStringFormater(expCal, this);
				etExpiryDate.setText(expiryDate);
			}

			etWebsiteUrl.setText(memb.getWebsiteUrl());
			etWebsiteUrl.setSelection(etWebsiteUrl.length());
			etLoginId.setText(memb.getLoginId());
			etLoginId.setSelection(etLoginId.length());

			// An empty string rather than null, so the watcher's substring splicing always has a
			// string to work on.
			tempPass = memb.getPassword();
			if (tempPass == null) {
				tempPass = "";
			}
			PassUtil.hidePass(tempPass);
			// Shows the masked form and sets isShowPass false; the password watcher is not
			// attached yet, so this write does not touch tempPass.
			onTogglePassForce(tempPass, false);

			etPassword.setSelection(etPassword.length());
			etPhoneNumber.setText(memb.getPhoneNumber());
			etPhoneNumber.setSelection(etPhoneNumber.length());
			etNotes.setText(memb.getNotes());
			etNotes.setSelection(etNotes.length());
			// Kept so an update carries the stored reminder time and uuid unchanged.
			lastReminder = memb.getLastReminder();
			mUuid = memb.getUuid();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("key_row_id", tempRowId);
		outState.putString(key_exp, expiryDate);
		outState.putBoolean(key_exp_date, isExpiryDatePicker);
		outState.putString(key_exp_date_txt, expiryDataTxt);
		// onCreate clears tempPass, and the masked field text cannot give it back.
		outState.putString("key_pass", tempPass);
		outState.putBoolean("key_show_pass", isShowPass);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so these values replace what getPackageData set; expCal is not part
		// of the saved state.
		tempRowId = savedInstanceState.getInt("key_row_id");
		expiryDate = savedInstanceState.getString(key_exp);
		isExpiryDatePicker = savedInstanceState.getBoolean(key_exp_date);
		expiryDataTxt = savedInstanceState.getString(key_exp_date_txt);
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate set tempPass afresh; the password and its shown state come back as they were.
		tempPass = savedInstanceState.getString("key_pass");
		// Called after super, so this text replaces the field text the view hierarchy restored.
		onTogglePassForce(tempPass, savedInstanceState.getBoolean("key_show_pass"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_item_menu, menu);

		MenuItem deleteMenuItem = menu.findItem(R.id.delete);
		MenuItem shareMenuItem = menu.findItem(R.id.share);
		MenuItem saveMenuItem = menu.findItem(R.id.save);

		// Delete is offered only for a stored row; share and save appear in both modes.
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
		// Every item, known or not, is reported as handled by returning true.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.delete:
			deleteMembership();
			break;
		case R.id.share:
			// Shares the current, possibly unsaved, form contents rather than the stored record.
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

	@Override
	public void onBackPressed() {
		// Back never finishes directly; the unsaved-changes dialog from AlertDialogUtils decides.
		unsaveChangesDialog();
	}

	/**
	 * Reads the same instance fields as insertOrEditFunction without validating them;
	 * insertOrEditFunction reads them again before any save, so nothing carries over.
	 */
	public DBObject getShared() {
		label = etLabel.getText().toString().trim();
		nameOnCard = etNameOnCard.getText().toString().trim();
		membershipNumber = etMembershipNumber.getText().toString().trim();
		expiryDate = etExpiryDate.getText().toString().trim();
		websiteUrl = etWebsiteUrl.getText().toString().trim();
		loginId = etLoginId.getText().toString().trim();
		password = etPassword.getText().toString().trim();
		phoneNumber = etPhoneNumber.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		now = System.currentTimeMillis();

		// The password is tempPass, as in saveToDatabase, since the field may show the masked form.
		return new Membership(label, nameOnCard, membershipNumber, websiteUrl,
				loginId, expiryDataTxt, tempPass, phoneNumber, notes, tempRowId,
				mUuid, now, 0, lastReminder);
	}

	/**
	 * The menu already hides delete for new records; this check also stops any other caller from
	 * deleting row -1.
	 */
	private void deleteMembership() {
		if (tempRowId > -1) {
			confirmDelectRecord();
		}
	}

	private void confirmDelectRecord() {
		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setIcon(R.drawable.ic_dialog_alert);
		deleteDialog.setTitle(getResources().getString(
				R.string.dialog_title_confirmation));
		deleteDialog.setMessage(getResources().getString(
				R.string.dialog_msg_confirmation));
		deleteDialog.setPositiveButton(
				getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the id is set, so the delete works from the row id alone. The
						// record counter is told before the result is checked; on failure the
						// screen stays open and only the dialog closes.
						Membership memb = new Membership();
						memb.setId(tempRowId);
						Boolean isSuccessDelete = memb.delete();
						LimitRecordManager.getInstance(MembershipActivity.this)
								.increaseCount();
						if (isSuccessDelete) {
							ToastUtils.toast(MembershipActivity.this,
									R.string.toast_deleted, true);
							finish();
						}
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

	/**
	 * Checks run in order: label, name on card, number, then URL. The first failure shows a notice
	 * and focuses that field, and only a form that passes every check reaches the confirmation
	 * dialog.
	 */
	private void insertOrEditFunction() {
		label = etLabel.getText().toString().trim();
		nameOnCard = etNameOnCard.getText().toString().trim();
		membershipNumber = etMembershipNumber.getText().toString().trim();
		expiryDate = etExpiryDate.getText().toString().trim();
		websiteUrl = etWebsiteUrl.getText().toString().trim();
		loginId = etLoginId.getText().toString().trim();
		password = etPassword.getText().toString().trim();
		phoneNumber = etPhoneNumber.getText().toString().trim();
		notes = etNotes.getText().toString().trim();
		boolean isWebmailUrlValid = MyUrlValidator.isMyUrlValide(websiteUrl);

		if (label.length() == 0) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_name_required));
			etLabel.requestFocus();
		} else if (nameOnCard.length() == 0) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_name_on_card_required));
			etNameOnCard.requestFocus();
		} else if (membershipNumber.length() == 0) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_memebership_number_required));
			etMembershipNumber.requestFocus();
		} else if (!isWebmailUrlValid) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_website_url_invalid));
			etWebsiteUrl.requestFocus();
			etWebsiteUrl.setSelection(etWebsiteUrl.length());
		} else {
			showSaveChangesDialog();
		}
	}

	/**
	 * saveToDatabase runs only from the OK button; cancel leaves the form as it is.
	 */
	private void showSaveChangesDialog() {

		AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);
		saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
		saveChangeDialog.setTitle(getString(R.string.dialog_title_save_changes));
		saveChangeDialog.setMessage(getString(R.string.dialog_msg_save_changes));
		saveChangeDialog.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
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
	 * Depends on insertOrEditFunction having just filled the text fields. The expiry date comes
	 * from expiryDataTxt and the password from tempPass, not from the field text.
	 */
	protected void saveToDatabase() {
		now = System.currentTimeMillis();
		Membership membership = new Membership(label, nameOnCard,
				membershipNumber, websiteUrl, loginId, expiryDataTxt, tempPass,
				phoneNumber, notes, tempRowId, mUuid, now, 0, lastReminder);

		LimitRecordManager.getInstance(this).increaseCount();
		// On update, the favicon download, the toast and finishing happen only when update reports
		// success; on failure the screen stays open with no message.
		if (tempRowId > -1) {
			// if expiry date is not null and not set reminder yet.
			if (lastReminder < 1 && expiryDataTxt != null) {
				membership.setLastReminder(System.currentTimeMillis());
			}

			Boolean isSuccessUpdate = membership.update();
			if (isSuccessUpdate) {
				downloadFavicon();
				ToastUtils.toast(this, R.string.toast_updated, true);
				finish();
			}
		} else {
			// if expiry date is not null
			if (expiryDataTxt != null) {
				membership.setLastReminder(System.currentTimeMillis());
			}
			// A fresh uuid is made only on insert, before insert runs, so the stored row and mUuid
			// match.
			uuid = UUID.randomUUID();
			mUuid = uuid.toString();
			membership.setUuid(mUuid);
			Boolean isSuccessInsert = membership.insert();
			if (isSuccessInsert) {
				ToastUtils.toast(this, R.string.toast_inserted, true);
				new IsNewRecordAdded(this).updateGroupName("Memberships");
				downloadFavicon();
				finish();
			}
		}
	}

	/**
	 * Reads the URL field again instead of using websiteUrl. An empty field starts no download.
	 */
	private void downloadFavicon() {
		String mUrl = etWebsiteUrl.getText().toString().trim();
		if (mUrl != null && mUrl.length() > 0) {
			DownloadFaviconAsyncTask mTask = new DownloadFaviconAsyncTask();
			mTask.execute(mUrl);
		}
	}

	private void showNoticeAlertDialog(String s) {
		AlertDialogUtils.showNoticeDialog(this, s);
	}

	private void unsaveChangesDialog() {
		AlertDialogUtils.showUnsaveChangesDialog(this);
	}

	/**
	 * One watcher class serves both the URL and password fields; each callback branches on the
	 * view id passed in.
	 */
	public class EditFieldsTextWatcher implements TextWatcher {

		private View view;

		EditFieldsTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			switch (view.getId()) {
			case R.id.et_web_url_memb:
				break;
			case R.id.et_password_memb:
				// An edit replaces before characters at start with count new ones; tempPass takes
				// the same edit. Rewrites that already show tempPass leave it alone.
				if (!PassUtil.isShownAs(s, tempPass, isShowPass)) {
					// Example: tempPass is abcd and X is typed at position 2, giving start 2,
					// before 0, count 1, so tempPass becomes ab + X + cd = abXcd. Deleting one
					// character at position 1 gives start 1, before 1, count 0, so abcd becomes a
					// + cd = acd.
					tempPass = tempPass.substring(0, start) + s.subSequence(start, start + count)
							+ tempPass.substring(start + before);
				}
				break;
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
			switch (view.getId()) {
			case R.id.et_web_url_memb:
				// spaces are not allowed in the website url
				String result = editable.toString().replaceAll(" ", "");
				if (!editable.toString().equals(result)) {
					// setText runs this watcher again; the second pass finds no spaces, so it does
					// not loop.
					etWebsiteUrl.setText(result);
					etWebsiteUrl.setSelection(result.length());
				}
				break;
			case R.id.et_password_memb:
				// keep the real password in tempPass while the field may show a masked one;
				// onTextChanged made the edit, new characters in a masked field are masked here
				String resultPass = editable.toString();
				if (!PassUtil.isShownAs(resultPass, tempPass, isShowPass)) {
					// This setText re-enters the watcher with text that already shows tempPass, so
					// neither callback changes anything and the recursion stops.
					onTogglePassForce(tempPass, isShowPass);
				}
				break;
			}
		}
	}

	@Override
	protected void startMainPage() {
		AutoLogoutActivity.killAllThePendingScreen(this);
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(
				this).getBoolean("sp_key_stealth_mode", false);
		if (isStealthMode) {
			finish();
		} else {
			startActivity(new Intent(this, LoginActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_toggle_pass:
			onTogglePass(tempPass);
			break;
		case R.id.et_expiry_date_memb:
			// Set before the picker opens so onDateSet stores the chosen day. Focus then moves to
			// the URL field.
			isExpiryDatePicker = true;
			myDatePicker();
			etWebsiteUrl.requestFocus();
			etWebsiteUrl.setSelection(etWebsiteUrl.length());
			showKeyboard();
			break;
		case R.id.iv_web_browser_memb:
			goWebsiteIntent();
			break;
		case R.id.iv_dice_memb:
			showKeyboard();
			startDiceAnimateAndRandom();
			etPassword.requestFocus();
			etPassword.setSelection(etPassword.length());
			break;
		}
	}

	private void myDatePicker() {

		// Shown as a plain dialog: the support FragmentManager accepts only static fragment classes.
		MyDatePickerFragment myDatePickerFragment = new MyDatePickerFragment();
		myDatePickerFragment.onCreateDialog(null).show();


	}

	/**
	 * Not an Android Fragment; it builds a DatePickerDialog and is that dialog's date listener,
	 * with access to the activity's fields.
	 */
	public class MyDatePickerFragment
			implements DatePickerDialog.OnDateSetListener {

		public Dialog onCreateDialog(Bundle savedInstanceState) {

			int year;
			int month;
			int day;
			// start from the chosen expiry date if there is one, otherwise from today
			if (isExpiryDatePicker && expCal != null
					&& etExpiryDate.getText().toString().length() > 0) {
				// Needs all three: the flag, a stored Calendar and non-empty field text; otherwise
				// the picker opens on today.
				year = expCal.get(Calendar.YEAR);
				month = expCal.get(Calendar.MONTH);
				day = expCal.get(Calendar.DAY_OF_MONTH);
			} else {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
			return new DatePickerDialog(MembershipActivity.this,
					this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar c2 = Calendar.getInstance();
			// The picker's month is zero-based, so month 2 is written as 03, and a day of 5
			// becomes 05 while 17 stays 17.
			c2.set(year, month, day, 0, 0, 0);

			// stored as yyyyMMdd
			String myYear = String.valueOf(year);
			String myMonth;
			if ((month + 1) < 10) {
				myMonth = "0" + String.valueOf((month + 1));
			} else {
				myMonth = String.valueOf(month + 1);
			}

			String myDate;
			if (day < 10) {
				myDate = "0" + String.valueOf(day);
			} else {
				myDate = String.valueOf(day);
			}
			String myFullFormatDate = myYear + myMonth + myDate;
			// A date set while the flag is false is not recorded.
			if (isExpiryDatePicker) {
				expiryDataTxt = myFullFormatDate;
				expCal = Calendar.getInstance();
				expCal = c2;
				expiryDate = MyDateFormat.calendarToStringFormater(c2,
						MembershipActivity.this);
				setExpiryDateText(expiryDate);
			}
		}
	}

	public void setExpiryDateText(String date) {
		etExpiryDate.setText(expiryDate);
	}

	private void goWebsiteIntent() {
		// The validator answers "required", "invalid" or the URL to open, compared without regard
		// to case.
		reFormatUrl = etWebsiteUrl.getText().toString().trim();
		String isValidUrl = MyUrlValidator.goWebsiteIntent(reFormatUrl);

		if (isValidUrl.equalsIgnoreCase("required")) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_website_url_required));
			etWebsiteUrl.requestFocus();
		} else if (isValidUrl.equalsIgnoreCase("invalid")) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_website_url_invalid));
			etWebsiteUrl.requestFocus();
			etWebsiteUrl.setSelection(etWebsiteUrl.length());
		} else {
			Intent openWebsites = new Intent(Intent.ACTION_VIEW);
			openWebsites.setData(Uri.parse(isValidUrl));
			startActivity(openWebsites);
		}
	}

	// cycles the dice face 1 -> 2 -> 3 -> 2 -> 1 ...
	private void startDiceAnimateAndRandom() {
		// Traced from face 1 moving up, clicks go 1, 2, 3, 2, 1, 0, then back to 1 with isSwitch
		// true again. Each click generates exactly one new password.
		if (intDiceSelection == 0) {
			isSwitch = true;
			processRandomPassword();
			intDiceSelection++;
		} else {
			if (intDiceSelection > 0 && intDiceSelection < 3) {
				if (isSwitch) {
					processRandomPassword();
					intDiceSelection++;
				} else {
					processRandomPassword();
					intDiceSelection--;
				}
			} else if (intDiceSelection == 3) {
				processRandomPassword();
				intDiceSelection--;
				isSwitch = false;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void processRandomPassword() {
		Animation rotate = AnimationUtils.loadAnimation(this,
				R.anim.scale_picture);
		passwordGenerator.startAnimation(rotate);
		// Only entries 8, 0, 2 and 6 are used, for faces 0, 1, 2 and 3.
		int[] intArryDice = { R.drawable.die_1, R.drawable.die_2,
				R.drawable.die_3, R.drawable.die_4, R.drawable.die_5,
				R.drawable.die_6, R.drawable.die_7, R.drawable.die_8,
				R.drawable.die_9 };

		switch (intDiceSelection) {
		case 0:
			passwordGenerator.setImageResource(intArryDice[8]);
			break;
		case 1:
			passwordGenerator.setImageResource(intArryDice[0]);
			break;
		case 2:
			passwordGenerator.setImageResource(intArryDice[2]);
			break;
		case 3:
			passwordGenerator.setImageResource(intArryDice[6]);
			break;
		}
		// Builds a password of prefsPasswordLength characters from the resource string array.
		stSubShuffled = PassGenerator.processRandomPassword(prefsPasswordLength, strAlbNumAlb);
		// setText runs the password watcher, which already gives tempPass the new password. The
		// assignment below keeps it so, and the forced toggle shows the new password.
		etPassword.setText(stSubShuffled);
		tempPass = stSubShuffled;
		onTogglePassForce(tempPass, true);
		etPassword.requestFocus();
		etPassword.setSelection(etPassword.length());
		stSubShuffled = null;
	}

	private void showKeyboard() {
		// Asks the window to keep the soft keyboard visible from now on.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Flips isShowPass and rewrites the field in the new form. The watcher sees the same password
	 * in its shown form, so tempPass stays unchanged.
	 */
	private void onTogglePass(String sPass) {
		isShowPass = !isShowPass;
		if (isShowPass) {
			ivTogglePass.setImageResource(R.drawable.eye_open);
		} else {
			ivTogglePass.setImageResource(R.drawable.eye_shut);
		}

		if (tempRowId > -1) {
			if (isShowPass) {
				etPassword.setText(sPass);
			} else {
				etPassword.setText(PassUtil.hidePass(sPass));
			}
			etPassword.setSelection(etPassword.length());
		} else {
			if (isShowPass) {
				etPassword.setText(sPass);
			} else {
				etPassword.setText(PassUtil.hidePass(sPass));
			}
			etPassword.setSelection(etPassword.length());
		}
	}
	
	/**
	 * Sets the shown state to the given value instead of flipping it. Used when loading,
	 * restoring, generating, and by the watcher to re-mask new input.
	 */
	private void onTogglePassForce(String sPass, boolean isForceShowPass) {
		if (isForceShowPass) {
			isShowPass = true;
		} else {
			isShowPass = false;
		}
		if (isShowPass) {
			ivTogglePass.setImageResource(R.drawable.eye_open);
		} else {
			ivTogglePass.setImageResource(R.drawable.eye_shut);
		}

		if (tempRowId > -1) {
			if (isShowPass) {
				etPassword.setText(sPass);
			} else {
				etPassword.setText(PassUtil.hidePass(sPass));
			}
			etPassword.setSelection(etPassword.length());
		} else {
			if (isShowPass) {
				etPassword.setText(sPass);
			} else {
				etPassword.setText(PassUtil.hidePass(sPass));
			}
			etPassword.setSelection(etPassword.length());
		}
	}
}
