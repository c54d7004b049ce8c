// Stand-in for the Nebula widget DefaultGalleryGroupRenderer, written for this project (called members only).
package org.eclipse.nebula.widgets.gallery;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/** Lays out a group (a header row, then its children in a grid) and draws the header. */
public class DefaultGalleryGroupRenderer {
	int minMargin = 0;
	int itemWidth = 80;
	int itemHeight = 80;
	int maxImageWidth = 16;
	int maxImageHeight = 16;
	boolean autoMargin;
	boolean alwaysExpanded;

	public void setMinMargin(int minMargin) {
		this.minMargin = minMargin;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	/** Spreads the width left over by the columns evenly between them. */
	public void setAutoMargin(boolean autoMargin) {
		this.autoMargin = autoMargin;
	}

	public void setAlwaysExpanded(boolean alwaysExpanded) {
		this.alwaysExpanded = alwaysExpanded;
	}

	public void setMaxImageWidth(int maxImageWidth) {
		this.maxImageWidth = maxImageWidth;
	}

	public void setMaxImageHeight(int maxImageHeight) {
		this.maxImageHeight = maxImageHeight;
	}

	/** Sets the bounds of the group header at y and of its children; returns the y below the group. */
	int layout(GC gc, GalleryItem group, int y, int width) {
		gc.setFont(group.getFont());
		int header = Math.max(maxImageHeight, gc.getFontMetrics().getHeight()) + 6;
		group.bounds = new Rectangle(0, y, width, header);
		y += header;
		boolean shown = alwaysExpanded || group.isExpanded();
		int cols = Math.max(1, (width - minMargin) / (itemWidth + minMargin));
		int margin = autoMargin ? Math.max(minMargin, (width - cols * itemWidth) / (cols + 1)) : minMargin;
		int count = 0;
		for (GalleryItem item : group.children) {
			item.bounds = shown ? new Rectangle(margin + (count % cols) * (itemWidth + margin),
					y + minMargin + (count / cols) * (itemHeight + minMargin), itemWidth, itemHeight) : new Rectangle(0, 0, 0, 0);
			count++;
		}
		int rows = shown ? (count + cols - 1) / cols : 0;
		return y + (rows > 0 ? minMargin + rows * (itemHeight + minMargin) : 0);
	}

	/** Draws the header row: the group image scaled to the maximum image size, then the text. */
	void draw(GC gc, GalleryItem group, Rectangle r) {
		gc.setBackground(group.getBackground());
		gc.fillRectangle(r);
		int x = r.x + 4;
		Image image = group.getImage();
		if (image != null) {
			Rectangle ib = image.getBounds();
			double scale = Math.min((double) maxImageWidth / ib.width, (double) maxImageHeight / ib.height);
			int w = (int) (ib.width * scale);
			int h = (int) (ib.height * scale);
			gc.drawImage(image, 0, 0, ib.width, ib.height, x, r.y + (r.height - h) / 2, w, h);
			x += w + 4;
		}
		gc.setFont(group.getFont());
		gc.setForeground(group.getForeground());
		gc.drawText(group.getText(), x, r.y + (r.height - gc.getFontMetrics().getHeight()) / 2, true);
	}
}
