/*
 * Lets the user create or edit an email account record (name, login, password, incoming and
 * outgoing server with port and security type, and notes), then validates it and saves it, shares
 * it or deletes it. Intent extras switch the screen into edit mode: the row id is stored in
 * tempRowId, which stays -1 for a new record and decides the menu, the delete path and whether
 * saving updates or inserts. The real password lives in the static tempPass, while the password
 * field may show a masked version, and a text watcher splices every edit of the field back into
 * tempPass. The dice button fills in a generated password and moves its icon back and forth
 * through four faces. Saving needs insertOrEditFunction to read and check the fields first, then a
 * confirm dialog, then saveToDatabase.
 */
package com.obbemex.passwalletfree;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbemex.cloud.utils.ShareHelper;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DBObject;
import com.obbemex.model.Email;
import com.obbemex.model.SystemObject;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.ToastUtils;

import java.util.UUID;

public class EmailAccountActivity extends AutoLogoutActivity
		implements View.OnClickListener {

	private Bundle bundle_retrive_data;
	private String name, emlId, emlPass, emlPop, emlPopPort, emlPopSecType,
			emlSmtp, emlSmtpPort, emlSmtpSecType, notes;
	/**
	 * -1 means a new record; any value above -1 is the database row being edited, and it survives
	 * recreation through the saved state.
	 */
	private int tempRowId; //@savedInstance
	private SystemObject sysObj;
	private EditText etName, etId, etPass, etEmlPop, etEmlPopPort,
			etEmlPopSecType, etEmlSmtp, etEmlSmtpPort, etEmlSmtpSecType, etNotes;

	/**
	 * Comes from the stored record in edit mode so an update keeps the same uuid; for an insert it
	 * stays null until saveToDatabase draws a random one.
	 */
	private String mUuid;
	/**
	 * Set only in saveToDatabase, so getShared builds its Email with 0 here unless a save has
	 * already run.
	 */
	private long now;

	private UUID uuid;

	/**
	 * Static, so it outlives this instance; onCreate clears it and the display mode before any
	 * field is filled.
	 */
	private static String tempPass = "";
	private ImageView ivTogglePass;
	private static boolean isShowPass = false;

	// for random password processing
	private int prefsPasswordLength;
	private String strPasswordLength;
	private String[] strAlbNumAlb;
	/**
	 * Holds a generated password only for the length of processRandomPassword, which sets it back
	 * to null at the end.
	 */
	private String stSubShuffled = null;
	private ImageView passGenerator;

	// for animate and random setting button
	private int intDiceSelection;
	/**
	 * Together with intDiceSelection (0..3), this gives the dice direction: true steps the counter
	 * up and false steps it down, so presses run 1,2,3,2,1,0,1,2 and so on.
	 */
	private boolean isSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the screen's layout
		setContentView(R.layout.email_account_view_with_toobar);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		mToolbar.setTitle(R.string.email_account_screen_title_add);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmailAccountActivity.this.finish();
			}
		});

		// The static fields still hold the last screen's password and mode, so they must be
		// cleared before getPackageData or the dice button can use them.
		tempPass = "";
		isShowPass = false;

		sysObj = DbAdapter.getSingleInstance().getSystemObject();
		resetVariabel();

		// obtain all components
		etName = (EditText) findViewById(R.id.et_email_title_name);
		etId = (EditText) findViewById(R.id.et_email_user_name);
		etPass = (EditText) findViewById(R.id.et_email_user_password);
		etEmlPop = (EditText) findViewById(R.id.et_incoming_server);
		etEmlPopPort = (EditText) findViewById(R.id.et_incoming_port);
		etEmlSmtp = (EditText) findViewById(R.id.et_outgoing_server);
		etEmlSmtpPort = (EditText) findViewById(R.id.et_outgoing_port);
		etNotes = (EditText) findViewById(R.id.et_email_notes);
		etEmlPopSecType = (EditText) findViewById(R.id.et_incoming_security_type);
		etEmlSmtpSecType = (EditText) findViewById(R.id.et_outgoing_security_type);
		passGenerator = (ImageView) findViewById(R.id.iv_email_dice);

		// These watchers strip spaces from the server fields as the user types.
		etEmlPop.addTextChangedListener(new EditFieldsTextWacher(etEmlPop));
		etEmlSmtp.addTextChangedListener(new EditFieldsTextWacher(etEmlSmtp));

		// add onclick listener
		passGenerator.setOnClickListener(this);

		// get random pasword value from database for future use.
		strPasswordLength = String.valueOf(sysObj.getRandPassLen());
		// The length makes a round trip through a string; the int is what PassGenerator receives
		// on each dice press.
		prefsPasswordLength = Integer.parseInt(strPasswordLength);
		strAlbNumAlb = getResources().getStringArray(R.array.str_num_low_uper);

		// initial password display mode
		ivTogglePass = (ImageView) findViewById(R.id.iv_toggle_pass);
		ivTogglePass.setOnClickListener(this);

		// Must run after every view lookup, because it fills the fields and calls
		// onTogglePassForce, which uses ivTogglePass and etPass.
		getPackageData();
		
		// The watcher is attached only after getPackageData has filled the field, so loading a
		// stored password never goes through the sync below.
		etPass.addTextChangedListener(new EditFieldsTextWacher(etPass));
	}

	/**
	 * Starting at 1 with isSwitch true, the first dice press shows die_1 and moves the counter up
	 * to 2.
	 */
	private void resetVariabel() {
		isSwitch = true;
		stSubShuffled = null;
		intDiceSelection = 1;
		tempRowId = -1;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restoring the row id keeps the delete menu item and the update path after recreation.
		outState.putInt("key_row_id", tempRowId);
		// onCreate clears tempPass, and the masked field text cannot give it back.
		outState.putString("key_pass", tempPass);
		outState.putBoolean("key_show_pass", isShowPass);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		tempRowId = savedInstanceState.getInt("key_row_id");
		// onCreate set tempPass afresh; the password and its shown state come back as they were.
		tempPass = savedInstanceState.getString("key_pass");
		// Runs after onCreate, so the saved password, which may hold unsaved edits, replaces the
		// one getPackageData loaded, and the field is drawn again in the saved mode.
		onTogglePassForce(tempPass, savedInstanceState.getBoolean("key_show_pass"));
	}

	/**
	 * Retrieve values that are sent from previous screen
	 * */
	private void getPackageData() {
		// Any non-null extras switch the screen into edit mode and load the row named by
		// key_row_id.
		bundle_retrive_data = getIntent().getExtras();
		if (bundle_retrive_data != null) {
			getSupportActionBar().setTitle(R.string.email_account_screen_title_edit);
			tempRowId = bundle_retrive_data.getInt("key_row_id");
			Email email = DbAdapter.getSingleInstance()
					.fetchEmailSpecificRowData(tempRowId);

			etName.setText(email.getName());
			etName.setSelection(etName.length());
			etId.setText(email.getLoginId());
			etId.setSelection(etId.length());

			// pre-set the style and password
			tempPass = email.getPass();
			// The watcher's substring splice and the masking both work on tempPass, so a stored
			// null becomes an empty string.
			if (tempPass == null) {
				tempPass = "";
			}
			PassUtil.hidePass(tempPass);
			// The password watcher is not attached yet, so this masked setText leaves tempPass as
			// loaded.
			onTogglePassForce(tempPass, false);
			etPass.setSelection(etPass.length());

			etEmlPop.setText(email.getPop());
			etEmlPop.setSelection(etEmlPop.length());
			etEmlPopPort.setText(email.getPopPort());
			etEmlPopPort.setSelection(etEmlPopPort.length());
			etEmlPopSecType.setText(email.getPopSecType());
			etEmlPopSecType.setSelection(etEmlPopSecType.length());
			etEmlSmtp.setText(email.getSmtp());
			etEmlSmtp.setSelection(etEmlSmtp.length());
			etEmlSmtpPort.setText(email.getSmtpPort());
			etEmlSmtpPort.setSelection(etEmlSmtpPort.length());
			etEmlSmtpSecType.setText(email.getSmtpSecType());
			etEmlSmtpSecType.setSelection(etEmlSmtpSecType.length());
			etNotes.setText(email.getNotes());
			etNotes.setSelection(etNotes.length());
			mUuid = email.getUuid();
		}

	}

	/**
	 * Initiation of the content menu event.
	 * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_item_menu, menu);

		// initiate all menu items
		MenuItem deleteMenuItem = menu.findItem(R.id.delete);
		MenuItem shareMenuItem = menu.findItem(R.id.share);
		MenuItem saveMenuItem = menu.findItem(R.id.save);

		// set the visibility of delete menu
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

	/**
	 * Trigger the selected items in the action bar
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.delete:
			deleteEmailAccount();
			break;
		case R.id.share:
			// Shares what the fields hold now, unsaved edits included, with the real password
			// taken from tempPass.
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
		// super is not called; the unsaved-changes dialog decides whether the screen closes.
		unsaveChangesDialog();
	}

	/**
	 * Shared function for Email Account
	 * */
	private Email getShared() {
		// Obtain values
		name = etName.getText().toString().trim();
		emlId = etId.getText().toString().trim();
		emlPass = etPass.getText().toString().trim();
		emlPop = etEmlPop.getText().toString().trim();
		emlPopPort = etEmlPopPort.getText().toString().trim();
		emlPopSecType = etEmlPopSecType.getText().toString().trim();
		emlSmtp = etEmlSmtp.getText().toString().trim();
		emlSmtpPort = etEmlSmtpPort.getText().toString().trim();
		emlSmtpSecType = etEmlSmtpSecType.getText().toString().trim();
		notes = etNotes.getText().toString().trim();

		return new Email(name, emlId, tempPass, emlPop, emlPopPort,
				emlPopSecType, emlSmtp, emlSmtpPort, emlSmtpSecType, notes,
				mUuid, tempRowId, now, 0);
	}

	private void unsaveChangesDialog() {
		AlertDialogUtils.showUnsaveChangesDialog(this);
	}

	/**
	 * Delete email account item
	 * */
	private void deleteEmailAccount() {
		// A new record has no row to delete, so nothing happens; the menu also hides delete in
		// that case.
		if (tempRowId > -1) {
			confirmDelectRecord();
		}
	}

	/** Check the validation for deletion */
	private void confirmDelectRecord() {
		final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
		deleteDialog.setIcon(R.drawable.ic_dialog_alert);
		deleteDialog.setTitle(getResources().getString(
				R.string.dialog_title_confirmation));
		deleteDialog.setMessage(getResources().getString(
				R.string.dialog_msg_confirmation));
		deleteDialog.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// holders
						Email emailObj = new Email();
						// Only the row id is set on this Email before delete is called on it.
						emailObj.setId(tempRowId);
						// delete the record
						Boolean isSuccessDelete = emailObj.delete();

						// update the record limitation count
						LimitRecordManager.getInstance(EmailAccountActivity.this).increaseCount();

						// On failure the dialog only closes and the screen stays open.
						if (isSuccessDelete) {
							ToastUtils.toast(EmailAccountActivity.this,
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
	 * Click event for random password generator and show/hide password
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_toggle_pass:
			onTogglePass(tempPass);
			break;
		case R.id.iv_email_dice:
			startDiceAnimateAndRandom();
			break;
		default:
			break;
		}
	}

	/**
	 * animate and random execution function
	 * */
	private void startDiceAnimateAndRandom() {
		// Trace: the counter goes 1→2→3, then at 3 it drops to 2 and turns isSwitch off, goes
		// 2→1→0, and at 0 turns isSwitch back on and rises again. processRandomPassword always
		// runs first, so the icon matches the counter's value before the step.
		if (intDiceSelection == 0) {
			isSwitch = true;
			processRandomPassword();
			intDiceSelection++;

		} else if ((intDiceSelection > 0) && (intDiceSelection < 3)) {
			if (isSwitch) { // if it's greater ++
				processRandomPassword();
				intDiceSelection++;

			} else { // if it's smaller --
				processRandomPassword();
				intDiceSelection--;

			}
		} else if (intDiceSelection == 3) {
			processRandomPassword();
			intDiceSelection--;
			isSwitch = false;
		}
	}

	/**
	 * Random password generation
	 * */
	private void processRandomPassword() {
		// Animates the dice, sets its face from intDiceSelection, generates a password of
		// prefsPasswordLength from the strAlbNumAlb characters, and puts it in the field in plain
		// view.
		Animation rotate = AnimationUtils.loadAnimation(this,
				R.anim.scale_picture);
		passGenerator.startAnimation(rotate);
		// change the icons
		final int[] intArryDice = { R.drawable.die_1, R.drawable.die_2,
				R.drawable.die_3, R.drawable.die_4, R.drawable.die_5,
				R.drawable.die_6, R.drawable.die_7, R.drawable.die_8,
				R.drawable.die_9 };
		// Faces by counter value: 0 shows die_9, 1 shows die_1, 2 shows die_3 and 3 shows die_7;
		// any other value keeps the current icon.
		switch (intDiceSelection) {
		case 0:
			passGenerator.setImageResource(intArryDice[8]);
			break;
		case 1:
			passGenerator.setImageResource(intArryDice[0]);
			break;
		case 2:
			passGenerator.setImageResource(intArryDice[2]);
			break;
		case 3:
			passGenerator.setImageResource(intArryDice[6]);
			break;
		default:
			break;
		}
		// change the text
		stSubShuffled = PassGenerator.processRandomPassword(
				prefsPasswordLength, strAlbNumAlb);
		// setText fires the password watcher, which already gives tempPass the generated
		// password. The assignment below keeps it so.
		etPass.setText(stSubShuffled);
		tempPass = stSubShuffled;
		// The generated password is always shown unmasked, whatever the mode was before.
		onTogglePassForce(tempPass, true);
		etPass.requestFocus();
		etPass.setSelection(etPass.length());
		stSubShuffled = null;
	}

	/**
	 * Reads every field trimmed, so an entry of only spaces counts as empty. The checks run in a
	 * fixed order and only the first failure is reported and focused. Security types and notes are
	 * optional. saveToDatabase uses the members set here, so it must not run without this step.
	 */
	private void insertOrEditFunction() {
		// Obtain values
		name = etName.getText().toString().trim();
		emlId = etId.getText().toString().trim();
		emlPass = etPass.getText().toString().trim();
		emlPop = etEmlPop.getText().toString().trim();
		emlPopPort = etEmlPopPort.getText().toString().trim();
		emlPopSecType = etEmlPopSecType.getText().toString().trim();
		emlSmtp = etEmlSmtp.getText().toString().trim();
		emlSmtpPort = etEmlSmtpPort.getText().toString().trim();
		emlSmtpSecType = etEmlSmtpSecType.getText().toString().trim();
		notes = etNotes.getText().toString().trim();

		// Check values, if it's empty
		if (name.length() == 0) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_name_required));
			etName.requestFocus();
		} else if (emlId.length() == 0) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_user_name_required));
			etId.requestFocus();
		} else if (emlPass.length() == 0) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_password_required));
			etPass.requestFocus();
		} else if (emlPop.length() < 1) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_incoming_server_required));
			etEmlPop.requestFocus();
		} else if (emlPopPort.length() < 1) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_port_required));
			etEmlPopPort.requestFocus();
		} else if (emlSmtp.length() < 1) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_outgoing_server_required));
			etEmlSmtp.requestFocus();
		} else if (emlSmtpPort.length() < 1) {
			showNoticeAlertDialog(getResources().getString(
					R.string.dialog_port_required));
			etEmlSmtpPort.requestFocus();
		} else {
			showSaveChangeDialog();
		}
	}

	/**
	 * Only the OK button calls saveToDatabase; cancel leaves the fields as they are.
	 */
	private void showSaveChangeDialog() {
		final AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(
				this);
		saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
		saveChangeDialog.setTitle(getResources().getString(
				R.string.dialog_title_save_changes));
		saveChangeDialog.setMessage(getResources().getString(
				R.string.dialog_msg_save_changes));
		saveChangeDialog.setPositiveButton(getResources().getString(R.string.ok),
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
	 * save to database
	 * */
	protected void saveToDatabase() {
		// long calendar for last modified date
		now = System.currentTimeMillis();

		// holders
		Email emailObj = new Email(name, emlId, tempPass, emlPop, emlPopPort,
				emlPopSecType, emlSmtp, emlSmtpPort, emlSmtpSecType, notes,
				mUuid, tempRowId, now, 0);

		// update the record limitation count
		LimitRecordManager.getInstance(EmailAccountActivity.this).increaseCount();

		// An update keeps the uuid loaded from the stored record. If the update or insert fails,
		// no message is shown and the screen stays open.
		if (tempRowId > -1) { // for update column
			Boolean isSuccessUpdate = emailObj.update();
			if (isSuccessUpdate) {
				toast(getResources().getString(R.string.toast_updated));
				finish();
			}
		} else { // for insert row
			// Each insert attempt draws a fresh uuid and sets it on the object after construction,
			// because the constructor got mUuid while it was still null.
			uuid = UUID.randomUUID();
			mUuid = uuid.toString();
			emailObj.setUuid(mUuid);
			Boolean isSuccessInsert = emailObj.insert();
			if (isSuccessInsert) {
				ToastUtils.toast(this, R.string.toast_inserted, true);
				// After a successful insert, IsNewRecordAdded is given the group name "Email
				// Accounts" before the screen closes.
				IsNewRecordAdded mIsNewRecord = new IsNewRecordAdded(this);
				mIsNewRecord.updateGroupName("Email Accounts");
				finish();
			}
		}
	}

	private void showNoticeAlertDialog(String str) {
		AlertDialogUtils.showNoticeDialog(this,str);
	}
	
	@Override
	protected void startMainPage() {
		// Called for an auto logout. The stealth-mode preference, false by default, decides
		// whether this screen just closes or the login screen opens.
		AutoLogoutActivity.killAllThePendingScreen(this);
		Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean
				("sp_key_stealth_mode", false);
		if (isStealthMode) {
			finish();
		} else {
			// CLEAR_TASK with NEW_TASK leaves LoginActivity as the only activity in a new task.
			startActivity(new Intent(this, LoginActivity.class).addFlags
					(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent
							.FLAG_ACTIVITY_NEW_TASK));
		}
	}
	
	private void toast(String str) {
		ToastUtils.toastWithString(this, str, true);
	}

	/**
	 * Toggle password display mode
	 * */
	private void onTogglePass(String _sPass) {
		// Notify user when the showW password field is turned On or Off
		isShowPass = !isShowPass;
		// Flips the mode, then redraws the field from _sPass in that mode. The watcher fires on
		// that setText, but the field now shows tempPass in the current mode, so tempPass is not
		// changed.
		if (isShowPass) {
			ivTogglePass.setImageResource(R.drawable.eye_open);
		} else {
			ivTogglePass.setImageResource(R.drawable.eye_shut);
		}

		// display password and hide password text from password edit text
		if (tempRowId > -1) {
			// for update
			if (isShowPass) {
				etPass.setText(_sPass);
			} else {
				etPass.setText(PassUtil.hidePass(_sPass));
			}
			// Puts the cursor after the last character so typing continues at the end.
			etPass.setSelection(etPass.length());
		} else {
			// for insert
			if (isShowPass) {
				etPass.setText(_sPass);
			} else {
				etPass.setText(PassUtil.hidePass(_sPass));
			}
			etPass.setSelection(etPass.length());
		}
	}

	/**
	 * Toggle password display mode
	 * */
	private void onTogglePassForce(String _sPass, boolean isForceShowPass) {
		// Notify user when the showW password field is turned On or Off
		if (isForceShowPass) {
			// Same redraw as onTogglePass, but the mode is set from the argument instead of being
			// flipped, so calling it twice gives the same result.
			isShowPass = true;
		} else {
			isShowPass = false;
		}
		if (isShowPass) {
			ivTogglePass.setImageResource(R.drawable.eye_open);
		} else {
			ivTogglePass.setImageResource(R.drawable.eye_shut);
		}

		// display password and hide password text from password edit text
		if (tempRowId > -1) {
			// for update
			if (isShowPass) {
				etPass.setText(_sPass);
			} else {
				etPass.setText(PassUtil.hidePass(_sPass));
			}
			etPass.setSelection(etPass.length());
		} else {
			// for insert
			if (isShowPass) {
				etPass.setText(_sPass);
			} else {
				etPass.setText(PassUtil.hidePass(_sPass));
			}
			etPass.setSelection(etPass.length());
		}
	}
	
	/**
	 * One class serves the password and both server fields; each callback picks its work from the
	 * id of the view it was built with.
	 */
	public class EditFieldsTextWacher implements TextWatcher {

		private View view;

		EditFieldsTextWacher(View view) {
			this.view = view;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			switch (view.getId()) {
			case R.id.et_email_user_password:
				// An edit replaces before characters at start with count new ones; tempPass takes
				// the same edit. Rewrites that already show tempPass leave it alone.
				if (!PassUtil.isShownAs(s, tempPass, isShowPass)) {
					// Example: tempPass "abc" in a masked field, typing at the end gives start 3,
					// before 0, count 1, so "abc" + "d" + "" = "abcd". Deleting the last character
					// gives start 2, before 1, count 0, which leaves "ab". The splice needs start
					// + before to stay within tempPass.
					tempPass = tempPass.substring(0, start) + s.subSequence(start, start + count)
							+ tempPass.substring(start + before);
				}
				break;
			// The server fields need no work until the edit is finished; afterTextChanged handles
			// them.
			case R.id.et_incoming_server:
				break;
			case R.id.et_outgoing_server:
				break;
			default:

			}

		}

		public void afterTextChanged(Editable s) {

			switch (view.getId()) {
			case R.id.et_email_user_password:
				// keep the real password in sync with the (possibly masked) field
				// onTextChanged made the edit; new characters in a masked field are masked here.
				String resultPass = s.toString();
				// In masked mode, newly typed characters are still plain in the field at this
				// point, so the field differs from tempPass's masked form and is redrawn.
				if (!PassUtil.isShownAs(resultPass, tempPass, isShowPass)) {
					// setText inside onTogglePassForce fires this watcher again. It stops because
					// the field then shows tempPass.
					onTogglePassForce(tempPass, isShowPass);
				}

				break;
			case R.id.et_incoming_server:
				incomingServerUrlCheck(s);
				break;
			case R.id.et_outgoing_server:
				outgoingServerUrlCheck(s);
				break;
			default:
				break;
			}
		}

		/**
		 * Removes every space, so typing "a b" leaves "ab" with the cursor at the end. The setText
		 * fires this watcher again, but that second pass finds no space and stops.
		 */
		public void incomingServerUrlCheck(Editable s) {
			// identify the address for incoming
			String result = s.toString().replaceAll(" ", "");
			if (!s.toString().equals(result)) {
				etEmlPop.setText(result);
				etEmlPop.setSelection(result.length());
			}
		}

		/**
		 * Works the same way as incomingServerUrlCheck, but on the outgoing server field.
		 */
		public void outgoingServerUrlCheck(Editable s) {
			// identify the address for outgoing
			String result = s.toString().replaceAll(" ", "");
			if (!s.toString().equals(result)) {
				etEmlSmtp.setText(result);
				etEmlSmtp.setSelection(result.length());
			}
		}

	}
}
