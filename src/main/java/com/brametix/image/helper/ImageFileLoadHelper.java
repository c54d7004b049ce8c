/*
 * Brings the image database rows for a folder into line with what is on disk, reporting progress
 * through an Eclipse progress monitor. Rows are loaded first, and the method stops there for an
 * offline drive; otherwise rows whose file is gone are deleted. Each gathered file is then matched
 * against the loaded rows. New zip, image and subfolder entries are inserted with a thumbnail, and
 * known entries get a missing zip thumbnail, a folder's child count and a folder thumbnail
 * refreshed. All reads and writes go through the shared AMDB image file store.
 */
package com.brametix.image.helper;

import com.brametix.core.file.FileGathering;
import com.brametix.dbs.AMDB;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.MediaType;
import com.brametix.util.ImageUtil;
import com.brametix.util.ImageUtil.ImageThumbType;
import com.brametix.util.file.FileUtil;
import com.github.pagehelper.PageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageFileLoadHelper {
	private final static Logger logger = LoggerFactory.getLogger(ImageFileLoadHelper.class);
	
	public static void syncFolderData(IProgressMonitor monitor, MyFileFolder myFolder, boolean subOpen) throws IOException {
		List<ImageFileEntity> outputList = new ArrayList<ImageFileEntity>();
		if(myFolder == null) {
			return;
		}
		
		PageInfo<ImageFileEntity> dbList = null;
		
		// With subOpen the rows for the folder and everything below it are loaded by a path match;
		// otherwise only rows directly in the folder. Only the first page of up to 30000 rows is
		// read, so later rows are neither checked for deletion nor matched.
		if(subOpen) {
			dbList = AMDB.getImageFileDB().getImageFileByDirPathLike(myFolder.getPath(), 1, 30000); //상위 폴더 파일 모두.
		}else {
			dbList = AMDB.getImageFileDB().getImageFileByDirPath(myFolder.getPath(), 1, 30000);
		}
		
		outputList.addAll(dbList.getList());
		
		// An offline drive cannot be scanned, so the stored rows are left as they are.
		if(myFolder.getDriveStatus() == DriveStatus.Offline) return;
		
		//DB파일 중 존재하지 않는 파일 디비 삭제.
		for(ImageFileEntity checkFile : dbList.getList()) {
			// The loop walks dbList but removes from outputList, a separate list, so the removal
			// does not disturb the iteration.
			if(!checkFile.isExist()) {
				outputList.remove(checkFile);
				AMDB.getImageFileDB().deleteImageFile(checkFile.getFilePath());
				logger.debug("존재하지 않는 파일 삭제 처리:" + checkFile.getFilePath());
			}
		}
		
		
		FileGathering fileGather = new FileGathering(myFolder.getMediaType());
		MediaType mediaType = myFolder.getMediaType();
		
		// The monitor's total is the number of gathered files, and each pass reports one unit at
		// the end; cancelling stops the scan but keeps every insert and update already made.
		List<File> fileList = fileGather.gathering(myFolder.getPath(),subOpen);
		monitor.beginTask("파일 데이타 로딩..", fileList.size());
		
		for(File file : fileList) {
			if(monitor.isCanceled()) {
				break;
			}
			monitor.setTaskName("파일 로딩중.. : " + file.getName());
			ImageFileEntity myFile = new ImageFileEntity();
			myFile.setMediaType(mediaType.name());
			myFile.setFilePath(file.getCanonicalPath());
			
			// A match depends on ImageFileEntity.equals against the loaded and newly added
			// entries; with no match the file is treated as new.
			int index = outputList.indexOf(myFile);
			ImageFileEntity dbFile = null;
			if(index != -1) {
				dbFile = outputList.get(index);
			}
			
			if(dbFile == null) {
				// A zip is tested before an image and a folder, so a file is inserted under the
				// first kind it matches.
				if(FileUtil.isZipFile(myFile.getFileFullName())) {
					myFile.setFolderPath(myFolder.getPath());
					
					//thumb 이미지 설정.
					byte[] imgData = myFile.getCompressFileImageData();
					myFile.setThumb(imgData);
					
					AMDB.getImageFileDB().insertImageFile(myFile);
					outputList.add(myFile);
				
				}else if(FileUtil.isImageFile(myFile.getFileFullName())) {
					myFile.setFolderPath(myFolder.getPath());
					
					byte[] thumbByte = ImageUtil.toImageByte(new File(myFile.getFilePath()),ImageThumbType.ImageFile);
					myFile.setThumb(thumbByte);
					
					AMDB.getImageFileDB().insertImageFile(myFile);
					outputList.add(myFile);
				}else {
					//폴더.
					if(file.isDirectory() && !file.getCanonicalPath().equals(myFolder.getPath())) {
						//폴더처리.
						myFile.setFolderPath(myFolder.getPath());
						
						// The first image child becomes the folder thumbnail, and its name is
						// stored as the flag. A folder with no image child is added to the list
						// but never inserted. A folder that can't be listed has no children.
						File[] subFiles = Objects.requireNonNullElse(file.listFiles(), new File[0]);
						// Every child is counted, as for a known folder below.
						myFile.setImgCnt(subFiles.length);
						// Children are taken in the order listFiles returns them, so which image
						// becomes the thumbnail follows that order.
						for(File sub : subFiles) {
							if(FileUtil.isImageFile(sub.getName())) {
								File imgFile = new File(sub.getAbsolutePath());
								if(imgFile.exists()) {
									try(FileInputStream fi = new FileInputStream(imgFile)) {
										byte[] thumbByte = ImageUtil.toImageByte(fi,ImageThumbType.ImageFile,false);
										myFile.setThumb(thumbByte);
										myFile.setFlag(sub.getName());
									}
									AMDB.getImageFileDB().insertImageFile(myFile);
									break;
								}
							}
						}
						outputList.add(myFile);
					}
				}
				
				
			}else {
				// For subOpen scans a known image is dropped from outputList once matched.
				if(subOpen && FileUtil.isImageFile(myFile.getFileFullName())) {
					outputList.remove(myFile);
				}
				
				//썸네일 이미지가 없는것 업데이트 처리.
				if(dbFile.getThumb() == null && FileUtil.isZipFile(myFile.getFileFullName())) {
					byte[] imgData = myFile.getCompressFileImageData();
					if(imgData != null) {
						dbFile.setThumb(imgData);
						AMDB.getImageFileDB().updateImageFile(dbFile);
					}
				}
				
				// The gathered list can contain the scanned folder itself; its own path is skipped
				// so it never gets a row.
				if(file.isDirectory() && !file.getCanonicalPath().equals(myFolder.getPath())) {
					
					File[] subFiles = Objects.requireNonNullElse(file.listFiles(), new File[0]);
					dbFile.setImgCnt(subFiles.length);
					AMDB.getImageFileDB().updateImageFile(dbFile);
					
					for(File sub : subFiles) {
						
						// Reaching the stored flag name first keeps the current thumbnail. With
						// children [b.jpg, c.jpg] and flag "b.jpg" nothing is reloaded; with flag
						// "c.jpg" the thumbnail and flag switch to b.jpg.
						if(sub.getName().equalsIgnoreCase(dbFile.getFlag())) break;
						if(FileUtil.isImageFile(sub.getName())) {
							File imgFile = new File(sub.getAbsolutePath());
							if(imgFile.exists()) {
								try(FileInputStream fi = new FileInputStream(imgFile)) {
									byte[] thumbByte = ImageUtil.toImageByte(fi,ImageThumbType.ImageFile,false);
									dbFile.setThumb(thumbByte);
									dbFile.setFlag(sub.getName());
								}
								AMDB.getImageFileDB().updateImageFile(dbFile);
								break;
							}
						}
					}
				}
			}
			
			monitor.worked(1);
			
		}
	}
	
}
