/*
 * A small replacement for google-http-client-jackson's com.google.api.client.json.jackson.JacksonFactory
 * (the served 1.12.0-beta client needs guava 13, which cannot share the class path with
 * Robolectric's guava): turns objects into JSON text and back, with the served Gson.
 */
package com.google.api.client.json.jackson;

import com.google.gson.Gson;

public class JacksonFactory {

	private final Gson gson = new Gson();

	public String toString(Object item) {
		return gson.toJson(item);
	}

	public <T> T fromString(String value, Class<T> destinationClass) {
		return gson.fromJson(value, destinationClass);
	}
}
