package com.brametix.core.web;

/**
 * Values the local web pages read: the file path the long viewer shows.
 */
public class ParamContext {
	private static final ParamContext instance = new ParamContext();

	/**
	 * volatile: written on the UI thread and read on the server's dispatcher thread.
	 */
	private volatile String filePath;

	public static ParamContext getInstance() {
		return instance;
	}

	/** Folder, zip or image file shown by the viewer page; null when none. */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void clear() {
		filePath = null;
	}
}
