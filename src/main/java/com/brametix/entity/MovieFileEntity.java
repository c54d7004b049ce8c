package com.brametix.entity;

import com.brametix.util.Utils;

/**
 * A movie file. A movie known only from the database (no file) is virtual.
 */
public class MovieFileEntity extends MediaFileEntity {
	private static final long serialVersionUID = 1L;

	/** Director value that marks information the user synchronized by hand. */
	public static final String FORCE_SYNC = "FORCE_SYNC";

	public boolean isVirtual() {
		// A movie with no file path is virtual and has no file on disk.
		return Utils.isEmpty(getFilePath());
	}
}
