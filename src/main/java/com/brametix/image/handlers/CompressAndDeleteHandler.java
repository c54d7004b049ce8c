/*
 * A deprecated command handler whose enablement follows the active selection: it is enabled only
 * for an array of gallery items in which no item's data names a zip file.
 */
package com.brametix.image.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.FileTypeEntity;
import com.brametix.util.file.FileUtil;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

@Deprecated
public class CompressAndDeleteHandler {
	@Inject IEventBroker eventBroker;
	@Inject IAMPartService amPartService;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) Object object) {
	
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) Object object) {
		// Each item's data is cast to FileTypeEntity; an empty array passes the loop and enables
		// the command, while any non-array selection, including null, disables it.
		if ( object instanceof GalleryItem[] ) {
			GalleryItem[] arrItem = (GalleryItem[]) object;
			for(GalleryItem item: arrItem) {
				FileTypeEntity entity = (FileTypeEntity) item.getData();
				if ( FileUtil.isZipFile(entity.getFileFullName())) return false; 
			}
			return true;
		}	
		return false;
	}	
}
