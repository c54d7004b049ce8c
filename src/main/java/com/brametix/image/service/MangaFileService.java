/*
 * Stores and serves downloaded manga images under a "manga" directory of the file server
 * directory, one subdirectory per part number. A lazily created singleton resolves the base path
 * on first access, the path methods create missing directories, the lookup methods return local
 * paths or URLs, or an empty string when the file is absent, and fileSave downloads images in the
 * background through a thread pool.
 */
package com.brametix.image.service;

import com.brametix.config.AppDirConfig;
import com.brametix.core.web.WebURL;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class MangaFileService {
	static MangaFileService instance;
	/**
	 * Resolved once by getInstance; a failure there leaves it null and it is tried again on the
	 * next call.
	 */
	private static String MANGA_DIR_PATH;
	
	public static MangaFileService getInstance() {
		if(instance == null) {
			instance = new MangaFileService();
		}
		
		if(MANGA_DIR_PATH == null) {
			try {
				setMangaDirPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return instance;
	}
	
	private static void setMangaDirPath() throws Exception {
		String webDir = AppDirConfig.getInstance().getFileServerDirPath();
		File mDir = new File(webDir, "manga");
		
		if(!mDir.exists()) {
			mDir.mkdir();
		}
		
		MANGA_DIR_PATH = mDir.getAbsolutePath();
	}
	
	public String getMangaDirPath() {
		return MANGA_DIR_PATH;
	}
	
	public String getMangaDirUrl() {
		return "/manga/";
	}
	
	public String getMangaDirUrl(String partNo) {
		return "/manga/" + partNo + "/";
		
	}
	
	/**
	 * Both the base and the part directory are created when missing, so the exists checks in the
	 * callers fail only if creation failed.
	 */
	public String getMangaDirPath(String partNo) {
		String webDir = AppDirConfig.getInstance().getFileServerDirPath();
		File mDir = new File(webDir, "manga");
		
		if(!mDir.exists()) {
			mDir.mkdir();
		}
		
		File partDir = new File(mDir, partNo);
		
		if(!partDir.exists()) {
			partDir.mkdir();
		}
		
		return partDir.getAbsolutePath();
	}
	
	
	public String getFilePath(String partNo, String fileName) {
		File partDir = new File(getMangaDirPath(partNo));
		
		if(!partDir.exists()) {
			return "";
		}
		
		File file = new File(partDir,fileName);
		if(file.exists()) {
			return file.getAbsolutePath();
		}
		
		return "";
	}
	
	/**
	 * The URL uses the "/contents/manga/" prefix, not the one from getMangaDirUrl.
	 */
	public String getFileUrl(String partNo, String fileName) {
		File partDir = new File(getMangaDirPath(partNo));
		
		if(!partDir.exists()) {
			return "";
		}
		
		File file = new File(partDir,fileName);
		if(file.exists()) {
			return WebURL.getLocalUrl("/contents/manga/" + partNo + "/" + fileName);
		}
		
		return "";
	}
	
	/**
	 * Gives one relative URL per entry in the part directory, in listFiles order; a new empty
	 * directory yields an empty list.
	 */
	public List<String> getFileUrlList(String partNo) {
		List<String> list = new ArrayList<String>();
		
		File partDir = new File(getMangaDirPath(partNo));
		
		if(!partDir.exists()) {
			return list;
		}
		
		for(File file :partDir.listFiles()) {
			list.add("/contents/manga/" + partNo + "/" + file.getName());
		}
		

		return list;
	}

	public void fileSave(List<String> imgList, String partNo) {
		
		ExecutorService executorService = Executors.newFixedThreadPool(20);
		
		for(String imgUrl : imgList) {
			//파일명은 이미지 URL에서 partNo 뒤에 오는 부분.
			String[] arr = imgUrl.split(Pattern.quote(partNo));
			// The file name is whatever follows the first occurrence of partNo. With partNo "77",
			// "/img/77/p01.jpg" splits into "/img/" and "/p01.jpg", giving "p01.jpg"; a URL
			// without partNo is skipped.
			if(arr.length < 2) continue;
			String fileName = arr[1];
			
			fileName = fileName.replace("/", "");

			// Files already on disk are not downloaded again.
			String existChk = getFilePath(partNo, fileName);
			if(Utils.isNotEmpty(existChk)) continue;
			
			String targetFileName = fileName;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						ImageUtil.saveImageFile(MangaFileService.getInstance().getMangaDirPath(partNo), targetFileName, imgUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			executorService.execute(runnable);

			try {
				// Submissions are spaced 50 ms apart, so at most about 20 downloads start per
				// second while the pool runs up to 20 at once.
				Thread.sleep(50);
			}catch(Exception e1){}
		}
		
		// shutdown does not wait for queued downloads, so this method returns before the files
		// exist.
		executorService.shutdown();
		
		
		
	}
	
}
