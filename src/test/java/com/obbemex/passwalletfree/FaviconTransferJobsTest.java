/*
 * Exercises two jobs with the whole app running under Robolectric. One fetches site icons when the
 * main list closes; the other carries a trial edition's records into a pro install during its
 * first setup. AsyncTasks run inline and the favicon service is run by hand, so a test sees icon
 * files and row icons right after a close. The transfer tests build their state in order:
 * trialWithBackup writes the trial backup, proInstalled replaces the database and preferences
 * while keeping the same storage, and firstSetup or transferScreen runs the pro edition's setup
 * with a chosen PIN. Constants.VER is a static shared across tests, switched to PRO by several of
 * them and set back after each.
 */
package com.obbemex.passwalletfree;

import static com.obbemex.passwalletfree.TestSupport.PIN;
import static com.obbemex.passwalletfree.TestSupport.app;
import static com.obbemex.passwalletfree.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbemex.database.DatabaseHelper;
import com.obbemex.database.DbAdapter;
import com.obbemex.model.DBObject;
import com.obbemex.model.Membership;
import com.obbemex.model.Website;
import com.obbemex.passwalletfree.backup.BackupUtils;
import com.obbemex.settings.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Favicons and the trial-to-pro transfer used as a user would, then their branches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSupport.MountedApp.class)
public class FaviconTransferJobsTest {

	/**
	 * Differs from TestSupport.PIN, which the trial is set up with, so a pro setup using this PIN
	 * has to ask for the trial's PIN.
	 */
	private static final String TRIAL_PIN = "1357";

	@Before
	public void setUp() {
		// AsyncTasks run on the calling thread at once. The trial backup and its done marker are
		// removed so each test starts without them, and the database folder is created so backups
		// can be written into it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new File(BackupUtils.DB_PATH).mkdirs();
		new File(BackupUtils.DB_TRIAL_PATH).delete();
		new File(BackupUtils.DB_TRIAL_DONE_PATH).delete();
	}

	@After
	public void freeAgain() {
		// Tests switch to the pro edition through this static, so it is set back here for the next
		// test.
		Constants.VER = Constants.VERSION.TRIAL;
	}

	// ---- helpers ----

	private static void settle() {
		TestSupport.settle(10);
	}

	private static File favicon(String host) {
		return new File(Environment.getExternalStorageDirectory(), "PasswordWallet/favicons/" + host + ".png");
	}

	/** Closes the main list, then runs the service it started as the system would. */
	private static void closeList(ActivityController<MainActivityTab> main) {
		// Destroying the main list is what starts DownloadFaviconService. Robolectric only records
		// a started service, so the test builds the service from that intent and handles it itself
		// before settling.
		main.pause().stop().destroy();
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(DownloadFaviconService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(DownloadFaviconService.class, service).create().handleIntent();
		settle();
	}

	/** Opens the main list again and returns the row icon of the sample web login. */
	private static Bitmap sampleRowIcon() {
		return rowIcon("Sample Web Login");
	}

	/** Opens the main list again and returns the row icon of the named web login. */
	private static Bitmap rowIcon(String webLogin) {
		TestSupport.forgetStartedActivities();
		ActivityController<MainActivityTab> main = TestSupport.start(MainActivityTab.class,
				new Intent(app(), MainActivityTab.class));
		settle();
		ExpandableListView list = ((MainActivityTab.TitlesFragment) main.get().getSupportFragmentManager()
				.findFragmentById(R.id.titles)).expListView;
		// Only the first group is expanded. A ListView creates its child rows during layout, so
		// the list is measured and laid out at 480 by 4000 pixels before its rows are searched by
		// name.
		list.expandGroup(0);
		settle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = row.findViewById(R.id.tv_item_name);
			if (name != null && webLogin.equals(name.getText().toString())) {
				return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_row_type_s)).getDrawable()).getBitmap();
			}
		}
		throw new AssertionError("no row " + webLogin);
	}

	private static int centre(Bitmap bitmap) {
		// The centre pixel serves as a fingerprint to tell one icon bitmap apart from another and
		// from the default icon.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** The free edition in use with its PIN, one own record, and its list closed once. */
	private static void trialWithBackup() {
		// Closing the list in the trial edition must leave a trial backup behind, which the
		// transfer tests later find.
		Intent toMain = TestSupport.loggedIn();
		new Website("Trial Site", "me", "secret", "trial.example.org", "", UUID.randomUUID().toString(), 0,
				System.currentTimeMillis(), 0).insert();
		closeList(TestSupport.start(MainActivityTab.class, toMain));
		assertTrue(BackupUtils.isTrialBackupExist());
	}

	/** The pro edition installed beside it: own database and preferences, the same storage. */
	private static void proInstalled() {
		// Closes and deletes the database, creates a fresh one and clears the preferences except
		// key_eula. Files on external storage, the trial backup among them, are left in place.
		MyApplicationMain.close();
		app().deleteDatabase(DatabaseHelper.DATABASE_NAME);
		TestSupport.freshDatabase();
		PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().putBoolean("key_eula", true).commit();
		Constants.VER = Constants.VERSION.PRO;
	}

	/** The pro edition's first setup with this PIN, up to the screen RecoverSetup opens. */
	private static Intent firstSetup(String pin) {
		app().mLastPause = System.currentTimeMillis();
		ActivityController<RecoverSetup> setup = TestSupport.start(RecoverSetup.class,
				new Intent(app(), RecoverSetup.class).putExtra("bundle_pass_key", pin));
		((EditText) setup.get().findViewById(R.id.et_secret_answer)).setText(TestSupport.ANSWER);
		// Saving the secret answer ends the setup. The screen it would open next is returned as an
		// intent, and the setup activity is destroyed.
		setup.get().findViewById(R.id.save_and_continus).performClick();
		idle();
		Intent next = shadowOf(setup.get()).getNextStartedActivity();
		setup.pause().stop().destroy();
		return next;
	}

	private static TransferBackup transferScreen(String pin) {
		Intent next = firstSetup(pin);
		// When a trial backup exists, setup goes on to TransferBackup instead of straight to the
		// list.
		assertEquals(TransferBackup.class.getName(), next.getComponent().getClassName());
		return TestSupport.start(TransferBackup.class, next).get();
	}

	private static Dialog dialog(int message) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(app().getString(message), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
		return d;
	}

	/** TransferBackup's own dialog is an AppCompat one, the shared DialogHelper's a platform one. */
	private static void press(Dialog d, int button) {
		(d instanceof AlertDialog ? ((AlertDialog) d).getButton(button)
				: ((android.app.AlertDialog) d).getButton(button)).performClick();
		settle();
	}

	private static void typeInPinDialog(Activity a, String pin) {
		DialogFragment pass = (DialogFragment) ((TransferBackup) a).getSupportFragmentManager()
				.findFragmentByTag("pass_dialog");
		// The PIN dialog is found by its fragment tag "pass_dialog", and the test fails if
		// TransferBackup has not shown it.
		assertNotNull(pass);
		TestSupport.typePin(pass.getDialog().getWindow().getDecorView(), pin);
		settle();
	}

	private static void assertMainListOpened(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivityTab.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	private static List<String> webLogins() {
		List<String> names = new ArrayList<String>();
		// Collects the names of all stored web logins, used to check whether "Trial Site" was
		// carried over.
		for (DBObject o : DbAdapter.getSingleInstance().getWebsites()) {
			names.add(o.getName());
		}
		return names;
	}

	// ---- the jobs ----

	@Test
	public void closingTheListFetchesEachSitesIconAndTheRowShowsIt() {
		Intent toMain = TestSupport.loggedIn();
		new Membership("Book Club", "A Reader", "M-1", "https://club.example.net/join", "reader", null, "pw", "",
				"", 0, UUID.randomUUID().toString(), System.currentTimeMillis(), 0, 0).insert();
		new Website("Garden", "me", "pw", "https://garden.example.org/login", "", UUID.randomUUID().toString(), 0,
				System.currentTimeMillis(), 0).insert();
		closeList(TestSupport.start(MainActivityTab.class, toMain));

		assertTrue(favicon("www.example.com").isFile()); // the sample web login's site
		assertTrue(favicon("club.example.net").isFile());
		// The two sites' icons have different centre pixels, so the downloads are distinct images
		// and not one file copied twice.
		int stored = centre(BitmapFactory.decodeFile(favicon("www.example.com").getPath()));
		assertNotEquals(stored, centre(BitmapFactory.decodeFile(favicon("club.example.net").getPath())));

		Bitmap shown = sampleRowIcon();
		// The row shows the stored icon at 48 pixels wide, keeping its centre colour.
		assertEquals(48, shown.getWidth());
		assertEquals(stored, centre(shown));
		// a site saved with a path shows the icon stored under its host
		assertEquals(centre(BitmapFactory.decodeFile(favicon("garden.example.org").getPath())), centre(rowIcon("Garden")));
	}

	@Test
	public void aProFirstSetupRecoversTheTrialsRecordsThenOpensTheList() {
		trialWithBackup();
		proInstalled();
		TransferBackup transfer = transferScreen(PIN);

		// Accepting restores the trial records. The success toast shows, the list opens, the
		// trial's web login is present, and the backup file gives way to the done marker.
		press(dialog(R.string.trial_data_exists_msg), DialogInterface.BUTTON_POSITIVE);

		assertEquals(app().getString(R.string.sp_data_restored_successfully), ShadowToast.getTextOfLatestToast());
		assertMainListOpened(transfer);
		assertTrue(webLogins().contains("Trial Site"));
		assertFalse(BackupUtils.isTrialBackupExist());
		assertTrue(new File(BackupUtils.DB_TRIAL_DONE_PATH).isFile());
	}

	// ---- the branches they rest on ----

	@Test
	public void anUnreachableIconServerLeavesTheDefaultIconAndTheNextCloseFetchesIt() throws Exception {
		Intent toMain = TestSupport.loggedIn();
		// The proxy port is set to that of a socket opened and closed at once, so icon requests
		// find nothing listening there; the old value is restored in finally.
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			closeList(TestSupport.start(MainActivityTab.class, toMain));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// No icon file is written and the row keeps the default icon. A later close of a new list
		// does fetch the icon, so a failed fetch leaves nothing that stops a retry.
		assertFalse(favicon("www.example.com").exists());
		Bitmap shown = sampleRowIcon();
		Bitmap def = BitmapFactory.decodeResource(app().getResources(), R.drawable.web_icon_def);
		assertEquals(centre(def), centre(shown));

		closeList(Robolectric.buildActivity(MainActivityTab.class).setup());
		assertTrue(favicon("www.example.com").isFile());
	}

	@Test
	public void aTrialPinOtherThanTheNewOneIsAskedForAndAWrongOneAskedAgain() {
		trialWithBackup(); // PIN
		proInstalled();
		// The new PIN differs from the trial's, so after the transfer is accepted the app reports
		// a key mismatch and asks for the trial PIN. "9999" restores nothing and brings the same
		// notice back.
		TransferBackup transfer = transferScreen(TRIAL_PIN);
		press(dialog(R.string.trial_data_exists_msg), DialogInterface.BUTTON_POSITIVE);

		press(dialog(R.string.not_match_trial_master_key_msg), DialogInterface.BUTTON_POSITIVE);
		typeInPinDialog(transfer, "9999");
		assertFalse(webLogins().contains("Trial Site"));
		press(dialog(R.string.not_match_trial_master_key_msg), DialogInterface.BUTTON_POSITIVE);
		typeInPinDialog(transfer, PIN);

		assertMainListOpened(transfer);
		assertTrue(webLogins().contains("Trial Site"));
		assertEquals(PIN, DbAdapter.getSingleInstance().getSystemObject().getPass()); // the trial's row came along
	}

	@Test
	public void startingNewKeepsTheTrialBackupAndOnlyTheNewRecords() {
		trialWithBackup();
		proInstalled();
		TransferBackup transfer = transferScreen(PIN);
		// Declining opens the list with only the new records and leaves the trial backup on
		// storage.
		press(dialog(R.string.trial_data_exists_msg), DialogInterface.BUTTON_NEGATIVE);

		assertMainListOpened(transfer);
		assertFalse(webLogins().contains("Trial Site"));
		assertTrue(BackupUtils.isTrialBackupExist());
	}

	@Test
	public void aProEditionWritesNoTrialBackupAndWithoutOneSetupGoesStraightToTheList() {
		// In the pro edition, closing the list writes no trial backup. With none present,
		// firstSetup's next screen is the main list rather than TransferBackup.
		Constants.VER = Constants.VERSION.PRO;
		closeList(TestSupport.start(MainActivityTab.class, TestSupport.loggedIn()));
		assertFalse(BackupUtils.isTrialBackupExist());

		proInstalled();
		assertEquals(MainActivityTab.class.getName(), firstSetup(PIN).getComponent().getClassName());
	}
}
