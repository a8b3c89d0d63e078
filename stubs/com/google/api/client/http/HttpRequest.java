/*
 * A small replacement for google-http-client's com.google.api.client.http.HttpRequest (see
 * HttpContent for why the served jar is not used): method, URL, headers and body of one request,
 * sent by its transport.
 */
package com.google.api.client.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {

	private final HttpTransport transport;
	private final String method;
	private String url;
	private HttpContent content;
	private boolean enableGZipContent;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	HttpRequest(HttpTransport transport, String method, String url, HttpContent content) {
		this.transport = transport;
		this.method = method;
		this.url = url;
		this.content = content;
	}

	public String getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public HttpRequest setUrl(String url) {
		this.url = url;
		return this;
	}

	public HttpContent getContent() {
		return content;
	}

	public HttpRequest setContent(HttpContent content) {
		this.content = content;
		return this;
	}

	public boolean getEnableGZipContent() {
		return enableGZipContent;
	}

	public HttpRequest setEnableGZipContent(boolean enableGZipContent) {
		this.enableGZipContent = enableGZipContent;
		return this;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public HttpResponse execute() throws IOException {
		return transport.execute(this);
	}
}
