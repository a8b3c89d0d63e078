/*
 * Models a stored credit card entry: it adds the card fields to the shared DBObject record state
 * and moves them between a database cursor or CSV row and memory. It also formats the fields for
 * display and export. Text fields are decrypted with KeyEncryption as load reads a row, and
 * encrypted again in insert and update before DbAdapter writes them, so after load the fields hold
 * plain text while the table holds ciphertext. The id, uuid, modTime, deleted and lastReminder
 * values are never passed through KeyEncryption. The static checkCreditValid runs a checksum and
 * prefix test on a card number and returns a one-letter code. convertExpDateFormatWithDash turns a
 * six-character expiry into the dashed form used by the display lines.
 */
package com.obbemex.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;
import com.obbemex.passwalletfree.R;
import com.obbemex.settings.Constants;

import java.util.ArrayList;

public class CreditCard extends DBObject {
	
	/**
	 * Table name returned by getTableName; the constants below are its column names, and load
	 * looks each one up by name.
	 */
	static public final String TABLE_NAME = "creditcard";
	static public final String ID = "id";
	static public final String UUID = "uuid";
	static public final String CC_LABEL = "cc_label";
	static public final String CC_NO = "cc_no";
	static public final String CC_USER = "cc_user";
    static public final String CC_EXP = "cc_exp";
    static public final String CC_CATEGORY = "cc_type";
    static public final String CC_CCV = "cc_ccv";
    static public final String CC_PIN = "cc_pin";
    static public final String CC_REWARD_URL = "cc_reward_url";
    static public final String CC_NOTES = "cc_notes";
	static public final String UPDATE_TIME = "update_time";
	static public final String DELETED = "deleted";
	static public final String CC_LAST_REMINDER = "cc_last_reminder";
    
	/**
	 * Column list for queries on this table; load finds every column with getColumnIndex, so the
	 * order here need not match any index used elsewhere.
	 */
	public static final String[] PROJECTION = {ID,
		UUID, // 1
	  CC_LABEL,
	  CC_NO,
	  CC_USER,
	  CC_EXP,
	  CC_CATEGORY,
	  CC_CCV,
	  CC_PIN,
	  CC_REWARD_URL,
	  CC_NOTES,
	  UPDATE_TIME,
	  DELETED,
	  CC_LAST_REMINDER
	};
	
	/**
	 * Positions of each value in getCSVValues and of each header in getCSVFields; importCSVFields
	 * reads an incoming row by these indexes, so all three must stay in the same order.
	 */
	static public final int CSV_LABEL=0;
	static public final int CSV_NUMBER=1;
	static public final int CSV_USER=2;
	static public final int CSV_EXP=3;
	static public final int CSV_CATEGORY=4;
	static public final int CSV_CCV=5;
	static public final int CSV_PIN=6;
	static public final int CSV_URL=7;
	static public final int CSV_NOTES=8;

	private String number;
	private String user;
	private String expDate;
	private String ccv;
	private String pin;
	private String category;	
	private String rewardsSiteUrl;

    /**
     * Kept as a raw long in the table and never encrypted, unlike the text fields.
     */
    private long lastReminder;
	
	public CreditCard() {
		super();
	}
	
	public CreditCard(String label,
			String creditNo,
			String ccUser,
			String ccExpDate,
			String category,
			String ccCcv,	
			String ccPin,
			String ccRewardsSiteUrl, 
			String notes, 
			String uuid, 
			int id, 
			long modTime, 
			int deleted, 
			long lastReminder) {
		// Rebuilds an existing record; the base class keeps the given uuid instead of generating a
		// new one, which clone relies on to point at the same row.
		super(uuid, id, label, notes, modTime, deleted);
		
		this.number = creditNo;
		this.user = ccUser;
        this.expDate = ccExpDate;
        this.category = category;
        this.ccv = ccCcv;
        this.pin = ccPin;
        this.rewardsSiteUrl = ccRewardsSiteUrl;
        this.lastReminder = lastReminder;
		
	}

	/**
	 * Fills this object from the cursor's current row, then decrypts the nine text fields. Any
	 * exception during a lookup or a decryption ends the method with false, and fields assigned
	 * before that point keep their new values.
	 */
	@Override
	public boolean load(Cursor c) {
		boolean success=false;
		try{
			id=c.getInt(c.getColumnIndex(ID));
			uuid=c.getString(c.getColumnIndex(UUID));
			name = c.getString(c.getColumnIndex(CC_LABEL));
			number = c.getString(c.getColumnIndex(CC_NO));
			user=c.getString(c.getColumnIndex(CC_USER));
            expDate = c.getString(c.getColumnIndex(CC_EXP));
            category = c.getString(c.getColumnIndex(CC_CATEGORY));
            ccv=c.getString(c.getColumnIndex(CC_CCV));
            pin=c.getString(c.getColumnIndex(CC_PIN));
            rewardsSiteUrl= c.getString(c.getColumnIndex(CC_REWARD_URL));
            notes = c.getString(c.getColumnIndex(CC_NOTES));			
			modTime= c.getLong(c.getColumnIndex(UPDATE_TIME));
			deleted=c.getInt(c.getColumnIndex(DELETED));
			lastReminder = c.getLong(c.getColumnIndex(CC_LAST_REMINDER));
			
			//decrypt
			KeyEncryption enc = new KeyEncryption();
			name = enc.decryptString(name);
			number = enc.decryptString(number);
			user = enc.decryptString(user);
			expDate = enc.decryptString(expDate);
			category = enc.decryptString(category);
			ccv = enc.decryptString(ccv);
			pin = enc.decryptString(pin);
			rewardsSiteUrl = enc.decryptString(rewardsSiteUrl);
			notes = enc.decryptString(notes);
			success=true;
		}catch(Exception e){
		}
		return success;
	}
	
	
	
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
	
	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getCcv() {
		return ccv;
	}

	public void setCcv(String ccv) {
		this.ccv = ccv;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRewardsSiteUrl() {
		return rewardsSiteUrl;
	}

	public void setRewardsSiteUrl(String rewardsSiteUrl) {
		this.rewardsSiteUrl = rewardsSiteUrl;
	}	
	
	@Override
	public int getDeleted() {
		return deleted;
	}

	@Override
	public void setDeleted(int deleted) {
		this.deleted = deleted;		
	}


	public long getLastReminder() {
		return lastReminder;
	}

	public void setLastReminder(long lastReminder) {
		this.lastReminder = lastReminder;
	}

	@Override
	public String getLine1() {
		return name;
	}
	
	/**
	 * Second list line: the localized card-number label followed directly by the number, with no
	 * separator added here.
	 */
	@Override
	public String getLine2(Context context) {
		String _cardNoHeader = context.getString(R.string.card_no);
		return _cardNoHeader + number;
	}

	/**
	 * Third list line: expiry, security code and pin, each after its label. Unlike
	 * getFormattedData, this converts expDate without a length check, so expDate needs at least
	 * six characters here or substring throws.
	 */
	@Override
	public String getLine3(Context context) {
		String _expDateHeader = context.getString(R.string.expriry);
		String _ccvHeader = context.getString(R.string.ccv);
		String _pinHeader = context.getString(R.string.pin);
		String mExpDate = convertExpDateFormatWithDash(expDate);
		return _expDateHeader + mExpDate  + " " + _ccvHeader + ccv + " " + _pinHeader + pin;
	}
	
	/**
	 * Encrypts all nine text fields and then stamps modTime with the current time. If any
	 * encryption throws, it returns false before DbAdapter is called and modTime keeps its old
	 * value. The new row is written with the object's uuid, and the insert counts as failed only
	 * when DbAdapter returns -1.
	 */
	@Override
	public boolean insert() {
		String encName;
		String encNumber;
		String encUser;
		String encExpDate;
		String encCategory;
		String encCcv;
		String encPin;
		String encRewardsSiteUrl;
		String encNotes;
		try {
			//encrypt
			KeyEncryption enc = new KeyEncryption();
			encName = enc.encryptString(name);
			encNumber = enc.encryptString(number);
			encUser = enc.encryptString(user);
			encExpDate = enc.encryptString(expDate);
			encCategory = enc.encryptString(category);
			encCcv = enc.encryptString(ccv);
			encPin = enc.encryptString(pin);
			encRewardsSiteUrl = enc.encryptString(rewardsSiteUrl);
			encNotes = enc.encryptString(notes);
			
			modTime=System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		DbAdapter single = DbAdapter.getSingleInstance();
		long id = single.insertCredit(uuid,
				encName,
				encNumber,
				encUser,
				encExpDate,
				encCategory,
				encCcv,
				encPin,
				encRewardsSiteUrl,
				encNotes, 
				modTime, 
				lastReminder);
		return id!=-1;
	}

	/**
	 * Uses the same encryption and timestamp steps as insert, but addresses the row by id and also
	 * writes the deleted flag. Any return value above -1, including 0, is treated as success.
	 */
	@Override
	public boolean update() {
		String encName;
		String encNumber;
		String encUser;
		String encExpDate;
		String encCategory;
		String encCcv;
		String encPin;
		String encRewardsSiteUrl;
		String encNotes;
		try {
			//encrypt
			KeyEncryption enc = new KeyEncryption();
			encName = enc.encryptString(name);
			encNumber = enc.encryptString(number);
			encUser = enc.encryptString(user);
			encExpDate = enc.encryptString(expDate);
			encCategory = enc.encryptString(category);
			encCcv = enc.encryptString(ccv);
			encPin = enc.encryptString(pin);
			encRewardsSiteUrl = enc.encryptString(rewardsSiteUrl);
			encNotes = enc.encryptString(notes);

			modTime=System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		DbAdapter single = DbAdapter.getSingleInstance();
		long id =  single.updateCreditCard(this.id,
				encName,
				encNumber,
				encUser,
				encExpDate,
				encCategory,
				encCcv,
				encPin,
				encRewardsSiteUrl,
				encNotes,
				modTime, 
				lastReminder,
				deleted);
		return id >-1;
	}

	/**
	 * Removes the row by id through DbAdapter; as with update, any result above -1 counts as
	 * success.
	 */
	@Override
	public boolean delete() {
		DbAdapter single = DbAdapter.getSingleInstance();
		long id = single.deleteCreditCard(this.id);
		return id > -1;
	}

	/**
	 * Matches when any space-separated word of the name, user, category or notes starts with
	 * keyword; the number, ccv and pin are not searched. Words are lowercased before comparison
	 * but keyword is not, and an empty keyword matches every card. Example: name Gold Rewards with
	 * keyword rew gives the words gold and rewards, and rewards starts with rew, so the method
	 * returns true.
	 */
	@Override
	public boolean isFound(String keyword) {
		boolean found=false;
		
		String[] nameWords = name.toLowerCase().split(" ");
		String[] userWords = user.toLowerCase().split(" ");
		String[] categoryWords = category.toLowerCase().split(" ");
		String[] notesWords = null;
		
		if(notes!=null){
			notesWords = notes.toLowerCase().split(" ");
		}
		
		ArrayList<String> searchList= new ArrayList<String>();
		for (String string : nameWords) {
			searchList.add(string);
		}
		for (String string : userWords) {
			searchList.add(string);
		}
		for (String string : categoryWords) {
			searchList.add(string);
		}
		if(notesWords!=null){
			for (String string : notesWords) {
				searchList.add(string);
			}
		}
		
		String[] allSearchableWords = searchList.toArray(new String[searchList.size()]);
		for (String singleWord : allSearchableWords) {
			if(singleWord.startsWith(keyword)){
				found=true;
				break;
			}
		}
		
		return found;
	}

	@Override
	public Model.TYPE getType() {
		
		return Model.TYPE.CREDIT_CARD;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Copies every field through the full constructor, keeping uuid and id, so the copy refers to
	 * the same row. isShowPassword is not passed along and starts as false.
	 */
	@Override
	public CreditCard clone() {
		return new CreditCard(name, number, user, expDate, category, ccv, pin, rewardsSiteUrl, notes, uuid, id, modTime, deleted, lastReminder);
	}

	/**
	 * Builds a multi-line text block in which labels and values are paired by position, so the two
	 * arrays must keep the same order and length (eight each).
	 */
	@Override
	public String getFormattedData(Context mCtx) {
		String expiry;
		String[] lStr=new String[]{getRes(mCtx, R.string.tv_credit_number),
				getRes(mCtx, R.string.tv_name_on_card),
				getRes(mCtx, R.string.tv_expiry_data),
				getRes(mCtx, R.string.tv_card_type),
				getRes(mCtx, R.string.tv_ccv),
				getRes(mCtx, R.string.tv_pin),				
				getRes(mCtx, R.string.rewards_site_url),				
				getRes(mCtx, R.string.notes)};
		
		// Only expiry strings longer than five characters are converted, because the converter
		// reads characters 0 to 5. A shorter value shows as blank rather than N/A.
		if (expDate.length()>5) {
			expiry=convertExpDateFormatWithDash(expDate);
		}else{
			expiry="";
		}
		
		String[] lStrValues = new String[]{number, user, expiry,
				getCardTypeName(mCtx,category), ccv, pin, rewardsSiteUrl, notes};
		
		return getFormatted(lStr, lStrValues);
	}
	
	/**
	 * Finds the stored category code in Constants.arrCardType and returns the localized name at
	 * the same index in the spinner resource array. This relies on both arrays being in the same
	 * order, and returns an empty string when the code is not listed.
	 */
	private String getCardTypeName(Context mCtx, String category)
	{			
		String type="";
		final String[] mCardType = Constants.arrCardType;
		final String[] arrySpinnerCardTYPE = mCtx.getResources().getStringArray(R.array.spinner_card_types);

		for(int i=0; i<mCardType.length; i++)
		{
			if (category.equals(mCardType[i]))
			{
				type= arrySpinnerCardTYPE[i];
				break;
			}
		}
		return type;		
	}

	/**
	 * Plain-text values in CSV_ index order; expDate and category are exported as stored, without
	 * the conversions used in getFormattedData.
	 */
	@Override
	public String[] getCSVValues() {
		return new String[]{name, number, user, expDate, category, ccv, pin, rewardsSiteUrl , notes};
	}

	/**
	 * Header row for export, in the same order as getCSVValues; importCSVFields also uses its
	 * length (nine) as the minimum number of columns.
	 */
	@Override
	public String[] getCSVFields(Context context) {
		
		String _label = context.getString(R.string.csv_label);
		String _cardNum = context.getString(R.string.tv_credit_number);
		String _nameOnCard = context.getString(R.string.tv_name_on_card);
		String _expiryDateType = context.getString(R.string.csv_exiry_date_title);
		String _cardType = context.getString(R.string.tv_card_type);
		String _securityCode = context.getString(R.string.tv_ccv);
		String _cardPin = context.getString(R.string.tv_pin);
		String _rewardsUrl = context.getString(R.string.rewards_site_url);
		String _notes = context.getString(R.string.notes);
		
		return new String[]{ _label, _cardNum, _nameOnCard, _expiryDateType, _cardType, _securityCode, _cardPin, _rewardsUrl, _notes };
	}

	/**
	 * Validates a CSV row column by column and assigns each field as it passes. A null row returns
	 * false, a row shorter than the header throws the validator's length error, and extra trailing
	 * columns are ignored. Each failure is rethrown with a prefix from getColumn(index + 1); for
	 * example, a bad number at index 1 is reported as column 2. Fields assigned before a failure
	 * keep their new values.
	 */
	@Override
	public boolean importCSVFields(String[] s, Model.ModelValidator modelValidator, Context context) throws Exception {
		boolean imported=false;
		if(s!=null){
			String[] columnsName = this.getCSVFields(context);
			int columns = columnsName.length;
						
			if(s.length>=columns){
				try{
					name=modelValidator.validateStringWithException(s[CSV_LABEL]);
				}catch(Exception e){
					throw new Exception(modelValidator.getColumn(CSV_LABEL+1) + ":"+ e.getMessage());
				}
				
				try{
					// The first call only rejects bad input through its exception; the stored
					// number is whatever validateCreditCard returns, which overwrites the first
					// assignment.
					number=modelValidator.validateStringWithException(s[CSV_NUMBER]);
					number=modelValidator.validateCreditCard(s[CSV_NUMBER]);
				}catch(Exception e){
					throw new Exception(modelValidator.getColumn(CSV_NUMBER+1) + ":"+ e.getMessage());
				}
				
				try{
					user=modelValidator.validateStringWithException(s[CSV_USER]);
				}catch(Exception e){
					throw new Exception(modelValidator.getColumn(CSV_USER+1) + ":"+ e.getMessage());
				}
				
				try{
					expDate=modelValidator.validateStringWithException(s[CSV_EXP]);
					expDate=modelValidator.validateDateFormat(s[CSV_EXP], Model.ModelValidator.CC_DATE_FORMAT);
				}catch(Exception e){
					throw new Exception(modelValidator.getColumn(CSV_EXP+1) + ":"+ e.getMessage());
				}				
				
				try{
					category=modelValidator.validateStringWithException(s[CSV_CATEGORY]);
					category=modelValidator.validateCreditCardType(s[CSV_CATEGORY]);
				}catch(Exception e){
					throw new Exception(modelValidator.getColumn(CSV_CATEGORY+1) + ":"+ e.getMessage());
				}				
				
				
				try{
					// The ccv must pass the string check and a length of 3 to 4 before
					// validateNumber supplies the stored value; the results of the first two calls
					// are discarded.
					modelValidator.validateStringWithException(s[CSV_CCV]);
					modelValidator.validateStringLength(s[CSV_CCV], 3, 4);
					ccv=modelValidator.validateNumber(s[CSV_CCV], false);
				}catch(Exception e){
					throw new Exception(modelValidator.getColumn(CSV_CCV+1) + ":"+ e.getMessage());
				}
				
				try{
					// Unlike the ccv, the pin skips validateStringWithException and only goes
					// through the 4-to-12 length check and the number check.
					modelValidator.validateStringLength(s[CSV_PIN], 4, 12);
					pin=modelValidator.validateNumber(s[CSV_PIN], false);
				}catch(Exception e){
					throw new Exception(modelValidator.getColumn(CSV_PIN+1) + ":"+ e.getMessage());
				}
				
				try{
					rewardsSiteUrl=modelValidator.validateURL(s[CSV_URL]);
				}catch(Exception e){
					throw new Exception(modelValidator.getColumn(CSV_URL+1) + ":"+ e.getMessage());
				}
				
				// Notes are the one column read without a try block, so if validateString throws,
				// no column prefix is added to the message.
				notes=modelValidator.validateString(s[CSV_NOTES]);
				
				imported=true;
			}else{
				throw new Exception(modelValidator.getLengthError(columns));
			}
		}
		
		return imported;
	}

	/*
	 * Valid Credit Card Characteristics
	 * =================================
	 * Visa
	 * ----
	 * - Prefix: all with 4
	 * - Length: 13, 16
	 * 
	 * Master Card 
	 * -----------
	 * - Prefix: from 51 - 55
	 * - Length: 16
	 * 
	 * American Express
	 * ----------------
	 * - Prefix: 34/37
	 * - Length: 15
	 *
	 */
	public static String checkCreditValid(String mCardNo) {
		// Compact the card Number
		if (mCardNo.contains("-")) {
			// Only dashes are removed; spaces or other separators fail the digit check below and
			// give X.
			mCardNo = mCardNo.replaceAll("-", "");
		}
		
		int mCardNoLen = mCardNo.length();
		// Numbers shorter than 11 or longer than 19 digits are rejected before the checksum is
		// computed.
		if(mCardNoLen > 19 || mCardNoLen < 11) return "X";
		
		//for Non-Digit check
		for (int i = 0; i < mCardNo.length(); i++) 
		{ 
			char c = mCardNo.charAt(i); 
			if (!Character.isDigit(c)) 
			{ 
				return "X"; 
			} 
		}

		// Luhn checksum: the last digit is the check digit, and the rest is reversed so that the
		// digits to double sit at even indexes. Each doubled value above 9 has 9 subtracted, and
		// the card passes when the check digit plus the sum's last digit is a multiple of 10.
		// Example 79927398713: the reversed body is 1789372997, the doubled positions give
		// 2,7,6,4,9 and the others give 7,9,7,9,7, so the sum is 67, and 3 + 7 = 10 passes.
		int lastCheckingDigit = Integer
				.parseInt(mCardNo.substring(mCardNo.length() - 1, mCardNo.length()));

		// card number without the check digit
		String checkingNo = mCardNo.substring(0, mCardNo.length() - 1);

		// reverse string 123456 ---> 654321
		String revertedCheckingNo = new StringBuffer(checkingNo).reverse().toString();

		int[] arrDecimalCheckingNo = new int[revertedCheckingNo.length()];
		for (int i = 0; i < revertedCheckingNo.length(); i++) {
			arrDecimalCheckingNo[i] = Character.digit(revertedCheckingNo.charAt(i), 10);
		}

		for (int j = 0; j < revertedCheckingNo.length(); j += 2) {
			arrDecimalCheckingNo[j] *= 2;
			if (arrDecimalCheckingNo[j] > 9)
				arrDecimalCheckingNo[j] -= 9;
		}

		int sum = 0;
		for (int k = 0; k < revertedCheckingNo.length(); k++) {
			sum += arrDecimalCheckingNo[k];
		}
		int calculatedCheckingDigit = sum % 10;

		if ((lastCheckingDigit + calculatedCheckingDigit) % 10 == 0) {
			// check with regular expression
			String regexVisaCard="^4[0-9]{12}(?:[0-9]{3})?$";
			String regexMasterCard="^5[1-5][0-9]{14}$";
			String regexAmex="^3[47][0-9]{13}$";
			String regexDiscover="^6(?:011|5[0-9]{2})[0-9]{12}$";
			String regexJCB="^(?:2131|1800|35\\d{3})\\d{11}$";
			String regexDinersClub="^3(?:0[0-5]|[68][0-9])[0-9]{11}$";
		

			// The patterns are tried in this order and the first match sets the code: V, M, A, D,
			// J or N. A number that passes the checksum but fits no pattern gives O, as the
			// example above does.
			if (mCardNo.matches(regexVisaCard)) {				
				return "V"; 
			} else if (mCardNo.matches(regexMasterCard)) {

				return "M"; 
			} else if (mCardNo.matches(regexAmex)) {
				
				return "A"; 
			} else if (mCardNo.matches(regexDiscover)) {
				return "D"; 
			} else if (mCardNo.matches(regexJCB)) {					
				return "J"; 
			} else if (mCardNo.matches(regexDinersClub)) {				
				return "N"; 
			} else{			
				return "O";
			}
		}

		return "X";
	}	
	
	/**
	 * Takes the first two characters and the next four and joins them with a dash; for example,
	 * 123456 becomes 12-3456. Characters past the sixth are dropped, and input shorter than six
	 * characters throws.
	 */
	public static String convertExpDateFormatWithDash(String mExpDate)
	{
		String mCovertedExpDate = "";
		String mDate = mExpDate.substring(0, 2);
		String mYear = mExpDate.substring(2, 6);
		mCovertedExpDate = mDate + "-" + mYear;	
		return mCovertedExpDate;

	}

}
