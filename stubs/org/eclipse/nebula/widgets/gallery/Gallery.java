// Stand-in for the Nebula widget Gallery, written for this project (called members only).
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A vertically scrolling, custom-drawn grid: top-level items are groups drawn as header rows,
 * their children are laid out below them by the group renderer and drawn by the item renderer.
 */
public class Gallery extends Canvas {
	final List<GalleryItem> items = new ArrayList<>();
	private final List<GalleryItem> selection = new ArrayList<>();
	private DefaultGalleryGroupRenderer groupRenderer = new DefaultGalleryGroupRenderer();
	private DefaultGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();
	/** The start of Shift ranges. */
	private GalleryItem anchor;
	/** The item last clicked or moved to. */
	private GalleryItem lead;
	private boolean layoutDirty = true;
	private boolean lowQualityOnUserAction;
	private int higherQualityDelay = 500;
	private boolean userAction;
	private final Runnable higherQuality = () -> {
		userAction = false;
		if (!isDisposed()) redraw();
	};

	public Gallery(Composite parent, int style) {
		// This stub lays items out and scrolls only vertically, whatever the style. Nebula's
		// Gallery also supports a horizontal layout with SWT.H.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		// Registered here so selection is updated before any caller's mouse or key listener runs.
		addListener(SWT.MouseDown, this::mouseDown);
		addListener(SWT.KeyDown, this::keyDown);
		addListener(SWT.Paint, this::paint);
		addListener(SWT.Resize, e -> changed());
		addListener(SWT.MouseVerticalWheel, e -> {
			e.doit = false;
			scrollTo(getVerticalBar().getSelection() - e.count * 20);
		});
		getVerticalBar().addListener(SWT.Selection, e -> scrolled());
		addListener(SWT.Dispose, e -> {
			for (GalleryItem item : getItems()) item.dispose();
		});
	}

	public void setGroupRenderer(DefaultGalleryGroupRenderer renderer) {
		groupRenderer = renderer;
		changed();
	}

	public void setItemRenderer(DefaultGalleryItemRenderer renderer) {
		itemRenderer = renderer;
		redraw();
	}

	/** While scrolling, images are drawn with fast interpolation until the delay has passed. */
	public void setLowQualityOnUserAction(boolean lowQuality) {
		lowQualityOnUserAction = lowQuality;
	}

	public void setHigherQualityDelay(int delay) {
		higherQualityDelay = delay;
	}

	/** The top-level (group) items. */
	public GalleryItem[] getItems() {
		return items.toArray(new GalleryItem[0]);
	}

	public GalleryItem getItem(int index) {
		return items.get(index);
	}

	public GalleryItem[] getSelection() {
		return selection.toArray(new GalleryItem[0]);
	}

	public int getSelectionCount() {
		return selection.size();
	}

	public void setSelection(GalleryItem[] newSelection) {
		selection.clear();
		for (GalleryItem item : newSelection) selection.add(item);
		anchor = lead = newSelection.length > 0 ? newSelection[0] : null;
		redraw();
	}

	/** Called when items are added, removed or resized; the layout is redone before the next use. */
	void changed() {
		layoutDirty = true;
		redraw();
	}

	void itemDisposed(GalleryItem item) {
		selection.remove(item);
		if (anchor == item) anchor = null;
		if (lead == item) lead = null;
		changed();
	}

	/** Places every item in content coordinates and sizes the scroll bar to the content height. */
	private void validate() {
		if (!layoutDirty) return;
		layoutDirty = false;
		Rectangle area = getClientArea();
		GC gc = new GC(this);
		int y = 0;
		for (GalleryItem group : items) y = groupRenderer.layout(gc, group, y, area.width);
		gc.dispose();
		ScrollBar bar = getVerticalBar();
		int page = Math.max(1, area.height);
		bar.setValues(Math.min(bar.getSelection(), Math.max(0, y - page)), 0, Math.max(y, page), page, 20, page);
	}

	private void paint(Event e) {
		validate();
		GC gc = e.gc;
		gc.setBackground(getBackground());
		gc.fillRectangle(e.x, e.y, e.width, e.height);
		gc.setAntialias(SWT.ON);
		gc.setInterpolation(userAction ? SWT.LOW : SWT.HIGH);
		int top = getVerticalBar().getSelection();
		Rectangle clip = new Rectangle(e.x, e.y + top, e.width, e.height);
		for (GalleryItem group : items) {
			if (group.bounds.intersects(clip)) groupRenderer.draw(gc, group, moved(group.bounds, -top));
			for (GalleryItem item : group.children) {
				if (item.bounds.intersects(clip)) itemRenderer.draw(gc, item, moved(item.bounds, -top), selection.contains(item));
			}
		}
	}

	private static Rectangle moved(Rectangle r, int dy) {
		return new Rectangle(r.x, r.y + dy, r.width, r.height);
	}

	/** The group (header) or child item at a point of the visible area, or null. */
	private GalleryItem itemAt(int x, int y) {
		validate();
		y += getVerticalBar().getSelection();
		for (GalleryItem group : items) {
			if (group.bounds.contains(x, y)) return group;
			for (GalleryItem item : group.children) {
				if (item.bounds.contains(x, y)) return item;
			}
		}
		return null;
	}

	/** The shown child items in display order. */
	private List<GalleryItem> shownItems() {
		validate();
		List<GalleryItem> list = new ArrayList<>();
		for (GalleryItem group : items) {
			for (GalleryItem item : group.children) {
				if (item.bounds.width > 0) list.add(item);
			}
		}
		return list;
	}

	private void mouseDown(Event e) {
		setFocus();
		GalleryItem item = itemAt(e.x, e.y);
		if (e.button == 3) {
			// The context menu acts on the item under the mouse.
			if (item != null && item.parentItem != null && !selection.contains(item)) select(item, 0);
			return;
		}
		if (e.button != 1) return;
		if (item == null || item.parentItem == null) {
			if (item != null && !groupRenderer.alwaysExpanded) item.setExpanded(!item.isExpanded());
			selection.clear();
			anchor = lead = null;
			redraw();
			return;
		}
		select(item, e.stateMask);
	}

	/** Plain: only the item; Ctrl: toggles it; Shift: the range from the anchor in display order. */
	private void select(GalleryItem item, int stateMask) {
		boolean multi = (getStyle() & SWT.MULTI) != 0;
		if (multi && (stateMask & SWT.SHIFT) != 0 && anchor != null) {
			List<GalleryItem> order = shownItems();
			int a = Math.max(0, order.indexOf(anchor));
			int b = order.indexOf(item);
			if ((stateMask & SWT.MOD1) == 0) selection.clear();
			for (int i = Math.min(a, b); i <= Math.max(a, b); i++) {
				if (!selection.contains(order.get(i))) selection.add(order.get(i));
			}
		} else if (multi && (stateMask & SWT.MOD1) != 0) {
			if (!selection.remove(item)) selection.add(item);
			anchor = item;
		} else {
			selection.clear();
			selection.add(item);
			anchor = item;
		}
		// No SWT.Selection event is sent when the selection changes here, unlike Nebula's Gallery,
		// which notifies its selection listeners.
		lead = item;
		showItem(item);
		redraw();
	}

	private void keyDown(Event e) {
		if (e.keyCode != SWT.ARROW_LEFT && e.keyCode != SWT.ARROW_RIGHT && e.keyCode != SWT.ARROW_UP && e.keyCode != SWT.ARROW_DOWN) return;
		List<GalleryItem> order = shownItems();
		if (order.isEmpty()) return;
		int i = order.indexOf(lead);
		GalleryItem next;
		if (i < 0) {
			next = order.get(0);
		} else if (e.keyCode == SWT.ARROW_LEFT) {
			next = order.get(Math.max(0, i - 1));
		} else if (e.keyCode == SWT.ARROW_RIGHT) {
			next = order.get(Math.min(order.size() - 1, i + 1));
		} else {
			next = nextRow(order, lead, e.keyCode == SWT.ARROW_DOWN ? 1 : -1);
		}
		select(next, e.stateMask & SWT.SHIFT);
	}

	/** The item in the nearest row above (dir -1) or below (dir 1), closest in x. */
	private static GalleryItem nextRow(List<GalleryItem> order, GalleryItem from, int dir) {
		GalleryItem best = from;
		int bestDy = Integer.MAX_VALUE;
		int bestDx = 0;
		for (GalleryItem item : order) {
			int dy = (item.bounds.y - from.bounds.y) * dir;
			int dx = Math.abs(item.bounds.x - from.bounds.x);
			if (dy > 0 && (dy < bestDy || dy == bestDy && dx < bestDx)) {
				best = item;
				bestDy = dy;
				bestDx = dx;
			}
		}
		return best;
	}

	/** Scrolls so that the item is fully visible. */
	private void showItem(GalleryItem item) {
		int top = getVerticalBar().getSelection();
		int height = getClientArea().height;
		if (item.bounds.y < top) {
			scrollTo(item.bounds.y);
		} else if (item.bounds.y + item.bounds.height > top + height) {
			scrollTo(item.bounds.y + item.bounds.height - height);
		}
	}

	private void scrollTo(int y) {
		getVerticalBar().setSelection(y);
		scrolled();
	}

	private void scrolled() {
		if (lowQualityOnUserAction) {
			userAction = true;
			getDisplay().timerExec(higherQualityDelay, higherQuality);
		}
		redraw();
	}
}
