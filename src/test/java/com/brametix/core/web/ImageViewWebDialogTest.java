/*
 * Checks that the image-view dialog, given a zip, serves an HTML page at /viewer with one img tag
 * per image entry, and each image's bytes at /viewer/img/<index>. The zip also holds a text entry,
 * and its image names differ in case and number width. The expected order p1, P2, p10 means images
 * are indexed by name, ignoring case and comparing numbers by value, rather than in zip order.
 */
package com.brametix.core.web;

import static org.junit.Assert.*;

import com.brametix.image.TestSupport;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class ImageViewWebDialogTest {

	/**
	 * Reads the whole response for the local URL that WebURL.getLocalUrl builds, and closes the
	 * stream afterwards.
	 */
	private static byte[] fetch(String path) throws Exception {
		try (InputStream in = URI.create(WebURL.getLocalUrl(path)).toURL().openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void viewZip() throws Exception {
		File src = TestSupport.newFolder("viewsrc");
		File p10 = TestSupport.png(src, "p10.png", 3, 3, 0xFF);
		File p2 = TestSupport.png(src, "P2.png", 2, 2, 0xFF00);
		File p1 = TestSupport.png(src, "p1.png", 1, 1, 0xFF0000);
		File txt = new File(src, "n.txt");
		Files.writeString(txt.toPath(), "text");
		File zip = TestSupport.zip(TestSupport.newFolder("view"), "v.zip", p10, txt, p2, p1);

		ImageViewWebDialog dialog = new ImageViewWebDialog();
		dialog.open();
		dialog.setFilePath(zip.getPath());
		try {
			String page = new String(fetch("/viewer"), StandardCharsets.UTF_8);
			// A limit of -1 keeps trailing empty pieces, so the piece count minus one equals the
			// number of "<img " occurrences; the expected three means n.txt gets no tag.
			assertEquals(3, page.split("<img ", -1).length - 1);
			File[] order = { p1, p2, p10 };
			for (int i = 0; i < order.length; i++)
				assertArrayEquals(Files.readAllBytes(order[i].toPath()), fetch("/viewer/img/" + i));
		} finally {
			// Disposes every shell whose title starts with the dialog's prefix, so a failed
			// assertion does not leave the dialog open for later tests.
			for (Shell shell : TestSupport.display().getShells())
				if (shell.getText().startsWith("이미지 보기"))
					shell.dispose();
		}
	}
}
