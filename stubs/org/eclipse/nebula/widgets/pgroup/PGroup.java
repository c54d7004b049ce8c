// Stand-in for the Nebula widget PGroup, written for this project (called members only).
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A container with a title bar (image and text, drawn by the strategy) above its children. The
 * client area starts below the title, so the layout set on the group places the children there.
 * A click on the title collapses or expands the group.
 */
public class PGroup extends Composite {
	private Image image;
	private String text = "";
	private FormGroupStrategy strategy;
	private TwisteToggleRenderer toggleRenderer;
	private boolean expanded = true;

	public PGroup(Composite parent, int style) {
		// By default this stub always uses FormGroupStrategy and TwisteToggleRenderer. Nebula's
		// PGroup defaults to RectangleGroupStrategy and ChevronsToggleRenderer.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		strategy = new FormGroupStrategy(this);
		toggleRenderer = new TwisteToggleRenderer();
		addListener(SWT.Paint, e -> strategy.paint(e.gc));
		addListener(SWT.MouseUp, e -> {
			if (e.button == 1 && e.y < strategy.getTitleHeight()) setExpanded(!expanded);
		});
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
		redraw();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		redraw();
	}

	public void setStrategy(FormGroupStrategy strategy) {
		this.strategy = strategy;
		redraw();
	}

	public TwisteToggleRenderer getToggleRenderer() {
		return toggleRenderer;
	}

	public void setToggleRenderer(TwisteToggleRenderer renderer) {
		toggleRenderer = renderer;
		redraw();
	}

	public boolean getExpanded() {
		return expanded;
	}

	/** Shows or hides the children and has the parents laid out again for the new height. */
	public void setExpanded(boolean expanded) {
		// Expanding or collapsing sends no SWT.Expand or SWT.Collapse event in this stub, unlike
		// Nebula's PGroup.
		this.expanded = expanded;
		for (Control child : getChildren()) child.setVisible(expanded);
		redraw();
		requestLayout();
	}

	/** The area below the title bar. */
	@Override
	public Rectangle getClientArea() {
		Rectangle area = super.getClientArea();
		int title = strategy.getTitleHeight();
		return new Rectangle(area.x, area.y + title, area.width, Math.max(0, area.height - title));
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		int title = strategy.getTitleHeight();
		size.x = Math.max(size.x, strategy.getTitleWidth());
		size.y = expanded ? size.y + title : title;
		return size;
	}
}
