/*
 * Tests the data layer under Robolectric: records of every Model.TYPE, backup and restore through
 * BackupUtils, CSV export and import, and then the encryption and validation rules those jobs
 * depend on. Before each test, freshAdapter clears DbAdapter's static instance so the adapter
 * binds to that test's new application database. sample builds one record per type with a random
 * uuid, and tests look records up again by that uuid. rawLabel reads the label column straight
 * from SQLite, bypassing the models, to show what is actually stored.
 */
package com.obbemex.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;
import com.obbemex.passwalletfree.MyApplicationMain;
import com.obbemex.passwalletfree.backup.BackupUtils;
import com.obbemex.passwalletfree.backup.CSVImportExportUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The data-layer jobs (records of the nine types, backup and restore, CSV export and import)
 * through DbAdapter and the models as the app joins them, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	/**
	 * Label column name for each type's table, used by rawLabel. It has entries for all nine types
	 * that sample can build.
	 */
	private static final Map<Model.TYPE, String> LABEL_COLUMN = new HashMap<Model.TYPE, String>();
	static {
		LABEL_COLUMN.put(Model.TYPE.WEBSITE, "web_label");
		LABEL_COLUMN.put(Model.TYPE.CREDIT_CARD, "cc_label");
		LABEL_COLUMN.put(Model.TYPE.EMAIL, "eml_label");
		LABEL_COLUMN.put(Model.TYPE.BANK_ACCOUNT, "bank_label");
		LABEL_COLUMN.put(Model.TYPE.PASSPORT, "pass_label");
		LABEL_COLUMN.put(Model.TYPE.ID_DOCUMENT, "doc_label");
		LABEL_COLUMN.put(Model.TYPE.MEMBERSHIP, "memb_label");
		LABEL_COLUMN.put(Model.TYPE.OTHERS, "oth_label");
		LABEL_COLUMN.put(Model.TYPE.GIFT_CARD, "gift_label");
	}

	private Context ctx;
	private DbAdapter dba;

	@Before
	public void freshAdapter() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// DbAdapter keeps the database handle of the application it was first built in; each
		// test has a new application and database.
		Field single = DbAdapter.class.getDeclaredField("dbAdapter");
		single.setAccessible(true);
		single.set(null, null);
		// Built after the static field was cleared, so this adapter belongs to the current
		// application.
		dba = DbAdapter.getSingleInstance();
	}

	/** One record of the given type, as its editor would build it (id and modTime unset). */
	private static DBObject sample(Model.TYPE type, String label) {
		// Random per record, so two records of one type, such as an original and its imported
		// copy, can be told apart.
		String uuid = UUID.randomUUID().toString();
		switch (type) {
		case WEBSITE:
			return new Website(label, "jane", "s3cret!", "www.example.org", "note w", uuid, 0, 0, 0);
		case CREDIT_CARD:
			return new CreditCard(label, "4111-1111-1111-1111", "Jane Roe", "122030", "V", "123", "4321",
					"www.rewards.example", "note c", uuid, 0, 0, 0, 0);
		case EMAIL:
			return new Email(label, "jane@example.org", "mailpw", "pop.example.org", "995", "SSL",
					"smtp.example.org", "465", "TLS", "note e", uuid, 0, 0, 0);
		case BANK_ACCOUNT:
			return new BankAcc(label, "12-3456", "Jane Roe", "9876", "Savings", "1357", "555-0100",
					"First Bank", "555-0199", uuid, 0, "note b", 0, 0);
		case PASSPORT:
			return new Passport(label, "P1234567", "20300115", "Jane Roe", "19800202", "20200115",
					"Lyon", "Paris", "French", "F", "note p", 0, uuid, 0, 0, 0);
		case ID_DOCUMENT:
			return new IDDocument(label, "Jane Roe", "ID-42", "20190301", "19800202", "20290301",
					"Lyon", "Lyon", "French", "F", "note i", 0, uuid, 0, 0, 0);
		case MEMBERSHIP:
			return new Membership(label, "Jane Roe", "M-77", "www.club.example", "jroe", "20281231",
					"clubpw", "555-0111", "note m", 0, uuid, 0, 0, 0);
		case OTHERS:
			return new Others(label, "locker", "2468", "note o", 0, uuid, 0, 0);
		// The default branch builds a GiftCard, the remaining ninth type.
		default:
			return new GiftCard(label, "25.50", "20271231", "GC-1", "note g", 0, uuid, 0, 0, 0);
		}
	}

	private static String rawLabel(Model.TYPE type, String uuid) {
		// Selects only the label column of the row with this uuid from the type's table. The
		// cursor is closed in finally even when the assertion fails.
		Cursor c = MyApplicationMain.getReadableDatabase().query(dbaTable(type),
				new String[] { LABEL_COLUMN.get(type) }, "uuid=?", new String[] { uuid }, null, null, null);
		try {
			// A false moveToFirst means no row has this uuid, which fails the test instead of
			// reading an empty cursor.
			assertTrue(c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	private static String dbaTable(Model.TYPE type) {
		// The table name comes from DbAdapter's own table info, so the raw query follows whatever
		// table the adapter uses.
		return DbAdapter.getSingleInstance().getTableInfo(type).getTableName();
	}

	private SystemObject insertSettings() {
		// The value returned by getPurgeDays is "7" here, and the later restore test expects it
		// back after a change to "30".
		SystemObject sys = new SystemObject(8, "2468", "Pet?", "Rex", 1, "2024/01/01 10:00:00",
				"2024/01/31 10:00:00", 0, "7776000000", "14", "0", "10", "7");
		assertTrue(sys.insert());
		// Returns the row as read back from the adapter rather than the constructed object, so
		// later updates go through the stored copy.
		return dba.getSystemObject();
	}

	// ---- Jobs ----

	@Test
	public void eachTypeIsStoredEncryptedReadBackEditedAndSoftDeleted() throws Exception {
		KeyEncryption enc = new KeyEncryption();
		for (Model.TYPE type : Model.TYPE.values()) {
			DBObject record = sample(type, "Label " + type);
			assertTrue(type.name(), record.insert());

			// The stored label differs from the plain text but decrypts to it, which shows the
			// column holds ciphertext.
			String raw = rawLabel(type, record.getUuid());
			assertNotEquals(type.name(), "Label " + type, raw);
			assertEquals(type.name(), "Label " + type, enc.decryptString(raw));

			DBObject stored = dba.getDBObjectByUUID(type, record.getUuid());
			// The CSV values cover every exported field, so this compares the whole record after
			// decryption.
			assertArrayEquals(type.name(), record.getCSVValues(), stored.getCSVValues());
			assertEquals(type, stored.getType());

			stored.setName("Edited " + type);
			assertTrue(stored.update());
			DBObject edited = dba.getDBObjectByUUID(type, record.getUuid());
			assertEquals("Edited " + type, edited.getName());
			// Each type has its own table, and this loop adds exactly one record per type, so the
			// count is 1.
			assertEquals(1, dba.fetchNonDeletedCountByType(type));

			// Deletion is soft: the row stays readable and flagged. It leaves the non-deleted
			// count but is still counted by fetchGroupCount.
			assertTrue(edited.delete());
			assertTrue(dba.getDBObjectByUUID(type, record.getUuid()).isDeleted());
			assertEquals(type.name(), 0, dba.fetchNonDeletedCountByType(type));
			assertEquals(type.name(), 1, dba.fetchGroupCount(type));
		}
		// The list getters leave out deleted rows, so both lists are empty once their single
		// records are deleted.
		assertTrue(dba.getPassport().isEmpty());
		assertTrue(dba.getIDDocument().isEmpty());
	}

	@Test
	public void backupHoldsAllRecordsAndSettingsAndRestoreBringsThemBack() throws Exception {
		SystemObject settings = insertSettings();
		Map<Model.TYPE, DBObject> originals = new HashMap<Model.TYPE, DBObject>();
		for (Model.TYPE type : Model.TYPE.values()) {
			DBObject record = sample(type, "Kept " + type);
			assertTrue(record.insert());
			originals.put(type, record);
		}

		// The backup folder is created and emptied first, so exactly one backup file exists
		// afterwards.
		new File(BackupUtils.DB_PATH).mkdirs();
		for (File old : BackupUtils.getBackupFiles()) {
			old.delete();
		}
		assertTrue(BackupUtils.backup());
		File[] files = BackupUtils.getBackupFiles();
		assertEquals(1, files.length);
		String content = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
		// No label appears in plain text in the backup file.
		assertFalse(content.contains("Kept "));

		// After the backup: one record edited, one deleted, one added, a setting changed.
		DBObject edited = dba.getDBObjectByUUID(Model.TYPE.WEBSITE, originals.get(Model.TYPE.WEBSITE).getUuid());
		edited.setName("Changed");
		assertTrue(edited.update());
		assertTrue(dba.getDBObjectByUUID(Model.TYPE.PASSPORT, originals.get(Model.TYPE.PASSPORT).getUuid()).delete());
		DBObject added = sample(Model.TYPE.OTHERS, "Added later");
		assertTrue(added.insert());
		settings.setPurgeDays("30");
		assertTrue(settings.update());

		// Restored twice: a restore run straight after another gives the same result.
		for (int run = 0; run < 2; run++) {
			DataObject dto = BackupUtils.restore(files[0]);
			assertNotNull(dto);
			BackupUtils.runRestore(dto);

			// For each type exactly one live record matches its original, which means the edit is
			// undone and the deleted passport is live again.
			for (Model.TYPE type : Model.TYPE.values()) {
				assertEquals(type.name(), 1, dba.fetchNonDeletedCountByType(type));
				DBObject back = dba.getDBObjectByUUID(type, originals.get(type).getUuid());
				assertFalse(type.name(), back.isDeleted());
				assertArrayEquals(type.name(), originals.get(type).getCSVValues(), back.getCSVValues());
			}
		}
		// A record created after the backup is marked deleted by the restore, not removed.
		assertTrue(dba.getDBObjectByUUID(Model.TYPE.OTHERS, added.getUuid()).isDeleted());
		SystemObject restored = dba.getSystemObject();
		// The setting changed after the backup returns to the backed-up "7", and the password and
		// hint answer are restored with it.
		assertEquals("7", restored.getPurgeDays());
		assertTrue(restored.isPasswordMatch("2468"));
		assertEquals("Rex", restored.getHintAns());
	}

	@Test
	public void csvExportOfATypeImportsBackAndAnInvalidRowIsReportedNotStored() throws Exception {
		// A label holding a comma and quotes checks that CSV quoting survives export and import.
		DBObject passport = sample(Model.TYPE.PASSPORT, "Travel, \"main\"");
		assertTrue(passport.insert());
		CSVImportExportUtil.checkDirectory();
		File exports = new File(CSVImportExportUtil.DB_EXPORTS);
		// Old exports are deleted so the listing afterwards holds only the new file.
		for (File old : exports.listFiles()) {
			old.delete();
		}

		assertTrue(CSVImportExportUtil.export(Model.TYPE.PASSPORT, CSVImportExportUtil.DB_EXPORTS, true, ctx));
		File[] written = exports.listFiles();
		assertEquals(1, written.length);
		// The file name starts with the localized type name followed by an underscore.
		assertTrue(written[0].getName().startsWith(Model.getTypeName(Model.TYPE.PASSPORT, ctx) + "_"));

		// Importing the export adds a second passport with its own uuid. The copy, at index 1, has
		// the same field values as the original.
		assertTrue(CSVImportExportUtil.importData(ctx, Model.TYPE.PASSPORT, written[0], true));
		List<DBObject> all = dba.getPassport();
		assertEquals(2, all.size());
		assertNotEquals(all.get(0).getUuid(), all.get(1).getUuid());
		assertArrayEquals(passport.getCSVValues(), all.get(1).getCSVValues());

		File bad = new File(CSVImportExportUtil.DB_IMPORTS, "bad.csv");
		FileWriter w = new FileWriter(bad);
		// Two rows: the first is valid, and the second has X in column 10, the sex field.
		w.write("Ok,P1,20300101,A B,,,,,,M,\n"
				+ "Bad sex,P2,20300101,A B,,,,,,X,\n");
		w.close();
		try {
			CSVImportExportUtil.importData(ctx, Model.TYPE.PASSPORT, bad, false);
			fail("invalid row imported");
		} catch (Exception e) {
			// The message names the 1-based line and column. The count stays at 2, so even the
			// valid first row was not stored.
			assertEquals("Line 2, Column 10:Sex must be M or F", e.getMessage());
		}
		assertEquals(2, dba.fetchNonDeletedCountByType(Model.TYPE.PASSPORT));

		// Export all skips the types with no records (credit cards come first) and writes the rest.
		for (File old : exports.listFiles()) {
			old.delete();
		}
		// Only passports have records now, so exportAll writes a single file.
		assertTrue(CSVImportExportUtil.exportAll(CSVImportExportUtil.DB_EXPORTS, true, ctx));
		assertEquals(1, exports.listFiles().length);
	}

	// ---- Rules the jobs rest on ----

	@Test
	public void aRestoreThatCannotBeReadOrAppliedFails() throws Exception {
		// A temp file with the backup extension but plain JSON content cannot be read as a backup,
		// so restore returns null.
		File notABackup = File.createTempFile("plain", BackupUtils.DB_EXTENSION);
		FileWriter w = new FileWriter(notABackup);
		w.write("{\"websiteList\":[]}");
		w.close();
		assertNull(BackupUtils.restore(notABackup));

		// runRestore lets a failure through, so RestoreDataAsyncTask reports it instead of success.
		DataObject noSettings = new DataObject();
		// A data object with no settings row makes runRestore throw rather than return normally.
		noSettings.setSystem(null);
		try {
			BackupUtils.runRestore(noSettings);
			fail("restore without a settings row reported as done");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void keyEncryptionRoundTripsOnOneLineAndRejectsForeignText() throws Exception {
		KeyEncryption enc = new KeyEncryption();
		// null passes through both directions as null.
		assertNull(enc.encryptString(null));
		assertNull(enc.decryptString(null));
		String text = "";
		// The input is 200 lines with non-ASCII characters and newlines. The ciphertext has no
		// line breaks and is decrypted by a second KeyEncryption instance.
		for (int i = 0; i < 200; i++) {
			text += "Zeile " + i + " \u00e4\u00df\u20ac\n";
		}
		String cipher = enc.encryptString(text);
		assertFalse(cipher.contains("\n"));
		assertEquals(text, new KeyEncryption().decryptString(cipher));
		// The empty string round-trips to the empty string.
		assertEquals("", enc.decryptString(enc.encryptString("")));
		try {
			enc.decryptString("plain text");
			fail("decrypted foreign text");
		} catch (IllegalArgumentException expected) {
		}
		// A row whose column is not ciphertext is not loaded as if it were.
		DBObject web = sample(Model.TYPE.WEBSITE, "w");
		assertTrue(web.insert());
		// The password column is overwritten with non-ciphertext, and getWebsites then leaves that
		// row out instead of returning it.
		MyApplicationMain.getWritableDatabase().execSQL("UPDATE website SET web_pass=?", new Object[] { "clear" });
		assertTrue(dba.getWebsites().isEmpty());
		// Input that is not JSON gives null rather than a partial object.
		assertNull(DataObject.fromJson("not a backup"));
	}

	@Test
	public void validatorsRejectBadValuesAndImportsNameTheColumn() throws Exception {
		Model.ModelValidator v = new Model.ModelValidator(ctx);
		// Pairs of validator kind and bad value. validate dispatches each pair, and each must
		// throw an exception with a message.
		String[][] bad = { { "date", "20230230" }, { "ccdate", "132025" }, { "card", "4111111111111112" },
				{ "amount", "12,5x" }, { "url", "not a url" }, { "gender", "X" }, { "type", "Z" },
				{ "type", "Amex" }, { "number", "12a" }, { "length", "12345" }, { "required", " " } };
		for (String[] c : bad) {
			try {
				validate(v, c[0], c[1]);
				fail(c[0] + " accepted " + c[1]);
			} catch (Exception expected) {
				assertNotNull(expected.getMessage());
			}
		}
		// Accepted values are normalized: "f" becomes "F", an empty gender stays empty, "12025" is
		// zero-padded to "012025", "American Express" becomes "A", punctuation is allowed when the
		// flag is true, and a null URL becomes "".
		assertEquals("F", v.validateGender("f"));
		assertEquals("", v.validateGender(""));
		assertEquals("012025", v.validateDateFormat("12025", Model.ModelValidator.CC_DATE_FORMAT));
		assertEquals("A", v.validateCreditCardType("American Express"));
		assertEquals("555-(12)", v.validateNumber("555-(12)", true));
		assertEquals("", v.validateURL(null));

		// A short row names the column count; a bad value names its 1-based column.
		try {
			// Two fields are fewer than the nine CreditCard needs, so the message names the
			// minimum.
			new CreditCard().importCSVFields(new String[] { "a", "b" }, v, ctx);
			fail();
		} catch (Exception e) {
			assertEquals("Wrong length (at least 9 expected)", e.getMessage());
		}
		try {
			// "2019" in the fourth field is not a full date, so the message starts with its
			// 1-based column, 4.
			new IDDocument().importCSVFields(new String[] { "Card", "Jane", "7", "2019", "", "", "", "",
					"", "", "" }, v, ctx);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Column 4:"));
		}
		IDDocument doc = new IDDocument();
		// A valid row: the empty expiry field becomes null and "m" is stored as "M".
		assertTrue(doc.importCSVFields(new String[] { "Card", "Jane", "7", "20190301", "", "", "", "", "",
				"m", "" }, v, ctx));
		assertNull(doc.getExpiryDate());
		assertEquals("M", doc.getSex());
	}

	/**
	 * Maps each kind to one validator call. "length" allows 3 to 4 characters, so the
	 * five-character "12345" fails, and any other kind runs the required-value check.
	 */
	private static void validate(Model.ModelValidator v, String kind, String value) throws Exception {
		switch (kind) {
		case "date": v.validateDateFormat(value, Model.ModelValidator.DATE_FORMAT); break;
		case "ccdate": v.validateDateFormat(value, Model.ModelValidator.CC_DATE_FORMAT); break;
		case "card": v.validateCreditCard(value); break;
		case "amount": v.validateDouble(value); break;
		case "url": v.validateURL(value); break;
		case "gender": v.validateGender(value); break;
		case "type": v.validateCreditCardType(value); break;
		case "number": v.validateNumber(value, false); break;
		case "length": v.validateStringLength(value, 3, 4); break;
		default: v.validateStringWithException(value); break;
		}
	}
}
