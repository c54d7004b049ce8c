package com.brametix.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Thumbnails as PNG bytes (SWT image data only, no display needed) and image downloads.
 */
public class ImageUtil {

	/** Kinds of thumbnails, each with the box it must fit in. */
	public enum ImageThumbType {
		/** Gallery item of an image, archive or folder. */
		ImageFile(200, 190);

		private final int width;
		private final int height;

		ImageThumbType(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public static byte[] toImageByte(File file, ImageThumbType type) throws IOException {
		// closeStream is true, so the file stream is always closed.
		return toImageByte(new FileInputStream(file), type, true);
	}

	/**
	 * Reads an image from the stream and returns it as PNG bytes, shrunk to fit the type's box
	 * with its proportions kept (smaller images keep their size); null when the data is not an
	 * image SWT can read. closeStream closes the stream afterwards.
	 */
	public static byte[] toImageByte(InputStream in, ImageThumbType type, boolean closeStream) throws IOException {
		try {
			// Only the first frame of a multi-frame image is used.
			ImageData data = new ImageLoader().load(in)[0];
			// Never above 1, so images are only shrunk: 400 x 300 in 200 x 190 gives min(0.5,
			// 0.63) = 0.5, that is 200 x 150.
			double scale = Math.min(1.0, Math.min((double) type.width / data.width, (double) type.height / data.height));
			// At least one pixel each way, so a very thin image keeps a non-zero side.
			data = scaled(data, Math.max(1, (int) Math.round(data.width * scale)), Math.max(1, (int) Math.round(data.height * scale)));
			ImageLoader saver = new ImageLoader();
			saver.data = new ImageData[] { data };
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			saver.save(out, SWT.IMAGE_PNG);
			return out.toByteArray();
		} catch (SWTException e) {
			return null;
		} finally {
			// Runs on success and on failure alike.
			if(closeStream) in.close();
		}
	}

	/**
	 * Copies the pixels into a plain 32-bit image of the new size, which may be the old one.
	 * ImageData.scaledTo and the PNG encoder keep the source's scanline pad, which the decoders
	 * set to more than a row needs, and then write broken rows.
	 */
	private static ImageData scaled(ImageData src, int width, int height) {
		// Direct palette with red, green and blue masks in one 32-bit pixel.
		ImageData dst = new ImageData(width, height, 32, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for(int y = 0; y < height; y++) {
			for(int x = 0; x < width; x++) {
				// Nearest-neighbour sampling: 400 to 200 wide maps x = 199 to 398. Only RGB is
				// copied, so alpha is not carried over.
				RGB rgb = src.palette.getRGB(src.getPixel(x * src.width / width, y * src.height / height));
				dst.setPixel(x, y, dst.palette.getPixel(rgb));
			}
		}
		return dst;
	}

	/**
	 * Downloads the url into dir/fileName. The data goes to a temporary name first, so a failed
	 * download leaves no partial file under the final name.
	 */
	public static void saveImageFile(String dir, String fileName, String url) throws Exception {
		Path target = Paths.get(dir, fileName);
		// The temporary file sits beside the target, in the same directory.
		Path part = Paths.get(dir, fileName + ".part");
		try (InputStream in = URI.create(url).toURL().openStream()) {
			// Overwrites a .part file left by an earlier attempt.
			Files.copy(in, part, StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			// Removes the partial data and passes the same exception on.
			Files.deleteIfExists(part);
			throw e;
		}
		// Replaces any existing file of that name.
		Files.move(part, target, StandardCopyOption.REPLACE_EXISTING);
	}
}
