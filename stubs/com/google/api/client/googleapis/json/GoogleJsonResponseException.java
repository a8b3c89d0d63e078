/*
 * A small replacement for google-api-client's
 * com.google.api.client.googleapis.json.GoogleJsonResponseException (see JsonHttpRequest): an error
 * answer of a Google JSON API, with its HTTP status code and its JSON error body as the message.
 */
package com.google.api.client.googleapis.json;

import java.io.IOException;

public class GoogleJsonResponseException extends IOException {
	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public GoogleJsonResponseException(int statusCode, String details) {
		super(statusCode + " " + details);
		this.statusCode = statusCode;
	}

	public final int getStatusCode() {
		return statusCode;
	}
}
