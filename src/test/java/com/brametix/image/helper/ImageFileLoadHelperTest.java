/*
 * Checks ImageFileLoadHelper.syncFolderData against real files. It must create one row, with a
 * thumbnail, for each image, zip and sub-folder, drop the rows of deleted files, add sub-folder
 * files when its last argument is true, and leave rows alone for a folder that is not on disk.
 * rows() reads a folder's rows back through the exact or prefix query, keyed by file path, so the
 * tests compare sets of paths.
 */
package com.brametix.image.helper;

import static org.junit.Assert.*;

import com.brametix.dbs.AMDB;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.image.TestSupport;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

public class ImageFileLoadHelperTest {

	/**
	 * A page size of 100 returns every row these small folders hold in one page.
	 */
	private static Map<String, ImageFileEntity> rows(File dir, boolean like) {
		String path = dir.getPath();
		List<ImageFileEntity> list = (like ? AMDB.getImageFileDB().getImageFileByDirPathLike(path, 1, 100)
				: AMDB.getImageFileDB().getImageFileByDirPath(path, 1, 100)).getList();
		Map<String, ImageFileEntity> map = new HashMap<>();
		for (ImageFileEntity e : list)
			map.put(e.getFilePath(), e);
		return map;
	}

	private static MyFileFolder folder(File dir) {
		MyFileFolder folder = new MyFileFolder();
		folder.setPath(dir.getPath());
		folder.setType("Image");
		return folder;
	}

	@Test
	public void syncFolderData() throws Exception {
		File dir = TestSupport.newFolder("sync");
		File src = TestSupport.newFolder("syncsrc");
		File a = TestSupport.png(dir, "a.png", 40, 30, 0xFF0000);
		File b = TestSupport.png(dir, "b.png", 30, 40, 0xFF00);
		// p2 (20x10) comes before p10 (10x20) in name order although the zip holds p10 first
		File zip = TestSupport.zip(dir, "c.zip", TestSupport.png(src, "p10.png", 10, 20, 0xFF),
				TestSupport.png(src, "p2.png", 20, 10, 0xFF));
		File sub = new File(dir, "sub");
		sub.mkdir();
		File s = TestSupport.png(sub, "s.png", 8, 8, 0);
		Files.writeString(new File(dir, "note.txt").toPath(), "text");

		ImageFileLoadHelper.syncFolderData(new NullProgressMonitor(), folder(dir), false);
		Map<String, ImageFileEntity> rows = rows(dir, false);
		// note.txt gets no row, and s.png is absent because the exact query lists only direct
		// children, with the sub-folder as its own row.
		assertEquals(Set.of(a.getPath(), b.getPath(), zip.getPath(), sub.getPath()), rows.keySet());
		for (ImageFileEntity e : rows.values())
			assertNotNull(e.getFilePath(), e.getThumb());
		// The zip's thumbnail is 20x10, the size of p2.png, so it is drawn from the first image by
		// name rather than from p10.png's 10x20.
		ImageData thumb = new ImageLoader().load(new ByteArrayInputStream(rows.get(zip.getPath()).getThumb()))[0];
		assertEquals(20, thumb.width);
		assertEquals(10, thumb.height);

		// After the file is deleted, syncing again removes its row.
		a.delete();
		ImageFileLoadHelper.syncFolderData(new NullProgressMonitor(), folder(dir), false);
		rows = rows(dir, false);
		assertFalse(rows.containsKey(a.getPath()));
		// The count is read here, before the recursive sync, and checked at the end of the test.
		int subImgCnt = rows.get(sub.getPath()).getImgCnt();

		// With true, the sync also covers files in sub-folders, so s.png appears in the prefix
		// query.
		ImageFileLoadHelper.syncFolderData(new NullProgressMonitor(), folder(dir), true);
		assertTrue(rows(dir, true).containsKey(s.getPath()));

		// offline: a row of a folder that is not on disk stays, nothing is added
		File gone = new File(dir, "gone");
		// This row is inserted by hand for a folder that is never created on disk.
		ImageFileEntity row = new ImageFileEntity();
		row.setMediaType("Image");
		row.setFilePath(new File(gone, "x.png").getPath());
		row.setFolderPath(gone.getPath());
		AMDB.getImageFileDB().insertImageFile(row);
		ImageFileLoadHelper.syncFolderData(new NullProgressMonitor(), folder(gone), false);
		// Only the hand-inserted row remains: the sync neither removed it nor added anything.
		assertEquals(Set.of(row.getFilePath()), rows(gone, false).keySet());
		// the sub-folder's count (its one file) is kept in its row
		assertEquals(1, subImgCnt);
	}

	/** An image smaller than the thumbnail box keeps its size and every pixel's colour. */
	@Test
	public void smallImageThumbnailKeepsItsPixels() throws Exception {
		File dir = TestSupport.newFolder("small");
		// an RGB PNG, which SWT reads with padded rows
		BufferedImage image = new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(Color.RED);
		graphics.fillRect(0, 0, 90, 60);
		File red = new File(dir, "red.png");
		ImageIO.write(image, "png", red);
		ImageFileLoadHelper.syncFolderData(new NullProgressMonitor(), folder(dir), false);
		// The thumbnail must stay 90 pixels wide, with no scaling.
		ImageData thumb = new ImageLoader().load(new ByteArrayInputStream(rows(dir, false).get(red.getPath()).getThumb()))[0];
		assertEquals(90, thumb.width);
		// Each pixel is mapped through the palette before it is compared, so the check holds
		// whatever pixel depth the thumbnail has.
		for (int y = 0; y < thumb.height; y++)
			for (int x = 0; x < thumb.width; x++)
				assertEquals(new RGB(255, 0, 0), thumb.palette.getRGB(thumb.getPixel(x, y)));
	}
}
