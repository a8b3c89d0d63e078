/*
 * A small replacement for the old Dropbox SDK's com.dropbox.client2.session.Session (not served):
 * the access type and the link state a DropboxAPI works with.
 */
package com.dropbox.client2.session;

public abstract class Session {

	/** APP_FOLDER keeps every path inside the app's own folder; DROPBOX sees the whole store. */
	public enum AccessType { DROPBOX, APP_FOLDER }

	private final AppKeyPair appKeyPair;
	private final AccessType accessType;
	private AccessTokenPair accessTokenPair;

	protected Session(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
		this.appKeyPair = appKeyPair;
		this.accessType = accessType;
		this.accessTokenPair = accessTokenPair;
	}

	public AppKeyPair getAppKeyPair() {
		return appKeyPair;
	}

	public AccessType getAccessType() {
		return accessType;
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	protected void setAccessTokenPair(AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}

	public boolean isLinked() {
		return accessTokenPair != null;
	}

	public void unlink() {
		accessTokenPair = null;
	}
}
