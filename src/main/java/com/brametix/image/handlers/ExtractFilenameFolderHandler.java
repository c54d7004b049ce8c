/*
 * Unpacks each selected zip archive into a folder beside it named after the entity's file name,
 * leaving existing files untouched. execute checks each entity and prepares the folder inside a
 * forked, cancelable progress dialog, then hands the archive to extract with a one-tick child of a
 * shared SubMonitor. extract walks the entries through Commons Compress and turns I/O errors into
 * UncheckedIOException, which ends the whole run; both that and a cancel reach execute's catch.
 */
package com.brametix.image.handlers;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.MyFileFolder;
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

public class ExtractFilenameFolderHandler {
	@Inject IEventBroker eventBroker;
	@Inject IAMPartService amPartService;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_SELECTION) Object object) {
		if ( object instanceof GalleryItem[]) {
			GalleryItem[] arrItem = (GalleryItem[]) object;
			if ( arrItem.length < 1) return;
			
			boolean confirm = AMDialog.isConfirmed("압축 풀기", "파일명 이름의 폴더를 생성하여, 해당 폴더에 압축을 푸시겠습니까 ? (이미 존재하는 파일은 Skip합니다.)");
			if (confirm==false) return;
			
			// The entity list is built on the UI thread, because the forked runnable must not read
			// the SWT gallery items.
			List<FileTypeEntity> list = new ArrayList<FileTypeEntity>();
			for(GalleryItem item:arrItem) {
				list.add((FileTypeEntity)item.getData());
			}
			
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
			try {
				dialog.run(true, true, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
						// One tick per archive; archives skipped by the checks below never claim
						// their tick.
						SubMonitor mon = SubMonitor.convert(monitor,list.size());
						for(FileTypeEntity entity:list) {
							if( FileUtil.isZipFile(entity.getFilePath()) == false) {
								Log.sendError("Zip형식의 파일이 아닌 경우, 압축 해제할수 없습니다. : " + entity.getFilePath() );
								continue;
							}
							File compressedFile = new File(entity.getFilePath());
							if( compressedFile.exists() == false ) {
								Log.sendError("파일이 존재하지 않습니다. : " + entity.getFilePath() );
								continue;
							}
							File parentDir = compressedFile.getParentFile();
							String folderName = entity.getFileName();
							// An archive at /d/pics.zip whose entity file name is pics is unpacked
							// into /d/pics, which is reused if it already exists.
							File extractDir = new File(parentDir, folderName);
							if( extractDir.exists() == false) {
								if( extractDir.mkdir() == false ) {
									Log.sendError("폴더를 생성할수 없습니다. : " + folderName );
									continue;
								}
							}
							// Exceptions thrown by extract are unchecked, so they leave run
							// directly and the dialog turns them into one of the exceptions caught
							// in execute.
							extract(compressedFile,extractDir, mon.newChild(1));
						}
						mon.done();
						// Runs on the worker thread, so the completion events and dialog are
						// handed to the UI thread.
						GUIHelper.asyncExec(()->{
							eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", "Extract");
							eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", new MyFileFolder());
							AMDialog.inform("작업 완료", "압축풀기가 완료되었습니다.");							
						});
					}
						
				});
			} catch (InvocationTargetException | InterruptedException e) {
				e.printStackTrace();
				// After a cancel or a failure the folder view is still refreshed, since some
				// archives may already have been extracted.
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", new MyFileFolder());
				AMDialog.notify("작업 취소", "작업이 취소되었습니다.");
			} finally {
				dialog.close();
			}
		}
	}

	public void extract(File compressedFile, File extractDir, IProgressMonitor monitor) throws OperationCanceledException {
		try(ZipFile zipFile = new ZipFile(compressedFile)) {
			List<ZipArchiveEntry> list =  Collections.list(zipFile.getEntries());
			int total = list.size();
			// The caller's one-tick monitor is scaled to one tick per entry, and workMonitor takes
			// all of them.
			SubMonitor mainMonitor = SubMonitor.convert(monitor, total);
			SubMonitor workMonitor = mainMonitor.newChild(total);
			for (ZipArchiveEntry entry:list) {
				if( workMonitor.isCanceled()) throw new OperationCanceledException();
				workMonitor.setTaskName("Extract : " +entry.getName());
				// The tick is spent before the skip checks, so directory, outside and existing
				// entries still advance the bar.
				workMonitor.worked(1);
				// Directory entries are not created on their own; folders appear only as parents
				// of extracted files.
				if( entry.isDirectory()) continue;
				File file = new File(extractDir, entry.getName());
				// entries whose path leads outside extractDir are not written
				if( !file.toPath().toAbsolutePath().normalize().startsWith(extractDir.toPath().toAbsolutePath().normalize())) {
					// For example, with extractDir /d/pics an entry named ../x.txt resolves to
					// /d/x.txt and is logged and skipped.
					Log.sendError("Skip : " + entry.getName());
					continue;
				}
				// Existing files are never overwritten, so running the extraction again only adds
				// missing files.
				if( file.exists()) { 
					Log.sendInfo("Skip - 이미 파일이 존재합니다. : " + file.getAbsolutePath() );
					continue;
				}
				File parent = file.getParentFile();
				if( parent != null && !parent.exists()) parent.mkdirs();
				try(FileOutputStream out = new FileOutputStream(file); InputStream in = zipFile.getInputStream(entry)){
					IOUtils.copy(in, out);
				} catch (IOException e) {
					// A partly written file is removed, or later runs would skip it as existing.
					file.delete();
					// The rethrown exception reaches the outer catch, ending this archive and the
					// whole run.
					throw e;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A failure ends the run like a cancel, so the user is not told that it completed.
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new UncheckedIOException(e);
		} finally {
			// Marks the child monitor fully used, even when the loop stopped early.
			monitor.done();
		}
		
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_SELECTION) Object object) {
		// Enabled when at least one item is a zip file, so mixed selections are allowed and
		// execute logs and skips the other files; an empty array disables it.
		if ( object instanceof GalleryItem[] ) {
			GalleryItem[] arrItem = (GalleryItem[]) object;
			for(GalleryItem item: arrItem) {
				FileTypeEntity entity = (FileTypeEntity) item.getData();
				if ( FileUtil.isZipFile(entity.getFileFullName())) return true;
			}
			return false;
		}	
		return false;
	}	
}
