/*
 * A small replacement for google-api-java-client's Android extension class
 * com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager (not served): finds
 * a Google account ("com.google") on the device by name through AccountManager.
 */
package com.google.api.client.googleapis.extensions.android2.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GoogleAccountManager {

	public static final String ACCOUNT_TYPE = "com.google";

	private final AccountManager manager;

	public GoogleAccountManager(Context context) {
		manager = AccountManager.get(context);
	}

	/** Returns null when no Google account has that name. */
	public Account getAccountByName(String accountName) {
		if (accountName != null) {
			for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
				if (accountName.equals(account.name)) {
					return account;
				}
			}
		}
		return null;
	}
}
