package com.brametix.entity;

import com.brametix.util.file.FileUtil;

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
		// Only the last path segment, with no disk access: "/a/b.zip" gives "b.zip".
		return new File(filePath).getName();
	}

	/** Name without its extension. */
	public String getFileName() {
		return FileUtil.getFileName(getFileFullName());
	}

	/** Lower-case extension without the dot, "" when there is none. */
	public String getFileExt() {
		return FileUtil.getFileExt(getFileFullName());
	}

	/** Path of the parent folder, "" when there is none. */
	public String getDirPath() {
		if(filePath == null) return "";
		// A bare name such as "b.zip" has no parent; the null from getParent becomes "".
		String parent = new File(filePath).getParent();
		return parent == null ? "" : parent;
	}
}
