/*
 * A small replacement for the Drive v2 class com.google.api.services.drive.DriveRequest (not served):
 * a request of the Drive client. prettyPrint and oauth_token go into the query string; a request
 * with media content is sent as multipart/related (metadata JSON, then the media) to the upload
 * path ("upload/drive/v2/...", uploadType=multipart).
 */
package com.google.api.services.drive;

import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.json.JsonHttpClient;
import com.google.api.client.http.json.JsonHttpRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DriveRequest extends JsonHttpRequest {

	private HttpContent mediaContent;

	public DriveRequest(JsonHttpClient client, String method, String uriTemplate, Object content) {
		super(client, method, uriTemplate, content);
	}

	public DriveRequest setPrettyPrint(Boolean prettyPrint) {
		put("prettyPrint", prettyPrint);
		return this;
	}

	public DriveRequest setOauthToken(String oauthToken) {
		put("oauth_token", oauthToken);
		return this;
	}

	protected void setMediaContent(HttpContent mediaContent) {
		this.mediaContent = mediaContent;
	}

	@Override
	public HttpRequest buildHttpRequest() throws IOException {
		HttpRequest request = super.buildHttpRequest();
		if (mediaContent != null) {
			JsonHttpClient client = getClient();
			String base = client.getRootUrl() + client.getServicePath();
			String rest = request.getUrl().substring(base.length());
			request.setUrl(client.getRootUrl() + "upload/" + client.getServicePath() + rest
					+ (rest.contains("?") ? "&" : "?") + "uploadType=multipart");
			request.setContent(new MultipartRelated(request.getContent(), mediaContent));
		}
		return request;
	}

	private static final class MultipartRelated implements HttpContent {
		private final HttpContent[] parts;
		private final String boundary = "part_" + UUID.randomUUID().toString().replace("-", "");

		MultipartRelated(HttpContent... parts) {
			this.parts = parts;
		}

		@Override
		public String getType() {
			return "multipart/related; boundary=\"" + boundary + "\"";
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			for (HttpContent part : parts) {
				out.write(("--" + boundary + "\r\nContent-Type: " + part.getType() + "\r\n\r\n")
						.getBytes(StandardCharsets.UTF_8));
				part.writeTo(out);
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
	}
}
