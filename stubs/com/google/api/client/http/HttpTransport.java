/*
 * A small replacement for google-http-client's com.google.api.client.http.HttpTransport (see
 * HttpContent for why the served jar is not used): sends requests with java.net.HttpURLConnection,
 * a body gzip-encoded when the request asks for it.
 */
package com.google.api.client.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Sends each request itself through HttpURLConnection, buffering the whole body (gzipped when
 * asked) to set a fixed length; the library's HttpTransport is abstract and leaves sending to
 * subclasses such as NetHttpTransport.
 */
public class HttpTransport {

	public HttpRequestFactory createRequestFactory() {
		return createRequestFactory(null);
	}

	public HttpRequestFactory createRequestFactory(HttpRequestInitializer initializer) {
		return new HttpRequestFactory(this, initializer);
	}

	HttpResponse execute(HttpRequest request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			connection.setRequestMethod(request.getMethod());
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			HttpContent content = request.getContent();
			if (content != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				if (request.getEnableGZipContent()) {
					GZIPOutputStream gzip = new GZIPOutputStream(body);
					content.writeTo(gzip);
					gzip.close();
					connection.setRequestProperty("Content-Encoding", "gzip");
				} else {
					content.writeTo(body);
				}
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", content.getType());
				connection.setFixedLengthStreamingMode(body.size());
				OutputStream out = connection.getOutputStream();
				body.writeTo(out);
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					answer.write(buf, 0, n);
				}
				in.close();
			}
			return new HttpResponse(status, connection.getContentType(), answer.toByteArray());
		} finally {
			connection.disconnect();
		}
	}
}
