/*
 * Drives the pro edition through Robolectric the way a user would, with AsyncTasks run inline and
 * the cloud stores kept in a per-test temporary folder. setUp points the cloud stub at that folder
 * and registers a Google account. backToTheLiteEdition resets the static edition flags so they do
 * not leak into other tests. The helpers sign in through the real cloud settings screen and run
 * the sync adapter directly. They also read and rewrite the remote database as JSON, and imitate a
 * second install by wiping the tables, systems row, preferences and sync marker. Each test then
 * checks the list, the local database and the remote copy.
 */
package com.obbemex.cloud;

import static com.obbemex.passwalletfree.TestSupport.PIN;
import static com.obbemex.passwalletfree.TestSupport.app;
import static com.obbemex.passwalletfree.TestSupport.idle;
import static com.obbemex.passwalletfree.TestSupport.loggedIn;
import static com.obbemex.passwalletfree.TestSupport.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.client2.android.AuthActivity;
import com.obbemex.cloud.activity.CloudSettingActivity;
import com.obbemex.cloud.googledrive.GDriveAuthenticationActivity;
import com.obbemex.cloud.iabstract.AbstractCloud;
import com.obbemex.cloud.iabstract.AbstractCloudEngine;
import com.obbemex.cloud.sync.CloudSyncAdapter;
import com.obbemex.cloud.sync.SyncConstants;
import com.obbemex.database.DbAdapter;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.model.DBObject;
import com.obbemex.model.DataObject;
import com.obbemex.model.Website;
import com.obbemex.passwalletfree.MainActivityTab;
import com.obbemex.passwalletfree.R;
import com.obbemex.passwalletfree.TestSupport;
import com.obbemex.passwalletfree.pininput.AutoLogout;
import com.obbemex.settings.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Cloud sync in the pro edition: sign in to each cloud, a second install recovers the first one's
 * records through the cloud, a sync merges a change made on each side. The cloud stores are kept
 * in a fresh folder per test (system property cloudstub.dir).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudSyncTest.ProApp.class)
public class CloudSyncTest {

	/**
	 * The only Google account the shadowed AccountManager knows; the Drive account picker is
	 * answered with it.
	 */
	private static final String GOOGLE_ACCOUNT = "someone@example.com";
	/**
	 * The app's sync account. Sync requests and the syncable state are read for this account and
	 * the content authority.
	 */
	private static final Account SYNC_ACCOUNT = new Account(SyncConstants.ACCOUNT_NAME, SyncConstants.ACCOUNT_TYPE);

	/** The app as the pro edition: set by this test code only. */
	public static class ProApp extends TestSupport.MountedApp {
		@Override
		public void onCreate() {
			// The edition is set before super.onCreate, so the app's start-up already runs as pro.
			Constants.VER = Constants.VERSION.PRO;
			super.onCreate();
			StoreManager.init(StoreManager.VERSION.PRO, StoreManager.STORE.PLAY);
		}
	}

	@Rule
	public TemporaryFolder store = new TemporaryFolder();

	@Before
	public void setUp() {
		// This is set before any cloud object is built, so each store in the test writes under the
		// fresh folder.
		System.setProperty("cloudstub.dir", store.getRoot().getPath());
		// AsyncTasks then run immediately on the calling thread, so a task started by a click has
		// finished by the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(AccountManager.get(app())).addAccount(new Account(GOOGLE_ACCOUNT, "com.google"));
	}

	@After
	public void backToTheLiteEdition() {
		// Constants.VER, StoreManager and AutoLogout hold static state that outlives the test, so
		// they are put back to the lite edition here.
		Constants.VER = Constants.VERSION.TRIAL;
		StoreManager.init(StoreManager.VERSION.LITE, StoreManager.STORE.PLAY);
		AutoLogout.setIsPro(false);
		System.clearProperty("cloudstub.dir");
	}

	// ---- sign-in, recovery and sync, run as a user would ----

	@Test
	public void fromTheMainListsCloudPromptSignInToDropboxThenToGoogleDrive() {
		MainActivityTab main = startMain().get();
		// The cloud prompt is the first support AlertDialog shown; get() fails the test if none
		// was shown.
		android.support.v7.app.AlertDialog prompt = (android.support.v7.app.AlertDialog) ShadowDialog.getShownDialogs()
				.stream().filter(d -> d instanceof android.support.v7.app.AlertDialog).findFirst().get();
		assertEquals(app().getString(R.string.cloud_setup),
				((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The prompt's positive button started the cloud settings screen, which is launched here
		// from the intent the main list recorded.
		ActivityController<CloudSettingActivity> screen = TestSupport.start(CloudSettingActivity.class,
				shadowOf(main).getNextStartedActivity());
		assertEquals("Dropbox", row(screen.get(), 0));
		assertEquals("Google Drive", row(screen.get(), 1));
		assertEquals("None", row(screen.get(), 2));
		// Before any sign-in, row 2, None, is the checked row.
		assertEquals(2, list(screen.get()).getCheckedItemPosition());

		signInToDropbox(screen);
		assertEquals("Dropbox[signed in]", row(screen.get(), 0));
		// Dropbox is set up immediately because the remote holds no database to recover.
		assertTrue(new CloudModel(app()).getCloud().isSetup()); // nothing to recover: set up at once

		signInToGoogleDrive(screen);
		// Once Google Drive is picked, only the Google Drive row is marked signed in and the
		// Dropbox row loses its marker.
		assertEquals("Dropbox", row(screen.get(), 0));
		assertEquals("Google Drive[signed in]", row(screen.get(), 1));
		CloudModel model = new CloudModel(app());
		assertEquals(CloudModel.GOOGLE_DRIVE, model.getCloudType());
		assertEquals(AbstractCloud.STATE_AUTHENTICATED, model.getCloud().getState());
	}

	@Test
	public void secondInstallRecoversTheFirstOnesRecordsThroughTheCloud() throws Exception {
		loggedIn();
		addSite("Shared site");
		signInToDropbox(TestSupport.start(CloudSettingActivity.class, null));
		sync(); // the first sync uploads the local records
		// The upload is confirmed by reading the remote file back.
		assertNotNull(find(remote(), "Shared site"));

		freshInstall();
		loggedIn();
		// After freshInstall the site is missing locally until it is recovered.
		assertNull(site("Shared site"));
		ActivityController<CloudSettingActivity> screen = TestSupport.start(CloudSettingActivity.class, null);
		signInToDropbox(screen);
		AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.cloud_database_exist), shadowOf(found).getTitle().toString());
		click(found, DialogInterface.BUTTON_POSITIVE); // recover: the remote PIN matches
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.cloud_database_recover), shadowOf(done).getMessage().toString());
		click(done, DialogInterface.BUTTON_POSITIVE);
		// After the recovery notice is confirmed, the settings screen finishes.
		assertTrue(screen.get().isFinishing());
		assertNotNull(site("Shared site"));
		assertTrue(new CloudModel(app()).getCloud().isSetup());
	}

	@Test
	public void homeActionSyncMergesAChangeFromEachSideAndTheListReloads() throws Exception {
		Intent toMain = loggedIn();
		// Logging in leaves exactly one account of the sync type, marked syncable (1) for the
		// content authority.
		assertEquals(Collections.singletonList(SYNC_ACCOUNT),
				Arrays.asList(AccountManager.get(app()).getAccountsByType(SyncConstants.ACCOUNT_TYPE)));
		assertEquals(1, ContentResolver.getIsSyncable(SYNC_ACCOUNT, SyncConstants.CONTENT_AUTHORITY));
		addSite("Both edit me");
		addSite("Remote edits me");
		addSite("Local deletes me");
		addSite("Remote deletes me");
		signInToGoogleDrive(TestSupport.start(CloudSettingActivity.class, null));
		sync(); // the first sync uploads the local records

		// the other device edits "Both edit me" first, this one later: this one's edit is newer
		DataObject other = remote();
		// Each now() waits 2 ms first, so this remote edit is older than the local edit made just
		// after it.
		rename(other, "Both edit me", "Both edit me (other)", now());
		overwriteRemote(other);
		Website local = site("Both edit me");
		local.setName("Both edit me (here)");
		local.update();
		// A local delete, which the merge has to carry to the remote as a deleted flag.
		site("Local deletes me").delete();
		// then the other device edits, deletes and adds; its edit of "Remote edits me" is newer
		other = remote();
		rename(other, "Remote edits me", "Remote edits me (other)", now());
		// A remote delete is a flag plus a newer mod time, not a removed entry.
		find(other, "Remote deletes me").setDeleted(DBObject.DELETED);
		find(other, "Remote deletes me").setModTime(now());
		// This record has its own uuid, so the merge treats it as new to this device.
		other.getWebsiteList().add(new Website("Added there", "id", "pw", "https://example.org", "", "uuid-added", 0, now(), 0));
		overwriteRemote(other);

		ActivityController<MainActivityTab> main = TestSupport.start(MainActivityTab.class, toMain);
		settle();
		ExpandableListView titles = ((MainActivityTab.TitlesFragment) main.get().getSupportFragmentManager()
				.findFragmentById(R.id.titles)).expListView;
		// Group 0 is expanded so its records become child rows that rows() can read.
		titles.expandGroup(0);
		settle();
		// Before the sync, the list still shows the names as they were uploaded.
		assertTrue(rows(titles).contains("Remote edits me"));

		// leaving the app (home, and the app no longer in the foreground) asks for a sync
		setAppProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		// The pause must add exactly one request to the ContentResolver count for the sync
		// account.
		int requests = syncRequests();
		main.pause();
		// Advancing the main looper one second lets anything the pause posted with a delay of up
		// to one second run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(requests + 1, syncRequests());
		// The request is only counted above; sync() is what actually performs it.
		sync();
		settle();

		List<String> shown = rows(titles);
		// On each side the newer rename wins, and the record added remotely comes down.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Both edit me (here)", "Remote edits me (other)", "Added there")));
		assertFalse(shown.contains("Remote deletes me"));
		assertFalse(shown.contains("Local deletes me"));
		DataObject merged = remote();
		assertNotNull(find(merged, "Both edit me (here)"));
		assertNotNull(find(merged, "Remote edits me (other)"));
		// Both deletions survive in the remote file as flagged entries, not as removed ones.
		assertTrue(find(merged, "Local deletes me").isDeleted());
		assertTrue(find(merged, "Remote deletes me").isDeleted());
	}

	// ---- merge rules and error branches ----

	@Test
	public void screenOffSyncsOnlyWhileTheAppIsShownAndNothingBeforeSetup() {
		startMain(); // the main list listens for the screen going off
		setAppProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		int requests = syncRequests();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertEquals(requests, syncRequests()); // no cloud set up yet

		signInToDropbox(TestSupport.start(CloudSettingActivity.class, null));
		requests = syncRequests();
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// With a cloud set up and the app in the foreground, the screen going off asks for one
		// sync.
		assertEquals(requests + 1, syncRequests());
		app().sendBroadcast(new Intent(AutoLogout.ACTION_HOME_PRO)); // home, but still in the foreground
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Home while the app is still in the foreground adds no request.
		assertEquals(requests + 1, syncRequests());
	}

	@Test
	public void recoveryWithAnotherRemotePinAsksForItAgainUntilRightOrCreatesNew() throws Exception {
		loggedIn();
		addSite("From the first install");
		signInToDropbox(TestSupport.start(CloudSettingActivity.class, null));
		sync();

		freshInstall();
		loggedIn();
		// Gives this install a PIN different from the one the first install used.
		DbAdapter.getSingleInstance().updatePass(1, "9999", now());
		ActivityController<CloudSettingActivity> screen = TestSupport.start(CloudSettingActivity.class, null);
		signInToDropbox(screen);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // recover
		AlertDialog mismatch = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.cloud_incorrect_key), shadowOf(mismatch).getTitle().toString());
		click(mismatch, DialogInterface.BUTTON_POSITIVE); // re-enter key
		// Typing the same wrong PIN again brings the mismatch dialog back and recovers nothing.
		typePin(passDialog(screen.get()).getView(), "9999");
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.cloud_incorrect_key), shadowOf(again).getTitle().toString());
		assertNull(site("From the first install"));
		click(again, DialogInterface.BUTTON_POSITIVE);
		// TestSupport.PIN, the first install's PIN, lets the recovery finish.
		typePin(passDialog(screen.get()).getView(), PIN);
		assertEquals(app().getString(R.string.cloud_database_recover),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNotNull(site("From the first install"));

		// a third install with its own records chooses to create a new cloud database instead
		freshInstall();
		loggedIn();
		addSite("Only on the third");
		screen = TestSupport.start(CloudSettingActivity.class, null);
		signInToDropbox(screen);
		// Declining recovery uploads this install's records in place of the first install's.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE); // create new
		assertEquals(app().getString(R.string.cloud_database_create),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNotNull(find(remote(), "Only on the third"));
		assertNull(find(remote(), "From the first install"));
	}

	@Test
	public void mergeLeavesOutRecordsDeletedBeforeTheOtherSideHadThemAndCarriesTheNewerPin() throws Exception {
		loggedIn();
		signInToDropbox(TestSupport.start(CloudSettingActivity.class, null));
		sync();
		// A record created and deleted locally after the first sync, so the remote never had it.
		addSite("Here and gone").delete();
		DataObject other = remote();
		// A record the remote holds only as deleted and this install has never seen.
		other.getWebsiteList().add(new Website("Gone there", "id", "pw", "", "", "uuid-gone", 0, now(), DBObject.DELETED));
		overwriteRemote(other);
		// The local PIN changes after the remote copy was written, so the local one is newer.
		DbAdapter.getSingleInstance().updatePass(1, "1357", now());
		sync();

		// Neither record is copied across, and the newer local PIN reaches the remote system row.
		assertNull(find(remote(), "Here and gone"));
		assertFalse(DbAdapter.getSingleInstance().isItemExist(Website.TABLE_NAME, "uuid-gone"));
		assertEquals("1357", remote().getSystem().getPass());
	}

	@Test
	public void syncNotSetUpOnlyNotifiesAndARevokedSignInResetsTheCloudAndReopensItsSettings() throws Exception {
		loggedIn();
		// Chooses Dropbox without signing in, so the sync finds the cloud not set up.
		new CloudModel(app()).setCloudModel(CloudModel.DROPBOX);
		sync();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The tap intent is read back from the notification's shadowed PendingIntent.
		Intent tap = shadowOf(shadowOf(nm).getNotification(CloudSyncAdapter.mNotificationSetupId).contentIntent).getSavedIntent();
		assertFalse(tap.hasExtra("pass")); // the master PIN stays out of the system's notification
		// A sync that is not set up creates no Dropbox store folder.
		assertFalse(new File(store.getRoot(), "dropbox").exists());

		signInToDropbox(TestSupport.start(CloudSettingActivity.class, null));
		app().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().clear().commit(); // the token is gone
		sync();
		CloudModel model = new CloudModel(app());
		// The failed sync returns the cloud to not authenticated and not set up, and starts the
		// cloud settings screen.
		assertEquals(AbstractCloud.STATE_NOT_AUTHENTICATED, model.getCloud().getState());
		assertFalse(model.getCloud().isSetup());
		Intent reopened = shadowOf(app()).getNextStartedActivity();
		assertEquals(CloudSettingActivity.class.getName(), reopened.getComponent().getClassName());
	}

	@Test
	public void anUnreadableRemoteDatabaseIsNeitherOfferedNorRecovered() throws Exception {
		loggedIn();
		signInToGoogleDrive(TestSupport.start(CloudSettingActivity.class, null));
		sync();
		for (File f : new File(store.getRoot(), "drive").listFiles((dir, name) -> name.endsWith(".data"))) {
			assertTrue(f.delete()); // the Drive store now answers its download with an error
		}
		freshInstall();
		loggedIn();
		ActivityController<CloudSettingActivity> screen = TestSupport.start(CloudSettingActivity.class, null);
		signInToGoogleDrive(screen);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // only the check's progress, no database offered
		assertFalse(new CloudModel(app()).getCloud().isSetup());

		// a Dropbox file that is no database of this app cannot be recovered
		java.nio.file.Files.write(new File(store.newFolder("dropbox", "YOUR_DROPBOX_APP_KEY"),
				AbstractCloudEngine.MY_DATABASE).toPath(), "not a database".getBytes("UTF-8"));
		// A Dropbox database path holding plain text is still offered for recovery, but recovering
		// it fails.
		signInToDropbox(screen);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // recover
		assertEquals(app().getString(R.string.cloud_database_recover_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(new CloudModel(app()).getCloud().isSetup());
	}

	// ---- helpers ----

	/** Logged in, then the main list as the login screen opens it (pro: with its cloud prompt). */
	private static ActivityController<MainActivityTab> startMain() {
		// Logs in first, then starts the main list with the intent the login returns.
		ActivityController<MainActivityTab> main = TestSupport.start(MainActivityTab.class, loggedIn());
		settle();
		// Empties both the shared list of started activities and this activity's list, so later
		// checks see only new starts.
		TestSupport.forgetStartedActivities();
		// Each call removes one recorded intent; the empty body keeps looping until none is left.
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
		}
		return main;
	}

	/** Lets the list's loader thread finish and its result reach the main thread. */
	private static void settle() {
		TestSupport.settle(12);
	}

	/** The visible rows of the main list: group headers and record names. */
	private static List<String> rows(ExpandableListView list) {
		// An exact 480 by 4000 pixel measure and layout makes the list create child views; an
		// unlaid list has none. The tall size leaves room for every row these tests add.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// Group headers are plain TextViews, while record rows are layouts read through
			// tv_item_name.
			out.add(v instanceof TextView ? ((TextView) v).getText().toString()
					: ((TextView) v.findViewById(R.id.tv_item_name)).getText().toString());
		}
		return out;
	}

	private static ListView list(Activity screen) {
		return screen.findViewById(android.R.id.list);
	}

	private static String row(Activity screen, int position) {
		ListView lv = list(screen);
		// getView with no recycled view builds the row directly, without laying out the list.
		return ((CheckedTextView) lv.getAdapter().getView(position, null, lv)).getText().toString();
	}

	private static void choose(Activity screen, int position) {
		ListView lv = list(screen);
		// The position is passed as the row id too.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		idle();
	}

	/** Picks Dropbox; its sign-in screen approves and closes, so the settings screen resumes. */
	private static void signInToDropbox(ActivityController<CloudSettingActivity> screen) {
		choose(screen.get(), 0);
		Intent auth = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
		// The settings screen is paused while the sign-in screen is up and resumed after it
		// finishes, the order a real sign-in gives.
		screen.pause();
		assertTrue(Robolectric.buildActivity(AuthActivity.class, auth).create().get().isFinishing());
		screen.resume();
		idle();
	}

	/** Picks Google Drive; the account picker answers with the Google account, a token is fetched. */
	private static void signInToGoogleDrive(ActivityController<CloudSettingActivity> screen) {
		choose(screen.get(), 1);
		Intent start = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(GDriveAuthenticationActivity.class.getName(), start.getComponent().getClassName());
		screen.pause();
		GDriveAuthenticationActivity auth = Robolectric.buildActivity(GDriveAuthenticationActivity.class, start)
				.setup().get();
		// The account picker was started for a result; answering it with RESULT_OK and the Google
		// account completes the sign-in.
		Intent picker = shadowOf(auth).getNextStartedActivityForResult().intent;
		shadowOf(auth).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, GOOGLE_ACCOUNT)
						.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
		idle();
		assertTrue(auth.isFinishing());
		screen.resume();
		idle();
	}

	/** What the system's sync manager does with a requested sync: runs the app's sync adapter. */
	private static void sync() {
		// A fresh SyncResult for every run keeps counts from earlier syncs out.
		new CloudSyncAdapter(app(), true).onPerformSync(SYNC_ACCOUNT, new Bundle(),
				SyncConstants.CONTENT_AUTHORITY, null, new SyncResult());
		idle();
	}

	private static int syncRequests() {
		return ShadowContentResolver.getStatus(SYNC_ACCOUNT, SyncConstants.CONTENT_AUTHORITY, true).syncRequests;
	}

	private static void setAppProcess(int importance) {
		// Only this one process is reported, so the app's foreground check reads exactly the given
		// importance.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
				SyncConstants.PROCESS_NAME_PRO, 1, null);
		info.importance = importance;
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(info));
	}

	/** A second install on another device: none of the first one's database, settings or sign-ins. */
	private static void freshInstall() {
		DbAdapter.getSingleInstance().deleteTables();
		DbAdapter.getSingleInstance().deleteSystemTable();
		String[] prefs = new File(app().getApplicationInfo().dataDir, "shared_prefs").list();
		// list() returns null when shared_prefs does not exist yet. Every file found is cleared,
		// not deleted.
		for (String file : prefs == null ? new String[0] : prefs) {
			app().getSharedPreferences(file.replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
		}
		// The sync marker is user data on the account, outside the preferences, so it is cleared
		// separately.
		AccountManager.get(app()).setUserData(SYNC_ACCOUNT, CloudSyncAdapter.SYNC_MARKER_KEY, null);
	}

	private static DataObject remote() throws Exception {
		// Downloads the remote database file through the cloud currently chosen and parses it as
		// UTF-8 JSON.
		byte[] bytes = new CloudModel(app()).getCloud().downloadFile(AbstractCloudEngine.MY_DATABASE);
		return DataObject.fromJson(new String(bytes, "UTF-8"));
	}

	private static void overwriteRemote(DataObject dto) throws Exception {
		// Replaces the whole remote file, as an upload from another device would.
		new CloudModel(app()).getCloud().overwriteFile(AbstractCloudEngine.MY_DATABASE,
				DataObject.toJson(dto).getBytes("UTF-8"));
	}

	private static Website find(DataObject dto, String name) {
		for (Website w : dto.getWebsiteList()) {
			if (name.equals(w.getName())) {
				return w;
			}
		}
		// Deleted entries are searched as well, so a flagged record is still found by name.
		return null;
	}

	private static void rename(DataObject dto, String from, String to, long when) {
		Website w = find(dto, from);
		w.setName(to);
		// The mod time is set together with the name, so the merge can order this edit against the
		// others.
		w.setModTime(when);
	}

	private static Website addSite(String name) {
		// Each site gets a random uuid; the test looks sites up only by name.
		Website w = new Website(name, "me", "secret", "https://example.com", "", java.util.UUID.randomUUID().toString(), 0, 0, 0);
		assertTrue(w.insert());
		// Returns the row as read back from the database, not the object that was inserted.
		return site(name);
	}

	/** The shown (not deleted) local website of that name, or null. */
	private static Website site(String name) {
		List<DBObject> sites = DbAdapter.getSingleInstance().getWebsites();
		for (DBObject o : sites) {
			// Deleted rows stay in the table with a flag, so they are skipped here.
			if (name.equals(o.getName()) && !o.isDeleted()) {
				return (Website) o;
			}
		}
		return null;
	}

	private static long now() {
		try {
			// Sleeping 2 ms makes consecutive calls return distinct, increasing times, so mod
			// times order the edits.
			Thread.sleep(2);
		} catch (InterruptedException e) {
			// An interrupt is rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
		return System.currentTimeMillis();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling lets the task the button started, and any dialog that follows it, finish before
		// the caller reads getLatestAlertDialog.
		idle();
	}

	private static DialogFragment passDialog(CloudSettingActivity screen) {
		// Idles first so the transaction that adds the PIN dialog fragment has run.
		idle();
		return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("pass_dialog");
	}
}
