/*
 * A small replacement for the old Dropbox SDK's com.dropbox.client2.session.AppKeyPair (not served):
 * the app's key and secret.
 */
package com.dropbox.client2.session;

public final class AppKeyPair extends TokenPair {
	public AppKeyPair(String key, String secret) {
		super(key, secret);
	}
}
