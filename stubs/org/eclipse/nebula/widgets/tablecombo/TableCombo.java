// Stand-in for the Nebula widget TableCombo, written for this project (called members only).
package org.eclipse.nebula.widgets.tablecombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A read-only text field with a drop-down button; the drop-down is a popup shell holding the
 * table returned by {@link #getTable()}. Choosing a row sets the text and sends SWT.Selection.
 */
public class TableCombo extends Composite {
	private final Text text;
	private final Button arrow;
	private final Shell popup;
	private final Table table;
	private int visibleItemCount = 7;
	private Color borderColor;
	private Color oddLinesBackground;
	/** When the popup was last closed, so the click that closed it does not reopen it. */
	private long closedAt;

	public TableCombo(Composite parent, int style) {
		// This stub ignores the style argument and always makes the field read-only. Nebula's
		// TableCombo keeps the text editable unless SWT.READ_ONLY is given.
		super(parent, SWT.NONE);
		text = new Text(this, SWT.READ_ONLY | SWT.SINGLE);
		arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);

		addListener(SWT.Resize, e -> {
			Rectangle area = getClientArea();
			int w = arrow.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			text.setBounds(2, 1, area.width - w - 3, area.height - 2);
			arrow.setBounds(area.width - w - 1, 1, w, area.height - 2);
		});
		addListener(SWT.Paint, e -> {
			Rectangle area = getClientArea();
			e.gc.setForeground(borderColor != null ? borderColor : getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			e.gc.drawRectangle(0, 0, area.width - 1, area.height - 1);
		});
		arrow.addListener(SWT.Selection, e -> toggle());
		text.addListener(SWT.MouseDown, e -> toggle());
		table.addListener(SWT.MouseUp, e -> choose());
		table.addListener(SWT.DefaultSelection, e -> choose());
		table.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) close();
		});
		popup.addListener(SWT.Deactivate, e -> close());
		addListener(SWT.Dispose, e -> popup.dispose());
	}

	/** The table of the drop-down; rows can be added at once. */
	public Table getTable() {
		return table;
	}

	public String getText() {
		return text.getText();
	}

	public void setText(String string) {
		text.setText(string);
		requestLayout();
	}

	/** The most rows the drop-down shows before it scrolls. */
	public void setVisibleItemCount(int count) {
		visibleItemCount = count;
	}

	public void setBorderColor(Color color) {
		borderColor = color;
		redraw();
	}

	/** Background of the odd rows (the 2nd, 4th, ...) of the drop-down. */
	public void setOddLinesBackgroundColor(Color color) {
		oddLinesBackground = color;
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		text.setBackground(color);
		table.setBackground(color);
	}

	public void addSelectionListener(SelectionListener listener) {
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point t = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point a = arrow.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		return new Point(wHint != SWT.DEFAULT ? wHint : t.x + a.x + 4, hHint != SWT.DEFAULT ? hHint : Math.max(t.y, a.y) + 2);
	}

	private void toggle() {
		if (popup.isVisible()) {
			close();
		} else if (System.currentTimeMillis() - closedAt > 300) {
			open();
		}
	}

	/** Shows the drop-down under the field, with the row of the current text selected. */
	private void open() {
		TableItem[] rows = table.getItems();
		for (int i = 0; i < rows.length; i++) {
			if (oddLinesBackground != null && i % 2 == 1) rows[i].setBackground(oddLinesBackground);
			if (rows[i].getText().equals(getText())) table.setSelection(i);
		}
		int visible = Math.max(1, Math.min(rows.length, visibleItemCount));
		Rectangle trim = table.computeTrim(0, 0, 0, visible * table.getItemHeight());
		Point size = getSize();
		Point location = toDisplay(0, size.y);
		popup.setBounds(location.x, location.y, Math.max(size.x, table.computeSize(SWT.DEFAULT, SWT.DEFAULT).x), trim.height);
		popup.setVisible(true);
		popup.setActive();
		table.setFocus();
	}

	private void close() {
		if (!popup.isVisible()) return;
		popup.setVisible(false);
		closedAt = System.currentTimeMillis();
	}

	/** Takes the selected row: its text goes into the field and the listeners get SWT.Selection. */
	private void choose() {
		int index = table.getSelectionIndex();
		if (index < 0) return;
		setText(table.getItem(index).getText());
		close();
		notifyListeners(SWT.Selection, new Event());
	}
}
