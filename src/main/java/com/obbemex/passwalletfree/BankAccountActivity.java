/*
 * Shows the add and edit screen for one bank account record. It opens with no extras for a new
 * record, or with a "key_row_id" extra to load and edit an existing row. tempRowId sets the mode:
 * -1 means new and any larger value means edit, and it decides menu visibility, whether delete
 * runs and whether saving inserts or updates. Saving takes three steps: insertOrEditFunction reads
 * and checks the form into member strings, a confirmation dialog follows, and saveToDatabase
 * builds a BankAcc from those strings. The share item sends an unsaved BankAcc built from the
 * current form, and the phone icon opens the dialer with the phone banking number.
 */
package com.obbemex.passwalletfree;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.EditText;
import android.widget.ImageView;

import com.obbemex.cloud.utils.ShareHelper;
import com.obbemex.cloud.utils.Utils;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.BankAcc;
import com.obbemex.model.DBObject;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.ToastUtils;

import java.util.UUID;

public class BankAccountActivity extends AutoLogoutActivity implements View.OnClickListener {

    /**
     * This holds the launching intent's extras and is non-null only in edit mode.
     */
    private Bundle bundle_retrive_data;
    /**
     * Holds -1 for a new record, otherwise the database row id being edited. onSaveInstanceState
     * keeps it across recreation.
     */
    private int tempRowId;
    private EditText etLabel, etAccountNumber, etAccountName,
            etAtmPin, etAccountType, etPhoneBankingPin, etPhoneBankingNumber, etBank,
            etCustomerHotline, etNotes;
    private ImageView ivPhoneCall;

    /**
     * These are the trimmed form values captured by insertOrEditFunction or getShared, and
     * saveToDatabase reads them after the confirm dialog. mUuid stays null for a new record until
     * saveToDatabase generates one.
     */
    private String label, accountNumber, accountName,
            atmPin, accountType, phoneBankingPin, phoneBankingNumber, bank,
            customerHotline, notes, mUuid;
    private long now;

    private UUID uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_account_view_with_toolbar);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mToolbar.setTitle(R.string.bank_account_screen_title_add);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before getPackageData, so that a launch without extras starts in add mode.
        resetVariabel();

        etLabel = (EditText) findViewById(R.id.et_bank_lable);
        etAccountNumber = (EditText) findViewById(R.id.et_account_number);
        etAccountName = (EditText) findViewById(R.id.et_account_name);
        etAtmPin = (EditText) findViewById(R.id.et_atm_pin);
        etAccountType = (EditText) findViewById(R.id.et_account_type);
        etPhoneBankingPin = (EditText) findViewById(R.id.et_banking_pin);
        etPhoneBankingNumber = (EditText) findViewById(R.id.et_banking_number);
        ivPhoneCall = (ImageView)findViewById(R.id.iv_phone_call);
        etBank = (EditText) findViewById(R.id.et_bank);
        etCustomerHotline = (EditText) findViewById(R.id.et_customer_hotline);
        etNotes = (EditText) findViewById(R.id.et_bank_notes);

        ivPhoneCall.setOnClickListener(this);

        // Needs the views looked up above, because in edit mode it writes the stored values into
        // them.
        getPackageData();
    }

    private void resetVariabel() {
        tempRowId = -1;
    }

    private void getPackageData() {

        // Any extras at all switch the screen to edit mode. A missing key_row_id would read as 0
        // from getInt.
        if((bundle_retrive_data = getIntent().getExtras()) != null){

            tempRowId = bundle_retrive_data.getInt("key_row_id");
            getSupportActionBar().setTitle(R.string.bank_account_screen_title_edit);

            //db fetch
            BankAcc bankAcc = DbAdapter.getSingleInstance().fetchBankAccSpecificRowData(
                    tempRowId);
            etLabel.setText(bankAcc.getName());
            // Each setSelection call places the cursor at the end of the restored value.
            etLabel.setSelection(etLabel.length());
            etAccountNumber.setText(bankAcc.getAccNumber());
            etAccountNumber.setSelection(etAccountNumber.length());
            etAccountName.setText(bankAcc.getAccName());
            etAccountName.setSelection(etAccountName.length());
            etAtmPin.setText(bankAcc.getAtmPin());
            etAtmPin.setSelection(etAtmPin.length());
            etAccountType.setText(bankAcc.getAccType());
            etAccountType.setSelection(etAccountType.length());
            etPhoneBankingPin.setText(bankAcc.getPhonePin());
            etPhoneBankingPin.setSelection(etPhoneBankingPin.length());
            etPhoneBankingNumber.setText(bankAcc.getPhoneNo());
            etPhoneBankingNumber.setSelection(etPhoneBankingNumber.length());
            etBank.setText(bankAcc.getBank());
            etBank.setSelection(etBank.length());
            etCustomerHotline.setText(bankAcc.getHotline());
            etCustomerHotline.setSelection(etCustomerHotline.length());
            etNotes.setText(bankAcc.getNotes());
            etNotes.setSelection(etNotes.length());

            // Kept so that update and share keep the record's existing uuid.
            mUuid = bankAcc.getUuid();
        }
    }

    /**
     * Keeps the view it watches and switches on that view's id.
     */
    public class EditFieldsTextWacher implements TextWatcher {

        private View view;

        EditFieldsTextWacher(View view) {
            this.view = view;

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {

                case R.id.edittext_account:
                    break;

            }
        }

        public void afterTextChanged(Editable s) {
            switch (view.getId()) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.add_item_menu, menu);
        MenuItem deleteMenuItem = menu.findItem(R.id.delete);
        MenuItem shareMenuItem = menu.findItem(R.id.share);
        MenuItem saveMenuItem = menu.findItem(R.id.save);

        // Delete appears only when an existing row is being edited; share and save show in both
        // modes.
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

        // The base result is ignored; this method reports every item as handled.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.delete:
                deleteBankAccount();
                break;

            case R.id.share:
                // Shares whatever the form currently holds, saved or not, with the record's label
                // as the title.
                DBObject dbo = getShared();
                String title = dbo.getName();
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
        // Back goes through the unsaved-changes dialog instead of closing at once.
        unsaveChangesDialog();
    }

    /**
     * Reads the form like insertOrEditFunction, but without validation and without saving, and it
     * overwrites the member strings as it goes. The deleted flag is 0 and the timestamp is now.
     * For a new record, uuid is still null and the row id is -1.
     */
    public BankAcc getShared() {

        label = etLabel.getText().toString().trim();
        accountNumber = etAccountNumber.getText().toString().trim();
        accountName = etAccountName.getText().toString().trim();
        atmPin = etAtmPin.getText().toString().trim();
        accountType = etAccountType.getText().toString().trim();
        phoneBankingPin = etPhoneBankingPin.getText().toString().trim();
        phoneBankingNumber = etPhoneBankingNumber.getText().toString().trim();
        bank = etBank.getText().toString().trim();
        customerHotline = etCustomerHotline.getText().toString().trim();
        notes = etNotes.getText().toString().trim();
        now = System.currentTimeMillis();

        return new BankAcc(label, accountNumber, accountName, atmPin, accountType,
                phoneBankingPin, phoneBankingNumber, bank, customerHotline, mUuid, tempRowId,
                 notes, now, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_row_id", tempRowId);
    }

    /**
     * This runs after onCreate, so the saved row id replaces whatever getPackageData set.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        tempRowId = savedInstanceState.getInt("key_row_id");
    }



    private void deleteBankAccount(){

        // A new record has no row, so nothing happens unless tempRowId is above -1.
        if (tempRowId > -1) {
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
                        // The delete needs a BankAcc that carries only the row id.
                        BankAcc bankAccObj = new BankAcc();
                        bankAccObj.setId(tempRowId);
                        Boolean isSuccessDelete = bankAccObj.delete();
                        // The record counter goes up whether or not the delete succeeded. On
                        // failure the dialog just closes and the screen stays open.
                        LimitRecordManager.getInstance(BankAccountActivity.this).increaseCount();
                        if (isSuccessDelete) {
                            ToastUtils.toast(BankAccountActivity.this, R.string.toast_deleted, true);
                            finish();
                        }
                        dialog.dismiss();
                    }
                });

        deleteDialog.setNegativeButton(
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        deleteDialog.create().show();
    }

    /**
     * Trims every field into its member, then requires a label, an account number and an account
     * name, in that order. It focuses the first empty one, and only when all three are filled does
     * the save confirmation appear.
     */
    private void insertOrEditFunction() {

        label = etLabel.getText().toString().trim();
        accountNumber = etAccountNumber.getText().toString().trim();
        accountName = etAccountName.getText().toString().trim();
        atmPin = etAtmPin.getText().toString().trim();
        accountType = etAccountType.getText().toString().trim();
        phoneBankingPin = etPhoneBankingPin.getText().toString().trim();
        phoneBankingNumber = etPhoneBankingNumber.getText().toString().trim();
        bank = etBank.getText().toString().trim();
        customerHotline = etCustomerHotline.getText().toString().trim();
        notes = etNotes.getText().toString().trim();

        if (label.length() == 0) {

            showNoticeAlertDialog(getResources().getString(R.string.dialog_name_required));
            etLabel.requestFocus();

        } else if (accountNumber.length() == 0) {

            showNoticeAlertDialog(getResources().getString(R.string.dialog_account_number_required));
            etAccountNumber.requestFocus();

        } else if (accountName.length() == 0) {

            showNoticeAlertDialog(getResources().getString(R.string.dialog_name_required));
            etAccountName.requestFocus();

        } else {

            showSaveChangeDialog();

        }
    }

    private void showSaveChangeDialog(){
        AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);

        saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
        saveChangeDialog.setTitle(getString(R.string.dialog_title_save_changes));
        saveChangeDialog.setMessage(getString(R.string.dialog_msg_save_changes));
        saveChangeDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // Saves the member values captured when save was pressed, not the form
                        // text at the time of confirmation.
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
     * Updates the row when tempRowId is above -1, otherwise inserts with a new random UUID. The
     * record counter goes up before either write, whatever the result. On success a toast shows
     * and the screen closes; on failure the screen stays open with no message.
     */
    protected void saveToDatabase() {

        now = System.currentTimeMillis();

        BankAcc bankAcc = new BankAcc(label, accountNumber, accountName, atmPin, accountType,
                phoneBankingPin, phoneBankingNumber, bank, customerHotline, mUuid, tempRowId,
                notes, now, 0);


        Boolean isSuccess;
        LimitRecordManager.getInstance(this).increaseCount();
        if (tempRowId > -1) {

            isSuccess = bankAcc.update();

            if (isSuccess) {

                ToastUtils.toast(this, R.string.toast_updated, true);
                finish();

            }
        } else {

            // mUuid is set here too, so the member matches the inserted record and a later share
            // carries the same uuid.
            uuid = UUID.randomUUID();
            mUuid = uuid.toString();
            bankAcc.setUuid(mUuid);

            isSuccess = bankAcc.insert();

            if (isSuccess) {
                ToastUtils.toast(this, R.string.toast_inserted, true);
                // Only inserts, not updates, report the new record, and they pass the literal
                // group name "Bank Accounts".
                IsNewRecordAdded newRecordAdded = new IsNewRecordAdded(this);
                newRecordAdded.updateGroupName("Bank Accounts");
                finish();

            }
        }
    }

    private void unsaveChangesDialog(){

        AlertDialogUtils.showUnsaveChangesDialog(this);
    }

    private void showNoticeAlertDialog(String s){
        AlertDialogUtils.showNoticeDialog(this, s);
    }

    /**
     * Overrides the base class hook to leave this screen. It first clears the pending screens;
     * with stealth mode on it then only closes, otherwise it starts LoginActivity as the root of a
     * new task.
     */
    @Override
    protected void startMainPage() {
        AutoLogoutActivity.killAllThePendingScreen(this);
        Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("sp_key_stealth_mode", false);
        if (isStealthMode) {
            finish();
        } else {
            startActivity(new Intent(this, LoginActivity.class).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }


    /**
     * Only the phone icon is registered with this listener, so any click here means dial.
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. Devices
     * without telephony get a toast, and an empty number shows a notice and focuses the field.
     */
    @Override
    public void onClick(View v) {

        String phoneNumber = etPhoneBankingNumber.getText().toString().trim();
        if (phoneNumber.length() > 0) {

            boolean hasPhoneFeature = Utils.SystemFeatures.hasFeatures(this,
                    PackageManager.FEATURE_TELEPHONY);
            if (hasPhoneFeature) {

                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(callIntent);
            } else {

                ToastUtils.toast(BankAccountActivity.this, R.string.err_no_call_feature, true);
            }
        } else {

            showNoticeAlertDialog(getResources().getString(R.string.dialog_phone_number_required));
            etPhoneBankingNumber.requestFocus();
        }
    }
}
