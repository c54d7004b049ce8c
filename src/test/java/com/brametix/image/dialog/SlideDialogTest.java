package com.brametix.image.dialog;

import static com.brametix.image.TestSupport.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brametix.dbs.AMDB;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.image.TestSupport;
import com.brametix.image.WidgetFind;
import com.brametix.image.helper.ImageFileLoadHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

public class SlideDialogTest {
	private File dir;
	private File pics;
	private File zip;
	private File third;

	/** A library folder holding a sub-folder and a zip of the same three PNGs, synced. */
	@Before
	public void sync() throws Exception {
		dir = TestSupport.newFolder("slide");
		pics = new File(dir, "pics");
		pics.mkdir();
		// Colours 1, 2 and 3 make the three files differ, and c.png is the page the test returns
		// to.
		File[] files = { png(pics, "a.png", 10, 10, 1), png(pics, "b.png", 10, 10, 2), png(pics, "c.png", 10, 10, 3) };
		third = files[2];
		zip = TestSupport.zip(dir, "z.zip", files);
		MyFileFolder folder = new MyFileFolder();
		folder.setType("Image");
		// Canonical, so the rows are keyed by the same paths row() looks up.
		folder.setPath(dir.getCanonicalPath());
		ImageFileLoadHelper.syncFolderData(new NullProgressMonitor(), folder, false);
	}

	private ImageFileEntity row(File file) throws Exception {
		return AMDB.getImageFileDB().getImageFile(file.getCanonicalPath());
	}

	/** Views page 2 of the row's images, closes, and opens the row again at that page. */
	private void viewThirdAndReopen(File file, String last) throws Exception {
		SlideDialog dlg = new SlideDialog();
		dlg.open(row(file));
		// Shown as index/last index, zero-based: three images give 0 to 2.
		assertEquals("0/2", dlg.pageLbl.getText());
		// each page's image is released once the canvas has its copy, not held until close
		int held = dlg.canvas.getListeners(SWT.Dispose).length;
		// Page 2 is the third image, c.png.
		dlg.loadingImage(2);
		assertEquals(held, dlg.canvas.getListeners(SWT.Dispose).length);
		dlg.close();
		// The row stores the last page viewed: the full canonical path for a folder, the entry
		// name "c.png" for a zip.
		assertEquals(last, row(file).getLastViewPath());
		dlg = new SlideDialog();
		dlg.open(row(file));
		assertEquals(2, dlg.currentImageIndex);
		assertEquals("2/2", dlg.pageLbl.getText());
		dlg.close();
	}

	@Test
	public void folderAndZipReopenAtTheLastViewedPage() throws Exception {
		viewThirdAndReopen(pics, third.getCanonicalPath());
		viewThirdAndReopen(zip, "c.png");
	}

	/** The gallery opens a plain file as its folder with the file name, in any case, as last page. */
	@Test
	public void plainFileStartsAtItsPageAndKeepsTheFolderRow() throws Exception {
		ImageFileEntity folderRow = row(pics);
		// A rating on the folder's row that closing the dialog must not overwrite.
		folderRow.setMyRate(5);
		AMDB.getImageFileDB().updateImageFile(folderRow);
		// A new entity with only the path and last page set, not the stored row.
		ImageFileEntity start = new ImageFileEntity();
		start.setFilePath(pics.getCanonicalPath());
		// "B.PNG" matches b.png with case ignored, so it opens at index 1.
		start.setLastViewPath("B.PNG");
		SlideDialog dlg = new SlideDialog();
		dlg.open(start);
		assertEquals(1, dlg.currentImageIndex);
		dlg.close();
		// Closing stores the page on the folder's row; its data and its listing must survive.
		assertTrue(AMDB.getImageFileDB().getImageFileByDirPath(dir.getCanonicalPath(), 1, 10).getList().contains(row(pics)));
		assertNotNull(row(pics).getThumb());
		assertEquals(5, row(pics).getMyRate());
	}

	/** Types the interval into the zip's open dialog and presses the show button, which it returns. */
	private static Button startShow(SlideDialog dlg, String interval) {
		// The dialog's shell, reached through its page label.
		Shell shell = dlg.pageLbl.getShell();
		// The first Text in the shell is the interval field.
		WidgetFind.first(shell, Text.class).setText(interval);
		Button start = WidgetFind.all(shell, Button.class).stream().filter(b -> "슬라이드 쇼 시작".equals(b.getText())).findFirst().get();
		WidgetFind.select(start);
		return start;
	}

	/** An empty interval starts no show: a warning, and the button and the field stay as they were. */
	@Test
	public void emptyIntervalStartsNoShow() throws Exception {
		// The warning dialog is dismissed by the automatic answerer.
		TestSupport.answerDialogs();
		SlideDialog dlg = new SlideDialog();
		dlg.open(row(zip));
		// The label did not change to a stop label, so no show started.
		assertEquals("슬라이드 쇼 시작", startShow(dlg, "").getText());
		assertTrue(WidgetFind.first(dlg.pageLbl.getShell(), Text.class).isEnabled());
		dlg.close();
	}

	/** Closing the dialog during a slide show stops the show: nothing is loaded afterwards. */
	@Test
	public void closeStopsTheSlideShow() throws Exception {
		// the dialog keeps the display that is current when it opens, as the workbench's is
		TestSupport.display();
		SlideDialog dlg = new SlideDialog();
		dlg.open(row(zip));
		// Starts a show with interval "1", then closes while the show is running.
		startShow(dlg, "1");
		dlg.close();
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captures stderr while the event loop runs, so anything printing "Widget is disposed"
		// from a leftover timer is seen.
		System.setErr(new PrintStream(out, true));
		try {
			long end = System.currentTimeMillis() + 1500;
			// Runs the loop for 1.5 s so any timer still set by the show gets to fire.
			TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
		} finally {
			// Restored in finally, so a failure cannot leave stderr redirected for later tests.
			System.setErr(err);
		}
		assertFalse(out.toString(), out.toString().contains("Widget is disposed"));
	}
}
