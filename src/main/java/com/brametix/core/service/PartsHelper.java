package com.brametix.core.service;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;

public final class PartsHelper {
	/** Tag of a part whose content stays as it is when a new entity is selected. */
	public static final String FIXED_PART_TAG = "FixedPart";

	private PartsHelper() {
	}

	public static boolean isFixedPart(MPart part) {
		// Matched exactly, case included, against the part's tags.
		return part.getTags().contains(FIXED_PART_TAG);
	}
}
