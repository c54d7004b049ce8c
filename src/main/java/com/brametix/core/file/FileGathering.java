package com.brametix.core.file;

import com.brametix.model.sort.FileNameSorter;
import com.brametix.model.type.MediaType;
import com.brametix.util.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the entries of a folder that belong to a media type: for image types the image files,
 * zip archives and sub-folders (other types have no file kinds here and get sub-folders only).
 */
public class FileGathering {
	private final MediaType mediaType;

	public FileGathering(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * The folder's matching entries in file-name order, never the folder itself. With subOpen
	 * every level below is taken in too (symbolic links to folders are listed, not entered).
	 */
	public List<File> gathering(String path, boolean subOpen) throws IOException {
		List<File> list = new ArrayList<>();
		gather(new File(path), subOpen, list);
		return list;
	}

	/**
	 * Depth-first: a folder's entries come right after the folder itself. With subOpen that gives,
	 * e.g., a/, a/1.jpg, b.jpg.
	 */
	private void gather(File dir, boolean subOpen, List<File> list) {
		File[] children = dir.listFiles();
		// A folder that cannot be read adds nothing.
		if(children == null) return;
		// Sorted before the walk, so each level is in name order.
		FileNameSorter.sort(children);
		for(File child : children) {
			if(child.isDirectory()) {
				list.add(child);
				// Links are not entered, so a link back to a parent folder cannot make the walk
				// loop.
				if(subOpen && !Files.isSymbolicLink(child.toPath())) {
					gather(child, true, list);
				}
			} else if(isMediaFile(child.getName())) {
				list.add(child);
			}
		}
	}

	private boolean isMediaFile(String name) {
		if(mediaType == MediaType.Image || mediaType == MediaType.AdultImage) {
			return FileUtil.isImageFile(name) || FileUtil.isZipFile(name);
		}
		return false;
	}
}
