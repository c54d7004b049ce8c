package com.brametix.util;

import java.util.regex.Pattern;

/**
 * Checks of text against patterns.
 */
public class PatternUtil {
	private static final Pattern DIGITS = Pattern.compile("[0-9]*");

	/**
	 * True when the text holds digits only. An empty text passes, so a field being typed into
	 * from empty is not rejected.
	 */
	public static boolean isNum(String str) {
		// Null gives false; matches() needs the whole text to be ASCII digits 0-9.
		return str != null && DIGITS.matcher(str).matches();
	}
}
