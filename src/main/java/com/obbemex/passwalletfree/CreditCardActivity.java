/*
 * Runs the add-or-edit screen for one credit card record. onCreate attaches a watcher to several
 * fields, then getPackageData decides the mode: any intent extras load a stored row into the
 * fields, otherwise tempRowId stays -1 and a new record is built. While the user types, the
 * watcher reads the card number prefix to pick a brand and inserts dashes in a 4-4-4-4 or 4-6-5
 * layout, and it shapes the expiry into MM-YYYY. The save item runs insertOrEdit, then a confirm
 * dialog, then saveToDatabase, which inserts or updates by tempRowId. The format flags and length
 * counters are shared between the watcher and the validation.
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
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbemex.cloud.utils.ShareHelper;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.CreditCard;
import com.obbemex.model.DBObject;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.settings.Constants;
import com.obbemex.ui.utils.AlertDialogUtils;
import com.obbemex.ui.utils.MyUrlValidator;
import com.obbemex.ui.utils.ToastUtils;

import java.util.UUID;

import org.apache.commons.validator.routines.UrlValidator;

public class CreditCardActivity extends AutoLogoutActivity implements View.OnClickListener{
	/**
	 * One reference per input view, looked up once in onCreate; every later read of user input
	 * goes through these.
	 */
	private EditText etCreditCardName,
					 etCreditCardNumber, 
					 etCreditNameOnCard, 
					 etCreditExpireyDate, 
					 etCreditCCV, 
					 etCreditPIN, 
					 etCreditNotes,
	 				 etRewardsSiteUrl;

	private Bundle bundle_retrive_data;
	private TextView spinnerCardType;
	/**
	 * Snapshots of field text taken by getShared, insertOrEdit and saveToDatabase.
	 * mCardTypeWithChar holds the one-letter category stored with the record (V, M, A, D, J, N or
	 * O here, or whatever checkCreditValid returns), and reFormatUrl holds the trimmed rewards
	 * URL.
	 */
	private String  strCreditCardName, 
					strCreditCardNumber, 
					strCreditNameOnCard, 
					strCreditExpireyDate, 
					strCreditCCV, 
					strCreditPIN, 
					strCreditNotes,
	 				mCardTypeWithChar,
	 				reFormatUrl;

	/**
	 * tempRowId is -1 for a new record and the database row id otherwise. The three counts hold
	 * the current text length of their fields and are written only by onTextChanged, then read by
	 * the watcher's formatting and by insertOrEdit's checks.
	 */
	private int tempRowId // get row id 
				,expiryDataLengthCount 
				,carNumberLengthCount 
				,ccvLengthCount; 
	
	/**
	 * now is the timestamp given to each built CreditCard; lastReminder keeps the value loaded
	 * from a stored record so an update does not reset it.
	 */
	private long now ,lastReminder ;
	
	private UUID uid ;
	/**
	 * Unset for a record that has not been saved, filled from the stored record when editing, and
	 * generated fresh in saveToDatabase on insert.
	 */
	private String mUuid;
	private CreditCard creditCardObject ;
	/**
	 * Pick the dash layout afterTextChanged applies to the card number: the first gives 4-4-4-4,
	 * the second 4-6-5, and the third caps the 4-6-5 layout at 16 characters (14 digits and two
	 * dashes).
	 */
	private boolean isVistaOrMasterOrOtherCardFormat,
					isAmericanExpressFormat,
					isOlderDinerClubFormat;
	/**
	 * Display labels for card types. setCardType assumes the same order as Constants.arrCardType,
	 * and the brand methods use fixed indices 0 to 6, so the resource needs at least seven entries
	 * in that order.
	 */
	private String[] arrySpinnerCardTYPE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_card_view_with_toolbar);	
			
	    Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
	    mToolbar.setTitle(R.string.credit_card_screen_title);
        setSupportActionBar(mToolbar);		
	    
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	finish();
	            }
	    });	    	
	    
	    // Defaults must be set before getPackageData, which overwrites them for a stored record.
	    resetVariabel();
	    etCreditCardName = (EditText) findViewById(R.id.creditcard_title_name);
	    etCreditCardNumber = (EditText)findViewById(R.id.et_card_number);	
	    // Watchers are attached before getPackageData fills the fields, so loading a record also
	    // runs onTextChanged and sets the length counts that insertOrEdit later checks for an
	    // unedited record.
	    etCreditCardNumber.addTextChangedListener(new MyEditFieldsTextWacher(etCreditCardNumber));
		
	    etCreditNameOnCard = (EditText)findViewById(R.id.et_name_on_card);		
	    etCreditExpireyDate = (EditText) findViewById(R.id.et_expiry_data);	
	    etCreditExpireyDate.addTextChangedListener(new MyEditFieldsTextWacher(etCreditExpireyDate));
		
	    etCreditCCV = (EditText) findViewById(R.id.et_ccv);
	    etCreditCCV.addTextChangedListener(new MyEditFieldsTextWacher(etCreditCCV));
		
	    etCreditPIN = (EditText)findViewById(R.id.et_pin);
	    etCreditPIN.addTextChangedListener(new MyEditFieldsTextWacher(etCreditPIN));
		
	    etRewardsSiteUrl = (EditText)findViewById(R.id.et_rewards_site_url);
	    etRewardsSiteUrl.addTextChangedListener(new MyEditFieldsTextWacher(etRewardsSiteUrl));
	    
	    etCreditNotes = (EditText)findViewById(R.id.et_creditcard_notes);
	    
	    // Loaded before getPackageData because setCardType indexes into this array.
	    arrySpinnerCardTYPE = getResources().getStringArray(R.array.spinner_card_types);
		
	    spinnerCardType = (TextView)findViewById(R.id.spinner_card_type);	
	    webBrowser = (ImageView)findViewById(R.id.iv_credit_web_browser);
	    
	    spinnerCardType.setText(getResources().getString(R.string.spinner_card_type));//Default card type label
	    webBrowser.setOnClickListener(this);
	    // Must run last because it writes to every field and to spinnerCardType found above.
	    getPackageData(); // check whether need to add new or get data to view or edit
	    
	
	}
	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the row id is kept across recreation; onRestoreInstanceState runs after onCreate,
		// so the saved id replaces the -1 from resetVariabel.
		outState.putInt("key_row_id",tempRowId); 
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Bundle.getInt returns 0 if the key is absent.
		tempRowId = savedInstanceState.getInt("key_row_id");
	}	
	
	private void resetVariabel(){
		// New records start as Visa ("V") with all format flags off, so no dashes are added until
		// four digits allow brand detection.
		mCardTypeWithChar = "V";
		expiryDataLengthCount = 0;
		ccvLengthCount = 0;
		carNumberLengthCount = 0;
		lastReminder = 0;
		
		isValidCreditCard = false;
		isVistaOrMasterOrOtherCardFormat = false;
		isAmericanExpressFormat = false;
		isOlderDinerClubFormat = false;
		 
		tempRowId = -1;
	}
	
	private void getPackageData(){
		bundle_retrive_data = getIntent().getExtras();		
		// Any extras at all mean edit mode; Bundle.getInt gives 0 when "key_row_id" is missing.
		if (bundle_retrive_data != null){
 
			// The id drives the delete menu item and the update-versus-insert choice in
			// saveToDatabase.
			tempRowId = bundle_retrive_data.getInt("key_row_id");
			getSupportActionBar().setTitle(R.string.credit_card_screen_title_Edit);
						
			//Load the stored record
			CreditCard creditCard = DbAdapter.getSingleInstance().fetchCreditCardSpecificRowData(tempRowId);
			
			etCreditCardName.setText(creditCard.getName());
			etCreditCardName.setSelection(etCreditCardName.length());
			
			etCreditCardNumber.setText(creditCard.getNumber());	
			etCreditCardNumber.setSelection(etCreditCardNumber.length());
			
			etCreditNameOnCard.setText(creditCard.getUser());
			etCreditNameOnCard.setSelection(etCreditNameOnCard.length());
			
			// Stored expiry is digits only and is shown with a dash; getShared and saveToDatabase
			// strip the dash again.
			String mExpDate = CreditCard.convertExpDateFormatWithDash(creditCard.getExpDate());
			etCreditExpireyDate.setText(mExpDate);
			etCreditExpireyDate.setSelection(etCreditExpireyDate.length());


			// Select a customized spinner Card type
			setCardType(creditCard.getCategory()); 
			
			etCreditCCV.setText(creditCard.getCcv());			
			etCreditCCV.setSelection(etCreditCCV.length());
			
			etCreditPIN.setText(creditCard.getPin());	
			etCreditPIN.setSelection(etCreditPIN.length());
 
			etRewardsSiteUrl.setText(creditCard.getRewardsSiteUrl());	
			etRewardsSiteUrl.setSelection(etRewardsSiteUrl.length());		
			
			etCreditNotes.setText(creditCard.getNotes());
			etCreditNotes.setSelection(etCreditNotes.length());
			
			//To set the flag
			String getCardType = spinnerCardType.getText().toString();
			
			// Only the American Express label selects the 4-6-5 layout for later edits; every
			// other label, Diners and JCB included, gets 4-4-4-4 until a typed prefix changes it.
			String amerianExpressType = getResources().getString(R.string.card_type_3); // American Express Card
			if (getCardType.equalsIgnoreCase(amerianExpressType)){
				isAmericanExpressFormat = true;
				isVistaOrMasterOrOtherCardFormat = false;
			} else {
				isVistaOrMasterOrOtherCardFormat = true;
				isAmericanExpressFormat = false;				
			}
			
			// Both values come from the stored record so an update keeps the same uuid and
			// reminder time.
			lastReminder = creditCard.getLastReminder();
			mUuid = creditCard.getUuid();
			
 
	   }
		 
	}
	
	private void setCardType(String category) {
		// The code is kept even when no label matches, in which case the label stays at the
		// default text set in onCreate.
		mCardTypeWithChar = category;
		String[] mCardType = Constants.arrCardType;
		// Matching is case-insensitive and stops at the first hit, whose index picks the label
		// from arrySpinnerCardTYPE.
		for (int i = 0; i < mCardType.length; i++) {	
			if (category.equalsIgnoreCase(mCardType[i])){	
				spinnerCardType.setText(arrySpinnerCardTYPE[i]);
				break;
			}
		}		
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_item_menu, menu);
		
		MenuItem deleteMenuItem = menu.findItem(R.id.delete);
		MenuItem shareMenuItem = menu.findItem(R.id.share);	
		MenuItem saveMenuItem = menu.findItem(R.id.save);	
	
		// Delete is only offered for a stored record; share and save are shown in both modes.
		if (tempRowId > -1){
			deleteMenuItem.setVisible(true);
			shareMenuItem.setVisible(true);	
			saveMenuItem.setVisible(true);
		}else{ 

			deleteMenuItem.setVisible(false);
			shareMenuItem.setVisible(true);
			saveMenuItem.setVisible(true);
		}
		
		return super.onCreateOptionsMenu(menu);
	}	
			
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of the superclass call is ignored and true is always returned, so every item
		// counts as handled here.
		super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
			break;
            case R.id.delete:
                deleteCreditCard();
				break;
            case R.id.share:
	            	// Sharing uses the current field text, saved or not, built by getShared.
	            	DBObject dbo = getShared();
	            	String title = dbo.getName();
	            	String messageBody = dbo.getFormattedData(this);	            	                
	            	ShareHelper.shareToGmail(this, title, messageBody);
            	break; 
            case R.id.save:
            	insertOrEdit(item);
            	break;
            default:
            	//do nothing
            	break;
        }

		return true;
	}	
	
	@Override	
	public void onBackPressed(){
		// super is not called, so leaving the screen by Back depends on what
		// showUnsaveChangesDialog does.
		unsaveChangesDialog();
	}
	
	public CreditCard getShared(){
	 
		
		// Reads every field without validating, unlike insertOrEdit; the card number keeps its
		// dashes.
		now = System.currentTimeMillis();
		strCreditCardName = etCreditCardName.getText().toString().trim();
		strCreditCardNumber = etCreditCardNumber.getText().toString().trim();
		strCreditNameOnCard = etCreditNameOnCard.getText().toString().trim();
		strCreditExpireyDate = etCreditExpireyDate.getText().toString().trim();
		strCreditCCV = etCreditCCV.getText().toString().trim();
		strCreditPIN = etCreditPIN.getText().toString().trim();
		reFormatUrl = etRewardsSiteUrl.getText().toString().trim();
		strCreditNotes = etCreditNotes.getText().toString().trim();
		// Removes every non-digit, so "03-2026" becomes "032026", matching the stored form.
		strCreditExpireyDate = strCreditExpireyDate.replaceAll("\\D","");
		
		
		// Uses the same argument order as saveToDatabase, including the literal 0 and the loaded
		// lastReminder.
		return new CreditCard(strCreditCardName, strCreditCardNumber, strCreditNameOnCard,
				strCreditExpireyDate, mCardTypeWithChar, strCreditCCV, strCreditPIN, reFormatUrl,
				strCreditNotes, mUuid, tempRowId, now, 0, lastReminder);
		
	}
	
	private void unsaveChangesDialog() {		
		AlertDialogUtils.showUnsaveChangesDialog(this);
	}
	
	
	private void deleteCreditCard(){
		// A new record has no row to delete, so the action does nothing.
		if (tempRowId > -1){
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
					// Only the id is set, so the delete relies on the row id alone.
					creditCardObject = new CreditCard();
					creditCardObject.setId(tempRowId);

					Boolean isSuccessUpdate = creditCardObject.delete();
					// The count call runs whatever delete returned; on failure the dialog closes
					// and the screen stays open with no message.
					LimitRecordManager.getInstance(CreditCardActivity.this).increaseCount();
						  
					if (isSuccessUpdate){
						ToastUtils.toast(CreditCardActivity.this, R.string.toast_deleted, true);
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
	
	private void toast(String string) {
		ToastUtils.toastWithString(CreditCardActivity.this, string, true);		
	}
	
	private String reStrCreditCardNumber;
	
	private boolean isValidCreditCard ;

	private void insertOrEdit(MenuItem item){
			   
	 	// Dashes added by the watcher are removed so the length check counts digits:
	 	// "4111-1111-1111-1111" becomes 16 characters.
	 	reStrCreditCardNumber = etCreditCardNumber.getText().toString().replaceAll("-", "").trim();
	 	isValidCreditCard = false;
		strCreditCardName = etCreditCardName.getText().toString().trim();
		strCreditNameOnCard = etCreditNameOnCard.getText().toString().trim();
		
		reFormatUrl = etRewardsSiteUrl.getText().toString().trim();
		strCreditPIN = etCreditPIN.getText().toString().trim();
		
		// Computed up front but only consulted after the earlier checks pass.
		boolean isMyUrlValid = isValidRewardsUrl(reFormatUrl);
		
		// With matches() the whole text must fit: a month of 10-12, 01-09 or a single digit, a
		// dash, then four digits. "03-2026" passes; "3-2026" also matches but is only six
		// characters, so the length test below rejects it.
		String regex = "^(1[0-2]|0[1-9]|\\d)-\\d{4}"; 
		strCreditExpireyDate = etCreditExpireyDate.getText().toString().trim();
		boolean isMatchExpDateFormat = strCreditExpireyDate.matches(regex);
		
		// Check the input before it can be saved to the database
		if (strCreditCardName.length() == 0){
			
			showNotifyDialog(getString(R.string.dialog_card_id_required));
			etCreditCardName.requestFocus();		
		} 
		
 		else if (reStrCreditCardNumber.length() >= 11 && reStrCreditCardNumber.length() <= 19){	
 		       	
			if (reStrCreditCardNumber.length() > 10 && reStrCreditCardNumber.length() < 20 ){
				
				// The stored category comes from this result, not from the live prefix detection,
				// which is overwritten here.
				mCardTypeWithChar = CreditCard.checkCreditValid(reStrCreditCardNumber);
				
				// checkCreditValid signals a rejected number with "X".
				if (mCardTypeWithChar.equalsIgnoreCase("X")){ 			
					isValidCreditCard = false;
				} else {
					isValidCreditCard = true;
				}
				
				if (isValidCreditCard == false){
					showNotifyDialog(getResources().getString(R.string.dialog_card_number_invalid));
		            etCreditCardNumber.requestFocus();
		            etCreditCardNumber.setSelection(etCreditCardNumber.length());
				}		

			}
		} else {
		   
				// Outside 11 to 19 digits an empty field and a wrong length get different
				// messages.
				if (reStrCreditCardNumber.length() == 0){
					showNotifyDialog(getString(R.string.dialog_card_number_required));
		            etCreditCardNumber.requestFocus();
				} else{
					showNotifyDialog(getString(R.string.dialog_card_number_invalid));
		            etCreditCardNumber.requestFocus();
		            etCreditCardNumber.setSelection(etCreditCardNumber.length());
				}
				 
				isValidCreditCard = false;
		}
		
		// Each later check requires isValidCreditCard, so only the first failing rule is reported;
		// a missing title or bad number stops the chain without further messages.
		if (isValidCreditCard && strCreditNameOnCard.length() == 0){
			showNotifyDialog(getResources().getString(R.string.dialog_name_on_card_required));
			etCreditNameOnCard.requestFocus();
		} 

		else if (isValidCreditCard && (expiryDataLengthCount < 7 || !isMatchExpDateFormat) ){
			
			// Uses the watcher's length count rather than the string, so at most one of the two
			// messages is shown per save attempt.
			if (expiryDataLengthCount == 0){
				showNotifyDialog(getResources().getString(R.string.dialog_expiry_date_required));
				etCreditExpireyDate.requestFocus();
			} else {
				showNotifyDialog(getResources().getString(R.string.dialog_expiry_date_invalid));
				etCreditExpireyDate.requestFocus();
				etCreditExpireyDate.setSelection(etCreditExpireyDate.length());
			}
		}
			
		else if (isValidCreditCard && ccvLengthCount < 3){
			
			// Only a minimum of three characters is enforced here.
			if (ccvLengthCount == 0){
				showNotifyDialog(getResources().getString(R.string.dialog_credit_card_ccv_required));
				etCreditCCV.requestFocus();			
			} else{
				showNotifyDialog(getResources().getString(R.string.dialog_credit_card_ccv_invalid));
				etCreditCCV.requestFocus();
				etCreditCCV.setSelection(etCreditCCV.length());
			}
		}
			
		else if (isValidCreditCard && strCreditPIN.length() < 4 && strCreditPIN.length() > 0){
			// The PIN is optional: empty passes, one to three characters fail.
			showNotifyDialog(getResources().getString(R.string.dialog_credit_card_pin_invalid));
			etCreditPIN.requestFocus();
			etCreditPIN.setSelection(etCreditPIN.length());
		}
			
		else if (isValidCreditCard && (!isMyUrlValid)){
			// An empty URL passes because isValidRewardsUrl accepts empty input.
			showNotifyDialog(getResources().getString(R.string.dialog_rewards_site_url_invalid));
			etRewardsSiteUrl.requestFocus();
			etRewardsSiteUrl.setSelection(etRewardsSiteUrl.length());
		}
		else {
			// Reached with isValidCreditCard false only after a message was already shown for the
			// title or number.
			if (isValidCreditCard){
				showSaveChangeDialog();				
			}
			 
		}
		
	}


	private void showSaveChangeDialog() {

		AlertDialog.Builder saveChangeDialog = new AlertDialog.Builder(this);
		saveChangeDialog.setIcon(R.drawable.ic_dialog_alert);
		saveChangeDialog.setTitle(getString(R.string.dialog_title_save_changes));
		saveChangeDialog.setMessage(getString(R.string.dialog_msg_save_changes));
		
		saveChangeDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,	int which) {
					dialog.dismiss();
					
					// Runs only after confirmation; saveToDatabase reuses strCreditCardName and
					// mCardTypeWithChar from insertOrEdit, so it must follow that method.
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
	
	
	/////Save to dataBase/////
	protected void saveToDatabase() {
		
		// Fields are read again at save time; the card number is stored with its dashes, only
		// trimmed.
		now = System.currentTimeMillis();
 		strCreditCardNumber = etCreditCardNumber.getText().toString().trim();
		strCreditNameOnCard = etCreditNameOnCard.getText().toString().trim();
		strCreditExpireyDate = etCreditExpireyDate.getText().toString().trim();
		strCreditCCV = etCreditCCV.getText().toString().trim();
		strCreditPIN = etCreditPIN.getText().toString().trim();
		
		reFormatUrl = etRewardsSiteUrl.getText().toString().trim();
		strCreditNotes = etCreditNotes.getText().toString().trim();
		// Same digit stripping as getShared: "12-2027" becomes "122027".
		strCreditExpireyDate = strCreditExpireyDate.replaceAll("\\D","");
		
		creditCardObject = new CreditCard(strCreditCardName, 
				  					   	  strCreditCardNumber, 
				  					   	  strCreditNameOnCard, 
				  					   	  strCreditExpireyDate, 
				  					   	  mCardTypeWithChar,		
				  					   	  strCreditCCV, 
				  					   	  strCreditPIN, 
				  					   	  reFormatUrl,
				  					   	  strCreditNotes,
				  					   	  mUuid,			
				  					   	  tempRowId,
				  					   	  now,
				  					   	  0,
				  					   	  lastReminder
		);
		
		// Called before the insert or update and regardless of its outcome.
		LimitRecordManager.getInstance(this).increaseCount();
		
		// A stored record is updated in place keeping mUuid and lastReminder; on failure the
		// screen stays open with no message.
		if (tempRowId > -1){
			
			
			Boolean isSuccessUpdate = creditCardObject.update();
			
			if (isSuccessUpdate){
				toast(getResources().getString(R.string.toast_updated));
				finish();
			}
			
 					
		} else {
		
			// A new uuid is created per insert; mUuid is kept so it matches the inserted row.
			uid = UUID.randomUUID();
			mUuid = uid.toString();
			
			creditCardObject.setUuid(mUuid);
			// New records start their reminder clock now. Updates keep the lastReminder
			// value loaded in getPackageData.
			creditCardObject.setLastReminder(System.currentTimeMillis());
			
			Boolean isSuccessInsert = creditCardObject.insert();
			
			if (isSuccessInsert){

				ToastUtils.toast(CreditCardActivity.this, R.string.toast_inserted, true);
				// Runs only after a successful insert, with the fixed group name "Credit Cards".
				new IsNewRecordAdded(this).updateGroupName("Credit Cards");
				finish();
			}

		
 		
		}  
	
	}
	
	private void showNotifyDialog(String msg) {
		AlertDialogUtils.showNoticeDialog(this, msg);		
	}
	
 
	private ImageView webBrowser;					
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_credit_web_browser:
			goWebsiteIntent();
			break;
			
		default:
			break;
		}		
	}
	
	
	
	/**
	 * Returns true for empty input, so the rewards URL is optional.
	 */
	private Boolean isValidRewardsUrl(String url){
		
		String urlWithScheme;
		Boolean b;
		
		// Any nonempty text, even a single space-free character, goes to the validators below.
		if (url.length() < 1){
			b = true;
		} else {
			urlWithScheme = "http://" + url;
			
			UrlValidator urlValidator = new UrlValidator();
			
			// When URLUtil accepts the text, presumably because it already starts with a scheme,
			// it is checked unchanged with the default UrlValidator.
			if(URLUtil.isValidUrl(url)){  
				if (urlValidator.isValid(url)){
					b = true;
				} else {
					b = false;
				}
			} else {
				if (urlValidator.isValid(urlWithScheme)){
					b = true;
				} else {
					b = false;
				}	
			}
		}
		
	    return b;
	  }
	
	
	
	@Override
	protected void onStop() {
		super.onStop();

	}		
 
	@Override
	protected void startMainPage(){
		// Closes the pending screens first, then either just finishes or restarts at
		// LoginActivity.
		AutoLogoutActivity.killAllThePendingScreen(CreditCardActivity.this);	

		// This is for stealthmode after the screen killed
		boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this)
	              .getBoolean("sp_key_stealth_mode",false);
	      
        // The preference defaults to false when unset, which leads to the login screen.
        if (isStealthMode){
        	finish();
        }else {
			// NEW_TASK with CLEAR_TASK starts LoginActivity as the root of a fresh task, dropping
			// the old back stack.
			startActivity(new Intent(CreditCardActivity.this, LoginActivity.class)
		    				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
	}
	
	private void goWebsiteIntent(){
		 
		reFormatUrl = etRewardsSiteUrl.getText().toString().trim();
		
		// The helper returns "required", "invalid" or the URL to open; the first two words are
		// compared case-insensitively.
		String isValidUrl = MyUrlValidator.goWebsiteIntent(reFormatUrl);
		
		  if (isValidUrl.equalsIgnoreCase("required")){
			  showNotifyDialog(getResources().getString(R.string.dialog_rewards_site_url_required));
			  etRewardsSiteUrl.requestFocus();	
		  }else if (isValidUrl.equalsIgnoreCase("invalid")){
			  showNotifyDialog(getResources().getString(R.string.dialog_rewards_site_url_invalid));
			  etRewardsSiteUrl.requestFocus();
			  etRewardsSiteUrl.setSelection(etRewardsSiteUrl.length());
		  }else {
			  // Opens the normalized URL in whatever app handles ACTION_VIEW.
			  Intent openWebsites = new Intent(Intent.ACTION_VIEW);
			  openWebsites.setData(Uri.parse(isValidUrl));
			  startActivity(openWebsites);
		  }		
	 
	}
	
	/**
	 * One instance per watched field, chosen by view id. afterTextChanged often calls setText on
	 * its own field, which re-enters the watcher, so each rewrite is guarded by a length or dash
	 * check that the rewritten text no longer meets.
	 */
	public class MyEditFieldsTextWacher implements TextWatcher{
		
		private View view;
		private String americanExpressNumber ,
			   		   americanExpressLastChar,	
			   		   resultAmericanExpress,  
			   		   creditCardNumber,
			   		   creditCardNumberLastChar,
			   		   resultCards ,
			   		   resultOtherCards; //Temp for card Number 
		
		/**
		 * When true, the 4-4-4-4 layout adds a fifth dash at 20 characters instead of trimming;
		 * only othersCardSettings sets it.
		 */
		private Boolean isDeleteLastChar = false;
		private int mLen;
		/**
		 * True while the expiry still needs its dash after the month; reset only when the text is
		 * one character long.
		 */
		private Boolean isCleanDash = true;
		
		MyEditFieldsTextWacher(View view){
			this.view =  view;
		}
		
		public void afterTextChanged(Editable editable) {
			
			// onTextChanged has already updated the length counts for this edit before this runs.
			switch (view.getId()){
			
			case R.id.et_card_number:
				
				//Check Card Type
				final String creditCardNumber = editable.toString();
				
				// Formatting For other Card Type
				if (isVistaOrMasterOrOtherCardFormat == true){
					// Formatting uses flags set on earlier keystrokes; prefix detection below
					// updates them for the next one. Setting one layout clears the other, so only
					// one layout applies per edit.
					vistaMasterDiscoveOtherFormatSettings();
					isAmericanExpressFormat = false;
					 
				}
				
				// Formatting For American Express Card Type
				if (isAmericanExpressFormat == true){
					// Runs only if the first block did not already clear this flag.
					americanExpressFormatSettings();
					isVistaOrMasterOrOtherCardFormat = false;

				}
				
				// Needs four characters because prefixes are read up to index 3; dashes start at
				// index 4, so these are always digits.
				if (creditCardNumber.length() > 3){
					 
				// Prefixes 34 and 37 select the 4-6-5 layout.
				if (creditCardNumber.charAt(0) == '3' && (creditCardNumber.charAt(1) == '4'  || creditCardNumber.charAt(1) == '7' )) { 
 					americanExpressSettings();
  
					
				} else if (creditCardNumber.charAt(0) == '4'){	// go to Visa Settings
							  
					// "4111" sets the 4-4-4-4 flag, so typing a fifth digit turns "41111" into
					// "4111-1".
					visaSettings();
					
				
				} else if (creditCardNumber.charAt(0) == '5' && //MasterCard
				    	  (creditCardNumber.charAt(1) == '1' ||	
				          creditCardNumber.charAt(1) == '2' || 
				          creditCardNumber.charAt(1) == '3' ||
				          creditCardNumber.charAt(1) == '4' || 
				          creditCardNumber.charAt(1) == '5'	
 				   )){

						// Prefixes 51 to 55.
						masterCardSettings();
					 
					  } else if (creditCardNumber.charAt(0) == '6' && creditCardNumber.charAt(1) == '0' &&
							     creditCardNumber.charAt(2) == '1' && creditCardNumber.charAt(3) == '1'){// Discover Card


						// Only the exact prefix 6011.
						discoverCardSettings();
								 
						
					} else if (creditCardNumber.charAt(0) == '3' && creditCardNumber.charAt(1) == '5'){// JCB Card
 						// Prefix 35 uses the 4-4-4-4 layout, unlike the 2131 and 1800 prefixes
 						// below.
 						jcbCardSetting();
						  
					} else if (creditCardNumber.charAt(0) == '2' && 
						   creditCardNumber.charAt(1) == '1' &&
						   creditCardNumber.charAt(2) == '3' &&
						   creditCardNumber.charAt(3) == '1'
 				        ){// JCB Card, 2131 prefix
				        // The 4-6-5 layout with the JCB letter.
				        jcbCardSettingNew();
				        
						  
					} else if (creditCardNumber.charAt(0) == '1' && 
							   creditCardNumber.charAt(1) == '8' &&
							   creditCardNumber.charAt(2) == '0' &&
							   creditCardNumber.charAt(3) == '0'
 				        ){// JCB Card, 1800 prefix
						
						jcbCardSettingNew();
						  
					} else if (creditCardNumber.charAt(0) == '3' && 
							   creditCardNumber.charAt(1) == '0' && (creditCardNumber.charAt(2) == '0' || 
							   creditCardNumber.charAt(2) == '1' ||	creditCardNumber.charAt(2) == '2' ||  
							   creditCardNumber.charAt(2) == '3' ||	creditCardNumber.charAt(2) == '4' ||
							   creditCardNumber.charAt(2) == '5' )		  
	 				         ){// Diners Club
		 					
							// Prefixes 300 to 305.
							dinersClubSettings();
							    
						  
						}else if (creditCardNumber.charAt(0) == '3' && (creditCardNumber.charAt(1) == '6' || creditCardNumber.charAt(1) == '8')){// Diners Club

							dinersClubSettings();
						  
						}else{
							// Any unmatched prefix, including 56 and other 6 prefixes, falls here
							// and allows numbers beyond 16 digits.
							othersCardSettings();
				      }
					
				}
				
				break;
			
				
			case R.id.et_expiry_data:
			 
				String strExpiryDate = editable.toString();	
								 
				// At one character a lone dash is removed.
				if (expiryDataLengthCount == 1){
					
					// equalsIgnoreCase on "-" is a plain equality test here.
					if (strExpiryDate.equalsIgnoreCase("-")){
						strExpiryDate = strExpiryDate.replace("-", "");
						etCreditExpireyDate.setText(strExpiryDate);
					} else {
						isCleanDash = true;
						// Parses the single character as a number; a first digit above 1 cannot
						// start a month.
						mLen = Integer.parseInt(strExpiryDate);
					
						// The typed digit is replaced by a lone "0", so "5" becomes "0" and the
						// user types the month digit again.
						if (mLen > 1){
							strExpiryDate = "0";
							etCreditExpireyDate.setText("0");
							etCreditExpireyDate.setSelection(strExpiryDate.length());
						} 
					}
				}  
				
			 
				// At two characters the month is checked and the dash appended once.
				if (expiryDataLengthCount == 2){
					
					// After the dash was added, shortening back to two characters does not add it
					// again until the text drops to one character.
					if (isCleanDash){
					  if (strExpiryDate.contains("-")){
						  // A dash typed second becomes a 0, so "1-" turns into "10".
						  strExpiryDate = strExpiryDate.replace("-", "0"); 
						  etCreditExpireyDate.setText(strExpiryDate);
						  etCreditExpireyDate.setSelection(strExpiryDate.length());
					  } else {
					
							// Parses the two-digit month.
							mLen = Integer.parseInt(strExpiryDate);
					 		
							  // Months outside 1 to 12 lose their last digit: "13" becomes "1",
							  // "00" becomes "0".
							  if (mLen > 12 || mLen < 1){
								  strExpiryDate =  strExpiryDate.substring(0,strExpiryDate.length()-1);
								  etCreditExpireyDate.setText(strExpiryDate);
								  etCreditExpireyDate.setSelection(strExpiryDate.length());
							  } else {
								  
								if(mLen < 13 && mLen > 0){
	
									    // Appending changes the editable in place before setText,
									    // giving "12-" from "12".
									    strExpiryDate = editable.append("-").toString();
										etCreditExpireyDate.setText(strExpiryDate);
										etCreditExpireyDate.setSelection(strExpiryDate.length());
										// Blocks a second dash while the text stays at two
										// characters.
										isCleanDash= false;							 	  
								}
							  }
						}
					}		 				
				}
					
						
				// At three characters with no dash, one is put before the last digit: "123"
				// becomes "12-3".
				if (expiryDataLengthCount ==3){
					
					strExpiryDate = editable.toString();
					  
					Boolean isContainDash = strExpiryDate.contains("-");
				
					if (isContainDash == false){
						
						// The last character is moved after the inserted dash.
						String lastChar = strExpiryDate.substring(strExpiryDate.length()-1,strExpiryDate.length());
						strExpiryDate = strExpiryDate.substring(0,strExpiryDate.length()-1)+"-"+lastChar;
						etCreditExpireyDate.setText(strExpiryDate);
						etCreditExpireyDate.setSelection(expiryDataLengthCount);
 					
					}
				
				}
				 
				// At 7 characters, cut the text back when its last four contain a dash
				 
				if (expiryDataLengthCount == 7){
					 
					 // Examines the last four characters, which should be the year digits.
					 strExpiryDate = strExpiryDate.substring(expiryDataLengthCount-4, expiryDataLengthCount);
					 
					  
					 if (strExpiryDate.contains("-")){						 
						 strExpiryDate = editable.toString().substring(0,expiryDataLengthCount-4);			
						 etCreditExpireyDate.setText(strExpiryDate);
						 etCreditExpireyDate.setSelection(strExpiryDate.length());
					  }
					
				}
		
			break;
			
				
			case R.id.et_rewards_site_url:
				
				// Spaces are removed anywhere in the URL.
				String url_link = editable.toString().replaceAll(" ", "");
				
				// Text is rewritten only when a space was removed, so the re-entered call finds no
				// change and stops.
				if (!editable.toString().equals(url_link)){
					
					etRewardsSiteUrl.setText(url_link);
					etRewardsSiteUrl.setSelection(url_link.length());
					
				}
				
				break;

			default:
				break;
			}
		}

		
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

		
		/**
		 * Only the card number, expiry and CCV record lengths; the PIN and URL have no counter.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			switch(view.getId()){
		  
			case R.id.et_card_number:
				// Counts the dashes too, which is why the layouts below compare against lengths
				// such as 5 and 12.
				carNumberLengthCount = s.length();
 			break;	
			case R.id.et_expiry_data:
					expiryDataLengthCount = s.length();
				break;
	 			
			case R.id.et_ccv:
				ccvLengthCount = s.length();
				break;
 			}
		}
		
		
		/**
		 * 4-6-5 layout: the text reaches 17 characters with two dashes.
		 */
		private void americanExpressFormatSettings() {
			
			// 4 digits + 6 digits + 5 digits
			// ****-******-*****
			
			americanExpressNumber = etCreditCardNumber.getText().toString();		
			
			// At five characters a dash goes before the fifth: "37828" becomes "3782-8".
			if (carNumberLengthCount == 5 && americanExpressNumber.charAt(4) != '-'){
				
				americanExpressLastChar = americanExpressNumber.substring(americanExpressNumber.length()-1,americanExpressNumber.length());
				resultAmericanExpress = americanExpressNumber.substring(0, americanExpressNumber.length() - 1);
				resultAmericanExpress = resultAmericanExpress + "-" + americanExpressLastChar; 
				etCreditCardNumber.setText(resultAmericanExpress);
				etCreditCardNumber.setSelection(resultAmericanExpress.length());			
			}
				
			// At twelve characters a dash goes before the last: "3782-8224631" becomes
			// "3782-822463-1".
			if (carNumberLengthCount == 12 && americanExpressNumber.charAt(11) != '-'){
				
				americanExpressLastChar = americanExpressNumber.substring(americanExpressNumber.length()-1,americanExpressNumber.length());
				resultAmericanExpress = americanExpressNumber.substring(0, americanExpressNumber.length() - 1) ; 
				resultAmericanExpress = resultAmericanExpress + "-" + americanExpressLastChar;
				etCreditCardNumber.setText(resultAmericanExpress);		
				etCreditCardNumber.setSelection(resultAmericanExpress.length());		
			}
			
			// Delete the last char when the text reaches 18 characters
			
 			if (carNumberLengthCount == 18){
				
				// An eighteenth character is dropped, holding the layout at 15 digits.
				resultAmericanExpress = americanExpressNumber.substring(0, americanExpressNumber.length() - 1) ; 
 				etCreditCardNumber.setText(resultAmericanExpress);		
				etCreditCardNumber.setSelection(resultAmericanExpress.length());			
			}
			
			//For Older Diner Club
			// 4-digits + 6-digits + 4-digits
			if (carNumberLengthCount == 17 && isOlderDinerClubFormat){
				
 				// With the Diners flag the text is held at 16 characters, 14 digits and two
 				// dashes.
 				resultAmericanExpress = americanExpressNumber.substring(0, americanExpressNumber.length() - 1) ; 
 				etCreditCardNumber.setText(resultAmericanExpress);		
				etCreditCardNumber.setSelection(resultAmericanExpress.length());			
			}
			
		}
			
		
		
		/**
		 * Dashes are placed at indices 4, 9 and 14; "4111-1111-1111-1111" is 19 characters.
		 */
		private void vistaMasterDiscoveOtherFormatSettings() {
			  // ****-****-****-****
			
			 
			creditCardNumber = etCreditCardNumber.getText().toString();		
			
			// Each guard checks that the dash position is not already a dash, so the re-entered
			// call after setText changes nothing.
			if (carNumberLengthCount == 5 && creditCardNumber.charAt(4) != '-'){
				
				creditCardNumberLastChar = creditCardNumber.substring(creditCardNumber.length()-1,creditCardNumber.length());
				resultCards = creditCardNumber.substring(0, creditCardNumber.length() - 1);
				resultCards = resultCards + "-" + creditCardNumberLastChar; 
				etCreditCardNumber.setText(resultCards);
				etCreditCardNumber.setSelection(resultCards.length());			
			}
			 
			if (carNumberLengthCount == 10 && creditCardNumber.charAt(9) != '-'){
				
				creditCardNumberLastChar = creditCardNumber.substring(creditCardNumber.length()-1,creditCardNumber.length());
				resultCards = creditCardNumber.substring(0, creditCardNumber.length() - 1);
				resultCards = resultCards + "-" + creditCardNumberLastChar; 
				etCreditCardNumber.setText(resultCards);
				etCreditCardNumber.setSelection(resultCards.length());			
			}
			
			if (carNumberLengthCount == 15 && creditCardNumber.charAt(14) != '-'){

				creditCardNumberLastChar = creditCardNumber.substring(creditCardNumber.length()-1,creditCardNumber.length());
				resultCards = creditCardNumber.substring(0, creditCardNumber.length() - 1);
				resultCards = resultCards + "-" + creditCardNumberLastChar; 
				etCreditCardNumber.setText(resultCards);
				etCreditCardNumber.setSelection(resultCards.length());
				
			}
	 
			// For Others a fifth group starts: a dash goes before the twentieth character.
			if (carNumberLengthCount == 20 && isDeleteLastChar == true && creditCardNumber.charAt(19) != '-'){
				
				creditCardNumberLastChar = creditCardNumber.substring(creditCardNumber.length()-1,creditCardNumber.length());
				resultCards = creditCardNumber.substring(0, creditCardNumber.length() - 1);
				resultCards = resultCards + "-" + creditCardNumberLastChar; 
				etCreditCardNumber.setText(resultCards);
				etCreditCardNumber.setSelection(resultCards.length());
	
			}
			  
			// For the named brands a twentieth character is dropped, holding the number at 16
			// digits.
			if (carNumberLengthCount == 20 && isDeleteLastChar == false){
				 				
				 resultOtherCards = creditCardNumber.substring(0, creditCardNumber.length() - 1) ; 
				 etCreditCardNumber.setText(resultOtherCards);		
				 etCreditCardNumber.setSelection(resultOtherCards.length());
			}
		}
		
		
		/**
		 * Switches to the 4-6-5 layout with the Diners letter.
		 */
		private void dinersClubSettings() {
			// Diners  			
			isVistaOrMasterOrOtherCardFormat = false;
            isAmericanExpressFormat = true;
            // The Amex and JCB 4-6-5 settings clear this flag, so a number corrected from a
            // Diners prefix loses the 16-character cap.
            isOlderDinerClubFormat = true;
            mCardTypeWithChar = "N"; 
			spinnerCardType.setText(arrySpinnerCardTYPE[5]); // Diners Club  
			
		}


		/**
		 * Leaves isAmericanExpressFormat as is; the formatting step clears it on the next edit.
		 */
		private void othersCardSettings() {
			// Others Card
			spinnerCardType.setText(arrySpinnerCardTYPE[6]); // Others Card
			mCardTypeWithChar = "O";					
			isVistaOrMasterOrOtherCardFormat = true;
			isDeleteLastChar = true;
		}


		/**
		 * Like the other 4-4-4-4 brands, the Amex flag is cleared on the next edit rather than
		 * here.
		 */
		private void jcbCardSetting() {
			// JCB CARD	
			mCardTypeWithChar = "J"; // JCB Card
			spinnerCardType.setText(arrySpinnerCardTYPE[4]); // JCB Card  
   			isVistaOrMasterOrOtherCardFormat = true;
   			isDeleteLastChar = false;
		}


		/**
		 * The 4-4-4-4 layout with a 16-digit cap.
		 */
		private void discoverCardSettings() {
			// Discover Card
			spinnerCardType.setText(arrySpinnerCardTYPE[3]); // Discover Card
			mCardTypeWithChar = "D";
			isVistaOrMasterOrOtherCardFormat = true;
			isDeleteLastChar = false;
			  	
		}


		/**
		 * The 4-4-4-4 layout with a 16-digit cap.
		 */
		private void masterCardSettings() {
			// MasterCard
			spinnerCardType.setText(arrySpinnerCardTYPE[1]); // Master Card	
			mCardTypeWithChar = "M";
			isVistaOrMasterOrOtherCardFormat = true;
			isDeleteLastChar = false;
			
		}


		/**
		 * The 4-4-4-4 layout with a 16-digit cap; the Amex flag is cleared by the next formatting
		 * pass.
		 */
		private void visaSettings() {
			spinnerCardType.setText(arrySpinnerCardTYPE[0]); // Visa Card 
			mCardTypeWithChar = "V";
			isVistaOrMasterOrOtherCardFormat = true; 
			isDeleteLastChar = false;	
			
		}


		/**
		 * Clears the Diners cap so 15-digit numbers fit the 4-6-5 layout.
		 */
		private void americanExpressSettings() {
			// American Express Card Settings
			isVistaOrMasterOrOtherCardFormat = false;
			isAmericanExpressFormat = true;
			isOlderDinerClubFormat = false;
			mCardTypeWithChar = "A";		
			spinnerCardType.setText(arrySpinnerCardTYPE[2]); // America Express Card
			
		}


		/**
		 * Used for the 2131 and 1800 prefixes; clears the Diners cap like the Amex settings.
		 */
		private void jcbCardSettingNew() {
			// JCB CARD
			spinnerCardType.setText(arrySpinnerCardTYPE[4]);
			mCardTypeWithChar = "J";
			isVistaOrMasterOrOtherCardFormat = false;
			isAmericanExpressFormat = true;
			isOlderDinerClubFormat = false;
			
		}
 
	}
	
	

}
