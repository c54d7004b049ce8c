package com.brametix.entity;

/**
 * A series (label) of media, opened as its own list of files.
 */
public class SeriesEntity extends AMEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * The name is fixed; only the media type may be set later.
	 */
	private final String name;
	private String mediaType;

	public SeriesEntity(String name) {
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
