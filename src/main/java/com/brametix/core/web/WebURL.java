package com.brametix.core.web;

/**
 * Addresses on the program's own local web server, which is started on first use.
 */
public class WebURL {

	/**
	 * Full URL of a path (starting with "/") on the local server, e.g. "/contents/manga/1/a.jpg".
	 */
	public static String getLocalUrl(String path) {
		// The first call starts the server and throws IllegalStateException when it cannot start.
		return "http://127.0.0.1:" + LocalWebServer.getPort() + path;
	}
}
