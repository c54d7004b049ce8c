/*
 * Tests the gallery context-menu handlers. Each handler is built with ContextInjectionFactory over
 * TestSupport's recording context, given GalleryItems whose data are ImageFileEntity rows, and
 * checked for its canExecute rules and execute results. Background work is awaited through the
 * recorded broker posts, or through the job manager going idle, before the test inspects files,
 * the database, or the recorded posts and service calls. answerDialogs presses the default button
 * on any confirmation a handler opens.
 */
package com.brametix.image.handlers;

import static org.junit.Assert.*;

import com.brametix.dbs.AMDB;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.image.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class HandlersTest {
	/**
	 * The topic the compress and extract handlers post to when they finish; tests poll
	 * TestSupport.posted for it to know the background work is done.
	 */
	private static final String REFRESH = "TOPIC_BRAMETIX/REFRESH_ENTITYITEM";

	/** Gallery items of the files in a group of a gallery in the context's shell. */
	private static GalleryItem[] items(IEclipseContext ctx, File... files) {
		// Each call creates a new multi-select gallery on the context's shell and places the items
		// under a single group item, as a gallery lays them out.
		GalleryItem group = new GalleryItem(new Gallery(ctx.get(Shell.class), SWT.V_SCROLL | SWT.MULTI), SWT.NONE);
		GalleryItem[] items = new GalleryItem[files.length];
		for (int i = 0; i < files.length; i++) {
			ImageFileEntity entity = new ImageFileEntity();
			entity.setMediaType("Image");
			entity.setFilePath(files[i].getPath());
			items[i] = new GalleryItem(group, SWT.NONE);
			items[i].setData(entity);
		}
		return items;
	}

	private static List<String> entryNames(File zip) throws Exception {
		List<String> names = new ArrayList<>();
		// Collects the entry names in the order ZipFile streams them, which is the order in which
		// they appear in the archive.
		try (ZipFile zf = new ZipFile(zip)) {
			zf.stream().forEach(e -> names.add(e.getName()));
		}
		return names;
	}

	@Test
	public void compress() throws Exception {
		IEclipseContext ctx = TestSupport.context();
		File dir = TestSupport.newFolder("compress");
		File a = TestSupport.png(dir, "a.png", 4, 4, 0xFF0000);
		File b = TestSupport.png(dir, "b.png", 4, 4, 0xFF);
		// a file of the same name from another folder, as a category's gallery shows them
		File a2 = TestSupport.png(TestSupport.newFolder("compress2"), "a.png", 4, 4, 0xFF00);
		GalleryItem[] sel = items(ctx, a, b, a2, TestSupport.zip(dir, "old.zip", a));
		CompressHandler handler = ContextInjectionFactory.make(CompressHandler.class, ctx);
		assertFalse(handler.canExecute(new GalleryItem[0]));
		// canExecute is false for an empty selection and for one that includes the zip, and true
		// for the two images alone.
		assertFalse(handler.canExecute(sel));
		assertTrue(handler.canExecute(new GalleryItem[] { sel[0], sel[1] }));

		TestSupport.answerDialogs();
		handler.execute(ctx.get(Shell.class), sel);
		TestSupport.waitUntil(() -> !TestSupport.posted(REFRESH).isEmpty());
		// The archive takes the first file's name and folder (a.zip beside a.png). The same-named
		// a.png from the other folder is stored as "a (2).png", and old.zip adds no entry.
		assertEquals(List.of("a.png", "b.png", "a (2).png"), entryNames(new File(dir, "a.zip")));
	}

	@Test
	public void extract() throws Exception {
		IEclipseContext ctx = TestSupport.context();
		File src = TestSupport.newFolder("extractsrc");
		File dir = TestSupport.newFolder("extract");
		File a = TestSupport.png(src, "a.png", 4, 4, 0xFF0000);
		File b = TestSupport.png(src, "b.png", 4, 4, 0xFF);
		File zip = TestSupport.zip(dir, "x.zip", a, b);
		// A b.png already placed beside the zip lets the test check that plain extraction does not
		// overwrite an existing file.
		Files.writeString(new File(dir, "b.png").toPath(), "keep");
		ExtractHandler handler = ContextInjectionFactory.make(ExtractHandler.class, ctx);
		ExtractFilenameFolderHandler folderHandler = ContextInjectionFactory.make(ExtractFilenameFolderHandler.class, ctx);
		// Both extract handlers are enabled when the selection contains a zip and disabled for an
		// image alone.
		assertTrue(handler.canExecute(items(ctx, a, zip)));
		assertFalse(handler.canExecute(items(ctx, a)));
		assertTrue(folderHandler.canExecute(items(ctx, a, zip)));
		assertFalse(folderHandler.canExecute(items(ctx, a)));

		TestSupport.answerDialogs();
		// Plain extract writes the entries into the zip's own folder.
		handler.execute(ctx.get(Shell.class), items(ctx, zip));
		TestSupport.waitUntil(() -> !TestSupport.posted(REFRESH).isEmpty());
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(dir, "a.png").toPath()));
		assertEquals("keep", Files.readString(new File(dir, "b.png").toPath()));

		folderHandler.execute(ctx.get(Shell.class), items(ctx, zip));
		// Refresh posts accumulate, so the earlier post from plain extract would end a wait for
		// just any post. This wait instead looks for the MyFileFolder that the folder variant
		// posts when it extracts into x/, the folder named after the zip.
		TestSupport.waitUntil(() -> TestSupport.posted(REFRESH).stream().anyMatch(o -> o instanceof MyFileFolder));
		assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(dir, "x/b.png").toPath()));
		assertTrue(new File(dir, "x/a.png").exists());

		// entries leading out of the target folder are not written
		File evil = new File(dir, "evil.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil))) {
			for (String name : new String[] { "../e1.txt", "../out2/e2.txt", "ok.txt" }) {
				zos.putNextEntry(new ZipEntry(name));
				zos.write(1);
			}
		}
		File out = new File(dir, "out");
		out.mkdir();
		// extract is called directly, with no dialog or refresh post. ok.txt is deleted between
		// the two calls, so its reappearance shows that the folder variant wrote it too.
		handler.extract(evil, out, new NullProgressMonitor());
		assertTrue(new File(out, "ok.txt").delete());
		folderHandler.extract(evil, out, new NullProgressMonitor());
		assertTrue(new File(out, "ok.txt").exists());
		assertFalse(new File(dir, "e1.txt").exists());
		assertFalse(new File(dir, "out2").exists());
	}

	@Test
	public void delete() throws Exception {
		IEclipseContext ctx = TestSupport.context();
		File dir = TestSupport.newFolder("delete");
		// A unique file name keeps the trash check from finding a same-named file left by an
		// earlier run.
		File file = TestSupport.png(dir, "del-" + System.nanoTime() + ".png", 4, 4, 0xFF);
		GalleryItem[] sel = items(ctx, file);
		ImageFileEntity entity = (ImageFileEntity) sel[0].getData();
		// items() leaves the folder path unset, so it is filled in before the row is inserted.
		entity.setFolderPath(dir.getPath());
		AMDB.getImageFileDB().insertImageFile(entity);
		DeleteHandler handler = ContextInjectionFactory.make(DeleteHandler.class, ctx);

		TestSupport.answerDialogs();
		handler.execute(ctx.get(Shell.class), sel);
		// The deletion runs as a job; joinJobs waits for it and then runs what it handed to the UI
		// thread, such as the deleted-item post.
		TestSupport.joinJobs();
		assertFalse(file.exists());
		// The file is expected under Trash/files in XDG_DATA_HOME, which is the freedesktop trash
		// layout.
		assertTrue(new File(System.getenv("XDG_DATA_HOME"), "Trash/files/" + file.getName()).exists());
		assertNull(AMDB.getImageFileDB().getImageFile(file.getPath()));
		assertEquals(List.of(entity), TestSupport.posted("TOPIC_BRAMETIX/DELETED_ENTITYITEM"));
		// Once the file is gone, a second deleteFile call on the same entity returns false.
		assertFalse(DeleteHandler.deleteFile(entity));

		CategoryEntity tag = new CategoryEntity("tag");
		tag.setMyTagType(true);
		MMenuItem menuItem = MMenuFactory.INSTANCE.createHandledMenuItem();
		// In its menu-item form, canExecute is true for a personal tag (myTagType true) and false
		// for a plain category.
		assertTrue(handler.canExecute(menuItem, List.of(tag)));
		tag.setMyTagType(false);
		assertFalse(handler.canExecute(menuItem, List.of(tag)));
	}

	@Test
	public void imageInfoModify() throws Exception {
		IEclipseContext ctx = TestSupport.context();
		GalleryItem[] sel = items(ctx, new File("/x/i.png"));
		ImageInfoModifyHandler handler = ContextInjectionFactory.make(ImageInfoModifyHandler.class, ctx);
		assertTrue(handler.canExecute(sel));
		handler.execute(ctx.get(Shell.class), sel);
		// The last recorded service call must be showPart, with the ImageInfoModifyPart id and
		// false as its arguments.
		Object[] call = TestSupport.calls.get(TestSupport.calls.size() - 1);
		assertEquals("showPart", call[0]);
		assertArrayEquals(new Object[] { "com.brametix.image.partdescriptor.ImageInfoModifyPart", false }, (Object[]) call[1]);
		// Exactly one post is expected on the selected-item topic, and its data is a list holding
		// the item's entity.
		assertEquals(List.of(List.of(sel[0].getData())), TestSupport.posted("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM"));
		sel[0].setData(new ImageFileEntity());
		// A bare new entity in the selection makes canTagModify return false.
		assertFalse(ImageInfoModifyHandler.canTagModify(sel));
	}

	@Test
	public void folderOpenCanExecute() {
		IEclipseContext ctx = TestSupport.context();
		FolderOpenHandler handler = ContextInjectionFactory.make(FolderOpenHandler.class, ctx);
		MMenuItem menuItem = MMenuFactory.INSTANCE.createHandledMenuItem();
		// canExecute also sets the menu item's visibility to its result: true for one item and
		// false for none.
		assertTrue(handler.canExecute(menuItem, items(ctx, new File("/x/i.png"))));
		assertTrue(menuItem.isVisible());
		assertFalse(handler.canExecute(menuItem, new GalleryItem[0]));
		assertFalse(menuItem.isVisible());
	}
}
