/*
 * Moves the selected gallery files to the trash after the user confirms. execute copies the item
 * data into a list and schedules a Job that calls deleteFile for each entity with a path, posting
 * a deleted-item event for each one removed. deleteFile also drops the database record of an image
 * entity.
 */
package com.brametix.image.handlers;

import com.brametix.dbs.AMDB;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.ImageFileEntity;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class DeleteHandler {
	@Inject IEventBroker eventBroker;
	@Inject UISynchronize sync;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION)Object object) {
		if ( object == null ) return;
		
		String addMsg = "(해당 정보가 적용된 파일에서도 일괄 제거됩니다.)";
		if ( object instanceof GalleryItem[] ) {
			if( confirmMsg(shell) == false) return;
			
			GalleryItem[] arrItem = (GalleryItem[]) object;
			if ( arrItem.length <1 ) return;
			
			// Only the first item's data is checked; all items are then cast to FileTypeEntity.
			Object obj = arrItem[0].getData();
			if ( obj instanceof FileTypeEntity ) {
				List<FileTypeEntity> fileList = new ArrayList<FileTypeEntity>();
				for(GalleryItem item: arrItem) {
					fileList.add((FileTypeEntity)item.getData());
				}
				int totalWork =  arrItem.length;
				// The Job runs on a worker thread, so the list is built beforehand from the
				// gallery items on the UI thread.
				Job job= Job.create("Delete file...", monitor -> {
					monitor.beginTask("Delete file...",totalWork);
					for(FileTypeEntity entity:fileList) {
						monitor.setTaskName("Delete file : "+entity.getFileName());
						if( entity != null && Utils.isNotEmpty(entity.getFilePath())) {
							boolean isDelete = deleteFile(entity);
							if ( isDelete ) {
								// syncExec waits for the UI thread to post the event, so the event
								// for one file is sent before the next file is deleted.
								sync.syncExec(new Runnable() {
									@Override
									public void run() {
										eventBroker.post("TOPIC_BRAMETIX/DELETED_ENTITYITEM", entity);
									}
								});
							}
						}
					}
					monitor.done();
					return Status.OK_STATUS;
				});
				job.schedule();
			}
		}
	}

	/**
	 * Returns true only when the file existed and the trash call reported success; a missing file
	 * or an IOException yields false, so no deleted event is posted for it.
	 */
	public static boolean deleteFile(FileTypeEntity entity) {
		boolean isDelete = false;
		if( entity instanceof ImageFileEntity) {
			File fFile = new File(entity.getFilePath());
			if( fFile.exists()) {
				try {
					isDelete = FileUtil.trash(fFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The image database row is removed by path only after a successful trash; a
				// failure shows an error dialog instead.
				if ( isDelete ) {
					AMDB.getImageFileDB().deleteImageFile(entity.getFilePath());
				} else {
					AMDialog.error("삭제가 실패하였습니다.(파일이 사용중일 수 있습니다.)");
				}
			}
		} else if( entity instanceof FileTypeEntity){
			File fFile = new File(entity.getFilePath());
			if( fFile.exists()) {
				try {
					isDelete = FileUtil.trash(fFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isDelete;
	}

	@CanExecute
	public boolean canExecute(MMenuItem menuItem,@Named(IServiceConstants.ACTIVE_SELECTION)Object object) {
		// Disabled if any item holding a FileTypeEntity has no path; items with other data do not
		// affect the result, and an empty array is enabled.
		if ( object instanceof GalleryItem[] ) {
			GalleryItem[] arrItem = (GalleryItem[]) object;
			for(GalleryItem item: arrItem) {
				Object obj = item.getData();
				if(obj instanceof FileTypeEntity) {
					FileTypeEntity entity = (FileTypeEntity) item.getData();
					if ( entity == null || Utils.isEmpty(entity.getFilePath())) {
						return false; 
					}
				}
			}
			return true;		
		} else if ( object instanceof List) {
			List list = (List) object;
			// For lists, an empty one disables the command and a first CategoryEntity enables it
			// only when isMyTagType is true; any other list, and any other selection including
			// null, enables it.
			if ( list.isEmpty() ) return  false;
			if ( list.get(0) instanceof CategoryEntity ) {
				CategoryEntity  entity = (CategoryEntity) list.get(0);
				if ( entity.isMyTagType()) return true;
				return false;
			} else {
				return true;
			}
		} 
		return true;
	}

	private boolean confirmMsg(Shell shell) {
		return MessageDialog.openConfirm(shell, "확인", "선택된 파일을  삭제하시겠습니까? (드라이브에서 완전히 삭제됩니다.)"); 
	}

}
