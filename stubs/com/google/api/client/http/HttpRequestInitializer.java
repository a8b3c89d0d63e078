/*
 * A small replacement for google-http-client's com.google.api.client.http.HttpRequestInitializer
 * (see HttpContent for why the served jar is not used): prepares each request a factory builds.
 */
package com.google.api.client.http;

import java.io.IOException;

public interface HttpRequestInitializer {
	void initialize(HttpRequest request) throws IOException;
}
