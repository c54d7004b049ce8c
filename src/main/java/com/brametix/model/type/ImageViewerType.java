package com.brametix.model.type;

/**
 * Viewer for folders and archives: the long gallery (web) viewer or the basic slide viewer.
 */
public enum ImageViewerType {
	/**
	 * Declaration order sets ordinal(): Gallery is 0 and Basic is 1.
	 */
	Gallery, Basic
}
