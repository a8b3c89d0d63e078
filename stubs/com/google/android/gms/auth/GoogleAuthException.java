/*
 * A stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthException (not served):
 * a sign-in failure.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	private static final long serialVersionUID = 1L;

	public GoogleAuthException(String message) {
		super(message);
	}
}
