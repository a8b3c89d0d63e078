/*
 * A small replacement for google-http-client's
 * com.google.api.client.http.json.JsonHttpRequestInitializer (see JsonHttpRequest): prepares each
 * request a JSON client makes.
 */
package com.google.api.client.http.json;

import java.io.IOException;

public interface JsonHttpRequestInitializer {
	void initialize(JsonHttpRequest request) throws IOException;
}
