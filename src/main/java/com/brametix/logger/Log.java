package com.brametix.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Messages of background work (skipped files, failed steps) go to the application log. */
public final class Log {
	/**
	 * One logger for all messages, so they appear under Log's name, not the caller's.
	 */
	private static final Logger logger = LoggerFactory.getLogger(Log.class);

	private Log() {
	}

	public static void sendError(String msg) {
		logger.error(msg);
	}

	public static void sendInfo(String msg) {
		logger.info(msg);
	}
}
