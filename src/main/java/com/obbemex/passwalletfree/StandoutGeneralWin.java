/*
 * Shows one stored wallet record in a floating StandOut window and lets the user copy its fields
 * to the clipboard. setupRecord reads a row id and a group name from the default shared
 * preferences, and a loader method then fetches that row through DbAdapter. The loader fills two
 * collections: myItemList, the label/value pairs behind the copy menu, and nameAndContent, the
 * lines drawn as text views. createAndAttachView runs setupRecord before it draws anything, and
 * getDropDownItems depends on the lists that setupRecord filled. Displayed passwords and PINs are
 * masked with asterisks but copied in full, and the clipboard is blanked when the service is
 * destroyed.
 */
package com.obbemex.passwalletfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.BankAcc;
import com.obbemex.model.Email;
import com.obbemex.model.GiftCard;
import com.obbemex.model.IDDocument;
import com.obbemex.model.Membership;
import com.obbemex.model.Others;
import com.obbemex.model.Passport;
import com.obbemex.model.Website;
import com.obbemex.ui.utils.MyDateFormat;
import com.obbemex.ui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class StandoutGeneralWin extends StandOutWindow {
	/**
	 * Clip label passed to proceedClipboard for every copy and for the clearing copy in onDestroy.
	 * The drop-down runnables read this outer field, not the item's own label.
	 */
	private String label = "label";
	/**
	 * Group name read from preferences in setupRecord; it chooses which loader runs and is
	 * compared case-insensitively.
	 */
	private String _type;

	/**
	 * Database row to load; it is 1 when the preference has never been written.
	 */
	private int row_id;
	/**
	 * Copy-menu entries in load order. It also holds fields such as the record name that never
	 * reach nameAndContent. Each loader creates it anew, so it stays null until a loader has run.
	 */
	private List<MyItem> myItemList;
	/**
	 * Display lines, each built as label + ":\n" + value, in the order the text views are added.
	 */
	private ArrayList<String> nameAndContent;

	/**
	 * Placeholder text shown on screen for missing fields. setupRecord loads it from resources
	 * before any loader reads it, and it is empty until then.
	 */
	private String na = "";

	@Override
	public void onReceiveData(int id, int requestCode, Bundle data,
			Class<? extends StandOutWindow> fromCls, int fromId) {
		super.onReceiveData(id, requestCode, data, fromCls, fromId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	/**
	 * Status text for a running window, taken from the running string resource.
	 */
	@Override
	protected String getTextRuning() {

		Context context = getBaseContext();
		String strRunning = context.getResources().getString(
				R.string.running);
		return strRunning;
	}

	/**
	 * Status text for a hidden window, taken from the hidden string resource.
	 */
	@Override
	protected String getTextHidden() {
		Context context = getBaseContext();
		String strHidden = context.getResources().getString(
				R.string.hidden);
		return strHidden;
	}

	/**
	 * Window title read from the key_general_label preference. Unlike
	 * getPersistentNotificationMessage it does not clear the key, so once the notification message
	 * has been built this returns an empty string.
	 */
	@Override
	public String getAppName() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String appLabel = pref.getString("key_general_label", "");
		return appLabel;
	}

	@Override
	public int getAppIcon() {
		return R.drawable.ic_standout_app;
	}

	/**
	 * Builds the window's drop-down menu: one copy entry per MyItem in myItemList order, then an
	 * entry that opens the record list. Example: a gift card that has a name yields five copy
	 * entries (name, amount, expiry date, code, notes) plus the list entry, six items in all.
	 */
	@Override
	public List<DropDownListItem> getDropDownItems(final int id) {
		List<DropDownListItem> items = new ArrayList<DropDownListItem>();
		Context context = getBaseContext();
		final String txtCopied = context.getResources().getString(
				R.string.toast_has_copied);
		
		String copy = context.getResources().getString(
				R.string.copy);
		// item is final so each Runnable captures its own MyItem. The copied value is the full,
		// unmasked text, and it is the empty string for a field that was null.
		for (final MyItem item : myItemList) {
			// Menu text is the copy string, " - " and the field label; btn_radio only supplies the
			// icon.
			items.add(new DropDownListItem(android.R.drawable.btn_radio, copy + " - " + item.label,
					new Runnable() {
						@Override
						public void run() {
							proceedClipboard(label, item.value);
							// Confirms which field was copied by quoting its label, not its value.
							toast("'" + item.label + "' " + txtCopied);
						}
					}));
		}

		// Last menu entry: it starts GetItemList and then closes this window.
		items.add(new DropDownListItem(android.R.drawable.btn_radio, context.getResources().getString(
				R.string.other_records), new Runnable() {
			@Override
			public void run() {
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
				// CLEAR_TASK also clears any existing task for that activity first.
				Intent getAnotherRecordActivity = new Intent(
						StandoutGeneralWin.this, GetItemList.class).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(getAnotherRecordActivity);
				// Closing this window id runs onClose, which stops the service.
				close(id);
			}
		}));
		return items;
	}

	/**
	 * Stops the whole service whenever the window closes, which leads to onDestroy and its
	 * clipboard clearing. Returning false lets StandOut go on closing the window.
	 */
	@Override
	public boolean onClose(int id, Window window) {
		stopSelf();
		return false;
	}

	/**
	 * Loads the record first, because the loop below needs nameAndContent. It then inflates the
	 * window layout into frame and adds one black text view per display line, in list order.
	 */
	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		setupRecord();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns the root it attached to, so findViewById is
		// needed to reach the container that receives the text views.
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.standout_general_window, frame, true)
				.findViewById(R.id.standout_pass_wallet);

		// The value stays 0 inside the loop, so every text view gets id 0 and a BELOW rule naming
		// 0. The parent is a LinearLayout, which does not apply RelativeLayout rules, so views
		// appear in the order they are added.
		int prevTextViewId = 0;
		for (String s : nameAndContent) {
			TextView tv = new TextView(this);
			int currentTextViewId = prevTextViewId;
			tv.setId(currentTextViewId);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, currentTextViewId);
			tv.setLayoutParams(params);
			
			// The divider background draws a separator under each line, and the black text is set
			// to suit that light background.
			tv.setBackgroundResource(R.drawable.list_section_divider_holo_light);
			tv.setTextColor(Color.BLACK);
			tv.setText(s);
			// Padding is in pixels: 12 left, 0 top, 7 right, 9 bottom.
			tv.setPadding(12, 0, 7, 9);
			view.addView(tv, params);
		}

	}

	/**
	 * Sizes the window from the screen width. Example: a 1080 px wide screen is capped at 720,
	 * which gives a window 360 px wide and 360*3/4 = 270 px high. A 600 px screen gives 300 by
	 * 225.
	 */
	@Override
	public StandOutLayoutParams getParams(int id, Window window) {

		DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// cap the window width to half of 720 pixels
		if (screenWidth > 720) {
			screenWidth = 720;
		}

		// Integer division rounds odd widths down, e.g. 701 becomes 350.
		screenWidth = screenWidth / 2;
		// The height is three quarters of the width and is also truncated: 350*3/4 = 1050/4 = 262.
		int screenHigh = screenWidth * 3 / 4;
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// This is the key that setupRecord blanks, so the Web Logins adjustment applies only if
		// this call comes before setupRecord has cleared it.
		String gName = pref.getString("key_general_group_name", "");

		if (gName
				.equalsIgnoreCase("Web Logins")) {
			// Web Logins windows are 15 px shorter, e.g. 270 becomes 255.
			screenHigh = (screenWidth * 3 / 4) - 15;
		}
		return new StandOutLayoutParams(id, screenWidth, screenHigh, Integer.MAX_VALUE, 100);
	}

	@Override
	public int getFlags(int id) {
		
		// System decoration, dragging by the body, keeping the window within and tiling it against
		// the screen edges, and raising it on tap.
		return StandOutFlags.FLAG_DECORATION_SYSTEM
				| StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_TILE_ENABLE
				| StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP;
	}

	/**
	 * Tapping the persistent notification sends StandOut's close intent for this window id, which
	 * closes it and, through onClose, stops the service.
	 */
	@Override
	public Intent getPersistentNotificationIntent(int id) {
		return StandOutWindow.getCloseIntent(this,
				StandoutGeneralWin.class, id);
	}

	/**
	 * Reads which record to show and dispatches to its loader. It must run before anything
	 * iterates myItemList or nameAndContent, because only the loaders create those lists.
	 */
	private void setupRecord() {
		// Loaded here so the loaders can use it for null fields.
		na = getBaseContext().getResources().getString(R.string.na);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		row_id = pref.getInt("key_general_row_id", 1);
		_type = pref.getString("key_general_group_name", "");

		// The group name is blanked with a synchronous commit right after it is read. A later
		// window created without a fresh value sees an empty name and runs no loader. The row id
		// is left in place.
		pref.edit().putString("key_general_group_name", "")
				.commit();

		// Matching ignores case but is otherwise exact. A name that matches no branch runs no
		// loader and leaves myItemList and nameAndContent as they were.
		if (_type.equalsIgnoreCase("Web Logins")) {
			getWebRecord();
		} else if (_type
				.equalsIgnoreCase("Credit Cards")) {
			getCreditRecord();
		} else if (_type
				.equalsIgnoreCase("Email Accounts")) {
			getEmailRecord();
		} else if (_type
				.equalsIgnoreCase("Bank Accounts")) {
			getBankRecord();
		} else if (_type
				.equalsIgnoreCase("Passports")) {
			getPassportRecord();
		} else if (_type
				.equalsIgnoreCase("ID Documents")) {
			getIdDocumentRecord();
		} else if (_type
				.equalsIgnoreCase("Memberships")) {
			getMembershipRecord();
		} else if (_type
				.equalsIgnoreCase("Gift Cards / Vouchers")) {
			getGiftCardRecord();
		} else if (_type
				.equalsIgnoreCase("Others")) {
			getOthersRecord();
		}

	}
	

	/**
	 * Loads a gift card. The name, when present, is only a copy entry. Amount, expiry date, code
	 * and notes always give both a copy entry and a display line. A null value gives an empty copy
	 * value and a line ending in na; for a card with no code that is the entry (code label, "")
	 * and the line code label + ":\n" + na.
	 */
	private void getGiftCardRecord() {
		GiftCard giftCard = DbAdapter.getSingleInstance()
				.fetchGiftCardSpecificRowData(row_id);

		// Fresh lists on every load, so no entry from an earlier record carries over.
		nameAndContent = new ArrayList<String>();
		myItemList = new ArrayList<MyItem>();

		if (giftCard.getName() != null) {
			addItemToList(getResources().getString(R.string.card_name),
					giftCard.getName());
		}

		if (giftCard.getAmount() == null) {
			addItemToList(getResources().getString(R.string.amount), "");
			nameAndContent.add(getResources().getString(R.string.amount) + ":\n" + na);
		} else {
			addItemToList(getResources().getString(R.string.amount),
					giftCard.getAmount());

			nameAndContent.add(getResources().getString(R.string.amount) + ":\n" + giftCard.getAmount());
		}

		if (giftCard.getExpiryDate() == null) {
			addItemToList(getResources().getString(R.string.expiry_date), "");

			nameAndContent.add(getResources().getString(
					R.string.expiry_date)
					+ ":\n" + na);
		} else {
			// The stored expiry is turned into a Calendar and reformatted by MyDateFormat with
			// this context. The formatted text, not the stored one, is what is both copied and
			// shown.
			String expDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(giftCard
							.getExpiryDate()),this);
			addItemToList(getResources().getString(R.string.expiry_date),
					expDate);

			nameAndContent.add(getResources().getString(
					R.string.expiry_date)
					+ ":\n" + expDate);
		}

		if (giftCard.getCode() == null) {
			addItemToList(getResources().getString(R.string.code), "");

			nameAndContent.add(getResources().getString(R.string.code) + ":\n"
					+ na);
		} else {
			addItemToList(getResources().getString(R.string.code),
					giftCard.getCode());

			nameAndContent.add(getResources().getString(R.string.code) + ":\n"
					+ giftCard.getCode());
		}
		if (giftCard.getNotes() == null) {
			addItemToList(getResources().getString(R.string.notes), "");

			nameAndContent.add(getResources().getString(R.string.notes) + ":\n"
					+ na);
		} else {
			addItemToList(getResources().getString(R.string.notes),
					giftCard.getNotes());

			nameAndContent.add(getResources().getString(R.string.notes) + ":\n"
					+ giftCard.getNotes());
		}
	}

	/**
	 * Loads a website login. Only login id and notes give display lines. Name, password and URL
	 * are copy entries only, so the password can be copied but is never drawn. Name, login id and
	 * password are skipped when null, while URL and notes fall back to empty copy values.
	 */
	private void getWebRecord() {
		Website website = DbAdapter.getSingleInstance()
				.fetchWebsiteSpecificRowData(row_id);

		nameAndContent = new ArrayList<String>();
		myItemList = new ArrayList<MyItem>();

		final String labelName = getResources().getString(
				R.string.website_title_name);
		final String labelLoginId = getResources().getString(
				R.string.web_login_id);
		final String labelPassword = getResources().getString(
				R.string.password);
		final String labelWebUrl = getResources().getString(R.string.tv_web_url);

		final String labelNotes = getResources().getString(R.string.notes);

		if (website.getName() != null) {
			addItemToList(labelName, website.getName());
		}
		if (website.getLoginId() != null) {
			addItemToList(labelLoginId, website.getLoginId());
			nameAndContent.add(labelLoginId + ":\n" + website.getLoginId());
		}

		if (website.getPass() != null) {
			addItemToList(labelPassword, website.getPass());
		}

		if (website.getUrl() == null) {
			addItemToList(labelWebUrl, "");
		} else {
			addItemToList(labelWebUrl, website.getUrl());
		}

		if (website.getNotes() == null) {
			addItemToList(labelNotes, "");

			nameAndContent.add(labelNotes + ":\n" + na);
		} else {
			addItemToList(labelNotes, website.getNotes());

			nameAndContent.add(labelNotes + ":\n" + website.getNotes());
		}

	}

	/**
	 * Loads an Others record. The name is a copy entry only, when present. Login id, password and
	 * notes are always added, with na shown for missing values.
	 */
	private void getOthersRecord() {
		Others oths = DbAdapter.getSingleInstance()
				.fetchOthersSpecificRowData(row_id);

		nameAndContent = new ArrayList<String>();
		myItemList = new ArrayList<MyItem>();

		final String lableNotes = getResources().getString(R.string.notes);
		final String labelPass = getResources().getString(
				R.string.password_or_pin);
		final String labelLoginId = getResources().getString(R.string.tv_id);
		final String labelName = getResources().getString(R.string.general_name);

		if (oths.getName() != null) {
			addItemToList(labelName, oths.getName());
		}
		if (oths.getLoginId() == null) {
			addItemToList(labelLoginId, "");
			nameAndContent.add(labelLoginId + ":\n" + na);
		} else {
			addItemToList(labelLoginId, oths.getLoginId());
			nameAndContent.add(labelLoginId + ":\n" + oths.getLoginId());
		}

		if (oths.getPassword() == null) {
			addItemToList(labelPass, "");
			nameAndContent.add(labelPass + ":\n" + na);
		} else {
			addItemToList(labelPass, oths.getPassword());
			// replaceAll("(?s).", "*") replaces every character with an asterisk, line breaks
			// included because of the DOTALL flag. So "ab\n1" is shown as "****", while the copy
			// entry keeps the real text.
			nameAndContent.add(labelPass + ":\n"
					+ oths.getPassword().replaceAll("(?s).", "*"));
		}

		if (oths.getNotes() == null) {
			addItemToList(lableNotes, "");

			nameAndContent.add(lableNotes + ":\n" + na);
		} else {
			addItemToList(lableNotes, oths.getNotes());
			nameAndContent.add(lableNotes + ":\n" + oths.getNotes());
		}

	}

	/**
	 * Loads a membership. The card name is a copy entry only, and name on card is skipped when
	 * null. Every later field always gives both entries, with na for missing values and the
	 * password masked on screen.
	 */
	private void getMembershipRecord() {
		Membership membership = DbAdapter.getSingleInstance()
				.fetchMembshipSpecificRowData(row_id);

		nameAndContent = new ArrayList<String>();
		myItemList = new ArrayList<MyItem>();

		final String labelCardName = getResources().getString(
				R.string.card_name);
		final String labelNameOnCard = getResources().getString(
				R.string.tv_name_on_card);
		final String labelMembNumber = getResources().getString(
				R.string.membership_number);
		final String labelExpDate = getResources().getString(
				R.string.expiry_date);
		final String labelWebsiteUrl = getResources().getString(
				R.string.website_url);
		final String labelWebLoginId = getResources().getString(
				R.string.web_login_id);
		final String labelPassword = getResources().getString(
				R.string.password);
		final String labelPhoneNumber = getResources().getString(
				R.string.phone_number);
		final String labelNotes = getResources().getString(R.string.notes);

		if (membership.getName() != null) {
			addItemToList(labelCardName, membership.getName());
		}

		if (membership.getNameOnCard() != null) {
			addItemToList(labelNameOnCard, membership.getNameOnCard());
			nameAndContent.add(labelNameOnCard + ":\n"
					+ membership.getNameOnCard());
		}

		if (membership.getNumber() == null) {
			addItemToList(labelMembNumber, "");

			nameAndContent.add(labelMembNumber + ":\n" + na);
		} else {
			addItemToList(labelMembNumber, membership.getNumber());

			nameAndContent.add(labelMembNumber + ":\n"
					+ membership.getNumber());
		}

		if (membership.getExpiryDate() == null) {
			addItemToList(labelExpDate, "");

			nameAndContent.add(labelExpDate + ":\n" + na);
		} else {
			// Same date conversion as for gift cards, so the copy value and the display line share
			// the formatted string.
			String expDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(membership
							.getExpiryDate()),this);
			addItemToList(labelExpDate, expDate);

			nameAndContent.add(labelExpDate + ":\n" + expDate);
		}

		if (membership.getWebsiteUrl() == null) {
			addItemToList(labelWebsiteUrl, "");

			nameAndContent.add(labelWebsiteUrl + ":\n" + na);
		} else {
			addItemToList(labelWebsiteUrl, membership.getWebsiteUrl());

			nameAndContent.add(labelWebsiteUrl + ":\n"
					+ membership.getWebsiteUrl());
		}

		if (membership.getLoginId() == null) {
			addItemToList(labelWebLoginId, "");

			nameAndContent.add(labelWebLoginId + ":\n" + na);
		} else {
			addItemToList(labelWebLoginId, membership.getLoginId());

			nameAndContent
					.add(labelWebLoginId + ":\n" + membership.getLoginId());
		}

		if (membership.getPassword() == null) {
			addItemToList(labelPassword, "");

			nameAndContent.add(labelPassword + ":\n" + na);
		} else {
			addItemToList(labelPassword, membership.getPassword());

			nameAndContent.add(labelPassword + ":\n"
					+ membership.getPassword().replaceAll("(?s).", "*"));
		}
		if (membership.getPhoneNumber() == null) {
			addItemToList(labelPhoneNumber, "");

			nameAndContent.add(labelPhoneNumber + ":\n" + na);
		} else {
			addItemToList(labelPhoneNumber, membership.getPhoneNumber());
			nameAndContent.add(labelPhoneNumber + ":\n"
					+ membership.getPhoneNumber());
		}
		if (membership.getNotes() == null) {
			addItemToList(labelNotes, "");

			nameAndContent.add(labelNotes + ":\n" + na);
		} else {
			addItemToList(labelNotes, membership.getNotes());

			nameAndContent.add(labelNotes + ":\n" + membership.getNotes());
		}

	}

	/**
	 * Loads an ID document. Full name, ID number and issue date are added only when present. Date
	 * of birth through notes are always added, with na for missing values. Every date goes through
	 * MyDateFormat before it is copied or shown.
	 */
	private void getIdDocumentRecord() {
		IDDocument idDoc = DbAdapter.getSingleInstance()
				.fetchIDDocumentSpecificRowData(row_id);

		nameAndContent = new ArrayList<String>();
		myItemList = new ArrayList<MyItem>();

		final String labelName = getResources().getString(R.string.general_name);
		final String labelFullName = getResources().getString(R.string.full_name);
		final String labelIdNumber = getResources().getString(R.string.id_number);
		final String labelIssueDate = getResources().getString(R.string.issue_date);
		final String labelDateOfBirth = getResources().getString(R.string.date_of_birth);
		final String labelExpDate = getResources().getString(R.string.expiry_date);	
		final String labelPlaceOfBirth = getResources().getString(R.string.place_of_birth);

		final String labelPlaceOfIssue = getResources().getString(R.string.place_of_issue);
		final String labelNationality = getResources().getString(R.string.nationality);
		final String labelSex = getResources().getString(R.string.sex);
		final String labelNotes = getResources().getString(R.string.notes);

		if (idDoc.getName() != null) {
			addItemToList(labelName, idDoc.getName());
		}

		if (idDoc.getFullName() != null) {
			addItemToList(labelFullName, idDoc.getFullName());

			nameAndContent.add(labelFullName + ":\n" + idDoc.getFullName());
		}

		if (idDoc.getIdNumber() != null) {
			addItemToList(labelIdNumber, idDoc.getIdNumber());
			nameAndContent.add(labelIdNumber + ":\n" + idDoc.getIdNumber());
		}

		if (idDoc.getIssueDate() != null) {
			String issueDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(idDoc
							.getIssueDate()),this);

			addItemToList(labelIssueDate, issueDate);

			nameAndContent.add(labelIssueDate + ":\n" + issueDate);
		}

		if (idDoc.getDateOfBirth() == null) {
			addItemToList(labelDateOfBirth, "");

			nameAndContent.add(labelDateOfBirth + ":\n" + na);
		} else {
			String birthDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(idDoc
							.getDateOfBirth()),this);
			addItemToList(labelDateOfBirth, birthDate);

			nameAndContent.add(labelDateOfBirth + ":\n" + birthDate);
		}

		if (idDoc.getExpiryDate() == null) {
			addItemToList(labelExpDate, "");

			nameAndContent.add(labelExpDate + ":\n" + na);
		} else {
			String expDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(idDoc
							.getExpiryDate()),this);
			addItemToList(labelExpDate, expDate);

			nameAndContent.add(labelExpDate + ":\n" + expDate);
		}

		if (idDoc.getPlaceOfBirth() == null) {
			addItemToList(labelPlaceOfBirth, "");

			nameAndContent.add(labelPlaceOfBirth + ":\n" + na);
		} else {
			addItemToList(labelPlaceOfBirth, idDoc.getPlaceOfBirth());

			nameAndContent.add(labelPlaceOfBirth + ":\n"
					+ idDoc.getPlaceOfBirth());
		}
		if (idDoc.getPlaceOfIssue() == null) {
			addItemToList(labelPlaceOfIssue, "");

			nameAndContent.add(labelPlaceOfIssue + ":\n" + na);
		} else {
			addItemToList(labelPlaceOfIssue, idDoc.getPlaceOfIssue());

			nameAndContent.add(labelPlaceOfIssue + ":\n"
					+ idDoc.getPlaceOfIssue());
		}
		if (idDoc.getNationality() == null) {
			addItemToList(labelNationality, "");

			nameAndContent.add(labelNationality + ":\n" + na);
		} else {
			addItemToList(labelNationality, idDoc.getNationality());

			nameAndContent.add(labelNationality + ":\n"
					+ idDoc.getNationality());
		}
		if (idDoc.getSex() == null) {
			addItemToList(labelSex, "");

			nameAndContent.add(labelSex + ":\n" + na);
		} else {
			addItemToList(labelSex, idDoc.getSex());

			nameAndContent.add(labelSex + ":\n" + idDoc.getSex());
		}
		if (idDoc.getNotes() == null) {
			addItemToList(labelNotes, "");

			nameAndContent.add(labelNotes + ":\n" + na);
		} else {
			addItemToList(labelNotes, idDoc.getNotes());

			nameAndContent.add(labelNotes + ":\n" + idDoc.getNotes());
		}

	}

	/**
	 * Loads a passport. Passport number and expiry date are added only when present, and in both
	 * lists the expiry date comes before the full name. All later fields are always added, with na
	 * for missing values.
	 */
	private void getPassportRecord() {
		Passport passport = DbAdapter.getSingleInstance()
				.fetchPassportSpecificRowData(row_id);

		nameAndContent = new ArrayList<String>();
		myItemList = new ArrayList<MyItem>();

		final String labelName = getResources().getString(R.string.general_name);
		final String labelPassportNumber = getResources().getString(R.string.passport_number);
		final String labelFullName = getResources().getString(R.string.full_name);
		final String labelIssueDate = getResources().getString(R.string.issue_date);
		final String labelDateOfBirth = getResources().getString(R.string.date_of_birth);
		final String labelExpDate = getResources().getString(R.string.expiry_date);	
		final String labelPlaceOfBirth = getResources().getString(R.string.place_of_birth);

		final String labelPlaceOfIssue = getResources().getString(R.string.place_of_issue);
		final String labelNationality = getResources().getString(R.string.nationality);
		final String labelSex = getResources().getString(R.string.sex);
		final String labelNotes = getResources().getString(R.string.notes);

		if (passport.getName() != null) {
			addItemToList(labelName, passport.getName());
		}

		if (passport.getPassportNumber() != null) {
			addItemToList(labelPassportNumber, passport.getPassportNumber());

			nameAndContent.add(labelPassportNumber + ":\n"
					+ passport.getPassportNumber());
		}

		if (passport.getExpiryDate() != null) {
			String expDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(passport
							.getExpiryDate()),this);
			addItemToList(labelExpDate, expDate);
			nameAndContent.add(labelExpDate + ":\n" + expDate);
		}

		if (passport.getFullName() == null) {
			addItemToList(labelFullName, "");

			nameAndContent.add(labelFullName + ":\n" + na);
		} else {
			addItemToList(labelFullName, passport.getFullName());

			nameAndContent.add(labelFullName + ":\n"
					+ passport.getFullName());
		}

		if (passport.getDateOfBirth() == null) {
			addItemToList(labelDateOfBirth, "");

			nameAndContent.add(labelDateOfBirth + ":\n" + na);
		} else {
			String birthDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(passport
							.getDateOfBirth()),this);
			addItemToList(labelDateOfBirth, birthDate);

			nameAndContent.add(labelDateOfBirth + ":\n" + birthDate);
		}

		if (passport.getIssueDate() == null) {
			addItemToList(labelIssueDate, "");

			nameAndContent.add(labelIssueDate + ":\n" + na);
		} else {
			String issueDate = MyDateFormat.calendarToStringFormater(
					MyDateFormat.convertYYYYMMDDToCalendar(passport
							.getIssueDate()),this);

			addItemToList(labelIssueDate, issueDate);

			nameAndContent.add(labelIssueDate + ":\n" + issueDate);
		}
		if (passport.getPlaceOfBirth() == null) {
			addItemToList(labelPlaceOfBirth, "");

			nameAndContent.add(labelPlaceOfBirth + ":\n" + na);
		} else {
			addItemToList(labelPlaceOfBirth, passport.getPlaceOfBirth());

			nameAndContent.add(labelPlaceOfBirth + ":\n"
					+ passport.getPlaceOfBirth());
		}
		if (passport.getPlaceOfIssue() == null) {
			addItemToList(labelPlaceOfIssue, "");

			nameAndContent.add(labelPlaceOfIssue + ":\n" + na);
		} else {
			addItemToList(labelPlaceOfIssue, passport.getPlaceOfIssue());

			nameAndContent.add(labelPlaceOfIssue + ":\n"
					+ passport.getPlaceOfIssue());
		}
		if (passport.getNationality() == null) {
			addItemToList(labelNationality, "");

			nameAndContent.add(labelNationality + ":\n" + na);
		} else {
			addItemToList(labelNationality, passport.getNationality());

			nameAndContent.add(labelNationality + ":\n"
					+ passport.getNationality());
		}
		if (passport.getSex() == null) {
			addItemToList(labelSex, "");

			nameAndContent.add(labelSex + ":\n" + na);
		} else {
			addItemToList(labelSex, passport.getSex());

			nameAndContent.add(labelSex + ":\n" + passport.getSex());
		}
		if (passport.getNotes() == null) {
			addItemToList(labelNotes, "");

			nameAndContent.add(labelNotes + ":\n" + na);
		} else {
			addItemToList(labelNotes, passport.getNotes());

			nameAndContent.add(labelNotes + ":\n" + passport.getNotes());
		}

	}

	private void getCreditRecord() {

	}

	/**
	 * Loads email account settings. Every field except notes is skipped when null. The port and
	 * security type labels serve both incoming and outgoing settings, so the menu may hold two
	 * entries with the same text. The incoming one comes first.
	 */
	private void getEmailRecord() {
		Email email = DbAdapter.getSingleInstance()
				.fetchEmailSpecificRowData(row_id);

		nameAndContent = new ArrayList<String>();
		myItemList = new ArrayList<MyItem>();

		final String labelName = getResources().getString(R.string.general_name);
		final String labelEmailName = getResources().getString(R.string.email_user_name);
		final String labelPassword = getResources().getString(R.string.password);
		final String labelIncomingServer = getResources().getString(R.string.incoming_server);
		final String labelPort = getResources().getString(R.string.port);
		final String lableSecurityType = getResources().getString(R.string.security_type);
		final String lableOutgoingServer = getResources().getString(R.string.outgoing_server);
		final String labelNotes = getResources().getString(R.string.notes);

		if (email.getName() != null) {
			addItemToList(labelName, email.getName());
		}

		if (email.getLoginId() != null) {
			addItemToList(labelEmailName, email.getLoginId());
			nameAndContent.add(labelEmailName + ":\n" + email.getLoginId());
		}

		if (email.getPass() != null) {
			addItemToList(labelPassword, email.getPass());

			nameAndContent.add(labelPassword + ":\n"
					+ email.getPass().replaceAll("(?s).", "*"));
		}

		if (email.getPop() != null) {
			addItemToList(labelIncomingServer, email.getPop());

			nameAndContent.add(labelIncomingServer + ":\n" + email.getPop());
		}

		if (email.getPopPort() != null) {
			addItemToList(labelPort, email.getPopPort());

			nameAndContent.add(labelPort + ":\n" + email.getPopPort());
		}

		if (email.getPopSecType() != null) {
			addItemToList(lableSecurityType, email.getPopSecType());

			nameAndContent.add(lableSecurityType + ":\n"
					+ email.getPopSecType());
		}

		if (email.getSmtp() != null) {
			addItemToList(lableOutgoingServer, email.getSmtp());

			nameAndContent.add(lableOutgoingServer + ":\n" + email.getSmtp());
		}

		if (email.getSmtpPort() != null) {
			addItemToList(labelPort, email.getSmtpPort());

			nameAndContent.add(labelPort + ":\n" + email.getSmtpPort());
		}

		if (email.getSmtpSecType() != null) {
			addItemToList(lableSecurityType, email.getSmtpSecType());

			nameAndContent.add(lableSecurityType + ":\n"
					+ email.getSmtpSecType());
		}

		if (email.getNotes() == null) {
			addItemToList(labelNotes, "");

			nameAndContent.add(labelNotes + ":\n" + na);
		} else {
			addItemToList(labelNotes, email.getNotes());

			nameAndContent.add(labelNotes + ":\n" + email.getNotes());
		}

	}

	/**
	 * Loads a bank account. Account number and account name are skipped when null, and all later
	 * fields are always added. Both PINs are masked on screen with one asterisk per character
	 * while their copy entries keep the real digits: ATM PIN "4821" is shown as "****".
	 */
	private void getBankRecord() {
		BankAcc bank = DbAdapter.getSingleInstance()
				.fetchBankAccSpecificRowData(row_id);

		nameAndContent = new ArrayList<String>();
		myItemList = new ArrayList<MyItem>();

		final String labelName = getResources().getString(R.string.general_name);
		final String labelAccNumber = getResources().getString(R.string.account_number);
		final String labelAccName = getResources().getString(R.string.account_name);
		final String labelAtmPin = getResources().getString(R.string.atm_pin);
		final String labelAccType = getResources().getString(R.string.txt_account_type);
		final String labelBankingPin = getResources().getString(R.string.phone_banking_pin);

		final String labelBankingNumber = getResources().getString(R.string.phone_banking_number);
		final String labelBank = getResources().getString(R.string.bank);
		final String labelCustomerHotline = getResources().getString(R.string.customer_hotline);
		final String labelNotes = getResources().getString(R.string.notes);

		if (bank.getName() != null) {
			addItemToList(labelName, bank.getName());
		}

		if (bank.getAccNumber() != null) {
			addItemToList(labelAccNumber, bank.getAccNumber());
			nameAndContent.add(labelAccNumber + ":\n" + bank.getAccNumber());
		}

		if (bank.getAccName() != null) {
			addItemToList(labelAccName, bank.getAccName());
			nameAndContent.add(labelAccName + ":\n" + bank.getAccName());
		}

		if (bank.getAtmPin() == null) {
			addItemToList(labelAtmPin, "");

			nameAndContent.add(labelAtmPin + ":\n" + na);
		} else {
			addItemToList(labelAtmPin, bank.getAtmPin());

			nameAndContent.add(labelAtmPin + ":\n"
					+ bank.getAtmPin().replaceAll("(?s).", "*"));
		}

		if (bank.getAccType() == null) {
			addItemToList(labelAccType, "");
			nameAndContent.add(labelAccType + ":\n" + na);
		} else {
			addItemToList(labelAccType, bank.getAccType());
			nameAndContent.add(labelAccType + ":\n" + bank.getAccType());
		}

		if (bank.getPhonePin() == null) {
			addItemToList(labelBankingPin, "");

			nameAndContent.add(labelBankingPin + ":\n" + na);
		} else {
			addItemToList(labelBankingPin, bank.getPhonePin());

			nameAndContent.add(labelBankingPin + ":\n"
					+ bank.getPhonePin().replaceAll("(?s).", "*"));
		}

		if (bank.getPhoneNo() == null) {
			addItemToList(labelBankingNumber, "");

			nameAndContent.add(labelBankingNumber + ":\n" + na);
		} else {
			addItemToList(labelBankingNumber, bank.getPhoneNo());

			nameAndContent.add(labelBankingNumber + ":\n" + bank.getPhoneNo());
		}
		if (bank.getBank() == null) {
			addItemToList(labelBank, "");

			nameAndContent.add(labelBank + ":\n" + na);
		} else {
			addItemToList(labelBank, bank.getBank());

			nameAndContent.add(labelBank + ":\n" + bank.getBank());
		}
		if (bank.getHotline() == null) {
			addItemToList(labelCustomerHotline, "");

			nameAndContent.add(labelCustomerHotline + ":\n" + na);
		} else {
			addItemToList(labelCustomerHotline, bank.getHotline());

			nameAndContent.add(labelCustomerHotline + ":\n"
					+ bank.getHotline());
		}

		if (bank.getNotes() == null) {
			addItemToList(labelNotes, "");

			nameAndContent.add(labelNotes + ":\n" + na);
		} else {
			addItemToList(labelNotes, bank.getNotes());

			nameAndContent.add(labelNotes + ":\n" + bank.getNotes());
		}

	}

	/**
	 * Puts data on the clipboard under the given label. From Honeycomb (API 11) on it uses
	 * android.content.ClipboardManager with a plain-text ClipData. Older releases only have
	 * android.text.ClipboardManager, which takes bare text, so the label goes unused there.
	 */
	@SuppressLint("NewApi")
	public void proceedClipboard(String label, String data) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData
					.newPlainText(label, data);
			clipboard.setPrimaryClip(clip);

		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(data);
		}

	}

	/**
	 * Shows str through ToastUtils; used after each copy.
	 */
	private void toast(String str) {
		ToastUtils.toastWithString(this,str, true);
	}

	@Override
	public boolean onShow(int id, Window window) {
		return super.onShow(id, window);

	}
	
	@Override
	public boolean onKeyEvent(int id, Window window, KeyEvent event) {
		return super.onKeyEvent(id, window, event);
	}
	
	

	/**
	 * Builds the notification text as the tap-to-close string, a space and the label preference,
	 * then blanks that preference with commit. A second call therefore returns the tap-to-close
	 * text followed by a lone space, and getAppName returns an empty string from then on.
	 */
	@Override
	public String getPersistentNotificationMessage(int id) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		String appLabel = pref.getString("key_general_label", "");

		pref.edit().putString("key_general_label", "").commit();

		Context context = getBaseContext();
		String tapToClose = context.getResources().getString(
				R.string.tap_to_close);
		return tapToClose + " " + appLabel;

	}

	/**
	 * After the base class's onDestroy, the clipboard is overwritten with an empty string, so a
	 * value copied from this window does not stay on it once the service ends.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		proceedClipboard(label, "");
	}

	/**
	 * Appends one copy entry. myItemList must already have been created by the calling loader, or
	 * this throws a NullPointerException.
	 */
	private void addItemToList(String label, String value) {
		
		MyItem item = new MyItem();
		item.label = label;
		item.value = value;
		myItemList.add(item);
	}
	
	/**
	 * Copy-menu entry: label is the text shown after the copy prefix in the drop-down, and value
	 * is what gets copied. Both default to empty strings, and addItemToList always sets both.
	 */
	public class MyItem {
		String label = "";
		String value = "";
		
	}
}
