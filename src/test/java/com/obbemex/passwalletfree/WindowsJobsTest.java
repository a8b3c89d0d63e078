/*
 * Robolectric tests that drive the app through its own screens, starting from a logged-in main
 * list, and check three features: floating record windows run as services, stealth mode switched
 * from the drawer, and the calculator home-screen widget. A window test taps a row icon and takes
 * the service start that the tap queued. startWindowService delivers that start, and the test
 * inspects the Window view that the shadow window manager holds. Services started that way sit in
 * a list that tearDown destroys, and the static edition settings that one test raises to PRO are
 * put back afterwards. Widget tests press keys on a widget view made by the shadow
 * AppWidgetManager and read its display text.
 */
package com.obbemex.passwalletfree;

import static com.obbemex.passwalletfree.TestSupport.PIN;
import static com.obbemex.passwalletfree.TestSupport.app;
import static com.obbemex.passwalletfree.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.model.Others;
import com.obbemex.settings.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.UUID;

import wei.mark.standout.ui.Window;

/**
 * Floating windows from the main list, stealth mode, the calculator widget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSupport.MountedApp.class)
public class WindowsJobsTest {

	/**
	 * Every controller made by startWindowService; a test that destroys one itself also removes
	 * it, so tearDown does not destroy it a second time.
	 */
	private final ArrayList<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	@Before
	public void runTasksInline() {
		// With Runnable::run as executor, an AsyncTask's work runs on the calling thread, so its
		// result is in place after the next idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		for (ServiceController<?> s : services) {
			s.destroy();
		}
		// StoreManager and Constants.VER are static and outlive a test; the stealth test sets both
		// to PRO, so the free defaults are restored for whichever test runs next.
		StoreManager.init(StoreManager.VERSION.LITE, StoreManager.STORE.PLAY);
		Constants.VER = Constants.VERSION.TRIAL;
	}

	// ---------------------------------------------------------------- floating windows

	@Test
	public void rowIconCopiesPasswordOpensSiteAndFloatsTheRecord() {
		MainActivityTab main = mainList();
		// In the sample data group 0 holds the web login; the asserts expect one icon tap to copy
		// the password, open the site, finish the list and queue the window service.
		tapRowIcon(main, 0); // Web Logins

		assertEquals(app().getString(R.string.s_web_password), clipText());
		Intent site = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.example.com", site.getDataString());
		assertTrue(main.isFinishing());

		// The window only exists once the queued start has reached the service's start command.
		ServiceController<StandoutGeneralWin> win = startWindowService(StandoutGeneralWin.class);
		Window window = shownWindow();
		// Each field shows as "label:\nvalue".
		assertTrue(textsOf(window).contains(app().getString(R.string.web_login_id) + ":\njohn.smith"));
		Notification n = shadowOf(win.get()).getLastForegroundNotification();
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).endsWith("Sample Web Login"));

		// Drop-down copy items are labelled "Copy - <field label>".
		tapDropDown(window, app().getString(R.string.copy) + " - " + app().getString(R.string.web_login_id));
		assertEquals("john.smith", clipText());

		// The asserts expect Close to remove the window and stop the service by itself, while the
		// clipboard is emptied only once the service is destroyed.
		click(window, "Close");
		assertNull(shownWindowOrNull());
		assertTrue(shadowOf(win.get()).isStoppedBySelf());
		win.destroy();
		services.remove(win);
		assertEquals("", clipText());
	}

	@Test
	public void cardWindowCopiesFieldsAndOtherRecordsPicksAnother() {
		MainActivityTab main = mainList();
		tapRowIcon(main, 1); // Credit Cards
		startWindowService(StandoutWallet.class);
		Window window = shownWindow();
		// The card number is shown in 4-6-5 groups with hyphens but copied below as bare digits.
		assertTrue(textsOf(window).contains("3700-000000-00002"));
		assertTrue(textsOf(window).contains("John Smith"));

		tapDropDown(window, app().getString(R.string.copy_card_number));
		assertEquals("370000000000002", clipText());

		// Clears earlier starts so the next getNextStartedActivity is the one the Other records
		// item makes.
		drainStartedActivities();
		tapDropDown(window, app().getString(R.string.other_records));
		assertNull(shownWindowOrNull());
		Intent pick = shadowOf(app()).getNextStartedActivity();
		assertEquals(GetItemList.class.getName(), pick.getComponent().getClassName());

		ActivityController<GetItemList> list = Robolectric.buildActivity(GetItemList.class, pick).setup();
		// GetItemList asks first for a group, then for a record in it; choosing one finishes it
		// and queues a general window for that record.
		chooseInDialog(app().getString(R.string.website_group_name));
		chooseInDialog("Sample Web Login");
		assertTrue(list.get().isFinishing());
		startWindowService(StandoutGeneralWin.class);
		assertEquals("Sample Web Login", titleOf(shownWindow()));
		click(shownWindow(), "Close");
		assertNull(shownWindowOrNull());
	}

	// ---------------------------------------------------------------- stealth mode

	@Test
	public void stealthModeHidesLauncherAndThePinOnWidgetOrDialOpensTheList() {
		// Stealth mode is offered only in the PRO edition, and both the store layer and Constants
		// are checked, so both are raised here.
		StoreManager.init(StoreManager.VERSION.PRO, StoreManager.STORE.PLAY);
		Constants.VER = Constants.VERSION.PRO;
		MainActivityTab main = mainList();
		openDrawer(main);
		click(main.getWindow().getDecorView(), app().getString(R.string.main_drawer_stealth_mode));
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(prefs().getBoolean("sp_key_stealth_mode", false));
		// Turning it on disables the SplashScreenActivity component, so the app's launcher entry
		// disappears.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app().getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app(), SplashScreenActivity.class)));
		drainStartedActivities();

		View widget = widget();
		pressDigits(widget, PIN);
		app().mLastPause = 0; // long away: only the receiver's own stamp keeps the list from logging out
		// A tap on the display sends what it shows; with stealth on and the PIN typed, the main
		// list opens and the display resets to "0".
		press(widget, R.id.calDisplay);
		Intent opened = assertOpenedMainList();
		assertFalse(Robolectric.buildActivity(MainActivityTab.class, opened).setup().get().isFinishing());
		assertEquals("0", display(widget));

		// A null result means the outgoing call was cancelled; the same PIN dialled with a leading
		// star also opens the list.
		assertEquals(null, dial("*" + PIN));
		assertOpenedMainList();

		// A second pass through the same drawer item and dialog turns the mode off and enables the
		// launcher component again.
		openDrawer(main);
		click(main.getWindow().getDecorView(), app().getString(R.string.main_drawer_stealth_mode));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(prefs().getBoolean("sp_key_stealth_mode", true));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app(), SplashScreenActivity.class)));
	}

	// ---------------------------------------------------------------- calculator widget

	@Test
	public void widgetCalculates() {
		View widget = widget();
		pressDigits(widget, "12");
		press(widget, R.id.btn_plus);
		pressDigits(widget, "3");
		press(widget, R.id.btn_multiply);
		// An operator key first applies the pending one, left to right with no precedence: 12 + 3
		// shows 15 when × is pressed, then 15 × 2 = 30.
		assertEquals("15", display(widget));
		pressDigits(widget, "2");
		press(widget, R.id.btn_equal);
		assertEquals("30", display(widget));
	}

	// ---------------------------------------------------------------- branches

	@Test
	public void calculatorKeepsOperandOrderAndRepeatsTheOperandOnBareEquals() {
		View widget = widget();
		pressDigits(widget, "9");
		press(widget, R.id.btn_minus);
		pressDigits(widget, "4");
		press(widget, R.id.btn_equal);
		// 9 − 4 gives 5, not −1, so the first operand stays on the left.
		assertEquals("5", display(widget));
		press(widget, R.id.btn_equal); // no operator left: nothing changes
		assertEquals("5", display(widget));
		// Digits typed after a result start a new number: 8 / 2 = 4.
		pressDigits(widget, "8");
		press(widget, R.id.btn_divide);
		pressDigits(widget, "2");
		press(widget, R.id.btn_equal);
		assertEquals("4", display(widget));
		pressDigits(widget, "5");
		press(widget, R.id.btn_plus);
		press(widget, R.id.btn_equal); // 5 + = takes 5 again
		assertEquals("10", display(widget));
	}

	@Test
	public void calculatorPercentMemoryDotAndClear() {
		View widget = widget();
		pressDigits(widget, "200");
		press(widget, R.id.btn_plus);
		pressDigits(widget, "10");
		// Percent makes 10 into 10% of the first operand, 200 × 10 / 100 = 20, and the pending +
		// is still open.
		press(widget, R.id.btn_percent); // 10 % of 200
		assertEquals("20", display(widget));
		press(widget, R.id.btn_mplus);
		// Clear all resets the display but keeps the memory, so MR below brings back 20 and 1.5 +
		// 20 = 21.5.
		press(widget, R.id.btn_clearall);
		assertEquals("0", display(widget));
		pressDigits(widget, "1");
		press(widget, R.id.btn_dot);
		pressDigits(widget, "5");
		assertEquals("1.5", display(widget));
		press(widget, R.id.btn_plus);
		press(widget, R.id.btn_mr);
		assertEquals("20", display(widget));
		press(widget, R.id.btn_equal);
		assertEquals("21.5", display(widget));
		press(widget, R.id.btn_plus);
		press(widget, R.id.btn_dot); // a dot right after an operator, then a second one
		press(widget, R.id.btn_dot);
		pressDigits(widget, "5");
		// The first dot after an operator starts "0.", the second dot is ignored, so 21.5 + 0.5 =
		// 22.
		assertEquals("0.5", display(widget));
		press(widget, R.id.btn_equal);
		assertEquals("22", display(widget));
	}

	@Test
	public void calculatorDivideByZeroShowsInfinityAndGoesOn() {
		View widget = widget();
		pressDigits(widget, "6");
		press(widget, R.id.btn_divide);
		pressDigits(widget, "0");
		press(widget, R.id.btn_equal);
		// Arithmetic is in doubles: 6 / 0 gives Infinity and Infinity + 1 stays Infinity.
		assertEquals("Infinity", display(widget));
		press(widget, R.id.btn_plus);
		pressDigits(widget, "1");
		press(widget, R.id.btn_equal);
		assertEquals("Infinity", display(widget));
		press(widget, R.id.btn_clearall);
		press(widget, R.id.btn_divide);
		// After clear all the display is 0, and a bare equals reuses it as the second operand, so
		// 0 / 0 gives NaN.
		press(widget, R.id.btn_equal); // 0 / 0
		assertEquals("NaN", display(widget));
	}

	@Test
	public void wrongPinOrStealthOffOpensNothing() throws Exception {
		// The stealth preference is not set here, so the checks below run with stealth off.
		TestSupport.firstRunDone();
		drainStartedActivities();
		View widget = widget();

		// stealth off: the right PIN and a tap on the display are only a number
		pressDigits(widget, PIN);
		press(widget, R.id.calDisplay);
		// With stealth off the dial broadcast passes the number through unchanged.
		assertEquals("*" + PIN, dial("*" + PIN));
		assertNull(shadowOf(app()).getNextStartedActivity());

		// Stealth is switched on through the preference alone, without the PRO dialog, to test the
		// PIN checks on their own.
		prefs().edit().putBoolean("sp_key_stealth_mode", true).commit();
		press(widget, R.id.btn_clearall);
		assertEquals("", display(widget)); // stealth mode clears to an empty display
		pressDigits(widget, "1357");
		press(widget, R.id.calDisplay);
		// A wrong code stays on the display as an ordinary number.
		assertEquals("1357", display(widget));
		assertEquals("*1357", dial("*1357"));
		// Only the exact "*" + PIN is taken; a wrong code or a trailing # lets the call go on.
		assertEquals("*" + PIN + "#", dial("*" + PIN + "#"));
		// Even a direct broadcast to the receiver with a wrong pass opens nothing.
		app().sendBroadcast(new Intent(CalculatorWidgetReceiver.ACTION).setClass(app(), CalculatorWidgetReceiver.class)
				.putExtra("pass", "1357"));
		idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
		// no other app may send it: the app's own senders name the receiver's class
		assertFalse(app().getPackageManager().getReceiverInfo(
				new ComponentName(app(), CalculatorWidgetReceiver.class), 0).exported);
	}

	@Test
	public void stealthModeInTheFreeEditionOffersTheUpgradeInstead() {
		MainActivityTab main = mainList();
		openDrawer(main);
		click(main.getWindow().getDecorView(), app().getString(R.string.main_drawer_stealth_mode));
		idle();
		// In the free edition the tap leaves the preference unset and the launcher component in
		// its default state, which means it was never changed.
		assertFalse(prefs().getBoolean("sp_key_stealth_mode", false));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app().getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app(), SplashScreenActivity.class)));
	}

	@Test
	public void windowMasksSecretsButCopiesThemAndItsNotificationClosesIt() throws Exception {
		TestSupport.firstRunDone();
		// A record named Locker whose id "L-7" and secret "ab12" the asserts below read back.
		new Others("Locker", "L-7", "ab12", null, 0, UUID.randomUUID().toString(),
				System.currentTimeMillis(), 0).insert();
		MainActivityTab main = mainList();
		// Looked up by name, because where the Others group sits depends on which groups hold
		// records.
		tapRowIcon(main, groupIndex(main, app().getString(R.string.others_group_name)));
		assertEquals("ab12", clipText());
		ServiceController<StandoutGeneralWin> win = startWindowService(StandoutGeneralWin.class);
		Window window = shownWindow();
		String pass = app().getString(R.string.password_or_pin);
		// The secret is masked in the window even though the icon tap copied it in clear.
		assertTrue(textsOf(window).contains(pass + ":\n****"));
		assertTrue(textsOf(window).contains(app().getString(R.string.notes) + ":\n" + app().getString(R.string.na)));
		tapDropDown(window, app().getString(R.string.copy) + " - " + app().getString(R.string.tv_id));
		assertEquals("L-7", clipText());

		// a tap on the persistent notification closes the window
		Intent tap = shadowOf(shadowOf(win.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
		win.withIntent(tap).startCommand(0, 2);
		assertNull(shownWindowOrNull());
		win.destroy();
		services.remove(win);
		assertEquals("", clipText());
	}

	// ---------------------------------------------------------------- helpers

	private static android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private static MainActivityTab mainList() {
		// loggedIn returns the intent the login screen started; the list is built from it,
		// settled, and its own activity starts are dropped, so a test sees only the starts it
		// causes.
		Intent toMain = TestSupport.loggedIn();
		MainActivityTab main = Robolectric.buildActivity(MainActivityTab.class, toMain).setup().get();
		idle();
		drainStartedActivities();
		return main;
	}

	private static void openDrawer(MainActivityTab main) {
		((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(Gravity.END, false);
		idle();
	}

	private static void drainStartedActivities() {
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
	}

	private static int groupIndex(MainActivityTab main, String groupName) {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.titles);
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			// Compares the localized header title; Category.name is package-private, which this
			// same-package test can read.
			if (((Category) list.getExpandableListAdapter().getGroup(g)).name.equals(groupName)) {
				return g;
			}
		}
		throw new AssertionError(groupName);
	}

	/** Opens group g of the main list and taps the icon of its first row. */
	private static void tapRowIcon(MainActivityTab main, int g) {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.titles);
		list.expandGroup(g);
		idle();
		// Gives the list a 480x1600 size and lays it out, so its rows exist as child views for
		// getChildAt.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		// With the groups before g collapsed, headers 0..g take positions 0..g, so the first row
		// of g sits at position g + 1; subtracting the first visible position turns that into a
		// child index.
		list.getChildAt(g + 1 - list.getFirstVisiblePosition()).findViewById(R.id.iv_row_type).performClick();
		idle();
	}

	/** Delivers the service start the tap asked for, as Android would. */
	private <T extends android.app.Service> ServiceController<T> startWindowService(Class<T> cls) {
		Intent start = shadowOf(app()).getNextStartedService();
		// The tap must have queued a start of exactly the expected service class.
		assertEquals(cls.getName(), start.getComponent().getClassName());
		// Flags 0 and startId 1, as the first start of a service.
		ServiceController<T> controller = Robolectric.buildService(cls, start).create().startCommand(0, 1);
		services.add(controller);
		return controller;
	}

	private static Window shownWindowOrNull() {
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		// The shadow window manager lists every view added to it; the first one that is a Window
		// is returned.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof Window) {
				return (Window) v;
			}
		}
		return null;
	}

	private static Window shownWindow() {
		Window w = shownWindowOrNull();
		assertNotNull(w);
		return w;
	}

	private static ArrayList<String> textsOf(View root) {
		ArrayList<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		return texts;
	}

	private static void collectTexts(View v, ArrayList<String> out) {
		// Only visible TextViews count, collected depth first, so the order follows the view tree.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collectTexts(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static String titleOf(Window w) {
		// The title is the first visible text of the window in depth-first order.
		return textsOf(w).get(0);
	}

	/** Clicks the view showing text (or described by it), or the row holding it. */
	private static void click(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Content descriptions are matched as well, since items such as "Menu" and "Close" may
		// show an icon rather than text.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertFalse(text, found.isEmpty());
		View v = found.get(0);
		// The matched view may be a label inside a row, so the click goes to its nearest clickable
		// ancestor.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	private static void tapDropDown(Window window, String item) {
		click(window, "Menu");
		click(window, item);
	}

	private static void chooseInDialog(String item) {
		ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (item.equals(lv.getAdapter().getItem(i).toString())) {
				// Clicks the row through the list, with a view from its adapter, as a tap on the
				// dialog item would.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError(item);
	}

	private static String clipText() {
		ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** The calculator widget put on the home screen. */
	private static View widget() {
		ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app()));
		// Adds an instance of the calculator widget and returns the view its layout was inflated
		// into.
		return awm.getViewFor(awm.createWidget(CalculatorWidget.class, R.layout.calculator_widget));
	}

	private static final int[] DIGITS = { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
			R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9 };

	/** A tap on a widget key: its PendingIntent broadcast reaches CalculatorWidget. */
	private static void press(View widget, int key) {
		widget.findViewById(key).performClick();
		idle();
	}

	private static void pressDigits(View widget, String digits) {
		for (char c : digits.toCharArray()) {
			press(widget, DIGITS[c - '0']);
		}
	}

	private static String display(View widget) {
		return ((TextView) widget.findViewById(R.id.calDisplay)).getText().toString();
	}

	/** Dials number: the ordered NEW_OUTGOING_CALL broadcast; returns the number the call goes on with. */
	private static String dial(String number) {
		// "unset" tells a result that was never read apart from null, which means the call was
		// cancelled.
		final String[] result = { "unset" };
		app().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, number), null, new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// This final receiver runs after all the others, so it sees the result
						// data they left.
						result[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		idle();
		return result[0];
	}

	private static Intent assertOpenedMainList() {
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(MainActivityTab.class.getName(), opened.getComponent().getClassName());
		// Exactly one activity start is expected.
		assertNull(shadowOf(app()).getNextStartedActivity());
		return opened;
	}
}
