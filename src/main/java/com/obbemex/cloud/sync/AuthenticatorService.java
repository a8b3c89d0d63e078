/*
 * Gives the system an account authenticator for the sync account type through a bound service.
 * onCreate builds one Authenticator per service instance, and onBind hands out its binder, which
 * AccountManager calls into. The authenticator manages no credentials or tokens, so its methods
 * either return nothing or throw.
 */
package com.obbemex.cloud.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of the sync account type (SyncConstants.ACCOUNT_TYPE). The account needs no
 * credentials: the app adds it itself with AccountManager.addAccountExplicitly, which the system
 * allows only to the app that declares the authenticator of its type.
 */
public class AuthenticatorService extends Service {

	/**
	 * Set in onCreate, which the Service lifecycle runs before any onBind, so onBind can use it
	 * without a null check.
	 */
	private Authenticator mAuthenticator;

	@Override
	public void onCreate() {
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder of AbstractAccountAuthenticator, through which the system delivers each
		// account request to the methods below.
		return mAuthenticator.getIBinder();
	}

	public static class Authenticator extends AbstractAccountAuthenticator {

		public Authenticator(Context context) {
			super(context);
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
			// Every operation that would read or change credentials, tokens, features or
			// properties throws UnsupportedOperationException, since the account holds none of
			// them.
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
				String[] requiredFeatures, Bundle options) throws NetworkErrorException {
			// Returns no result bundle and starts no screen; accounts of this type come only from
			// the app's own addAccountExplicitly call.
			return null;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
				throws NetworkErrorException {
			// Returns no result, as there are no credentials to confirm.
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
				Bundle options) throws NetworkErrorException {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getAuthTokenLabel(String authTokenType) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
				String authTokenType, Bundle options) throws NetworkErrorException {
			throw new UnsupportedOperationException();
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
				throws NetworkErrorException {
			throw new UnsupportedOperationException();
		}
	}
}
