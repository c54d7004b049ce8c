// Stand-in for the Nebula widget StarRating, written for this project (called members only).
package org.eclipse.nebula.widgets.opal.starrating;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A row of stars, the first current number of them filled. A click on star n sets n and sends
 * SWT.Selection.
 */
public class StarRating extends Canvas {
	public enum SIZE {
		SMALL(16), BIG(32);

		final int pixels;

		SIZE(int pixels) {
			this.pixels = pixels;
		}
	}

	private static final int GAP = 2;
	private SIZE sizeOfStars = SIZE.SMALL;
	private int maxNumberOfStars = 5;
	private int currentNumberOfStars;

	public StarRating(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseUp, e -> {
			int n = e.x / (sizeOfStars.pixels + GAP) + 1;
			if (e.button != 1 || e.x < 0 || n > maxNumberOfStars) return;
			setCurrentNumberOfStars(n);
			notifyListeners(SWT.Selection, new Event());
		});
	}

	public void setSizeOfStars(SIZE size) {
		sizeOfStars = size;
		redraw();
	}

	public void setMaxNumberOfStars(int max) {
		maxNumberOfStars = max;
		redraw();
	}

	public int getCurrentNumberOfStars() {
		return currentNumberOfStars;
	}

	public void setCurrentNumberOfStars(int number) {
		currentNumberOfStars = number;
		redraw();
	}

	public void addSelectionListener(SelectionListener listener) {
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int s = sizeOfStars.pixels + GAP;
		return new Point(wHint != SWT.DEFAULT ? wHint : maxNumberOfStars * s, hHint != SWT.DEFAULT ? hHint : s);
	}

	/**
	 * This stub draws each star as a filled polygon in system colours and reacts to no mouse
	 * movement, unlike the Opal widget, which paints star images and highlights the stars under
	 * the pointer.
	 */
	private void paint(GC gc) {
		gc.setAntialias(SWT.ON);
		int s = sizeOfStars.pixels;
		int top = Math.max(0, (getClientArea().height - s) / 2);
		for (int i = 0; i < maxNumberOfStars; i++) {
			int[] star = star(i * (s + GAP) + s / 2.0, top + s / 2.0, s / 2.0);
			gc.setBackground(getDisplay().getSystemColor(i < currentNumberOfStars ? SWT.COLOR_YELLOW : SWT.COLOR_WIDGET_LIGHT_SHADOW));
			gc.fillPolygon(star);
			gc.setForeground(getDisplay().getSystemColor(i < currentNumberOfStars ? SWT.COLOR_DARK_YELLOW : SWT.COLOR_WIDGET_NORMAL_SHADOW));
			gc.drawPolygon(star);
		}
	}

	/** The ten corner points of a five-pointed star around (cx, cy), the top point up. */
	private static int[] star(double cx, double cy, double radius) {
		int[] points = new int[20];
		for (int i = 0; i < 10; i++) {
			double r = i % 2 == 0 ? radius - 0.5 : radius * 0.42;
			double angle = -Math.PI / 2 + i * Math.PI / 5;
			points[2 * i] = (int) Math.round(cx + r * Math.cos(angle));
			points[2 * i + 1] = (int) Math.round(cy + 0.5 + r * Math.sin(angle));
		}
		return points;
	}
}
