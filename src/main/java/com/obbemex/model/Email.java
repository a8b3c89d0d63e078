/*
 * Models one saved email account: login, password, incoming (POP) and outgoing (SMTP) server
 * hosts, ports and security types, on top of the label, notes, uuid, id, modification time and
 * deleted flag kept by DBObject. insert and update encrypt the ten text fields with a new
 * KeyEncryption, stamp modTime and pass the ciphertexts to the DbAdapter singleton. load reads a
 * Cursor row by column name and decrypts those fields back, so values in memory are plaintext. The
 * CSV export and import methods share the CSV_ index constants, so their three column orders must
 * stay aligned.
 */
package com.obbemex.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;
import com.obbemex.passwalletfree.R;

import java.util.ArrayList;

public class Email extends DBObject {

	/**
	 * Table name that getTableName reports for this model.
	 */
	public static final String TABLE_NAME = "email";
	
	/**
	 * Column names that load passes to getColumnIndex, so they must match the stored schema
	 * exactly.
	 */
	public static final String ID = "id";
	public static final String UUID = "uuid";
	public static final String EML_LABEL = "eml_label";
	public static final String EML_ID = "eml_id";
	public static final String EML_PASS = "eml_pass";
	public static final String EML_POP = "eml_pop";
	public static final String EML_POP_PORT = "eml_pop_port";
	public static final String EML_POP_SEC_TYPE = "eml_pop_sec_type";
	public static final String EML_SMTP = "eml_smtp";
	public static final String EML_SMTP_PORT = "eml_smtp_port";
	public static final String EML_SMTP_SEC_TYPE = "eml_smtp_sec_type";
	public static final String EML_NOTES = "eml_notes";
	public static final String UPDATE_TIME = "update_time";
	public static final String DELETED= "deleted";
	
	
	/**
	 * Lists the same fourteen columns that load reads by name, so a query built from it gives load
	 * every column it asks for.
	 */
	public static final String[] PROJECTION = new String[]{ID, UUID, EML_LABEL, EML_ID, EML_PASS, 
		EML_POP, EML_POP_PORT, EML_POP_SEC_TYPE, EML_SMTP, EML_SMTP_PORT, EML_SMTP_SEC_TYPE, EML_NOTES, UPDATE_TIME, DELETED};
	
	/**
	 * Model object CSV fields 
	 * <ul>
	 * <li>Description : CSV_LABEL</li> 
	 * <li>Login : CSV_LOGIN</li> 
	 * <li>Password : CSV_PASS</li>
	 * <li>POP : CSV_POP</li>
	 * <li>POP port : CSV_POP_PORT</li>
	 * <li>POP Security Type : CSV_POP_SEC</li>
	 * <li>SMTP : CSV_SMTP</li>
	 * <li>SMTP port : CSV_SMTP_PORT</li>
	 * <li>SMTP Security Type  : CSV_SMTP_SEC</li>
	 * <li>Notes : CSV_NOTES</li>
	 * </ul>
	 */
	public static final int CSV_LABEL = 0;
	/**
	 * importCSVFields reports errors with a 1-based column number, which is each of these indexes
	 * plus one.
	 */
	public static final int CSV_LOGIN = 1;
	public static final int CSV_PASS = 2;
	public static final int CSV_POP = 3;
	public static final int CSV_POP_PORT = 4;
	public static final int CSV_POP_SEC = 5;
	public static final int CSV_SMTP = 6;
	public static final int CSV_SMTP_PORT = 7;
	public static final int CSV_SMTP_SEC = 8;
	public static final int CSV_NOTES = 9;
	
	/**
	 * Held as plaintext between load and the next insert or update; ports and security types are
	 * kept as strings, not numbers.
	 */
	private String loginId;
	private String pass;
	private String pop;
	private String popPort;
	private String popSecType;
	private String smtp;
	private String smtpPort;
	private String smtpSecType;
	
	public Email(){
		super();
	}
	
	/**
	 * Argument order differs from the field order, with name first and uuid, id, modTime and
	 * deleted last; clone depends on this exact order.
	 */
	public Email(String name, String emlId, String emlPass, String emlPop, String emlPopPort,String emlPopSecType, String emlSmtp,String emlSmtpPort,String emlSmtpSecType, String notes, String uuid, int id, long modTime, int deleted){
		super(uuid, id, name, notes, modTime, deleted);
		this.loginId = emlId;
		this.pass = emlPass;
		this.pop = emlPop;
		this.popPort = emlPopPort;
		this.popSecType = emlPopSecType;
		this.smtp = emlSmtp;
		this.smtpPort = emlSmtpPort;
		this.smtpSecType = emlSmtpSecType;
	}
	
	public String getLoginId() {
		return loginId;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public String getPop() {
		return pop;
	}
	public void setPop(String pop) {
		this.pop = pop;
	} 
	public String getPopPort() {
		return popPort;
	}

	public void setPopPort(String popPort) {
		this.popPort = popPort;
	}

	public String getPopSecType() {
		return popSecType;
	}

	public void setPopSecType(String popSecType) {
		this.popSecType = popSecType;
	}

	public String getSmtp() {
		return smtp;
	}
	public void setSmtp(String smtp) {
		this.smtp = smtp;
	}
	public String getSmtpPort() {
		return smtpPort;
	}
	public void setSmtpPort(String smtpPort) {
		this.smtpPort = smtpPort;
	}
	public String getSmtpSecType() {
		return smtpSecType;
	}
	public void setSmtpSecType(String smtpSecType) {
		this.smtpSecType = smtpSecType;
	}
	/**
	 * First list line shows the label only.
	 */
	public String getLine1() {
		return name;
	}
	
	/**
	 * Joins the localized user-name header, ": " and loginId; a null loginId prints as the text
	 * "null" through string concatenation.
	 */
	public String getLine2(Context context) {
		String _userName = context.getString(R.string.email_user_name);
		return _userName+": "+loginId;
	}
	
	/**
	 * No ": " separator is inserted here, unlike getLine2, so any spacing must come from the
	 * login_pass resource; the password is shown in plaintext.
	 */
	public String getLine3(Context context) {
		String _passwordHeader = context.getString(R.string.login_pass);
		return  _passwordHeader+pass;
	}

	/**
	 * All ten fields are encrypted before anything is written, and any exception returns false
	 * with the database untouched and modTime unchanged. The uuid is passed unencrypted, and the
	 * deleted flag is not passed at all.
	 */
	@Override
	public boolean insert() {
		String encName;
		String encLoginId;
		String encPass;
		String encPop;
		String encPopPort;
		String encPopSecType;
		String encSmtp;
		String encSmtpPort;
		String encSmtpSecType;
		String encNotes;
	    try {
		    KeyEncryption enc = new KeyEncryption();	    	
			encName = enc.encryptString(name);
			encLoginId = enc.encryptString(loginId);
			encPass = enc.encryptString(pass);
			encPop = enc.encryptString(pop);
			encPopPort = enc.encryptString(popPort);
			encPopSecType = enc.encryptString(popSecType);
			encSmtp = enc.encryptString(smtp);
			encSmtpPort = enc.encryptString(smtpPort);
			encSmtpSecType = enc.encryptString(smtpSecType);
			encNotes = enc.encryptString(notes);
			modTime = System.currentTimeMillis();
			
	    } catch (Exception e) {
	       e.printStackTrace();
	       return false;
	    }
	    	long result = DbAdapter.getSingleInstance().insertEmail(uuid, encName, encLoginId, encPass, encPop, encPopPort, encPopSecType,encSmtp,encSmtpPort, encSmtpSecType,encNotes, modTime);
	    // Only a result of -1 or below is treated as failure.
	    return result > -1;
	}

	/**
	 * The cursor must already sit on a row. Any exception, including a failed decrypt, is
	 * swallowed and returns false; fields assigned before the failure keep their raw stored
	 * values, so the object may be left half-loaded.
	 */
	@Override
	public boolean load(Cursor cursor) {
		try{
			id = cursor.getInt(cursor.getColumnIndex(ID));
			uuid = cursor.getString(cursor.getColumnIndex(UUID));
			name = cursor.getString(cursor.getColumnIndex(EML_LABEL));
			loginId = cursor.getString(cursor.getColumnIndex(EML_ID));
			pass = cursor.getString(cursor.getColumnIndex(EML_PASS));
			pop = cursor.getString(cursor.getColumnIndex(EML_POP));
			popPort = cursor.getString(cursor.getColumnIndex(EML_POP_PORT));
			popSecType = cursor.getString(cursor.getColumnIndex(EML_POP_SEC_TYPE));
			smtp = cursor.getString(cursor.getColumnIndex(EML_SMTP));
			smtpPort = cursor.getString(cursor.getColumnIndex(EML_SMTP_PORT));
			smtpSecType = cursor.getString(cursor.getColumnIndex(EML_SMTP_SEC_TYPE));
			notes = cursor.getString(cursor.getColumnIndex(EML_NOTES));
			modTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
			deleted = cursor.getInt(cursor.getColumnIndex(DELETED));
			
			//Decrypt
		    KeyEncryption enc = new KeyEncryption();
			name = enc.decryptString(name);
			loginId = enc.decryptString(loginId);
			pass = enc.decryptString(pass);
			pop = enc.decryptString(pop);
			popPort = enc.decryptString(popPort);
			popSecType = enc.decryptString(popSecType);
			smtp = enc.decryptString(smtp);
			smtpPort = enc.decryptString(smtpPort);
			smtpSecType = enc.decryptString(smtpSecType);
			notes = enc.decryptString(notes);
			
		    return true;
		}catch(Exception e){
		}
	    return false;
	 }

	
	/**
	 * Same encrypt-then-write sequence as insert, but the row is addressed by id and the current
	 * deleted flag is written too; modTime is refreshed only when every field encrypts.
	 */
	@Override
	public boolean update() {
		String encName;
		String encLoginId;
		String encPass;
		String encPop;
		String encPopPort;
		String encPopSecType;
		String encSmtp;
		String encSmtpPort;
		String encSmtpSecType;
		String encNotes;
	    try {
		    KeyEncryption enc = new KeyEncryption();
			encName = enc.encryptString(name);
			encLoginId = enc.encryptString(loginId);
			encPass = enc.encryptString(pass);
			encPop = enc.encryptString(pop);
			encPopPort = enc.encryptString(popPort);
			encPopSecType = enc.encryptString(popSecType);
			encSmtp = enc.encryptString(smtp);
			encSmtpPort = enc.encryptString(smtpPort);
			encSmtpSecType = enc.encryptString(smtpSecType);
			encNotes = enc.encryptString(notes);
			
			modTime = System.currentTimeMillis();
	    } catch (Exception e) {
	       e.printStackTrace();
	       return false;
	    }
		
		long result = DbAdapter.getSingleInstance().updateEmail(this.id, encName,encLoginId, encPass, encPop,encPopPort, encPopSecType,encSmtp,encSmtpPort, encSmtpSecType,encNotes, modTime, deleted);
	    return result > -1;
	}
	
	@Override
	public boolean delete() {
		// Addresses the row by id only; uuid and the other fields are not consulted.
		long result = DbAdapter.getSingleInstance().deleteEmail(this.id);
	    return result > -1;		
	}
	
	/**
	 * Lowercases label, login and notes, splits each on single spaces, and returns true when any
	 * word starts with keyword. The keyword itself is not lowercased, so with label "Work Mail"
	 * the keyword "mai" matches "mail" but "Mai" does not. An empty keyword matches whenever there
	 * is at least one word. name and loginId must be non-null, while notes may be null.
	 */
	@Override
	public boolean isFound(String keyword) {
		boolean found = false;
		String [] nameWords=name.toLowerCase().split(" ");
		String [] emlIdWords=loginId.toLowerCase().split(" ");
		String [] notesWords=null;
		if(notes != null)
			notesWords=notes.toLowerCase().split(" ");
		
		ArrayList<String> searchList=new ArrayList<String>();
		for(String nameword : nameWords)
		{
			searchList.add(nameword);
		}
		for(String idWord : emlIdWords)
		{
			searchList.add(idWord);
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
	public Model.TYPE getType() {
		return Model.TYPE.EMAIL;
	}

	/**
	 * Builds a new Email with the same field values in constructor order; the Strings are shared,
	 * which is harmless because they are immutable.
	 */
	@Override
	public DBObject clone() {
		return new Email(name, loginId, pass, pop, popPort, popSecType, smtp, smtpPort, smtpSecType, notes,
				uuid, id, modTime, deleted);
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * Labels and values are paired by position, so both arrays must keep the same order and length
	 * of nine; the label (name) is left out. The two port and two security-type labels are told
	 * apart only by their position.
	 */
	@Override
	public String getFormattedData(Context mCtx) {
		String[] lStr = new String[]{
				getRes(mCtx, R.string.login_id), 
				getRes(mCtx, R.string.password), 
				getRes(mCtx, R.string.incoming_server), 
				getRes(mCtx, R.string.port), 
				getRes(mCtx, R.string.security_type), 				
				getRes(mCtx, R.string.outgoing_server), 
				getRes(mCtx, R.string.port), 
				getRes(mCtx, R.string.security_type),
				getRes(mCtx, R.string.notes)
				};
				
		String[] lStrValues = new String[]{
				loginId,
				pass,
				pop,
				popPort,
				popSecType,
				smtp,
				smtpPort,
				smtpSecType,
				notes
				};	
		return getFormatted(lStr, lStrValues);
	}

	/**
	 * Order must match the CSV_ constants and getCSVFields; values are exported as held in memory,
	 * that is, decrypted.
	 */
	@Override
	public String[] getCSVValues() {
		return new String[]{
				name,
				loginId,
				pass,
				pop,
				popPort,
				popSecType,
				smtp,
				smtpPort,
				smtpSecType,
				notes	
		};
	}	
	
	/**
	 * Header row for export; its length of ten is also the minimum column count importCSVFields
	 * demands. Both security-type headers use the same resource string.
	 */
	@Override
	public String[] getCSVFields(Context context) {
		String _label = context.getString(R.string.csv_label);
		String _userName =  context.getString(R.string.csv_user_name);
		String _password =  context.getString(R.string.password);
		
		String _inServer = context.getString(R.string.incoming_server);
		String _pop_port =  context.getString(R.string.csv_pop_port);
		String _securityTypePop =  context.getString(R.string.security_type);
		
		String _outGoServer =  context.getString(R.string.outgoing_server);
		String _smtpPort =  context.getString(R.string.csv_smtp_port);
		String _securityTypeSmtp =  context.getString(R.string.security_type);
		String _notes = context.getString(R.string.notes);
		
		return new String[]{
				_label,
				_userName,
				_password,
				_inServer,
				_pop_port,
				_securityTypePop,
				_outGoServer,
				_smtpPort,
				_securityTypeSmtp,
				_notes};
	}

	/**
	 * A null row returns false and changes nothing, while a row shorter than the ten headers
	 * throws the length error. Extra columns are ignored. Fields are assigned as each passes
	 * validation, so an exception partway leaves earlier fields overwritten. Nothing is saved
	 * here, so a caller must insert afterwards.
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
					name = modelValidator.validateStringWithException(fields[CSV_LABEL]);
				} catch (Exception e) {
					// Wraps the validator message with the 1-based column; for example, a failure
					// on CSV_LABEL (index 0) reads as column 1.
					throw new Exception(modelValidator.getColumn(CSV_LABEL + 1) 
					+ ":" + e.getMessage());
				}	
				
				try{
					loginId= modelValidator.validateStringWithException(fields[CSV_LOGIN]);
				} catch (Exception e) {
					throw new Exception(modelValidator.getColumn(CSV_LOGIN + 1) 
					+ ":" + e.getMessage());
				}	
				
				try{
					pass = modelValidator.validateStringWithException(fields[CSV_PASS]);
				} catch (Exception e) {
					throw new Exception(modelValidator.getColumn(CSV_PASS + 1) 
					+ ":" + e.getMessage());
				}
				
				try{
					pop = modelValidator.validateStringWithException(fields[CSV_POP]);
				} catch (Exception e) {
					throw new Exception(modelValidator.getColumn(CSV_POP + 1) 
					+ ":" + e.getMessage());
				}	
				
				try{
					// Return value is discarded; the call only rejects an empty or invalid port
					// before validateNumber converts it. A bad port at CSV_POP_PORT (index 4) is
					// reported as column 5.
					modelValidator.validateStringWithException(fields[CSV_POP_PORT]);
					popPort = modelValidator.validateNumber(fields[CSV_POP_PORT],false);
				} catch (Exception e) {
					throw new Exception(modelValidator.getColumn(CSV_POP_PORT + 1) 
					+ ":" + e.getMessage());
				}
				
				// The security types and notes use validateString, which is not wrapped with a
				// column number, so these fields are treated as optional.
				popSecType = modelValidator.validateString(fields[CSV_POP_SEC]);
				
				try{
					smtp = modelValidator.validateStringWithException(fields[CSV_SMTP]);
				} catch (Exception e) {
					throw new Exception(modelValidator.getColumn(CSV_SMTP + 1) 
					+ ":" + e.getMessage());
				}
				
				try{
					modelValidator.validateStringWithException(fields[CSV_SMTP_PORT]);
					smtpPort = modelValidator.validateNumber(fields[CSV_SMTP_PORT],false);
				} catch (Exception e) {
					throw new Exception(modelValidator.getColumn(CSV_SMTP_PORT + 1) 
					+ ":" + e.getMessage());
				}
				smtpSecType = modelValidator.validateString(fields[CSV_SMTP_SEC]);
				notes = modelValidator.validateString(fields[CSV_NOTES]);
				imported = true;
		}
				
		return imported;


	}
	
}
