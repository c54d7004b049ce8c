/*
 * Holds the image settings in one ImageConfig that is filled once from the properties file in the
 * data folder and written back on request. The single instance is built lazily under the class
 * lock. Its constructor reads the file when one exists and then replaces each default with the
 * stored value. Callers change settings by setting the fields of the returned ImageConfig and then
 * call saveBrametixConfig, which writes all four keys.
 */
package com.brametix.conf;

import com.brametix.config.AppDirConfig;
import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.ImageViewerType;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.MediaType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Program settings, loaded once from <data>/brametix.properties and written back by
 * {@link #saveBrametixConfig()}.
 */
public class ConfigManager {

	private static final String FILE_NAME = "brametix.properties";

	private static ConfigManager instance;

	private final ImageConfig imageConfig = new ImageConfig();

	private ConfigManager() {
		Properties props = new Properties();
		File file = getConfigFile();
		if(file.exists()) {
			try(InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch(IOException e) {
				// The error leaves the constructor, so instance() stores nothing and the next call
				// reads the file again.
				throw new UncheckedIOException(e);
			}
		}
		// A missing key keeps the default of ImageConfig.
		imageConfig.mediaSortType = SortType.valueOf(props.getProperty("image.mediaSortType", imageConfig.mediaSortType.name()));
		// A stored text that is not a constant name of the enum makes valueOf throw
		// IllegalArgumentException, and construction fails.
		imageConfig.imageViewerType = ImageViewerType.valueOf(props.getProperty("image.imageViewerType", imageConfig.imageViewerType.name()));
		// Text that is not a number, such as "abc", throws NumberFormatException; there is no
		// range check, so "0" or "-5" is kept as it is.
		imageConfig.pageSize = Integer.parseInt(props.getProperty("image.pageSize", String.valueOf(imageConfig.pageSize)));
		imageConfig.categoryLang = LanguageType.valueOf(props.getProperty("image.categoryLang", imageConfig.categoryLang.name()));
	}

	/**
	 * Synchronized, so two first calls at the same time still build one instance and read the file
	 * once.
	 */
	public static synchronized ConfigManager instance() {
		if(instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/**
	 * This is the shared object, so a field set by one caller is seen by all callers and is what
	 * saveBrametixConfig writes.
	 */
	public ImageConfig imageConfig() {
		return imageConfig;
	}

	/** Writes the current settings to the properties file. */
	public synchronized void saveBrametixConfig() {
		Properties props = new Properties();
		props.setProperty("image.mediaSortType", imageConfig.mediaSortType.name());
		props.setProperty("image.imageViewerType", imageConfig.imageViewerType.name());
		props.setProperty("image.pageSize", String.valueOf(imageConfig.pageSize));
		props.setProperty("image.categoryLang", imageConfig.categoryLang.name());
		// FileOutputStream truncates the file, so any key other than these four is lost.
		try(OutputStream out = new FileOutputStream(getConfigFile())) {
			props.store(out, "Brametix settings");
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The media type this plug-in shows: it is the image library. */
	public MediaType getMediaType() {
		return MediaType.Image;
	}

	private File getConfigFile() {
		// Resolved on each call; getDataDirPath also creates the data folder when it is missing.
		return new File(AppDirConfig.getInstance().getDataDirPath(), FILE_NAME);
	}
}
