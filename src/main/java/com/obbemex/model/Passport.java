/*
 * Models one passport and moves it between memory, an encrypted database row, list and detail
 * text, and CSV. Saving runs the eleven values of getCSVValues through encryptFields and hands
 * them to DbAdapter by position, while loading looks each column up by name and decrypts it, so
 * the CSV_* indices, getCSVValues, getCSVFields and the DbAdapter argument order must agree.
 * importCSVFields validates a row column by column into the fields, and blankToNull, used for
 * optional dates, is shared with IDDocument. Label, notes, id, uuid, modification time and the
 * deleted flag are inherited from DBObject.
 */
package com.obbemex.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;
import com.obbemex.passwalletfree.R;

import java.util.ArrayList;

/**
 * Passport record. insert and update write every text field encrypted, and load decrypts them
 * again, so the in-memory fields always hold plain text. Dates are yyyyMMdd text, sex is "M" or
 * "F".
 */
public class Passport extends DBObject {

	private String passportNumber;
	private String expiryDate;
	private String fullName;
	private String dateOfBirth;
	private String issueDate;
	private String placeOfBirth;
	private String placeOfIssue;
	private String nationality;
	private String sex;
	/**
	 * Stored as a plain long in its own column and left out of the CSV values, so it is neither
	 * encrypted nor exported.
	 */
	private long lastReminder;

	public static final String TABLE_NAME = "passport";
	public static final String ID = "id";
	public static final String UUID = "uuid";
	/**
	 * PASS_LABEL stores the inherited name, PASS_NAME stores fullName and PASS_NO stores
	 * passportNumber; ID is the row id.
	 */
	public static final String PASS_LABEL = "pass_label";
	public static final String PASS_NO = "pass_no";
	public static final String PASS_EXP_DT = "pass_exp_dt";
	public static final String PASS_NAME = "pass_name";
	public static final String PASS_DOB = "pass_dob";
	public static final String PASS_ISSUE_DT = "pass_issue_dt";
	public static final String PASS_BIRTH_PLACE = "pass_birth_place";
	public static final String PASS_ISSUE_PLACE = "pass_issue_place";
	public static final String PASS_NATIONALITY = "pass_nationality";
	public static final String PASS_SEX = "pass_sex";
	public static final String PASS_NOTES = "pass_notes";
	public static final String UPDATE_TIME = "update_time";
	public static final String DELETED = "deleted";
	public static final String PASS_LAST_REMINDER = "pass_last_reminder";

	/**
	 * Column list for queries; load reads every one of these by name.
	 */
	public static final String[] PROJECTION = new String[] { ID, UUID, PASS_LABEL, PASS_NO,
			PASS_EXP_DT, PASS_NAME, PASS_DOB, PASS_ISSUE_DT, PASS_BIRTH_PLACE, PASS_ISSUE_PLACE,
			PASS_NATIONALITY, PASS_SEX, PASS_NOTES, UPDATE_TIME, DELETED, PASS_LAST_REMINDER };

	/**
	 * Positions in a CSV row; they follow getCSVValues and getCSVFields.
	 */
	public static final int CSV_NAME_IND = 0;
	public static final int CSV_NUMBER_IND = 1;
	public static final int CSV_EXP_IND = 2;
	public static final int CSV_FULL_NAME_IND = 3;
	public static final int CSV_DOB_IND = 4;
	public static final int CSV_ISSUE_IND = 5;
	public static final int CSV_BIRTH_PLACE_IND = 6;
	public static final int CSV_ISSUE_PLACE_IND = 7;
	public static final int CSV_NATIONALITY_IND = 8;
	public static final int CSV_SEX_IND = 9;
	/**
	 * With notes at 10 a row carries 11 values, the count getCSVFields returns.
	 */
	public static final int CSV_NOTES_IND = 10;

	public Passport(String name, String passportNumber, String expiryDate, String fullName,
			String dateOfBirth, String issueDate, String placeOfBirth, String placeOfIssue,
			String nationality, String sex, String notes,
			int id, String uuid, long modTime, int deleted, long lastReminder) {
		// The parent takes its values in another order than this parameter list; clone relies on
		// the parameter order here.
		super(uuid, id, name, notes, modTime, deleted);
		this.passportNumber = passportNumber;
		this.expiryDate = expiryDate;
		this.fullName = fullName;
		this.dateOfBirth = dateOfBirth;
		this.issueDate = issueDate;
		this.placeOfBirth = placeOfBirth;
		this.placeOfIssue = placeOfIssue;
		this.nationality = nationality;
		this.sex = sex;
		this.lastReminder = lastReminder;
	}

	/**
	 * Leaves the fields unset for load or importCSVFields to fill.
	 */
	public Passport() {
		super();
	}

	@Override
	public String getLine1() {
		return name;
	}

	@Override
	public String getLine2(Context context) {
		// Header and number are joined with nothing between them, so any space belongs in the
		// string resource.
		return context.getString(R.string.passport_no_header) + passportNumber;
	}

	/**
	 * Only the header; the lists append the formatted expiry date themselves.
	 */
	@Override
	public String getLine3(Context context) {
		// Without an expiry date the line is empty, so no header appears with nothing after it.
		if (expiryDate == null) {
			return "";
		}
		return context.getString(R.string.expriry);
	}

	@Override
	public boolean insert() {
		// encryptFields also stamps modTime, so the time written below is the moment of this save.
		String[] enc = encryptFields();
		if (enc == null) {
			return false;
		}
		// enc holds label, passport number, expiry date, full name, birth date, issue date, birth
		// place, issue place, nationality, sex and notes at 0 to 10, an order unlike IDDocument's,
		// and insertPassport must take them in exactly this order.
		long insId = DbAdapter.getSingleInstance().insertPassport(uuid, enc[0], enc[1], enc[2],
				enc[3], enc[4], enc[5], enc[6], enc[7], enc[8], enc[9], enc[10], modTime,
				lastReminder);
		// Any returned id other than -1 counts as success.
		return insId != -1;
	}

	@Override
	public boolean update() {
		String[] enc = encryptFields();
		if (enc == null) {
			return false;
		}
		// Unlike insert, the row is chosen by id and the deleted flag is written too.
		long res = DbAdapter.getSingleInstance().updatePassport(id, enc[0], enc[1], enc[2],
				enc[3], enc[4], enc[5], enc[6], enc[7], enc[8], enc[9], enc[10], modTime,
				lastReminder, deleted);
		// Only negative results count as failure, so a result of 0 still returns true.
		return res > -1;
	}

	/**
	 * Encrypts the text fields in column order and stamps modTime; null when encryption fails.
	 */
	private String[] encryptFields() {
		try {
			// A fresh KeyEncryption is built per save; any exception while building it or
			// encrypting is printed and turned into null, so the save returns false and nothing is
			// written.
			KeyEncryption enc = new KeyEncryption();
			String[] plain = getCSVValues();
			String[] out = new String[plain.length];
			for (int i = 0; i < plain.length; i++) {
				out[i] = enc.encryptString(plain[i]);
			}
			// Stamped only after all values are encrypted, so a failed encryption leaves the old
			// modTime.
			this.modTime = System.currentTimeMillis();
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean load(Cursor c) {
		try {
			// Columns are found by name, so the cursor needs every column in PROJECTION; an
			// exception returns false with the fields read so far already overwritten.
			id = c.getInt(c.getColumnIndex(ID));
			uuid = c.getString(c.getColumnIndex(UUID));
			modTime = c.getLong(c.getColumnIndex(UPDATE_TIME));
			deleted = c.getInt(c.getColumnIndex(DELETED));
			lastReminder = c.getLong(c.getColumnIndex(PASS_LAST_REMINDER));

			KeyEncryption enc = new KeyEncryption();
			name = enc.decryptString(c.getString(c.getColumnIndex(PASS_LABEL)));
			passportNumber = enc.decryptString(c.getString(c.getColumnIndex(PASS_NO)));
			expiryDate = enc.decryptString(c.getString(c.getColumnIndex(PASS_EXP_DT)));
			fullName = enc.decryptString(c.getString(c.getColumnIndex(PASS_NAME)));
			dateOfBirth = enc.decryptString(c.getString(c.getColumnIndex(PASS_DOB)));
			issueDate = enc.decryptString(c.getString(c.getColumnIndex(PASS_ISSUE_DT)));
			placeOfBirth = enc.decryptString(c.getString(c.getColumnIndex(PASS_BIRTH_PLACE)));
			placeOfIssue = enc.decryptString(c.getString(c.getColumnIndex(PASS_ISSUE_PLACE)));
			nationality = enc.decryptString(c.getString(c.getColumnIndex(PASS_NATIONALITY)));
			sex = enc.decryptString(c.getString(c.getColumnIndex(PASS_SEX)));
			notes = enc.decryptString(c.getString(c.getColumnIndex(PASS_NOTES)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean delete() {
		// Removes the row by its id; any result above -1 counts as success.
		return DbAdapter.getSingleInstance().deletePassport(id) > -1;
	}

	/**
	 * Prefix match of the keyword (already lower case) on the words of the name, passport number,
	 * full name and notes.
	 */
	@Override
	public boolean isFound(String keyword) {
		ArrayList<String> words = new ArrayList<String>();
		for (String field : new String[] { name, passportNumber, fullName, notes }) {
			if (field != null) {
				// Fields are lower-cased and split on single spaces, so keyword x12 matches
				// passport number X1234567, while 234 does not; the keyword is compared as given.
				for (String w : field.toLowerCase().split(" ")) {
					words.add(w);
				}
			}
		}
		// Any string starts with the empty string, so an empty keyword matches every record with
		// at least one non-null searched field.
		for (String w : words) {
			if (w.startsWith(keyword)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Model.TYPE getType() {
		return Model.TYPE.PASSPORT;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * The copy keeps the same id and uuid, so updating it writes to the same row.
	 */
	@Override
	public Passport clone() {
		// Arguments follow the constructor's parameter order, not getCSVValues; copy and original
		// share the same String objects.
		return new Passport(name, passportNumber, expiryDate, fullName, dateOfBirth, issueDate,
				placeOfBirth, placeOfIssue, nationality, sex, notes, id, uuid, modTime, deleted,
				lastReminder);
	}

	@Override
	public String getFormattedData(Context mCtx) {
		// Labels pair with values by position, so both ten-entry arrays must stay aligned; the
		// label field is not part of the detail text.
		String[] lStr = { getRes(mCtx, R.string.passport_number),
				getRes(mCtx, R.string.expiry_date),
				getRes(mCtx, R.string.full_name),
				getRes(mCtx, R.string.date_of_birth),
				getRes(mCtx, R.string.issue_date),
				getRes(mCtx, R.string.place_of_birth),
				getRes(mCtx, R.string.place_of_issue),
				getRes(mCtx, R.string.nationality),
				getRes(mCtx, R.string.sex),
				getRes(mCtx, R.string.notes) };
		// Only expiry, birth and issue dates pass through formatDate; the rest are shown as
		// stored.
		String[] lStrValues = { passportNumber, formatDate(expiryDate, mCtx), fullName,
				formatDate(dateOfBirth, mCtx), formatDate(issueDate, mCtx), placeOfBirth,
				placeOfIssue, nationality, sex, notes };
		return getFormatted(lStr, lStrValues);
	}

	@Override
	public String[] getCSVValues() {
		// Order must follow the CSV_* indices and getCSVFields.
		return new String[] { name, passportNumber, expiryDate, fullName, dateOfBirth, issueDate,
				placeOfBirth, placeOfIssue, nationality, sex, notes };
	}

	@Override
	public String[] getCSVFields(Context context) {
		// Titles follow the getCSVValues order, and the array length sets the minimum row length
		// for import.
		return new String[] { context.getString(R.string.csv_label),
				context.getString(R.string.passport_number),
				context.getString(R.string.csv_exiry_date_title_2),
				context.getString(R.string.full_name),
				context.getString(R.string.csv_date_of_birth_title),
				context.getString(R.string.csv_issue_date_title),
				context.getString(R.string.place_of_birth),
				context.getString(R.string.place_of_issue),
				context.getString(R.string.nationality),
				context.getString(R.string.csv_sex_title),
				context.getString(R.string.notes) };
	}

	/**
	 * Label, passport number and expiry date are required, as in the editor. Optional dates left
	 * blank are stored as null, as the editor stores a date never picked.
	 */
	@Override
	public boolean importCSVFields(String[] line, Model.ModelValidator modelValidator, Context context) throws Exception {
		// A null row is reported by returning false rather than throwing.
		if (line == null) {
			return false;
		}
		int fieldSize = getCSVFields(context).length;
		// Shorter rows throw the length error; longer rows pass and their extra values are
		// ignored.
		if (line.length < fieldSize) {
			throw new Exception(modelValidator.getLengthError(fieldSize));
		}

		try {
			name = modelValidator.validateStringWithException(line[CSV_NAME_IND]);
		} catch (Exception e) {
			// Messages use 1-based column numbers, so a bad passport number at index 1 is reported
			// through getColumn(2).
			throw new Exception(modelValidator.getColumn(CSV_NAME_IND + 1) + ":" + e.getMessage());
		}
		try {
			passportNumber = modelValidator.validateStringWithException(line[CSV_NUMBER_IND]);
		} catch (Exception e) {
			throw new Exception(modelValidator.getColumn(CSV_NUMBER_IND + 1) + ":" + e.getMessage());
		}
		try {
			// This first call only rejects a blank expiry date and its result is dropped; the
			// following call checks the format and supplies the value.
			modelValidator.validateStringWithException(line[CSV_EXP_IND]);
			expiryDate = modelValidator.validateDateFormat(line[CSV_EXP_IND], Model.ModelValidator.DATE_FORMAT);
		} catch (Exception e) {
			throw new Exception(modelValidator.getColumn(CSV_EXP_IND + 1) + ":" + e.getMessage());
		}
		// Full name is optional for a passport, unlike in IDDocument, and an exception here
		// carries no column number.
		fullName = modelValidator.validateString(line[CSV_FULL_NAME_IND]);
		try {
			// A blank birth date passes the format check and becomes null.
			dateOfBirth = blankToNull(modelValidator.validateDateFormat(line[CSV_DOB_IND], Model.ModelValidator.DATE_FORMAT));
		} catch (Exception e) {
			throw new Exception(modelValidator.getColumn(CSV_DOB_IND + 1) + ":" + e.getMessage());
		}
		try {
			issueDate = blankToNull(modelValidator.validateDateFormat(line[CSV_ISSUE_IND], Model.ModelValidator.DATE_FORMAT));
		} catch (Exception e) {
			throw new Exception(modelValidator.getColumn(CSV_ISSUE_IND + 1) + ":" + e.getMessage());
		}
		// These optional text fields are not wrapped, so an exception from validateString reaches
		// the caller without a column number.
		placeOfBirth = modelValidator.validateString(line[CSV_BIRTH_PLACE_IND]);
		placeOfIssue = modelValidator.validateString(line[CSV_ISSUE_PLACE_IND]);
		nationality = modelValidator.validateString(line[CSV_NATIONALITY_IND]);
		try {
			sex = modelValidator.validateGender(line[CSV_SEX_IND]);
		} catch (Exception e) {
			throw new Exception(modelValidator.getColumn(CSV_SEX_IND + 1) + ":" + e.getMessage());
		}
		notes = modelValidator.validateString(line[CSV_NOTES_IND]);
		// Fields are set as each column passes, so a failure part-way leaves the earlier fields
		// already overwritten.
		return true;
	}

	static String blankToNull(String value) {
		// Null and the empty string both become null; a value such as a single space comes back
		// unchanged.
		return value == null || value.length() == 0 ? null : value;
	}

	public String getPassportNumber() {
		return passportNumber;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public String getFullName() {
		return fullName;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public String getPlaceOfBirth() {
		return placeOfBirth;
	}

	public String getPlaceOfIssue() {
		return placeOfIssue;
	}

	public String getNationality() {
		return nationality;
	}

	public String getSex() {
		return sex;
	}

	public long getLastReminder() {
		return lastReminder;
	}

	public void setLastReminder(long lastReminder) {
		// Changes only the in-memory value; the database sees it on the next insert or update.
		this.lastReminder = lastReminder;
	}
}
