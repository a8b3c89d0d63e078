/*
 * Base record for stored entries: it holds the state every entry type shares, which is the uuid,
 * row id, name, notes, modification time, deleted flag and a show-password flag. It declares the
 * persistence, search, display and CSV operations that each subclass implements. Subclasses such
 * as CreditCard read and write the shared protected fields directly in their load, insert and
 * update methods. Helpers at the end format labelled text and dates for those subclasses.
 */
package com.obbemex.model;

import android.content.Context;
import android.database.Cursor;

import com.obbemex.ui.utils.MyDateFormat;

import java.util.UUID;

public abstract class DBObject {		
	
	/**
	 * Values kept in the deleted field; isDeleted tests only against DELETED, so any other value
	 * reads as not deleted.
	 */
	static public int DELETED = 1;
	static public int NOT_DELETED = 0;
	
	protected String uuid;

	protected int id;
	
	protected String name;

	protected String notes;

	protected long modTime;

	protected int deleted;

	protected boolean isShowPassword;

	/**
	 * A new object gets a random UUID here, before it has a row id; the full constructor takes an
	 * existing uuid instead.
	 */
	public DBObject() {
		uuid = UUID.randomUUID().toString();
	}

	public DBObject(String uuid, int id, String name, String notes, long modTime, int deleted) {
		this.uuid = uuid;
		this.id = id;
		this.name = name;
		this.notes = notes;
		this.modTime = modTime;
		this.deleted = deleted;
	}

	
	public abstract boolean load(Cursor c);
	public abstract boolean insert();
	public abstract boolean update();
	public abstract boolean delete();
	public abstract boolean isFound(String text);
	public abstract Model.TYPE getType();
	public abstract String getTableName();
	public abstract DBObject clone();	
	public abstract String getFormattedData(Context mCtx);
	public abstract String[] getCSVFields(Context context);
	public abstract String[] getCSVValues();
	public abstract String getLine1();
	public abstract String getLine2(Context context);
	public abstract String getLine3(Context context);
	public abstract boolean importCSVFields(String[] s, Model.ModelValidator modelValidator, Context context) throws Exception;
	public boolean isDeleted(){
		return deleted == DELETED;
	}	
	
	/**
	 * True only when modTime is strictly after lastSyncTime; equal times count as unchanged.
	 */
	public boolean isLater(long lastSyncTime) {
		return modTime>lastSyncTime;
	}	
	
	public boolean isShowPassword() {
		return isShowPassword;
	}

	public void setShowPassword(boolean isShowPassword) {
		this.isShowPassword = isShowPassword;
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public long getModTime() {
		return modTime;
	}

	public void setModTime(long modTime) {
		this.modTime = modTime;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
	
	public String getRes(Context mCtx, int resId) {
		return mCtx.getString(resId);
	}
	
	/**
	 * Writes one "label : value" line per label, printing N/A for a null value; lStrValues must be
	 * at least as long as lStr.
	 */
	public String getFormatted(String[] lStr, String[] lStrValues) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < lStr.length; i++) {
			builder.append(lStr[i] + " : " + (lStrValues[i]==null?"N/A":lStrValues[i]) + "\n");
		}
		return builder.toString();
	}
	
	/**
	 * Converts a yyyymmdd string to a calendar and formats it for display; a null result from the
	 * formatter becomes an empty string.
	 */
	public String formatDate(String yyyymmdd, Context mCtx) {		
		String cdate = MyDateFormat.calendarToStringFormater(MyDateFormat.convertYYYYMMDDToCalendar(yyyymmdd), mCtx);
		if(cdate==null) cdate="";
		return cdate;
	}
	
}
