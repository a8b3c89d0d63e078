/*
 * Drives the app's start-up jobs screen by screen through Robolectric activity controllers and
 * checks what lands in preferences, the system row and the database. Before each test, AsyncTasks
 * are made to run inline on the calling thread, so work started by a click is done before the next
 * assertion. The next() helper consumes the latest started intent, checks its target class and
 * starts it, which chains splash, login, PIN setup, recovery setup and the main list. The tests
 * share state: default preferences, the DbAdapter singleton, app().mLastPause and the static
 * Constants.VER. The one test that changes Constants.VER sets it back in a finally block.
 */
package com.obbemex.passwalletfree;

import static com.obbemex.passwalletfree.TestSupport.ANSWER;
import static com.obbemex.passwalletfree.TestSupport.PIN;
import static com.obbemex.passwalletfree.TestSupport.app;
import static com.obbemex.passwalletfree.TestSupport.firstRunDone;
import static com.obbemex.passwalletfree.TestSupport.idle;
import static com.obbemex.passwalletfree.TestSupport.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.Model;
import com.obbemex.model.SystemObject;
import com.obbemex.passwalletfree.pininput.PasswordDialog;
import com.obbemex.settings.Constants;
import com.obbemex.ui.utils.MyDateFormat;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Start, first run, login, recovery, trial expiry and auto-logout, run as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSupport.MountedApp.class)
public class StartJobsTest {

	@Before
	public void freshStart() {
		TestSupport.freshDatabase();
		// With Runnable::run as the executor, background work finishes inside the call that starts
		// it. Without it, assertions could run before the database writes.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private static SystemObject systemRow() {
		return DbAdapter.getSingleInstance().getSystemObject();
	}

	/** The activity from started last (checked to be of class cls), started in its turn. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the intent, so each started screen can be taken only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return TestSupport.start(cls, intent);
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	@Test
	public void splashHandsOverToLoginAfterLanguageFoldersAndDatabase() {
		long created = SystemClock.uptimeMillis();
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// Idles to 699 ms after the moment taken before setup(). If setup took 20 ms, this idles
		// 679 ms. Nothing may be started yet; the extra 1 ms below reaches 700 ms, where the
		// hand-over must appear.
		ShadowLooper.idleMainLooper(created + 699 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		next(splash.get(), LoginActivity.class);
		assertTrue(splash.get().isFinishing());

		// The splash stores language "0" and makes these four folders under the external storage's
		// PasswordWallet folder.
		assertEquals("0", prefs().getString("sp_key_language", null));
		File wallet = new File(Environment.getExternalStorageDirectory(), "PasswordWallet");
		for (String folder : new String[] { "favicons", "backup", "imports", "exports" }) {
			assertTrue(folder, new File(wallet, folder).isDirectory());
		}
		assertTrue(MyApplicationMain.getWritableDatabase().isOpen());
		assertEquals(0, DbAdapter.getSingleInstance().fetchNonDeletedCountByType(Model.TYPE.WEBSITE));
	}

	@Test
	public void firstRunLicencePinTwiceSecretAnswerThenMainList() throws Exception {
		LoginActivity declined = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Declining the licence finishes the login screen without starting anything.
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(declined.isFinishing());
		assertNull(shadowOf(declined).getNextStartedActivity());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Accepting the licence stores key_eula and moves on to setting a PIN.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(prefs().getBoolean("key_eula", false));

		ActivityController<ChangePassActivity> change = next(login, ChangePassActivity.class);
		typePin(root(change.get()), PIN);
		// After the first entry the instruction asks for the PIN again; the second entry confirms
		// it.
		assertEquals(app().getString(R.string.msg_re_enter_pin),
				((TextView) change.get().findViewById(R.id.tvInstruct)).getText().toString());
		typePin(root(change.get()), PIN);
		// Pausing the screen, as happens when the next one comes forward, before the next started
		// screen is taken.
		change.pause();

		ActivityController<RecoverSetup> setup = next(change.get(), RecoverSetup.class);
		String question = app().getResources().getStringArray(R.array.hint_question_list)[0];
		assertEquals(question, ((TextView) setup.get().findViewById(R.id.spinner_secret_ques)).getText().toString());
		((EditText) setup.get().findViewById(R.id.et_secret_answer)).setText(ANSWER);
		setup.get().findViewById(R.id.save_and_continus).performClick();
		idle();
		setup.pause();

		SystemObject row = systemRow();
		assertEquals(PIN, row.getPass());
		assertEquals(question, row.getHintQuestion());
		assertEquals(ANSWER, row.getHintAns());
		// Trial dates are stored as text in this pattern, so they are parsed back to compare
		// times.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long start = format.parse(row.getTrialStartDate()).getTime();
		long end = format.parse(row.getTrialEndDate()).getTime();
		// The trial must start within a minute of now.
		assertTrue(Math.abs(System.currentTimeMillis() - start) < 60000);
		// Rounding the span to whole days absorbs a daylight-saving hour: 29 days 23 hours is
		// 29.96, which rounds to 30.
		assertEquals(30, Math.round((end - start) / 86400000.0));
		// Finishing setup leaves exactly one non-deleted sample item of each of these three types.
		assertEquals(1, DbAdapter.getSingleInstance().fetchNonDeletedCountByType(Model.TYPE.WEBSITE));
		assertEquals(1, DbAdapter.getSingleInstance().fetchNonDeletedCountByType(Model.TYPE.CREDIT_CARD));
		assertEquals(1, DbAdapter.getSingleInstance().fetchNonDeletedCountByType(Model.TYPE.BANK_ACCOUNT));
		assertTrue(prefs().getBoolean("key_login_screen", false));

		ActivityController<MainActivityTab> main = next(setup.get(), MainActivityTab.class);
		assertFalse(main.get().isFinishing());
	}

	@Test
	public void wrongPinsCountedRecoverLinkAfterFifthThenRightPinOpensMainList() {
		firstRunDone();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View link = login.findViewById(R.id.master_key_recover_link);
		// For each of five wrong PINs: the recover link is still hidden beforehand, a toast
		// follows and the field is cleared. Only after the fifth does the link show.
		for (int attempt = 1; attempt <= 5; attempt++) {
			assertEquals(View.INVISIBLE, link.getVisibility());
			typePin(root(login), "1357");
			assertEquals(app().getString(R.string.toast_wrong_marster_key_entered), ShadowToast.getTextOfLatestToast());
			assertEquals("", ((TextView) login.findViewById(R.id.password)).getText().toString());
		}
		assertEquals(View.VISIBLE, link.getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());

		typePin(root(login), PIN);
		next(login, MainActivityTab.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void recoveryShowsMasterKeyForTheRightAnswerOnly() {
		firstRunDone();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// Five wrong PINs are needed before the recover link can be clicked.
		for (int attempt = 1; attempt <= 5; attempt++) {
			typePin(root(login.get()), "1111");
		}
		login.get().findViewById(R.id.master_key_recover_link).performClick();
		login.pause();

		MasterKeyRecovery recovery = next(login.get(), MasterKeyRecovery.class).get();
		assertEquals(systemRow().getHintQuestion(),
				((TextView) recovery.findViewById(R.id.spinner_secret_ques_2)).getText().toString());
		EditText answer = recovery.findViewById(R.id.et_secret_answer_2);
		// A wrong answer gives only a toast; no dialog with the key is shown.
		answer.setText("Max");
		recovery.findViewById(R.id.save_and_continus_2).performClick();
		idle();
		assertEquals(app().getString(R.string.incorrect_hint_answer), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// The upper-cased answer is accepted, so the answer check ignores case.
		answer.setText(ANSWER.toUpperCase());
		recovery.findViewById(R.id.save_and_continus_2).performClick();
		idle();
		AlertDialog shown = latestDialog();
		// The dialog's message ends with the stored PIN; its OK button leads back to login.
		assertTrue(((TextView) shown.findViewById(android.R.id.message)).getText().toString().endsWith(PIN));
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		next(recovery, LoginActivity.class);
	}

	@Test
	public void pastTrialEndShowsTrialExpiredWhoseButtonOpensTheStorePage() {
		firstRunDone();
		SystemObject row = systemRow();
		// Putting the whole trial in the past makes the login screen send the user to
		// TrialExpired.
		row.setTrialStartDate("2020/01/01 09:00:00");
		row.setTrialEndDate("2020/01/31 09:00:00");
		row.update();
		app().mLastPause = 0; // a later day: the app starts in a new process

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no button_ok, the keypad layout was never shown; the login screen finishes and
		// TrialExpired starts.
		assertNull(login.findViewById(R.id.button_ok));
		assertTrue(login.isFinishing());
		TrialExpired expired = next(login, TrialExpired.class).get();
		assertFalse(expired.isFinishing());

		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(expired).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The positive button opens this store page through a market: VIEW intent.
		assertEquals("market://details?id=com.obbemex.passwordlockerpro", store.getDataString());
	}

	@Test
	public void screenResumedAfterTheTimeoutGoesBackToLogin() {
		Intent toMain = TestSupport.loggedIn();
		ActivityController<MainActivityTab> main = TestSupport.start(MainActivityTab.class, toMain);
		// Clears the intents queued while reaching the main list, so only the one caused by
		// resuming is checked.
		TestSupport.forgetStartedActivities();
		main.pause().stop();
		app().mLastPause -= 6000; // six seconds away; the timeout is five
		main.restart().resume();
		next(main.get(), LoginActivity.class);
		assertTrue(main.get().isFinishing());
	}

	// ---- the branches these jobs rest on ----

	private static boolean startedLogin(Activity from) {
		// Consumes every queued intent and reports whether any targets LoginActivity. Because it
		// empties the queue, a later call sees only intents started after this one.
		boolean login = false;
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
			login |= LoginActivity.class.getName().equals(intent.getComponent().getClassName());
		}
		return login;
	}

	@Test
	public void splashLeftBeforeHandOverStartsNothing() {
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// Leaving during the 700 ms delay means that, even a full second later, no hand-over
		// happens.
		splash.get().onBackPressed();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void keypadRefusesShortAndLongPinsAndRestartsOnAMismatch() {
		firstRunDone();
		ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
		View keys = root(change);
		TextView display = change.findViewById(R.id.password);
		TextView instruction = change.findViewById(R.id.tvInstruct);

		// Three digits are refused with the minimum-digits toast, and the screen still asks for
		// the first entry.
		typePin(keys, "123");
		assertEquals(app().getString(R.string.msg_min_digits), ShadowToast.getTextOfLatestToast());
		assertEquals(app().getString(R.string.msg_enter_pin), instruction.getText().toString());
		// Three presses of back erase the three digits, leaving an empty display.
		for (int i = 0; i < 3; i++) {
			change.findViewById(R.id.button_back).performClick();
		}
		assertEquals("", display.getText().toString());
		// Thirteen presses leave twelve digits on the display, so input stops at twelve.
		for (int i = 0; i < 13; i++) {
			change.findViewById(R.id.button_one).performClick();
		}
		assertEquals("111111111111", display.getText().toString());

		// The twelve ones go in as the first entry and 2222 as the second. The mismatch shows
		// err_wrong_password, goes back to the first prompt and keeps the stored PIN.
		typePin(keys, "");
		typePin(keys, "2222");
		assertEquals(app().getString(R.string.err_wrong_password), ShadowToast.getTextOfLatestToast());
		assertEquals(app().getString(R.string.msg_enter_pin), instruction.getText().toString());
		assertEquals(PIN, systemRow().getPass());
		assertFalse(change.isFinishing());
	}

	@Test
	public void pinDialogKeepsItsDigitBoundsWhenRecreated() {
		firstRunDone();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		login.get().getSupportFragmentManager().beginTransaction()
				.add(PasswordDialog.newInstance(PasswordDialog.MODE.CHANGE_PASS, 6, 8), "bounds").commitNow();
		login.recreate();
		PasswordDialog dialog = (PasswordDialog) login.get().getSupportFragmentManager().findFragmentByTag("bounds");
		typePin(dialog.getView(), "12345");
		assertEquals(app().getString(R.string.msg_min_digits), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstRunNeedsAnAnswerAndTakesAnOwnQuestion() {
		prefs().edit().putBoolean("key_eula", true).commit();
		// mLastPause is set to now; in the timeout tests, a value six seconds old sends the screen
		// back to login.
		app().mLastPause = System.currentTimeMillis();
		RecoverSetup setup = TestSupport.start(RecoverSetup.class,
				new Intent(app(), RecoverSetup.class).putExtra("bundle_pass_key", PIN)).get();
		// Saving with no answer shows a dialog and stores nothing; the PIN stays null.
		setup.findViewById(R.id.save_and_continus).performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(systemRow().getPass());

		setup.findViewById(R.id.spinner_secret_ques).performClick();
		idle();
		android.widget.ListView questions = latestDialog().getListView();
		// Entry 5 of the question list is taken as the one that opens a dialog for writing an own
		// question and answer.
		questions.performItemClick(questions.getAdapter().getView(5, null, questions), 5, 5);
		idle();
		AlertDialog own = latestDialog();
		// Confirming the own-question dialog while it is blank brings up the
		// secret_question_is_required warning. Dismissing the warning makes the own-question
		// dialog the latest again.
		own.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog warning = latestDialog();
		assertEquals(app().getString(R.string.secret_question_is_required),
				((TextView) warning.findViewById(android.R.id.message)).getText().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		own = latestDialog();
		((EditText) own.findViewById(R.id.et_secret_question_inf)).setText("My first car?");
		((EditText) own.findViewById(R.id.et_secret_answer_inf)).setText("Mini");
		// A filled question and answer are stored as given, and setup goes on to the main list.
		own.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("My first car?", systemRow().getHintQuestion());
		assertEquals("Mini", systemRow().getHintAns());
		next(setup, MainActivityTab.class);
	}

	@Test
	public void trialCheckDoesNotStopAProEdition() {
		firstRunDone();
		SystemObject row = systemRow();
		row.setTrialStartDate("2020/01/01 09:00:00");
		row.setTrialEndDate("2020/01/31 09:00:00");
		row.update();
		// Constants.VER is static and shared by all tests, so the finally block sets it back to
		// TRIAL.
		Constants.VER = Constants.VERSION.PRO;
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			// In the PRO edition, the past trial is ignored: the keypad shows and nothing else
			// starts.
			assertNotNull(login.findViewById(R.id.button_ok));
			assertNull(shadowOf(login).getNextStartedActivity());
		} finally {
			Constants.VER = Constants.VERSION.TRIAL;
		}
	}

	@Test
	public void selfEraseWipesTheDataAtTheSetNumberOfAttempts() {
		firstRunDone();
		SystemObject row = systemRow();
		// Self-erase is turned on with a limit of three wrong tries.
		row.setIsSelfErase("1");
		row.setNumAttempt("3");
		row.update();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typePin(root(login), "1111");
		typePin(root(login), "1111");
		// Two wrong tries still leave the PIN in place.
		assertEquals(PIN, systemRow().getPass());
		// the app closed and opened again keeps the count of wrong tries
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typePin(root(login), "1111");

		// The third wrong try clears the PIN and the items, and resets key_login_screen.
		assertNull(systemRow().getPass());
		assertEquals(0, DbAdapter.getSingleInstance().fetchNonDeletedCountByType(Model.TYPE.WEBSITE));
		assertFalse(prefs().getBoolean("key_login_screen", false));
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(login.isFinishing());
	}

	@Test
	public void autoLogoutSparesAQuickReturnAndOnlyClosesInStealthMode() {
		ActivityController<MainActivityTab> main = TestSupport.start(MainActivityTab.class, TestSupport.loggedIn());
		// Drains the intents from starting the main list, so the next check sees only what
		// resuming starts.
		startedLogin(main.get());
		// A return within the timeout neither goes to login nor closes the screen.
		main.pause().stop().restart().resume();
		assertFalse(startedLogin(main.get()));
		assertFalse(main.get().isFinishing());

		// With stealth mode on, a return after the timeout closes the screen instead of showing
		// login.
		prefs().edit().putBoolean("sp_key_stealth_mode", true).commit();
		main.pause().stop();
		app().mLastPause -= 6000;
		main.restart().resume();
		assertFalse(startedLogin(main.get()));
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void languageFollowsTheStoredNumberAndFallsBackToEnglish() {
		prefs().edit().putBoolean("key_login_screen", true).putString("sp_key_language", "2").commit();
		app().setAppLanguage();
		// Stored language "2" gives Spanish.
		assertEquals("es", app().getResources().getConfiguration().locale.getLanguage());

		// dates shown with Brazilian Portuguese month names
		prefs().edit().putString("sp_key_language", "8").commit();
		app().setAppLanguage();
		Calendar december = MyDateFormat.convertYYYYMMDDToCalendar("20271215");
		// Month names must match a pt-BR SimpleDateFormat with the same dd-MMM-yyyy pattern.
		assertEquals(new SimpleDateFormat("dd-MMM-yyyy", new Locale("pt", "BR")).format(december.getTime()),
				MyDateFormat.calendarToStringFormater(december, app()));

		prefs().edit().putString("sp_key_language", "99").commit();
		app().setAppLanguage();
		// An unknown number such as "99" falls back to English and resets the stored value to "0".
		assertEquals("en", app().getResources().getConfiguration().locale.getLanguage());
		assertEquals("0", prefs().getString("sp_key_language", null));
	}
}
