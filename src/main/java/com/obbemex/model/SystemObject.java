/*
 * Holds the app-wide settings row: the master password and its hint, random password length, the
 * show-password flag, trial dates, and reminder, self-erase, attempt-count and purge settings.
 * Values are kept decrypted in memory. insert and update encrypt every String field with
 * KeyEncryption before passing it to the DbAdapter singleton, and load reads a Cursor row through
 * the column constants and decrypts those same fields. The int and long fields (id, randPassLen,
 * showPass, modTime) are stored unencrypted. Settings such as numAttempt and purgeDays are kept as
 * encrypted strings, so callers parse them themselves.
 */
package com.obbemex.model;

import android.database.Cursor;

import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;

public class SystemObject implements Cloneable{
	
	/* System setting db columns */	
	public static final String TABLE_NAME = "systems";
	
	/**
	 * Column names that load looks up. They must match the systems table schema, and UPDATA_TIME
	 * is the constant the code uses for the update_time column.
	 */
	public static final String UPDATA_TIME = "update_time";
	public static final String SYSTEM_ID = "id";
	public static final String PASSWORD = "password";
	public static final String RAND_PASS_LEN = "rand_pass_len";
	public static final String PASS_HINT_QUES = "pass_hint_ques";
	public static final String PASS_HINT_ANS = "pass_hint_ans";	
	public static final String SHOW_PASS = "show_pass";
	public static final String TRIAL_START_DATE = "trial_start_date";
	public static final String TRIAL_END_DATE = "trial_end_date";
	
	public static final String REM_LOOK_AHEAD = "rem_look_ahead";
	public static final String REM_FREQ = "rem_freq";
	public static final String IS_SELF_ERASE = "is_self_erase";
	public static final String NUM_ATTEMPT = "num_attempt";
	public static final String PURGE_DAYS = "purge_days";
	

	private int id;//AES encryption not needed
	private String password;
	private int randPassLen;
	private String hintQues;
	private String hintAns;	
	private int showPass;
	private String trialStartDate;
	private String trialEndDate;
	private long modTime;	
	
	/**
	 * Although some of these hold counts or flags, they are kept as strings and encrypted like the
	 * other text fields. Converting them is left to callers.
	 */
	private String remLookAhead;
	private String remFreq;
	private String isSelfErase;
	private String numAttempt;
	private String purgeDays;
	
	public SystemObject(){
				
	}
	
	/**
	 * id stays 0 here. insert does not use it, because insertPassword receives no id.
	 */
	public SystemObject(int randPassLen, String password, String hint_q, String hint_a, int showPass,
			String trialStartDate, String trialEndDate, long modTime, String remLookAhead,
			String remFreq, String isSelfErase, String numAttempt, String purgeDays) {
		this.randPassLen = randPassLen;
		this.password = password;
		this.hintQues = hint_q;
		this.hintAns = hint_a;		
		this.showPass = showPass;
		this.trialStartDate = trialStartDate;
		this.trialEndDate = trialEndDate;
		this.modTime = modTime;
		
		this.remLookAhead = remLookAhead;
		this.remFreq = remFreq;
		this.isSelfErase = isSelfErase;
		this.numAttempt = numAttempt;
		this.purgeDays = purgeDays;
	}
	
	public boolean insert(){
			
		String t_pass, t_hintQue, t_hintAns;
		String t_trialStartDate, t_trialEndDate;
		String t_remLookahead, t_remFreq, t_isSelfErase, t_numAttempt, t_purgeDays;
		
		// All ten String fields are encrypted before the insert. If any encryption throws, nothing
		// is written and false is returned.
		try{
			KeyEncryption enc = new KeyEncryption();
			t_pass = enc.encryptString(password);
			t_hintQue = enc.encryptString(hintQues);
			t_hintAns = enc.encryptString(hintAns);		
			t_trialStartDate = enc.encryptString(trialStartDate);
			t_trialEndDate = enc.encryptString(trialEndDate);
			
			t_remLookahead = enc.encryptString(remLookAhead);
			t_remFreq = enc.encryptString(remFreq);
			t_isSelfErase = enc.encryptString(isSelfErase);
			t_numAttempt = enc.encryptString(numAttempt);
			t_purgeDays = enc.encryptString(purgeDays);
			
		}catch(Exception e){e.printStackTrace();return false;}
		
		// The stored time is taken now but is not copied into modTime. After insert, isLater and
		// getModTime still use the object's earlier value.
		long modTime_d = System.currentTimeMillis();
		
		long rowId = DbAdapter.getSingleInstance().insertPassword(randPassLen, t_pass,
				t_hintQue, t_hintAns, showPass, t_trialStartDate, t_trialEndDate, modTime_d,
				t_remLookahead, t_remFreq, t_isSelfErase, t_numAttempt, t_purgeDays);
		
		return (rowId > -1);
	}
	
	public boolean load(Cursor cursor){
		
		try{
			
			// Raw column values are read first and the text fields decrypted afterwards. Any
			// exception returns false and may leave the object partly filled.
			id = cursor.getInt(cursor.getColumnIndex(SYSTEM_ID));
			password = cursor.getString(cursor.getColumnIndex(PASSWORD));
			randPassLen = cursor.getInt(cursor.getColumnIndex(RAND_PASS_LEN));
			hintQues = cursor.getString(cursor.getColumnIndex(PASS_HINT_QUES));
			hintAns = cursor.getString(cursor.getColumnIndex(PASS_HINT_ANS));		
			showPass = cursor.getInt(cursor.getColumnIndex(SHOW_PASS));			
			trialStartDate = cursor.getString(cursor.getColumnIndex(TRIAL_START_DATE));
			trialEndDate = cursor.getString(cursor.getColumnIndex(TRIAL_END_DATE));			
			modTime = cursor.getLong(cursor.getColumnIndex(UPDATA_TIME));
			
			remLookAhead = cursor.getString(cursor.getColumnIndex(REM_LOOK_AHEAD));
			remFreq = cursor.getString(cursor.getColumnIndex(REM_FREQ));
			isSelfErase = cursor.getString(cursor.getColumnIndex(IS_SELF_ERASE));
			numAttempt = cursor.getString(cursor.getColumnIndex(NUM_ATTEMPT));
			purgeDays = cursor.getString(cursor.getColumnIndex(PURGE_DAYS));
			
			KeyEncryption enc = new KeyEncryption();
			password = enc.decryptString(password);
			hintQues = enc.decryptString(hintQues);
			hintAns = enc.decryptString(hintAns);		
			trialStartDate = enc.decryptString(trialStartDate);
			trialEndDate = enc.decryptString(trialEndDate);
			
			remLookAhead = enc.decryptString(remLookAhead);
			remFreq = enc.decryptString(remFreq);
			isSelfErase = enc.decryptString(isSelfErase);
			numAttempt = enc.decryptString(numAttempt);
			purgeDays = enc.decryptString(purgeDays);
			
		}catch(Exception e){e.printStackTrace();return false;}
		
		return true;
	}	

	public boolean update(){
		
		DbAdapter dba = DbAdapter.getSingleInstance();
		KeyEncryption enc;
		
		// Only the construction of KeyEncryption is guarded here. An exception thrown by
		// encryptString below propagates out of update to the caller.
		try{
			enc = new KeyEncryption();
		}catch(Exception e){e.printStackTrace();return false;}
		
		int t_id				= id;
		int t_randPassLen		= randPassLen;
		
		String t_password = enc.encryptString(password);
		String t_hintQues = enc.encryptString(hintQues);
		String t_hintAns = enc.encryptString(hintAns);
		int    t_showPass			= showPass;
		String t_trialStartDate = enc.encryptString(trialStartDate);
		String t_trialEndDate = enc.encryptString(trialEndDate);
		// As in insert, the new time goes only to the database, and this object's modTime is not
		// changed.
		long   t_modTime			= System.currentTimeMillis();
		
		String t_remLookAhead = enc.encryptString(remLookAhead);
		String t_remFreq = enc.encryptString(remFreq);
		String t_isSelfErase = enc.encryptString(isSelfErase);
		String t_numAttempt = enc.encryptString(numAttempt);
		String t_purgeDays = enc.encryptString(purgeDays);
		
		int affectedRows;
		
		affectedRows = dba.updateSystemObject(t_id, t_randPassLen, t_password, t_hintQues, t_hintAns, t_showPass,
								t_trialStartDate, t_trialEndDate, t_modTime, t_remLookAhead, t_remFreq, t_isSelfErase,
								t_numAttempt, t_purgeDays);
		
		// Success needs at least one affected row. An id that matches no row, such as 0 left by
		// the constructor, returns false.
		return (affectedRows>0);
	}
	
	public boolean delete() {
		return false;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getShowPass() {
		return showPass;
	}

	public void setShowPass(int showPass) {
		this.showPass = showPass;
	}
	
	public int getRandPassLen() {
		return randPassLen;
	}

	public void setRandPassLen(int randPassLen) {
		this.randPassLen = randPassLen;
	}
		
	public String getPass() {
		return password;
	}

	public void setPass(String password) {
		this.password = password;
	}

	public String getHintQuestion() {
		return hintQues;
	}
	
	public void setHintQuestion(String hintQue) {
		this.hintQues = hintQue;
	}
	
	public String getHintAns() {
		return hintAns;
	}

	public void setHintAns(String hintAnswer) {
		this.hintAns = hintAnswer;
	}	
	
	public String getTrialStartDate() {
		return trialStartDate;
	}

	public String getTrialEndDate() {
		return trialEndDate;
	}

	public void setTrialEndDate(String trialEndDate) {
		this.trialEndDate = trialEndDate;
	}

	public void setTrialStartDate(String trialStartDate) {
		this.trialStartDate = trialStartDate;
	}
	
	/**
	 * Compares against the decrypted in-memory password with equals. A null stored password never
	 * matches, and a null argument matches nothing.
	 */
	public boolean isPasswordMatch(String pass){
		if(password == null) return false;
		return password.equals(pass);
	}
	
	public String getRemLookAhead() {
		return remLookAhead;
	}

	public void setRemLookAhead(String remLookAhead) {
		this.remLookAhead = remLookAhead;
	}

	public String getRemFreq() {
		return remFreq;
	}

	public void setRemFreq(String remFreq) {
		this.remFreq = remFreq;
	}

	public String getIsSelfErase() {
		return isSelfErase;
	}

	public void setIsSelfErase(String isSelfErase) {
		this.isSelfErase = isSelfErase;
	}

	public String getNumAttempt() {
		return numAttempt;
	}

	public void setNumAttempt(String numAttempt) {
		this.numAttempt = numAttempt;
	}

	public String getPurgeDays() {
		return purgeDays;
	}

	public void setPurgeDays(String purgeDays) {
		this.purgeDays = purgeDays;
	}

	/**
	 * @return true if modTime is later than the given time stamp
	 */
	public boolean isLater(long timeStamp) {
		// For example, modTime 2000 against timeStamp 1500 gives true, while equal values give
		// false.
		return (modTime > timeStamp);
	}

	public long getModTime() {
		return modTime;
	}

	/**
	 * @param modTime the modTime to set
	 */
	public void setModTime(long modTime) {
		this.modTime = modTime;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// super.clone gives a shallow field-by-field copy, so the String fields are the same
		// references as in the original.
		SystemObject so = (SystemObject) super.clone();
		return so;
	}
}
