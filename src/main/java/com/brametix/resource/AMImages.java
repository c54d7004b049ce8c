package com.brametix.resource;

import com.brametix.resource.fonts.AMFonts;
import com.brametix.ui.AMColor;
import com.brametix.util.file.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageGcDrawer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * The plug-in's icons (files under /icons of the bundle) and the number overlays drawn on gallery
 * items. Every image here is made once and shared, so callers must not dispose them.
 */
public enum AMImages {
	Browser_Go("browser_go"),
	Folder32("folder32"),
	Zip32("zip32"),
	Manga("manga"),
	Folder256("folder256"),
	Movie("movie"),
	Folder_Open("folder_open"),
	Folder("folder"),
	Zoom_In("zoom_in"),
	Zoom_Out("zoom_out"),
	Exit("exit");

	/**
	 * Filled by drawLabel, which draws on the display, so these plain HashMaps are only used from
	 * the UI thread.
	 */
	private static final Map<Integer, Image[]> STAR_IMAGES = new HashMap<>();
	private static final Map<String, Image[]> COUNT_IMAGES = new HashMap<>();

	private final String file;
	/**
	 * Loaded on first use and kept for the life of the constant; never disposed here.
	 */
	private Image image;

	AMImages(String file) {
		this.file = file;
	}

	public Image getImage() {
		if (image == null) {
			try (InputStream in = AMImages.class.getResourceAsStream("/icons/" + file + ".png")) {
				image = new Image(Display.getDefault(), in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return image;
	}

	/** Overlay with a star and the rating, e.g. "★ 7"; null when the item is not rated. */
	public static Image[] getNetStarImg(int rate) {
		// Zero and negative ratings mean not rated, so there is no overlay.
		if (rate <= 0) {
			return null;
		}
		// One image per rating value, made on first request and shared afterwards.
		return STAR_IMAGES.computeIfAbsent(rate,
				key -> new Image[] { drawLabel(true, String.valueOf(rate), AMColor.getColor(40, 40, 40), true) });
	}

	/** Overlay with the number of files, in a small rounded box (square when rounded is false). */
	public static Image[] getFileCntImg(int count, boolean rounded) {
		// The key joins count and shape, e.g. "12:true", so the rounded and square versions are
		// cached apart.
		return COUNT_IMAGES.computeIfAbsent(count + ":" + rounded,
				key -> new Image[] { drawLabel(false, String.valueOf(count), AMColor.getColor(3, 120, 213), rounded) });
	}

	/** Icon for a file extension: archives and images have one, other kinds get null. */
	public static Image getFileExtIcon(String ext) {
		// ext comes without a dot, e.g. "zip"; a placeholder name lets the FileUtil name checks be
		// reused.
		String name = "file." + ext;
		if (FileUtil.isZipFile(name)) {
			return Zip32.getImage();
		}
		if (FileUtil.isImageFile(name)) {
			return Manga.getImage();
		}
		return null;
	}

	/** Draws the text (after a star when star is set) in white on a box of the given colour. */
	private static Image drawLabel(boolean star, String text, Color background, boolean rounded) {
		Display display = Display.getDefault();
		GC measure = new GC(display);
		measure.setFont(AMFonts.getSmallBoldFont());
		Point extent = measure.textExtent(text);
		measure.dispose();
		int pad = 4;
		// For a text extent of 20 x 15: star 13, text at 4 + 13 + 2 = 19, width 19 + 20 + 4 = 43,
		// height 17.
		int starSize = star ? extent.y - 2 : 0;
		int textX = star ? pad + starSize + 2 : pad;
		int width = textX + extent.x + pad;
		int height = extent.y + 2;
		return new Image(display, new ImageGcDrawer() {
			@Override
			public void drawOn(GC gc, int w, int h) {
				gc.setAntialias(SWT.ON);
				gc.setBackground(background);
				if (rounded) {
					// Corner arcs are half the height across.
					gc.fillRoundRectangle(0, 0, w, h, h / 2, h / 2);
				} else {
					gc.fillRectangle(0, 0, w, h);
				}
				if (star) {
					gc.setBackground(AMColor.getColor(255, 200, 0));
					// The star square is centred vertically in the box.
					gc.fillPolygon(starPoints(pad, (h - starSize) / 2, starSize));
				}
				gc.setFont(AMFonts.getSmallBoldFont());
				gc.setForeground(AMColor.getColor(255, 255, 255));
				// y = 1 matches the height of extent.y + 2, leaving one pixel above and below;
				// transparent drawing keeps the box colour behind the glyphs.
				gc.drawText(text, textX, 1, true);
			}

			@Override
			public int getGcStyle() {
				// Pixels the drawer leaves unpainted, such as outside the rounded corners, stay
				// transparent.
				return SWT.TRANSPARENT;
			}
		}, width, height);
	}

	/** The ten corners of a five-pointed star filling a size x size square at (x, y). */
	private static int[] starPoints(int x, int y, int size) {
		// Even corners lie on the outer radius and odd ones at 0.4 of it, 36 degrees apart from
		// the top; size 13 gives radii 6.5 and 2.6.
		double r = size / 2.0;
		double cx = x + r;
		double cy = y + r;
		int[] points = new int[20];
		for (int i = 0; i < 10; i++) {
			double radius = i % 2 == 0 ? r : r * 0.4;
			double angle = Math.PI * i / 5 - Math.PI / 2;
			points[2 * i] = (int) Math.round(cx + radius * Math.cos(angle));
			points[2 * i + 1] = (int) Math.round(cy + radius * Math.sin(angle));
		}
		return points;
	}
}
