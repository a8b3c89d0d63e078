/*
 * A small replacement for the old Dropbox SDK's com.dropbox.client2.exception.DropboxException (not
 * served): the base of the errors DropboxAPI throws.
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
	private static final long serialVersionUID = 1L;

	public DropboxException(String message) {
		super(message);
	}

	public DropboxException(Throwable cause) {
		super(cause);
	}
}
