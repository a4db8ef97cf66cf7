/*
 * Holds one stored template row as plain fields, filled by the database helper through the
 * setters. _id is boxed, so get_id gives null for an unsaved template, and set_id takes a
 * primitive that is boxed on store.
 */
package hqt.apps.message.templates.free.model;

import java.util.Date;

/**
 * One row of the templates table: a text template or, with isFolder 1, a folder. parentFolder is
 * the id of the folder that holds it, -1 at the root.
 */
public class Template {

	/**
	 * Null until the template is saved.
	 */
	private Long _id;
	private String text;
	private Date createdAt;
	private Date modified;
	private int isFolder;
	private long parentFolder;
	private String description;

	/**
	 * Leaves every field at its default: isFolder 0, parentFolder 0 and text null.
	 */
	public Template() {
	}

	/**
	 * parentFolder stays 0 here until setParentFolder is called, so callers placing an item at the
	 * root must set it.
	 */
	public Template(String text, int isFolder) {
		this.text = text;
		this.isFolder = isFolder;
	}

	public Long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public int getIsFolder() {
		return isFolder;
	}

	public void setIsFolder(int isFolder) {
		this.isFolder = isFolder;
	}

	public long getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(long parentFolder) {
		this.parentFolder = parentFolder;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
