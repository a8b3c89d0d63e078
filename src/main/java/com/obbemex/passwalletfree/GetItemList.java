/*
 * Lets the user pick a stored record through two dialogs and then opens it in a floating window.
 * onCreate loads the localised group names, keeps only categories with at least one non-deleted
 * record, and closes any open floating windows; onResume then shows the category dialog. Picking a
 * category loads its records into a second dialog. Picking a record writes its row id and label to
 * the default SharedPreferences and opens StandoutWallet for credit cards or StandoutGeneralWin
 * for anything else, then the activity finishes. Cancelling either dialog or pressing back also
 * finishes the activity.
 */
package com.obbemex.passwalletfree;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.Model;
import com.obbemex.passwalletfree.pininput.MyApplication;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;

public class GetItemList extends AppCompatActivity implements
		DialogInterface.OnKeyListener, DialogInterface.OnCancelListener {

	/**
	 * Each category field is set only when its type has records, so it may stay null. getGroups
	 * reaches a category only through an entry in group.
	 */
	private Category website;
	private Category creditCard;
	private Category bank;
	private Category email;
	private Category passport;
	private Category idDocument;
	private Category membership;
	private Category giftCard;
	private Category others;
	
	/**
	 * labels and rowId are parallel arrays for the record dialog: the same index gives one
	 * record's name and id.
	 */
	private String[] labels = null;
	private String   webGroupName;
	private String   creditGroupName;
	private String   emailGroupName;
	private String   bankGroupName;
	private String   passportGroupName;
	private String   idDocumentGroupName;
	private String   membershipGroupName;
	private String   giftCardGroupName;
	private String   othersGroupName;
 
	/**
	 * Built from group in the same order, so a position in the category dialog indexes group
	 * directly.
	 */
	private String[] groupNames;
	private List<Category> group;
	private int[]   rowId = null;
	/**
	 * Set when the credit card category is opened and read by showStandoutWindow to choose the
	 * window and the preference keys. It is cleared again after a credit card is shown.
	 */
	private boolean isCreditcard = false;
	private String KEY_CREDIT_CARD_ITEM;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.trial_version_expired );
		// Declare this variable for using exit timer
		((MyApplication) getApplicationContext()).mLastPause = System.currentTimeMillis();
		// Group names must be loaded before listSetup copies them into the categories.
		variabelInitialize();
		listSetup();
		// Close all running windows
		StandOutWindow.closeAll(this, StandoutGeneralWin.class);
		StandOutWindow.closeAll(this, StandoutWallet.class);
	}
	
	private void variabelInitialize() {
		this.webGroupName = GetItemList.this.getResources().getString(R.string.website_group_name);
		this.creditGroupName = GetItemList.this.getResources().getString(R.string.credit_card_group_name);
		this.emailGroupName = GetItemList.this.getResources().getString(R.string.email_group_name);
		this.bankGroupName = GetItemList.this.getResources().getString(R.string.bank_group_name);
		this.passportGroupName = GetItemList.this.getResources().getString(R.string.passport_group_name);
		this.idDocumentGroupName = GetItemList.this.getResources().getString(R.string.id_document_group_name);
		this.membershipGroupName = GetItemList.this.getResources().getString(R.string.membership_group_name);
		this.giftCardGroupName = GetItemList.this.getResources().getString(R.string.gift_card_group_name);
		this.othersGroupName = GetItemList.this.getResources().getString(R.string.others_group_name);		
	}
	
	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		outState.putBoolean( KEY_CREDIT_CARD_ITEM, isCreditcard );
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		savedInstanceState.getBoolean(KEY_CREDIT_CARD_ITEM, false);
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void listSetup() {
		this.group = new ArrayList<Category>();
		// A category with no non-deleted records is left out of the dialog entirely.
		if (getCategoryItemsSize(Model.TYPE.WEBSITE) > 0) {
			this.website = new Category();
			this.website.name = this.webGroupName;
			// The type text is the key getGroups matches against. It must stay identical in both
			// places, or picking the category does nothing.
			this.website.type = "Web Logins";
			this.group.add( website );
		}
		if (getCategoryItemsSize(Model.TYPE.CREDIT_CARD) > 0) {
			this.creditCard = new Category();
			this.creditCard.name = this.creditGroupName;
			this.creditCard.type = "Credit Cards";
			this.group.add( creditCard );
		}
		if (getCategoryItemsSize(Model.TYPE.BANK_ACCOUNT) > 0) {
			this.bank = new Category();
			this.bank.name = this.bankGroupName;
			this.bank.type = "Bank Accounts";
			this.group.add( this.bank );
		}
		if (getCategoryItemsSize(Model.TYPE.EMAIL) > 0) {
			this.email = new Category();
			this.email.name = this.emailGroupName;
			this.email.type = "Email Accounts";
			this.group.add( email );
		}
		if (getCategoryItemsSize(Model.TYPE.PASSPORT) > 0) {
			this.passport = new Category();
			this.passport.name = this.passportGroupName;
			this.passport.type = "Passports";
			this.group.add( passport );
		}
		if (getCategoryItemsSize(Model.TYPE.ID_DOCUMENT) > 0) {
			this.idDocument = new Category();
			this.idDocument.name = this.idDocumentGroupName;
			this.idDocument.type = "ID Documents";
			this.group.add( idDocument );
		}
		if (getCategoryItemsSize(Model.TYPE.MEMBERSHIP) > 0) {
			this.membership = new Category();
			this.membership.name = this.membershipGroupName;
			this.membership.type = "Memberships";
			this.group.add( membership );
		}
		if (getCategoryItemsSize(Model.TYPE.GIFT_CARD) > 0) {
			this.giftCard = new Category();
			this.giftCard.name = this.giftCardGroupName;
			this.giftCard.type = "Gift Cards / Vouchers";
			this.group.add( giftCard );
		}
		if (getCategoryItemsSize(Model.TYPE.OTHERS) > 0) {
			this.others = new Category();
			this.others.name = this.othersGroupName;
			this.others.type = "Others";
			this.group.add( others );
		}
		addCategoriesToList();
	}
	
	private int getCategoryItemsSize(final Model.TYPE _type) {
		int count = DbAdapter.getSingleInstance()
				.fetchNonDeletedCountByType( _type );
		return count;
	}
	
	private void addCategoriesToList() {
		int groupSize = this.group.size();
		this.groupNames = new String[ groupSize ];
		for( int i = 0; i < groupSize; i++ ) {
			this.groupNames[i] = this.group.get( i ).name;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The category dialog is shown on every resume, not only at creation.
		alertDialogSetup();
	}
	
	private void alertDialogSetup() {
		String title = GetItemList.this.getResources().getString( R.string.select_record_type );
		
		// Cancelling this dialog calls onCancel, which finishes the activity.
		new AlertDialog.Builder(GetItemList.this)
				.setTitle( title ).setItems( this.groupNames,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getGroups(which);
					}
				}).setOnCancelListener(this).create().show();
	}
	
	protected void getGroups(int which) {
		// which is the position in the dialog, valid as an index into group because groupNames was
		// filled in group order.
		String _type = group.get(which).getType();
		if( _type.equalsIgnoreCase( "Web Logins" ) ) {
			website.setItems(DbAdapter.getSingleInstance().getWebsites());
			showRecords(website);
		} else if( _type.equalsIgnoreCase( "Credit Cards" ) ) {
			// Set before showRecords, so the record chosen next goes to the credit card window.
			this.isCreditcard = true;
			creditCard.setItems(DbAdapter.getSingleInstance().getCreditCards());
			showRecords(creditCard);
		} else if( _type.equalsIgnoreCase( "Bank Accounts" ) ) {
			bank.setItems(DbAdapter.getSingleInstance().getBankAcc());
			showRecords(bank);
		} else if( _type.equalsIgnoreCase( "Email Accounts" ) ) {
			email.setItems(DbAdapter.getSingleInstance().getEmail());
			showRecords(email);
		} else if( _type.equalsIgnoreCase( "Passports" ) ) {
			passport.setItems(DbAdapter.getSingleInstance().getPassport());
			showRecords(passport);
		} else if( _type.equalsIgnoreCase( "ID Documents" ) ) {
			idDocument.setItems(DbAdapter.getSingleInstance().getIDDocument());
			showRecords(idDocument);
		} else if( _type.equalsIgnoreCase( "Memberships" ) ) {
			membership.setItems(DbAdapter.getSingleInstance().getMembership());
			showRecords(membership);
		} else if( _type.equalsIgnoreCase( "Gift Cards / Vouchers" ) ) {
			giftCard.setItems(DbAdapter.getSingleInstance().getGiftCard());
			showRecords(giftCard);
		} else if( _type.equalsIgnoreCase( "Others" ) ) {
			others.setItems(DbAdapter.getSingleInstance().getOthers());
			showRecords(others);
		}
	}
	
	private void showRecords(Category ctg) {
		final String _type = ctg.type;
		// getGroups loads the items fresh just before this call. An empty list gives an empty
		// dialog.
		int categroyCount = ctg.getItems().size();
		this.labels = new String[categroyCount];
		this.rowId = new int[ categroyCount ];
		for (int i = 0; i < categroyCount; i++) {
			this.labels[i] = ctg.getItems().get(i)
					.getName();
			this.rowId[i] = ctg.getItems().get(i)
					.getId();
		}

		new AlertDialog.Builder(GetItemList.this)
				.setTitle( GetItemList.this.getResources().getString( R.string.select_a_record ) )
				.setItems(this.labels, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// rowId and labels are fields, so the click reads the arrays of the latest
						// showRecords call.
						showStandoutWindow( rowId[which], labels[which], _type );
					}
				}).setOnKeyListener(this).setOnCancelListener(this).setView(null)
				.create().show();
	}
	
	protected void showStandoutWindow( final int mRowId, final String label, final String _type ) {
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Credit card picks are stored under key_row_id and key_credit_name. Other records use the
		// key_general_ keys and also store the group type. Each edit is committed on its own
		// before the window is shown.
		if ( this.isCreditcard == true ) {
			sPref.edit().putInt("key_row_id", mRowId).commit();
			sPref.edit().putString("key_credit_name", label).commit();
			// Window id 1 is passed for both window kinds.
			StandOutWindow.show(this, StandoutWallet.class, 1);
			this.isCreditcard = false;
		} else {
			sPref.edit().putInt("key_general_row_id", mRowId).commit();
			sPref.edit().putString("key_general_label", label).commit();
			sPref.edit().putString("key_general_group_name", _type ).commit();
			StandOutWindow.show(this, StandoutGeneralWin.class, 1);
		}
		// The activity ends once the window is requested, so the category dialog is not shown
		// again on resume.
		finish();
	}

	@Override
	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returning false leaves the key to the dialog's default handling after the activity has
		// been told to finish.
		return false;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Any cancel of either dialog ends the activity, so nothing is left on screen behind the
		// dialog.
		dialog.dismiss();
		finish();
	}

}
