/*
 * Reads and writes files in the app's Dropbox folder through the DropboxAPI client, keeping the
 * OAuth token pair in a private SharedPreferences file between runs. initSession must run before
 * any call that uses mApi, because it is the only place that field is set. Login is
 * startAuthentication, then onAuthentication once the user returns, which stores the tokens that
 * build() uses for later sessions. Every file failure goes through handleException and becomes a
 * typed SyncException.
 */
package com.obbemex.cloud.dropbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dropbox.client2.session.TokenPair;
import com.obbemex.cloud.SyncException;
import com.obbemex.cloud.iabstract.AbstractCloudEngine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DropBoxEngine extends AbstractCloudEngine
{
	public static final String CLOUD_NAME = "DROPBOX";

	private final static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	private final static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

	/**
	 * APP_FOLDER limits every path to the app's own folder in the user's Dropbox, so a leading
	 * slash from getRemotePath means that folder's root.
	 */
	private final static Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;

	DropboxAPI<AndroidAuthSession> mApi;

	private static final String ACCOUNT_PREFS_NAME = "prefs";
	private static final String SESSION_KEY_NAME = "SESSION_KEY";
	private static final String SESSION_SECRET_NAME = "SESSION_SECRET";

	public DropBoxEngine(Context mContext) {
		super(mContext, CLOUD_NAME);
	}

	@Override
	public void initSession() {
		AndroidAuthSession session = build();
		mApi = new DropboxAPI<AndroidAuthSession>(session);
	}

	private AndroidAuthSession build() {
		AndroidAuthSession session = null;
		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
		String[] stored = getKeys();
		// getKeys returns null unless both the key and the secret are stored, so a half-written
		// pair falls back to an unauthenticated session.
		if (stored != null) {// build with authorized keyPair
			AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
			session = new AndroidAuthSession(appKeys, ACCESS_TYPE, accessToken);
		} else { // build without authorized keyPair
			session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
		}
		return session;
	}

	@Override
	public void storeKeys(String key, String secret) {
		// Save the access key for later
		SharedPreferences prefs = mContext.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(SESSION_KEY_NAME, key);
		edit.putString(SESSION_SECRET_NAME, secret);
		// commit writes synchronously, so the tokens are on disk before build() can read them
		// again.
		edit.commit();
	}

	@Override
	public void clearKeys() {
		SharedPreferences prefs = mContext.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();
	}

	@Override
	public String[] getKeys() {
		String ret[] = null;
		SharedPreferences prefs = mContext.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		String key = prefs.getString(SESSION_KEY_NAME, null);
		String secret = prefs.getString(SESSION_SECRET_NAME, null);
		if (key != null && secret != null) {
			ret = new String[2];
			ret[0] = key;
			ret[1] = secret;
		} else {
			ret = null;
		}
		return ret;
	}

	@Override
	public String uploadFile(String filename, byte[] content, String parentRev) throws SyncException {
		String rev = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(content);
			// parentRev tells the server which revision this upload is based on, and the returned
			// rev is what the caller passes next time; a null content throws inside the try and
			// ends up as UNKNOWN_ERROR.
			DropboxAPI.Entry newEntry = mApi.putFile(getRemotePath(filename), bais, content.length, parentRev, null);
			rev = newEntry.rev;
		} catch (Exception e) {
			e.printStackTrace();
			handleException(e);
		}
		return rev;
	}

	@Override
	public byte[] downloadFile(String filename) throws SyncException
	{
		byte[] content = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			mApi.getFile(getRemotePath(filename), null, baos, null);
			content = baos.toByteArray();
		} catch (Exception ex) {
			handleException(ex);
		}
		return content;
	}

	private String getRemotePath(String filename) {
		// For example "data.db" becomes "/data.db", the root of the app folder.
		String remotePath = "/" + filename;
		return remotePath;
	}

	@Override
	public void handleException(Exception ex) throws SyncException
	{
		// Checks run in order: a 404 means the remote file is absent, an unlinked session needs a
		// new login, and anything else is unknown; each branch throws, so code after a caller's
		// catch runs only on success.
		if (isFileNotFound(ex)) {
			throw new SyncException(SyncException.ERROR_TYPE.DATABASE_MISSING_ERROR);
		} else if (ex instanceof DropboxUnlinkedException) {
			throw new SyncException(SyncException.ERROR_TYPE.AUTHENTICATION_ERROR);
		} else {
			throw new SyncException(SyncException.ERROR_TYPE.UNKNOWN_ERROR);
		}
	}

	private boolean isFileNotFound(Exception ex) {
		return ((ex instanceof DropboxServerException) && ((DropboxServerException) ex).error == DropboxServerException._404_NOT_FOUND);
	}

	@Override
	public String overwriteFile(String filename, byte[] content) throws SyncException
	{
		String rev = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(content);
		try {
			// No parent revision is passed, so the remote copy is replaced whatever its current
			// revision.
			DropboxAPI.Entry entry = mApi.putFileOverwrite(getRemotePath(filename), bais, content.length, null);
			rev = entry.rev;
		} catch (Exception e) {
			handleException(e);
		}
		return rev;
	}

	@Override
	public void logOut() {
		// The session is unlinked before the stored tokens are removed, so the next initSession
		// builds an unauthenticated session.
		mApi.getSession().unlink();
		clearKeys();
	}

	@Override
	public String getFileRevision(String name) throws SyncException
	{
		String rev = null;
		try {
			// A file limit of 1 with listing turned off keeps the request to the file's own
			// metadata, and only its rev is used.
			DropboxAPI.Entry fileEntry = mApi.metadata(getRemotePath(name), 1, null, false, null);
			rev = fileEntry.rev;
		} catch (Exception e) {
			handleException(e);
		}
		return rev;
	}

	@Override
	public void startAuthentication() {
		AndroidAuthSession session = mApi.getSession();		
		session.startAuthentication(mContext);
	}

	@Override
	public boolean onAuthentication() {
		AndroidAuthSession session = mApi.getSession();
		// Without a successful login result, false is returned and the stored keys are left as
		// they are.
		if (session.authenticationSuccessful()) {
			try {
				// MANDATORY call to complete auth.
				session.finishAuthentication();
				// Store it locally in our app for later use
				TokenPair tokens = session.getAccessTokenPair();
				storeKeys(tokens.key, tokens.secret);
				return true;
			} catch (IllegalStateException e) {
				Log.i(getName(), "Error authenticating", e);
			}
		}
		return false;
	}	
}
