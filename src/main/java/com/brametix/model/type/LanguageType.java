package com.brametix.model.type;

/**
 * Languages for category names, with their ISO 639-1 codes.
 */
public enum LanguageType {
	Korean("ko"), English("en");

	/**
	 * Two-letter lower-case code, e.g. "ko" for Korean.
	 */
	private final String code;

	LanguageType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
