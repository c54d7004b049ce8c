package com.brametix.entity;

/**
 * A maker (studio, writer) of media, opened as its own list of files.
 */
public class StudioEntity extends AMEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Matched exactly against an image file's MAKER when its files are listed.
	 */
	private final String name;
	private String mediaType;

	public StudioEntity(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
}
