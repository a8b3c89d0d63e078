/*
 * A small replacement for google-http-client's com.google.api.client.http.json.JsonHttpRequest (the
 * served 1.12.0-beta jar needs guava 13, which cannot share the class path with Robolectric's
 * guava): one call of a JSON API. The path template's {names} are filled from the request's
 * parameters, the others go into the query string; the content is sent as JSON; an answer that is
 * not a success throws GoogleJsonResponseException.
 */
package com.google.api.client.http.json;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonHttpRequest {

	private final JsonHttpClient client;
	private final String method;
	private final String uriTemplate;
	private final Object content;
	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
	private boolean enableGZipContent;

	public JsonHttpRequest(JsonHttpClient client, String method, String uriTemplate, Object content) {
		this.client = client;
		this.method = method;
		this.uriTemplate = uriTemplate;
		this.content = content;
	}

	public JsonHttpRequest setEnableGZipContent(boolean enableGZipContent) {
		this.enableGZipContent = enableGZipContent;
		return this;
	}

	public final JsonHttpClient getClient() {
		return client;
	}

	/** Sets a path or query parameter; null removes it. */
	protected void put(String name, Object value) {
		if (value == null) {
			parameters.remove(name);
		} else {
			parameters.put(name, value);
		}
	}

	public String buildHttpRequestUrl() {
		Map<String, Object> query = new LinkedHashMap<String, Object>(parameters);
		StringBuilder path = new StringBuilder();
		int i = 0;
		while (i < uriTemplate.length()) {
			int open = uriTemplate.indexOf('{', i);
			if (open < 0) {
				path.append(uriTemplate.substring(i));
				break;
			}
			int close = uriTemplate.indexOf('}', open);
			String name = uriTemplate.substring(open + 1, close);
			path.append(uriTemplate, i, open).append(encode(String.valueOf(query.remove(name))));
			i = close + 1;
		}
		StringBuilder url = new StringBuilder(client.getRootUrl() + client.getServicePath() + path);
		char separator = '?';
		for (Map.Entry<String, Object> p : query.entrySet()) {
			url.append(separator).append(encode(p.getKey())).append('=').append(encode(String.valueOf(p.getValue())));
			separator = '&';
		}
		return url.toString();
	}

	public HttpRequest buildHttpRequest() throws IOException {
		ByteArrayContent json = content == null ? null : new ByteArrayContent("application/json; charset=UTF-8",
				client.getJsonFactory().toString(content).getBytes(StandardCharsets.UTF_8));
		HttpRequest request = client.getRequestFactory().buildRequest(method, buildHttpRequestUrl(), json);
		request.setEnableGZipContent(enableGZipContent);
		return request;
	}

	public HttpResponse executeUnparsed() throws IOException {
		HttpResponse response = buildHttpRequest().execute();
		if (!response.isSuccessStatusCode()) {
			throw new GoogleJsonResponseException(response.getStatusCode(), response.parseAsString());
		}
		return response;
	}

	protected <T> T execute(Class<T> dataClass) throws IOException {
		return client.getJsonFactory().fromString(executeUnparsed().parseAsString(), dataClass);
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
