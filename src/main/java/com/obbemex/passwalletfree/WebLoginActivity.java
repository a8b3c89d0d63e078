/*
 * Screen for creating or editing one website login record: name, login ID, password, URL and
 * notes. Opened with extras, it loads the record whose row id they carry and saves by update.
 * Opened without extras, it starts empty and saves by insert with a fresh UUID. The real password
 * lives in the static tempPass while the password field may show only a masked form. The password
 * watcher, the show/hide toggle, the dice generator and the restore path all keep the two in step.
 * Saving runs validation, a confirmation dialog, then the database write, a favicon download and
 * finish.
 */
package com.obbemex.passwalletfree;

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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbemex.cloud.utils.ShareHelper;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DBObject;
import com.obbemex.model.SystemObject;
import com.obbemex.model.Website;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.ui.AsyncTask.DownloadFaviconAsyncTask;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.MyUrlValidator;
import com.obbemex.ui.utils.ToastUtils;

import java.util.UUID;

/**
 * Extends AutoLogoutActivity and overrides its startMainPage hook further down.
 */
public class WebLoginActivity extends AutoLogoutActivity implements View.OnClickListener {

    // UI references.
    private EditText etWebsiteName;
    private EditText etLoginID;
    private EditText etUserPassword;
    private EditText etWebUrl;
    private EditText etNotes;

    private ImageView ivDice;
    private ImageView ivWebsite;
    private ImageView ivTogglePass;

    /**
     * Character sets from the str_num_low_uper array resource, handed to PassGenerator together
     * with the length on each dice tap.
     */
    private String[] strAlbNumAlb;
    private String strPasswordLength;
    /**
     * Generated password length, taken in onCreate from the system object's random-length setting.
     */
    private int prefsPasswordLength;

    private EditFieldsTextWacher editFieldsTextWacher;

    private Bundle bunble;
    private Website webObject;

    /**
     * Row id of the record being edited; -1, set in resetVariabel, marks a new record, and every
     * tempRowId > -1 check means edit mode.
     */
    private int tempRowId;
    /**
     * Stays null for a new record until saveToDatabase assigns a random UUID just before
     * inserting; in edit mode it comes from the loaded record.
     */
    private String uuid;
    private String strWebsiteName;
    private String strID;
    /**
     * Static, so the value is shared by every instance of this activity; onCreate clears both it
     * and isShowPass before any view is set up.
     */
    private static String tempPass = "";
    private static boolean isShowPass = false;

    private String strUserPassword;
    private String strNotes;
    private String stSubShuffled;
    /**
     * Set from the trimmed URL field by insertOrEditFunction or goWebsiteIntent; saveToDatabase
     * and downloadFavicon use this value rather than rereading the field.
     */
    private String mOriginalUrl;
    /**
     * Dice step, kept between 0 and 3 by startDiceAnimateAndRandom; isSwitch tells whether the
     * step is counting up (true) or down (false).
     */
    private int intDiceSelection;
    private boolean isSwitch;

    private SystemObject sysObj;
    private long now;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_login_view_with_toolbar);
       Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
       mToolbar.setTitle(R.string.website_screen_title);
       setSupportActionBar(mToolbar);
       /**
        * enable the back button in the action bar
        */
       getSupportActionBar().setHomeButtonEnabled(true);
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       // The toolbar arrow finishes directly, without the unsaved-changes dialog that the back key
       // shows.
       mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });
       
       // Clears what an earlier instance may have left in the static fields, so a new screen
       // starts with no password and in the masked state.
       tempPass = "";
       isShowPass = false;

        // The system object supplies the random password length read further down.
        sysObj = DbAdapter.getSingleInstance().getSystemObject();

        resetVariabel();

        etWebsiteName = (EditText) findViewById(R.id.id_website_title_name);
        etWebsiteName.addTextChangedListener(new EditFieldsTextWacher(etWebsiteName));

        etLoginID = (EditText) findViewById(R.id.et_web_login_id);
        etLoginID.addTextChangedListener(new EditFieldsTextWacher(etLoginID));

        // The password watcher is built here but attached only after getPackageData, so the
        // edit-mode load writes the field without the watcher changing tempPass.
        etUserPassword = (EditText) findViewById(R.id.et_user_password);
        //add textwatcher at the end.
        editFieldsTextWacher = new EditFieldsTextWacher(etUserPassword);

        etWebUrl = (EditText) findViewById(R.id.et_weburl);
        etWebUrl.addTextChangedListener(new EditFieldsTextWacher(etWebUrl));

        // Notes get no watcher; their text is only read when sharing or saving.
        etNotes = (EditText) findViewById(R.id.et_notes);

        ivDice = (ImageView) findViewById(R.id.iv_dice);
        ivDice.setOnClickListener(this);

        ivWebsite = (ImageView) findViewById(R.id.iv_web_login_browser);
        ivWebsite.setOnClickListener(this);

        strPasswordLength = String.valueOf(sysObj.getRandPassLen());
        prefsPasswordLength = Integer.parseInt(strPasswordLength);
        strAlbNumAlb = getResources().getStringArray(R.array.str_num_low_uper);

        //usability for user to be able to see the password before saving it
        ivTogglePass = (ImageView) findViewById(R.id.iv_toggle_pass);
        ivTogglePass.setOnClickListener(this);

        //load the data in edit mode
        getPackageData();
        
        //add editFieldsTextWacher here
        etUserPassword.addTextChangedListener(editFieldsTextWacher);

    }

    /**
     * Start state: new-record row id, no pending generated password, and the dice at step 1
     * counting up.
     */
    private void resetVariabel() {
        //reset all the variable
        isSwitch = true;
        intDiceSelection = 1;
        stSubShuffled = null;
        tempRowId = -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_item_menu, menu);
		 
	    /**
	     * put a share icon on the actionBar
	     */
		MenuItem mi = menu.findItem(R.id.share);
		MenuItem saveMenuItem = menu.findItem(R.id.save);
		
		// Delete is shown only in edit mode; share and save are visible in both modes.
		if (tempRowId > -1){
			MenuItem deleteMenuItem = menu.findItem(R.id.delete);
			deleteMenuItem.setVisible(true);
			mi.setVisible(true);
			saveMenuItem.setVisible(true);
		}else{
			MenuItem deleteMenuItem = menu.findItem(R.id.delete);
			deleteMenuItem.setVisible(false);
			mi.setVisible(true);
			saveMenuItem.setVisible(true);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.delete:
            	deleteWebsite();
                break;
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
        // True is returned for every item, the default case included, so each menu event is
        // reported as handled.
        return (true);
    }
	
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the unsaved-changes dialog, so the back key
        // does not close the screen by itself here.
        unsaveChangesDialog();
    }

    /**
     * define get shared object.
     *
     * @return DBObject
     */
    public DBObject getShared() {
        // Reads the current field text into the shared string fields and stamps the object with
        // the current time in milliseconds; this method makes no insert or update call.
        now = System.currentTimeMillis();
        strWebsiteName = etWebsiteName.getText().toString().trim();
        strID = etLoginID.getText().toString().trim();
        strUserPassword = etUserPassword.getText().toString().trim();
        strNotes = etNotes.getText().toString().trim();

        // Built from the current field text, with the real password (tempPass) rather than the
        // masked field.
        return new Website(strWebsiteName, strID, tempPass, etWebUrl.getText().toString().trim(), strNotes, uuid, tempRowId, now, 0);
    }
 
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.iv_toggle_pass: {
                onTogglePass(tempPass);
            }
            break;

            case R.id.iv_dice: {

                startDiceAnimateAndRandom();

            }
            break;


            case R.id.iv_web_login_browser: {
                goWebsiteIntent();

            }
            break;
        }
    }

    /**
     * Flips isShowPass and swaps the eye icon. It then rewrites the field from sPass, in clear
     * when shown or through PassUtil.hidePass when hidden, and moves the cursor to the end. The
     * setText fires the password watcher, which leaves tempPass as it is because the field now
     * shows it.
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
                etUserPassword.setText(sPass);
            } else {
                etUserPassword.setText(PassUtil.hidePass(sPass));
            }
            etUserPassword.setSelection(etUserPassword.length());
        } else {
            if (isShowPass) {
                etUserPassword.setText(sPass);
            } else {
                etUserPassword.setText(PassUtil.hidePass(sPass));
            }
            etUserPassword.setSelection(etUserPassword.length());
        }

    }

    /**
     * Sets the shown state explicitly instead of flipping it, then rewrites the field from sPass.
     * The field then shows tempPass, so the watcher leaves tempPass alone on the rewrite.
     */
    private void onTogglePassForce(String sPass, boolean isForceShowPass) {

        //when click forcely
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
                etUserPassword.setText(sPass);
            } else {
                etUserPassword.setText(PassUtil.hidePass(sPass));
            }
            etUserPassword.setSelection(etUserPassword.length());
        } else {
            if (isShowPass) {
                etUserPassword.setText(sPass);
            } else {
                etUserPassword.setText(PassUtil.hidePass(sPass));
            }
            etUserPassword.setSelection(etUserPassword.length());
        }

    }

    /**
     * Edit mode is chosen only by the presence of extras; Bundle.getInt gives 0 when key_row_id is
     * absent. This runs before the password watcher is attached in onCreate.
     */
    private void getPackageData() {

        if ((bunble = getIntent().getExtras()) != null) {

            getSupportActionBar().setTitle(R.string.website_screen_title_Edit);

            tempRowId = bunble.getInt("key_row_id");
            Website web = DbAdapter.getSingleInstance().fetchWebsiteSpecificRowData(tempRowId);
            
            etWebsiteName.setText(web.getName());
            etWebsiteName.setSelection(etWebsiteName.length());
            etLoginID.setText(web.getLoginId());
            etLoginID.setSelection(etLoginID.length());

            // A stored null password becomes empty so the watcher never sees null.
            tempPass = web.getPass();
            if(tempPass == null){
            	tempPass = "";
            }
            
            PassUtil.hidePass(tempPass);

            //start with the password hidden
            onTogglePassForce(tempPass,false);

            etUserPassword.setSelection(etUserPassword.length());
            etWebUrl.setText(web.getUrl());
            etWebUrl.setSelection(etWebUrl.length());
            etNotes.setText(web.getNotes());
            etNotes.setSelection(etNotes.length());
           
			// Kept so an update writes the record back with its existing UUID; saveToDatabase
			// makes a new one only when tempRowId is -1.
			uuid = web.getUuid();
        }


    }

    /**
     * Does nothing for a new record, which also has no visible delete item.
     */
    private void deleteWebsite() {
        if (tempRowId > -1) {
            confirmDelectRecord();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("key_row_id", tempRowId);
		// onCreate clears tempPass, and the masked field text cannot give it back.
		outState.putString("key_pass", tempPass);
		// The shown state is saved too, so a password shown in clear comes back in clear after
		// recreation.
		outState.putBoolean("key_show_pass", isShowPass);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Android calls this after onCreate and onStart, so these values replace what onCreate
    	// set. The password watcher is attached by now, and onTogglePassForce writes a field that
    	// shows tempPass, so the watcher keeps the restored value.
    	tempRowId = savedInstanceState.getInt("key_row_id");
    	// onCreate set tempPass afresh; the password and its shown state come back as they were.
    	tempPass = savedInstanceState.getString("key_pass");
    	onTogglePassForce(tempPass, savedInstanceState.getBoolean("key_show_pass"));
    }

    private void unsaveChangesDialog() {
        AlertDialogUtils.showUnsaveChangesDialog(this);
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

                        String urlName = etWebUrl.getText().toString();

                        //delete the password card.
                        webObject = new Website();
                        webObject.setId(tempRowId);
                        Boolean isSuccessDelete = webObject.delete();
                        
                        // The record counter is increased whether or not the delete succeeded.
                        LimitRecordManager.getInstance(WebLoginActivity.this).increaseCount();

                        // If the delete fails, only the dialog is dismissed and the screen stays
                        // open.
                        if (isSuccessDelete) {
                            if (urlName != null && urlName.length() > 1) {
                            }

                            ToastUtils.toast(WebLoginActivity.this, R.string.toast_deleted,true);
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

        AlertDialog alertDeleteDialog = deleteDialog.create();
        alertDeleteDialog.show();
    }

    /**
     * Checks run in order and stop at the first failure, which gets a notice and focus: name,
     * login ID, password, then URL validity. Each text check compares the trimmed length with 0,
     * so whitespace-only input counts as empty. The password check reads the field text, not
     * tempPass. Only when all checks pass is the save confirmation shown, and the mOriginalUrl it
     * saves is the one read here.
     */
    private void insertOrEditFunction() {

        int lenght = 0;
        boolean isMyUrlValid = true;

        strWebsiteName = etWebsiteName.getText().toString().trim();
        strID = etLoginID.getText().toString().trim();
        strUserPassword = etUserPassword.getText().toString().trim();
        mOriginalUrl = etWebUrl.getText().toString().trim();
        // Validity is computed up front but consulted only after the three required-field checks
        // pass.
        isMyUrlValid = MyUrlValidator.isMyUrlValide(mOriginalUrl);

        if (strWebsiteName.length() == lenght) {
            showNotifyDialog(getResources().getString(R.string.dialog_web_login_name_required));
            etWebsiteName.requestFocus();
        } else if (strID.length() == lenght) {
            showNotifyDialog(getResources().getString(R.string.dialog_login_id_required));
            etLoginID.requestFocus();
        } else if (strUserPassword.length() == lenght) {
            showNotifyDialog(getResources().getString(R.string.dialog_password_required));
            etUserPassword.requestFocus();
        } else if (!isMyUrlValid) {
            showNotifyDialog(getResources().getString(R.string.dialog_url_invalid));
            etWebUrl.requestFocus();
        } else {
            showSaveChangeDialog();
        }

    }

    private void showSaveChangeDialog() {
        AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);
        saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
        saveChangeDialog.setTitle(getString(R.string.dialog_title_save_changes));
        saveChangeDialog.setMessage(getString(R.string.dialog_msg_save_changes));
        saveChangeDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismisses before saving, since saveToDatabase may finish the activity.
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

        AlertDialog alertsaveChangeDialog = saveChangeDialog.create();
        alertsaveChangeDialog.show();
    }

    /**
     * Builds the record from the fields, tempPass and the mOriginalUrl read during validation,
     * with the current time in milliseconds.
     */
    protected void saveToDatabase() {

        now = System.currentTimeMillis();

        strWebsiteName = etWebsiteName.getText().toString().trim();
        strID = etLoginID.getText().toString().trim();
        strUserPassword = etUserPassword.getText().toString().trim();
        strNotes = etNotes.getText().toString().trim();

        webObject = new Website(strWebsiteName, strID, tempPass, mOriginalUrl, strNotes, uuid, tempRowId, now, 0);
        
        // Counted before the write and regardless of its result.
        LimitRecordManager.getInstance(WebLoginActivity.this).increaseCount();

        // Edit mode updates in place; otherwise a new UUID is generated and set on the object
        // before insert, because the constructor above received the uuid field while it was still
        // null.
        if (tempRowId > -1) {
            Boolean isSuccessUpdate = webObject.update();
            // On a failed write no message is shown and the screen stays open with the entered
            // data.
            if (isSuccessUpdate) {

                ToastUtils.toast(WebLoginActivity.this, R.string.toast_updated,true);
                downloadFavicon();

                finish();

            }
        } else {
        	
        	uuid = UUID.randomUUID().toString();
        	webObject.setUuid(uuid);
        	
            Boolean isSuccessInsert = webObject.insert();
            if (isSuccessInsert) {
                ToastUtils.toast(WebLoginActivity.this, R.string.toast_inserted,true);
                
                // Only after a successful insert is the "Web Logins" group name passed to
                // IsNewRecordAdded.
                new IsNewRecordAdded(WebLoginActivity.this).updateGroupName("Web Logins");
                
                // The favicon task is started just before finish, so it goes on running after the
                // screen closes.
                downloadFavicon();
                finish();
            }
        }

    }

    /**
     * start the asynctask to download the image.
     */
    private void downloadFavicon() {

        // Skipped for an empty URL; the task gets the URL as read from the field, trimmed and with
        // spaces already stripped by the watcher.
        if (mOriginalUrl != null && mOriginalUrl.length() > 0) {
            DownloadFaviconAsyncTask mTask = new DownloadFaviconAsyncTask();
            mTask.execute(mOriginalUrl);
        }
    }

    private void showNotifyDialog(String s) {
        AlertDialogUtils.showNoticeDialog(this, s);
    }

    /**
     * Bounces the step 1,2,3,2,1,0,1,… From the start state (1, counting up), tap 1 moves to 2 and
     * tap 2 to 3. Tap 3 moves to 2 and turns the direction down. Taps 4 and 5 reach 0, and tap 6
     * turns the direction up and moves to 1. Every tap generates a new password.
     */
    private void startDiceAnimateAndRandom() {

        if (intDiceSelection == 0) {
            isSwitch = true;
            processRandomPassword();
            ++intDiceSelection;
        } else if (intDiceSelection > 0 && intDiceSelection < 3) {
            if (isSwitch) {
                processRandomPassword();
                ++intDiceSelection;
            } else {
                processRandomPassword();
                --intDiceSelection;
            }
        } else if (intDiceSelection == 3) {
            processRandomPassword();
            --intDiceSelection;
            isSwitch = false;
        }

    }

    private void processRandomPassword() {
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.scale_picture);
        ivDice.startAnimation(rotate);

        int[] intArryDice = new int[]{
                R.drawable.die_1, R.drawable.die_2, R.drawable.die_3, R.drawable.die_4,
                R.drawable.die_5, R.drawable.die_6, R.drawable.die_7, R.drawable.die_8,
                R.drawable.die_9};


        // The die face comes from the step before it changes: 0 gives die_9, 1 gives die_1, 2
        // gives die_3, 3 gives die_7.
        switch (intDiceSelection) {
            case 0: {
                ivDice.setImageResource(intArryDice[8]);
            }
            break;

            case 1: {
                ivDice.setImageResource(intArryDice[0]);
            }
            break;

            case 2: {
                ivDice.setImageResource(intArryDice[2]);
            }
            break;

            case 3: {
                ivDice.setImageResource(intArryDice[6]);
            }
            break;

            default:
                break;
        }

        //Random password here
        stSubShuffled = PassGenerator.processRandomPassword(prefsPasswordLength, strAlbNumAlb);
        // This setText fires the password watcher against the old tempPass; assigning tempPass
        // right after replaces whatever that produced, and the forced show then displays the new
        // password in clear.
        etUserPassword.setText(stSubShuffled);
        tempPass = stSubShuffled;
        
        onTogglePassForce(tempPass, true); //true will show the original pass
        etUserPassword.requestFocus();
        etUserPassword.setSelection(etUserPassword.length());
        // From here on, the generated value is held only in tempPass.
        stSubShuffled = null;

    }

    private void goWebsiteIntent() {
        mOriginalUrl = etWebUrl.getText().toString().trim();
        // The validator returns the marker "required" or "invalid", compared ignoring case, or
        // otherwise a URL to open.
        String s = MyUrlValidator.goWebsiteIntent(mOriginalUrl);

        if (s.equalsIgnoreCase("required")) {
            showNotifyDialog(getResources().getString(R.string.dialog_url_required));
            etWebUrl.requestFocus();
        } else if (s.equalsIgnoreCase("invalid")) {
            showNotifyDialog(getResources().getString(R.string.dialog_url_invalid));
            etWebUrl.requestFocus();
            etWebUrl.setSelection(etWebUrl.length());
        } else {
            // Opens the URL with ACTION_VIEW in whichever app handles it.
            Intent openWebsites = new Intent(Intent.ACTION_VIEW);
            openWebsites.setData(Uri.parse(s));
            startActivity(openWebsites);
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected  void startMainPage() {
        // Pending screens are closed first. Then, with stealth mode on (default false), this
        // screen only finishes; otherwise LoginActivity starts in a new task that clears the old
        // one.
        AutoLogoutActivity.killAllThePendingScreen(this);
        Boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(
                                    this).getBoolean(
                                    "sp_key_stealth_mode", false);

        if (isStealthMode) {
            finish();
        } else {
            startActivity(new Intent(this,
                    LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }

    }


    /**
     * TextWatcher for the edit fields. For the password field it keeps the real
     * password in tempPass while the field may show a masked version; for the
     * URL field it strips any spaces.
     */
    private class EditFieldsTextWacher implements TextWatcher {
        /**
         * The field this watcher serves; its id picks the branch in each callback, and fields
         * without a case are ignored.
         */
        private View view;

        EditFieldsTextWacher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            switch (view.getId()) {
                case R.id.et_web_login_id: {

                }
                break;

                case R.id.et_user_password: {
                    // An edit replaces before characters at start with count new ones; tempPass
                    // takes the same edit. Rewrites that already show tempPass leave it alone.
                    if (!PassUtil.isShownAs(s, tempPass, isShowPass)) {
                        // Example: with tempPass "abc", typing "x" at the end gives start 3,
                        // before 0, count 1, so "abc" + "x" + "" = "abcx". Deleting the middle
                        // letter gives start 1, before 1, count 0, so "a" + "" + "c" = "ac".
                        tempPass = tempPass.substring(0, start) + s.subSequence(start, start + count) + tempPass.substring(start + before);
                    }
                }
                break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String resultPass = "";
            switch (view.getId()) {
                case R.id.et_user_password: {
                    
                	resultPass = s.toString();

                    // onTextChanged has already made the edit to tempPass. A field that does not
                    // show tempPass (new characters in a masked field) is rewritten from it.
                    if (!PassUtil.isShownAs(resultPass, tempPass, isShowPass)) {
                        // Setting the text here fires this watcher again. The field then shows
                        // tempPass, so tempPass is left alone and the recursion stops.
                        onTogglePassForce(tempPass, isShowPass);
                    }
                }

                break;

                case R.id.et_weburl: { // we remove any space from the url
                    // Only the plain space character is removed, so "my site.com" becomes
                    // "mysite.com". The setText fires this method again, but that text has no
                    // spaces, so it stops after one rewrite.
                    String result = s.toString().replaceAll(" ", "");
                    if (!s.toString().equals(result)) {
                        etWebUrl.setText(result);
                        etWebUrl.setSelection(result.length());
                    }
                }
                break;
            }
        }
    }//end of class.




}
