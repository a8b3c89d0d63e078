/*
 * Base for cloud engines: holds the context and cloud name, and keeps an account name and access
 * token in a private preference file through a MySharedPreferences built with that name. The
 * constructor calls initSession, so a subclass override runs before the subclass's own constructor
 * and field initializers.
 */
package com.obbemex.cloud.iabstract;

import android.content.Context;

import com.obbemex.cloud.MySharedPreferences;
import com.obbemex.cloud.SyncException;

public abstract class AbstractCloudEngine {
	
	protected String cloudName = "default_cloud_name";
	protected static final String CLOUD_SHARED_PREFS = "cloud_shared_prefs";
    protected static final String CLOUD_ACCOUNT = "_cloud_account";
    protected static final String CLOUD_TOKEN = "_cloud_token";
	/**
	 * Public and non-final; engines use it as the title of the database file.
	 */
	public static String MY_DATABASE = "passwordwallet.db"; 
	
	protected Context mContext;
	
	protected MySharedPreferences mShared;
	
	public AbstractCloudEngine(Context context, String name) {
		mContext = context;		
		cloudName = name;
		mShared = new MySharedPreferences(context.getSharedPreferences(CLOUD_SHARED_PREFS, Context.MODE_PRIVATE), name);
		initSession();
	}	

	public abstract void initSession();

	
	public abstract void logOut();
	public abstract byte[] downloadFile(String originName) throws Exception;
	public abstract String uploadFile(String originName, byte[] bytesToUpload, String rev) throws Exception;
	public abstract boolean onAuthentication();
	public abstract void startAuthentication();
	public abstract String overwriteFile(String originName, byte[] bytesToUpload) throws Exception;
	public abstract String getFileRevision(String uid) throws Exception;
	public abstract void handleException(Exception e) throws SyncException;
	
	public String getName() {
		return cloudName;
	}

	public String getDatabaseName() {
		return MY_DATABASE;
	}
	
	protected void storeKeys(String key, String secret) {
		mShared.putString(CLOUD_ACCOUNT, key);
		mShared.putString(CLOUD_TOKEN, secret);
	}
	
	protected void storeKey(String account) {
		mShared.putString(CLOUD_ACCOUNT, account);
	}
	
	protected void storeSecret(String secret) {
		mShared.putString(CLOUD_TOKEN, secret);
	}

	public void clearKeys() {
		mShared.clear();
	}
	
	/**
	 * Returns {account, token} only when both are stored, and null otherwise; callers treat null
	 * as not signed in.
	 */
	public String[] getKeys() {
		String account = mShared.getString(CLOUD_ACCOUNT, null);
		String token = mShared.getString(CLOUD_TOKEN, null);
		String[] ret = null;
		if ((account != null) && (token != null)) {
			ret = new String[2];
			ret[0] = account;
			ret[1] = token;
		}
		return ret;
	}
}
