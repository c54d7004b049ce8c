package com.brametix.resource.fonts;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Fonts shared by the parts. They live in JFace's font registry, which makes each font once and
 * disposes it with the display.
 */
public final class AMFonts {
	private static final String SMALL_FONT = "com.brametix.font.small";

	private AMFonts() {
	}

	/** The default font one point smaller, in bold; used for group titles. */
	public static Font getSmallBoldFont() {
		FontRegistry registry = JFaceResources.getFontRegistry();
		// Registered only once; later calls reuse the first font data.
		if (!registry.hasValueFor(SMALL_FONT)) {
			FontData[] fontData = JFaceResources.getDefaultFont().getFontData();
			for (FontData data : fontData) {
				// Never below 1 point, so a 1-point default does not become 0; 9 gives 8.
				data.setHeight(Math.max(1, data.getHeight() - 1));
			}
			registry.put(SMALL_FONT, fontData);
		}
		// The registry makes and keeps the bold variant, so callers must not dispose it.
		return registry.getBold(SMALL_FONT);
	}
}
