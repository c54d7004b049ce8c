package com.brametix.ui;

import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public final class GUIHelper {

	private GUIHelper() {
	}

	/** Runs the runnable later on the UI thread; callable from any thread. */
	public static void asyncExec(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}

	/** Ties the resources' lifetime to the widget: they are disposed when the widget is. */
	public static void addDisposer(Widget widget, Resource[] resources) {
		// The array is read when the widget is disposed, so whatever it holds at that moment is
		// disposed.
		widget.addDisposeListener(e -> {
			for (Resource resource : resources) {
				// Resources already disposed elsewhere are skipped.
				if (!resource.isDisposed()) {
					resource.dispose();
				}
			}
		});
	}
}
