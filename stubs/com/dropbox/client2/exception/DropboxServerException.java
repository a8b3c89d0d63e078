/*
 * A small replacement for the old Dropbox SDK's com.dropbox.client2.exception.DropboxServerException
 * (not served): an error answer of the store, with its HTTP-style code in error.
 */
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {
	private static final long serialVersionUID = 1L;

	public static final int _404_NOT_FOUND = 404;

	public final int error;

	public DropboxServerException(int error, String message) {
		super(error + " " + message);
		this.error = error;
	}
}
