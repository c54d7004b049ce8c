package com.brametix.config;

import java.io.File;

/**
 * The program's own folders. The data folder comes from the system property
 * {@code brametix.data} (default {@code ${user.home}/.brametix}) and is read when first needed,
 * so a test or a trial run can point it to a temporary folder before anything opens it.
 */
public class AppDirConfig {

	private static AppDirConfig instance;

	private File dataDir;

	private AppDirConfig() {
	}

	public static synchronized AppDirConfig getInstance() {
		if(instance == null) {
			instance = new AppDirConfig();
		}
		return instance;
	}

	/** The data folder, created when missing. */
	public synchronized String getDataDirPath() {
		// The path is fixed at the first call, so setting brametix.data later has no effect. A
		// relative path resolves against the working folder of that moment.
		if(dataDir == null) {
			String path = System.getProperty("brametix.data", System.getProperty("user.home") + File.separator + ".brametix");
			dataDir = new File(path).getAbsoluteFile();
		}
		// Runs on every call, so a folder removed while the program runs is made again.
		dataDir.mkdirs();
		return dataDir.getPath();
	}

	/** The folder the local web viewer serves files from (<data>/fileserver), created when missing. */
	public String getFileServerDirPath() {
		File dir = new File(getDataDirPath(), "fileserver");
		dir.mkdirs();
		return dir.getPath();
	}
}
