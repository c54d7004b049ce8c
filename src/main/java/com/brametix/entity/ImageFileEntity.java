package com.brametix.entity;

import com.brametix.model.sort.FileNameSorter;
import com.brametix.util.ImageUtil;
import com.brametix.util.ImageUtil.ImageThumbType;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * An image file, zip archive of images or folder of images in the library, with its thumbnail.
 * Two entities are equal when they have the same media type and canonical file path.
 */
public class ImageFileEntity extends MediaFileEntity {
	private static final long serialVersionUID = 1L;

	private String mediaType;
	private String folderPath;
	private String flag;
	private String partNo;
	private String lastViewPath;
	private String fileDate;
	private String regDate;
	private String codec;
	private byte[] thumb;
	private int imgCnt;
	private int myRate;
	private long fileSize;
	/**
	 * True until set otherwise.
	 */
	private boolean hasImage = true;

	/** Canonical form of the file path, worked out once for equals and hashCode. */
	private transient String canonicalPath;

	@Override
	public void setFilePath(String filePath) {
		super.setFilePath(filePath);
		// Cleared so equals and hashCode work out the new path instead of comparing as the old
		// one.
		canonicalPath = null;
	}

	private File file() {
		return new File(getFilePath());
	}

	public boolean isDirectory() {
		// The path check comes first, since new File(null) throws NullPointerException.
		return !isDBData() && file().isDirectory();
	}

	public boolean isCompressFile() {
		return FileUtil.isZipFile(getFileFullName());
	}

	public boolean isExist() {
		return !isDBData() && file().exists();
	}

	/** True for a row that lives only in the database, without a file path. */
	public boolean isDBData() {
		return Utils.isEmpty(getFilePath());
	}

	/**
	 * Thumbnail (PNG bytes) of the archive's first image entry in file-name order; null when the
	 * archive has no image or cannot be read.
	 */
	public byte[] getCompressFileImageData() {
		// Entry names are decoded as EUC-KR. The archive is closed on every return, also right
		// after the first image.
		try (ZipFile zipFile = ZipFile.builder().setFile(getFilePath()).setCharset("EUC-KR").get()) {
			ZipArchiveEntry[] entries = Collections.list(zipFile.getEntries()).toArray(new ZipArchiveEntry[0]);
			// Sorted so the thumbnail is the first image in name order, not in the order the
			// entries are stored in.
			FileNameSorter.sort(entries);
			for(ZipArchiveEntry entry : entries) {
				// Folder entries and non-image files are passed over.
				if(!entry.isDirectory() && FileUtil.isImageFile(entry.getName())) {
					return ImageUtil.toImageByte(zipFile.getInputStream(entry), ImageThumbType.ImageFile, true);
				}
			}
		} catch (IOException e) {
			// A broken archive gives null, as does one with no image.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A new SWT image of the thumbnail (the caller disposes it), or null without a thumbnail.
	 * coverView asks for the cover picture; the thumbnail is that picture.
	 */
	public Image getImage(Display display, boolean coverView) {
		if(thumb == null) return null;
		// Each call makes a new Image from the bytes; SWT throws when they are not a readable
		// image.
		return new Image(display, new ByteArrayInputStream(thumb));
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	/** The library folder this entry was found under. */
	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	/** For a folder, the name of the image its thumbnail was made from. */
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getPartNo() {
		return text(partNo);
	}

	public void setPartNo(String partNo) {
		this.partNo = partNo;
	}

	/** The page (file or entry name) the viewer showed last. */
	public String getLastViewPath() {
		return text(lastViewPath);
	}

	public void setLastViewPath(String lastViewPath) {
		this.lastViewPath = lastViewPath;
	}

	/** The stored date, or the file's last modification when none is stored. */
	public String getFileDate() {
		// Only an existing file is read. A path-less row or a missing file gives "" for an unset
		// date.
		if(Utils.isEmpty(fileDate) && isExist()) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file().lastModified()));
		}
		return text(fileDate);
	}

	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public String getRegDate() {
		return text(regDate);
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getCodec() {
		return text(codec);
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public byte[] getThumb() {
		return thumb;
	}

	public void setThumb(byte[] thumb) {
		this.thumb = thumb;
	}

	public int getImgCnt() {
		return imgCnt;
	}

	public void setImgCnt(int imgCnt) {
		this.imgCnt = imgCnt;
	}

	public int getMyRate() {
		return myRate;
	}

	public void setMyRate(int myRate) {
		this.myRate = myRate;
	}

	/** The stored size, or the file's length on disk when none is stored. */
	public long getFileSize() {
		// Zero counts as unset, so an empty file is measured on every call. A missing file gives 0
		// from File.length.
		if(fileSize == 0 && !isDBData()) {
			return file().length();
		}
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isHasImage() {
		return hasImage;
	}

	public void setHasImage(boolean hasImage) {
		this.hasImage = hasImage;
	}

	private String canonicalPath() {
		// Worked out once per path. A null path leaves it null, so two path-less entities of one
		// media type are equal.
		if(canonicalPath == null && getFilePath() != null) {
			try {
				// Resolves "." and ".." segments and links, so "/a/./b" equals "/a/b". It may read
				// the disk.
				canonicalPath = file().getCanonicalPath();
			} catch (IOException e) {
				// When the disk cannot answer, the absolute path is used, without dots resolved.
				canonicalPath = file().getAbsolutePath();
			}
		}
		return canonicalPath;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(!(obj instanceof ImageFileEntity)) return false;
		ImageFileEntity other = (ImageFileEntity) obj;
		// The same fields as hashCode, so equal entities hash alike.
		return Objects.equals(mediaType, other.mediaType) && Objects.equals(canonicalPath(), other.canonicalPath());
	}

	@Override
	public int hashCode() {
		return Objects.hash(mediaType, canonicalPath());
	}
}
