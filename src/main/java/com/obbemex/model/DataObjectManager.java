package com.obbemex.model;

import com.obbemex.database.DbAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * A data abstraction to manage communication between local DB and Data Object in memory
 */
public class DataObjectManager {
	
	/**
	 * Update the alive record in local DB to the Data object in memory(to be converted gson json and to be uploaded to the server)
	 * @return number of object updated to the server
	 */
	public static int updateLocalToServer(DataObject dto, long lastSyncMarker) {	
		// The count covers items in all nine lists plus one for the system object when it is
		// replaced.
		int totalCount = 0;
		DbAdapter dba = DbAdapter.getSingleInstance();
		List<DBObject> lCreditCardList = dba.getListSince(Model.TYPE.CREDIT_CARD, lastSyncMarker);
		List<DBObject> lWebsiteList = dba.getListSince(Model.TYPE.WEBSITE, lastSyncMarker);
		List<DBObject> lEmailList = dba.getListSince(Model.TYPE.EMAIL, lastSyncMarker);
		List<DBObject> lBankAcc = dba.getListSince(Model.TYPE.BANK_ACCOUNT, lastSyncMarker);
		List<DBObject> lIDDOcument = dba.getListSince(Model.TYPE.ID_DOCUMENT, lastSyncMarker);
		List<DBObject> lMembership = dba.getListSince(Model.TYPE.MEMBERSHIP, lastSyncMarker);
		List<DBObject> lOthers = dba.getListSince(Model.TYPE.OTHERS, lastSyncMarker);
		List<DBObject> lPassport = dba.getListSince(Model.TYPE.PASSPORT, lastSyncMarker);
		List<DBObject> lGiftCard = dba.getListSince(Model.TYPE.GIFT_CARD, lastSyncMarker);
		
		SystemObject lSystem = dba.fetchSystemObjectData(1);
		
		List<CreditCard> sCreditCardList = dto.getCreditCardList();
		List<Website> sWebsiteList = dto.getWebsiteList();
		List<Email> sEmailList = dto.getEmailList();
		List<BankAcc> sBankList = dto.getBankAccountList();
		List<IDDocument> sIDDocuments = dto.getIdDocumentList();
		List<Membership> sMemberships = dto.getMemberList();
		List<Others> sOthers = dto.getOthersList();
		List<Passport> sPassList = dto.getPassportList();
		List<GiftCard> sGiftCards = dto.getGiftCardsList();
		
		totalCount += updateLocal(dto, lCreditCardList, sCreditCardList);
		totalCount += updateLocal(dto, lWebsiteList, sWebsiteList);
		totalCount += updateLocal(dto, lEmailList, sEmailList);
		totalCount += updateLocal(dto, lBankAcc, sBankList);
		totalCount += updateLocal(dto, lIDDOcument, sIDDocuments);
		totalCount += updateLocal(dto, lMembership, sMemberships);
		totalCount += updateLocal(dto, lOthers, sOthers);
		totalCount += updateLocal(dto, lPassport, sPassList);
		totalCount += updateLocal(dto, lGiftCard, sGiftCards);
		
		if (updateSystemObject(dto, lSystem, dto.getSystem())) {
			totalCount++;
		}
		
		return totalCount;
	}
	
	/**
	 * Compare and update system modification date to the Data object in memory
	 * @return true if modification date is updated
	 */
	private static boolean updateSystemObject(DataObject dto, SystemObject lLocal, SystemObject sLocal) {
		boolean updated = false;
		// The system object is replaced only when both exist and the local one is later. Otherwise
		// the server copy stays as it is.
		if (lLocal != null && sLocal != null && lLocal.isLater(sLocal.getModTime())) {
			dto.setSystem(lLocal);
			updated = true;
		} 
		
		return updated;
	}
	
	/**
	 * Update Data Object with the latest date from local DB
	 * @return number of object modified/deleted to other devices after updated to the server
	 */
	private static <T> int updateLocal(DataObject dto, List<DBObject> localList, List<T> serverList) {
		int updateCount = 0;
		if (localList != null && serverList != null) {
			// The map is built once from the server list before that list is changed. Lookups are
			// by uuid only.
			HashMap<String, T> maps = dto.getHashMap(serverList);
			for (DBObject localObj : localList) {
				String key = localObj.getUuid();
				if (maps.containsKey(key)) {
					DBObject serverObj = (DBObject)maps.get(key);
					// The local copy wins only when it is later than the server copy. Otherwise
					// the server copy is kept.
					if (localObj.isLater(serverObj.getModTime())) {
						serverList.remove(serverObj);
						// The replacement is appended at the end, so the order of the server list
						// changes. A locally deleted item still replaces its server entry, so the
						// deleted flag reaches other devices.
						serverList.add((T)localObj); //replace
						updateCount++;
					}
				} else {
					// Local object is new and not deleted. Add to server 
					if (!localObj.isDeleted()) {
						serverList.add((T)localObj);
						updateCount++;
					}
				}
			}
		}
		return updateCount;
	}
	
	/**
	 * Update local DB from data object in memory (server) that have been updated by other devices.
	 * @return number of object updated to the local DB
	 */
	public static int updateServerToLocal(DataObject dto, long lastSyncMarker) {
		int totalCount = 0;
		// Only server items changed after lastSyncMarker are compared with the local DB.
		List<DBObject> sCreditCardList = dto.getListSince(dto.getCreditCardList(), lastSyncMarker);
		List<DBObject> sWebsiteList = dto.getListSince(dto.getWebsiteList(), lastSyncMarker);
		List<DBObject> sEmailList = dto.getListSince(dto.getEmailList(), lastSyncMarker);
		List<DBObject> sBankList = dto.getListSince(dto.getBankAccountList(), lastSyncMarker);
		List<DBObject> sMembership = dto.getListSince(dto.getMemberList(), lastSyncMarker);
		List<DBObject> sIddoc = dto.getListSince(dto.getIdDocumentList(), lastSyncMarker);
		List<DBObject> sOtherList = dto.getListSince(dto.getOthersList(), lastSyncMarker);
		List<DBObject> sPassList = dto.getListSince(dto.getPassportList(), lastSyncMarker);
		List<DBObject> sGiftCardList = dto.getListSince(dto.getGiftCardsList(), lastSyncMarker);
				
		totalCount += updateServer(sCreditCardList);
		totalCount += updateServer(sWebsiteList);
		totalCount += updateServer(sEmailList);
		totalCount += updateServer(sBankList);
		totalCount += updateServer(sMembership);
		totalCount += updateServer(sIddoc);
		totalCount += updateServer(sOtherList);
		totalCount += updateServer(sPassList);
		totalCount += updateServer(sGiftCardList);
		
		if (updateSystemFromServerToLocal(DbAdapter.getSingleInstance().getSystemObject(), dto.getSystem())) {
			totalCount++;
		}
		
		return totalCount;
	}
	
	/**
	 * Update System Object from Data object in memory(server) that have been updated by other devices.
	 * @return true if the local System Object is updated
	 */
	private static boolean updateSystemFromServerToLocal(SystemObject lSystem, SystemObject sSystem) {
		boolean updated = false;
		// Unlike updateSystemObject, neither argument is checked for null, so both must be
		// non-null.
		if (sSystem.isLater(lSystem.getModTime())) {
			// Writes the server system object into the local DB.
			sSystem.update();
			updated = true;
		}
		return updated;
	}
	
	/**
	 * Update local DB from data object in memory(server)
	 */
	private static int updateServer(List<DBObject> list) {
		int count = 0;
		
		DbAdapter dba = DbAdapter.getSingleInstance();
		for (DBObject dbo : list) {			
			if (dba.isItemExist(dbo.getTableName(), dbo.uuid)) {
				DBObject localDbo = dba.getDBObjectByUUID(dbo.getType(), dbo.getUuid());
				// The server copy is applied only when it is later than the local row. Otherwise
				// the local row is kept.
				if (dbo.isLater(localDbo.modTime)) {
					// The clone takes the local row id, so the update targets that row and dbo in
					// the DataObject keeps its own id.
					DBObject clonedObject = dbo.clone();
					clonedObject.setId(localDbo.id);
					clonedObject.update();
					count++;
				}
			} else {
				// New item from other devices and sync to local
				if (!dbo.isDeleted()) {
					dbo.insert();
					count++;
				}
			}
		}		
		
		return count;
	}
	
	/**
	 * Remove deleted data modified before lastSyncMarker
	 */
	public static void cleanDirtyData(long lastSyncMarker) {
		DbAdapter dba = DbAdapter.getSingleInstance();
		List<DBObject> lCreditCardList = dba.getListBefore(Model.TYPE.CREDIT_CARD, lastSyncMarker);
		List<DBObject> lWebsiteList = dba.getListBefore(Model.TYPE.WEBSITE, lastSyncMarker);
		List<DBObject> lEmailList = dba.getListBefore(Model.TYPE.EMAIL, lastSyncMarker);
		List<DBObject> lBankList = dba.getListBefore(Model.TYPE.BANK_ACCOUNT, lastSyncMarker);
		List<DBObject> lIDDocList = dba.getListBefore(Model.TYPE.ID_DOCUMENT, lastSyncMarker);
		List<DBObject> lMember = dba.getListBefore(Model.TYPE.MEMBERSHIP, lastSyncMarker);
		List<DBObject> lOthers = dba.getListBefore(Model.TYPE.OTHERS, lastSyncMarker);
		List<DBObject> lPassport = dba.getListBefore(Model.TYPE.PASSPORT, lastSyncMarker);
		List<DBObject> lGiftCard = dba.getListBefore(Model.TYPE.GIFT_CARD, lastSyncMarker);
		
		cleanDeleted(lCreditCardList);
		cleanDeleted(lWebsiteList);
		cleanDeleted(lEmailList);
		cleanDeleted(lBankList);
		cleanDeleted(lIDDocList);
		cleanDeleted(lMember);
		cleanDeleted(lOthers);
		cleanDeleted(lPassport);
		cleanDeleted(lGiftCard);
	}
	
	/**
	 * Remove deleted items locally
	 */
	private static void cleanDeleted(List<DBObject> list) {
		// getListBefore can return rows that are not deleted. The check below makes sure only
		// deleted ones are removed.
		for (DBObject dbo : list) {
			if (dbo.isDeleted()) {
				dbo.delete();
			}
		}
	}
}
