/*
 * Models one saved gift card: amount, expiry date and code alongside DBObject's label, notes,
 * uuid, id, modification time and deleted flag, plus a lastReminder timestamp. insert and update
 * encrypt the five text fields with a new KeyEncryption and pass them to the DbAdapter singleton,
 * while lastReminder travels unencrypted. load reads a Cursor row by column name and decrypts the
 * same five fields. CSV import checks the amount as a decimal and the expiry date against
 * ModelValidator.DATE_FORMAT, using index constants shared with the export methods.
 */
package com.obbemex.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;
import com.obbemex.passwalletfree.R;

import java.util.ArrayList;

public class GiftCard extends DBObject {
	
	public static final String TABLE_NAME = "giftcard";
	
	/**
	 * Column names that load looks up by name; they must match the stored schema.
	 */
	public static final String ID = "id";
	public static final String UUID = "uuid";
	public static final String GIFT_LABEL = "gift_label";
	public static final String GIFT_AMOUNT = "gift_amount";
	public static final String GIFT_EXP_DT = "gift_exp_dt";
	public static final String GIFT_CODE = "gift_code";
	public static final String GIFT_NOTES = "gift_notes";
	public static final String UPDATE_TIME = "update_time";
	public static final String DELETED= "deleted";
	public static final String GIFT_LAST_REMINDER = "gift_last_reminder";
	
	
	/**
	 * Lists the ten columns that load reads, including GIFT_LAST_REMINDER.
	 */
	public static final String[] PROJECTION = new String[]{ID, UUID, GIFT_LABEL, GIFT_AMOUNT, GIFT_EXP_DT, 
		GIFT_CODE, GIFT_NOTES, UPDATE_TIME, DELETED, GIFT_LAST_REMINDER};
	
	
	
	/**
	 * Model object CSV fields 
	 * <ul>
	 * <li>Description : CSV_NAME</li> 
	 * <li>Amount : CSV_AMOUNT</li> 
	 * <li>Expiry date : CSV_EXP</li>
	 * <li>Code : CSV_CODE</li>
	 * <li>Notes : CSV_NOTES</li>
	 * </ul>
	 */
	public static final int CSV_NAME = 0;
	/**
	 * importCSVFields reports a failing column as its index plus one.
	 */
	public static final int CSV_AMOUNT = 1;
	public static final int CSV_EXP = 2;
	public static final int CSV_CODE = 3;
	public static final int CSV_NOTES = 4;
	

	/**
	 * Amount and expiry date are kept as strings; import fills them from validateDouble and
	 * validateDateFormat.
	 */
	private String amount;
	private String expiryDate;
	private String code;
	/**
	 * Stored without encryption and carried unchanged through insert, update, load and clone; only
	 * the setter changes it here.
	 */
	private long lastReminder;
	
	public GiftCard() {
		super();
	}
	
	/**
	 * Unlike Email, id comes before uuid in this parameter list, and clone relies on this order.
	 */
	public GiftCard(String name,String amount,String expiryData,String code,String notes,int id,String uuid, long modTime, int deleted,	long lastReminder){
		super(uuid, id, name, notes, modTime, deleted);
		this.amount = amount;
		this.expiryDate = expiryData;
		this.code = code;
		this.lastReminder = lastReminder;		
	}	

	@Override
	public String getLine1() {
		return name;
	}
	
	@Override
	public String getLine2(Context context) {
		// A null amount shows the localized "na" text instead of "null".
		String _amountHeader = context.getString(R.string.amount);
		if(amount == null){
			String _na = context.getString(R.string.na);
			return _amountHeader+": "+_na;
		}else
			return _amountHeader+": "+amount;
	}
	
	@Override
	public String getLine3(Context context) {
		// Returns the expiry header alone; the expiryDate value is not appended.
		String expiryHeader = context.getString(R.string.expriry);
		return expiryHeader;
	}
	
	/**
	 * All five text fields must encrypt before the write; a failure returns false with the
	 * database untouched. lastReminder is written unencrypted, and the deleted flag is not passed.
	 */
	@Override
	public boolean insert() {
		String encName;
		String encAmount;
		String encExpiryDate;
		String encCode;
		String encNotes;
	    try {
		    KeyEncryption enc = new KeyEncryption();		    	
			encName = enc.encryptString(name);
			encAmount = enc.encryptString(amount);
			encExpiryDate = enc.encryptString(expiryDate);
			encCode = enc.encryptString(code);
			encNotes = enc.encryptString(notes);	
			
			modTime = System.currentTimeMillis();
	    } catch (Exception e) {
	       e.printStackTrace();
	       return false;
	    }
	    long result = DbAdapter.getSingleInstance().insertGiftCard(uuid, encName, encAmount ,encExpiryDate, encCode, encNotes,modTime, lastReminder);
	    return result > -1;
	}
	
	@Override
	public boolean load(Cursor cursor) {
		// The cursor must sit on a row. Any exception, including a failed decrypt, is swallowed
		// and returns false, which can leave fields read before the failure holding their raw
		// stored values.
		try{
			id = cursor.getInt(cursor.getColumnIndex(ID));
			uuid = cursor.getString(cursor.getColumnIndex(UUID));
			name = cursor.getString(cursor.getColumnIndex(GIFT_LABEL));
			amount = cursor.getString(cursor.getColumnIndex(GIFT_AMOUNT));
			expiryDate = cursor.getString(cursor.getColumnIndex(GIFT_EXP_DT));
			code = cursor.getString(cursor.getColumnIndex(GIFT_CODE));
			modTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
			notes = cursor.getString(cursor.getColumnIndex(GIFT_NOTES));
			deleted = cursor.getInt(cursor.getColumnIndex(DELETED));
			lastReminder = cursor.getLong(cursor.getColumnIndex(GIFT_LAST_REMINDER));
			
			//Decrypt the data
		    KeyEncryption enc = new KeyEncryption();
			name = enc.decryptString(name);
			amount = enc.decryptString(amount);
			expiryDate = enc.decryptString(expiryDate);
			code = enc.decryptString(code);
			notes = enc.decryptString(notes);
		    return true;
		}catch(Exception e){
		}
	    return false;
	 }	
	
	/**
	 * Writes by id and also passes lastReminder and the current deleted flag; modTime is refreshed
	 * only after every field encrypts.
	 */
	@Override
	public boolean update() {
		String encName;
		String encAmount;
		String encExpiryDate;
		String encCode;
		String encNotes;
	    try {
		    KeyEncryption enc = new KeyEncryption();		    	
			encName = enc.encryptString(name);
			encAmount = enc.encryptString(amount);
			encExpiryDate = enc.encryptString(expiryDate);
			encCode = enc.encryptString(code);
			encNotes = enc.encryptString(notes);			
			modTime = System.currentTimeMillis();
	    } catch (Exception e) {
	       e.printStackTrace();
	       return false;
	    }
		long result = DbAdapter.getSingleInstance().updateGiftCard(id, encName, encAmount, encExpiryDate, encCode, encNotes,modTime,lastReminder,deleted);
	    return result > -1;
	}
	
	/**
	 * Searches only label and notes words, so amount and code never match. The keyword is not
	 * lowercased, so it must already be lowercase to match. name must be non-null.
	 */
	@Override
	public boolean isFound(String keyword) {
		
		boolean found = false;
		String [] nameWords=name.toLowerCase().split(" ");
		String [] notesWords=null;
		
		if(notes != null )
			notesWords=notes.toLowerCase().split(" ");
			
		ArrayList<String> searchList=new ArrayList<String>();
		for(String nameword : nameWords)
		{
			searchList.add(nameword);
		}
		if(notesWords!=null)
			for(String notesWord : notesWords)
			{
				searchList.add(notesWord);
			}
		String[] allSearchableWords=new String[searchList.size()];
		allSearchableWords=searchList.toArray(allSearchableWords);	
		for(String singleWord : allSearchableWords)
		{
			if(singleWord.startsWith(keyword))
			{
				found =true;
				break;
			}
		}
		return found;
	}
	
	@Override
	public boolean delete() {
		// Addresses the row by id only.
		long result = DbAdapter.getSingleInstance().deleteGiftCard(this.id);
	    return result > -1;		
	}
	
	public long getLastReminder() {
		return lastReminder;
	}
	
	public void setLastReminder(long lastReminder) {
		this.lastReminder = lastReminder;
	}
	public String getAmount() {
		return amount;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getExpiryDate() {
		return expiryDate;		
	}
	
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	@Override
	public Model.TYPE getType() {
		return Model.TYPE.GIFT_CARD;
	}
	
	/**
	 * Copies every field, including lastReminder, in this class's constructor order.
	 */
	@Override
	public DBObject clone() {
		return new GiftCard(name, amount, expiryDate, code, notes, id, uuid, modTime, deleted, lastReminder);
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * Label and value arrays pair by position; only the expiry date goes through the inherited
	 * formatDate before display.
	 */
	@Override
	public String getFormattedData(Context mCtx) {
		String[] lStr = new String[]{
				getRes(mCtx, R.string.amount), 
				getRes(mCtx, R.string.expiry_date), 
				getRes(mCtx, R.string.code),
				getRes(mCtx, R.string.notes)
				};
				
		String[] lStrValues = new String[]{
				amount,
				formatDate(expiryDate,mCtx),
				code,
				notes
			};
		return getFormatted(lStr, lStrValues);
	}
	
	/**
	 * expiryDate is exported as stored, without the formatDate conversion used by
	 * getFormattedData; the order matches the CSV_ constants.
	 */
	@Override
	public String[] getCSVValues() {
		return new String[]{
				name,
				amount,
				expiryDate,
				code,
				notes	
		};
	}	
	
	/**
	 * Five headers; importCSVFields requires at least this many columns.
	 */
	@Override
	public String[] getCSVFields(Context context) {
		String  _label = context.getString(R.string.csv_label);
		String  _amount = context.getString(R.string.amount);
		String  _expiryDate = context.getString(R.string.csv_exiry_date_title_2);
		String  _code = context.getString(R.string.code);
		String  _notes = context.getString(R.string.notes);
		
		return new String[]{
				_label,
				_amount,
				_expiryDate,
				_code,
				_notes};
	}

	/**
	 * A null row returns false. Label, amount and expiry are required, and each failure is
	 * rethrown with its 1-based column, so a bad amount at CSV_AMOUNT (index 1) reads as column 2.
	 * Code and notes go through validateString, so they are optional. Earlier fields stay assigned
	 * if a later one throws.
	 */
	@Override
	public boolean importCSVFields(String [] fields,Model.ModelValidator modelValidator,Context context)throws Exception {
			boolean imported = false;
			if(fields != null){
			int length = getCSVFields(context).length;
			if(fields.length < length){
				throw new Exception(modelValidator.getLengthError(length));
			}
								
			try{
				name = modelValidator.validateStringWithException(fields[CSV_NAME]);
			} catch (Exception e) {
				throw new Exception(modelValidator.getColumn(CSV_NAME + 1) 
				+ ":" + e.getMessage());
			}	
			
			try{
				amount = modelValidator.validateDouble(fields[CSV_AMOUNT]); 
			} catch (Exception e) {
				throw new Exception(modelValidator.getColumn(CSV_AMOUNT + 1) 
				+ ":" + e.getMessage());
			}	
			
			try{
				expiryDate = modelValidator.validateDateFormat(fields[CSV_EXP], Model.ModelValidator.DATE_FORMAT);
			} catch (Exception e) {
				throw new Exception(modelValidator.getColumn(CSV_EXP + 1) 
				+ ":" + e.getMessage());
			}
			
			code = modelValidator.validateString(fields[CSV_CODE]);
			notes = modelValidator.validateString(fields[CSV_NOTES]);
			
			imported = true;
		}
		
		return imported;
	}
}
