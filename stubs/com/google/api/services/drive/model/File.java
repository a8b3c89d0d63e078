/*
 * A small replacement for the Drive v2 model class com.google.api.services.drive.model.File (the
 * Drive service classes of that era are not served): the JSON metadata of one stored file.
 */
package com.google.api.services.drive.model;

/**
 * Holds only six of the Drive v2 file fields as plain fields, without the JSON key mapping or the
 * GenericJson base of the library class.
 */
public final class File {

	private String id;
	private String title;
	private String mimeType;
	private String downloadUrl;
	private String headRevisionId;
	private Labels labels;

	public String getId() {
		return id;
	}

	public File setId(String id) {
		this.id = id;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public File setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getMimeType() {
		return mimeType;
	}

	public File setMimeType(String mimeType) {
		this.mimeType = mimeType;
		return this;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public File setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
		return this;
	}

	public String getHeadRevisionId() {
		return headRevisionId;
	}

	public File setHeadRevisionId(String headRevisionId) {
		this.headRevisionId = headRevisionId;
		return this;
	}

	public Labels getLabels() {
		return labels;
	}

	public File setLabels(Labels labels) {
		this.labels = labels;
		return this;
	}

	public static final class Labels {

		private Boolean trashed;

		public Boolean getTrashed() {
			return trashed;
		}

		public Labels setTrashed(Boolean trashed) {
			this.trashed = trashed;
			return this;
		}
	}
}
