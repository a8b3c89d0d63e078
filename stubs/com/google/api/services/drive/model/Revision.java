/*
 * A small replacement for the Drive v2 model class com.google.api.services.drive.model.Revision (not
 * served): one version of a stored file.
 */
package com.google.api.services.drive.model;

public final class Revision {

	private String id;

	public String getId() {
		return id;
	}

	public Revision setId(String id) {
		this.id = id;
		return this;
	}
}
