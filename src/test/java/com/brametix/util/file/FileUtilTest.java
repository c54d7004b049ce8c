/*
 * Tests FileUtil's name-based kind checks: the extension decides, in any case, and only at the end
 * of the name, so a folder named x.zip, a bare zip or a lone .png do not count.
 */
package com.brametix.util.file;

import static org.junit.Assert.*;

import org.junit.Test;

public class FileUtilTest {

	@Test
	public void kindsByName() {
		assertTrue(FileUtil.isZipFile("/x/A.ZIP"));
		assertFalse(FileUtil.isZipFile("/x.zip/a.png"));
		assertFalse(FileUtil.isZipFile("zip"));
		assertTrue(FileUtil.isImageFile("a.JPG"));
		assertTrue(FileUtil.isImageFile("/x/b.webp"));
		assertFalse(FileUtil.isImageFile("a.png.txt"));
		assertFalse(FileUtil.isImageFile(".png"));
		assertTrue(FileUtil.isSubTitleFile("m.SRT"));
		assertFalse(FileUtil.isSubTitleFile("m.mp4"));
	}
}
