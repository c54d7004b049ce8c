package com.brametix.ui.theme;

import org.eclipse.swt.widgets.Display;

public final class ThemeUtil {

	private ThemeUtil() {
	}

	/** True when the desktop runs a dark theme, so parts pick dark backgrounds. */
	public static boolean isDarkTheme() {
		// Not cached here; each call asks SWT again.
		return Display.isSystemDarkTheme();
	}
}
