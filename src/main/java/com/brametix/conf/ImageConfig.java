package com.brametix.conf;

import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.ImageViewerType;
import com.brametix.model.type.LanguageType;

/**
 * Settings of the image views, kept by {@link ConfigManager} in the data folder's
 * brametix.properties. The initial values are the defaults.
 */
public class ImageConfig {

	/** Order of the gallery items. */
	public SortType mediaSortType = SortType.FileName;

	/** Viewer that opens an image or an archive. */
	public ImageViewerType imageViewerType = ImageViewerType.Gallery;

	/** Gallery items per page. */
	public int pageSize = 100;

	/** Language the category names are shown in. */
	public LanguageType categoryLang = LanguageType.Korean;
}
