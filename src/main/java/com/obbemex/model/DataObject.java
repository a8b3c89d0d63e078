package com.obbemex.model;

import com.google.gson.Gson;
import com.obbemex.database.DbAdapter;
import com.obbemex.encryption.KeyEncryption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A bean class 
 * Its fields are serialized and deserialized by gson.toJson, gson.fromJson
 *
 */
public class DataObject {
	private ArrayList<CreditCard> creditCardList = new ArrayList<CreditCard>();
	private ArrayList<Email> emailList = new ArrayList<Email>();
	private ArrayList<Website> websiteList = new ArrayList<Website>();
	private ArrayList<Membership> memberList = new ArrayList<Membership>();
	private ArrayList<Others> othersList = new ArrayList<Others>();
	private ArrayList<IDDocument> idDocumentList = new ArrayList<IDDocument>();
	private ArrayList<Passport> passportList = new ArrayList<Passport>();
	private ArrayList<BankAcc> bankAccountList = new ArrayList<BankAcc>();
	private ArrayList<GiftCard> giftCardsList = new ArrayList<GiftCard>();
	private SystemObject system = new SystemObject();
	
	/**
	 * Put the items of a list into a HashMap keyed by uuid
	 */
	public <T> HashMap<String, T> getHashMap(List<T> list) {
		HashMap<String, T> maps = new HashMap<String, T>();
		for (T dbo : list) {
			// The cast requires every item to be a DBObject, or a ClassCastException is thrown. If
			// two items share a uuid, the later one in the list replaces the earlier one in the
			// map.
			maps.put(((DBObject)dbo).getUuid(), dbo);
		}
		return maps;
	}
	
	/**
	 * Get a list that contains data modified after the provided param lastSyncMarker
	 */
	public <T> ArrayList<DBObject> getListSince(List<T> list, long lastSyncMarker) {
		ArrayList<DBObject> listSince = new ArrayList<DBObject>();
		for (T dbo : list) {
			DBObject dbObj = (DBObject)dbo;
			// Items not later than lastSyncMarker are left out. The result holds the same objects
			// as the source list, not copies.
			if (dbObj.isLater(lastSyncMarker)) {
				listSince.add(dbObj);				
			}
		}
		return listSince;
	}
	
	/**
	 * Getters and setters
	 */
	public ArrayList<Membership> getMemberList() {
		return memberList;
	}
	public void setMemberList(ArrayList<Membership> memberList) {
		this.memberList = memberList;
	}
	public ArrayList<Others> getOthersList() {
		return othersList;
	}
	public void setOthersList(ArrayList<Others> othersList) {
		this.othersList = othersList;
	}
	public ArrayList<IDDocument> getIdDocumentList() {
		return idDocumentList;
	}
	public void setIdDocumentList(ArrayList<IDDocument> idDocumentList) {
		this.idDocumentList = idDocumentList;
	}
	public ArrayList<Passport> getPassportList() {
		return passportList;
	}
	public void setPassportList(ArrayList<Passport> passportList) {
		this.passportList = passportList;
	}
	public ArrayList<BankAcc> getBankAccountList() {
		return bankAccountList;
	}
	public void setBankAccountList(ArrayList<BankAcc> bankAccountList) {
		this.bankAccountList = bankAccountList;
	}
	/**
	 * Getters return the live lists, and DataObjectManager adds and removes entries through them
	 * in place.
	 */
	public List<CreditCard> getCreditCardList() {
		return creditCardList;
	}
	public void setCreditCardList(ArrayList<CreditCard> creditCardList) {
		this.creditCardList = creditCardList;
	}

	public List<Email> getEmailList() {
		return emailList;
	}
	public void setEmailList(ArrayList<Email> emailList) {
		this.emailList = emailList;
	}
	public List<Website> getWebsiteList() {
		return websiteList;
	}
	public void setWebsiteList(ArrayList<Website> websiteList) {
		this.websiteList = websiteList;
	}
	public ArrayList<GiftCard> getGiftCardsList() {
		return giftCardsList;
	}
	public void setGiftCardsList(ArrayList<GiftCard> giftCardsList) {
		this.giftCardsList = giftCardsList;
	}
	public SystemObject getSystem() {
		return system;
	}
	public void setSystem(SystemObject system) {
		this.system = system;
	}
	
	/**
	 * Convert the object into a Encrypted Json
	 * @return the encrypted Json, or null on failure
	 */
	public static String toJson(DataObject object) {
		String json = null;
		String encJson = null;
		try {
			Gson gson = new Gson();
	        json = gson.toJson(object); 
	    } catch(Exception e) {
	        e.printStackTrace();
	        // If serialization fails, encryption is never attempted and null is returned.
	        return encJson;
	    }
		try {
			KeyEncryption enc = new KeyEncryption();
			// If encryption throws, encJson stays null, so callers must treat null as failure.
			encJson = enc.encryptString(json);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return encJson;
	}
	
	/**
	 * Decrypt an encrypted Json String into a DataObject object
	 * @return the DataObject, or null on failure
	 */
	public static DataObject fromJson(String stringJson) {
		String json = null;
		DataObject dto = null;
		try {
			KeyEncryption enc = new KeyEncryption();
			json = enc.decryptString(stringJson);
		} catch (Exception e) {
			e.printStackTrace();
			// A decryption failure returns null before any JSON parsing is attempted.
			return null;
		}
		try {
			Gson gson = new Gson();
			// A parse failure leaves dto null, so both failure paths give the same null result.
			dto = gson.fromJson(json, DataObject.class);
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return dto;
	}
	
	/**
	 * Verify the password is correct
	 */
	public boolean verifyPassword(String password) {
		return system.isPasswordMatch(password);
	}
	
	/**
	 * Load all data from DB
	 */
	public void load() {
		DbAdapter dba = DbAdapter.getSingleInstance();
		// The system object is replaced, but the lists below are appended to, not cleared. Calling
		// load on an object that already holds items adds the rows a second time.
		system = dba.getSystemObject();
		
		/** Fetch data from database and put into list **/
		addToList(dba.getCreditCards(), creditCardList);				
		addToList(dba.getWebsites(), websiteList);				
		addToList(dba.getEmail(), emailList);		
		addToList(dba.getIDDocument(), idDocumentList);	
		addToList(dba.getBankAcc(), bankAccountList);
		addToList(dba.getMembership(), memberList);
		addToList(dba.getOthers(), othersList);		
		addToList(dba.getPassport(), passportList);
		addToList(dba.getGiftCard(), giftCardsList);
	}
	
	/**
	 * Add data from localList to the list
	 * The two list should be in the same type
	 */
	private <T> void addToList(List<DBObject> localList, List<T> list) {
		for (DBObject dbo : localList) {
			// Unchecked cast. An element of the wrong type is not caught here and only fails when
			// it is later read as T.
			list.add((T)dbo);
		}
	}
}
