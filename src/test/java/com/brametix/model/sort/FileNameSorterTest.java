/*
 * Tests FileNameSorter's natural, case-insensitive order: digit runs compare by number, so a2
 * comes before a10 and img002 before img10, and letters ignore case, so B1 sorts after a2. The
 * same order is applied to File arrays and to zip entries by their full names.
 */
package com.brametix.model.sort;

import static org.junit.Assert.*;

import java.io.File;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.junit.Test;

public class FileNameSorterTest {

	@Test
	public void naturalOrder() {
		assertTrue(FileNameSorter.compare("a2", "a10") < 0);
		assertTrue(FileNameSorter.compare("img002", "img10") < 0);
		assertTrue(FileNameSorter.compare("B1", "a2") > 0);
		assertTrue(FileNameSorter.compare("a", "B") < 0);
		File[] files = { new File("p10.png"), new File("P2.png"), new File("p1.png") };
		FileNameSorter.sort(files);
		assertArrayEquals(new File[] { new File("p1.png"), new File("P2.png"), new File("p10.png") }, files);
		ZipArchiveEntry[] entries = { new ZipArchiveEntry("c/10.jpg"), new ZipArchiveEntry("c/9.jpg") };
		FileNameSorter.sort(entries);
		// c/9.jpg comes first because 9 is less than 10 as a number.
		assertEquals("c/9.jpg", entries[0].getName());
	}
}
