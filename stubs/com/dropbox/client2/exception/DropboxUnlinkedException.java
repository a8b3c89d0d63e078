/*
 * A small replacement for the old Dropbox SDK's com.dropbox.client2.exception.DropboxUnlinkedException
 * (not served): thrown when a call needs a signed-in session and the session holds no access token.
 */
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {
	private static final long serialVersionUID = 1L;

	public DropboxUnlinkedException() {
		super("session not linked");
	}
}
