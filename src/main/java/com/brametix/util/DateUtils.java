package com.brametix.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Dates as stored by the program: "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {
	/**
	 * 24-hour clock in local time, with no zone or offset stored.
	 */
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public static String getCurrentDate() {
		return LocalDateTime.now().format(FORMAT);
	}
}
