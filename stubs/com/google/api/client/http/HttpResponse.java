/*
 * A small replacement for google-http-client's com.google.api.client.http.HttpResponse (see
 * HttpContent for why the served jar is not used): status, media type and body of one answer.
 */
package com.google.api.client.http;

import java.nio.charset.StandardCharsets;

public class HttpResponse {

	private final int statusCode;
	private final String contentType;
	private final byte[] content;

	HttpResponse(int statusCode, String contentType, byte[] content) {
		this.statusCode = statusCode;
		this.contentType = contentType;
		this.content = content;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getContentType() {
		return contentType;
	}

	public boolean isSuccessStatusCode() {
		return statusCode >= 200 && statusCode < 300;
	}

	public String parseAsString() {
		return new String(content, StandardCharsets.UTF_8);
	}
}
