/*
 * Runs the settings screen. onCreate loads the preference XML and registers this activity as the
 * click listener for the action entries and as the change listener for the value entries. onResume
 * fills the value entries from the systems row each time the screen comes back. A value change
 * other than the language is copied into a freshly read systems row and saved. Clicks open other
 * screens, or dialogs that lead to the backup, restore, export, import and clear tasks. When
 * auto-logout fires, startMainPage closes the pending screens and, unless stealth mode is on,
 * restarts at the login screen.
 */
package com.obbemex.passwalletfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.obbemex.database.DbAdapter;
import com.obbemex.model.Model;
import com.obbemex.model.SystemObject;
import com.obbemex.passwalletfree.backup.BackupUtils;
import com.obbemex.passwalletfree.backup.CSVImportExportUtil;
import com.obbemex.passwalletfree.pininput.AutoLogoutActivity;
import com.obbemex.passwalletfree.pininput.AutoLogoutPreferenceActivity;
import com.obbemex.settings.Constants;
import com.obbemex.ui.AsyncTask.BackupDataAsyncTask;
import com.obbemex.ui.AsyncTask.ClearDatabaseAsyncTask;
import com.obbemex.ui.AsyncTask.ExportDataAsyncTask;
import com.obbemex.ui.AsyncTask.ImportDataAsyncTask;
import com.obbemex.ui.AsyncTask.PurgeDataAsyncTask;
import com.obbemex.ui.AsyncTask.RestoreDataAsyncTask;
import com.obbemex.ui.utils.FilesModTimeSort;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The settings screen opened from the drawer. The security and reminder settings live in the
 * systems row (SystemObject): they are shown from it and every change is written back to it. The
 * data entries run the backup, restore, purge, export, import and clear tasks; the language is kept
 * in "sp_key_language" and applied by MyApplicationMain.
 */
public class SettingFragmentActivity extends AutoLogoutPreferenceActivity
		implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

	/**
	 * Entries that start an action when tapped. Each key must exist in settings_preferences, since
	 * onCreate calls a method on every findPreference result.
	 */
	private static final String[] CLICK_KEYS = { Constants.sp_key_set_new_master_key,
			Constants.sp_key_set_secret_ques_ans, Constants.sp_key_backup_data, Constants.sp_key_restore_data,
			Constants.sp_key_export_data, Constants.sp_key_import_data, Constants.sp_key_clear_database };

	/**
	 * Entries whose new value is stored on change. All but the language map to a column of the
	 * systems row in onPreferenceChange.
	 */
	private static final String[] CHANGE_KEYS = { Constants.sp_key_enable_self_erase,
			Constants.sp_key_set_number_of_attempt, Constants.sp_key_hide_password, Constants.sp_key_list_randm,
			Constants.sp_key_exp_reminder_look_ahead, Constants.sp_key_exp_reminder_frequency,
			Constants.sp_key_purge_all_data, Constants.sp_key_language };

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The XML has to be loaded before the loops below, which look the entries up by key.
		addPreferencesFromResource(R.xml.settings_preferences);
		for (String key : CLICK_KEYS) {
			findPreference(key).setOnPreferenceClickListener(this);
		}
		for (String key : CHANGE_KEYS) {
			findPreference(key).setOnPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setChecked and setValue do not call onPreferenceChange, so showing the row here writes
		// nothing back.
		showSystemSettings();
	}

	/**
	 * Shows the values of the systems row, which other screens (change master key, restore) may
	 * have changed meanwhile.
	 */
	@SuppressWarnings("deprecation")
	private void showSystemSettings() {
		// The hide-password box is checked whenever showPass differs from Constants.isShowPass.
		// The random length is an int and is shown as its decimal string, so 12 selects the list
		// entry whose value is "12".
		SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
		// Without a systems row the entries keep whatever values the preference file already
		// holds.
		if (sysObj == null) {
			return;
		}
		((CheckBoxPreference) findPreference(Constants.sp_key_enable_self_erase))
				.setChecked("1".equals(sysObj.getIsSelfErase()));
		((ListPreference) findPreference(Constants.sp_key_set_number_of_attempt)).setValue(sysObj.getNumAttempt());
		((CheckBoxPreference) findPreference(Constants.sp_key_hide_password))
				.setChecked(sysObj.getShowPass() != Constants.isShowPass);
		((ListPreference) findPreference(Constants.sp_key_list_randm))
				.setValue(String.valueOf(sysObj.getRandPassLen()));
		((ListPreference) findPreference(Constants.sp_key_exp_reminder_look_ahead))
				.setValue(sysObj.getRemLookAhead());
		((ListPreference) findPreference(Constants.sp_key_exp_reminder_frequency)).setValue(sysObj.getRemFreq());
		((ListPreference) findPreference(Constants.sp_key_purge_all_data)).setValue(sysObj.getPurgeDays());
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		// The language lives only in the default preferences, not in the systems row. It is
		// written synchronously with commit before setAppLanguage is called.
		if (Constants.sp_key_language.equals(key)) {
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString(Constants.sp_key_language, (String) newValue).commit();
			((MyApplicationMain) getApplication()).setAppLanguage();
			return true;
		}

		// Read the row again, so a value another screen wrote meanwhile (the master key) is kept.
		SystemObject sysObj = DbAdapter.getSingleInstance().getSystemObject();
		// The list entries arrive as values that String.valueOf turns into the text the row
		// stores. The two check boxes pass Booleans and use newValue directly.
		String value = String.valueOf(newValue);
		if (Constants.sp_key_enable_self_erase.equals(key)) {
			// Self erase is stored as "1" or "0", which matches the "1" test in
			// showSystemSettings.
			sysObj.setIsSelfErase((Boolean) newValue ? "1" : "0");
		} else if (Constants.sp_key_set_number_of_attempt.equals(key)) {
			sysObj.setNumAttempt(value);
		} else if (Constants.sp_key_hide_password.equals(key)) {
			// Hiding stores 0 and showing stores Constants.isShowPass, the inverse of the test in
			// showSystemSettings.
			sysObj.setShowPass((Boolean) newValue ? 0 : Constants.isShowPass);
		} else if (Constants.sp_key_list_randm.equals(key)) {
			// The random password length is the only numeric column set here, so its list values
			// must parse as integers.
			sysObj.setRandPassLen(Integer.parseInt(value));
		} else if (Constants.sp_key_exp_reminder_look_ahead.equals(key)) {
			sysObj.setRemLookAhead(value);
		} else if (Constants.sp_key_exp_reminder_frequency.equals(key)) {
			sysObj.setRemFreq(value);
		} else if (Constants.sp_key_purge_all_data.equals(key)) {
			sysObj.setPurgeDays(value);
		}
		// Returning false when the write fails makes the preference keep its old value, so the
		// screen does not show a value the row lacks.
		if (!sysObj.update()) {
			return false;
		}
		// The purge starts only after the new day count is saved, and receives that count as an
		// Integer, so "30" becomes 30.
		if (Constants.sp_key_purge_all_data.equals(key)) {
			new PurgeDataAsyncTask(this).execute(Integer.valueOf(value));
		}
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (Constants.sp_key_set_new_master_key.equals(key)) {
			startActivity(new Intent(this, ChangePassActivity.class));
		} else if (Constants.sp_key_set_secret_ques_ans.equals(key)) {
			startActivity(new Intent(this, RecoverSetup.class));
		} else if (Constants.sp_key_backup_data.equals(key)) {
			new BackupDataAsyncTask(this).execute();
		} else if (Constants.sp_key_restore_data.equals(key)) {
			chooseBackup();
		} else if (Constants.sp_key_export_data.equals(key)) {
			chooseType(R.string.settings_choose_export_type, false);
		} else if (Constants.sp_key_import_data.equals(key)) {
			chooseType(R.string.settings_choose_import_type, true);
		} else if (Constants.sp_key_clear_database.equals(key)) {
			confirmClearDatabase();
		}
		// Returning true marks every click as handled, including keys that match none of the
		// branches.
		return true;
	}

	/**
	 * Lists the backup files newest first, named by the time in their file name.
	 */
	private void chooseBackup() {
		File[] files = BackupUtils.getBackupFiles();
		// A null result from getBackupFiles is treated like an empty backup folder.
		if (files == null || files.length == 0) {
			Toast.makeText(this, R.string.settings_no_backups, Toast.LENGTH_LONG).show();
			return;
		}
		// The tapped index which is used directly on this sorted array, so names must be built in
		// this same order.
		final File[] sorted = FilesModTimeSort.sortings(files);
		SimpleDateFormat format = new SimpleDateFormat(Constants.backupFileNameFormat);
		String[] names = new String[sorted.length];
		for (int i = 0; i < sorted.length; i++) {
			String name = sorted[i].getName();
			try {
				// A file named by epoch milliseconds followed by DB_EXTENSION shows as that time
				// in backupFileNameFormat. The text before the last DB_EXTENSION is what gets
				// parsed.
				names[i] = format.format(new Date(Long.parseLong(
						name.substring(0, name.lastIndexOf(BackupUtils.DB_EXTENSION)))));
			} catch (NumberFormatException e) {
				// A file whose name stem is not a number is listed under its plain file name.
				names[i] = name;
			}
		}
		new AlertDialog.Builder(this).setTitle(R.string.settings_choose_backup)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// BackupUtils.restore runs on the main thread when the row is tapped, and
						// its result is what the restore task receives.
						new RestoreDataAsyncTask(SettingFragmentActivity.this)
								.execute(BackupUtils.restore(sorted[which]));
					}
				}).show();
	}

	private void chooseType(int titleRes, final boolean isImport) {
		// Every model type is listed in enum order, so index which picks types[which] for both
		// export and import.
		final Model.TYPE[] types = Model.TYPE.values();
		String[] names = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			names[i] = Model.getTypeName(types[i], this);
		}
		CSVImportExportUtil.checkDirectory();
		new AlertDialog.Builder(this).setTitle(titleRes)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (isImport) {
							chooseImportFile(types[which]);
						} else {
							new ExportDataAsyncTask(SettingFragmentActivity.this, types[which]).execute();
						}
					}
				}).show();
	}

	private void chooseImportFile(final Model.TYPE type) {
		final List<File> files = CSVImportExportUtil.getImportFiles();
		if (files.isEmpty()) {
			Toast.makeText(this, R.string.settings_no_import_files, Toast.LENGTH_LONG).show();
			return;
		}
		String[] names = new String[files.size()];
		for (int i = 0; i < names.length; i++) {
			// Only the file names are shown; files.get(which) returns the File, so names and files
			// share indices.
			names[i] = files.get(i).getName();
		}
		new AlertDialog.Builder(this).setTitle(R.string.settings_choose_import_file)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Exports are written with a header row, so imports skip the first row.
						new ImportDataAsyncTask(SettingFragmentActivity.this, type, files.get(which), true)
								.execute();
					}
				}).show();
	}

	/**
	 * Deletes the records only: the systems row (master key, settings) and the preferences stay.
	 */
	private void confirmClearDatabase() {
		new AlertDialog.Builder(this).setTitle(R.string.settings_clear_title)
				.setMessage(R.string.settings_clear_confirm)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This runs only on OK. Cancel has a null listener and just closes the
						// dialog.
						new ClearDatabaseAsyncTask(SettingFragmentActivity.this, false, false).execute();
					}
				}).show();
	}

	@Override
	protected void startMainPage() {
		// Stealth mode only closes this screen; otherwise the login opens on a cleared task.
		AutoLogoutActivity.killAllThePendingScreen(this);
		// Stealth mode defaults to off, so a missing key still leads to the login screen.
		boolean isStealthMode = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(Constants.sp_key_stealth_mode, false);
		if (!isStealthMode) {
			// NEW_TASK together with CLEAR_TASK makes the login the only activity of a new task,
			// so Back cannot return to the settings screen.
			startActivity(new Intent(this, LoginActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}
}
