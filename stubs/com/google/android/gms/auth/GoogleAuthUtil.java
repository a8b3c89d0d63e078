/*
 * A stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil (not served): the
 * user has consented already, so getToken hands out an access token for the account and scope at
 * once, the same one until it is invalidated; the stand-in Drive store accepts any such token.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {

	private static final Map<String, String> TOKENS = new HashMap<String, String>();

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null || accountName.length() == 0) {
			throw new GoogleAuthException("BadUsername");
		}
		synchronized (TOKENS) {
			String key = accountName + " " + scope;
			String token = TOKENS.get(key);
			if (token == null) {
				token = "ya29." + UUID.randomUUID().toString().replace("-", "");
				TOKENS.put(key, token);
			}
			return token;
		}
	}

	public static void invalidateToken(Context context, String token) {
		synchronized (TOKENS) {
			TOKENS.values().remove(token);
		}
	}
}
