/*
 * A small replacement for google-http-client's com.google.api.client.http.HttpRequestFactory (see
 * HttpContent for why the served jar is not used): builds requests of one transport, each handed to
 * the initializer first.
 */
package com.google.api.client.http;

import java.io.IOException;

public class HttpRequestFactory {

	private final HttpTransport transport;
	private final HttpRequestInitializer initializer;

	HttpRequestFactory(HttpTransport transport, HttpRequestInitializer initializer) {
		this.transport = transport;
		this.initializer = initializer;
	}

	public HttpRequest buildRequest(String method, String url, HttpContent content) throws IOException {
		HttpRequest request = new HttpRequest(transport, method, url, content);
		if (initializer != null) {
			initializer.initialize(request);
		}
		return request;
	}
}
