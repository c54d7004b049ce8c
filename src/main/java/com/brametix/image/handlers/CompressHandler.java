/*
 * Packs the selected gallery files into one zip archive in the folder of the first selected file.
 * execute asks for the archive name, copies the item data into a list, then runs the writing loop
 * in a forked, cancelable progress dialog, where addToArchive copies each file under an entry name
 * kept unique by a shared set. Success posts a refresh event and a dialog on the UI thread; an I/O
 * error or a cancel deletes the partly written archive.
 */
package com.brametix.image.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.FileTypeEntity;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class CompressHandler {
	@Inject IEventBroker eventBroker;
	@Inject UISynchronize sync;
	@Inject IAMPartService amPartService;

	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) Object object) {
		if( object instanceof GalleryItem[] ) {
			GalleryItem[] arrItem = (GalleryItem[]) object;
			if ( arrItem.length < 1) return;
			
			GalleryItem oneItem =  arrItem[0];
			FileTypeEntity fEntity = (FileTypeEntity) oneItem.getData();
			// Only the first item decides where the archive goes: with a first item at /a/b/x.png
			// and the name photos, the result is /a/b/photos.zip.
			File file = new File(fEntity.getFilePath());
			File dir = file.getParentFile();
			String fileName = fEntity.getFileName();
			String zipFileName = AMDialog.ask(shell, "파일명 지정", "압축할 파일명을 입력하세요.(확장자는 입력하지 마세요.)", fileName);
			// A cancelled or empty name stops here, before any file is opened; the .zip extension
			// is always appended below.
			if( Utils.isEmpty(zipFileName) ) return; 
			File zipFile = new File(dir, zipFileName + ".zip");
			
			// Item data is read here on the UI thread, because the forked runnable must not touch
			// the SWT gallery items.
			List<FileTypeEntity> list = new ArrayList<FileTypeEntity>();
			for(GalleryItem item: arrItem) {
				list.add((FileTypeEntity) item.getData());
			}		
			
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
			try {
				dialog.run(true, true, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException, OperationCanceledException {
						monitor.beginTask("Zip파일 압축 중..", list.size());
						try(ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))){
							Set<String> names = new HashSet<String>();
							for(FileTypeEntity entity:list) {
								// OperationCanceledException is unchecked, so it skips the
								// IOException catch; the dialog reports it as an interruption and
								// execute's catch deletes the partial zip.
								if ( monitor.isCanceled()) {
									throw new OperationCanceledException();
								}
								// Zip files in the selection are not nested into the new archive
								// and report no progress work.
								if ( FileUtil.isZipFile(entity.getFileFullName())) continue;
								File entryFile = new File(entity.getFilePath());
								addToArchive(zos, entryFile, names);
								monitor.worked(1);
							}
							zos.closeEntry();
							GUIHelper.asyncExec(()->{
								eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", "Compress");
								AMDialog.inform("작업 완료", "압축이 완료되었습니다.");		
							});
						} catch (IOException e) {
							// A read or write failure removes the partial zip and is reported
							// instead of the success dialog.
							e.printStackTrace();
							zipFile.delete();
							GUIHelper.asyncExec(()-> AMDialog.error("압축 중 오류가 발생했습니다. : " + e.getMessage()));
						} finally {
							monitor.done();
						}
					}
				});
			} catch (InvocationTargetException | InterruptedException e) {
				e.printStackTrace();
				if( zipFile.exists() ) zipFile.delete();
				AMDialog.notify("작업 취소", "작업이 취소되었습니다.");
			} finally {
				dialog.close();
			}	
		}
	}

	/**
	 * Writes the file under its bare name; a name the archive already holds (the same file name
	 * from another folder) is numbered, e.g. a (2).png.
	 */
	private static void addToArchive(ZipOutputStream zos, File file, Set<String> names) throws IOException {
		byte[] buffer = new byte[1024];
		try(FileInputStream fis = new FileInputStream(file) ){
			String name = file.getName();
			String base = FileUtil.getFileName(name);
			// Set.add returns false for a name already taken, so the first clash tries number 2,
			// then 3, and so on; the name that finally succeeds stays in the set for later files.
			for(int i = 2; !names.add(name); i++) {
				name = base + " (" + i + ")" + file.getName().substring(base.length());
			}
			zos.putNextEntry(new ZipEntry(name));
			
			int length;
			// Copies in 1024-byte chunks until read signals end of file with -1.
			while((length = fis.read(buffer)) > 0) {
				zos.write(buffer, 0, length);
			}
		}
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) Object object) {
		// Unlike execute's loop, which merely skips zip files, this disables the command for any
		// selection containing one, and also for an empty selection.
		if ( object instanceof GalleryItem[] ) {
			GalleryItem[] arrItem = (GalleryItem[]) object;
			for(GalleryItem item: arrItem) {
				FileTypeEntity entity = (FileTypeEntity) item.getData();
				if ( FileUtil.isZipFile(entity.getFileFullName())) return false; 
			}
			if( arrItem.length > 0 ) return true;
			return false;
		}	
		return false;
	}	
}
