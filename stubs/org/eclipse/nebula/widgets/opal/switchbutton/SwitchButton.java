// Stand-in for the Nebula widget SwitchButton, written for this project (called members only).
package org.eclipse.nebula.widgets.opal.switchbutton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A two-state switch: a rounded track showing the text of the current state with a knob on the
 * other side, and the label beside it. A click toggles it and sends SWT.Selection.
 */
public class SwitchButton extends Canvas {
	private boolean selection;
	private String textForSelect = "On";
	private String textForUnselect = "Off";
	private String text = "";

	public SwitchButton(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseUp, e -> {
			if (e.button != 1 || !getClientArea().contains(e.x, e.y)) return;
			setSelection(!selection);
			notifyListeners(SWT.Selection, new Event());
		});
	}

	public boolean getSelection() {
		return selection;
	}

	public void setSelection(boolean selection) {
		this.selection = selection;
		redraw();
	}

	public void setTextForSelect(String text) {
		textForSelect = text;
		redraw();
	}

	public void setTextForUnselect(String text) {
		textForUnselect = text;
		redraw();
	}

	/** The label drawn beside the switch. */
	public void setText(String text) {
		this.text = text;
		redraw();
	}

	public void addSelectionListener(SelectionListener listener) {
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	/** Width of the track: the wider state text plus room for the knob. */
	private int trackWidth(GC gc) {
		return Math.max(gc.textExtent(textForSelect).x, gc.textExtent(textForUnselect).x) + gc.getFontMetrics().getHeight() + 16;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		Point size = new Point(trackWidth(gc) + 6 + gc.textExtent(text).x, gc.getFontMetrics().getHeight() + 8);
		gc.dispose();
		return new Point(wHint != SWT.DEFAULT ? wHint : size.x, hHint != SWT.DEFAULT ? hHint : size.y);
	}

	private void paint(GC gc) {
		gc.setAntialias(SWT.ON);
		int h = gc.getFontMetrics().getHeight() + 6;
		int w = trackWidth(gc);
		int y = (getClientArea().height - h) / 2;
		int knob = h - 4;
		gc.setBackground(getDisplay().getSystemColor(selection ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.fillRoundRectangle(0, y, w, h, h, h);
		String state = selection ? textForSelect : textForUnselect;
		int stateWidth = gc.textExtent(state).x;
		int textY = y + (h - gc.getFontMetrics().getHeight()) / 2;
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// Selected: text on the left, knob on the right; unselected the other way round.
		gc.drawText(state, selection ? (w - knob - stateWidth) / 2 : knob + 2 + (w - knob - 2 - stateWidth) / 2, textY, true);
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillOval(selection ? w - knob - 2 : 2, y + 2, knob, knob);
		gc.setForeground(getForeground());
		gc.drawText(text, w + 6, textY, true);
	}
}
