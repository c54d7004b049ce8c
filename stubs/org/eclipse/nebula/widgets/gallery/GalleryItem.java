// Stand-in for the Nebula widget GalleryItem, written for this project (called members only).
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

/**
 * An item of a {@link Gallery}: made on the gallery it is a group, made on a group it is one
 * cell of that group's grid.
 */
public class GalleryItem extends Item {
	private final Gallery gallery;
	/** The group of a child item; null for a group. */
	final GalleryItem parentItem;
	final List<GalleryItem> children = new ArrayList<>();
	/** Set by the group renderer, in content coordinates (empty while hidden). */
	Rectangle bounds = new Rectangle(0, 0, 0, 0);
	private Color background;
	private Color foreground;
	private Font font;
	private boolean expanded;

	public GalleryItem(Gallery parent, int style) {
		super(parent, style);
		gallery = parent;
		parentItem = null;
		parent.items.add(this);
		parent.changed();
	}

	public GalleryItem(GalleryItem parent, int style) {
		super(parent, style);
		gallery = parent.gallery;
		parentItem = parent;
		parent.children.add(this);
		gallery.changed();
	}

	@Override
	protected void checkSubclass() {
		// Subclassing Item is intended here.
	}

	public Gallery getParent() {
		return gallery;
	}

	/** The children of a group; empty for a child item. */
	public GalleryItem[] getItems() {
		return children.toArray(new GalleryItem[0]);
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		gallery.redraw();
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		gallery.redraw();
	}

	public Color getBackground() {
		return background != null ? background : gallery.getBackground();
	}

	public void setBackground(Color color) {
		background = color;
		gallery.redraw();
	}

	public Color getForeground() {
		return foreground != null ? foreground : gallery.getForeground();
	}

	public void setForeground(Color color) {
		foreground = color;
		gallery.redraw();
	}

	public Font getFont() {
		return font != null ? font : gallery.getFont();
	}

	public void setFont(Font font) {
		this.font = font;
		gallery.changed();
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		gallery.changed();
	}

	/** Disposes the children, leaves the parent and the selection, then fires the dispose listeners. */
	@Override
	public void dispose() {
		if (isDisposed()) return;
		for (GalleryItem child : getItems()) child.dispose();
		if (parentItem != null) {
			parentItem.children.remove(this);
		} else {
			gallery.items.remove(this);
		}
		gallery.itemDisposed(this);
		super.dispose();
	}
}
