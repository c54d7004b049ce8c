// Stand-in for the Nebula widget TwisteToggleRenderer, written for this project (called members only).
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

/** Paints the expand/collapse twistie of a {@link PGroup}: a triangle pointing down when expanded, right when collapsed. */
public class TwisteToggleRenderer {
	static final int SIZE = 9;

	void paint(GC gc, int x, int y, boolean expanded) {
		gc.setAntialias(SWT.ON);
		gc.setBackground(gc.getForeground());
		gc.fillPolygon(expanded ? new int[] { x, y + 2, x + SIZE, y + 2, x + SIZE / 2, y + SIZE - 1 }
				: new int[] { x + 2, y, x + SIZE - 1, y + SIZE / 2, x + 2, y + SIZE });
	}
}
