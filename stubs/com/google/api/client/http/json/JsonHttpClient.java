/*
 * A small replacement for google-http-client's com.google.api.client.http.json.JsonHttpClient (see
 * JsonHttpRequest): the transport, JSON factory, root URL and service path a JSON API's requests
 * share.
 */
package com.google.api.client.http.json;

import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson.JacksonFactory;

import java.io.IOException;

/**
 * Builds the request factory once in the constructor from HTTP initializer; initialize hands a
 * request to the JSON initializer, doing nothing when none was given.
 */
public class JsonHttpClient {

	private final JsonHttpRequestInitializer jsonHttpRequestInitializer;
	private final HttpRequestFactory requestFactory;
	private final JacksonFactory jsonFactory;
	private final String rootUrl;
	private final String servicePath;

	protected JsonHttpClient(HttpTransport transport, JsonHttpRequestInitializer jsonHttpRequestInitializer,
			HttpRequestInitializer httpRequestInitializer, JacksonFactory jsonFactory, String rootUrl,
			String servicePath) {
		this.jsonHttpRequestInitializer = jsonHttpRequestInitializer;
		this.requestFactory = transport.createRequestFactory(httpRequestInitializer);
		this.jsonFactory = jsonFactory;
		this.rootUrl = rootUrl;
		this.servicePath = servicePath;
	}

	public final String getRootUrl() {
		return rootUrl;
	}

	public final String getServicePath() {
		return servicePath;
	}

	public final JacksonFactory getJsonFactory() {
		return jsonFactory;
	}

	public final HttpRequestFactory getRequestFactory() {
		return requestFactory;
	}

	protected void initialize(JsonHttpRequest request) throws IOException {
		if (jsonHttpRequestInitializer != null) {
			jsonHttpRequestInitializer.initialize(request);
		}
	}
}
