/*
 * A small replacement for the old Dropbox SDK's com.dropbox.client2.android.AndroidAuthSession (not
 * served). Sign-in is a stand-in: startAuthentication opens the stand-in AuthActivity, which approves
 * at once; finishAuthentication takes the token pair it left.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession extends Session {

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		super(appKeyPair, type, null);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		super(appKeyPair, type, accessTokenPair);
	}

	public void startAuthentication(Context context) {
		AuthActivity.result = null;
		Intent intent = new Intent(context, AuthActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public boolean authenticationSuccessful() {
		return AuthActivity.result != null;
	}

	public void finishAuthentication() throws IllegalStateException {
		AccessTokenPair pair = AuthActivity.result;
		if (pair == null) {
			throw new IllegalStateException("authentication not finished");
		}
		AuthActivity.result = null;
		setAccessTokenPair(pair);
	}
}
