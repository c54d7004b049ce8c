package com.brametix.core.parts;

import com.brametix.entity.FileTypeEntity;
import com.brametix.model.type.MediaType;

import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;

/**
 * Base of the parts that show entities as gallery items: groups at the top level, one item per
 * entity under them, the entity being the item's data.
 */
public abstract class AbstractGalleryPart<T> extends AMPart<T> {
	public static final String TOPIC_DELETED_ENTITY_ITEM = "TOPIC_BRAMETIX/DELETED_ENTITYITEM";

	protected Gallery gallery;

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	/** Removes every group and item; items go first so their disposers free their images. */
	protected void galleryClear() {
		// Needs a gallery that has been created and not yet disposed.
		for (GalleryItem group : gallery.getItems()) {
			for (GalleryItem item : group.getItems()) {
				item.dispose();
			}
			group.dispose();
		}
	}

	/** The entities of the selected items; empty when nothing is selected. */
	@SuppressWarnings("unchecked")
	protected List<T> getSelectedItem() {
		List<T> list = new ArrayList<>();
		for (GalleryItem item : gallery.getSelection()) {
			list.add((T) item.getData());
		}
		return list;
	}

	/** The entities of all items in the gallery. */
	@Override
	@SuppressWarnings("unchecked")
	public List<T> getList() {
		// Groups carry no entity; only their items are read.
		List<T> list = new ArrayList<>();
		for (GalleryItem group : gallery.getItems()) {
			for (GalleryItem item : group.getItems()) {
				list.add((T) item.getData());
			}
		}
		return list;
	}

	/**
	 * The gallery posts its own selected files on the selection topic (for the info parts); those
	 * are not a new content to load here, or the gallery would replace itself with them.
	 */
	@Override
	protected boolean isReceivable(List<Object> entityList) {
		// AMPart calls this only with a non-empty list, so the first element is there. That first
		// element decides for the whole list.
		return !(entityList.get(0) instanceof FileTypeEntity);
	}

	/** A deleted entity's item leaves the gallery. */
	@Inject
	@Optional
	public void deletedEntityItem(@UIEventTopic(TOPIC_DELETED_ENTITY_ITEM) Object entity) {
		// The event can arrive before the part has built its gallery.
		if (gallery == null) {
			return;
		}
		for (GalleryItem group : gallery.getItems()) {
			for (GalleryItem item : group.getItems()) {
				// The entity's equals decides the match, and every matching item goes, not only
				// the first.
				if (entity.equals(item.getData())) {
					item.dispose();
				}
			}
		}
		// One redraw after all removals.
		gallery.redraw();
	}

	@Override
	@PreDestroy
	public void dispose() {
		// The widget may already be gone when the part closes, so its items are freed only while
		// it still stands.
		if (gallery != null && !gallery.isDisposed()) {
			galleryClear();
		}
	}
}
