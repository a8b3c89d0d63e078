/*
 * A small replacement for google-api-java-client's Android extension class
 * com.google.api.client.extensions.android2.AndroidHttp (not served): the transport for this
 * platform level, java.net.HttpURLConnection (see HttpTransport).
 */
package com.google.api.client.extensions.android2;

import com.google.api.client.http.HttpTransport;

public class AndroidHttp {

	public static HttpTransport newCompatibleTransport() {
		return new HttpTransport();
	}
}
