/*
 * Unpacks selected ZIP archives from a gallery selection into the folder that holds each archive,
 * leaving files that already exist untouched. execute asks the user to confirm and reads the
 * selected entities on the UI thread. It then runs a forked, cancelable progress dialog that
 * checks each path and calls extract with one tick of a shared SubMonitor. extract writes only
 * those file entries whose canonical path stays under the target folder. Afterwards a refresh
 * event is posted and a completion message is shown.
 */
package com.brametix.image.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.FileTypeEntity;
import com.brametix.logger.Log;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.file.FileUtil;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.utils.IOUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.widgets.Shell;

public class ExtractHandler {

	@Inject IEventBroker eventBroker;
	@Inject IAMPartService amPartService;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) Object obj) {
		
		if (obj instanceof GalleryItem[]) {
			
			GalleryItem[] selectedItems = (GalleryItem[]) obj;
			if (selectedItems.length < 1) {
				return;
			}
			
			boolean confirm = AMDialog.isConfirmed("압축 풀기", "현재 디렉토리에 압축을 푸시겠습니까 ? (이미 존재하는 파일은 Skip합니다.)");
			if (!confirm) {
				return;
			}
			
			// Entities are read from the widgets here, before forking, because SWT widgets may
			// only be touched on the UI thread.
			List<FileTypeEntity> list = new ArrayList<>();
			for (GalleryItem selectedItem : selectedItems) {
				list.add((FileTypeEntity) selectedItem.getData());
			}
			
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
			
			try {
			
				// The first true forks the runnable onto a worker thread, and the second adds a
				// Cancel button whose flag extract checks for each entry.
				dialog.run(true, true, new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
						// Each archive counts as one unit, so with three archives each fills a
						// third of the bar whatever its entry count.
						SubMonitor submon = SubMonitor.convert(monitor, list.size());
						
						for (FileTypeEntity entity : list) {
							
							if (!FileUtil.isZipFile(entity.getFilePath())) {
								Log.sendError("Zip형식의 파일이 아닌 경우, 압축 해제할수 없습니다. : " + entity.getFilePath());
								continue;
							}
							
							final File compressedFile = new File(entity.getFilePath());
							
							if (!compressedFile.exists()) {
								Log.sendError("파일이 존재하지 않습니다. : " + entity.getFilePath());
								continue;
							}
							
							final File extractFolder = compressedFile.getParentFile();
							
							extract(compressedFile, extractFolder, submon.newChild(1));
						}
						submon.done();
						// These calls go through GUIHelper.asyncExec because this code runs on the
						// forked worker thread.
						GUIHelper.asyncExec(()->{
							eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", "Extract");
							AMDialog.inform("작업 완료", "압축풀기가 완료되었습니다.");
						});
					}
				
				});
			
			} catch (InvocationTargetException | InterruptedException e) {
				// On this path the refresh event is not posted, and the user sees only the
				// cancellation notice.
				e.printStackTrace();
				AMDialog.notify("작업 취소", "작업이 취소되었습니다.");
				return;
			} finally {
				dialog.close();
			}
		}
	}

	/**
	 * Extracts every file entry of the archive into extractFolder. A failure to open or read the
	 * archive is printed and ends the run, and the monitor is always marked done.
	 */
	public void extract(final File compressedFile, final File extractFolder, IProgressMonitor monitor) throws OperationCanceledException {
		
		try {
			
			try(ZipFile zipFile = new ZipFile(compressedFile)) {

				Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();

				List<ZipArchiveEntry> entryList = Collections.list(entries);
				
				SubMonitor submon = SubMonitor.convert(monitor, entryList.size());
				// Each entry below adds one unit, whether it is a directory, is skipped or is
				// written.
				SubMonitor workMonitor = submon.newChild(entryList.size());
				
				// entries must stay inside the extract folder
				String basePath = new File(extractFolder, "").getCanonicalPath() + File.separator;
				
				for (ZipArchiveEntry zipArchiveEntry : entryList) {
					
					// Cancellation is checked before each entry, so a file being copied finishes
					// before cancellation leaves the loop.
					if (workMonitor.isCanceled()) {
						throw new OperationCanceledException();
					}
					
					workMonitor.setTaskName("Extract : " + zipArchiveEntry.getName());
					workMonitor.worked(1);
					
					// Directories are not created here; a file's folders come from mkdirs on its
					// parent, so empty directories in the archive are not reproduced.
					if (zipArchiveEntry.isDirectory()) {
						continue;
					}
		
					final File f = new File(extractFolder, zipArchiveEntry.getName());
					
					// With base /data/a/, an entry ../b.txt resolves to /data/b.txt and is
					// skipped, and ../ab/x giving /data/ab/x also fails because of the trailing
					// separator.
					if (!f.getCanonicalPath().startsWith(basePath)) {
						Log.sendError("압축 해제 경로를 벗어나는 항목입니다. : " + zipArchiveEntry.getName());
						continue;
					}
					
					// Existing files are never overwritten, so a rerun writes only the missing
					// ones.
					if (f.exists()) {
						Log.sendInfo("Skip - 이미 파일이 존재합니다. : " + f.getAbsolutePath());
						continue;
					}
					
					File parentDir = f.getParentFile();
					if (parentDir != null) {
						parentDir.mkdirs();
					}
					
					try (FileOutputStream fos = new FileOutputStream(f)) {
						try (InputStream is = zipFile.getInputStream(zipArchiveEntry)) {

							IOUtils.copy(is, fos);
						}
					} catch (IOException e) {
						// A partly written file is removed, or later runs would skip it as existing.
						f.delete();
						throw e;
					}
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		} finally {
			monitor.done();
		}
		
	}
	
	/**
	 * Returns true once any selected item's full name passes the ZIP test, so a mixed selection is
	 * enabled and execute logs and skips the non-ZIP items.
	 */
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) Object obj) {
		if (obj instanceof GalleryItem[]) {
			GalleryItem[] items = (GalleryItem[]) obj;
			for (GalleryItem galleryItem : items) {
				FileTypeEntity ftEntity = (FileTypeEntity) galleryItem.getData();
				if (FileUtil.isZipFile(ftEntity.getFileFullName())) {
					return true;
				}
			}
		}
		return false;
	}
}
