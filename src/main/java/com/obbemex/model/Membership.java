/*
 * Represents one membership-card record and moves it between memory, an encrypted database row,
 * display text and CSV import and export. insert and update encrypt the nine text fields (all but
 * uuid) with a new KeyEncryption, stamp modTime with the current clock and pass the ciphertexts to
 * the shared DbAdapter. load reads a Cursor row by the column-name constants and decrypts the same
 * fields back. Search, display lines and formatted output use the plaintext held in the object, so
 * they give meaningful results only after load or the setters have filled it. CSV export and
 * import share one column order, fixed by the CSV_*_IND constants and the header list from
 * getCSVFields.
 */
package com.obbemex.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;
import com.obbemex.passwalletfree.R;

import java.util.ArrayList;

public class Membership extends DBObject {
	
	private String nameOnCard;
	private String number;
	private String expiryDate;
	private String websiteUrl;
	private String loginId;
	private String password;
	private String phoneNumber;
	/**
	 * Stored and read as a plain long next to the ciphertexts; it is never encrypted.
	 */
	private long lastReminder;
	
	/**
	 * Column names of the membership table; load looks each one up by name, so a name missing from
	 * the cursor makes the read fail, and load then returns false.
	 */
	public static final String TABLE_NAME = "membership";
	public static final String ID = "id";
	public static final String UUID = "uuid";
	/**
	 * The label column holds the record's name; the separate MEMB_NAME column holds nameOnCard, as
	 * load maps them.
	 */
	public static final String MEM_LABEL = "memb_label";
	public static final String MEMB_NAME = "memb_name";
	public static final String MEMB_NO = "memb_no";
	public static final String MEMB_EXP_DT = "memb_exp_dt";
	public static final String MEMB_URL = "memb_url";
	public static final String MEMB_LOGIN_ID = "memb_login_id";
	public static final String MEMB_LOGIN_PASS = "memb_login_pass";
	public static final String MEMB_PHONE = "memb_phone";
	public static final String MEMB_NOTES = "memb_notes";
	public static final String UPDATE_TIME = "update_time";
	public static final String DELETED = "deleted";
	public static final String MEMB_LAST_REMINDER = "memb_last_reminder";

	/**
	 * Contains every column that load reads, so a cursor queried with this projection has all the
	 * columns load needs.
	 */
	public static final String[] PROJECTION = new String[] { ID, UUID,MEM_LABEL, MEMB_NAME, MEMB_NO,
			MEMB_EXP_DT, MEMB_URL, MEMB_LOGIN_ID,
			MEMB_LOGIN_PASS, MEMB_PHONE,
			MEMB_NOTES,UPDATE_TIME,DELETED,MEMB_LAST_REMINDER };
	
	/**
	 * Positions within a CSV line; they match the order of getCSVValues and getCSVFields, so
	 * changing one of the three means changing the others.
	 */
	public static final int	CSV_NAME_IND				=		0;
	public static final int	CSV_NAME_ON_CARD_IND		=		1;
	public static final int	CSV_NUMBER_IND				=		2;
	public static final int	CSV_EXP_IND					=		3;
	public static final int	CSV_URL_IND					=		4;
	public static final int	CSV_LOGIN_IND				=		5;
	public static final int	CSV_PASS_IND				=		6;
	public static final int	CSV_PHONE_IND				=		7;
	public static final int	CSV_NOTES_IND				=		8;
	
	
	/**
	 * The parameter order puts websiteUrl and loginId before expiryDate, unlike the field order;
	 * clone passes its arguments in this same order.
	 */
	public Membership(String name, String nameOnCard,
			String number, String websiteUrl, String loginId,
			String expiryDate, String password, String phoneNumber,String notes,
			int id,String uuid,long modTime,int deleted,long lastReminder) {
		super(uuid,id,name,notes,modTime,deleted);
		this.nameOnCard = nameOnCard;
		this.number = number;
		this.websiteUrl = websiteUrl;
		this.loginId = loginId;
		this.expiryDate = expiryDate;
		this.password = password;
		this.phoneNumber = phoneNumber;	
		this.lastReminder = lastReminder;
	}

	/**
	 * Leaves every field at its default, for load or importCSVFields to fill.
	 */
	public Membership() {
	}

	@Override
	public String getLine1() {
		return name;
	}

	@Override
	public String getLine2(Context context) {
		// Puts the localized header in front of the plaintext card number.
		String _cardNoHeader= context.getString(R.string.card_no_header);
		return  _cardNoHeader + this.number;
	}

	@Override
	public String getLine3(Context context) {
		// Returns only the header text when an expiry date is set, and an empty string when it is
		// null.
		String _expiryHeader= context.getString(R.string.expriry);
		if(this.expiryDate == null){
			_expiryHeader = "";
		}
		
		return _expiryHeader ;
	}

	@Override
	public boolean insert() {
		String encName;
		String encNameOnCard;
		String encNumber;
		String encWebsiteUrl;
		String encLoginId;
		String encExpiryDate;
		String encPassword;
		String encPhoneNumber;
		String encNotes;
				
		try {
			
			// Encryption runs before any database call; if any of the nine calls throws, the
			// method returns false and nothing is inserted.
			KeyEncryption enc = new KeyEncryption();
			encName = enc.encryptString(this.name);
			encNameOnCard = enc.encryptString(this.nameOnCard);
			encNumber = enc.encryptString(this.number);
			encWebsiteUrl = enc.encryptString(this.websiteUrl);
			encLoginId = enc.encryptString(this.loginId);
			encExpiryDate = enc.encryptString(this.expiryDate);
			encPassword = enc.encryptString(this.password);
			encPhoneNumber = enc.encryptString(this.phoneNumber);
			encNotes = enc.encryptString(this.notes);
			// Set only after every encryption has succeeded, so a failed attempt leaves modTime
			// unchanged.
			this.modTime = System.currentTimeMillis();
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
			
		// uuid goes in as plaintext, and modTime and lastReminder as numbers; an adapter result of
		// -1 is treated as a failed insert.
		long insId =	DbAdapter.getSingleInstance().insertMembership(uuid,
				encName, encNameOnCard, encNumber, encWebsiteUrl, encLoginId,
				encExpiryDate, encPassword, encPhoneNumber, encNotes,modTime,lastReminder);
				
		return insId != -1;
	}

	@Override
	public boolean load(Cursor mCursor) {
		
		boolean result = false;
		try{
			
			// Every column is read before any decryption; an exception in either pass leaves
			// result false, while fields already assigned stay overwritten in this object.
			id = mCursor.getInt(mCursor.getColumnIndex(ID));
			uuid = mCursor.getString(mCursor.getColumnIndex(UUID));
	    	name = mCursor.getString(mCursor.getColumnIndex(MEM_LABEL));
			nameOnCard =mCursor.getString(mCursor.getColumnIndex(MEMB_NAME));
			number =mCursor.getString(mCursor.getColumnIndex(MEMB_NO));
			expiryDate =mCursor.getString(mCursor.getColumnIndex(MEMB_EXP_DT));
			websiteUrl =mCursor.getString(mCursor.getColumnIndex(MEMB_URL));
			loginId = mCursor.getString(mCursor.getColumnIndex(MEMB_LOGIN_ID));
			password = mCursor.getString(mCursor.getColumnIndex(MEMB_LOGIN_PASS));
			phoneNumber =mCursor.getString(mCursor.getColumnIndex(MEMB_PHONE));
	        notes = mCursor.getString(mCursor.getColumnIndex(MEMB_NOTES)); 
	        modTime =  mCursor.getLong(mCursor.getColumnIndex(UPDATE_TIME));
		    deleted = mCursor.getInt(mCursor.getColumnIndex(DELETED));
		    lastReminder = mCursor.getLong(mCursor.getColumnIndex(MEMB_LAST_REMINDER));
			
			// Decrypts the same nine fields that insert encrypts; id, uuid, modTime, deleted and
			// lastReminder keep the values stored in the row.
			KeyEncryption enc = new KeyEncryption();
			name = enc.decryptString(name);
			nameOnCard = enc.decryptString(nameOnCard);
			number = enc.decryptString(number);
			expiryDate = enc.decryptString(expiryDate);
			websiteUrl = enc.decryptString(websiteUrl);
			loginId = enc.decryptString(loginId);
			password = enc.decryptString(password);
			phoneNumber = enc.decryptString(phoneNumber);
			notes = enc.decryptString(notes);
			
			result = true;				
		} catch (Exception e) {
		}
			
		return result;
	}

	@Override
	public boolean update() {
		String encName;
		String encNameOnCard;
		String encNumber;
		String encWebsiteUrl;
		String encLoginId;
		String encExpiryDate;
		String encPassword;
		String encPhoneNumber;
		String encNotes;
		try{
			// Same encryption sequence as insert, but the row is addressed by id and the deleted
			// flag is written back as well.
			KeyEncryption enc = new KeyEncryption();
			encName = enc.encryptString(this.name);
			encNameOnCard = enc.encryptString(this.nameOnCard);
			encNumber = enc.encryptString(this.number);
			encWebsiteUrl = enc.encryptString(this.websiteUrl);
			encLoginId = enc.encryptString(this.loginId);
			encExpiryDate = enc.encryptString(this.expiryDate);
			encPassword = enc.encryptString(this.password);
			encPhoneNumber = enc.encryptString(this.phoneNumber);
			encNotes = enc.encryptString(this.notes);
			this.modTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
			
		long res =  DbAdapter.getSingleInstance().updateMembership(id, encName, encNameOnCard, encNumber,
				encWebsiteUrl, encLoginId, encExpiryDate, encPassword, encPhoneNumber, encNotes,modTime,lastReminder,deleted);
		
		// Any result greater than -1, including 0, counts as success.
		return res > -1;
	}

	// Matches the keyword against word prefixes of the name, name on card, number and notes.
	@Override
	public boolean isFound(String keyword) {

		boolean result = false;

		// Each field is lowercased and split on single spaces. For a name of Gold Club and the
		// keyword cl, the words are gold and club, and club starts with cl, so the result is true.
		// Notes are skipped when null.
		String[] nameArray = name.toLowerCase().split(" ");
		String[] nameOnCardArray = nameOnCard.toLowerCase().split(" ");
		String[] numArray = number.toLowerCase().split(" ");
		String[] notesArray = null;
		if(notes != null)
			notesArray = notes.toLowerCase().split(" ");
		
		ArrayList<String> keywordsList = new ArrayList<String>();
		for(String data  : nameArray){
			keywordsList.add(data);
		}
		for(String data  : nameOnCardArray){
			keywordsList.add(data);
		}
		for(String data  : numArray){
			keywordsList.add(data);
		}
		if(notesArray != null){
			for(String data  : notesArray){
				keywordsList.add(data);
			}
		}
				
		String[] words = keywordsList.toArray(new String[keywordsList.size()]);
		// Stops at the first word that begins with the keyword; an empty keyword matches any word,
		// and every split yields at least one word.
		for(String s:words){
			if(s.startsWith(keyword)){
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public boolean delete() {
		// Removes the row by id; any adapter result above -1 counts as success.
		return DbAdapter.getSingleInstance().deleteMembership(id) > -1;
		
	}

	public String getNameOnCard() {
		return nameOnCard;
	}

	public void setNameOnCard(String nameOnCard) {
		this.nameOnCard = nameOnCard;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	
	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public long getLastReminder() {
		return lastReminder;
	}

	public void setLastReminder(long lastReminder) {
		this.lastReminder = lastReminder;
	}

	@Override
	public Model.TYPE getType() {		
		return Model.TYPE.MEMBERSHIP;
	}
	
	@Override
	public Membership clone(){
		// Builds a separate object through the full constructor, so a later setter call on either
		// copy does not change the other.
		Membership memb = new Membership(name, nameOnCard, number,
				websiteUrl,loginId, expiryDate, password, phoneNumber,
				notes, id, uuid, modTime, deleted,lastReminder);
		return memb;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	

		@Override
		public String getFormattedData(Context mCtx){
			// Labels and values are paired by index. The name is left out, and only the expiry
			// date goes through formatDate; the other values appear as stored.
			String[] lStr = {getRes(mCtx,R.string.tv_name_on_card),
						    getRes(mCtx,R.string.membership_number),
						    getRes(mCtx,R.string.expiry_date), 
						    getRes(mCtx,R.string.website_url), 
						    getRes(mCtx,R.string.web_login_id),
						    getRes(mCtx,R.string.password),
						    getRes(mCtx,R.string.phone_number), 
						    getRes(mCtx,R.string.notes)
				            };
			String[] lStrValues = { nameOnCard, number,formatDate(expiryDate, mCtx),
					websiteUrl,loginId,password, phoneNumber,	notes };
			return getFormatted(lStr, lStrValues);
		
		}
	
	@Override
	public String[] getCSVValues(){
		// Values follow the CSV_*_IND order, with the name first and the raw expiry string rather
		// than the formatted one.
		return new String[]{name,nameOnCard,number,expiryDate,websiteUrl,loginId,password,
				phoneNumber,notes};
	} 
	
	
	@Override
	public String[] getCSVFields(Context context){
		
		// The length of this nine-entry header list also sets the minimum column count that
		// importCSVFields accepts.
		String _label = context.getString(R.string.csv_label);
		String _nameOnCard= context.getString(R.string.tv_name_on_card);
		String _memberNumber= context.getString(R.string.membership_number);
		String _expiryDate= context.getString(R.string.csv_exiry_date_title_2);
		String _webUrl= context.getString(R.string.website_url);
		String _loginId= context.getString(R.string.web_login_id);
		String _password= context.getString(R.string.password);
		String _phoneNumber= context.getString(R.string.phone_number);
		String _notes= context.getString(R.string.notes);
		
		return new String[]{_label,_nameOnCard,_memberNumber,_expiryDate,_webUrl,_loginId,
				_password, _phoneNumber,_notes};
	}
	
	@Override
	public boolean importCSVFields(String[] line,Model.ModelValidator modelValidator , Context context)throws Exception{
		boolean result = false;
		
		if(line != null)
			{
			// A line with fewer than nine values throws the validator's length message; extra
			// trailing columns are ignored.
			int fieldSize = getCSVFields(context).length;
			if(line.length < fieldSize)
				throw new Exception(modelValidator.getLengthError(fieldSize));
			
			
			try{
				// Name, name on card and number are required and throw when blank. Each message
				// gets the 1-based column label in front, so a blank number at index 2 is reported
				// as column 3.
				name = modelValidator.validateStringWithException(line[CSV_NAME_IND]);
            }catch(Exception e){
            	 throw new Exception(modelValidator.getColumn(CSV_NAME_IND+1)+":"+e.getMessage());
            }
			
			try{
				nameOnCard =  modelValidator.validateStringWithException(line[CSV_NAME_ON_CARD_IND]);
            }catch(Exception e){
            	throw new Exception(modelValidator.getColumn(CSV_NAME_ON_CARD_IND+1)+":"+e.getMessage());
            }
			
			try{
				number = modelValidator.validateStringWithException(line[CSV_NUMBER_IND]);
            }catch(Exception e){
            	throw new Exception(modelValidator.getColumn(CSV_NUMBER_IND+1)+":"+e.getMessage());
            }
			try{
				// Expiry must be blank, which is stored as an empty string, or match the yyyyMMdd
				// pattern.
				expiryDate = modelValidator.validateDateFormat(line[CSV_EXP_IND], Model.ModelValidator.DATE_FORMAT);
            }catch(Exception e){
            	throw new Exception(modelValidator.getColumn(CSV_EXP_IND+1)+":"+e.getMessage());
            }
				
				
            try{
        		websiteUrl = modelValidator.validateURL(line[CSV_URL_IND]);
            }catch(Exception e){
            	throw new Exception(modelValidator.getColumn(CSV_URL_IND+1)+":"+e.getMessage());
            }
			// Login id and password are optional; blank or null becomes an empty string and never
			// throws.
			loginId = modelValidator.validateString(line[CSV_LOGIN_IND]);
			password = modelValidator.validateString(line[CSV_PASS_IND]);
            
			try{
				// Uses the non-throwing check, so a blank phone becomes an empty string.
				phoneNumber =modelValidator.validateString(line[CSV_PHONE_IND]);
            }catch(Exception e){
            	throw new Exception(modelValidator.getColumn(CSV_PHONE_IND+1)+":"+e.getMessage());
            }
			notes = modelValidator.validateString(line[CSV_NOTES_IND]);
			
			// Fields are assigned as each column passes, so a failure partway through leaves the
			// earlier fields changed; a null line changes nothing and returns false.
			result = true;
			}
		
		return result;
	}

	}
