/*
 * Drives SettingFragmentActivity under Robolectric as a user would. Before each test, the backup,
 * import and export folders are emptied, the user is logged in, and the screen is opened without
 * extras. Tests tap preference rows by key with click(), pick items in the list dialogs that
 * follow, then check toasts, files on disk, the SystemObject settings row and database counts.
 * AsyncTasks run inline, so one idle() after a tap is enough. Some tests follow the started intent
 * into ChangePassActivity, RecoverSetup, LoginActivity or WebLoginActivity to check that a setting
 * takes effect there.
 */
package com.obbemex.passwalletfree;

import static com.obbemex.passwalletfree.TestSupport.PIN;
import static com.obbemex.passwalletfree.TestSupport.app;
import static com.obbemex.passwalletfree.TestSupport.idle;
import static com.obbemex.passwalletfree.TestSupport.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;
import com.obbemex.model.DBObject;
import com.obbemex.model.DataObject;
import com.obbemex.model.Model;
import com.obbemex.model.SystemObject;
import com.obbemex.model.Website;
import com.obbemex.passwalletfree.backup.BackupUtils;
import com.obbemex.passwalletfree.backup.CSVImportExportUtil;
import com.obbemex.settings.Constants;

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
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** The settings screen's jobs run as a user would, then the branches they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSupport.MountedApp.class)
public class SettingsJobsTest {

	/**
	 * One day in milliseconds: it dates backup file names and gives the 30-day look-ahead value,
	 * 2,592,000,000.
	 */
	private static final long DAY = 86400000L;

	/**
	 * Controller built before each test; tests pause and resume it to make the screen reload the
	 * settings row.
	 */
	private ActivityController<SettingFragmentActivity> settings;

	@Before
	public void logInAndOpenSettings() {
		// AsyncTasks run inline, so backups, restores and imports finish within the tap.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// BackupUtils and CSVImportExportUtil fix their folders when first loaded: make them exist, empty
		for (String path : new String[] { BackupUtils.DB_PATH, CSVImportExportUtil.DB_IMPORTS,
				CSVImportExportUtil.DB_EXPORTS }) {
			File folder = new File(path);
			folder.mkdirs();
			// Deleting leftovers makes file counts start at zero in every test.
			for (File file : folder.listFiles()) {
				file.delete();
			}
		}
		TestSupport.loggedIn();
		// as the drawer's "more settings" (MainActivityTab.intentSettings) starts it: no extras
		settings = Robolectric.buildActivity(SettingFragmentActivity.class,
				new Intent(app(), SettingFragmentActivity.class)).setup();
		// idle() lets start-up work finish, and drain() drops its started activities, so next()
		// sees only what a test's own taps start.
		idle();
		drain(settings.get());
	}

	// ---- user actions ----

	/** Taps the row of the preference with this key in the screen's list. */
	private void click(String key) {
		SettingFragmentActivity activity = settings.get();
		Preference preference = activity.findPreference(key);
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are matched by Preference identity, so a key whose preference has no row in
			// this list ends in fail().
			if (adapter.getItem(i) == preference) {
				// A fresh row view is built for the click, since the list is never laid out here.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("no row for " + key);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks an item of the list dialog shown last. */
	private static void pick(int index) {
		// Clicks the item through the shadow, which runs the dialog's item listener.
		shadowOf(dialog()).clickOnItem(index);
		idle();
	}

	private static String items(int index) {
		// The item's own toString, used to compare dialog labels.
		return String.valueOf(dialog().getListView().getAdapter().getItem(index));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static Website addWebsite(String name) {
		// The password is "pw-" plus the name, so export lines can be checked from the name alone.
		Website web = new Website(name, "me", "pw-" + name, "http://club.example", "", UUID.randomUUID().toString(),
				0, 0, 0);
		// Insert must succeed, or later counts would be off by one.
		assertTrue(web.insert());
		return web;
	}

	private static List<String> websites() {
		List<String> names = new ArrayList<>();
		// Soft-deleted records are filtered out, so the names are the ones the user still sees.
		for (DBObject dbo : DbAdapter.getSingleInstance().fetchGroupList(Model.TYPE.WEBSITE,
				"deleted!=" + DBObject.DELETED)) {
			names.add(dbo.getName());
		}
		return names;
	}

	private static SystemObject row() {
		return DbAdapter.getSingleInstance().getSystemObject();
	}

	private static File file(String folder, String name, String text) throws IOException {
		File file = new File(folder, name);
		// The writer is closed before return, so the text is on disk; an existing file of that
		// name is overwritten.
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		return file;
	}

	/** Forgets the activities started so far (the list is shared by all activities). */
	private static void drain(Activity activity) {
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
	}

	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		// Asserts that something was started and what it was, then builds that activity from the
		// very same intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	// ---- the jobs ----

	@Test
	public void backupWritesTheRecordsAndTheSettingsRow() {
		addWebsite("Chess club");
		click(Constants.sp_key_backup_data);

		assertEquals(app().getString(R.string.sp_data_backup_successful), toast());
		File[] files = BackupUtils.getBackupFiles();
		// One tap writes exactly one backup file.
		assertEquals(1, files.length);
		DataObject backup = BackupUtils.restore(files[0]);
		assertEquals(PIN, backup.getSystem().getPass());
		// The sample web login plus Chess club, with Chess club second.
		assertEquals(2, backup.getWebsiteList().size());
		assertEquals("Chess club", backup.getWebsiteList().get(1).getName());
		assertEquals(1, backup.getCreditCardList().size());
	}

	@Test
	public void restoreOfTheChosenBackupBringsBackItsRecords() {
		addWebsite("Chess club");
		click(Constants.sp_key_backup_data);
		File older = BackupUtils.getBackupFiles()[0];
		// The first backup is moved a minute back, so the two backups are told apart and the older
		// one is listed second.
		older.setLastModified(System.currentTimeMillis() - 60000);
		addWebsite("Rowing club");
		click(Constants.sp_key_backup_data);

		click(Constants.sp_key_restore_data);
		assertEquals(2, dialog().getListView().getCount());
		String olderName = older.getName();
		assertEquals(new SimpleDateFormat(Constants.backupFileNameFormat).format(
				new Date(Long.parseLong(olderName.substring(0, olderName.length() - 3)))), items(1));
		pick(1);

		assertEquals(app().getString(R.string.sp_data_restored_successfully), toast());
		List<String> names = websites();
		assertEquals(2, names.size());
		assertTrue(names.contains("Chess club"));
		// Restoring the older backup drops the website added after it and leaves one credit card
		// and one bank account.
		assertFalse(names.contains("Rowing club"));
		for (Model.TYPE type : new Model.TYPE[] { Model.TYPE.CREDIT_CARD, Model.TYPE.BANK_ACCOUNT }) {
			assertEquals(type.name(), 1, DbAdapter.getSingleInstance().fetchNonDeletedCountByType(type));
		}
	}

	@Test
	public void aRestoreThatFailsPartWayKeepsTheRecordsAndSaysSo() throws Exception {
		addWebsite("Chess club");
		// Named with the current time, so it is the only and newest backup; its content decrypts
		// to JSON with a null system.
		file(BackupUtils.DB_PATH, System.currentTimeMillis() + BackupUtils.DB_EXTENSION,
				new KeyEncryption().encryptString("{\"system\":null}"));
		click(Constants.sp_key_restore_data);
		pick(0);

		assertEquals(app().getString(R.string.sp_data_restore_failure), toast());
		// The failed restore leaves both existing websites in place.
		assertEquals(2, websites().size());
	}

	@Test
	public void purgeDeletesBackupsOlderThanTheChosenDays() throws IOException {
		long now = System.currentTimeMillis();
		// One backup 20 days old and one 10 days old.
		File old = file(BackupUtils.DB_PATH, (now - 20 * DAY) + BackupUtils.DB_EXTENSION, "x");
		File recent = file(BackupUtils.DB_PATH, (now - 10 * DAY) + BackupUtils.DB_EXTENSION, "x");
		// The purge setting starts at "7".
		assertEquals("7", ((ListPreference) settings.get().findPreference(Constants.sp_key_purge_all_data)).getValue());

		click(Constants.sp_key_purge_all_data);
		pick(1); // 2 weeks

		assertFalse(old.exists());
		assertTrue(recent.exists());
		assertEquals(app().getString(R.string.sp_data_has_been_purged), toast());
		// The chosen period is stored in the settings row as "14".
		assertEquals("14", row().getPurgeDays());
	}

	@Test
	public void exportWritesTheChosenTypeAndRefusesAnEmptyOne() throws IOException {
		addWebsite("Chess club");
		click(Constants.sp_key_export_data);
		// The export dialog lists types in Model.TYPE order, so a type's ordinal picks its row.
		assertEquals(Model.getTypeName(Model.TYPE.WEBSITE, app()), items(Model.TYPE.WEBSITE.ordinal()));
		pick(Model.TYPE.WEBSITE.ordinal());

		assertEquals(app().getString(R.string.data_exported_to_directory), toast());
		File[] exports = new File(CSVImportExportUtil.DB_EXPORTS).listFiles();
		assertEquals(1, exports.length);
		List<String> lines = Files.readAllLines(exports[0].toPath());
		// The export file has three lines, and the record is on the last.
		assertEquals(3, lines.size());
		assertTrue(lines.get(2).startsWith("\"Chess club\",\"me\",\"pw-Chess club\""));

		click(Constants.sp_key_export_data);
		// Emails have no records, so no file is written and the count stays at one.
		pick(Model.TYPE.EMAIL.ordinal());
		assertEquals(app().getString(R.string.no_data_exported), toast());
		assertEquals(1, new File(CSVImportExportUtil.DB_EXPORTS).listFiles().length);
	}

	@Test
	public void importReadsTheChosenFileAndReportsABadRow() throws IOException {
		// Quoted header of the import format: label, login, password, URL and notes.
		String header = "\"Label\",\"Login\",\"Password\",\"URL\",\"Notes\"\n";
		file(CSVImportExportUtil.DB_IMPORTS, "logins.csv", header + "\"Library\",\"reader\",\"b00ks\",\"https://www.library.org\",\"\"\n");
		click(Constants.sp_key_import_data);
		pick(Model.TYPE.WEBSITE.ordinal());
		// The file dialog lists the CSV files in the imports folder.
		assertEquals("logins.csv", items(0));
		pick(0);

		assertEquals(app().getString(R.string.data_imported_successfully), toast());
		assertTrue(websites().contains("Library"));

		// The file is rewritten with a row of only two fields.
		file(CSVImportExportUtil.DB_IMPORTS, "logins.csv", header + "\"Gym\",\"me\"\n");
		click(Constants.sp_key_import_data);
		pick(Model.TYPE.WEBSITE.ordinal());
		pick(0);
		String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
				.toString();
		assertTrue(message, message.startsWith(app().getString(R.string.data_imported_failed) + "\n"));
		assertTrue(message, message.contains(app().getString(R.string.import_line_error, 1)));
		assertFalse(websites().contains("Gym"));
	}

	@Test
	public void clearDatabaseAfterConfirmationKeepsTheMasterKey() {
		addWebsite("Chess club");
		click(Constants.sp_key_clear_database);
		// Cancelling leaves both websites.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, websites().size());

		click(Constants.sp_key_clear_database);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(app().getString(R.string.sp_database_has_been_cleared), toast());
		for (Model.TYPE type : Model.TYPE.values()) {
			// After confirming, every record type has zero groups.
			assertEquals(type.name(), 0, DbAdapter.getSingleInstance().fetchGroupCount(type));
		}
		// The master key survives the wipe, and the screen stays open.
		assertEquals(PIN, row().getPass());
		assertFalse(settings.get().isFinishing());
	}

	@Test
	public void newMasterKeyIsTheOneTheLoginAcceptsAndTheAnswerIsChanged() {
		click(Constants.sp_key_set_new_master_key);
		settings.pause();
		ActivityController<ChangePassActivity> change = next(settings.get(), ChangePassActivity.class);
		// Opened with no extras, as the settings row starts it.
		assertNull(change.getIntent().getExtras());
		// The new key is typed twice, as entry and confirmation; the screen then finishes.
		typePin(change.get().getWindow().getDecorView(), "9753");
		typePin(change.get().getWindow().getDecorView(), "9753");
		assertTrue(change.get().isFinishing());
		change.pause();
		settings.resume();

		click(Constants.sp_key_set_secret_ques_ans);
		ActivityController<RecoverSetup> secret = next(settings.get(), RecoverSetup.class);
		assertNull(secret.getIntent().getExtras());
		((EditText) secret.get().findViewById(R.id.et_secret_answer)).setText("Bergen");
		secret.get().findViewById(R.id.recover_btn_save).performClick();
		idle();
		// Saving the recovery screen stores the answer in the settings row.
		assertEquals("Bergen", row().getHintAns());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typePin(login.getWindow().getDecorView(), PIN);
		// The old PIN no longer opens anything.
		assertNull(shadowOf(login).getNextStartedActivity());
		typePin(login.getWindow().getDecorView(), "9753");
		// The new PIN opens the main screen.
		next(login, MainActivityTab.class);
	}

	@Test
	public void preferencesAreWrittenToTheSettingsRowAndTheLanguageApplied() {
		click(Constants.sp_key_hide_password);
		click(Constants.sp_key_list_randm);
		// Picks for these list preferences are by index; the trailing comments give the resulting
		// values.
		pick(3); // 12
		click(Constants.sp_key_exp_reminder_look_ahead);
		pick(1); // 1 month
		click(Constants.sp_key_exp_reminder_frequency);
		pick(1); // every week
		click(Constants.sp_key_enable_self_erase);
		click(Constants.sp_key_set_number_of_attempt);
		pick(0); // 3
		click(Constants.sp_key_language);
		pick(1); // Espanol

		SystemObject row = row();
		// Tapping hide password stores 0 in showPass.
		assertEquals(0, row.getShowPass());
		assertEquals(12, row.getRandPassLen());
		// The look-ahead is stored in milliseconds: 30 * DAY.
		assertEquals(String.valueOf(30 * DAY), row.getRemLookAhead());
		assertEquals("7", row.getRemFreq());
		assertEquals("1", row.getIsSelfErase());
		assertEquals("3", row.getNumAttempt());
		assertEquals(PIN, row.getPass());
		// The language is kept as the list value "2", and the app's locale switches to "es".
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app()).getString(Constants.sp_key_language, null));
		assertEquals("es", app().getResources().getConfiguration().locale.getLanguage());
	}

	// ---- the branches these jobs rest on ----

	@Test
	public void screenShowsTheSettingsRowAndKeepsAKeyChangedMeanwhile() {
		SystemObject changed = row();
		changed.setRandPassLen(16);
		changed.setIsSelfErase("1");
		changed.setPass("1357");
		// The row is changed behind the screen's back; pause and resume make it reload.
		changed.update();
		settings.pause().resume();

		assertEquals("16", ((ListPreference) settings.get().findPreference(Constants.sp_key_list_randm)).getValue());
		// The attempts setting is enabled because self-erase is now on.
		assertTrue(settings.get().findPreference(Constants.sp_key_set_number_of_attempt).isEnabled());
		click(Constants.sp_key_hide_password);
		assertEquals(0, row().getShowPass());
		// Writing a preference keeps the key changed meanwhile; the screen does not write back an
		// older copy.
		assertEquals("1357", row().getPass());
	}

	@Test
	public void randomPasswordLengthSetHereIsTheDiceLength() {
		click(Constants.sp_key_list_randm);
		pick(5); // 20
		WebLoginActivity editor = Robolectric.buildActivity(WebLoginActivity.class).setup().get();
		editor.findViewById(R.id.iv_dice).performClick();
		// The dice in the web login editor fills a password of the length set here.
		assertEquals(20, ((EditText) editor.findViewById(R.id.et_user_password)).getText().length());
	}

	@Test
	public void selfEraseSetHereWipesAtLoginAfterABackupThatHoldsTheRecords() {
		addWebsite("Chess club");
		click(Constants.sp_key_enable_self_erase);
		click(Constants.sp_key_set_number_of_attempt);
		pick(0); // 3
		settings.pause();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int i = 0; i < 3; i++) {
			// Three wrong PINs match the three attempts set above.
			typePin(login.getWindow().getDecorView(), "1111");
		}
		// Self-erase clears the master key and the records.
		assertNull(row().getPass());
		assertEquals(0, DbAdapter.getSingleInstance().fetchGroupCount(Model.TYPE.WEBSITE));
		File[] backups = BackupUtils.getBackupFiles();
		assertEquals(1, backups.length);
		DataObject backup = BackupUtils.restore(backups[0]);
		assertEquals(PIN, backup.getSystem().getPass());
		// The backup made just before the wipe still holds the old key and both websites.
		assertEquals(2, backup.getWebsiteList().size());
	}

	@Test
	public void nothingToRestoreImportOrPurgeIsSaid() throws IOException {
		click(Constants.sp_key_restore_data);
		// With no backup files, restore only shows a toast.
		assertEquals(app().getString(R.string.settings_no_backups), toast());
		click(Constants.sp_key_import_data);
		// An empty imports folder is reported after picking a type.
		pick(0);
		assertEquals(app().getString(R.string.settings_no_import_files), toast());

		// A backup only one day old; the first purge option is not long enough to delete it.
		File recent = file(BackupUtils.DB_PATH, (System.currentTimeMillis() - DAY) + BackupUtils.DB_EXTENSION, "x");
		click(Constants.sp_key_purge_all_data);
		pick(0);
		assertEquals(app().getString(R.string.sp_no_data_for_purge), toast());
		assertTrue(recent.exists());
	}

	@Test
	public void settingsResumedAfterTheTimeoutGoBackToLogin() {
		settings.pause().stop();
		// The last pause is moved 6000 ms back, so the resume counts as past the timeout.
		app().mLastPause -= 6000;
		settings.restart().resume();
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		// The screen sends the user back to login and finishes itself.
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(settings.get().isFinishing());
	}

	@Test
	public void versionRowNamesTheAppItsVersionAndTheCompany() {
		ListView list = settings.get().getListView();
		// The version row is the last row of the settings list.
		Preference version = (Preference) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
		assertEquals("Password Wallet v1.0", version.getTitle().toString());
		assertEquals(app().getString(R.string.copyright, "Example Publisher"), version.getSummary().toString());
	}
}
