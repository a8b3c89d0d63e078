/*
 * Shows one stored card's details in a floating StandOut window and offers a drop-down menu that
 * copies each field to the clipboard. createAndAttachView reads the row id from preferences, loads
 * that card from DbAdapter and caches its fields, and the drop-down actions later read those
 * cached fields. The window title and notification text come from the "key_credit_name"
 * preference, which the notification method empties after reading. Closing the window stops the
 * service, and onDestroy overwrites the clipboard with an empty string so copied card data does
 * not remain there.
 */
package com.obbemex.passwalletfree;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.CreditCard;
import com.obbemex.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class StandoutWallet extends StandOutWindow {

	/**
	 * Row id of the card shown; read from the "key_row_id" preference each time the view is built,
	 * falling back to 1 when the key is absent.
	 */
	private int credit_row_id;
	/**
	 * Label attached to every clip; the pre-Honeycomb clipboard path ignores it.
	 */
	private String lable = "label";
	/**
	 * Card fields cached by createAndAttachView; the drop-down actions copy these, so they must be
	 * filled before any menu entry runs.
	 */
	private String creditNameOnCard;
	private String creditNumber;
	private String expiryDate;
	private String ccv;
	private String creditPin;
	private String creditType;
	private String creditNotes;
	/**
	 * Localized prefixes placed before the expiry date and CCV in the window text.
	 */
	private String expiryDateTitle;
	private String ccvTitle;


	@Override
	public void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {
		super.onReceiveData(id, requestCode, data, fromCls, fromId);
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public String getAppName() {
		
		// Reads the same "key_credit_name" preference that getPersistentNotificationMessage
		// clears, so once that has run this returns an empty string.
		SharedPreferences sp =	PreferenceManager.getDefaultSharedPreferences(StandoutWallet.this);
		String appName = sp.getString("key_credit_name", "");
		return appName;

	}

	@Override
	public int getAppIcon() {

		return R.drawable.ic_standout_app;
	}


	@Override
	public List<StandOutWindow.DropDownListItem> getDropDownItems(final int id) {

		// Seven entries in display order: name, number, expiry, CCV, PIN, notes, then the link to
		// other records.
		List<StandOutWindow.DropDownListItem> items = new ArrayList<StandOutWindow.DropDownListItem>();

		//Set copy title name on  card button 
		items.add(new StandOutWindow.DropDownListItem(
				android.R.drawable.btn_radio,
				getBaseContext().getResources().getString(R.string.copy_name_on_card),
				new Runnable() {
					@Override
					public void run() {

						proceedClipboard(lable, creditNameOnCard);
						toast(getBaseContext().getResources().getString(R.string.toast_card_name_copied));
					}
				}));

		//Set copy CardNumber  button 
		items.add(new StandOutWindow.DropDownListItem(
				android.R.drawable.btn_radio,
				getBaseContext().getResources().getString(R.string.copy_card_number),
				new Runnable() {
					@Override
					public void run() {
						// Every non-digit is removed before copying, so "4111-2222-3333-4444" is
						// copied as "4111222233334444".
						String noDesh = creditNumber.replaceAll("\\D", "");
						proceedClipboard(lable, noDesh);
						toast(getBaseContext().getResources().getString(R.string.toast_card_number_copied));
					}
				}));

		//Set copy ExpiryDate  button 
		items.add(new StandOutWindow.DropDownListItem(
				android.R.drawable.btn_radio,
				getBaseContext().getResources().getString(R.string.copy_card_exp_date),
				new Runnable() {
					@Override
					public void run() {
						proceedClipboard(lable, expiryDate);
						toast(getBaseContext().getResources().getString(R.string.toast_exp_date_copied));
					}
				}));

		//Set copy  ccv  button 
		items.add(new StandOutWindow.DropDownListItem(
				android.R.drawable.btn_radio,
				getBaseContext().getResources().getString(R.string.copy_card_ccv),
				new Runnable() {
					@Override
					public void run() {
						proceedClipboard(lable, ccv);
						toast(getBaseContext().getResources().getString(R.string.toast_ccv_copied));
					}
				}));
		
		//Set copy Card Pin button  
		items.add(new StandOutWindow.DropDownListItem(
				android.R.drawable.btn_radio,
				getBaseContext().getResources().getString(R.string.copy_card_pin),
				new Runnable() {
					@Override
					public void run() {
						
						// A missing PIN still copies an empty string, which replaces whatever the
						// clipboard held, and shows the same toast.
						if(creditPin != null){
							proceedClipboard(lable, creditPin);
							toast(getBaseContext().getResources().getString(R.string.toast_card_pin));
						}else{
							proceedClipboard(lable, "");
							toast(getBaseContext().getResources().getString(R.string.toast_card_pin));
						}
					}
				}));

		//Set copy  Card Notes button 
		items.add(new StandOutWindow.DropDownListItem(
				android.R.drawable.btn_radio,
				getBaseContext().getResources().getString(R.string.copy_card_notes),
				new Runnable() {
					@Override
					public void run() {
						
						// Null notes get the same treatment as a null PIN: the clipboard is set to
						// an empty string.
						if(creditNotes != null){
							proceedClipboard(lable, creditNotes);
							toast(getBaseContext().getResources().getString(R.string.toast_card_notes));
						}else{
							proceedClipboard(lable, "");
							toast(getBaseContext().getResources().getString(R.string.toast_card_notes));
						}
					}
				}));

		//Set open another Activity  button 
		items.add(new StandOutWindow.DropDownListItem(
				android.R.drawable.btn_radio,
				getBaseContext().getResources().getString(R.string.other_records),
				new Runnable() {
					@Override
					public void run() {

						// NEW_TASK is needed because the activity is started from a service
						// context; CLEAR_TASK drops any existing task for it, and the window is
						// then closed.
						Intent getAnotherRecordActivity = new Intent(StandoutWallet.this, GetItemList.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(getAnotherRecordActivity);
						close(id);
					}
				}));

		return items;
	}

	@Override
	public boolean onClose(int id, Window window) {
		// Stopping the service leads to onDestroy, which wipes the clipboard.
		stopSelf();
		return false;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {

		// Inflates the layout straight into the frame the library supplies, since attachToRoot is
		// true.
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.standout_window, frame, true);

		TextView tvNameOnCard		= (TextView)	view.findViewById(R.id.name_on_card_stand);
		TextView tvCardNumber		= (TextView)	view.findViewById(R.id.card_number_stand);
		TextView tvExpireDate		= (TextView)	view.findViewById(R.id.exp_date_stand);
		TextView tvCcv				= (TextView)	view.findViewById(R.id.ccv_stand);
		ImageView ivCardType		= (ImageView)	view.findViewById(R.id.iv_credit_card_type_stand);

		
		SharedPreferences	sp =	PreferenceManager.getDefaultSharedPreferences(StandoutWallet.this);
		credit_row_id = sp.getInt("key_row_id", 1);
		//assign the titles
		expiryDateTitle = getResources().getString(R.string.expiry_stand);
		ccvTitle   = getResources().getString(R.string.ccv);
		
		//fetch data from Database
		CreditCard  creditCard = DbAdapter.getSingleInstance().fetchCreditCardSpecificRowData(credit_row_id);
		creditNameOnCard = creditCard.getUser();
		creditNumber	= creditCard.getNumber();
		expiryDate		= CreditCard.convertExpDateFormatWithDash(creditCard.getExpDate()); //convert to the format with dash
		ccv				= creditCard.getCcv();
		creditPin		= creditCard.getPin();
		creditType		=	creditCard.getCategory(); //V, M, A, D, J, N, O
		creditNotes		= creditCard.getNotes();

		//set the image icon by category
		creditImageSettings(ivCardType, creditType);

		//Set the fetching data acquired value
		tvNameOnCard.setText(creditNameOnCard);
		tvCardNumber.setText(creditNumber);
		// Expiry and CCV are shown as their title, a space, then the value.
		tvExpireDate.setText(expiryDateTitle + " " + expiryDate);
		tvCcv.setText(ccvTitle + " " + ccv);

	}


	//set the image icon by category
	private void creditImageSettings(ImageView ivCardType, String creditType) {

		//Visa
		if(creditType.equalsIgnoreCase("V")){
			ivCardType.setImageResource(R.drawable.visa_icon);
		}
		//Master 
		else if(creditType.equalsIgnoreCase("M")){
			ivCardType.setImageResource(R.drawable.mastercard_icon);
		}
		// amex
		else if(creditType.equalsIgnoreCase("A")){
			ivCardType.setImageResource(R.drawable.amex_icon);
		}
		// Discover 
		else if(creditType.equalsIgnoreCase("D")){
			ivCardType.setImageResource(R.drawable.discover_icon);
		}
		//JCB
		else if(creditType.equalsIgnoreCase("J")){
			ivCardType.setImageResource(R.drawable.jcb_icon);
		}
		//Diners 
		else if(creditType.equalsIgnoreCase("N")){
			ivCardType.setImageResource(R.drawable.diners_icon);
		}
		//Other
		else if(creditType.equalsIgnoreCase("O")){
			// A code other than these seven, compared ignoring case, matches no branch and leaves
			// the image as the layout set it.
			ivCardType.setImageResource(R.drawable.other_credit_card_icon);
		}

	}

	@Override
	public StandOutWindow.StandOutLayoutParams getParams(int id,
			Window window) {

		DisplayMetrics dis = getBaseContext().getResources().getDisplayMetrics();
		int screen_width = dis.widthPixels;

		// Width is half the screen, capped at 360: a 1080-pixel screen gives 360 and a 600-pixel
		// screen gives 300.
		if(screen_width > 720){
			screen_width = 720;
			screen_width = screen_width/2;
		}else {
			screen_width = screen_width/2;
		}

		// Height is three quarters of the width in integer math: 300 * 3 = 900, and 900 / 4 = 225.
		int screen_high = screen_width * 3/4;

		// Integer.MAX_VALUE and 100 are passed as the window's x and y position.
		return new StandOutWindow.StandOutLayoutParams(
				id,
				screen_width, // Width
				screen_high, // Height
				Integer.MAX_VALUE, 100);

	}


	@Override
	public int getFlags(int id) {
		// Uses system decoration, lets the user drag the window by its body, keeps it within
		// screen edges with tiling, and raises it when tapped.
		return StandOutFlags.FLAG_DECORATION_SYSTEM
				| StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_TILE_ENABLE
				| StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP;
	}


	@Override
	public Intent getPersistentNotificationIntent(int id) {

		// Tapping the ongoing notification sends a close intent for this window.
		return StandOutWindow.getCloseIntent(this, StandoutWallet.class, id);
	}

	@SuppressLint("NewApi")
	public void proceedClipboard(String label, String data){

		// ClipData and the content ClipboardManager exist only from Honeycomb on, which is why the
		// lint warning is suppressed.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){

			ClipboardManager clipboard	= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);				   
			ClipData	clip			=  ClipData.newPlainText(label, data);
			clipboard.setPrimaryClip(clip);

		}else {

			// The older text clipboard accepts only plain text, so the label is dropped.
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(data);
		}
	}

	private void toast(String toastMessage) {
		ToastUtils.toastWithString(StandoutWallet.this, toastMessage, true);
	}

	@Override
	public boolean onShow(int id, Window window) {
		
		return super.onShow(id, window);
	}

	@Override
	public boolean onKeyEvent(int id, Window window, KeyEvent event) {
		
		return super.onKeyEvent(id, window, event);
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		
		
		SharedPreferences	sp =	PreferenceManager.getDefaultSharedPreferences(StandoutWallet.this);
		String appName = sp.getString("key_credit_name", "");
		// Clears the stored name with a synchronous commit right after reading it, so the next
		// read of this key gets an empty string.
		sp.edit().putString("key_credit_name", "").commit();
		String closeLine = getBaseContext().getResources().getString(R.string.tap_to_close);
		// Builds the notification text as the localized tap-to-close line, a space, then the
		// stored name.
		return closeLine + " " + appName;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after the parent teardown and replaces any copied card detail on the clipboard with
		// an empty string.
		proceedClipboard(lable, ""); //erase clipboard on destroy
	}


	@Override
	protected String getTextRuning() {
		// Localized text the window library shows for the running state; getTextHidden supplies
		// the hidden-state text.
		String strRunning = getBaseContext().getResources().getString(R.string.running);
		return strRunning;
	}


	@Override
	protected String getTextHidden() {
		String strHidden = getBaseContext().getResources().getString(R.string.hidden);
		return strHidden;
	}

}
