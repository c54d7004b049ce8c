package com.brametix.model.type;

/**
 * Kinds of media the program manages.
 */
public enum MediaType {
	/**
	 * Three separate constants; the enum itself places none of them under another.
	 */
	Image, AdultImage, Adult
}
