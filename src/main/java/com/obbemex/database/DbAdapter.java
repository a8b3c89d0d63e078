/*
 * Data access for one shared SQLiteDatabase. It covers nine record tables (website, creditcard,
 * email, bank, passport, iddocument, membership, other, giftcard) and a systems settings table.
 * Each record table follows the same pattern: an insert that stores the caller's time in
 * update_time and marks the row not deleted, a full-row update, a soft delete, a fetch of one row
 * by id, and a list fetch that walks a cursor and fills model objects through their load method.
 * Methods keyed by Model.TYPE use getTableInfo to map a type to its table and projection, and
 * getDBObject to build the matching model. Time-filtered, UUID and count queries therefore share
 * one code path. Each list method closes its cursor and returns an immutable empty list when
 * nothing was loaded.
 */
package com.obbemex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obbemex.encryption.KeyEncryption;
import com.obbemex.model.BankAcc;
import com.obbemex.model.CreditCard;
import com.obbemex.model.DBObject;
import com.obbemex.model.Email;
import com.obbemex.model.GiftCard;
import com.obbemex.model.IDDocument;
import com.obbemex.model.Membership;
import com.obbemex.model.Model;
import com.obbemex.model.Others;
import com.obbemex.model.Passport;
import com.obbemex.model.SystemObject;
import com.obbemex.model.Website;
import com.obbemex.passwalletfree.MyApplicationMain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No method here opens a transaction, so each insert, update or delete commits on its own unless a
 * caller already has a transaction open on the same database handle.
 */
public class DbAdapter {


	/**
	 * Stays null until the first getSingleInstance call and then holds the one shared adapter for
	 * the life of the process.
	 */
	private static DbAdapter dbAdapter;
	/**
	 * Captured once when the adapter is constructed, so MyApplicationMain must be able to supply a
	 * writable database by the time getSingleInstance is first called. Every query and write below
	 * goes through this handle.
	 */
	private SQLiteDatabase db = MyApplicationMain.getWritableDatabase();
	
    /**
     * Pairs a table name with the column list that the matching model's load method reads.
     * getTableInfo builds a new one on each call. Because it is a non-static inner class, each
     * instance keeps a reference to the enclosing adapter.
     */
    public class TableInfo {
    	
    	private String tableName;
    	private String[] projection;
    	 
    	public TableInfo(String tableName, String[] projection) {
			super();
			this.tableName = tableName;
			this.projection = projection;
		}
		public String getTableName() {
			return tableName;
		}
		public void setTableName(String tableName) {
			this.tableName = tableName;
		}
		public String[] getProjection() {
			return projection;
		}
		public void setProjection(String[] projection) {
			this.projection = projection;
		}

    	
    }

	/**
	 * Builds the adapter on the first call and hands back the same object on every later call.
	 */
	public static DbAdapter getSingleInstance() {
		if(dbAdapter == null) {
			dbAdapter = new DbAdapter();
		}
		return dbAdapter;
	}
	
    /**
     * The id column is left out, so SQLite assigns it. SQLiteDatabase.insert returns that new row
     * id, or -1 if the insert fails. The deleted flag always starts as DBObject.NOT_DELETED,
     * whatever the caller intends.
     */
    public long insertWebsite(String uId, String strWebsiteName,
			String strID, String strUserPassword, String strWebUrl,String strNotes, long now)
    {
    	ContentValues cvInsertWebsiteTable = new ContentValues();
    	cvInsertWebsiteTable.put("uuid",uId);
    	cvInsertWebsiteTable.put("web_label", strWebsiteName);
        cvInsertWebsiteTable.put("web_id", strID);
        cvInsertWebsiteTable.put("web_pass", strUserPassword);
        cvInsertWebsiteTable.put("web_url", strWebUrl);
        cvInsertWebsiteTable.put("web_notes", strNotes);
        cvInsertWebsiteTable.put("update_time", now);
        cvInsertWebsiteTable.put("deleted", DBObject.NOT_DELETED);
    	return db.insert("website", null, cvInsertWebsiteTable);
    }
	
/**
 * rowId is an int appended straight into the WHERE clause, so no escaping or selection arguments
 * are needed. If no row has that id, load is never called and the caller gets a freshly
 * constructed Website with its default field values.
 */
public Website fetchWebsiteSpecificRowData(int rowId) throws SQLException {
        
		Website website = new Website();
		Cursor c = db.query("website", Website.PROJECTION, "id=" + rowId, null,
				null, null, null);
		
		if(c!=null && c.getCount() >0)
		{
			// A new cursor is positioned before the first row, so this move must happen before
			// load reads any column.
			c.moveToFirst();
			website.load(c);	
		}
		c.close();
	    return website;
    }
	
	/**
	 * Works on any table and column the caller names, not only websites. It skips rows flagged
	 * DBObject.DELETED and rows where the column is NULL, then decrypts each remaining value with
	 * KeyEncryption. If KeyEncryption cannot be constructed, it returns an empty list without
	 * querying.
	 */
	public List<String> fetchWebsiteUrls(String tableName , String col) {
	       
		final List<String> lsUrl = new ArrayList<String>();
		KeyEncryption enc;
		try {
			enc = new KeyEncryption();
		} catch (Exception e) {
			e.printStackTrace();
			return Collections.emptyList();
		}
		// Both the table and the column name are concatenated into the SQL text, so they must be
		// real identifiers from the schema. The DELETED constant is appended as a literal value.
		Cursor c = db.query(tableName, new String []{col}, "deleted!="+DBObject.DELETED + " AND " + col +" IS NOT NULL",
			                   null, null, null, null);
		
		c.moveToFirst();
		if(c!=null && c.getCount() > 0) {
			try {
				while (!c.isAfterLast()) {
					// The inner loop steps through all getCount rows in one pass. For example,
					// with 3 rows, i runs 0, 1, 2 and the third moveToNext leaves the cursor after
					// the last row, so the outer while runs exactly once.
					for(int i=0; i < c.getCount(); i++) {
						// If decryptString throws, the exception leaves the method, but the
						// finally block still closes the cursor first.
						lsUrl.add(enc.decryptString(c.getString(c.getColumnIndex(col))));
						c.moveToNext();
					}
				}
			}
			finally {
				c.close();					
			}
		} else {
			c.close();
		}
		// When no value was read, an immutable Collections.emptyList is returned, so callers must
		// not add to the result.
		return lsUrl.size() > 0 ? lsUrl : Collections.<String>emptyList();
    }
	
	/**
	 * Returns non-deleted website rows in id order. The rows go through getWebsiteList, which
	 * keeps only those whose load call reports a complete record.
	 */
	public List<DBObject> getWebsites() {
		
		List<DBObject> websiteList = new ArrayList<DBObject>();
		Cursor c = fetchWebsitesGroup();
		return getWebsiteList(c , websiteList);
	}
	
	/**
	 * For time > 0 the filter is only update_time > time, so soft-deleted rows updated after that
	 * moment are included. For time <= 0 it falls back to all rows whose deleted column is 0. For
	 * example, time 0 gives every active website, while time 5000 also returns a row deleted at
	 * 6000.
	 */
	public List<Website> getWebsitesListSince(final long time) {
		
		List<Website> websiteList = new ArrayList<Website>();
		// The time is appended as a decimal literal. The CAST lets a stored update_time compare as
		// a number rather than as text.
		Cursor c = time > 0 ? fetchWebsitesGroup("CAST(update_time as long) > " + time) : fetchWebsitesGroup();
		return getWebsiteList(c , websiteList);
	}
	
	/**
	 * Mirror of getWebsitesListSince with a strict less-than. A row whose update_time equals the
	 * given time matches neither method.
	 */
	public List<Website> getWebsitesListBefore(final long time) {
		
		List<Website> websiteList = new ArrayList<Website>();
		Cursor c = time > 0 ? fetchWebsitesGroup("CAST(update_time as long) < " + time) : fetchWebsitesGroup();
		return getWebsiteList(c , websiteList);
	}
	
	/**
	 * Shared by the website list methods. Each Website is added through an unchecked cast to T, so
	 * the caller's list must be one whose element type accepts a Website, such as List<Website> or
	 * List<DBObject>. The cursor is consumed and closed here.
	 */
	public <T> List<T> getWebsiteList(Cursor c ,List<T> websiteList) {
		
		if(c!=null && c.getCount() >0) {
			c.moveToFirst();
			Boolean isCompletedRecoard ;				
		
			try { 
				 while (!c.isAfterLast()) {
					 
					 Website web = new Website();
					 // load returns whether the row formed a complete record. A row that returns
					 // false is skipped, but the cursor still advances past it.
					 isCompletedRecoard = web.load(c);
					 
					 if(isCompletedRecoard) {
						 websiteList.add((T) web);
					 }
			         c.moveToNext();
				}				
			} finally {
				c.close();
			}		
		} else if (c != null) {
			c.close();
		}
		// A non-empty result is the same list object the caller passed in. When nothing was added,
		// an immutable empty list is returned instead.
		return websiteList.size() > 0 ? websiteList : Collections.<T>emptyList();
	}
	
  /**
   * The flag is bound through selectionArgs as the text "0", so only rows whose deleted column is
   * 0 come back, sorted by id. The caller owns the returned cursor and must close it, as
   * getWebsiteList does.
   */
  public Cursor fetchWebsitesGroup() {
  	
		String selection = "deleted=?";
		final String[] selectionArgs = {"0"};
    	
    	Cursor csWebsitesGroup =
    		db.query("website",                              // The table to query
    				new String[] {
    						"web_label",
    						"web_id",
    						"web_pass",
    						"web_url",
    						"web_notes",
    						"uuid",
    						"id",
    						"update_time",
    						"deleted"},                  // The columns to return
               selection,                           // The WHERE clause
    		   selectionArgs,                       // The values for the WHERE clause
               null,                                // don't group the rows
               null,                                // don't filter by row groups
               "id");                               // The sort order
    	
    	return csWebsitesGroup;
    }
  
  /**
   * The selection string is used as given, with no arguments and no deleted check, so the caller's
   * condition decides everything. The column list repeats the no-argument overload; keep both
   * identical so either cursor has the same shape for Website.load.
   */
  public Cursor fetchWebsitesGroup(String selection) {
	  	String[] WEBSITE_PROJECTIONS = {
		 		"web_label",
	    		"web_id",
	    		"web_pass",
	    		"web_url",
	    		"web_notes",
	    		"uuid",
	    		"id",
	    		"update_time",
	    		"deleted"
		};
	  	Cursor csWebsitesGroup =
	    		db.query("website", WEBSITE_PROJECTIONS,
	               selection,
	               null,
	               null,
	               null,
	               "id");
	    	
	    	return csWebsitesGroup;
	  }
    
    /**
     * Overwrites every column except id and uuid. Because deleted comes from the caller, this call
     * can also mark a row deleted or bring it back. The return value is the number of rows
     * changed: 0 when no row has rowId, otherwise 1 since id is matched exactly.
     */
    public long updateWebsite(int rowId, String web_name, String web_id,
    										String web_pass, String web_url, String web_notes, long update_time, int deleted) throws SQLException
        {
            ContentValues updateWebsiteRowData = new ContentValues();
        	updateWebsiteRowData.put("web_label", web_name);
            updateWebsiteRowData.put("web_id", web_id);
            updateWebsiteRowData.put("web_pass", web_pass);
            updateWebsiteRowData.put("web_url", web_url);
            updateWebsiteRowData.put("web_notes", web_notes);
        	updateWebsiteRowData.put("update_time", update_time);
        	updateWebsiteRowData.put("deleted", deleted);
            return db.update("website", updateWebsiteRowData, "id=" + rowId, null);
        }
    
    /**
     * Soft delete: the row stays in the table. Only the deleted flag and update_time change, and
     * update_time becomes the current wall-clock time in milliseconds, so time-filtered queries
     * such as getListSince see the deletion.
     */
    public long deleteWebsite(int rowId) throws SQLException {
        
    	final long updateTime = System.currentTimeMillis();            
        ContentValues cvDelected = new ContentValues();
        cvDelected.put("update_time", updateTime);
        cvDelected.put("deleted", DBObject.DELETED);
        return db.update("website", cvDelected, "id=" + rowId, null);
    	
    }
    
    	// For Credit Card Table
    public long insertCredit(String uId, String strCreditCardName, String strCreditCardNumber,
    														String strCreditNameOnCard, String strCreditExpireyDate,
    														String strCreditTYPE, String strCreditCCV, String strCreditPIN,
    														String ccRewardsSiteUrl, String strCreditNotes,long now, 
    														long lastReminder)
    {
    	// Same shape as insertWebsite, plus cc_last_reminder taken from the caller. The id is
    	// assigned by SQLite, and the return value is the new row id or -1.
    	ContentValues cvInsertCreditTable = new ContentValues();
    	cvInsertCreditTable.put("uuid",uId);
    	cvInsertCreditTable.put("cc_label", strCreditCardName);
        cvInsertCreditTable.put("cc_no", strCreditCardNumber);
        cvInsertCreditTable.put("cc_user", strCreditNameOnCard);
        cvInsertCreditTable.put("cc_exp", strCreditExpireyDate);
        cvInsertCreditTable.put("cc_type", strCreditTYPE);
        cvInsertCreditTable.put("cc_ccv", strCreditCCV);
        cvInsertCreditTable.put("cc_pin", strCreditPIN);
        cvInsertCreditTable.put("cc_reward_url", ccRewardsSiteUrl);
        cvInsertCreditTable.put("cc_notes", strCreditNotes);
        cvInsertCreditTable.put("update_time", now);
        cvInsertCreditTable.put("deleted", DBObject.NOT_DELETED);
        cvInsertCreditTable.put("cc_last_reminder", lastReminder);
    	return db.insert("creditcard", null, cvInsertCreditTable);
    }
    
    /**
     * Uses its own inline column list rather than CreditCard.PROJECTION, which getTableInfo uses.
     * Both lists must give CreditCard.load the columns it reads. A missing row yields an unloaded
     * CreditCard.
     */
    public CreditCard fetchCreditCardSpecificRowData(int rowId) throws SQLException {
        
		CreditCard creditCard = new CreditCard();
		Cursor c = db.query("creditcard", new String[] {
    			"id",
    			"uuid",
    			"cc_label",
    		        	"cc_no",
    		        	"cc_user",
    		        	"cc_exp",
    		        	"cc_type",
    		        	"cc_ccv",
    		        	"cc_pin",
    		        	"cc_reward_url",
    		        	"cc_notes",
    		        	"update_time",
    		        	"deleted",
    		        	"cc_last_reminder"}, "id=" + rowId, null,
                  null, null, null);
		
		if(c!=null && c.getCount() >0)
		{
			c.moveToFirst();
			creditCard.load(c);	
		}
		c.close();			    
    	return creditCard;
    }   
    
    /**
     * Rewrites every data column, including the reminder time and the caller-supplied deleted
     * flag, and leaves id and uuid unchanged. Returns the count of rows matched by rowId.
     */
    public long updateCreditCard(int rowId, String strCreditCardName, String strCreditCardNumber,
    													String strCreditNameOnCard, String strCreditExpireyDate,
    													String strCreditTYPE, String strCreditCCV,
    													String strCreditPIN, String ccRewardsSiteUrl,
    													String strCreditNotes, long now, long lastReminder, int deleted) throws SQLException
    {
        ContentValues updateCreditCardRowData = new ContentValues();
        updateCreditCardRowData.put("cc_label", strCreditCardName);
        updateCreditCardRowData.put("cc_no", strCreditCardNumber);
        updateCreditCardRowData.put("cc_user", strCreditNameOnCard);
        updateCreditCardRowData.put("cc_exp", strCreditExpireyDate);
        updateCreditCardRowData.put("cc_type", strCreditTYPE);
        updateCreditCardRowData.put("cc_ccv", strCreditCCV);
        updateCreditCardRowData.put("cc_pin", strCreditPIN);
        updateCreditCardRowData.put("cc_reward_url", ccRewardsSiteUrl);
        updateCreditCardRowData.put("cc_notes", strCreditNotes);
        updateCreditCardRowData.put("update_time", now);
        updateCreditCardRowData.put("deleted", deleted);
        updateCreditCardRowData.put("cc_last_reminder", lastReminder);
        return db.update("creditcard", updateCreditCardRowData, "id=" +rowId, null);
    }
    
    /**
     * Unlike the website path, the result of load is ignored, so every non-deleted row becomes a
     * CreditCard in id order. The cursor is closed in finally even if load throws.
     */
    public List<DBObject> getCreditCards() {
		
		List<DBObject> creditCardsList = new ArrayList<DBObject>();
		Cursor c = fetchCreditCardsGroup();
		if(c!=null && c.getCount() >0)
		{
			c.moveToFirst();
			 try { 

				 while (!c.isAfterLast()) {
					 
					 CreditCard creditcards = new CreditCard();
					 creditcards.load(c);
					 creditCardsList.add(creditcards);				 
			         c.moveToNext();				 
			         
				}				
			} finally {
				c.close();
			}		
		} else if (c != null) {
			c.close();
		}
		
		return creditCardsList.size() >0 ? creditCardsList : Collections.<DBObject>emptyList();
	}
    
    /**
     * Returns active credit card rows sorted by id. The column list matches
     * fetchCreditCardSpecificRowData, and the caller must close the cursor.
     */
    public Cursor fetchCreditCardsGroup() {
        	
			String selection = "deleted=?";
			final String[] selectionArgs = {"0"};
        	Cursor csCreditCardsGroup =
        		db.query("creditcard",  new String[] {         // The table to query
            			"id",
            			"uuid",
            			"cc_label",
            		        	"cc_no",
            		        	"cc_user",
            		        	"cc_exp",
            		        	"cc_type",
            		        	"cc_ccv",
            		        	"cc_pin",
            		        	"cc_reward_url",
            		        	"cc_notes",
            		        	"update_time",
            		        	"deleted",
            		        	"cc_last_reminder"},                        // The columns to return
            			   				selection,                           // The WHERE clause
            		   selectionArgs,                       // The values for the WHERE clause
                       null,                                // don't group the rows
                       null,                                // don't filter by row groups
                       "id");                               // The sort order
        	
        	return csCreditCardsGroup;
        }
    
    /**
     * Soft delete, as in deleteWebsite: the row is kept, with deleted set and update_time set to
     * now in milliseconds.
     */
    public long deleteCreditCard(int rowId) throws SQLException {
        
    	final long updateTime = System.currentTimeMillis();
        
        ContentValues cvDelected = new ContentValues();
        cvDelected.put("update_time", updateTime);
        cvDelected.put("deleted", DBObject.DELETED);
        return db.update("creditcard", cvDelected, "id=" + rowId, null);
    }
    
      // 	For System setings table
    public long insertPassword(int randPassLen, String password, String hintQues,
    										String hintAns, int isShowPass, String trialStartDate,  
    										String trialEndDate, long modTime, String remLookAhead, String remFreq, String isSelfErase,
    										String numAttempt, String purgeDays)
    {
    	
    	// Writes a complete settings row. The systems table has no deleted or uuid column, and
    	// most setting values are stored as strings. getSystemObject reads only the row with id 1,
    	// so this insert is the one it sees only when it lands as that first row, for example
    	// right after deleteSystemTable.
    	final ContentValues cvInsertSystemTable = new ContentValues();
    	cvInsertSystemTable.put("rand_pass_len", randPassLen);
        cvInsertSystemTable.put("password", password);
        cvInsertSystemTable.put("pass_hint_ques", hintQues);
        cvInsertSystemTable.put("pass_hint_ans", hintAns);
        cvInsertSystemTable.put("show_pass", isShowPass);
        cvInsertSystemTable.put("trial_start_date", trialStartDate);
        cvInsertSystemTable.put("trial_end_date", trialEndDate);
        cvInsertSystemTable.put("update_time", modTime);
        cvInsertSystemTable.put("rem_look_ahead", remLookAhead);
        cvInsertSystemTable.put("rem_freq", remFreq);
        cvInsertSystemTable.put("is_self_erase", isSelfErase);
        cvInsertSystemTable.put("num_attempt", numAttempt);
        cvInsertSystemTable.put("purge_days", purgeDays);
    	return db.insert("systems", null, cvInsertSystemTable);
    }
    
    /**
     * Loads one systems row by id into a SystemObject. If the id is absent, the object is returned
     * without load having run.
     */
    public SystemObject fetchSystemObjectData(int rowId) throws SQLException {
        
    	SystemObject systemObj = new SystemObject();
		Cursor c = db.query("systems",  new String[] {
    			                                 "id",
    			                                 "rand_pass_len",
    										     "password",
    				                             "pass_hint_ques",
    				                             "pass_hint_ans",
    				                             "show_pass",
    										     "trial_start_date",
    										     "trial_end_date",
    										     "update_time",
    										     "rem_look_ahead",
    										     "rem_freq",
    										     "is_self_erase",
    										     "num_attempt",
    										     "purge_days"
				                             }, "id=" + rowId, null,
                  null, null, null);
		if(c!=null && c.getCount() >0)
		{
			c.moveToFirst();
			systemObj.load(c);	
		}
		c.close();			    
    	return systemObj;
    }
    
    
    /**
     * Each single-setting update below changes one field and also refreshes update_time with the
     * caller's modTime. Each returns the number of rows matched.
     */
    public long updatePass(int rowId, String password, long modTime) throws SQLException {
        
        ContentValues updateSystemPass = new ContentValues();
        updateSystemPass.put("password", password);
        updateSystemPass.put("update_time", modTime);
        return db.update("systems", updateSystemPass, "id=" + rowId, null);
    }
    
    /**
     * Question and answer are written together, so a caller changing only one must pass the
     * current value of the other.
     */
    public long updateHintInfo(int rowId, String hintQues, String hintAns, long modTime) throws SQLException {
        
        ContentValues updateHintInfo = new ContentValues();
        updateHintInfo.put("pass_hint_ques", hintQues);
        updateHintInfo.put("pass_hint_ans", hintAns);
        updateHintInfo.put("update_time", modTime);
        return db.update("systems", updateHintInfo, "id=" + rowId, null);
    }
    
    /**
     * showPass is stored as an int column value.
     */
    public long updateShowPass(int rowId, int showPass, long modTime) throws SQLException {
        
        ContentValues updateShowPass = new ContentValues();
        updateShowPass.put("show_pass", showPass);
        updateShowPass.put("update_time", modTime);
        return db.update("systems", updateShowPass, "id=" + rowId, null);
    }
    
    /**
     * Changes only the random password length setting and the timestamp.
     */
    public long updateRandPassLen(int rowId, int randPassLen, long modTime) throws SQLException {
        
        ContentValues updateRandPassLen = new ContentValues();
        updateRandPassLen.put("rand_pass_len", randPassLen);
        updateRandPassLen.put("update_time", modTime);
        return db.update("systems", updateRandPassLen, "id=" + rowId, null);
    }
    
    // For Email Table
 	
 	public long insertEmail(String uuid, String name, String emlId, String emlPass
     										, String emlPop, String emlPopPort, String emlPopSecType, String emlSmtp, String emlSmtpPort
     										, String emlSmtpSecType, String notes, long modTime) {
 	   
 		// Same insert pattern as the other record tables: caller-supplied uuid and time, deleted
 		// flag set to DBObject.NOT_DELETED, and a returned row id or -1.
 		final ContentValues insetEmailRowData = new ContentValues();
 		insetEmailRowData.put("uuid", uuid);
 		insetEmailRowData.put("eml_label", name);
 		insetEmailRowData.put("eml_id", emlId);
 		insetEmailRowData.put("eml_pass", emlPass);
 		insetEmailRowData.put("eml_pop", emlPop);
 		insetEmailRowData.put("eml_pop_port", emlPopPort);
 		insetEmailRowData.put("eml_pop_sec_type", emlPopSecType);
 		insetEmailRowData.put("eml_smtp", emlSmtp);
 		insetEmailRowData.put("eml_smtp_port", emlSmtpPort);
 		insetEmailRowData.put("eml_smtp_sec_type", emlSmtpSecType);
 		insetEmailRowData.put("eml_notes", notes);
 		insetEmailRowData.put("update_time", modTime);
 		insetEmailRowData.put("deleted", DBObject.NOT_DELETED);
 	    return db.insert("email", null, insetEmailRowData);
 	}
 	
 	/**
 	 * Full-row update keyed by id. uuid is not touched, and deleted is written with whatever the
 	 * caller passes.
 	 */
 	public long updateEmail(int id, String name, String emlId, String emlPass 
				 				, String emlPop, String emlPopPort, String emlPopSecType, String emlSmtp, String emlSmtpPort
				 				, String emlSmtpSecType, String notes, long modTime, int deleted) {	
		
 	   final ContentValues updateEmailRowData = new ContentValues();
	   updateEmailRowData.put("eml_label", name); 
	   updateEmailRowData.put("eml_id", emlId); 
	   updateEmailRowData.put("eml_pass", emlPass); 
	   updateEmailRowData.put("eml_pop", emlPop); 
	   updateEmailRowData.put("eml_pop_port", emlPopPort); 
	   updateEmailRowData.put("eml_pop_sec_type", emlPopSecType); 
	   updateEmailRowData.put("eml_smtp", emlSmtp); 
	   updateEmailRowData.put("eml_smtp_port", emlSmtpPort); 
	   updateEmailRowData.put("eml_smtp_sec_type", emlSmtpSecType); 
	   updateEmailRowData.put("eml_notes", notes); 
	   updateEmailRowData.put("update_time", modTime);
	   updateEmailRowData.put("deleted", deleted);
	   return db.update("email", updateEmailRowData, "id=" + id, null);
	}
	
	/**
	 * Single-row lookup through Email.PROJECTION, while fetchEmailGroup uses an inline list. Keep
	 * the two in step with Email.load.
	 */
	public Email fetchEmailSpecificRowData(int rowId) throws SQLException {
      
	  	Email email = new Email();
	  	Cursor c = db.query("email",  Email.PROJECTION				                             
					, "id=" + rowId, null,
					null, null, null);
	  	if(c!=null && c.getCount() >0)
	  	{
	  		c.moveToFirst();
	  		email.load(c);	
	  	}
	  	c.close();			    
	  	
	  	return email;
	}
  	    
	/**
	 * Soft delete that keeps the row and stamps update_time with the current time in milliseconds.
	 */
	public long deleteEmail(int id) throws SQLException {
  
	   final long updateTime = System.currentTimeMillis();
	    
	   final ContentValues cvDelected = new ContentValues();
	   cvDelected.put("update_time", updateTime);
	   cvDelected.put("deleted", DBObject.DELETED);
	   return db.update("email", cvDelected, "id=" + id, null);
	}
	      
	/**
	 * Loads every active email row, in id order, into an Email. Each row is added regardless of
	 * what load returns.
	 */
	public List<DBObject> getEmail() {
	   
		List<DBObject> emailList = new ArrayList<DBObject>();	
		Cursor c = fetchEmailGroup();
	   if(c!=null && c.getCount() >0) {
		   
	   		c.moveToFirst();
	   		try { 
	   			 
	   			 while (!c.isAfterLast()) {
	   				 
	   				 final Email email = new Email();
	   				 email.load(c);
	   				 emailList.add(email);	              
	   				 c.moveToNext();   			 
	   			}				
	   		} finally {
	   			c.close();
	   		}		   		
	   	} else if (c != null) {
	   		c.close();
	   	}
	   return emailList.size() > 0 ? emailList : Collections.<DBObject>emptyList();
	}
	   
	/**
	 * Cursor over email rows whose deleted column is 0, sorted by id. The caller must close it.
	 */
	public Cursor fetchEmailGroup() {
			
			String selection = "deleted=?";
			final String[] selectionArgs = {"0"};
	    	Cursor csEmailGroup =
	    		db.query("email",  new String[] {         // The table to query
	    				"id",
	    				"uuid",
	    				"eml_label",
	    				"eml_id",
	    				"eml_pass",
	    				"eml_pop",
	    				"eml_pop_port",
	    				"eml_pop_sec_type",
	    				"eml_smtp",
	    				"eml_smtp_port",
	    				"eml_smtp_sec_type",
	    				"eml_notes",
	    				"update_time",
	    				"deleted"},                      // The columns to return
	    				selection,                           // The WHERE clause
	    		   selectionArgs,                       // The values for the WHERE clause
	               null,                                // don't group the rows
	               null,                                // don't filter by row groups
	               "id");                               // The sort order
	    	
	    	return csEmailGroup;
	    }  
	
	/**
	 * Insert pattern for the bank table; the label is stored in bank_label and the account fields
	 * in acc_* columns.
	 */
	public long insertBankAccount(String uuid, String name, String accNumber
										, String accName, String atmPin, String accType, String phonePin, String phoneNo
										, String bank, String hotline, String notes, long modTime) {
		final ContentValues insertBankAccRowData = new ContentValues();
		insertBankAccRowData.put("uuid", uuid);
		insertBankAccRowData.put("bank_label", name);
		insertBankAccRowData.put("acc_no", accNumber);
		insertBankAccRowData.put("acc_name", accName);
		insertBankAccRowData.put("acc_atm_pin", atmPin);
		insertBankAccRowData.put("acc_type", accType);
		insertBankAccRowData.put("acc_phone_pin", phonePin);
		insertBankAccRowData.put("acc_phone_no", phoneNo);
		insertBankAccRowData.put("acc_bank_name", bank);
		insertBankAccRowData.put("acc_hotline", hotline);
		insertBankAccRowData.put("acc_notes", notes);
		insertBankAccRowData.put("update_time", modTime);
		insertBankAccRowData.put("deleted", DBObject.NOT_DELETED);
		
		return db.insert("bank", null, insertBankAccRowData);
	}

	/**
	 * Replaces all bank account columns except id and uuid, and writes the caller's deleted flag.
	 */
	public long updateBankAccount(int id, String name, String accNumber
										, String accName, String atmPin, String accType, String phonePin, String phoneNo
										, String bank, String hotline, String notes, long modTime, int deleted) {
		final ContentValues updateBankAccRowData = new ContentValues();
		updateBankAccRowData.put("bank_label", name);
		updateBankAccRowData.put("acc_no", accNumber);
		updateBankAccRowData.put("acc_name", accName);
		updateBankAccRowData.put("acc_atm_pin", atmPin);
		updateBankAccRowData.put("acc_type", accType);
		updateBankAccRowData.put("acc_phone_pin", phonePin);
		updateBankAccRowData.put("acc_phone_no", phoneNo);
		updateBankAccRowData.put("acc_bank_name", bank);
		updateBankAccRowData.put("acc_hotline", hotline);
		updateBankAccRowData.put("acc_notes", notes);
		updateBankAccRowData.put("update_time", modTime);
		updateBankAccRowData.put("deleted", deleted);
		return db.update("bank", updateBankAccRowData, "id=" + id, null);
	}
	
	/**
	 * Soft delete. No throws clause is declared, but android.database.SQLException is unchecked,
	 * so update failures can still surface here.
	 */
	public long deleteBankAccount(int id) {
		final long updateTime = System.currentTimeMillis();
	    
	    final ContentValues cvDelected = new ContentValues();
	    cvDelected.put("update_time", updateTime);
	    cvDelected.put("deleted", DBObject.DELETED);
		return db.update("bank", cvDelected, "id=" + id, null);
	}
	
	 /**
	  * Uses BankAcc.PROJECTION. A missing id gives back an unloaded BankAcc.
	  */
	 public BankAcc fetchBankAccSpecificRowData(int rowId) throws SQLException {
	      
	  	BankAcc bankAcc = new BankAcc();
	  	Cursor c = db.query("bank",  BankAcc.PROJECTION				                             			        
					, "id=" + rowId, null,
					null, null, null);
	  	
	  	if(c!=null && c.getCount() >0)
	  	{
	  		c.moveToFirst();
	  		bankAcc.load(c);	
	  	}
	  	c.close();			    
	  	return bankAcc;
	  }
	 
	 /**
	  * Same cursor walk as getEmail, building a BankAcc for each active row in id order.
	  */
	 public List<DBObject> getBankAcc() {
		   
			List<DBObject> bankAccList = new ArrayList<DBObject>();	
			Cursor c = fetchBankAccGroup();
		   if(c!=null && c.getCount() >0) {
			   
		   		c.moveToFirst();
		   		try { 
		   			 
		   			 while (!c.isAfterLast()) {
		   				 
		   				 final BankAcc bankAcc = new BankAcc();
		   				 bankAcc.load(c);
		   				 bankAccList.add(bankAcc);	              
		   				 c.moveToNext();   			 
		   			}				
		   		} finally {
		   			c.close();
		   		}		   		
		   	} else if (c != null) {
		   		c.close();
		   	}
		   return bankAccList.size() > 0 ? bankAccList : Collections.<DBObject>emptyList();
	    }  
	   
	   /**
	    * Inline column list for active bank rows. It must stay compatible with BankAcc.load, which
	    * the list method calls on this cursor.
	    */
	   public Cursor fetchBankAccGroup() {
				
				String selection = "deleted=?";
				final String[] selectionArgs = {"0"};
		    	Cursor csBankAccGroup =
		    		db.query("bank", new String[] {         // The table to query
		    				"id",
		    				"uuid",
		    				"bank_label",
		    				"acc_no",
		    				"acc_name",
		    				"acc_atm_pin",
		    				"acc_type",
		    				"acc_phone_pin",
		    				"acc_phone_no",
		    				"acc_bank_name",
		    				"acc_hotline",
		    				"acc_notes",
		    				"update_time",
		    				"deleted"},                  // The columns to return
		    				selection,          // The WHERE clause
		    		   selectionArgs,                       // The values for the WHERE clause
		               null,                                // don't group the rows
		               null,                                // don't filter by row groups
		               "id");                               // The sort order
		    	
		    	return csBankAccGroup;
		    }
	    
	    /**
	     * Soft delete for passports, keeping the row with deleted set and a fresh update_time.
	     */
	    public long deletePassport(int id) {
	    	final long updateTime = System.currentTimeMillis();
		    
		    final ContentValues cvDelected = new ContentValues();
		    cvDelected.put("update_time", updateTime);
		    cvDelected.put("deleted", DBObject.DELETED);
	    	return db.update("passport", cvDelected, "id=" + id, null);
	    }
	    
	    /**
	     * Insert pattern plus pass_last_reminder. deleted always starts as DBObject.NOT_DELETED.
	     */
	    public long insertPassport(String uuid, String name, String passportNumber
				, String expiryDate, String fullName, String dateOfBirth
				, String issueDate, String placeOfBirth, String placeOfIssue
				, String nationality, String sex, String notes, long modTime, long lastReminder) {

			final ContentValues insertPassportRowData = new ContentValues();
			insertPassportRowData.put("uuid", uuid);
			insertPassportRowData.put("pass_label", name);
			insertPassportRowData.put("pass_no", passportNumber);
			insertPassportRowData.put("pass_exp_dt", expiryDate);
			insertPassportRowData.put("pass_name", fullName);
			insertPassportRowData.put("pass_dob", dateOfBirth);
			insertPassportRowData.put("pass_issue_dt", issueDate);
			insertPassportRowData.put("pass_birth_place", placeOfBirth);
			insertPassportRowData.put("pass_issue_place", placeOfIssue);
			insertPassportRowData.put("pass_nationality", nationality);
			insertPassportRowData.put("pass_sex", sex);
			insertPassportRowData.put("pass_notes", notes);
			insertPassportRowData.put("update_time", modTime);
			insertPassportRowData.put("deleted", DBObject.NOT_DELETED);
			insertPassportRowData.put("pass_last_reminder", lastReminder);

			return db.insert("passport", null, insertPassportRowData);

		}

	    /**
	     * Full passport update; leaves id and uuid alone and returns the number of rows matched.
	     */
	    public long updatePassport(int id, String name, String passportNumber
				, String expiryDate, String fullName, String dateOfBirth
				, String issueDate, String placeOfBirth, String placeOfIssue
				, String nationality, String sex, String notes, long modTime, long lastReminder, int deleted) {

			final ContentValues updatePassportRowData = new ContentValues();
			updatePassportRowData.put("pass_label", name);
			updatePassportRowData.put("pass_no", passportNumber);
			updatePassportRowData.put("pass_exp_dt", expiryDate);
			updatePassportRowData.put("pass_name", fullName);
			updatePassportRowData.put("pass_dob", dateOfBirth);
			updatePassportRowData.put("pass_issue_dt", issueDate);
			updatePassportRowData.put("pass_birth_place", placeOfBirth);
			updatePassportRowData.put("pass_issue_place", placeOfIssue);
			updatePassportRowData.put("pass_nationality", nationality);
			updatePassportRowData.put("pass_sex", sex);
			updatePassportRowData.put("pass_notes", notes);
			updatePassportRowData.put("update_time", modTime);
			updatePassportRowData.put("deleted", deleted);
			updatePassportRowData.put("pass_last_reminder", lastReminder);
			return db.update("passport", updatePassportRowData, "id=" + id, null);

		}

	    /**
	     * Uses Passport.PROJECTION. A missing id yields an unloaded Passport.
	     */
	    public Passport fetchPassportSpecificRowData(int rowId) throws SQLException {

			Passport passport = new Passport();
			Cursor c = db.query("passport", Passport.PROJECTION
				        , "id=" + rowId, null,
				null, null, null);

			if(c!=null && c.getCount() >0)
			{
				c.moveToFirst();
				passport.load(c);
			}
			c.close();
			return passport;
		}
	    
	    /**
	     * Builds a Passport for each active row, in id order, closing the cursor in finally.
	     */
	    public List<DBObject> getPassport() {
	    	
			List<DBObject> passportList = new ArrayList<DBObject>();
			Cursor c = fetchPassportGroup();
			   
			   if(c!=null && c.getCount() >0) {
				   
			   		c.moveToFirst();
			   		try { 
			   			 
			   			 while (!c.isAfterLast()) {
			   				 
			   				 final Passport passport = new Passport();
			   				 passport.load(c);
			   				 passportList.add(passport);	              
			   				 c.moveToNext();   			 
			   			}				
			   		} finally {
			   			c.close();
			   		}		   		
			   	} else if (c != null) {
			   		c.close();
			   	}
			   return passportList.size() > 0 ? passportList : Collections.<DBObject>emptyList();
				
		}
	    
	    /**
	     * Active passport rows sorted by id. The caller closes the cursor.
	     */
	    public Cursor fetchPassportGroup() {
	    	String selection = "deleted=?";
			final String[] selectionArgs = {"0"};
	    	Cursor csPassportGroup = db.query("passport", new String[] {         // The table to query
	    				"id",
	    				"uuid",
	    				"pass_label",
	    				"pass_no",
	    				"pass_exp_dt",
	    				"pass_name",
	    				"pass_dob",
	    				"pass_issue_dt",
	    				"pass_birth_place",
	    				"pass_issue_place",
	    				"pass_nationality",
	    				"pass_sex",
	    				"pass_notes",
	    				"update_time",
	    				"deleted",
	    				"pass_last_reminder"},           // The columns to return
	    				selection,          // The WHERE clause
	    		   selectionArgs,                       // The values for the WHERE clause
	               null,                                // don't group the rows
	               null,                                // don't filter by row groups
	               "id");                               // The sort order
	    	
	    	return csPassportGroup;
	    }
	    
	    /**
	     * Insert pattern for the iddocument table, with doc_last_reminder supplied by the caller.
	     */
	    public long insertIDDocument(String uuid, String name, String fullName
				, String idNumber, String issueDate, String dateOfBirth
				, String expiryDate, String placeOfBirth, String placeOfIssue
				, String nationality, String sex, String notes, long modTime, long lastReminder) {

			final ContentValues insertIDDocumentRowData = new ContentValues();
			insertIDDocumentRowData.put("uuid", uuid);
			insertIDDocumentRowData.put("doc_label", name);
			insertIDDocumentRowData.put("doc_name", fullName);
			insertIDDocumentRowData.put("doc_id", idNumber);
			insertIDDocumentRowData.put("doc_issue_dt", issueDate);
			insertIDDocumentRowData.put("doc_dob", dateOfBirth);
			insertIDDocumentRowData.put("doc_exp_dt", expiryDate);
			insertIDDocumentRowData.put("doc_birth_place", placeOfBirth);
			insertIDDocumentRowData.put("doc_issue_place", placeOfIssue);
			insertIDDocumentRowData.put("doc_nationality", nationality);
			insertIDDocumentRowData.put("doc_sex", sex);
			insertIDDocumentRowData.put("doc_notes", notes);
			insertIDDocumentRowData.put("update_time", modTime);
			insertIDDocumentRowData.put("deleted", DBObject.NOT_DELETED);
			insertIDDocumentRowData.put("doc_last_reminder", lastReminder);

			return db.insert("iddocument", null, insertIDDocumentRowData);

		}

	    public long updateIDDocument(int id, String name, String fullName
				, String idNumber, String issueDate, String dateOfBirth
				, String expiryDate, String placeOfBirth, String placeOfIssue
				, String nationality, String sex, String notes, long modTime, long lastReminder, int deleted) {

			final ContentValues updateIDDocumentRowData = new ContentValues();
			// Writes the id column with the same value the WHERE clause matches on, so the row
			// keeps its key.
			updateIDDocumentRowData.put("id", id);
			updateIDDocumentRowData.put("doc_label", name);
			updateIDDocumentRowData.put("doc_name", fullName);
			updateIDDocumentRowData.put("doc_id", idNumber);
			updateIDDocumentRowData.put("doc_issue_dt", issueDate);
			updateIDDocumentRowData.put("doc_dob", dateOfBirth);
			updateIDDocumentRowData.put("doc_exp_dt", expiryDate);
			updateIDDocumentRowData.put("doc_birth_place", placeOfBirth);
			updateIDDocumentRowData.put("doc_issue_place", placeOfIssue);
			updateIDDocumentRowData.put("doc_nationality", nationality);
			updateIDDocumentRowData.put("doc_sex", sex);
			updateIDDocumentRowData.put("doc_notes", notes);
			updateIDDocumentRowData.put("update_time", modTime);
			updateIDDocumentRowData.put("deleted", deleted);
			updateIDDocumentRowData.put("doc_last_reminder", lastReminder);
			return db.update("iddocument", updateIDDocumentRowData, "id=" + id, null);

		}

	    /**
	     * Soft delete for ID documents.
	     */
	    public long deleteIDDocument(int id) {
	    		final long updateTime = System.currentTimeMillis();

			    final ContentValues cvDelected = new ContentValues();
			    cvDelected.put("update_time", updateTime);
			    cvDelected.put("deleted", DBObject.DELETED);
			    return db.update("iddocument", cvDelected, "id=" + id, null);
	    	

	    }

	    /**
	     * Builds an IDDocument for each active row, in id order.
	     */
	    public List<DBObject> getIDDocument() {

			List<DBObject> idDocumentList = new ArrayList<DBObject>();
			Cursor c = fetchIDDocumentGroup();

			   if(c!=null && c.getCount() >0) {

			   		c.moveToFirst();
			   		try {

			   			 while (!c.isAfterLast()) {

			   				 final IDDocument idDoc = new IDDocument();
			   				 idDoc.load(c);
			   				 idDocumentList.add(idDoc);
			   				 c.moveToNext();
			   			}
			   		} finally {
			   			c.close();
			   		}
			   	} else if (c != null) {
			   		c.close();
			   	}
			   return idDocumentList.size() >0 ? idDocumentList : Collections.<DBObject>emptyList();

		}

	    /**
	     * Active iddocument rows sorted by id. The caller closes the cursor.
	     */
	    public Cursor fetchIDDocumentGroup() {
	    	
	    	String selection = "deleted=?";
			final String[] selectionArgs = {"0"};
	    	
	    	Cursor csIDDocumentGroup = db.query("iddocument", new String[] {         // The table to query
	    				"id",
	    				"uuid",
	    				"doc_label",
	    				"doc_name",
	    				"doc_id",
	    				"doc_issue_dt",
	    				"doc_dob",
	    				"doc_exp_dt",
	    				"doc_birth_place",
	    				"doc_issue_place",
	    				"doc_nationality",
	    				"doc_sex",
	    				"doc_notes",
	    				"update_time",
	    				"deleted",
	    				"doc_last_reminder"},            // The columns to return
	    				selection,          // The WHERE clause
	    		   selectionArgs,                       // The values for the WHERE clause
	               null,                                // don't group the rows
	               null,                                // don't filter by row groups
	               "id");                               // The sort order
	    	
	    	return csIDDocumentGroup;
	    }

	    /**
	     * Uses IDDocument.PROJECTION. A missing id yields an unloaded IDDocument.
	     */
	    public IDDocument fetchIDDocumentSpecificRowData(int rowId) throws SQLException {

			IDDocument idDoc = new IDDocument();
			Cursor c = db.query("iddocument", IDDocument.PROJECTION
				        , "id=" + rowId, null,
				null, null, null);

			if(c!=null && c.getCount() >0)
			{
				c.moveToFirst();
				idDoc.load(c);
			}
			c.close();
			return idDoc;
		}
	    
	    /**
	     * Insert pattern for the membership table; the login password goes to memb_login_pass and
	     * the reminder time to memb_last_reminder.
	     */
	    public long insertMembership(String uuid, String name, String nameOnCard
										, String number, String websiteUrl, String loginId, String expiryDate
										, String password, String phoneNumber, String notes, long modTime, long lastReminder) {
			final ContentValues insertMembRowData = new ContentValues();
			insertMembRowData.put("uuid", uuid);
			insertMembRowData.put("memb_label", name);
			insertMembRowData.put("memb_name", nameOnCard);
			insertMembRowData.put("memb_no", number);
			insertMembRowData.put("memb_url", websiteUrl);
			insertMembRowData.put("memb_login_id", loginId);
			insertMembRowData.put("memb_exp_dt", expiryDate);
			insertMembRowData.put("memb_login_pass", password);
			insertMembRowData.put("memb_phone", phoneNumber);
			insertMembRowData.put("memb_notes", notes);
			insertMembRowData.put("update_time", modTime);
			insertMembRowData.put("deleted", DBObject.NOT_DELETED);
			insertMembRowData.put("memb_last_reminder", lastReminder);
			
			return db.insert("membership", null, insertMembRowData);
		}
		
		public long updateMembership(int id, String name, String nameOnCard
										, String number, String websiteUrl, String loginId, String expiryDate
										, String password, String phoneNumber, String notes, long modTime, long lastReminder, int deleted) {
			final ContentValues updateMembRowData = new ContentValues();
			// Same-value id write as in updateIDDocument; the matched row keeps its key.
			updateMembRowData.put("id", id);
			updateMembRowData.put("memb_label", name);
			updateMembRowData.put("memb_name", nameOnCard);
			updateMembRowData.put("memb_no", number);
			updateMembRowData.put("memb_url", websiteUrl);
			updateMembRowData.put("memb_login_id", loginId);
			updateMembRowData.put("memb_exp_dt", expiryDate);
			updateMembRowData.put("memb_login_pass", password);
			updateMembRowData.put("memb_phone", phoneNumber);
			updateMembRowData.put("memb_notes", notes);
			updateMembRowData.put("update_time", modTime);
			updateMembRowData.put("deleted", deleted);
			updateMembRowData.put("memb_last_reminder", lastReminder);
			return db.update("membership", updateMembRowData, "id=" + id, null);
		}
		
		/**
		 * Soft delete for memberships.
		 */
		public long deleteMembership(int id) {
			final long updateTime = System.currentTimeMillis();
			final ContentValues cvDelected = new ContentValues();
			cvDelected.put("update_time", updateTime);
			cvDelected.put("deleted", DBObject.DELETED);
			return db.update("membership", cvDelected, "id=" + id, null);
		}
	    
	    /**
	     * Uses Membership.PROJECTION. A missing id yields an unloaded Membership.
	     */
	    public Membership fetchMembshipSpecificRowData(int rowId) throws SQLException {
	      
	  	Membership memb = new Membership();
	  	Cursor c = db.query("membership",  Membership.PROJECTION				                             			        
					, "id=" + rowId, null,
					null, null, null);
	  	
	  	if(c!=null && c.getCount() >0)
	  	{
	  		c.moveToFirst();
	  		memb.load(c);	
	  	}
	  	c.close();			    
	  	return memb;
	  }
	    
	    /**
	     * Builds a Membership for each active row, in id order.
	     */
	    public List<DBObject> getMembership() {
		   
				List<DBObject> membshipList = new ArrayList<DBObject>();	
				Cursor c = fetchMembershipGroup();
			   if(c!=null && c.getCount() >0) {
				   
			   		c.moveToFirst();
			   		try { 
			   			 
			   			 while (!c.isAfterLast()) {
			   				 
			   				 final Membership memb = new Membership();
			   				 memb.load(c);
			   				 membshipList.add(memb);	              
			   				 c.moveToNext();   			 
			   			}				
			   		} finally {
			   			c.close();
			   		}		   		
			   	} else if (c != null) {
			   		c.close();
			   	}
			   return membshipList.size() > 0 ? membshipList : Collections.<DBObject>emptyList();
		    }  
		   
		   /**
		    * Active membership rows sorted by id, in the column order listed here. The caller
		    * closes the cursor.
		    */
		   public Cursor fetchMembershipGroup() {
					
					String selection = "deleted=?";
					final String[] selectionArgs = {"0"};
			    	Cursor csMembershipGroup =
			    		db.query("membership", new String[] {         // The table to query
			    				"id",
			    				"uuid",
			    				"memb_label",
			    				"memb_name",
			    				"memb_no",
			    				"memb_exp_dt",
			    				"memb_url",
			    				"memb_login_id",
			    				"memb_login_pass",
			    				"memb_phone",
			    				"memb_notes",
			    				"update_time",
			    				"deleted",
			    				"memb_last_reminder"},   // The columns to return
			    				selection,          // The WHERE clause
			    		   		selectionArgs,      // The values for the WHERE clause
			               		null,                                // don't group the rows
			               		null,                                // don't filter by row groups
			               		"id");                               // The sort order
			    	
			    	return csMembershipGroup;
			    }
	 
		/**
		 * The Others records live in the table named other, singular; getTableInfo uses the same
		 * name.
		 */
		public long insertOthers(String uuid, String name, String loginId
									, String password, String notes, long modTime) {
			final ContentValues insertOthersRowData = new ContentValues();
			insertOthersRowData.put("uuid", uuid);
			insertOthersRowData.put("oth_label", name);
			insertOthersRowData.put("oth_id", loginId);
			insertOthersRowData.put("oth_pass", password);
			insertOthersRowData.put("oth_notes", notes);
			insertOthersRowData.put("update_time", modTime);
			insertOthersRowData.put("deleted", DBObject.NOT_DELETED);	
	
			return db.insert("other", null, insertOthersRowData);
		}
	
		public long updateOthers(int id, String name, String loginId
									, String password, String notes, long modTime, int deleted) {
			final ContentValues updateOtherRowData = new ContentValues();
			// Rewrites id with its own value alongside the data fields.
			updateOtherRowData.put("id", id);
			updateOtherRowData.put("oth_label", name);
			updateOtherRowData.put("oth_id", loginId);
			updateOtherRowData.put("oth_pass", password);
			updateOtherRowData.put("oth_notes", notes);
			updateOtherRowData.put("update_time", modTime);
			updateOtherRowData.put("deleted", deleted);	
	
			return db.update("other", updateOtherRowData, "id=" + id, null);
		}
	
		/**
		 * Soft delete for entries in the other table.
		 */
		public long deleteOthers(int id) {
			final long updateTime = System.currentTimeMillis();

			final ContentValues cvDelected = new ContentValues();
			cvDelected.put("update_time", updateTime);
			cvDelected.put("deleted", DBObject.DELETED);
			return db.update("other", cvDelected, "id=" + id, null);
		}
	
		  /**
		   * Uses Others.PROJECTION. A missing id yields an unloaded Others.
		   */
		  public Others fetchOthersSpecificRowData(int rowId) throws SQLException {

			  	Others others = new Others();
			  	Cursor c = db.query("other",  Others.PROJECTION
						, "id=" + rowId, null,
						null, null, null);

			  	if(c!=null && c.getCount() >0)
			  	{
			  		c.moveToFirst();
			  		others.load(c);
			  	}
			  	c.close();
			  	return others;
			  }

			  /**
			   * Builds an Others for each active row, in id order.
			   */
			  public List<DBObject> getOthers() {

					List<DBObject> othersList = new ArrayList<DBObject>();
					Cursor c = fetchOthersGroup();
				   if(c!=null && c.getCount() >0) {

				   		c.moveToFirst();
				   		try {

				   			 while (!c.isAfterLast()) {

				   				 final Others others = new Others();
				   				 others.load(c);
				   				 othersList.add(others);
				   				 c.moveToNext();
				   			}
				   		} finally {
				   			c.close();
				   		}
				   	} else if (c != null) {
				   		c.close();
				   	}
				   return othersList.size() >0 ? othersList : Collections.<DBObject>emptyList();
			    }

			   /**
			    * Active rows of the other table sorted by id. The caller closes the cursor.
			    */
			   public Cursor fetchOthersGroup() {

						String selection = "deleted=?";
						final String[] selectionArgs = {"0"};
				    	Cursor csOthersGroup =
				    		db.query("other", new String[] {         // The table to query
				    				"id",
				    				"uuid",
				    				"oth_label",
				    				"oth_id",
				    				"oth_pass",
				    				"oth_notes",
				    				"update_time",
				    				"deleted"},          // The columns to return
				    				selection,          // The WHERE clause
				    		   		selectionArgs,      // The values for the WHERE clause
				               		null,                                // don't group the rows
				               		null,                                // don't filter by row groups
				               		"id");                               // The sort order

				    	return csOthersGroup;
			    }

	/**
	 * Insert pattern for gift cards; the values are stored exactly as passed, and the reminder
	 * time goes to gift_last_reminder.
	 */
	public long insertGiftCard(String uuid, String encName, String encAmount,
							   String encExpiryDate, String encCode, String encNotes,
							   long modTime, long lastReminder) {
		final ContentValues insertGifCardRowData = new ContentValues();
		insertGifCardRowData.put("uuid", uuid);
		insertGifCardRowData.put("gift_label", encName);
		insertGifCardRowData.put("gift_amount", encAmount);
		insertGifCardRowData.put("gift_exp_dt", encExpiryDate);
		insertGifCardRowData.put("gift_code", encCode);
		insertGifCardRowData.put("gift_notes", encNotes);
		insertGifCardRowData.put("update_time", modTime);
		insertGifCardRowData.put("deleted", DBObject.NOT_DELETED);
		insertGifCardRowData.put("gift_last_reminder", lastReminder);

		return db.insert("giftcard", null, insertGifCardRowData);
	}

	public long updateGiftCard(int id, String encName, String encAmount,
						 	   String encExpiryDate, String encCode, String encNotes,
						 	   long modTime, long lastReminder, int deleted) {
		final ContentValues updateGifCardRowData = new ContentValues();
		// Same-value id write; the update still matches on that id in its WHERE clause.
		updateGifCardRowData.put("id", id);
		updateGifCardRowData.put("gift_label", encName);
		updateGifCardRowData.put("gift_amount", encAmount);
		updateGifCardRowData.put("gift_exp_dt", encExpiryDate);
		updateGifCardRowData.put("gift_code", encCode);
		updateGifCardRowData.put("gift_notes", encNotes);
		updateGifCardRowData.put("update_time", modTime);
		updateGifCardRowData.put("deleted", deleted);
		updateGifCardRowData.put("gift_last_reminder", lastReminder);
		return db.update("giftcard", updateGifCardRowData, "id=" + id, null);
	}

	/**
	 * Soft delete for gift cards.
	 */
	public long deleteGiftCard(int id) {
		final long updateTime = System.currentTimeMillis();

		final ContentValues cvDelected = new ContentValues();
		cvDelected.put("update_time", updateTime);
		cvDelected.put("deleted", DBObject.DELETED);
		return db.update("giftcard", cvDelected, "id=" + id, null);
	}

	/**
	 * Unlike the other group cursors, this one reads its columns from GiftCard.PROJECTION. It
	 * filters to a deleted value of 0 and sorts by id.
	 */
	public Cursor fetchGiftCardGroup() {

			String selection = "deleted=?";
			final String[] selectionArgs = {"0"};
	    	Cursor csGiftCardGroup =
	    		db.query("giftcard", GiftCard.PROJECTION	, // The table to query
	    				selection, 	
	    		   		selectionArgs,      
	               		null,
	               		null,
	               		"id");
	    	return csGiftCardGroup;
    }

	/**
	 * Builds a GiftCard for each active row, in id order, closing the cursor in finally.
	 */
	public List<DBObject> getGiftCard() {

		List<DBObject> giftCardsList = new ArrayList<DBObject>();
		Cursor c = fetchGiftCardGroup();
	   if(c!=null && c.getCount() >0) {

	   		c.moveToFirst();
	   		try {

	   			 while (!c.isAfterLast()) {
	   				 GiftCard giftCard = new GiftCard();
	   				giftCard.load(c);
	   				giftCardsList.add(giftCard);

	   				 c.moveToNext();
	   			}
	   		} finally {
	   			c.close();
	   		}
	   } else if (c != null) {
	   	c.close();
	   }
	   return giftCardsList.size() >0 ? giftCardsList : Collections.<DBObject>emptyList();
    }
	
	 /**
	  * Uses an inline column list rather than GiftCard.PROJECTION, which fetchGiftCardGroup uses.
	  * Both must satisfy GiftCard.load.
	  */
	 public GiftCard fetchGiftCardSpecificRowData(int rowId) throws SQLException {

		GiftCard gifCard = new GiftCard();
	  	Cursor c = db.query("giftcard",  new String [] {
																	"id", 
																	"uuid", 
																	"gift_label",
																	"gift_amount",
																	"gift_exp_dt", 
																	"gift_code",
																	"gift_notes",
																	"update_time",
																	"deleted",
																	"gift_last_reminder"
																	}                             			        
							, "id=" + rowId, null, null, null, null);
	  	
	  	if(c!=null && c.getCount() >0) {
	  		c.moveToFirst();
	  		
	  		gifCard.load(c);	
	  	}
	  	c.close();			    
	  	return gifCard;
	  }
	    
	    /**
	     * Drops the table itself, schema included, not just its rows, so later queries on it fail
	     * until it is recreated. The name is concatenated into the SQL. Returns true unless
	     * execSQL throws SQLException, in which case it returns false.
	     */
	    public Boolean deleteSingleTable(String tableName) {

			Boolean b;
			try {
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
				b = Boolean.valueOf(true);
			} catch (SQLException e) {
				b = false;
			}
			return b;
	    }
	    
	    /**
	     * Counts every row of the type's table, soft-deleted ones included.
	     */
	    public int fetchGroupCount(Model.TYPE type) {
			return fetchCountByType(type);
	    }
	    
	    /**
	     * count(*) always yields exactly one row, so moveToFirst followed by getInt(0) is enough.
	     * Rows flagged DBObject.DELETED are excluded. The count stays 0 only if rawQuery returns
	     * null.
	     */
	    public int fetchNonDeletedCountByType(Model.TYPE type) {
	       
	    	final TableInfo tInfo = getTableInfo(type);
	    	final Cursor c = db.rawQuery("select count(*) from "+ tInfo.getTableName() + " WHERE deleted!=" + DBObject.DELETED, null);	
			int count = 0;
			
	    	if(c != null) {
				c.moveToFirst();
				count = c.getInt(0);
				c.close();
			}
	    	return count;
	    }
	    
	    /**
	     * Total row count for the mapped table, soft-deleted rows included.
	     */
	    private int fetchCountByType(Model.TYPE type) {
	
			final TableInfo tInfo = getTableInfo(type);
			final Cursor c = db.rawQuery("select count(*) from "+ tInfo.getTableName(), null);
			int count = 0;
			
			if(c != null) {
				c.moveToFirst();
				count = c.getInt(0);
				c.close();
			}
		return count;
		    }
	    
	    /**
	     * Empties the table of every Model.TYPE value but keeps the tables themselves. The systems
	     * table is not part of this loop. Each TYPE must have a case in getTableInfo, because its
	     * result is dereferenced directly.
	     */
	    public void deleteTables() {
			
	    	for(final Model.TYPE type : Model.TYPE.values()) {
			    db.delete(getTableInfo(type).tableName, null, null);
	    	}	
	    }
	    /**
	     * Removes all settings rows.
	     */
	    public void deleteSystemTable() {
	    	
	    	 db.delete("systems", null, null);
	    	 // Clears SQLite's autoincrement record for systems, so the next insertPassword row
	    	 // can again receive id 1, the id getSystemObject reads.
	    	 db.execSQL("delete from sqlite_sequence where name='systems'"); 
	    }
	    
	    /**
	     * Compares update_time, which the delete methods fill with System.currentTimeMillis,
	     * against value. There is no deleted filter, so soft-deleted rows updated later are
	     * included, and no ORDER BY is applied.
	     */
	    public List<DBObject> getListSince(Model.TYPE type, long value) {

			return fetchGroupList(type, "CAST(update_time as long) > " + String.valueOf(value));
	    }
	    
	    /**
	     * Strict less-than counterpart of getListSince. A row stamped exactly at value falls in
	     * neither list.
	     */
	    public List<DBObject> getListBefore(Model.TYPE type, long value) {
			
	    	return fetchGroupList(type, "CAST(update_time as long) < " + String.valueOf(value)); 
	    }
	    
	    /**
	     * Unlike the per-table list methods, a null cursor raises NullPointerException here
	     * instead of producing an empty list.
	     */
	    public List<DBObject> fetchGroupList(Model.TYPE type, String selection) {
			
	    	Cursor c = fetchGroupWithSelection(type, selection);
			
			if(c == null) {
			 throw new NullPointerException();
			}
	    	return getList(type,c);
	    }
	    
	    /**
	     * Resolves the table and projection for the type, then runs the raw selection against it.
	     */
	    public Cursor fetchGroupWithSelection(Model.TYPE type, String selection) {
			 
			final TableInfo info = getTableInfo(type);
			return fetchGroup(info, selection);
		}
	    
		/**
		 * The only place a Model.TYPE is mapped to its table name and projection. A type without a
		 * case returns null. Adding a type means adding a case here and a matching one in
		 * getDBObject.
		 */
		public TableInfo getTableInfo(Model.TYPE type) {

			TableInfo info;
			switch (type) {
				case BANK_ACCOUNT:
					info = new TableInfo("bank", BankAcc.PROJECTION);
					break;
				case CREDIT_CARD:
					info = new TableInfo("creditcard", CreditCard.PROJECTION);
					break;
				case EMAIL:
					info = new TableInfo("email", Email.PROJECTION);
					break;   
				case ID_DOCUMENT:
					info = new TableInfo("iddocument", IDDocument.PROJECTION);
					break;
				case MEMBERSHIP:
					info = new TableInfo("membership", Membership.PROJECTION);
					break;     
				case OTHERS:
					info = new TableInfo("other", Others.PROJECTION);
					break;
				case PASSPORT:
					info = new TableInfo("passport", Passport.PROJECTION);
					break;    
				case WEBSITE:
					info = new TableInfo("website", Website.PROJECTION);
					break;
				case GIFT_CARD:
					info = new TableInfo("giftcard", GiftCard.PROJECTION);
					break;
				default:
					info = null;
					break;
			}
			return info;
		}
		
		/**
		 * No selection arguments and no ORDER BY, so any values must already be embedded in
		 * selection, and rows come back in SQLite's own order.
		 */
		private Cursor fetchGroup(TableInfo info, String selection) {
			
			return db.query(info.tableName, info.projection , selection, null,
				                     		null, null, null);
		}
	   
	    /**
	     * Generic counterpart of the per-table list walks. It creates a fresh model for each row
	     * through getDBObject and ignores what load returns.
	     */
	    public List<DBObject> getList(Model.TYPE type, Cursor c) {
					
			List<DBObject> list = new ArrayList<DBObject>();
			
			if(c!=null && c.getCount() >0) {

			   		c.moveToFirst();
			   		try {
			   			 
			   			while (!c.isAfterLast()) {
			   				 
			   				// A new object for each row is required, since each list entry holds
			   				// the values of its own row.
			   				DBObject dbo = getDBObject(type);
			   				dbo.load(c);
			   				list.add(dbo);		              
			   				c.moveToNext();   			 
			   			}				
			   		} finally {
			   			c.close();
			   		}		   		
			   	} else if (c != null) {
			   		c.close();
			   	}
			return list.size() > 0 ? list : Collections.<DBObject>emptyList();
	    }
	    
	    
	    /**
	     * Creates an empty model matching the type. With no default branch, a type not listed
	     * returns null.
	     */
	    public DBObject getDBObject(Model.TYPE type) {

			DBObject dbo = null;
			switch (type) {
			case BANK_ACCOUNT:
				dbo = new BankAcc();
				break;
			case CREDIT_CARD:
				dbo = new CreditCard();
				break;
			case EMAIL:
				dbo = new Email();
				break;   
			case ID_DOCUMENT:
				dbo = new IDDocument();
				break;
			case MEMBERSHIP:
				dbo = new Membership();
				break;     
			case OTHERS:
				dbo = new Others();
				break;
			case PASSPORT:
				dbo = new Passport();
				break;    
			case WEBSITE:
				dbo = new Website();
				break;
			case GIFT_CARD:
				dbo = new GiftCard();
				break;
			}	
			return dbo;
	    }
	    
	    /**
	     * The table name is used as given, while the UUID is quoted with
	     * DatabaseUtils.sqlEscapeString. String.valueOf turns a null UUID into the text "null",
	     * which is then matched literally. The query selects all columns but only checks whether
	     * at least one row exists, soft-deleted rows included.
	     */
	    public boolean isItemExist(final String table, final String UUID) {
	    	final Cursor c;
			c = db.query(table, null, "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(UUID)), null, null, null, null);
			try  {
				if(c != null && c.getCount() > 0) {
					return true;
				}
			}
			finally {
				c.close();
			}
			return false;
		} 
	    
	    /**
	     * Returns the first row whose uuid matches, loaded into the type's model, or null when
	     * none matches. The deleted flag is not checked, so a soft-deleted record is still found.
	     */
	    public DBObject getDBObjectByUUID(Model.TYPE type, String UUID) {
			
			Cursor c = fetchGroupWithSelection(type, "uuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(UUID)));
			try {
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					final DBObject dbObject = getDBObject(type);
					dbObject.load(c);
					return dbObject;
				}
			} finally {
				c.close();
			}
			return null;
	    }
	    
	    /**
	     * Always reads the systems row with id 1. If that row is absent, the SystemObject comes
	     * back unloaded.
	     */
	    public SystemObject getSystemObject() {
			return fetchSystemObjectData(1);
	    }
	    
	    /**
	     * Rewrites every settings column of the row with this id in one statement, including id
	     * itself with the same value. SQLiteDatabase.update reports the affected row count as an
	     * int.
	     */
	    public int updateSystemObject(int id, int randPassLen, String password, String hint, 
	    								String hintAns, int showPass, String trialStart, String trialEnd, 
	    								long modTime, String remLookAhead, String remFreq, String isSelfErase,
		    							String numAttempt, String purgeDays) {
	    	final ContentValues cv = new ContentValues();
	    	cv.put("id", id);
	    	cv.put("rand_pass_len", randPassLen);
	    	cv.put("password", password);
	    	cv.put("pass_hint_ques", hint);
	    	cv.put("pass_hint_ans", hintAns);
	    	cv.put("show_pass", showPass);
	    	cv.put("trial_start_date", trialStart);
	    	cv.put("trial_end_date", trialEnd);
	    	cv.put("update_time", modTime);
	    	cv.put("rem_look_ahead", remLookAhead);
	    	cv.put("rem_freq", remFreq);
	    	cv.put("is_self_erase", isSelfErase);
	    	cv.put("num_attempt", numAttempt);
	    	cv.put("purge_days", purgeDays);
	    	
			return db.update("systems", cv, "id = " + id, null);
		}
	    
}
