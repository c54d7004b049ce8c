// Stand-in for the Nebula widget FormGroupStrategy, written for this project (called members only).
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Measures and paints the title bar of a {@link PGroup}, form style: image and bold text on a
 * light band with a line under it, and the toggle at the right end.
 */
public class FormGroupStrategy {
	private static final int PAD = 3;
	private final PGroup group;

	public FormGroupStrategy(PGroup group) {
		this.group = group;
	}

	int getTitleHeight() {
		GC gc = new GC(group);
		gc.setFont(group.getFont());
		int height = gc.getFontMetrics().getHeight();
		gc.dispose();
		Image image = group.getImage();
		return Math.max(height, image == null ? 0 : image.getBounds().height) + 2 * PAD + 1;
	}

	/** Room for the image, the text and the toggle. */
	int getTitleWidth() {
		GC gc = new GC(group);
		gc.setFont(group.getFont());
		int width = gc.textExtent(group.getText()).x;
		gc.dispose();
		Image image = group.getImage();
		return width + (image == null ? 0 : image.getBounds().width + PAD) + TwisteToggleRenderer.SIZE + 4 * PAD;
	}

	void paint(GC gc) {
		int width = group.getSize().x;
		int height = getTitleHeight();
		gc.setBackground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		gc.fillRectangle(0, 0, width, height - 1);
		gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawLine(0, height - 1, width, height - 1);
		int x = PAD;
		Image image = group.getImage();
		if (image != null) {
			Rectangle b = image.getBounds();
			gc.drawImage(image, x, (height - b.height) / 2);
			x += b.width + PAD;
		}
		gc.setFont(group.getFont());
		gc.setForeground(group.getForeground());
		gc.drawText(group.getText(), x, (height - gc.getFontMetrics().getHeight()) / 2, true);
		group.getToggleRenderer().paint(gc, width - TwisteToggleRenderer.SIZE - 2 * PAD, (height - TwisteToggleRenderer.SIZE) / 2, group.getExpanded());
	}
}
