/*
 * Exercises the image-file table's two folder queries with PageHelper paging: an exact folder
 * match, and a prefix match that also covers sub-folders. Rows are inserted directly through AMDB
 * with only the media type, folder and file path set.
 */
package com.brametix.dbs;

import static org.junit.Assert.*;

import com.brametix.entity.ImageFileEntity;
import com.brametix.image.TestSupport;
import com.github.pagehelper.PageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ImageFileDBTest {

	private static String insert(File folder, String name) {
		ImageFileEntity e = new ImageFileEntity();
		e.setMediaType("Image");
		e.setFolderPath(folder.getPath());
		e.setFilePath(new File(folder, name).getPath());
		AMDB.getImageFileDB().insertImageFile(e);
		return e.getFilePath();
	}

	private static List<String> paths(PageInfo<ImageFileEntity> page) {
		List<String> list = new ArrayList<>();
		for (ImageFileEntity e : page.getList())
			list.add(e.getFilePath());
		return list;
	}

	@Test
	public void paging() throws Exception {
		File dir = TestSupport.newFolder("paging");
		String last = null;
		for (int i = 1; i <= 5; i++)
			last = insert(dir, "f" + i + ".png");
		// Page 3 with a page size of 2 over five rows holds only the fifth row. So the total is 5,
		// the page count is ceil(5/2)=3, and the list is [f5]; this expectation assumes the rows
		// come back ordered f1 to f5.
		PageInfo<ImageFileEntity> page = AMDB.getImageFileDB().getImageFileByDirPath(dir.getPath(), 3, 2);
		assertEquals(5, page.getTotal());
		assertEquals(3, page.getPages());
		assertEquals(List.of(last), paths(page));
		assertEquals(2, AMDB.getImageFileDB().getImageFileByDirPath(dir.getPath(), 1, 2).getList().size());
	}

	@Test
	public void dirPathLike() throws Exception {
		File base = TestSupport.newFolder("like");
		File a = new File(base, "A");
		File ab = new File(base, "AB");
		String inA = insert(a, "1.png");
		String inSub = insert(new File(a, "s"), "2.png");
		insert(ab, "3.png");
		insert(new File(ab, "s"), "4.png");
		// The prefix query must return A and A/s but not AB or AB/s, so the match is on whole path
		// components rather than a bare string prefix; the results are expected in insertion
		// order.
		assertEquals(List.of(inA, inSub), paths(AMDB.getImageFileDB().getImageFileByDirPathLike(a.getPath(), 1, 10)));
		// LIKE wildcards in the folder name are literal
		assertEquals(0, AMDB.getImageFileDB().getImageFileByDirPathLike(base.getPath() + "/A_", 1, 10).getTotal());
	}
}
