/*
 * Drives each of the nine record editors through Robolectric the way a user would, then reads what
 * was stored back through DbAdapter. An editor is opened by intent, with or without a row id. The
 * test types into it key by key, presses toolbar menu items and dialog buttons, and checks the
 * notices, toasts and intents that follow. Each helper action ends with idle() so its effects are
 * present before the next assertion, and every dialog is found as the latest one ShadowDialog
 * recorded. The per-editor tests go add, reopen by id, share, edit, save, then delete. The later
 * tests fix one field at a time and expect the next refusal notice, which pins down the order of
 * each editor's save checks.
 */
package com.obbemex.passwalletfree;

import static com.obbemex.passwalletfree.TestSupport.app;
import static com.obbemex.passwalletfree.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.BankAcc;
import com.obbemex.model.CreditCard;
import com.obbemex.model.DBObject;
import com.obbemex.model.Email;
import com.obbemex.model.GiftCard;
import com.obbemex.model.IDDocument;
import com.obbemex.model.Membership;
import com.obbemex.model.Model;
import com.obbemex.model.Others;
import com.obbemex.model.Passport;
import com.obbemex.model.Website;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The nine record editors, run as a user would (add, edit, delete, share, checks). */
@RunWith(RobolectricTestRunner.class)
public class EditorsJobsTest {

	/**
	 * Runs before each test so every editor below is opened while logged in; the intent loggedIn()
	 * returns is not used here.
	 */
	@Before
	public void logIn() {
		TestSupport.loggedIn();
	}

	// ---- what a user does on an editor ----

	private static <T extends Activity> T open(Class<T> c, Integer rowId) {
		// A null rowId leaves out key_row_id and opens a blank editor for a new record, where
		// delete is hidden. A row id opens that stored record for editing. setup() takes the
		// activity through create, start and resume before it is returned.
		Intent i = new Intent(app(), c);
		if (rowId != null) i.putExtra("key_row_id", rowId);
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	/** Types text one key at a time. */
	private static void type(Activity a, int id, String text) {
		// Characters are appended one at a time rather than set in one go, so anything listening
		// on the field sees each keystroke as a separate change. Appending also means that typing
		// into a filled field adds to its text: "pa55" followed by "!" gives "pa55!".
		EditText et = a.findViewById(id);
		for (char ch : text.toCharArray()) et.append(String.valueOf(ch));
		idle();
	}

	/**
	 * Returns what the field shows, which for a masked password is the row of asterisks rather
	 * than the stored value.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The editors' actions live on the toolbar_actionbar menu, so items are looked up and fired
	 * there and not through an options menu.
	 */
	private static boolean menuVisible(Activity a, int id) {
		return ((Toolbar) a.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(id).isVisible();
	}

	private static void menu(Activity a, int id) {
		((Toolbar) a.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(id, 0);
		idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Presses OK on the dialog on top. */
	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Save is refused with the notice named by msg; the notice is closed. */
	private static void refused(Activity a, int msg) {
		// Checks, in order, that the notice is showing, that its message is the expected string
		// resource, and that after OK the editor is still open, so a refused save leaves the user
		// in the editor.
		menu(a, R.id.save);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(a.getString(msg), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		ok();
		assertFalse(a.isFinishing());
	}

	/** Save, confirm; the editor closes. */
	private static void save(Activity a) {
		// A save that passes every check still shows a confirm dialog first, and only the OK press
		// finishes the editor.
		menu(a, R.id.save);
		assertEquals(a.getString(R.string.dialog_msg_save_changes),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		ok();
		assertTrue(a.isFinishing());
	}

	/** Delete, confirm; the row stays, marked deleted. */
	private static void delete(Activity a, Model.TYPE type, int id) {
		// Delete must be offered on a stored record before it is pressed. The lookup by "id=" + id
		// afterwards finds the row still in the table with its deleted flag set.
		assertTrue(menuVisible(a, R.id.delete));
		menu(a, R.id.delete);
		ok();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.toast_deleted), ShadowToast.getTextOfLatestToast());
		for (DBObject o : DbAdapter.getSingleInstance().fetchGroupList(type, "id=" + id)) assertTrue(o.isDeleted());
	}

	/** Share: the send intent handed to the chooser. */
	private static Intent share(Activity a) {
		menu(a, R.id.share);
		// The editor hands its send intent to a chooser, and getNextStartedActivity returns it
		// without launching anything. The wrapped ACTION_SEND intent comes out of EXTRA_INTENT so
		// the tests can read its subject and text.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	/**
	 * Tapping the date field opens a DatePickerDialog. Months count from zero as in Android's date
	 * picker, so picking 2031, 4, 9 is stored as "20310509".
	 */
	private static void pickDate(Activity a, int field, int y, int m, int d) {
		click(a, field);
		pickInOpenPicker(y, m, d);
	}

	/**
	 * Used on its own where the editor opened the picker itself after a refused save; it sets the
	 * date on the latest dialog and presses its positive button.
	 */
	private static void pickInOpenPicker(int y, int m, int d) {
		DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
		p.updateDate(y, m, d);
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Fetches the rows of the type with a null filter and returns the first whose name matches, or
	 * null, so a test can also assert that nothing was saved. The cast to the caller's type is
	 * unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends DBObject> T find(Model.TYPE type, String name) {
		for (DBObject o : DbAdapter.getSingleInstance().fetchGroupList(type, null)) {
			if (name.equals(o.getName())) return (T) o;
		}
		return null;
	}

	// ---- one test per editor ----

	@Test
	public void webLoginAddEditShareDelete() {
		// A new record hides delete and an empty save is refused with the name notice. The four
		// typed password characters show as four asterisks while "pa55" is what gets stored.
		WebLoginActivity a = open(WebLoginActivity.class, null);
		assertFalse(menuVisible(a, R.id.delete));
		refused(a, R.string.dialog_web_login_name_required);
		type(a, R.id.id_website_title_name, "Forum");
		type(a, R.id.et_web_login_id, "me");
		type(a, R.id.et_user_password, "pa55");
		assertEquals("****", text(a, R.id.et_user_password));
		save(a);
		assertEquals(a.getString(R.string.toast_inserted), ShadowToast.getTextOfLatestToast());
		Website w = find(Model.TYPE.WEBSITE, "Forum");
		assertEquals("pa55", w.getPass());

		a = open(WebLoginActivity.class, w.getId());
		assertEquals("****", text(a, R.id.et_user_password));
		// The url is typed so the shared text can be checked for it, then cleared again before the
		// save.
		type(a, R.id.et_weburl, "example.org");
		Intent send = share(a);
		assertEquals("Forum", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("pa55") && body.contains("example.org"));
		// The field shows asterisks, yet the "!" is appended to the hidden value, turning "pa55"
		// into "pa55!" as the read-back below checks.
		type(a, R.id.et_user_password, "!");
		((EditText) a.findViewById(R.id.et_weburl)).setText("");
		save(a);
		assertEquals("pa55!", ((Website) find(Model.TYPE.WEBSITE, "Forum")).getPass());

		delete(open(WebLoginActivity.class, w.getId()), Model.TYPE.WEBSITE, w.getId());
	}

	@Test
	public void creditCardAddEditShareDelete() {
		CreditCardActivity a = open(CreditCardActivity.class, null);
		// An empty editor is refused with the card-id notice before any other card check.
		refused(a, R.string.dialog_card_id_required);
		type(a, R.id.creditcard_title_name, "Blue");
		// Sixteen typed digits are shown in four groups of four, and the card type spinner is
		// chosen from the number alone, here showing "Visa".
		type(a, R.id.et_card_number, "4111111111111111");
		assertEquals("4111-1111-1111-1111", text(a, R.id.et_card_number));
		assertEquals("Visa", text(a, R.id.spinner_card_type));
		type(a, R.id.et_name_on_card, "A USER");
		// Six typed digits show as "12-2030" but are stored as "122030", so the dash exists only
		// in the display. The Visa type is stored as category "V".
		type(a, R.id.et_expiry_data, "122030");
		assertEquals("12-2030", text(a, R.id.et_expiry_data));
		type(a, R.id.et_ccv, "123");
		save(a);
		CreditCard c = find(Model.TYPE.CREDIT_CARD, "Blue");
		assertEquals("V", c.getCategory());
		assertEquals("122030", c.getExpDate());

		a = open(CreditCardActivity.class, c.getId());
		assertEquals("12-2030", text(a, R.id.et_expiry_data));
		Intent send = share(a);
		assertEquals("Blue", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Visa"));
		// A PIN added on the edit is saved, while the reminder value set at insert is left as it
		// was.
		type(a, R.id.et_pin, "9876");
		save(a);
		CreditCard edited = find(Model.TYPE.CREDIT_CARD, "Blue");
		assertEquals("9876", edited.getPin());
		assertEquals(c.getLastReminder(), edited.getLastReminder()); // an edit keeps the expiry reminder on

		delete(open(CreditCardActivity.class, c.getId()), Model.TYPE.CREDIT_CARD, c.getId());
	}

	@Test
	public void bankAccountAddEditShareDelete() {
		BankAccountActivity a = open(BankAccountActivity.class, null);
		refused(a, R.string.dialog_name_required);
		// Label, account number and account name are enough for a bank account to save.
		type(a, R.id.et_bank_lable, "Savings");
		type(a, R.id.et_account_number, "12-345");
		type(a, R.id.et_account_name, "Me");
		save(a);
		BankAcc b = find(Model.TYPE.BANK_ACCOUNT, "Savings");
		assertEquals("12-345", b.getAccNumber());

		a = open(BankAccountActivity.class, b.getId());
		type(a, R.id.et_atm_pin, "4321");
		// Share is pressed before save, so the shared text is built from what the editor's fields
		// hold, not from the stored row.
		assertTrue(share(a).getStringExtra(Intent.EXTRA_TEXT).contains("4321"));
		save(a);
		assertEquals("4321", ((BankAcc) find(Model.TYPE.BANK_ACCOUNT, "Savings")).getAtmPin());

		delete(open(BankAccountActivity.class, b.getId()), Model.TYPE.BANK_ACCOUNT, b.getId());
	}

	@Test
	public void emailAccountAddEditShareDelete() {
		EmailAccountActivity a = open(EmailAccountActivity.class, null);
		refused(a, R.string.dialog_name_required);
		type(a, R.id.et_email_title_name, "Work mail");
		type(a, R.id.et_email_user_name, "me@example.org");
		type(a, R.id.et_email_user_password, "m41l");
		// Both servers and both ports are filled because emailChecksInOrder shows that each of
		// them is required.
		type(a, R.id.et_incoming_server, "imap.example.org");
		type(a, R.id.et_incoming_port, "993");
		type(a, R.id.et_outgoing_server, "smtp.example.org");
		type(a, R.id.et_outgoing_port, "465");
		save(a);
		Email e = find(Model.TYPE.EMAIL, "Work mail");
		assertEquals("m41l", e.getPass());

		a = open(EmailAccountActivity.class, e.getId());
		assertEquals("****", text(a, R.id.et_email_user_password));
		assertTrue(share(a).getStringExtra(Intent.EXTRA_TEXT).contains("m41l"));
		type(a, R.id.et_incoming_security_type, "SSL");
		save(a);
		assertEquals("SSL", ((Email) find(Model.TYPE.EMAIL, "Work mail")).getPopSecType());

		delete(open(EmailAccountActivity.class, e.getId()), Model.TYPE.EMAIL, e.getId());
	}

	@Test
	public void passportAddEditShareDelete() {
		PassportActivity a = open(PassportActivity.class, null);
		refused(a, R.string.dialog_name_required);
		type(a, R.id.et_passport_name, "My passport");
		type(a, R.id.et_passport_number, "P123");
		// Zero-based months: month 4 is stored as 05 and month 11 as 12, giving "20310509" and
		// "19901224". The female radio button is stored as "F".
		pickDate(a, R.id.et_passport_expiry_date, 2031, 4, 9);
		pickDate(a, R.id.et_date_of_birth, 1990, 11, 24);
		click(a, R.id.radio_btn_female);
		save(a);
		Passport p = find(Model.TYPE.PASSPORT, "My passport");
		assertEquals("20310509", p.getExpiryDate());
		assertEquals("19901224", p.getDateOfBirth());
		assertEquals("F", p.getSex());

		// On reopen the stored "F" checks the female button again, and switching to male saves
		// "M".
		a = open(PassportActivity.class, p.getId());
		assertTrue(((android.widget.RadioButton) a.findViewById(R.id.radio_btn_female)).isChecked());
		Intent send = share(a);
		assertEquals("My passport", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("P123"));
		click(a, R.id.radio_btn_male);
		save(a);
		assertEquals("M", ((Passport) find(Model.TYPE.PASSPORT, "My passport")).getSex());

		delete(open(PassportActivity.class, p.getId()), Model.TYPE.PASSPORT, p.getId());
	}

	@Test
	public void idDocumentAddEditShareDelete() {
		IDDocumentActivity a = open(IDDocumentActivity.class, null);
		refused(a, R.string.dialog_name_required);
		type(a, R.id.et_name_doc, "ID card");
		type(a, R.id.et_full_name_doc, "A User");
		type(a, R.id.et_id_number_doc, "X-1");
		// Month 0 is January, so 2020, 0, 2 is stored as "20200102". The expiry date is only added
		// on the edit.
		pickDate(a, R.id.et_doc_issue_date, 2020, 0, 2);
		click(a, R.id.radio_btn_male_doc);
		save(a);
		IDDocument d = find(Model.TYPE.ID_DOCUMENT, "ID card");
		assertEquals("20200102", d.getIssueDate());
		assertEquals("M", d.getSex());

		a = open(IDDocumentActivity.class, d.getId());
		assertTrue(share(a).getStringExtra(Intent.EXTRA_TEXT).contains("X-1"));
		pickDate(a, R.id.et_expiry_date_doc, 2030, 0, 2);
		save(a);
		assertEquals("20300102", ((IDDocument) find(Model.TYPE.ID_DOCUMENT, "ID card")).getExpiryDate());

		delete(open(IDDocumentActivity.class, d.getId()), Model.TYPE.ID_DOCUMENT, d.getId());
	}

	@Test
	public void membershipAddEditShareDelete() {
		MembershipActivity a = open(MembershipActivity.class, null);
		refused(a, R.string.dialog_name_required);
		type(a, R.id.et_name_memb, "Gym");
		type(a, R.id.et_name_on_card_memb, "A USER");
		type(a, R.id.et_membership_number, "G-77");
		// 2029, 2, 1 becomes "20290301". The membership password is masked on reopen like the
		// other password fields.
		pickDate(a, R.id.et_expiry_date_memb, 2029, 2, 1);
		type(a, R.id.et_password_memb, "gym1");
		save(a);
		Membership m = find(Model.TYPE.MEMBERSHIP, "Gym");
		assertEquals("gym1", m.getPassword());
		assertEquals("20290301", m.getExpiryDate());

		a = open(MembershipActivity.class, m.getId());
		assertEquals("****", text(a, R.id.et_password_memb));
		assertTrue(share(a).getStringExtra(Intent.EXTRA_TEXT).contains("gym1"));
		type(a, R.id.et_phone_number_memb, "555");
		save(a);
		assertEquals("555", ((Membership) find(Model.TYPE.MEMBERSHIP, "Gym")).getPhoneNumber());

		delete(open(MembershipActivity.class, m.getId()), Model.TYPE.MEMBERSHIP, m.getId());
	}

	@Test
	public void giftCardAddEditShareDelete() {
		GiftCardActivity a = open(GiftCardActivity.class, null);
		refused(a, R.string.dialog_name_required);
		type(a, R.id.et_name_gif, "Books");
		type(a, R.id.et_amount_gif, "25");
		// 2027, 11, 31 is the last day of that year and is stored as "20271231".
		pickDate(a, R.id.et_expiry_date_gif, 2027, 11, 31);
		save(a);
		GiftCard g = find(Model.TYPE.GIFT_CARD, "Books");
		assertEquals("20271231", g.getExpiryDate());

		a = open(GiftCardActivity.class, g.getId());
		type(a, R.id.et_code_gif, "C0DE");
		assertTrue(share(a).getStringExtra(Intent.EXTRA_TEXT).contains("C0DE"));
		save(a);
		assertEquals("C0DE", ((GiftCard) find(Model.TYPE.GIFT_CARD, "Books")).getCode());

		delete(open(GiftCardActivity.class, g.getId()), Model.TYPE.GIFT_CARD, g.getId());
	}

	@Test
	public void othersAddEditShareDelete() {
		OthersActivity a = open(OthersActivity.class, null);
		refused(a, R.string.dialog_name_required);
		type(a, R.id.et_name_others, "Alarm");
		// A PIN of four zeros is stored exactly as typed and shows as four asterisks on reopen.
		type(a, R.id.et_password_or_pin, "0000");
		save(a);
		Others o = find(Model.TYPE.OTHERS, "Alarm");
		assertEquals("0000", o.getPassword());

		a = open(OthersActivity.class, o.getId());
		assertEquals("****", text(a, R.id.et_password_or_pin));
		assertTrue(share(a).getStringExtra(Intent.EXTRA_TEXT).contains("0000"));
		type(a, R.id.et_id_others, "front door");
		save(a);
		assertEquals("front door", ((Others) find(Model.TYPE.OTHERS, "Alarm")).getLoginId());

		delete(open(OthersActivity.class, o.getId()), Model.TYPE.OTHERS, o.getId());
	}

	// ---- the checks and controls the editors rest on ----

	@Test
	public void backWithChangesAsksThenClosesWithoutSaving() {
		// Back with unsaved text asks first and keeps the editor open until OK. OK closes it
		// without saving, so no record named "Unsaved" exists afterwards.
		OthersActivity a = open(OthersActivity.class, null);
		type(a, R.id.et_name_others, "Unsaved");
		a.onBackPressed();
		idle();
		assertFalse(a.isFinishing());
		ok();
		assertTrue(a.isFinishing());
		assertNull(find(Model.TYPE.OTHERS, "Unsaved"));
	}

	@Test
	public void diceMakesAMixedPasswordOfTheSetLengthAndTheEyeMasksIt() {
		// The generated password's length comes from the system row's setting, and it must hold at
		// least one digit, one lower-case and one upper-case letter. The eye icon switches between
		// PassUtil.hidePass of it and the clear text, and the clear value is the one saved.
		int len = DbAdapter.getSingleInstance().getSystemObject().getRandPassLen();
		WebLoginActivity a = open(WebLoginActivity.class, null);
		click(a, R.id.iv_dice);
		String pass = text(a, R.id.et_user_password);
		assertEquals(len, pass.length());
		assertTrue(pass, pass.matches(".*[0-9].*") && pass.matches(".*[a-z].*") && pass.matches(".*[A-Z].*"));
		click(a, R.id.iv_toggle_pass);
		assertEquals(PassUtil.hidePass(pass), text(a, R.id.et_user_password));
		click(a, R.id.iv_toggle_pass);
		assertEquals(pass, text(a, R.id.et_user_password));
		type(a, R.id.id_website_title_name, "Diced");
		type(a, R.id.et_web_login_id, "me");
		save(a);
		assertEquals(pass, ((Website) find(Model.TYPE.WEBSITE, "Diced")).getPass());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void maskedPasswordsKeepPastesMiddleEditsAndRotation() {
		// The editors and their password field ids are paired by index, so the two arrays must
		// keep the same order and length.
		Class<?>[] editors = { WebLoginActivity.class, EmailAccountActivity.class, MembershipActivity.class,
				OthersActivity.class };
		int[] fields = { R.id.et_user_password, R.id.et_email_user_password, R.id.et_password_memb,
				R.id.et_password_or_pin };
		for (int i = 0; i < fields.length; i++) {
			ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) editors[i],
					new Intent(app(), editors[i])).setup();
			// Typing "pass", inserting "s w" at index 2 gives "pas wss", and deleting the first
			// character leaves "as wss". The field shows six asterisks for those six characters.
			type(c.get(), fields[i], "pass");
			((EditText) c.get().findViewById(fields[i])).getText().insert(2, "s w"); // pasted in the middle
			((EditText) c.get().findViewById(fields[i])).getText().delete(0, 1);
			assertEquals("******", text(c.get(), fields[i]));
			c.recreate(); // the device is rotated
			idle();
			// After recreate the eye icon reveals "as wss", so edits made straight on the Editable
			// reach the hidden value and survive the activity being rebuilt.
			click(c.get(), R.id.iv_toggle_pass);
			assertEquals("as wss", text(c.get(), fields[i]));
		}
	}

	@Test
	public void webLoginChecksInOrderAndOpensTheSite() {
		// With only a title typed, each save names the next failure: the login id, then the
		// password, then an invalid url.
		WebLoginActivity a = open(WebLoginActivity.class, null);
		type(a, R.id.id_website_title_name, "Site");
		refused(a, R.string.dialog_login_id_required);
		type(a, R.id.et_web_login_id, "me");
		refused(a, R.string.dialog_password_required);
		type(a, R.id.et_user_password, "x");
		type(a, R.id.et_weburl, "not_a_url");
		refused(a, R.string.dialog_url_invalid);

		// browser icon: required, invalid, then the site with its scheme added
		click(a, R.id.iv_web_login_browser);
		assertEquals(a.getString(R.string.dialog_url_invalid), dialogMessage());
		ok();
		((EditText) a.findViewById(R.id.et_weburl)).setText("");
		click(a, R.id.iv_web_login_browser);
		assertEquals(a.getString(R.string.dialog_url_required), dialogMessage());
		ok();
		type(a, R.id.et_weburl, "example.org");
		click(a, R.id.iv_web_login_browser);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org", view.getDataString());
	}

	/**
	 * Reads the latest dialog's message without pressing anything, for notices raised by icon taps
	 * rather than by save.
	 */
	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void creditCardChecksInOrder() {
		CreditCardActivity a = open(CreditCardActivity.class, null);
		type(a, R.id.creditcard_title_name, "Card");
		refused(a, R.string.dialog_card_number_required);
		type(a, R.id.et_card_number, "4111");
		refused(a, R.string.dialog_card_number_invalid);
		// type appends, so the field now holds 4111 followed by these twelve digits, sixteen in
		// all, and the check still refuses it.
		type(a, R.id.et_card_number, "111111111112"); // Luhn fails
		refused(a, R.string.dialog_card_number_invalid);
		((EditText) a.findViewById(R.id.et_card_number)).setText("");
		// The type spinner shows "MasterCard" for this number, and the saved record carries
		// category "M".
		type(a, R.id.et_card_number, "5555555555554444");
		assertEquals("MasterCard", text(a, R.id.spinner_card_type));
		refused(a, R.string.dialog_name_on_card_required);
		type(a, R.id.et_name_on_card, "A USER");
		refused(a, R.string.dialog_expiry_date_required);
		// An expiry of "1" is refused as invalid; the next type appends to it, giving "122030".
		type(a, R.id.et_expiry_data, "1");
		refused(a, R.string.dialog_expiry_date_invalid);
		type(a, R.id.et_expiry_data, "22030");
		refused(a, R.string.dialog_credit_card_ccv_required);
		// A CCV of "12" is refused, and appending "3" makes "123", which passes.
		type(a, R.id.et_ccv, "12");
		refused(a, R.string.dialog_credit_card_ccv_invalid);
		type(a, R.id.et_ccv, "3");
		// A two-digit PIN is refused, while appending "34" gives "1234", which passes.
		type(a, R.id.et_pin, "12");
		refused(a, R.string.dialog_credit_card_pin_invalid);
		type(a, R.id.et_pin, "34");
		// An invalid rewards url is refused, but an empty one lets the save through.
		type(a, R.id.et_rewards_site_url, "not_a_url");
		refused(a, R.string.dialog_rewards_site_url_invalid);
		((EditText) a.findViewById(R.id.et_rewards_site_url)).setText("");
		save(a);
		assertEquals("M", ((CreditCard) find(Model.TYPE.CREDIT_CARD, "Card")).getCategory());
	}

	@Test
	public void amexNumberIsFormattedAndSharedAsAmex() {
		CreditCardActivity a = open(CreditCardActivity.class, null);
		type(a, R.id.creditcard_title_name, "Green");
		// The fifteen digits are grouped 4-6-5 instead of the Visa's 4-4-4-4, and the type shown
		// is also the type that appears in the shared text.
		type(a, R.id.et_card_number, "378282246310005");
		assertEquals("3782-822463-10005", text(a, R.id.et_card_number));
		assertEquals("American Express", text(a, R.id.spinner_card_type));
		assertTrue(share(a).getStringExtra(Intent.EXTRA_TEXT).contains("American Express"));
	}

	@Test
	public void bankChecksInOrderAndDialsThePhoneBankingNumber() {
		// The account number is checked before the account name, and refusing the name moves focus
		// to the account name field.
		BankAccountActivity a = open(BankAccountActivity.class, null);
		type(a, R.id.et_bank_lable, "Bank");
		refused(a, R.string.dialog_account_number_required);
		type(a, R.id.et_account_number, "1");
		refused(a, R.string.dialog_name_required);
		assertTrue(a.findViewById(R.id.et_account_name).isFocused());

		// The phone icon refuses an empty phone banking number. With a number typed, a device
		// without telephony gets a toast instead of an intent, and with telephony the icon starts
		// ACTION_DIAL, which opens the dialer without placing the call.
		click(a, R.id.iv_phone_call);
		assertEquals(a.getString(R.string.dialog_phone_number_required), dialogMessage());
		ok();
		type(a, R.id.et_banking_number, "5550100");
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		click(a, R.id.iv_phone_call);
		assertEquals(a.getString(R.string.err_no_call_feature), ShadowToast.getTextOfLatestToast());
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		click(a, R.id.iv_phone_call);
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
	}

	@Test
	public void emailChecksInOrder() {
		// Both ports share one notice, so the focused field is what tells whether the incoming or
		// the outgoing port was found missing.
		EmailAccountActivity a = open(EmailAccountActivity.class, null);
		type(a, R.id.et_email_title_name, "Mail");
		refused(a, R.string.dialog_user_name_required);
		type(a, R.id.et_email_user_name, "me");
		refused(a, R.string.dialog_password_required);
		type(a, R.id.et_email_user_password, "p");
		refused(a, R.string.dialog_incoming_server_required);
		type(a, R.id.et_incoming_server, "in");
		refused(a, R.string.dialog_port_required);
		assertTrue(a.findViewById(R.id.et_incoming_port).isFocused());
		type(a, R.id.et_incoming_port, "1");
		refused(a, R.string.dialog_outgoing_server_required);
		type(a, R.id.et_outgoing_server, "out");
		refused(a, R.string.dialog_port_required);
		assertTrue(a.findViewById(R.id.et_outgoing_port).isFocused());
	}

	@Test
	public void passportWithoutExpiryOpensTheExpiryPicker() {
		// After a missing expiry is refused, the editor opens its own expiry picker, so the picker
		// is driven directly. Month 6 becomes 07 in the stored "20320704".
		PassportActivity a = open(PassportActivity.class, null);
		type(a, R.id.et_passport_name, "Pass");
		refused(a, R.string.dialog_passport_number_required);
		type(a, R.id.et_passport_number, "N1");
		refused(a, R.string.dialog_expiry_date_required);
		pickInOpenPicker(2032, 6, 4);
		save(a);
		assertEquals("20320704", ((Passport) find(Model.TYPE.PASSPORT, "Pass")).getExpiryDate());
	}

	@Test
	public void idDocumentWithoutIssueDateOpensTheIssuePicker() {
		// The full name, the id number and the issue date are checked in that order. Once refused,
		// the issue picker opens on its own, and 2019, 8, 30 is stored as "20190930".
		IDDocumentActivity a = open(IDDocumentActivity.class, null);
		type(a, R.id.et_name_doc, "Doc");
		refused(a, R.string.dialog_full_name_required);
		type(a, R.id.et_full_name_doc, "A User");
		refused(a, R.string.dialog_id_number_required);
		type(a, R.id.et_id_number_doc, "7");
		refused(a, R.string.dialog_issue_date_required);
		pickInOpenPicker(2019, 8, 30);
		assertTrue(text(a, R.id.et_doc_issue_date).length() > 0);
		save(a);
		assertEquals("20190930", ((IDDocument) find(Model.TYPE.ID_DOCUMENT, "Doc")).getIssueDate());
	}

	@Test
	public void membershipChecksInOrder() {
		// The website url check is reached right after the membership number, without any expiry
		// date being set.
		MembershipActivity a = open(MembershipActivity.class, null);
		type(a, R.id.et_name_memb, "Club");
		refused(a, R.string.dialog_name_on_card_required);
		type(a, R.id.et_name_on_card_memb, "Me");
		refused(a, R.string.dialog_memebership_number_required);
		type(a, R.id.et_membership_number, "9");
		type(a, R.id.et_web_url_memb, "not_a_url");
		refused(a, R.string.dialog_website_url_invalid);
	}
}
