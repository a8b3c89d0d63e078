/*
 * Keeps the group name of the last inserted record and a new-record flag in the default shared
 * preferences; updateGroupName writes both and sets the flag true, while readers get "" or false
 * until something is written.
 */
package com.obbemex.passwalletfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class IsNewRecordAdded {
	private final String KEY_GROUP_Name = "KEY_GROUP_Name";
	private final String KEY_IS_NEW_RECORD = "KEY_IS_NEW_RECORD";

	private Context myCtx ;
	private SharedPreferences sPref;
	
	public IsNewRecordAdded(Context ctx) {
		myCtx = ctx;
		sPref = PreferenceManager.getDefaultSharedPreferences(myCtx);
	}
	
	public void updateGroupName(String groupName){
		// Two separate commits, so the name is stored before the flag.
		sPref.edit().putString(KEY_GROUP_Name, groupName).commit();
		sPref.edit().putBoolean(KEY_IS_NEW_RECORD, true).commit();
	}
	
	public String getGroupName(){
		return sPref.getString(KEY_GROUP_Name, "");
	}
	
	
	public void setIsNewRecord(Boolean isNewRecord){
		sPref.edit().putBoolean(KEY_IS_NEW_RECORD, isNewRecord).commit();
	}
	
	
	public Boolean getIsNewRecord(){
		
		return sPref.getBoolean(KEY_IS_NEW_RECORD, false);
	}
}
