package com.brametix.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Shows one image at a chosen scale: fitted to the canvas, original size, or zoomed in and out.
 * An image larger than the canvas is scrolled with the scroll bars the style asks for
 * (SWT.H_SCROLL / SWT.V_SCROLL); along an axis without a bar, and whenever it is smaller, the
 * image is centred.
 */
public class SWTImageCanvas extends Canvas {
	private static final double ZOOM_RATE = 1.25;

	private Image image;
	private double scale = 1;
	/** Fit mode follows the canvas size, so a fitted image is fitted again on every resize. */
	private boolean fit = false;

	public SWTImageCanvas(Composite parent, int style) {
		// Double buffering keeps the full background fill before drawImage from flickering.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addPaintListener(e -> paint(e.gc));
		addListener(SWT.Resize, e -> {
			if (fit) {
				fitCanvas();
			} else {
				updateScrollBars();
			}
		});
		// The wheel belongs to the owner (it pages or zooms), so it does not also move the bars.
		addListener(SWT.MouseVerticalWheel, e -> e.doit = false);
		// A bar exists only when the style asked for it; otherwise this is null.
		for (ScrollBar bar : new ScrollBar[] { getHorizontalBar(), getVerticalBar() }) {
			if (bar != null) {
				bar.addListener(SWT.Selection, e -> redraw());
			}
		}
		// The canvas owns its image copy, so it is freed with the widget.
		addDisposeListener(e -> {
			if (image != null) {
				image.dispose();
			}
		});
	}

	/** Replaces the shown image (the canvas keeps its own copy); the scale is kept. */
	public void setImageData(ImageData data) {
		// The old copy is freed first; the caller's ImageData is not kept.
		if (image != null) {
			image.dispose();
		}
		image = data == null ? null : new Image(getDisplay(), data);
		if (fit) {
			fitCanvas();
		} else {
			updateScrollBars();
		}
	}

	/** Scales the whole image into the canvas, keeping its aspect ratio. */
	public void fitCanvas() {
		fit = true;
		Rectangle area = getClientArea();
		// With no image or a zero-sized area, before the first layout, the old scale is kept and
		// nothing is divided by zero. An 800 x 600 area and a 1600 x 900 image give min(0.5, 0.67)
		// = 0.5.
		if (image != null && area.width > 0 && area.height > 0) {
			Rectangle bounds = image.getBounds();
			scale = Math.min((double) area.width / bounds.width, (double) area.height / bounds.height);
		}
		setScale(scale, 0, 0);
	}

	/** Shows the image at its own size, from its top-left corner. */
	public void showOriginal() {
		fit = false;
		setScale(1, 0, 0);
	}

	public void zoomIn() {
		zoom(ZOOM_RATE);
	}

	public void zoomOut() {
		zoom(1 / ZOOM_RATE);
	}

	/** Changes the scale keeping the image point at the middle of the view in the middle. */
	private void zoom(double rate) {
		fit = false;
		Rectangle area = getClientArea();
		Rectangle size = scaledSize();
		// The view's middle in image pixels: its distance from the image's left edge, divided by
		// the scale.
		double centerX = (area.width / 2.0 - offset(getHorizontalBar(), size.width, area.width)) / scale;
		double centerY = (area.height / 2.0 - offset(getVerticalBar(), size.height, area.height)) / scale;
		double newScale = scale * rate;
		// The new selection puts that point back in the middle: scale 1 to 1.25, width 800, centre
		// 500 gives 500 * 1.25 - 400 = 225.
		setScale(newScale, (int) (centerX * newScale - area.width / 2.0), (int) (centerY * newScale - area.height / 2.0));
	}

	private void setScale(double newScale, int scrollX, int scrollY) {
		scale = newScale;
		// The bars get their new range before their selection is set, so the selection is not
		// clamped to the old range.
		updateScrollBars();
		ScrollBar hBar = getHorizontalBar();
		if (hBar != null) {
			hBar.setSelection(scrollX);
		}
		ScrollBar vBar = getVerticalBar();
		if (vBar != null) {
			vBar.setSelection(scrollY);
		}
		redraw();
	}

	/** Sets each bar's range to the scaled image size and its thumb to the visible part. */
	private void updateScrollBars() {
		Rectangle area = getClientArea();
		Rectangle size = scaledSize();
		updateScrollBar(getHorizontalBar(), size.width, area.width);
		updateScrollBar(getVerticalBar(), size.height, area.height);
		redraw();
	}

	private static void updateScrollBar(ScrollBar bar, int contentSize, int viewSize) {
		if (bar == null) {
			return;
		}
		// View at least 1 and range at least the view, so the thumb never outgrows the range, even
		// before layout.
		int view = Math.max(1, viewSize);
		int max = Math.max(contentSize, view);
		// Keeps the old position within range: content 1000, view 400 and selection 700 become
		// 600.
		bar.setValues(Math.min(bar.getSelection(), max - view), 0, max, view, Math.max(1, view / 10), view);
		// The bar is disabled when the whole image fits.
		bar.setEnabled(contentSize > view);
	}

	private Rectangle scaledSize() {
		if (image == null) {
			return new Rectangle(0, 0, 0, 0);
		}
		Rectangle bounds = image.getBounds();
		// Rounded to the nearest pixel: 333 at 0.5 gives 167.
		return new Rectangle(0, 0, (int) Math.round(bounds.width * scale), (int) Math.round(bounds.height * scale));
	}

	private void paint(GC gc) {
		Rectangle area = getClientArea();
		gc.setBackground(getBackground());
		gc.fillRectangle(area);
		if (image == null) {
			return;
		}
		Rectangle bounds = image.getBounds();
		Rectangle size = scaledSize();
		int x = offset(getHorizontalBar(), size.width, area.width);
		int y = offset(getVerticalBar(), size.height, area.height);
		gc.setInterpolation(SWT.HIGH);
		gc.drawImage(image, 0, 0, bounds.width, bounds.height, x, y, size.width, size.height);
	}

	/** Where the image starts along one axis: centred when it fits or cannot scroll. */
	private static int offset(ScrollBar bar, int contentSize, int viewSize) {
		if (bar == null || contentSize <= viewSize) {
			// Centred: view 800, content 600 gives 100; with no bar a larger image gets a negative
			// offset, e.g. -100 for 1000, so both edges are cut equally.
			return (viewSize - contentSize) / 2;
		}
		// The bar's position moves the image left or up by that many pixels.
		return -bar.getSelection();
	}
}
