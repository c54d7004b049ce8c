package com.brametix.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Set;

/**
 * File kinds by name, file names and sizes, and moving files to the user's trash.
 */
public class FileUtil {
	private static final Set<String> IMAGE_EXTS = Set.of("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final Set<String> SUBTITLE_EXTS = Set.of("srt", "smi", "sub", "idx", "ass", "ssa", "vtt");
	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

	/** Lower-case extension of a name or path, "" when there is none. */
	public static String getFileExt(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// dot > 0, so ".bashrc" has no extension; Locale.ROOT keeps the lower-casing free of the
		// default locale: "Photo.JPG" gives "jpg".
		return dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
	}

	public static boolean isZipFile(String path) {
		// Case-insensitive, since getFileExt lower-cases.
		return "zip".equals(getFileExt(path));
	}

	public static boolean isImageFile(String path) {
		return IMAGE_EXTS.contains(getFileExt(path));
	}

	public static boolean isSubTitleFile(String path) {
		return SUBTITLE_EXTS.contains(getFileExt(path));
	}

	/** File name of the path without its extension. */
	public static String getFileName(String path) {
		return getFileName(path, false);
	}

	public static String getFileName(String path, boolean withExt) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// Only the last extension goes: "archive.tar.gz" gives "archive.tar"; ".bashrc" stays
		// whole.
		if(withExt || dot <= 0) return name;
		return name.substring(0, dot);
	}

	/** The size in the largest fitting unit, e.g. 1536 gives "1.5 KB". */
	public static String getHumanSize(long size) {
		double value = size;
		int unit = 0;
		// Stops at TB, so larger sizes show as many TB; 1048576 gives "1.0 MB".
		while(value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// Bytes are shown without a fraction.
		if(unit == 0) return size + " B";
		// The decimal separator follows the default locale.
		return String.format("%.1f %s", value, SIZE_UNITS[unit]);
	}

	/**
	 * Moves the file or folder to the user's trash (freedesktop.org layout: files/ and
	 * info/NAME.trashinfo under $XDG_DATA_HOME/Trash, by default ~/.local/share/Trash). A name
	 * already in the trash gets a number. Returns true once moved.
	 */
	public static boolean trash(File file) throws IOException {
		String dataHome = System.getenv("XDG_DATA_HOME");
		Path trashDir = (dataHome == null || dataHome.isEmpty()
				? Paths.get(System.getProperty("user.home"), ".local", "share") : Paths.get(dataHome)).resolve("Trash");
		Path filesDir = Files.createDirectories(trashDir.resolve("files"));
		Path infoDir = Files.createDirectories(trashDir.resolve("info"));

		// Absolute and normalised, so the Path line in the info file names the real location.
		Path source = file.toPath().toAbsolutePath().normalize();
		String info = "[Trash Info]\nPath=" + encodePath(source.toString()) + "\nDeletionDate="
				+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")) + "\n";

		// The info file is created first and exclusively, which reserves the name in the trash.
		String name = source.getFileName().toString();
		int dot = name.lastIndexOf('.');
		// A taken "photo.jpg" becomes "photo.2.jpg"; ".hidden" has no extension and becomes
		// ".hidden.2".
		String base = dot > 0 ? name.substring(0, dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		Path infoFile = null;
		for(int n = 1; infoFile == null; n++) {
			String trashName = n == 1 ? name : base + "." + n + ext;
			// A name in files/ is skipped even when no info file exists for it.
			if(Files.exists(filesDir.resolve(trashName))) continue;
			try {
				// CREATE_NEW fails when the name exists, so two deletions running at once cannot
				// claim the same name.
				infoFile = Files.writeString(infoDir.resolve(trashName + ".trashinfo"), info, StandardCharsets.UTF_8,
						StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
			} catch (FileAlreadyExistsException e) {
				// taken: try the next number
			}
		}
		String trashName = infoFile.getFileName().toString();
		// The reserved trash name is the info file name without its suffix.
		trashName = trashName.substring(0, trashName.length() - ".trashinfo".length());
		try {
			// Without REPLACE_EXISTING the move never overwrites anything in files/.
			Files.move(source, filesDir.resolve(trashName));
		} catch (IOException e) {
			// Removes the reservation, so the trash has no info file without its item.
			Files.deleteIfExists(infoFile);
			throw e;
		}
		return true;
	}

	/** The path with every byte outside the URI unreserved characters and '/' as %XX. */
	private static String encodePath(String path) {
		StringBuilder sb = new StringBuilder();
		for(byte b : path.getBytes(StandardCharsets.UTF_8)) {
			// Each UTF-8 byte is handled on its own, as an unsigned value: "é" becomes "%C3%A9".
			char c = (char) (b & 0xff);
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~/".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				// Two upper-case hex digits per byte; a space becomes "%20".
				sb.append(String.format("%%%02X", b & 0xff));
			}
		}
		return sb.toString();
	}
}
