/*
 * A small replacement for the old Dropbox SDK's com.dropbox.client2.session.AccessTokenPair (not
 * served): the access key and secret a signed-in session holds.
 */
package com.dropbox.client2.session;

public final class AccessTokenPair extends TokenPair {
	public AccessTokenPair(String key, String secret) {
		super(key, secret);
	}
}
