package com.brametix.nebula.gallery;

import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.dnd.DragSourceEffect;
import org.eclipse.swt.dnd.DragSourceEvent;

/** Shows the first selected item's image under the pointer while gallery items are dragged. */
public class AMGalleryDragSourceEffect extends DragSourceEffect {
	private final Gallery gallery;

	public AMGalleryDragSourceEffect(Gallery gallery) {
		super(gallery);
		this.gallery = gallery;
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		GalleryItem[] selection = gallery.getSelection();
		// Only the first item's image is shown, however many are selected; an empty selection
		// leaves event.image untouched.
		if (selection.length > 0) {
			event.image = selection[0].getImage();
		}
	}
}
