package com.obbemex.passwalletfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import com.obbemex.database.DbAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared test helper: brings the app, through its own screens, to the state "first run done with a
 * known PIN" (firstRunDone) or "logged in" (loggedIn).
 */
public final class TestSupport {

	public static final String PIN = "2468";
	public static final String ANSWER = "Rex";

	private static final int[] DIGIT_KEYS = { R.id.button_zero, R.id.button_one, R.id.button_two,
			R.id.button_three, R.id.button_four, R.id.button_five, R.id.button_six,
			R.id.button_seven, R.id.button_eight, R.id.button_nine };

	private TestSupport() {
	}

	/**
	 * MyApplicationMain on a device whose external storage is mounted (Robolectric reports it
	 * removed unless told). Use with {@code @Config(application = TestSupport.MountedApp.class)}.
	 */
	public static class MountedApp extends MyApplicationMain {
		@Override
		public void onCreate() {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// the favicon fetches (Constants.downloadFaviconUrl) go to the local icon server
			iconserver.FaviconServer.start();
			// each test's application opens a database of its own
			freshDatabase();
			super.onCreate();
		}
	}

	public static MyApplicationMain app() {
		return (MyApplicationMain) RuntimeEnvironment.getApplication();
	}

	/**
	 * Drops the DbAdapter singleton, which outlives a test and holds the database of the
	 * application it was first built in; the next getSingleInstance() opens this test's database.
	 */
	public static void freshDatabase() {
		try {
			Field single = DbAdapter.class.getDeclaredField("dbAdapter");
			single.setAccessible(true);
			single.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper for at least rounds x 25 ms of real time, and on while a list loader (the
	 * support library's AsyncTaskLoader pool) or the main looper still has work, up to ten seconds.
	 */
	public static void settle(int rounds) {
		ThreadPoolExecutor loaders;
		try {
			Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
			pool.setAccessible(true);
			loaders = (ThreadPoolExecutor) pool.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		for (int i = 0; i < rounds || (i < 400 && (loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty()
				|| !shadowOf(Looper.getMainLooper()).isIdle())); i++) {
			idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/**
	 * Starts an activity as ActivityController.setup() does, but the time the emulator takes to
	 * create it (class loading, inflation) is not counted as time away by the auto-logout timeout:
	 * the last pause moves forward by that time. A pause never recorded stays stale.
	 */
	public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		long before = System.currentTimeMillis();
		controller.create().start().postCreate(null);
		app().mLastPause += System.currentTimeMillis() - before;
		return controller.resume().visible();
	}

	/** Empties the queue of activities started so far. */
	public static void forgetStartedActivities() {
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
	}

	/** Types the digits of pin on the PIN keypad found under root, then presses OK. */
	public static void typePin(View root, String pin) {
		for (char c : pin.toCharArray()) {
			root.findViewById(DIGIT_KEYS[c - '0']).performClick();
		}
		root.findViewById(R.id.button_ok).performClick();
		idle();
	}

	/**
	 * First run done: licence accepted, then RecoverSetup as ChangePassActivity hands over to it
	 * (PIN set, first question, answer ANSWER), which stores the systems row with its trial dates,
	 * the sample records and key_login_screen.
	 */
	public static void firstRunDone() {
		freshDatabase();
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("key_eula", true).commit();
		// as ChangePassActivity.onPause leaves it just before RecoverSetup opens
		app().mLastPause = System.currentTimeMillis();
		ActivityController<RecoverSetup> setup = start(RecoverSetup.class,
				new Intent(app(), RecoverSetup.class).putExtra("bundle_pass_key", PIN));
		((EditText) setup.get().findViewById(R.id.et_secret_answer)).setText(ANSWER);
		setup.get().findViewById(R.id.save_and_continus).performClick();
		idle();
		setup.pause().stop().destroy();
		forgetStartedActivities();
	}

	/**
	 * Logged in: first run done, then PIN typed on the login screen. Returns the intent the login
	 * screen started (MainActivityTab); leaving the login screen has recorded the pause time.
	 */
	public static Intent loggedIn() {
		firstRunDone();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		typePin(login.get().getWindow().getDecorView(), PIN);
		login.pause().stop().destroy();
		return shadowOf(login.get()).getNextStartedActivity();
	}
}
