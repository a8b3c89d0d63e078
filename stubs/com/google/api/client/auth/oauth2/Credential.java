/*
 * A small replacement for google-oauth-client's com.google.api.client.auth.oauth2.Credential (the
 * served 1.12.0-beta client needs guava 13, which cannot share the class path with Robolectric's
 * guava): an access token that its access method puts on each request it initializes.
 */
package com.google.api.client.auth.oauth2;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;

public class Credential implements HttpRequestInitializer {

	public interface AccessMethod {
		void intercept(HttpRequest request, String accessToken) throws IOException;
	}

	private final AccessMethod method;
	private String accessToken;

	public Credential(AccessMethod method) {
		this.method = method;
	}

	public final String getAccessToken() {
		return accessToken;
	}

	public Credential setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		return this;
	}

	@Override
	public void initialize(HttpRequest request) throws IOException {
		if (accessToken != null) {
			method.intercept(request, accessToken);
		}
	}
}
