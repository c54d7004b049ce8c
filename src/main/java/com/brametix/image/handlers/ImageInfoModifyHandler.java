/*
 * Opens the image info edit part for the selected gallery entities and posts them on the
 * selected-entity topic. convertListSelectionObj turns a gallery selection into a list of
 * MediaFileEntity. canTagModify decides enablement from the first item only: that item must be
 * undisposed, hold an ImageFileEntity and not be DB data.
 */
package com.brametix.image.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MediaFileEntity;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class ImageInfoModifyHandler {

	
	@Inject IEventBroker eventBroker;
	@Inject IAMPartService amPartService;
	
	@Execute
	public void execute(Shell shell,
			@Named(IServiceConstants.ACTIVE_SELECTION) Object obj
			) {
		
		List<MediaFileEntity> list = convertListSelectionObj(obj);
		
		// An empty list means the selection held no media entities, so the part is neither shown
		// nor sent anything.
		if (!list.isEmpty()) {
			amPartService.showPart("com.brametix.image.partdescriptor.ImageInfoModifyPart", false);
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", list);
		}
	}
	
	public static List<MediaFileEntity> convertListSelectionObj(Object obj) {
		List<MediaFileEntity> list = new ArrayList<>();
		if (obj == null) {
			return list;
		}
		if (obj instanceof GalleryItem[]) {
			if (((GalleryItem[]) obj).length > 0) {
				// Only the first item's type is checked, and null, non-gallery, empty or non-media
				// selections all return an empty list.
				if (((GalleryItem[]) obj)[0].getData() instanceof MediaFileEntity) {
					for (GalleryItem item : (GalleryItem[])obj) {
						list.add((MediaFileEntity) item.getData());
					}
				}
			}
		}
		return list;
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) Object obj) {
		return canTagModify(obj);
	}

	public static boolean canTagModify(Object obj) {
		
		if (obj instanceof GalleryItem[]) {
			if (((GalleryItem[]) obj).length > 0) {
				if (!((GalleryItem[])obj)[0].isDisposed() && ((GalleryItem[]) obj)[0].getData() instanceof ImageFileEntity) {
					ImageFileEntity mnEntity = (ImageFileEntity) ((GalleryItem[]) obj)[0].getData();
					if (mnEntity != null) {
						if (!mnEntity.isDBData()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
