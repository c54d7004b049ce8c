package com.brametix.entity;

import java.io.File;

/**
 * An entity backed by a file or folder on disk, known by its path.
 */
public class FileTypeEntity extends AMEntity {
	private static final long serialVersionUID = 1L;

	private String filePath;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/** Name with its extension, "" without a path. */
	public String getFileFullName() {
		if(filePath == null) return "";
		return new File(filePath).getName();
	}

	/** Name without its extension. */
	public String getFileName() {
		String name = getFileFullName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Lower-case extension without the dot, "" when there is none. */
	public String getFileExt() {
		String name = getFileFullName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(dot + 1).toLowerCase() : "";
	}

	/** Path of the parent folder, "" when there is none. */
	public String getDirPath() {
		if(filePath == null) return "";
		String parent = new File(filePath).getParent();
		return parent == null ? "" : parent;
	}
}
