/*
 * Drives MainActivityTab under Robolectric as a user would, then checks the exact branches those
 * actions depend on. Each test logs in through TestSupport, builds the activity with start() or
 * startMain(), and then taps group headers, rows, row icons, toolbar items, dialogs and the
 * right-hand drawer. It checks the rows laid out, the dialogs shown, the intents started, the
 * clipboard, the database and the ad objects. The field main holds the controller under test, and
 * helpers such as editAndReturn and iconOpens read it. Every action ends in settle() so loader and
 * filter results reach the list before anything is asserted.
 */
package com.obbemex.passwalletfree;

import static com.obbemex.passwalletfree.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.obbemex.cloud.activity.CloudSettingActivity;
import com.obbemex.database.DbAdapter;
import com.obbemex.helpers.FacebookInterstialAd;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.model.Passport;
import com.obbemex.model.SystemObject;
import com.obbemex.model.Website;
import com.obbemex.ui.UpgradePromptDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The main screen (groups, search, adding, long press, reminders, tablet pane, drawer, upgrade
 * prompt, ads) used as a user would, then the branches it rests on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSupport.MountedApp.class)
public class MainScreenJobsTest {

	/**
	 * One day in milliseconds (86,400,000), used to shift passport expiry and last-reminder dates
	 * by whole days.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Group headers on a fresh first run with no search, in this order, each holding one sample
	 * record; a collapsed list shows exactly these three.
	 */
	private static final List<String> SAMPLES = List.of("Web Logins (1)", "Credit Cards (1)", "Bank Accounts (1)");

	/**
	 * Controller of the activity under test; start() replaces it, so tests that start the screen
	 * twice work on the second instance afterwards.
	 */
	private ActivityController<MainActivityTab> main;

	@Before
	public void setUp() throws Exception {
		// AsyncTasks now run inline on the calling thread, so their results exist by the time
		// settle() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Each test begins from the database TestSupport prepares, so records inserted by earlier
		// tests do not show up in the groups.
		TestSupport.freshDatabase();
		// the ad counters are a singleton bound to the first context that asked, in an earlier test
		Field f = LimitRecordManager.class.getDeclaredField("limitRecordManager");
		f.setAccessible(true);
		// With the static instance null, the next getInstance call builds a new manager on this
		// test's context.
		f.set(null, null);
	}

	@After
	public void liteAgain() {
		// The edition is set through a static call, so tests that switch to PRO would otherwise
		// leave it set for later tests.
		StoreManager.init(StoreManager.VERSION.LITE, StoreManager.STORE.PLAY);
	}

	/** Lets the loader and filter threads finish and their results reach the main thread. */
	private static void settle() {
		// Twelve rounds of idling plus a 25 ms sleep give worker threads about 300 ms of real time
		// to post back before the final TestSupport.settle.
		for (int i = 0; i < 12; i++) {
			idle();
			SystemClock.sleep(25);
		}
		TestSupport.settle(0);
	}

	private MainActivityTab start(Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// fragments and the list exist before settling.
		main = Robolectric.buildActivity(MainActivityTab.class, intent).setup();
		settle();
		return main.get();
	}

	/** Logged in (first run, sample records), then the main screen as the login screen opens it. */
	private MainActivityTab startMain() {
		start(TestSupport.loggedIn());
		// Drains the intents started while logging in, so that later next() and started() calls
		// see only what the test's own taps start.
		while (next(main.get()) != null) { }
		return main.get();
	}

	private static MainActivityTab.TitlesFragment titles(Activity a) {
		return (MainActivityTab.TitlesFragment) ((MainActivityTab) a).getSupportFragmentManager()
				.findFragmentById(R.id.titles);
	}

	private static ExpandableListView list(Activity a) {
		return titles(a).expListView;
	}

	/** The rows shown: a group header's text, a record's name or a drawer item's title. */
	private static List<String> rows(ViewGroup list) {
		// An AdapterView has no children until it is laid out; an exact 800 by 4000 layout makes
		// every row that fits into a child view.
		list.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 800, 4000);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// Headers are bare TextViews and record rows have tv_item_name; any other row falls
			// back to item_name, as drawer items do. A row with neither would throw.
			TextView t = v instanceof TextView ? (TextView) v : v.findViewById(R.id.tv_item_name);
			out.add((t != null ? t : (TextView) v.findViewById(R.id.item_name)).getText().toString());
		}
		return out;
	}

	private static View row(ViewGroup list, String text) {
		// Row text and child index share the getChildAt order, so the index found is the child's
		// index; the failure message lists the rows actually shown.
		int i = rows(list).indexOf(text);
		assertTrue(text + " not in " + rows(list), i >= 0);
		return list.getChildAt(i);
	}

	private static CharSequence thirdLine(ViewGroup list, String name) {
		// The third line of a record row is the tv_item_password view, which holds the password or
		// the expiry date.
		return ((TextView) row(list, name).findViewById(R.id.tv_item_password)).getText();
	}

	private static boolean red(CharSequence text) {
		// A plain String gives false; only a Spanned with a ForegroundColorSpan of exactly
		// Color.RED counts as red.
		return text instanceof Spanned && Arrays.stream(((Spanned) text).getSpans(0, text.length(),
				ForegroundColorSpan.class)).anyMatch(s -> s.getForegroundColor() == Color.RED);
	}

	private static void tap(AdapterView<?> list, String text) {
		View v = row(list, text);
		// In an ExpandableListView the flat position covers headers and children alike, so a
		// header click toggles its group and a child click opens its record.
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		settle();
	}

	private static AlertDialog latest() {
		// Cast to the support AlertDialog; if the latest dialog is of another type, this throws.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks an item of the list dialog on top. */
	private static void choose(int which) {
		// The item click passes no view and uses the same number for position and id, which is all
		// the dialog's list listener needs.
		latest().getListView().performItemClick(null, which, which);
		settle();
	}

	private static void ok() {
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static String message(Dialog d) {
		TextView m = d.findViewById(android.R.id.message);
		// A dialog without a message view gives "", so message predicates simply fail to match it.
		return m == null ? "" : m.getText().toString();
	}

	private static long shown(Predicate<Dialog> which) {
		// Counts every dialog shown since the last ShadowDialog reset, including ones already
		// dismissed.
		return ShadowDialog.getShownDialogs().stream().filter(which).count();
	}

	private static Intent next(Activity a) {
		// Pops the oldest started-activity intent from the queue and gives null when it is empty.
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent started(Activity a, Class<?> cls) {
		Intent i = next(a);
		// Throws NullPointerException if nothing was started, which fails the test as surely as a
		// wrong class would.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void menu(Activity a, int id) {
		((Toolbar) a.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(id, 0);
		settle();
	}

	/** Opens the editor a started, appends text to its name, saves, and comes back. */
	private void editAndReturn(Activity a, String text) {
		// Main is paused first, as it would be when the editor covers it.
		main.pause();
		// The editor is built from the intent main actually started, so it gets the same row id or
		// category extras.
		ActivityController<WebLoginActivity> editor = Robolectric.buildActivity(WebLoginActivity.class, next(a)).setup();
		((EditText) editor.get().findViewById(R.id.id_website_title_name)).append(text);
		((EditText) editor.get().findViewById(R.id.et_web_login_id)).append("me");
		((EditText) editor.get().findViewById(R.id.et_user_password)).append("pa55");
		menu(editor.get(), R.id.save);
		// Confirms the dialog the save is expected to show; ok() clicks the positive button of
		// whatever dialog is latest.
		ok();
		editor.pause().stop().destroy();
		// Main is stopped, restarted and resumed as it would be on coming back, so it reloads its
		// groups.
		main.stop().restart().resume();
		settle();
	}

	/** Runs the drawer's slide: frames drawn as time passes. */
	private static void animate(Activity a) {
		View decor = a.getWindow().getDecorView();
		// decor.draw needs a canvas; the bitmap is sized to the decor view, which setup() has
		// already laid out.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// Forty 16 ms steps give 640 ms of main-looper time. Drawing each frame lets the drawer's
		// slide move forward.
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			decor.draw(canvas);
		}
		idle();
	}

	private static boolean drawerOpen(Activity a) {
		return ((MenuItemsFragment) ((MainActivityTab) a).getSupportFragmentManager()
				.findFragmentById(R.id.fragment_drawer_right)).isDrawerOpen();
	}

	private static void drawerItem(Activity a, String title) {
		menu(a, R.id.slide_menu_item);
		animate(a);
		assertTrue(drawerOpen(a));
		row(a.findViewById(R.id.handy_menu_view), title).performClick();
		animate(a);
		// One more second of looper time runs work posted with a delay before the drawer is
		// checked closed.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(drawerOpen(a));
	}

	/** A passport expiring in days, last reminded lastReminded days ago. */
	private static void passport(String name, int days, int lastReminded) {
		long now = System.currentTimeMillis();
		// Example: days 30 and lastReminded 20 give an expiry 30 days from now, formatted
		// yyyyMMdd, and a last reminder 20 days ago. Because DAY is a long, days * DAY does not
		// overflow an int.
		new Passport(name, "X123", new SimpleDateFormat("yyyyMMdd").format(now + days * DAY), "A User",
				"19800101", "20200101", "Here", "There", "Nowhere", "F", "", 0, UUID.randomUUID().toString(), now,
				0, now - lastReminded * DAY).insert();
	}

	/** A web login as a CSV import can leave it: any address, any password. */
	private static void webLogin(String name, String url, String pass) {
		// Address and password are stored as given, with no check, so tests can build rows whose
		// address the row icon cannot use.
		new Website(name, "me", pass, url, "", UUID.randomUUID().toString(), 0, System.currentTimeMillis(), 0).insert();
	}

	/** Taps the row icon of the named record and returns the page it opened. */
	private String iconOpens(ViewGroup list, String name) {
		// Empties the intent queue first, so the intent read afterwards is the one the icon tap
		// started.
		while (next(main.get()) != null) { }
		row(list, name).findViewById(R.id.iv_row_type).performClick();
		settle();
		Intent site = next(main.get());
		// Null when the icon started nothing; otherwise the data URI of the page it opened.
		return site == null ? null : site.getDataString();
	}

	private static String clip() {
		ClipboardManager c = (ClipboardManager) TestSupport.app().getSystemService(Context.CLIPBOARD_SERVICE);
		// Throws if the clipboard holds no clip, so a tap that copied nothing fails here.
		return c.getPrimaryClip().getItemAt(0).getText().toString();
	}

	// ---- the jobs ----

	@Test
	public void groupsWithCountsExpandOpenAndEyeIcon() {
		MainActivityTab a = startMain();
		ExpandableListView list = list(a);
		// At start every group is collapsed, so only headers are laid out.
		assertEquals(SAMPLES, rows(list));
		// A header tap expands its group and puts the record row just below it.
		tap(list, "Web Logins (1)");
		assertEquals(List.of("Web Logins (1)", "Sample Web Login", "Credit Cards (1)", "Bank Accounts (1)"), rows(list));
		String label = a.getString(R.string.login_pass);
		assertEquals(label + "**********", thirdLine(list, "Sample Web Login").toString()); // the setting hides
		// The eye icon shows this row's password despite the hiding setting, leaving the label in
		// front unchanged.
		row(list, "Sample Web Login").findViewById(R.id.imview_eye_shut_open).performClick();
		assertEquals(label + "Sample1234", thirdLine(list, "Sample Web Login").toString());

		tap(list, "Sample Web Login");
		// The editor gets the database id of the single web login in the key_row_id extra; -1
		// would mean the extra was missing.
		assertEquals(DbAdapter.getSingleInstance().getWebsites().get(0).getId(),
				started(a, WebLoginActivity.class).getIntExtra("key_row_id", -1));
	}

	@Test
	public void searchFiltersAsTypedAndNoMatchShowsNothing() {
		MainActivityTab a = startMain();
		SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar_actionbar)).getMenu()
				.findItem(R.id.search).getActionView();
		// A query change without submitting filters as the user types.
		search.setQuery("card", false);
		settle();
		// Only groups with a match are listed, already expanded to their matching records.
		assertEquals(List.of("Credit Cards (1)", "Sample Credit Card"), rows(list(a)));
		search.setQuery("nothing", false);
		settle();
		// With no match, not even empty headers are left.
		assertEquals(List.of(), rows(list(a)));
		search.setQuery("", false);
		settle();
		// An empty query brings back the collapsed sample groups.
		assertEquals(SAMPLES, rows(list(a)));
	}

	@Test
	public void addOffersNineCategoriesAndOpensTheChosenEditor() {
		MainActivityTab a = startMain();
		menu(a, R.id.item_add_record);
		// The add dialog lists nine categories.
		assertEquals(9, latest().getListView().getAdapter().getCount());
		// Item 4 leads to the passport editor and item 8 to the others editor.
		choose(4);
		started(a, PassportActivity.class);
		menu(a, R.id.item_add_record);
		choose(8);
		started(a, OthersActivity.class);
	}

	@Test
	public void longClickEditsDeletesAndShares() {
		MainActivityTab a = startMain();
		ExpandableListView list = list(a);
		tap(list, "Credit Cards (1)");
		// A long press opens the action dialog with edit at 0, delete at 1 and share at 2.
		row(list, "Sample Credit Card").performLongClick();
		choose(0);
		started(a, CreditCardActivity.class);

		row(list, "Sample Credit Card").performLongClick();
		choose(2);
		// Share starts a chooser whose EXTRA_INTENT is the actual ACTION_SEND, with the record
		// name as its subject.
		Intent send = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Sample Credit Card", send.getStringExtra(Intent.EXTRA_SUBJECT));

		row(list, "Sample Credit Card").performLongClick();
		choose(1);
		// Delete asks for confirmation, and only OK removes the row from the list and the
		// database.
		ok();
		assertFalse(rows(list).contains("Sample Credit Card"));
		assertTrue(DbAdapter.getSingleInstance().getCreditCards().isEmpty());
	}

	@Test
	public void datesInTheLookAheadAreRedAndDueRecordsGetAReminder() {
		Intent toMain = TestSupport.loggedIn();
		// The passport is inserted after logging in but before start, so the first load sees it.
		// It expires in 30 days and was last reminded 20 days ago.
		passport("Travel", 30, 20);
		MainActivityTab a = start(toMain);
		// Exactly one reminder dialog is shown, and it counts 29 days.
		assertEquals(1, shown(d -> message(d).equals("Travel expires in 29 days!")));
		ExpandableListView list = list(a);
		tap(list, "Credit Cards (1)"); // the sample card expired in 11/2018
		assertTrue(red(thirdLine(list, "Sample Credit Card")));
		// The Passports group exists only because of the passport inserted above.
		tap(list, "Passports (1)");
		assertTrue(red(thirdLine(list, "Travel")));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletShowsATappedGroupInTheDetailsPaneAndOpensItsRecord() {
		MainActivityTab a = startMain();
		tap(a.findViewById(R.id.m_listview), "Sample Web Login"); // the first group is shown at start
		started(a, WebLoginActivity.class);

		tap(list(a), "Bank Accounts (1)");
		// On a tablet, a header tap leaves the group list collapsed and puts that group's records
		// in the pane.
		assertEquals(SAMPLES, rows(list(a)));
		tap(a.findViewById(R.id.m_listview), "Sample Bank Account");
		assertEquals(DbAdapter.getSingleInstance().getBankAcc().get(0).getId(),
				started(a, BankAccountActivity.class).getIntExtra("key_row_id", -1));
	}

	@Test
	public void drawerItemsInTheFreeEdition() {
		MainActivityTab a = startMain();
		// drawerItem checks that the drawer opens before each item and is closed after it.
		drawerItem(a, "More settings");
		started(a, SettingFragmentActivity.class);
		drawerItem(a, "Upgrade offer");
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradePromptDialog);
		// In the free edition, each of these three items shows the expired dialog, and OK opens
		// the same store address.
		for (String item : new String[] { "Upgrade to full version", "Cloud sync", "Stealth mode" }) {
			drawerItem(a, item);
			assertEquals(a.getString(R.string.dialog_expired_msg_2), message(latest()));
			ok();
			assertEquals("market://details?id=com.obbemex.passwordlockerpro", next(a).getDataString());
		}
	}

	@Test
	public void drawerCloudSyncAndStealthModeInAProEdition() {
		// PRO is set before the activity is built, so the drawer takes its paid-edition branches.
		StoreManager.init(StoreManager.VERSION.PRO, StoreManager.STORE.PLAY);
		MainActivityTab a = startMain();
		drawerItem(a, "Cloud sync");
		started(a, CloudSettingActivity.class);
		drawerItem(a, "Stealth mode");
		assertEquals(a.getString(R.string.dialog_enable_stealth_mode),
				latest().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		ok();
		// Enabling stealth mode stores the preference and disables the SplashScreenActivity
		// component, which hides the launcher entry.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("sp_key_stealth_mode", false));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, a.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(a, SplashScreenActivity.class)));
	}

	@Test
	public void upgradePromptAtStartUntilDontShowAgain() {
		MainActivityTab a = startMain();
		// In the free edition the upgrade prompt is shown as the screen starts.
		Dialog prompt = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpgradePromptDialog)
				.findFirst().get();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.btn_upgrade_now).performClick();
		assertEquals("market://details?id=com.obbemex.passwordlocker", next(a).getDataString());
		// Ticking "don't show again" and then dismissing keeps the choice for the next start.
		prompt.findViewById(R.id.chk_upgrade_prompt).performClick();
		prompt.dismiss();
		main.pause().stop().destroy();
		// The dialog record is cleared, so the count below covers only the new activity's dialogs.
		ShadowDialog.reset();
		// Started without the login intent; the prompt stays hidden because of the stored choice.
		start(null);
		assertEquals(0, shown(d -> d instanceof UpgradePromptDialog));
	}

	@Test
	public void bannerUsageInterstitialAfterAnEditAndExitInterstitial() throws Exception {
		MainActivityTab a = startMain();
		// The banner's first child is a TextView reading "Ad" in this test setup.
		assertEquals("Ad", ((TextView) ((ViewGroup) a.findViewById(R.id.adViewBanner)).getChildAt(0)).getText());
		// Read straight from the fragment; the usage interstitial is loaded before any edit.
		InterstitialAd usage = titles(a).mInterstitialAdUsage;
		assertTrue(usage.isLoaded());
		tap(list(a), "Web Logins (1)");
		tap(list(a), "Sample Web Login");
		// Saving an edit and coming back shows the usage interstitial, after which it reports not
		// loaded.
		editAndReturn(a, "!");
		assertFalse("usage interstitial shown", usage.isLoaded());
		// After one edit the record limit is not reached.
		assertFalse(LimitRecordManager.getInstance(a).isLimit());

		// The exit ad is a private field, so it is read through reflection.
		Field fb = MainActivityTab.class.getDeclaredField("facebookInterstialAd");
		fb.setAccessible(true);
		FacebookInterstialAd exit = (FacebookInterstialAd) fb.get(a);
		assertTrue(exit.isReady());
		// Back with the drawer closed shows the exit ad and finishes the activity.
		a.onBackPressed();
		assertFalse("exit interstitial shown", exit.isReady());
		assertTrue(a.isFinishing());
	}

	// ---- the branches these jobs rest on ----

	@Test
	public void aRowIconWhoseAddressNeitherCheckAcceptsCopiesThePasswordAndOpensTheDefaultPage() {
		// Logging in first and inserting afterwards makes the Web Logins group hold the sample
		// record plus these two.
		Intent toMain = TestSupport.loggedIn();
		// An address without a scheme, and then one with a scheme but no dot; the row icon accepts
		// neither.
		webLogin("Bank", "my bank", "pw1");
		webLogin("Router", "http://myrouter", "pw2");
		MainActivityTab a = start(toMain);
		tap(list(a), "Web Logins (3)");
		// For an address it cannot use, the icon opens the default page and copies the record's
		// password to the clipboard.
		assertEquals("http://www.google.com", iconOpens(list(a), "Bank"));
		assertEquals("pw1", clip());
		// Opening the page finishes the main screen, so the second record needs a fresh start.
		assertTrue(a.isFinishing());
		a = start(toMain);
		tap(list(a), "Web Logins (3)");
		assertEquals("http://www.google.com", iconOpens(list(a), "Router"));
		assertEquals("pw2", clip());
	}

	@Test
	public void aLongPressOnARowOpensTheActionDialogAndNotTheEditor() {
		MainActivityTab a = startMain();
		ExpandableListView list = list(a);
		tap(list, "Credit Cards (1)");
		View v = row(list, "Sample Credit Card");
		// Touch point at the centre of the row, in the list's coordinates.
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger stays down for twice the long-press timeout, so the long-press callback fires
		// before the up event.
		ShadowLooper.idleMainLooper(2L * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		settle();
		assertEquals(3, latest().getListView().getAdapter().getCount()); // edit, delete, share
		// A long press must not also open the editor that a tap would.
		assertNull(next(a));
	}

	@Test
	public void theListBroadcastsCarryingTheSearchStayInThisApp() {
		MainActivityTab a = startMain();
		((SearchView) ((Toolbar) a.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.search)
				.getActionView()).setQuery("card", false);
		settle();
		// Every broadcast the application sent, including the list updates the search triggers.
		List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		assertTrue(sent.stream().anyMatch(i -> i.hasExtra("key_search_value")));
		for (Intent i : sent) {
			if (i.hasExtra("key_search_value")) {
				// Each broadcast that carries the search text is limited to this app's own
				// package.
				assertEquals(a.getPackageName(), i.getPackage());
			}
		}
	}

	@Test
	@Config(qualifiers = "large-land")
	public void aFilteredTabletPaneOpensTheTappedRecordAfterTheScreenComesBack() {
		Intent toMain = TestSupport.loggedIn();
		// A web login with an empty address, the only record the query below matches.
		webLogin("Forum", "", "pw");
		MainActivityTab a = start(toMain);
		ListView pane = a.findViewById(R.id.m_listview);
		SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar_actionbar)).getMenu()
				.findItem(R.id.search).getActionView();
		// here a filter publishes at once, before the list keeps its text, so the pane gets each text a step late
		search.setQuery("foru", false);
		search.setQuery("forum", false);
		settle();
		assertEquals(List.of("Forum"), rows(pane));
		// The screen leaves and comes back while still filtered; the pane must still map the
		// tapped row to the right record.
		main.pause().stop().restart().resume();
		while (next(a) != null) { }
		tap(pane, "Forum");
		// The id sent must be Forum's own id, not the id of whatever row held that position before
		// filtering.
		assertEquals(DbAdapter.getSingleInstance().getWebsites().stream().filter(w -> w.getName().equals("Forum"))
				.findFirst().get().getId(), started(a, WebLoginActivity.class).getIntExtra("key_row_id", -1));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void theTabletPaneOpensTheDefaultPageForAnUnusableAddress() {
		Intent toMain = TestSupport.loggedIn();
		webLogin("Bank", "my bank", "pw1");
		webLogin("Router", "http://myrouter", "pw2");
		MainActivityTab a = start(toMain);
		ListView pane = a.findViewById(R.id.m_listview); // the first group is shown at start
		assertEquals("http://www.google.com", iconOpens(pane, "Bank"));
		// The pane's icon tap finishes the screen just as the list's does.
		assertTrue(a.isFinishing());
		a = start(toMain);
		assertEquals("http://www.google.com", iconOpens(a.findViewById(R.id.m_listview), "Router"));
	}

	@Test
	public void aRecordAddedFromTheMenuIsShownInItsOpenedGroupOnReturn() {
		MainActivityTab a = startMain();
		menu(a, R.id.item_add_record);
		// Item 0 of the add dialog starts the web login editor.
		choose(0);
		editAndReturn(a, "Forum");
		// The new record appears in its group, expanded on return, after the sample record.
		assertEquals(List.of("Web Logins (2)", "Sample Web Login", "Forum", "Credit Cards (1)", "Bank Accounts (1)"),
				rows(list(a)));
	}

	@Test
	public void remindersSkipRecordsRemindedWithinTheFrequencyOrOutsideTheLookAheadAndDoNotRepeat() {
		Intent toMain = TestSupport.loggedIn();
		passport("Due", 30, 20);
		passport("Recent", 30, 5); // the frequency is 14 days
		passport("Expired", -10, 20);
		// Expired is past its date and Later is beyond the look-ahead, so only Due should be
		// reminded.
		passport("Later", 120, 20); // the look-ahead is 90 days
		start(toMain);
		// Exactly one reminder dialog, for Due.
		assertEquals(1, shown(d -> message(d).contains(" expires in ")));
		main.pause().stop().destroy();
		ShadowDialog.reset();
		// A second start shows no reminder, so Due is not reminded again within the frequency.
		start(null);
		assertEquals(0, shown(d -> message(d).contains(" expires in ")));
	}

	@Test
	public void aLookAheadOfZeroTurnsOffRedDatesAndReminders() {
		Intent toMain = TestSupport.loggedIn();
		SystemObject row = DbAdapter.getSingleInstance().getSystemObject();
		// The look-ahead is stored as the string "0" and saved before the screen loads it.
		row.setRemLookAhead("0");
		row.update();
		passport("Due", 30, 20);
		MainActivityTab a = start(toMain);
		assertEquals(0, shown(d -> message(d).contains(" expires in ")));
		tap(list(a), "Credit Cards (1)");
		// With a zero look-ahead even the expired sample card is not shown in red.
		assertFalse(red(thirdLine(list(a), "Sample Credit Card")));
	}

	@Test
	public void rowIconTapShowsTheUsageInterstitialInTheFreeEditionOnly() {
		MainActivityTab a = startMain();
		tap(list(a), "Bank Accounts (1)");
		// In the free edition a row icon tap shows the usage interstitial and finishes the screen.
		row(list(a), "Sample Bank Account").findViewById(R.id.iv_row_type).performClick();
		settle();
		assertFalse(titles(a).mInterstitialAdUsage.isLoaded());
		assertTrue(a.isFinishing());

		StoreManager.init(StoreManager.VERSION.PRO, StoreManager.STORE.PLAY);
		a = start(null);
		// In PRO the banner is GONE and no usage interstitial object is made at all.
		assertEquals(View.GONE, a.findViewById(R.id.adViewBanner).getVisibility());
		assertNull(titles(a).mInterstitialAdUsage);
	}

	@Test
	public void backWithTheDrawerOpenOnlyClosesTheDrawer() {
		MainActivityTab a = startMain();
		menu(a, R.id.slide_menu_item);
		animate(a);
		// With the drawer open, back only closes it; the activity does not finish.
		a.onBackPressed();
		animate(a);
		assertFalse(drawerOpen(a));
		assertFalse(a.isFinishing());
	}

	@Test
	public void aFreeEditionWithoutItsExitAdStillTearsDownTheList() {
		StoreManager.init(StoreManager.VERSION.PRO, StoreManager.STORE.PLAY); // so no exit ad is made
		startMain();
		// Back to LITE before teardown, so onDestroy runs the free-edition path while the exit ad
		// field is unset.
		StoreManager.init(StoreManager.VERSION.LITE, StoreManager.STORE.PLAY);
		// Drains services started during start-up, so the next one read is the one onDestroy
		// starts.
		while (shadowOf(main.get()).getNextStartedService() != null) { }
		main.pause().stop().destroy();
		// the list's own onDestroy ran: it starts the favicon download as the screen goes away
		assertEquals(DownloadFaviconService.class.getName(),
				shadowOf(main.get()).getNextStartedService().getComponent().getClassName());
	}
}
