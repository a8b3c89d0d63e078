/*
 * A small replacement for google-http-client's com.google.api.client.http.HttpContent (the served
 * 1.12.0-beta jar needs guava 13, which cannot share the class path with Robolectric's guava): the
 * body of a request, with its media type.
 */
package com.google.api.client.http;

import java.io.IOException;
import java.io.OutputStream;

public interface HttpContent {
	String getType();

	void writeTo(OutputStream out) throws IOException;
}
