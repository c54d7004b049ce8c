// Stand-in for the Nebula widget DefaultGalleryItemRenderer, written for this project (called members only).
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws one gallery cell: the image scaled to fit (aspect kept), the overlay images stored under
 * the overlay data keys in its corners, and the text below.
 */
public class DefaultGalleryItemRenderer {
	static final String OVERLAY_BOTTOM_LEFT = "org.eclipse.nebula.widget.gallery.bottomLeftOverlay";
	static final String OVERLAY_BOTTOM_RIGHT = "org.eclipse.nebula.widget.gallery.bottomRightOverlay";
	static final String OVERLAY_TOP_RIGHT = "org.eclipse.nebula.widget.gallery.topRightOverlay";

	void draw(GC gc, GalleryItem item, Rectangle r, boolean selected) {
		Gallery gallery = item.getParent();
		gc.setFont(gallery.getFont());
		int textHeight = gc.getFontMetrics().getHeight();
		if (selected) {
			gc.setBackground(gallery.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillRoundRectangle(r.x, r.y, r.width, r.height, 10, 10);
		}
		Image image = item.getImage();
		if (image != null) {
			Rectangle area = new Rectangle(r.x + 3, r.y + 3, r.width - 6, r.height - textHeight - 8);
			Rectangle ib = image.getBounds();
			double scale = Math.min((double) area.width / ib.width, (double) area.height / ib.height);
			int w = (int) (ib.width * scale);
			int h = (int) (ib.height * scale);
			int x = area.x + (area.width - w) / 2;
			int y = area.y + (area.height - h) / 2;
			gc.drawImage(image, 0, 0, ib.width, ib.height, x, y, w, h);
			drawOverlay(gc, (Image[]) item.getData(OVERLAY_BOTTOM_LEFT), x, y + h, false, true);
			drawOverlay(gc, (Image[]) item.getData(OVERLAY_BOTTOM_RIGHT), x + w, y + h, true, true);
			drawOverlay(gc, (Image[]) item.getData(OVERLAY_TOP_RIGHT), x + w, y, true, false);
		}
		String text = shorten(gc, item.getText(), r.width - 6);
		gc.setForeground(selected ? gallery.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : gallery.getForeground());
		gc.drawText(text, r.x + (r.width - gc.textExtent(text).x) / 2, r.y + r.height - textHeight - 3, true);
	}

	/** Draws the images side by side from the corner at (x, y), towards the inside of the image. */
	private static void drawOverlay(GC gc, Image[] images, int x, int y, boolean fromRight, boolean fromBottom) {
		if (images == null) return;
		if (fromRight) {
			for (Image image : images) {
				if (image != null) x -= image.getBounds().width;
			}
		}
		for (Image image : images) {
			if (image == null) continue;
			Rectangle b = image.getBounds();
			gc.drawImage(image, x, fromBottom ? y - b.height : y);
			x += b.width;
		}
	}

	/** The text cut to fit the width, with an ellipsis when cut. */
	private static String shorten(GC gc, String text, int width) {
		if (gc.textExtent(text).x <= width) return text;
		int end = text.length();
		while (end > 0 && gc.textExtent(text.substring(0, end) + "…").x > width) end--;
		return text.substring(0, end) + "…";
	}
}
