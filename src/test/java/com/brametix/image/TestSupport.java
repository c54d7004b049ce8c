package com.brametix.image;

import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.image.helper.ImageFileLoadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Test input and a workbench-like context: parts and handlers are made with the real e4
 * injector, with the workbench services replaced by recorders. The data folder and the trash are
 * under target/ (surefire settings in the pom).
 */
public final class TestSupport {
	/** Topic and data of every post and send on the event broker, in order. */
	public static final List<Object[]> posts = new ArrayList<>();
	/** Name and arguments of every call on the recorded services, in order. */
	public static final List<Object[]> calls = new ArrayList<>();
	/**
	 * Set by the first call to answerDialogs and never reset, so only one timer ever runs.
	 */
	private static boolean answering;

	private TestSupport() {
	}

	public static Display display() {
		return Display.getDefault();
	}

	/** A fresh folder under target/test-work. */
	public static File newFolder(String name) throws IOException {
		// The nanoTime suffix keeps each folder new across tests and runs. The canonical form
		// matches paths that other code compares canonically.
		File dir = new File("target/test-work/" + name + "-" + System.nanoTime()).getCanonicalFile();
		dir.mkdirs();
		return dir;
	}

	/** Writes a width x height one-colour PNG. */
	public static File png(File dir, String name, int width, int height, int rgb) throws IOException {
		// A 24-bit direct palette with masks 0xFF0000, 0xFF00 and 0xFF, so rgb is 0xRRGGBB: 0xFF
		// is blue and 0xFF00 is green.
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				data.setPixel(x, y, rgb);
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		File file = new File(dir, name);
		loader.save(file.getPath(), SWT.IMAGE_PNG);
		return file;
	}

	/** The database rows of a new folder holding a.png and b.png, after the folder's sync. */
	public static List<ImageFileEntity> syncedPngs(String name) throws IOException {
		File dir = newFolder(name);
		png(dir, "a.png", 10, 10, 1);
		png(dir, "b.png", 10, 10, 2);
		MyFileFolder folder = new MyFileFolder();
		folder.setType("Image");
		folder.setPath(dir.getPath());
		ImageFileLoadHelper.syncFolderData(new NullProgressMonitor(), folder, false);
		// Page 1 of size 10 holds both rows.
		return AMDB.getImageFileDB().getImageFileByDirPath(dir.getPath(), 1, 10).getList();
	}

	/** A zip holding the given files under their names, in the given order. */
	public static File zip(File dir, String name, File... files) throws IOException {
		File file = new File(dir, name);
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
			for (File f : files) {
				// Entries are flat, named by file name only. ZipOutputStream throws ZipException
				// if two files share a name.
				zos.putNextEntry(new ZipEntry(f.getName()));
				zos.write(Files.readAllBytes(f.toPath()));
				zos.closeEntry();
			}
		}
		return file;
	}

	/** Runs the UI event loop until the condition holds (fails after 20 s). */
	public static void waitUntil(BooleanSupplier condition) {
		// The deadline is 20 s after the call. The loop must run on the display thread.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// readAndDispatch returns false when nothing is pending; sleeping 10 ms then avoids a
			// busy spin.
			if (!display().readAndDispatch())
				sleep(10);
		}
	}

	/** Waits for every scheduled job, then runs what they handed to the UI thread. */
	public static void joinJobs() {
		waitUntil(() -> Job.getJobManager().isIdle());
		// Drains what the finished jobs queued with asyncExec until no event is left.
		while (display().readAndDispatch()) {
		}
	}

	/**
	 * Presses the default button (OK/Yes) of each dialog that opens from now on (one timer for
	 * the whole run).
	 */
	public static void answerDialogs() {
		if (answering)
			return;
		answering = true;
		Display display = display();
		// A one-slot array lets the lambda reschedule itself, because a lambda cannot name itself.
		Runnable[] timer = new Runnable[1];
		timer[0] = () -> {
			for (Shell shell : display.getShells()) {
				Button button = shell.getDefaultButton();
				// a progress dialog's default button is Cancel: it is left to finish
				if (shell.isVisible() && button != null && !button.isDisposed()
						&& !(shell.getData() instanceof ProgressMonitorDialog)) {
					button.notifyListeners(SWT.Selection, null);
				}
			}
			// Runs every 100 ms for the rest of the run and is never cancelled.
			display.timerExec(100, timer[0]);
		};
		display.timerExec(100, timer[0]);
	}

	/** A context with the services the plug-in's parts and handlers inject, over a new shell. */
	public static IEclipseContext context() {
		Display display = display();
		// posts and calls are static, so each new context starts them empty.
		posts.clear();
		calls.clear();
		IEclipseContext ctx = EclipseContextFactory.create();
		MPart part = MBasicFactory.INSTANCE.createPart();
		ctx.set(MPart.class, part);
		Shell shell = new Shell(display);
		shell.setSize(1000, 800);
		ctx.set(Shell.class, shell);
		// The same shell also serves as the parent Composite that parts build into.
		ctx.set(Composite.class, shell);
		ctx.set(UISynchronize.class, new UISynchronize() {
			@Override
			public void syncExec(Runnable runnable) {
				display.syncExec(runnable);
			}

			@Override
			public void asyncExec(Runnable runnable) {
				display.asyncExec(runnable);
			}

			@Override
			protected boolean isUIThread(Thread thread) {
				return display.getThread() == thread;
			}

			@Override
			protected void showBusyWhile(Runnable runnable) {
				// No busy cursor: the runnable runs at once, on the caller's thread.
				runnable.run();
			}

			@Override
			protected boolean dispatchEvents() {
				return display.readAndDispatch();
			}
		});
		// Records every two-argument call (post and send take topic and data) and reports success.
		ctx.set(IEventBroker.class, (IEventBroker) Proxy.newProxyInstance(TestSupport.class.getClassLoader(),
				new Class[] { IEventBroker.class }, (proxy, method, args) -> {
					if (args != null && args.length == 2)
						posts.add(new Object[] { args[0], args[1] });
					return Boolean.TRUE;
				}));
		for (Class<?> type : new Class[] { ESelectionService.class, EMenuService.class, IAMPartService.class }) {
			// Stored under the class name because the proxy is typed Object; a lookup by class
			// uses that same key.
			ctx.set(type.getName(), Proxy.newProxyInstance(TestSupport.class.getClassLoader(), new Class[] { type },
					(proxy, method, args) -> {
						calls.add(new Object[] { method.getName(), args });
						// A boolean-returning method needs a non-null value, so it gets false;
						// every other call returns null.
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}));
		}
		return ctx;
	}

	/** The data of the posts on a topic, in order. */
	public static List<Object> posted(String topic) {
		List<Object> list = new ArrayList<>();
		for (Object[] post : posts)
			if (topic.equals(post[0]))
				list.add(post[1]);
		return list;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
