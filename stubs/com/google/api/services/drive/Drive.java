/*
 * A small replacement for the Drive v2 service class com.google.api.services.drive.Drive (not
 * served): files().get/list/insert/update and revisions().get, sent over HTTP as JSON calls and
 * read back as the model classes; an error answer throws GoogleJsonResponseException. The root URL
 * is the local Drive store of this machine (DriveStore, on 127.0.0.1), never a remote host.
 */
package com.google.api.services.drive;

import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpClient;
import com.google.api.client.http.json.JsonHttpRequestInitializer;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.Revision;

import java.io.IOException;

public class Drive extends JsonHttpClient {

	public static final String DEFAULT_SERVICE_PATH = "drive/v2/";

	Drive(HttpTransport transport, JsonHttpRequestInitializer jsonHttpRequestInitializer,
			HttpRequestInitializer httpRequestInitializer, JacksonFactory jsonFactory, String rootUrl) {
		super(transport, jsonHttpRequestInitializer, httpRequestInitializer, jsonFactory, rootUrl,
				DEFAULT_SERVICE_PATH);
	}

	public Files files() {
		return new Files();
	}

	public Revisions revisions() {
		return new Revisions();
	}

	public class Files {

		public Get get(String fileId) throws IOException {
			Get request = new Get(fileId);
			initialize(request);
			return request;
		}

		public List list() throws IOException {
			List request = new List();
			initialize(request);
			return request;
		}

		public Insert insert(File content, HttpContent mediaContent) throws IOException {
			Insert request = new Insert(content, mediaContent);
			initialize(request);
			return request;
		}

		public Update update(String fileId, File content, HttpContent mediaContent) throws IOException {
			Update request = new Update(fileId, content, mediaContent);
			initialize(request);
			return request;
		}

		public class Get extends DriveRequest {
			Get(String fileId) {
				super(Drive.this, "GET", "files/{fileId}", null);
				put("fileId", fileId);
			}

			public File execute() throws IOException {
				return execute(File.class);
			}
		}

		public class List extends DriveRequest {
			List() {
				super(Drive.this, "GET", "files", null);
			}

			public List setQ(String q) {
				put("q", q);
				return this;
			}

			public FileList execute() throws IOException {
				return execute(FileList.class);
			}
		}

		public class Insert extends DriveRequest {
			Insert(File content, HttpContent mediaContent) {
				super(Drive.this, "POST", "files", content);
				setMediaContent(mediaContent);
			}

			public File execute() throws IOException {
				return execute(File.class);
			}
		}

		public class Update extends DriveRequest {
			Update(String fileId, File content, HttpContent mediaContent) {
				super(Drive.this, "PUT", "files/{fileId}", content);
				put("fileId", fileId);
				setMediaContent(mediaContent);
			}

			public File execute() throws IOException {
				return execute(File.class);
			}
		}
	}

	public class Revisions {

		public Get get(String fileId, String revisionId) throws IOException {
			Get request = new Get(fileId, revisionId);
			initialize(request);
			return request;
		}

		public class Get extends DriveRequest {
			Get(String fileId, String revisionId) {
				super(Drive.this, "GET", "files/{fileId}/revisions/{revisionId}", null);
				put("fileId", fileId);
				put("revisionId", revisionId);
			}

			public Revision execute() throws IOException {
				return execute(Revision.class);
			}
		}
	}

	public static class Builder {

		private final HttpTransport transport;
		private final JacksonFactory jsonFactory;
		private final HttpRequestInitializer httpRequestInitializer;
		private JsonHttpRequestInitializer jsonHttpRequestInitializer;

		public Builder(HttpTransport transport, JacksonFactory jsonFactory,
				HttpRequestInitializer httpRequestInitializer) {
			this.transport = transport;
			this.jsonFactory = jsonFactory;
			this.httpRequestInitializer = httpRequestInitializer;
		}

		public Builder setJsonHttpRequestInitializer(JsonHttpRequestInitializer jsonHttpRequestInitializer) {
			this.jsonHttpRequestInitializer = jsonHttpRequestInitializer;
			return this;
		}

		public Drive build() {
			return new Drive(transport, jsonHttpRequestInitializer, httpRequestInitializer, jsonFactory,
					DriveStore.rootUrl());
		}
	}
}
