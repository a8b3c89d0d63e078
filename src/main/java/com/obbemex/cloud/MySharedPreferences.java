/*
 * Wraps a SharedPreferences instance so that every key can carry an optional prefix, letting one
 * file hold separate key sets under different prefixes. Each write commits synchronously before
 * returning.
 */
package com.obbemex.cloud;

import android.content.SharedPreferences;

public class MySharedPreferences {
	
	/**
	 * Public and mutable, so changing it sends later reads and writes to different keys.
	 */
	public String PREF_ = null;
	private SharedPreferences mShared;
	
	public MySharedPreferences(SharedPreferences sharedPreferences) {
		mShared = sharedPreferences;
	}
	
	public MySharedPreferences(SharedPreferences sharedPreferences, String PREF) {
		mShared = sharedPreferences;
		this.PREF_ = PREF;
	}
	
	private String getPrefixedKey(String pref){		
		if(PREF_ != null){
			// Example: prefix "gd_" with key "token" gives "gd_token"; with no prefix the key is
			// used as is.
			return PREF_ + pref;
		}
		return pref;
	}
	
	public void putString(String pref,String value){
		mShared.edit().putString(getPrefixedKey(pref), value).commit(); 		
	}
	
	public void putBoolean(String pref,boolean value){
		mShared.edit().putBoolean(getPrefixedKey(pref), value).commit(); 		
	}
	
	public void putInt(String pref,int value){
		mShared.edit().putInt(getPrefixedKey(pref), value).commit(); 		
	}
	
	public String getString(String pref,String defvalue ){		
		return mShared.getString(getPrefixedKey(pref), defvalue);
	}
	
	public boolean getBoolean(String pref,boolean defvalue ){		
		return mShared.getBoolean(getPrefixedKey(pref), defvalue);
	}
	
	public int getInt(String pref,int defvalue ){		
		return mShared.getInt(getPrefixedKey(pref), defvalue);
	}
	
	public void clear(){
		// Wipes the whole file, including keys under other prefixes or under none.
		mShared.edit().clear().commit();
	}

}
