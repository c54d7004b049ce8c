package com.brametix.model.sort.type;

/**
 * Orders of the media lists, with their Korean display text.
 */
public enum SortType {
	FileName("파일명"), FileSize("파일 크기");

	private final String display;

	SortType(String display) {
		this.display = display;
	}

	/**
	 * Only a label for the user; code compares the constants, not this text.
	 */
	public String getDisplay() {
		return display;
	}
}
