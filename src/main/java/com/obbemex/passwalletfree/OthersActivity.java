/*
 * Add-or-edit screen for one "Others" record with a name, login id, password and notes. The real
 * password lives in the static tempPass while the field may show only a mask; a text watcher
 * copies each field edit into tempPass, and the eye icon and dice button rewrite the field from
 * it. An intent with extras opens a stored row for editing, and saving then updates it; otherwise
 * saving inserts a new row with a fresh UUID. Save and delete each go through a confirmation
 * dialog, and share builds the same record without storing it.
 */
package com.obbemex.passwalletfree;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.obbemex.model.Others;
import com.obbemex.model.SystemObject;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.ToastUtils;

import java.util.UUID;

public class OthersActivity extends AutoLogoutActivity implements View.OnClickListener {

    private EditText etLabel, etId, etPassword, etNotes;
    private ImageView passwordGenerator;
    /**
     * Character pool handed to PassGenerator for the dice button.
     */
    private String[] strAlbNumAlb;
    /**
     * Direction of the dice counter: true counts up, false counts down.
     */
    private boolean isSwitch;
    private Bundle retriveData;
    /**
     * Static, so it outlives a closed screen; onCreate clears it before any data is loaded.
     */
    private static String tempPass = "";
    /**
     * True when the password field shows plain text rather than the mask.
     */
    private static boolean isShowPass = false;

    private String strUuid;

    private UUID uuid;
    /**
     * -1 marks a new record; otherwise it is the row being edited. The menu, the delete path and
     * the saved record all read it.
     */
    private int tempRowId;

    /**
     * Dice counter in the range 0 to 3; it picks the die face and moves one step per click.
     */
    private int intDiceSelection;
    private String label, loginId, passoword, notes;

    private SystemObject sysObj;

    private String strPasswordLength;
    private int prefsPasswordLength;
    private String stSubShuffled;
    private ImageView ivTogglePass;
    private EditFieldsTextWatcher editFieldsTextWatcher;

    private long now;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.others_view_with_toolbar);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mToolbar.setTitle(R.string.others_screen_title_add);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both statics are reset here because a previous screen may have left its password in
        // them.
        tempPass = "";
        isShowPass = false;
        resetVariabel();
        sysObj = DbAdapter.getSingleInstance().getSystemObject();

        etLabel = (EditText) findViewById(R.id.et_name_others);
        etId = (EditText) findViewById(R.id.et_id_others);
        etPassword = (EditText) findViewById(R.id.et_password_or_pin);
        etNotes = (EditText) findViewById(R.id.et_notes_others);

        passwordGenerator = (ImageView) findViewById(R.id.iv_dice_others);
        passwordGenerator.setOnClickListener(this);
        // The system record's random-password length, read back as an int.
        strPasswordLength = String.valueOf(sysObj.getRandPassLen());
        prefsPasswordLength = Integer.parseInt(strPasswordLength);
        strAlbNumAlb = getResources().getStringArray(R.array.str_num_low_uper);

        ivTogglePass = (ImageView) findViewById(R.id.iv_toggle_pass);
        ivTogglePass.setOnClickListener(this);

        // Data is loaded before the watcher is attached, so the setText calls in getPackageData do
        // not reach it and tempPass is set directly there.
        getPackageData();
        editFieldsTextWatcher = new EditFieldsTextWatcher(etPassword);
        etPassword.addTextChangedListener(editFieldsTextWatcher);

    }

    private void resetVariabel() {
        isSwitch = true;
        intDiceSelection = 1;
        stSubShuffled = null;
        tempRowId = -1;
    }

    private void getPackageData() {
        // Any extras mean edit mode; the bundle stays in retriveData, which later makes
        // saveToDatabase update rather than insert.
        if ((retriveData = getIntent().getExtras()) != null) {
            getSupportActionBar().setTitle(R.string.others_screen_title_edit);
            tempRowId = retriveData.getInt("key_row_id");
            Others others = DbAdapter.getSingleInstance().fetchOthersSpecificRowData(tempRowId);

            etLabel.setText(others.getName());
            etLabel.setSelection(etLabel.length());

            etId.setText(others.getLoginId());
            etId.setSelection(etId.length());

            etPassword.setText(others.getPassword());
            etPassword.setSelection(etPassword.length());

            tempPass = others.getPassword();
            if (tempPass == null) {
                tempPass = "";
            }
            PassUtil.hidePass(tempPass);
            // The screen opens with the password masked and the eye icon shut.
            onTogglePassForce(tempPass, false);

            etPassword.setSelection(etPassword.length());

            etNotes.setText(others.getNotes());
            etNotes.setSelection(etNotes.length());

            // Kept so an update writes back the row's existing UUID.
            strUuid = others.getUuid();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_item_menu, menu);
        final MenuItem deleteMenuItem = menu.findItem(R.id.delete);
        final MenuItem shareMenuItem = menu.findItem(R.id.share);
        final MenuItem saveMenuItem = menu.findItem(R.id.save);

        // Delete needs a stored row, so it shows only when editing; share and save show in both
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
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.delete:
                deleteOthers();
                break;
            // Share sends the unsaved on-screen record, titled with its name, through ShareHelper.
            case R.id.share:

                DBObject dbo =  getShared();

                String title = dbo.getName();
                String messageBody = dbo.getFormattedData(OthersActivity.this);

                ShareHelper.shareToGmail(this, title, messageBody);

                break;
            case R.id.save:
                insertOrEditFunction();
                break;
            default:
                break;
        }

        // Reports every item as handled, including ones the switch ignores.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the unsaved-changes dialog instead of closing the screen directly.
        unsaveChangesDialog();
    }

    /**
     * Builds a record from the current trimmed field text and the real password (tempPass) without
     * storing it.
     */
    public DBObject getShared() {
        label = etLabel.getText().toString().trim();
        loginId = etId.getText().toString().trim();
        passoword = etPassword.getText().toString().trim();
        notes = etNotes.getText().toString().trim();

        // Timestamp taken at the moment the record is built.
        now = System.currentTimeMillis();

        return new Others(
                label
                , loginId
                , tempPass
                , notes
                , tempRowId
                , strUuid
                , now
                , 0
        );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        // Puts the field text and eye icon back in line with the saved shown state.
        onTogglePassForce(tempPass, savedInstanceState.getBoolean("key_show_pass"));
    }

    /**
     * Delect a record with its ID
     */
    private void deleteOthers() {
        // Only a stored row can be deleted; for a new record this does nothing.
        if (tempRowId > -1) {
            confirmDelectRecord();
        }
    }

    /**
     * show dialog box confirming the deletion of a record
     */
    private void confirmDelectRecord() {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setIcon(R.drawable.ic_dialog_alert);
        deleteDialog.setTitle(getResources().getString(R.string.dialog_title_confirmation));
        deleteDialog.setMessage(getResources().getString(R.string.dialog_msg_confirmation));
        deleteDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Others others = new Others();
                others.setId(tempRowId);
                // A bare record with only the row id set is enough for delete.
                Boolean isSuccessDelete = others.delete();

                // The count rises on every confirmed delete, whether or not it succeeded.
                LimitRecordManager.getInstance(OthersActivity.this).increaseCount();

                // The screen closes only on success; on failure the dialog is dismissed and
                // editing goes on.
                if (isSuccessDelete) {
                    ToastUtils.toast(OthersActivity.this, R.string.toast_deleted, true);
                    finish();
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
     * Fills the label, loginId and notes fields that saveToDatabase reads later, once the user
     * confirms, so this must run first.
     */
    private void insertOrEditFunction() {

        label = etLabel.getText().toString().trim();
        loginId = etId.getText().toString().trim();
        passoword = etPassword.getText().toString().trim();
        notes = etNotes.getText().toString().trim();

        // A name made only of spaces is empty after trim and blocks the save.
        if (label.length() == 0) {
            showNoticeAlertDialog(getString(R.string.dialog_name_required));
        } else {
            showSaveChangesDialog();
        }

    }

    private void showSaveChangesDialog() {
        AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);
        saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
        saveChangeDialog.setTitle(getString(R.string.dialog_title_save_changes));
        saveChangeDialog.setMessage(getString(R.string.dialog_msg_save_changes));
        saveChangeDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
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
     * Builds the record from the values insertOrEditFunction stored and from tempPass, not from
     * the field text: a masked field showing "****" with tempPass "ab12" stores "ab12".
     */
    protected void saveToDatabase() {
        now = System.currentTimeMillis();

        Others others = new Others(
                label
                , loginId
                , tempPass
                , notes
                , tempRowId
                , strUuid
                , now
                , 0
        );

        // Raised before the write, so it counts attempts whether or not the write succeeds.
        LimitRecordManager.getInstance(this).increaseCount();

        // retriveData is non-null only when the screen was opened with extras, so this path
        // updates the loaded row through tempRowId and strUuid.
        if (retriveData != null) {

            Boolean isSuccessUpdate = others.update();
            if (isSuccessUpdate) {

                ToastUtils.toast(this, R.string.toast_updated, true);
                finish();
            }
        } else {
            // A new record gets a random UUID just before insert.
            uuid = UUID.randomUUID();
            strUuid = uuid.toString();
            others.setUuid(strUuid);
            Boolean isSuccessInsert = others.insert();
            if (isSuccessInsert) {
                ToastUtils.toast(this, R.string.toast_inserted, true);

                // Runs only after a successful insert, never after an update.
                new IsNewRecordAdded(this).updateGroupName("Others");

                finish();

            }
        }
    }

    private void showNoticeAlertDialog(String s) {
        AlertDialogUtils.showNoticeDialog(this, s);
    }

    private void unsaveChangesDialog() {
        AlertDialogUtils.showUnsaveChangesDialog(this);
    }

    /**
     * Overrides AutoLogoutActivity's hook. Pending screens are closed first; in stealth mode this
     * screen just finishes, otherwise the login screen starts in a new, cleared task.
     */
    @Override
    protected void startMainPage() {
        killAllThePendingScreen(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean isStealthMode =sp.getBoolean("sp_key_stealth_mode", false);
        if (isStealthMode) {

            finish();

        } else {
            startActivity(new Intent(this, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toggle_pass:
                onTogglePass(tempPass);
                break;
            case R.id.iv_dice_others:
                startDiceAnimateAndRandom();
                // After a new password, focus moves to the field with the cursor at the end.
                etPassword.requestFocus();
                etPassword.setSelection(etPassword.length());
                break;
            default:
                break;
        }
    }

    /**
     * Flips the shown state and rewrites the field from sPass. The new text already equals the
     * shown form of tempPass, so the watcher leaves tempPass unchanged: with tempPass "ab12" being
     * hidden, the field becomes "****" and the check against the mask matches.
     */
    private void onTogglePass(String sPass) {

        isShowPass = !isShowPass;

        if (isShowPass) {
            ivTogglePass.setImageResource(R.drawable.eye_open);
        } else {
            ivTogglePass.setImageResource(R.drawable.eye_shut);
        }

        // New and existing records get the same treatment here.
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
     * Same rewrite as onTogglePass, but the shown state is set to isForceShowPass instead of being
     * flipped.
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

    /**
     * Each click generates one password and moves the counter one step, bouncing between 0 and 3.
     * From the start value 1 with isSwitch true, the counter reads 1, 2, 3, 2, 1, 0, 1, 2, 3 at
     * successive clicks; reaching 3 turns isSwitch false and reaching 0 turns it true.
     */
    private void startDiceAnimateAndRandom() {

        if (intDiceSelection == 0) {
            isSwitch = true;
            processRandomPassword();
            intDiceSelection++;

        } else if (intDiceSelection > 0 && intDiceSelection < 3) {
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


    private void processRandomPassword() {

        Animation rotate = AnimationUtils.loadAnimation(OthersActivity.this, R.anim.scale_picture);
        passwordGenerator.startAnimation(rotate);
        int[] intArryDice = {R.drawable.die_1, R.drawable.die_2, R.drawable.die_3, R.drawable.die_4, R.drawable.die_5, R.drawable.die_6, R.drawable.die_7, R.drawable.die_8, R.drawable.die_9};

        // The face follows the counter as it stands before the step: 0 shows die_9, 1 die_1, 2
        // die_3 and 3 die_7.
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


        // The length comes from the system record's setting, read once in onCreate.
        stSubShuffled = PassGenerator.processRandomPassword(prefsPasswordLength, strAlbNumAlb);

        etPassword.setText(stSubShuffled);
        // setText above has already passed through the watcher, which gave tempPass the
        // generated value. This assignment keeps it so.
        tempPass = stSubShuffled;

        // A fresh password is always shown in plain text with the eye open.
        onTogglePassForce(tempPass, true);
        stSubShuffled = null;
    }


    /**
     * Keeps tempPass in step with the field, which may show only a mask:
     * each edit of the field is made to tempPass at the same place.
     */
    private class EditFieldsTextWatcher implements TextWatcher {

        /**
         * The watched view; its id decides whether an edit is applied to tempPass.
         */
        private View view;

        EditFieldsTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An edit replaces before characters at start with count new ones; tempPass takes the
            // same edit. Rewrites that already show tempPass leave it alone.
            if (view.getId() == R.id.et_password_or_pin
                    && !PassUtil.isShownAs(s, tempPass, isShowPass)) {
                // Example: with tempPass "abc" in a masked field "***", typing "x" at the end
                // gives start 3, before 0, count 1, so tempPass becomes "abcx"; deleting the
                // second of four masks then gives start 1, before 1, count 0, so "abcx" becomes
                // "acx".
                tempPass = tempPass.substring(0, start) + s.subSequence(start, start + count) + tempPass.substring(start + before);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (view.getId()) {
                case R.id.et_password_or_pin:

                    // onTextChanged made the edit; new characters in a masked field are masked here.
                    String resultPass = s.toString();

                    // Example: after typing "x" the field holds "***x" while the mask of "abcx" is
                    // "****", so the field is rewritten; after a deletion the field "***" already
                    // equals the mask of "acx" and stays as it is.
                    if (!PassUtil.isShownAs(resultPass, tempPass, isShowPass)) {

                        // Setting the text again re-enters afterTextChanged. The field now shows
                        // tempPass, so that second pass makes no further change.
                        onTogglePassForce(tempPass, isShowPass);
                    }
                    break;
            }

        }
    }

}
