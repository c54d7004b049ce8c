// Stand-in for the Nebula widget Chips, written for this project (called members only).
package org.eclipse.nebula.widgets.chips;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A rounded, button-like label (style SWT.PUSH) with an optional image and a text, in the chips
 * background and the foreground colour. A click sends SWT.Selection.
 */
public class Chips extends Canvas {
	private static final int PAD = 8;
	private String text = "";
	private Image image;
	private Color chipsBackground;
	private Color pushedStateBackground;
	private boolean pushed;

	/**
	 * Only push behaviour is built here: a SWT.CHECK or SWT.CLOSE style gets no toggle state or
	 * close button in this stub, unlike Nebula's Chips, which supports both.
	 */
	public Chips(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseDown, e -> {
			if (e.button != 1) return;
			pushed = true;
			redraw();
		});
		addListener(SWT.MouseUp, e -> {
			if (!pushed) return;
			pushed = false;
			redraw();
			if (getClientArea().contains(e.x, e.y)) notifyListeners(SWT.Selection, new Event());
		});
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	public void setImage(Image image) {
		this.image = image;
		redraw();
	}

	public void setChipsBackground(Color color) {
		chipsBackground = color;
		redraw();
	}

	/** Background while the mouse button is held down on the chip. */
	public void setPushedStateBackground(Color color) {
		pushedStateBackground = color;
	}

	public void addSelectionListener(SelectionListener listener) {
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		Point size = gc.textExtent(text);
		gc.dispose();
		if (image != null) {
			Rectangle b = image.getBounds();
			size.x += b.width + (text.isEmpty() ? 0 : 4);
			size.y = Math.max(size.y, b.height);
		}
		return new Point(wHint != SWT.DEFAULT ? wHint : size.x + 2 * PAD, hHint != SWT.DEFAULT ? hHint : size.y + 6);
	}

	private void paint(GC gc) {
		gc.setAntialias(SWT.ON);
		Rectangle area = getClientArea();
		Color fill = pushed && pushedStateBackground != null ? pushedStateBackground : chipsBackground;
		gc.setBackground(fill != null ? fill : getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.fillRoundRectangle(0, 0, area.width, area.height, area.height, area.height);
		int x = PAD;
		if (image != null) {
			Rectangle b = image.getBounds();
			gc.drawImage(image, x, (area.height - b.height) / 2);
			x += b.width + 4;
		}
		gc.setForeground(getForeground());
		gc.drawText(text, x, (area.height - gc.getFontMetrics().getHeight()) / 2, true);
	}
}
