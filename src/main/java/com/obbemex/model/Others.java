/*
 * Models a generic secret entry (label, login id, password or PIN, notes) as it moves between the
 * database, the search list and CSV backup. Values are held as plain text in memory. Insert and
 * update encrypt the four text fields one by one with KeyEncryption before handing them to the
 * DbAdapter singleton, and load reads a Cursor row through the column constants and decrypts those
 * same fields. getLine1, getLine2 and getLine3 choose which fields fill three list lines, and
 * isFound drives keyword search. The CSV methods share the index constants, so export values,
 * header labels and import columns stay in the same order.
 */
package com.obbemex.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;
import com.obbemex.passwalletfree.R;

import java.util.ArrayList;

public class Others extends DBObject {

	/**
	 * Table and column names must match the schema DbAdapter uses. load looks columns up by these
	 * strings, so a mismatch makes getColumnIndex return -1, the cursor read throws, and load
	 * reports false.
	 */
	public static final String TABLE_NAME = "other";	

	public static final String OTH_LABEL = "oth_label";
	public static final String OTH_ID = "oth_id";
	public static final String OTH_PASS = "oth_pass";
	public static final String OTH_NOTES = "oth_notes";
	public static final String UPDATE_TIME="update_time";
	public static final String ID = "id";	
	public static final String UUID = "uuid";
	public static final String DELETED="deleted";
	
	/**
	 * Lists every column load reads, so a query using this projection yields a cursor that load
	 * can fill completely.
	 */
	public static final String[] PROJECTION = new String[] {
		ID, UUID, OTH_LABEL, OTH_ID, OTH_PASS, OTH_NOTES, UPDATE_TIME, DELETED };

	private String loginId;
	private String password;
	
	public Others(){		
	}
	
	/**
	 * The shared fields (uuid, id, name, notes, time, deleted flag) go to DBObject, and only the
	 * login id and password are kept here. clone relies on this constructor to copy all eight
	 * values.
	 */
	public Others(String name, String login_id, String password, String notes, int id,
			String uuid, long modTime, int deleted){
		super(uuid, id, name, notes, modTime, deleted);
		this.loginId = login_id;
		this.password = password;		
	}

	/* To display search list items */
	@Override
	public String getLine1() {
		return name;
	}

	@Override
	public String getLine2(Context context) {
		// Shows the first non-null field in the order login id, password, notes. For example, with
		// no login id and password "1234" it yields the password label followed by ": 1234". With
		// all three null it returns "".
		String line2 = "";
		
		if(loginId != null) {			
			String prefix_id   = context.getString(R.string.tv_id);
			line2 = prefix_id + ": " + loginId;
			return line2;
		} else if( loginId == null && password != null) {
			String prefix_pass = context.getString(R.string.password_or_pin);
			line2 = prefix_pass + ": " + password;
			return line2;
		} else if( loginId == null && password == null && notes != null) {
			line2 = notes;
			return line2;
		} else {
			return line2;
		}		
	}
	
	@Override
	public String getLine3(Context context) {
		String line3 = "";
		
		if(loginId != null && password != null) {
			String prefix_pass = context.getString(R.string.password_or_pin);
			line3 = prefix_pass + ": " + password;
			return line3;
		} else if( loginId != null && password == null && notes != null) {
			line3 = notes;
			return line3;
		} else if( loginId == null && password != null && notes != null) {
			line3 = notes;
			return line3;
		} else if( loginId == null && password == null && notes == null) {
			line3 = "";
			return line3;
		} else {
			return line3;
		}
	}
	
	@Override
	public boolean insert() {
		String t_name, t_login_id, t_password, t_notes;
		try{
			// All four fields are encrypted before anything is written, so an exception from any
			// one of them leaves the database untouched and returns false.
			KeyEncryption enc = new KeyEncryption();			
			t_name = enc.encryptString(name);
			t_login_id = enc.encryptString(loginId);
			t_password = enc.encryptString(password);			
			t_notes = enc.encryptString(notes);				
			// The time is stamped on the object itself, so it carries the same value that is
			// stored.
			modTime = System.currentTimeMillis();			
		}catch(Exception e){e.printStackTrace();return false;}
		
		long rowId = DbAdapter.getSingleInstance().insertOthers(uuid,
				t_name, t_login_id, t_password, t_notes, modTime);
		
		// Success is any row id other than -1.
		return (rowId!=-1);		
	}

	@Override
	public boolean load(Cursor cursor) {
		try{
			
			// The encrypted values are read first and decrypted afterwards. An exception from a
			// missing column or from decryption returns false and leaves the object partly filled.
			id = cursor.getInt(cursor.getColumnIndex(ID));
			uuid = cursor.getString(cursor.getColumnIndex(UUID));
			name = cursor.getString(cursor.getColumnIndex(OTH_LABEL));
			loginId = cursor.getString(cursor.getColumnIndex(OTH_ID));
			password = cursor.getString(cursor.getColumnIndex(OTH_PASS));
			notes = cursor.getString(cursor.getColumnIndex(OTH_NOTES));
			modTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
			deleted = cursor.getInt(cursor.getColumnIndex(DELETED));
			
			KeyEncryption enc = new KeyEncryption();
			name = enc.decryptString(name);
			loginId = enc.decryptString(loginId);
			password= enc.decryptString(password);
			notes= enc.decryptString(notes);
			
		}catch(Exception e){return false;}
		
		return true;
	}

	@Override
	public boolean update(){
		String t_name, t_login_id, t_password, t_notes;
		try{
			KeyEncryption enc = new KeyEncryption();
			t_name = enc.encryptString(name);
			t_login_id = enc.encryptString(loginId);
			t_password = enc.encryptString(password);
			t_notes = enc.encryptString(notes);
			modTime = System.currentTimeMillis();
		}catch(Exception e){e.printStackTrace();return false;}
		
		// The row is matched by the local id, not the uuid, and the deleted flag is written along
		// with the re-encrypted fields.
		long rowId = DbAdapter.getSingleInstance().updateOthers(id,
				t_name, t_login_id, t_password, t_notes, modTime, deleted);
		
		return (rowId>-1);
	}
	
	
	/**
	 * To check if the search keyword matches the start of any word in the following fields
	 * 1) Name
	 * 2) Notes
	 */
	@Override
	public boolean isFound(String keyword){
		
		boolean isFound = false;
		String[] notesWords = null;
		
		ArrayList<String> searchList = new ArrayList<String>();
		
		// Words are lowercased and split on single spaces only, while the keyword is used as
		// given, so a caller must pass it in lowercase to match. For example, name "Bank Card"
		// gives "bank" and "card", and keyword "ca" matches. name is dereferenced without a null
		// check, unlike notes.
		String[] nameWords = name.toLowerCase().split(" ");
		for(String s:nameWords) searchList.add(s);
		
		if(notes != null) notesWords = notes.toLowerCase().split(" ");
		if(notesWords!=null) for(String s:notesWords) searchList.add(s);
		
		
		String[] searchableNames = searchList.toArray(new String[searchList.size()]);			
		/* To search from the list of collected words */
		for(String s:searchableNames){
			if(s.startsWith(keyword)) {
				isFound = true;
				break;
			}
		}

		return isFound;
	}
	
	
	@Override
	public boolean delete() {
		// Deletion is by local id. Success is any result above -1.
		long rowId = DbAdapter.getSingleInstance().deleteOthers(id);
		
		return (rowId>-1);
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	@Override
	public Model.TYPE getType() {
		return Model.TYPE.OTHERS;
	}
	
	@Override
	public Others clone(){
		// Builds a new Others through the full constructor. The String fields are the same
		// references, which is enough because Strings are immutable.
		return new Others(name, loginId, password, notes, id, uuid, modTime, deleted);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	
	/***********************************************************************************
	 * Backup / Export related functions 
	 ***********************************************************************************/

	public static final int CSV_LABEL_IND= 0;
	/**
	 * Column positions are label 0, login id 1, password 2 and notes 3. getCSVValues and
	 * getCSVFields list their entries in this same order.
	 */
	public static final int CSV_LOGIN_IND= 1;
	public static final int CSV_PASS_IND = 2;
	public static final int CSV_NOTES_IND= 3;
	
	@Override
	public String getFormattedData(Context mCtx) {
	
		// Labels and values are paired by array index. The name is not part of this formatted
		// text.
		String[] lStr = new String[3];
		
		lStr[0] = this.getRes(mCtx, R.string.tv_id);
		lStr[1] = this.getRes(mCtx, R.string.password_or_pin);
		lStr[2] = this.getRes(mCtx, R.string.notes);
		
		String[] lStrValues = new String[3];
		
		lStrValues[0] = loginId;
		lStrValues[1] = password;
		lStrValues[2] = notes;
		
		return this.getFormatted(lStr, lStrValues);
	}
	
	@Override
	public String[] getCSVValues() {
		return new String[]{name, loginId, password, notes};
	}


	@Override
	public String[] getCSVFields(Context context) {
		
		// Header labels come from string resources, so they follow the device language. The
		// array's length of 4 also sets the minimum column count that import accepts.
		String _label = context.getString(R.string.csv_label);
		String _id = context.getString(R.string.tv_id);
		String _passwordPin = context.getString(R.string.password_or_pin);
		String _notes = context.getString(R.string.notes);
				
		String[] fields = new String[] {_label, _id, _passwordPin, _notes };
		return fields;
	}


	@Override
	public boolean importCSVFields(String[] words, Model.ModelValidator modelValidator, Context context) throws Exception {
		// Returns false only when words is null. Otherwise it either fills the fields and returns
		// true, or throws with a message for the user.
		boolean ret = false;

		if(words!=null){
			
			/* Validate array length and data */
			String[] fields = getCSVFields(context);
			int length = fields.length;
			// A row with fewer than four columns is rejected with the validator's length message.
			// Extra columns are ignored.
			if(words.length < length) throw new Exception(modelValidator.getLengthError(length));
			
			/* Name */
			try{
				// Only the label goes through the throwing validator, and its error is prefixed
				// with the column number from getColumn(1). The other three fields go through
				// validateString without this wrapping.
				name = modelValidator.validateStringWithException(words[CSV_LABEL_IND]);
				
			}catch(Exception e){throw new Exception(modelValidator.getColumn(1) + ":" + e.getMessage());}
			
			loginId = modelValidator.validateString(words[CSV_LOGIN_IND]);
			password = modelValidator.validateString(words[CSV_PASS_IND]);
			notes = modelValidator.validateString(words[CSV_NOTES_IND]);
			
			/* Set return value to indicate success */
			ret = true;
		}
			
		return ret;
	}
	
}
