/*
 * Tests ImageFileGalleryPart by driving the real part through a TestSupport context: each test
 * builds a temporary folder of generated PNGs, hands it to the part as the folder tree would, and
 * then checks the Gallery widgets and the part's list. Folder loads run in background jobs, so
 * every step that loads is followed by joinJobs() before anything is asserted. open() sets the
 * shared shell and part fields that the helpers and dispose() use. Every test calls open(),
 * directly or through brokenFolderItem(), so dispose() always has a shell to close.
 */
package com.brametix.image.parts;

import static com.brametix.image.TestSupport.joinJobs;
import static com.brametix.image.TestSupport.newFolder;
import static com.brametix.image.TestSupport.png;
import static com.brametix.image.WidgetFind.all;
import static com.brametix.image.WidgetFind.first;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brametix.conf.ConfigManager;
import com.brametix.config.AppDirConfig;
import com.brametix.dbs.AMDB;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.image.TestSupport;
import com.brametix.image.WidgetFind;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.ImageViewerType;
import com.brametix.resource.AMImages;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class ImageFileGalleryPartTest {
	/**
	 * Data key of the gallery item that holds its bottom-right overlay; a zip or folder entry is
	 * expected to carry the part's ZIP_IMG or FOLDER_IMG under it, and a plain image carries
	 * nothing.
	 */
	private static final String OVERLAY = "org.eclipse.nebula.widget.gallery.bottomRightOverlay";
	private Shell shell;
	private ImageFileGalleryPart part;

	/** A gallery part that was handed the folder as the folder tree selects it. */
	private Gallery open(File dir) throws Exception {
		IEclipseContext ctx = TestSupport.context();
		shell = ctx.get(Shell.class);
		// Injection runs the part's construction, so its widgets are built into the context's
		// shell before the folder is handed over.
		part = ContextInjectionFactory.make(ImageFileGalleryPart.class, ctx);
		MyFileFolder folder = new MyFileFolder();
		folder.setType("Image");
		folder.setPath(dir.getCanonicalPath());
		part.selectedEntityItem(folder);
		// The folder is listed in a job, so without this wait the gallery would still be empty.
		joinJobs();
		return first(shell, Gallery.class);
	}

	/**
	 * File names of the part's current list in list order, so one assertion checks both the
	 * contents and the sort.
	 */
	private List<String> names() {
		return part.getList().stream().map(ImageFileEntity::getFileFullName).collect(Collectors.toList());
	}

	/** The item of a sub-folder whose only image file can't be read, in a gallery of its parent. */
	private GalleryItem brokenFolderItem() throws Exception {
		File dir = newFolder("broken");
		png(dir, "a.png", 10, 10, 1);
		File broken = new File(dir, "broken");
		broken.mkdir();
		// A .jpg that holds plain text, so no thumbnail can be made from it.
		Files.writeString(new File(broken, "bad.jpg").toPath(), "text");
		GalleryItem[] items = open(dir).getItem(0).getItems();
		// The sub-folder is taken from the end of the group because it sorts after a.png by name.
		return items[items.length - 1];
	}

	@After
	public void dispose() {
		shell.dispose();
	}

	@Test
	public void showsFolderAndDropsDeletedFileOnRefresh() throws Exception {
		File dir = newFolder("gallery");
		File a = png(dir, "a.png", 20, 20, 0xFF0000);
		File b = png(dir, "b.png", 30, 20, 0xFF00);
		png(dir, "c.png", 20, 30, 0xFF);
		// The zip packs a.png and b.png and is expected to get the zip overlay.
		TestSupport.zip(dir, "d.zip", a, b);
		File sub = new File(dir, "sub");
		sub.mkdir();
		png(sub, "s.png", 10, 10, 0);
		Gallery gallery = open(dir);
		// All entries sit in one group, item 0, whose children are the files.
		assertEquals(1, gallery.getItems().length);
		// Files, the zip and the sub-folder are listed together in name order.
		assertEquals(asList("a.png", "b.png", "c.png", "d.zip", "sub"), names());
		GalleryItem[] items = gallery.getItem(0).getItems();
		assertNull(items[0].getData(OVERLAY));
		assertSame(part.ZIP_IMG, items[3].getData(OVERLAY));
		assertSame(part.FOLDER_IMG, items[4].getData(OVERLAY));
		new File(dir, "c.png").delete();
		// refresh lists the folder again in a job, so the deleted c.png is gone only after
		// joinJobs().
		part.refresh("x");
		joinJobs();
		assertEquals(asList("a.png", "b.png", "d.zip", "sub"), names());
	}

	@Test
	public void pagesByTheAppliedPageSize() throws Exception {
		File dir = newFolder("paging");
		for (int i = 1; i <= 5; i++)
			png(dir, i + ".png", 10, 10, i);
		open(dir);
		Group paging = first(shell, Group.class);
		// The page size is typed as 2 and only takes effect once the group's button is pressed.
		first(paging, Text.class).setText("2");
		WidgetFind.select(first(paging, Button.class));
		joinJobs();
		WidgetFind.pick(first(paging, TableCombo.class), 3);
		joinJobs();
		// With 5 files at 2 per page there are 3 pages, and the last page holds only 5.png.
		assertEquals(asList("5.png"), names());
		List<Label> labels = all(paging, Label.class);
		// The third label of the paging group shows the total file count of 5, not the count on
		// the page.
		assertEquals("5", labels.get(2).getText());
	}

	@Test
	public void ownSelectionDeletionAndCategorySelection() throws Exception {
		File dir = newFolder("rules");
		png(dir, "a.png", 10, 10, 1);
		png(dir, "b.png", 10, 10, 2);
		open(dir);
		List<ImageFileEntity> shown = part.getList();
		// Handing the part its own list back as a selection leaves the listing as it was.
		part.selectedEntityItem(shown);
		joinJobs();
		assertEquals(asList("a.png", "b.png"), names());
		// A deletion takes effect on the list at once, with no job to wait for.
		part.deletedEntityItem(shown.get(0));
		assertEquals(asList("b.png"), names());
		// The nanoTime suffix keeps rows from earlier runs from matching the category.
		String cat = "cat" + System.nanoTime();
		ImageFileEntity row = AMDB.getImageFileDB().getImageFile(shown.get(0).getFilePath());
		row.setCategory(AMJsonHelper.toJson(asList(cat)));
		AMDB.getImageFileDB().updateImageFile(row);
		// a folder load still pending when the category is chosen does not replace it
		Job.getJobManager().suspend();
		try {
			part.refresh("x");
			part.selectedEntityItem(new CategoryEntity(cat));
		} finally {
			// Resuming in finally keeps a failed step from leaving the job manager suspended for
			// later tests.
			Job.getJobManager().resume();
		}
		joinJobs();
		// Only a.png was given the category, so the category listing wins over the queued folder
		// load.
		assertEquals(asList("a.png"), names());
	}

	@Test
	public void sortsBySizeLargestFirst() throws Exception {
		File dir = newFolder("sort");
		png(dir, "a.png", 10, 10, 1);
		png(dir, "b.png", 300, 300, 2);
		png(dir, "c.png", 80, 80, 3);
		open(dir);
		assertEquals(asList("a.png", "b.png", "c.png"), names());
		// The sort is applied at once; the test relies on 300x300, 80x80 and 10x10 PNGs also
		// ordering by byte size.
		part.sortTypeChangeEvent(SortType.FileSize);
		assertEquals(asList("b.png", "c.png", "a.png"), names());
	}

	/** The shared folder icon outlives the first load's items and is shown again on a reload. */
	@Test
	public void folderWithoutThumbnailKeepsItsIconOnReload() throws Exception {
		Image icon = brokenFolderItem().getImage();
		part.refresh("x");
		joinJobs();
		// The icon shown by the first load is still usable after the items it was on are replaced.
		assertFalse(icon.isDisposed());
		GalleryItem[] items = first(shell, Gallery.class).getItem(0).getItems();
		// After the reload the item shows the shared AMImages.Folder256 image again.
		assertSame(AMImages.Folder256.getImage(), items[items.length - 1].getImage());
	}

	/** A double click on a folder without a thumbnail loads that folder's own content. */
	@Test
	public void doubleClickOpensFolderWithoutThumbnail() throws Exception {
		GalleryItem item = brokenFolderItem();
		// The double click acts on the gallery's selection, so the item is selected first.
		item.getParent().setSelection(new GalleryItem[] { item });
		item.getParent().notifyListeners(SWT.MouseDoubleClick, new Event());
		joinJobs();
		// The list now holds the sub-folder's own content, the unreadable bad.jpg.
		assertEquals(asList("bad.jpg"), names());
	}

	/** A folder of more than 300 files opens in the slide viewer, though the listing is short. */
	@Test
	public void folderOverTheLimitOpensTheSlideViewer() throws Exception {
		File dir = newFolder("limit");
		File many = new File(dir, "many");
		many.mkdir();
		// The bounds 0 to 300 inclusive make 301 files, one more than 300.
		for (int i = 0; i <= 300; i++)
			png(many, i + ".png", 1, 1, i);
		// The folder many is the only entry of dir, so it is item 0.
		GalleryItem item = open(dir).getItem(0).getItems()[0];
		item.getParent().setSelection(new GalleryItem[] { item });
		item.getParent().notifyListeners(SWT.MouseDoubleClick, new Event());
		boolean slide = false;
		// The viewer is looked for among top-level shells other than the test's own; it is
		// recognised by its 슬라이드 쇼 시작 button, and each such shell is disposed so it does not
		// outlive the test.
		for (Shell viewer : shell.getDisplay().getShells()) {
			if (viewer != shell && viewer.getParent() == null) {
				slide |= all(viewer, Button.class).stream().anyMatch(b -> "슬라이드 쇼 시작".equals(b.getText()));
				viewer.dispose();
			}
		}
		assertTrue(slide);
	}

	/** The switch's viewer is saved, and a gallery part made afterwards starts with it. */
	@Test
	public void viewerSwitchIsSavedAndReadBack() throws Exception {
		File dir = newFolder("switch");
		open(dir);
		try {
			SwitchButton button = first(shell, SwitchButton.class);
			button.setSelection(true);
			// Setting the selection alone fires nothing; select() sends the event the part listens
			// for.
			WidgetFind.select(button);
			String saved = Files.readString(Paths.get(AppDirConfig.getInstance().getDataDirPath(), "brametix.properties"));
			// The choice is written to brametix.properties in the data directory as the Basic
			// viewer.
			assertTrue(saved.contains("image.imageViewerType=Basic"));
			shell.dispose();
			// A new part built after the first is disposed reads the saved choice back into its
			// switch.
			open(dir);
			assertTrue(first(shell, SwitchButton.class).getSelection());
		} finally {
			// The default Gallery viewer is restored and saved so later tests start from it.
			ConfigManager.instance().imageConfig().imageViewerType = ImageViewerType.Gallery;
			ConfigManager.instance().saveBrametixConfig();
		}
	}

	/** An arrow key moves the selection and posts it; Ctrl+A selects the first group's items. */
	@Test
	public void keysMoveAndSelectAll() throws Exception {
		File dir = newFolder("keys");
		for (int i = 1; i <= 3; i++)
			png(dir, i + ".png", 10, 10, i);
		Gallery gallery = open(dir);
		GalleryItem[] items = gallery.getItem(0).getItems();
		gallery.setSelection(new GalleryItem[] { items[0] });
		// A right arrow moves a single selection from the first item to the second.
		key(gallery, SWT.ARROW_RIGHT, 0);
		assertArrayEquals(new GalleryItem[] { items[1] }, gallery.getSelection());
		List<Object> posted = TestSupport.posted("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM");
		// The last post on the selection topic is a list holding only the newly selected item's
		// data.
		assertEquals(asList(items[1].getData()), posted.get(posted.size() - 1));
		// Ctrl+A selects all three items of the group.
		key(gallery, 'a', SWT.CTRL);
		assertArrayEquals(items, gallery.getSelection());
	}

	/** Presses and releases the key on the gallery. */
	private static void key(Gallery gallery, int keyCode, int stateMask) {
		Event e = new Event();
		e.keyCode = keyCode;
		e.stateMask = stateMask;
		// The same event is sent for KeyDown and KeyUp, as one press and release.
		gallery.notifyListeners(SWT.KeyDown, e);
		gallery.notifyListeners(SWT.KeyUp, e);
	}
}
