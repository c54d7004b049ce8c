package com.brametix.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.graphics.Color;

/**
 * Shared colours, one instance per RGB value. SWT colours made without a device hold no system
 * resource, so the cache never disposes them.
 */
public final class AMColor {
	private static final Map<Integer, Color> COLORS = new ConcurrentHashMap<>();

	/**
	 * These must stay below COLORS: static fields initialise in text order, and getColor needs the
	 * map to exist.
	 */
	public static final Color COLOR_BLUE = getColor(0, 0, 255);
	public static final Color COLOR_DARK_MAGENTA = getColor(128, 0, 128);

	private AMColor() {
	}

	public static Color getColor(int r, int g, int b) {
		// The key packs the components into one int, e.g. (3, 120, 213) gives 0x0378D5.
		return COLORS.computeIfAbsent((r << 16) | (g << 8) | b, key -> new Color(r, g, b));
	}
}
