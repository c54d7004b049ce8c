/*
 * Opens the folder of the first selected gallery image with the platform's default program for
 * that path. For an ImageFileEntity with no file path but a part number, the folder comes from
 * MangaFileService; otherwise it is the entity's own directory path. canExecute shows and enables
 * the menu item for any non-empty gallery selection, except one whose first item is a virtual
 * MovieFileEntity.
 */
package com.brametix.image.handlers;

import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.image.service.MangaFileService;
import com.brametix.util.Utils;

import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

public class FolderOpenHandler {

	@Execute
	public void execute(Shell shell,
			@Named(IServiceConstants.ACTIVE_PART) MPart aPart,
			@Named(IServiceConstants.ACTIVE_SELECTION) @Optional Object selection) {
		
		// The selection is optional, so null arrives when nothing is selected, and the handler
		// then does nothing.
		if (selection == null) {
			return;
		}
		
		if (selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if (items.length > 0) {
				// Only the first selected item is used, and the rest of a multi-selection is
				// ignored.
				GalleryItem galleryItem = items[0];
				Object data = galleryItem.getData();
				if (data instanceof ImageFileEntity) {
					ImageFileEntity imageFileEntity = (ImageFileEntity) data;
					if (Utils.isEmpty(imageFileEntity.getFilePath()) && Utils.isNotEmpty(imageFileEntity.getPartNo())) {
						String mangaDirPath = MangaFileService.getInstance().getMangaDirPath(imageFileEntity.getPartNo());
						if (Utils.isNotEmpty(mangaDirPath)) {
							Program.launch(mangaDirPath);
						}
					} else {
						String dirPath = imageFileEntity.getDirPath();
						if (Utils.isNotEmpty(dirPath)) {
							Program.launch(dirPath);
						}
					}
				}
			}
		}
		
	}

	/**
	 * Visibility is set together with the return value, so the menu item is hidden, not just
	 * greyed, when the command does not apply.
	 */
	@CanExecute
	public boolean canExecute(MMenuItem item, @Named(IServiceConstants.ACTIVE_SELECTION) Object selection) {
		if (selection instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) selection;
			if (items.length > 0) {
				GalleryItem galleryItem = items[0];
				Object data = galleryItem.getData();
				if (data instanceof MovieFileEntity ) {
					MovieFileEntity mvEntity = (MovieFileEntity) data;
					if (mvEntity.isVirtual()) {
						item.setVisible(false);
						return false;
					}
				}
				item.setVisible(true);
				return true;
			}
		}
		item.setVisible(false);
		return false;
	}
}
