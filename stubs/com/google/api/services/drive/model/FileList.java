/*
 * A small replacement for the Drive v2 model class com.google.api.services.drive.model.FileList (not
 * served): the files a list request found.
 */
package com.google.api.services.drive.model;

import java.util.List;

public final class FileList {

	private List<File> items;

	public List<File> getItems() {
		return items;
	}

	public FileList setItems(List<File> items) {
		this.items = items;
		return this;
	}
}
