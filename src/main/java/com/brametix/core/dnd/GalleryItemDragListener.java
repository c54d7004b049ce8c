/*
 * Supplies the gallery's selection to a drag. It stops a drag that starts with nothing selected.
 * When the drop asks for AMEntityTransfer data, it passes a new list of the selected items' data
 * objects.
 */
package com.brametix.core.dnd;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/** Drags the entities of the gallery's selected items (AMEntityTransfer). */
public class GalleryItemDragListener extends DragSourceAdapter {
	private final Gallery gallery;

	public GalleryItemDragListener(Gallery gallery) {
		this.gallery = gallery;
	}

	/** A drag starts only from a selection. */
	@Override
	public void dragStart(DragSourceEvent event) {
		event.doit = gallery.getSelectionCount() > 0;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		// For any other requested type, event.data is left unset.
		if (AMEntityTransfer.getInstance().isSupportedType(event.dataType)) {
			List<Object> entityList = new ArrayList<>();
			for (GalleryItem item : gallery.getSelection()) {
				entityList.add(item.getData());
			}
			event.data = entityList;
		}
	}
}
