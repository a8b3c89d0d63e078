/*
 * A small replacement for google-http-client's com.google.api.client.http.ByteArrayContent (see
 * HttpContent for why the served jar is not used): a request body held in a byte array.
 */
package com.google.api.client.http;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayContent implements HttpContent {

	private final String type;
	private final byte[] bytes;

	public ByteArrayContent(String type, byte[] array) {
		this.type = type;
		this.bytes = array;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(bytes);
	}
}
