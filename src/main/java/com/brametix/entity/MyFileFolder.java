package com.brametix.entity;

import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.MediaType;

import java.io.File;

/**
 * A folder of the user's files opened for one media type; subOpen also takes in every folder below.
 */
public class MyFileFolder extends AMEntity {
	private static final long serialVersionUID = 1L;

	private String path;
	private String type;
	private boolean subOpen;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** MediaType name. */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public MediaType getMediaType() {
		// Throws IllegalArgumentException for a name that is not a MediaType, and
		// NullPointerException without a type.
		return MediaType.valueOf(type);
	}

	/** Offline when the path is not a reachable folder (e.g. an unplugged drive). */
	public DriveStatus getDriveStatus() {
		// Checked on each call, so a drive plugged back in reads Online without reloading.
		if(path != null && new File(path).isDirectory()) {
			return DriveStatus.Online;
		}
		return DriveStatus.Offline;
	}

	public boolean isSubOpen() {
		return subOpen;
	}

	public void setSubOpen(boolean subOpen) {
		this.subOpen = subOpen;
	}

	/** Last part of the path; the path itself for a root folder. */
	public String getFolderName() {
		String name = new File(path).getName();
		// new File("/").getName() is empty, so a root shows as its whole path.
		return name.isEmpty() ? path : name;
	}
}
