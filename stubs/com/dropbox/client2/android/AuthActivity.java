/*
 * A stand-in for the old Dropbox SDK's sign-in screen (com.dropbox.client2.android.AuthActivity, not
 * served): it approves at once, leaves a fresh access token pair for
 * AndroidAuthSession.finishAuthentication() and closes, so the screen that started it resumes.
 * Declared in the manifest as the SDK's own screen is.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

import com.dropbox.client2.session.AccessTokenPair;

import java.util.UUID;

public class AuthActivity extends Activity {

	/** The token pair of the last approved sign-in, until a session takes it. */
	static AccessTokenPair result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		result = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		finish();
	}
}
