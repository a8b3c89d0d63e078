/*
 * A small replacement for google-oauth-client's com.google.api.client.auth.oauth2.BearerToken (see
 * Credential): sends the access token as "Authorization: Bearer <token>".
 */
package com.google.api.client.auth.oauth2;

import com.google.api.client.http.HttpRequest;

public class BearerToken {

	public static Credential.AccessMethod authorizationHeaderAccessMethod() {
		return new Credential.AccessMethod() {
			@Override
			public void intercept(HttpRequest request, String accessToken) {
				request.getHeaders().put("Authorization", "Bearer " + accessToken);
			}
		};
	}
}
