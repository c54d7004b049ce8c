/*
 * Checks that ImageFileEntity equality and hashCode go by media type plus canonical file path. A
 * path written with sub/.. and ./ equals the plain path, while a different media type or a
 * different file does not; List.indexOf is used because it compares through equals.
 */
package com.brametix.entity;

import static org.junit.Assert.*;

import com.brametix.image.TestSupport;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class ImageFileEntityTest {

	private static ImageFileEntity entity(String type, String path) {
		ImageFileEntity e = new ImageFileEntity();
		e.setMediaType(type);
		e.setFilePath(path);
		return e;
	}

	@Test
	public void equalsByTypeAndCanonicalPath() throws Exception {
		File dir = TestSupport.newFolder("equals");
		new File(dir, "sub").mkdir();
		ImageFileEntity e = entity("Image", new File(dir, "a.png").getPath());
		ImageFileEntity odd = entity("Image", dir.getPath() + "/sub/.././a.png");
		assertEquals(0, List.of(e).indexOf(odd));
		assertEquals(e.hashCode(), odd.hashCode());
		assertEquals(-1, List.of(e).indexOf(entity("AdultImage", odd.getFilePath())));
		assertEquals(-1, List.of(e).indexOf(entity("Image", new File(dir, "b.png").getPath())));
	}
}
