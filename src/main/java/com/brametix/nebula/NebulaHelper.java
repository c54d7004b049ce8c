package com.brametix.nebula;

import com.brametix.ui.AMColor;

import org.eclipse.nebula.widgets.chips.Chips;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public final class NebulaHelper {

	private NebulaHelper() {
	}

	/**
	 * A push chip in the given colour with light text, used as a link button (maker, series,
	 * category). The pushed state is a darker shade of the same colour.
	 */
	public static Chips createGeneralBtnChips(Composite parent, String text, Image image, Color color) {
		Chips chips = new Chips(parent, SWT.PUSH);
		chips.setChipsBackground(color);
		// Each channel scaled to four fifths with integer division, e.g. (100, 150, 200) gives
		// (80, 120, 160).
		chips.setPushedStateBackground(AMColor.getColor(color.getRed() * 4 / 5, color.getGreen() * 4 / 5, color.getBlue() * 4 / 5));
		chips.setForeground(AMColor.getColor(245, 245, 245));
		chips.setText(text);
		chips.setImage(image);
		return chips;
	}
}
