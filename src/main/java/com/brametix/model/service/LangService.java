package com.brametix.model.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Korean names of categories, from the bundled category_ko.properties (UTF-8).
 */
public class LangService {
	private static LangService instance;

	private final Properties korNames = new Properties();

	private LangService() {
		// The resource is looked up in this class's package.
		try (InputStream in = LangService.class.getResourceAsStream("category_ko.properties");
				Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			// Loaded through a UTF-8 Reader; the InputStream form of load would read ISO-8859-1
			// and garble Korean text.
			korNames.load(reader);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Synchronized so two threads cannot both load the file.
	 */
	public static synchronized LangService getInstance() {
		if(instance == null) {
			instance = new LangService();
		}
		return instance;
	}

	/** The Korean name of the category, or the name itself when none is known. */
	public String getCategoryKorName(String name) {
		return korNames.getProperty(name, name);
	}
}
