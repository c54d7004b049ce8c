package com.brametix.util;

/**
 * Small text helpers.
 */
public class Utils {

	/** True for null, "" or text of blanks only. */
	public static boolean isEmpty(String str) {
		// trim only strips characters up to U+0020, so other Unicode spaces count as content.
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
