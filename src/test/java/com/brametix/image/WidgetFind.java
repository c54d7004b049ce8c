package com.brametix.image;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/** Finds widgets in a shell's tree and drives them as a user's click would. */
public final class WidgetFind {
	private WidgetFind() {
	}

	/** Every control of the type under root (root included), in tree order. */
	public static <T extends Control> List<T> all(Control root, Class<T> type) {
		List<T> list = new ArrayList<>();
		if (type.isInstance(root))
			list.add(type.cast(root));
		if (root instanceof Composite)
			for (Control child : ((Composite) root).getChildren())
				list.addAll(all(child, type));
		return list;
	}

	/**
	 * First control of the type in tree order. Throws IndexOutOfBoundsException when there is
	 * none.
	 */
	public static <T extends Control> T first(Control root, Class<T> type) {
		return all(root, type).get(0);
	}

	public static void select(Widget widget) {
		// Calls the Selection listeners directly with an empty event; no OS click takes place.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** Clicks the drop-down row of the combo whose data is the value. */
	public static void pick(TableCombo combo, Object data) {
		Table table = combo.getTable();
		for (int i = 0; i < table.getItemCount(); i++) {
			if (data.equals(table.getItem(i).getData())) {
				// The row is selected first, then MouseUp makes the combo take it as a click on
				// that row.
				table.setSelection(i);
				table.notifyListeners(SWT.MouseUp, new Event());
				return;
			}
		}
		// Reached only when no row's data equals the value.
		throw new AssertionError("no row " + data);
	}
}
