package com.brametix.core.web;

import com.brametix.config.AppDirConfig;
import com.brametix.model.sort.FileNameSorter;
import com.brametix.util.file.FileUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * The program's own web server on the loopback address. It serves the file-server folder under
 * /contents/ and the long viewer's page (/viewer) and its images (/viewer/img/&lt;n&gt;, the n-th
 * image of the path in {@link ParamContext}).
 */
class LocalWebServer {
	static final String CONTENTS = "/contents/";
	static final String VIEWER = "/viewer";
	private static final String VIEWER_IMG = "/viewer/img/";

	private static HttpServer server;

	/** Port of the server, which is started on a free port at the first call. */
	static synchronized int getPort() {
		if (server == null) {
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				s.createContext(CONTENTS, LocalWebServer::serveContents);
				s.createContext(VIEWER, LocalWebServer::serveViewer);
				// The dispatcher thread takes the daemon state of the thread that starts it, so it
				// is started from a daemon thread and never keeps the program from exiting.
				Thread starter = new Thread(s::start);
				starter.setDaemon(true);
				starter.start();
				// Waits until start has returned, so server is assigned only after the start call.
				starter.join();
				server = s;
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException("로컬 웹 서버를 시작할 수 없습니다.", e);
			}
		}
		return server.getAddress().getPort();
	}

	/** A file under the file-server folder; nothing outside it. */
	private static void serveContents(HttpExchange ex) throws IOException {
		// Both paths are normalised before the check. /contents/../db/x resolves to <data>/db/x,
		// which is outside base and gets 404. Path.startsWith compares whole name elements, so a
		// sibling folder such as fileserver2 does not pass.
		Path base = Paths.get(AppDirConfig.getInstance().getFileServerDirPath()).toAbsolutePath().normalize();
		Path file = base.resolve(ex.getRequestURI().getPath().substring(CONTENTS.length())).normalize();
		if (!file.startsWith(base) || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain; charset=utf-8", "없는 파일입니다.".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
	}

	private static void serveViewer(HttpExchange ex) throws IOException {
		String uri = ex.getRequestURI().getPath();
		String path = ParamContext.getInstance().getFilePath();
		// /viewer and /viewer/ both give the page. The path is read once per request, so a page
		// and its images can differ if it changes in between.
		if (uri.equals(VIEWER) || uri.equals(VIEWER + "/")) {
			send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data = null;
		String name = null;
		// At most nine digits always fit an int (999,999,999 < 2,147,483,647), and signs are
		// excluded, so parseInt cannot fail here.
		if (path != null && uri.startsWith(VIEWER_IMG) && uri.substring(VIEWER_IMG.length()).matches("\\d{1,9}")) {
			int n = Integer.parseInt(uri.substring(VIEWER_IMG.length()));
			if (FileUtil.isZipFile(path)) {
				try (ZipFile zip = openZip(path)) {
					// The index matches the page's because both list through zipImages or
					// folderImages with the same sort. Each image request opens and lists the
					// archive again.
					List<ZipArchiveEntry> entries = zipImages(zip);
					if (n < entries.size()) {
						name = entries.get(n).getName();
						try (InputStream in = zip.getInputStream(entries.get(n))) {
							data = in.readAllBytes();
						}
					}
				}
			} else {
				List<File> files = folderImages(imageDir(path));
				if (n < files.size()) {
					name = files.get(n).getName();
					data = Files.readAllBytes(files.get(n).toPath());
				}
			}
		}
		if (data == null)
			send(ex, 404, "text/plain; charset=utf-8", "없는 이미지입니다.".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, contentType(name), data);
	}

	/**
	 * The viewer page: every image of the path one under another, in file-name order. For an image
	 * file its folder is shown and the page scrolls to that file once the images are loaded.
	 */
	private static String page(String path) {
		List<String> names = new ArrayList<String>();
		String selected = null;
		try {
			if (path != null && FileUtil.isZipFile(path)) {
				try (ZipFile zip = openZip(path)) {
					for (ZipArchiveEntry entry : zipImages(zip))
						names.add(entry.getName());
				}
			} else if (path != null) {
				for (File f : folderImages(imageDir(path)))
					names.add(f.getName());
				// Only an image file gets a selected name; a folder starts at the top.
				if (!new File(path).isDirectory())
					selected = new File(path).getName();
			}
		} catch (IOException e) {
			// On a read error the page shows the images listed so far, or the empty message.
			e.printStackTrace();
		}

		// The stamp keeps the browser from showing cached images of a previously viewed path.
		long stamp = System.nanoTime();
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html lang=\"ko\"><head><meta charset=\"utf-8\"><title>이미지 보기</title>")
				.append("<style>body{margin:0;background:#1e1e1e;color:#ddd;font-family:sans-serif;text-align:center}")
				.append("img{display:block;margin:0 auto;max-width:100%}p{padding:2em}</style></head><body>");
		if (names.isEmpty())
			html.append("<p>표시할 이미지가 없습니다.</p>");
		for (int i = 0; i < names.size(); i++) {
			// Only indices go into the page, never the file names.
			html.append("<img id=\"img").append(i).append("\" src=\"").append(VIEWER_IMG).append(i)
					.append("?v=").append(stamp).append("\">");
			// The scroll script is written once, right after the image of the selected file.
			if (names.get(i).equals(selected))
				html.append("<script>window.onload=function(){document.getElementById('img").append(i)
						.append("').scrollIntoView();};</script>");
		}
		return html.append("</body></html>").toString();
	}

	/** The folder whose images are shown: the path itself, or an image file's folder. */
	private static File imageDir(String path) {
		File file = new File(path);
		// Null for a path without a parent; folderImages then gives an empty list.
		return file.isDirectory() ? file : file.getParentFile();
	}

	private static List<File> folderImages(File dir) {
		List<File> list = new ArrayList<File>();
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return list;
		FileNameSorter.sort(files);
		for (File f : files) {
			// Sub-folders and non-image files are left out.
			if (f.isFile() && FileUtil.isImageFile(f.getName()))
				list.add(f);
		}
		return list;
	}

	/** The archive, its entry names decoded as EUC-KR like the slide viewer does. */
	private static ZipFile openZip(String path) throws IOException {
		return ZipFile.builder().setFile(path).setCharset("EUC-KR").get();
	}

	private static List<ZipArchiveEntry> zipImages(ZipFile zip) {
		ZipArchiveEntry[] entries = Collections.list(zip.getEntries()).toArray(new ZipArchiveEntry[0]);
		FileNameSorter.sort(entries);
		List<ZipArchiveEntry> list = new ArrayList<ZipArchiveEntry>();
		for (ZipArchiveEntry entry : entries) {
			// Sorting comes first, so the kept image entries are numbered in name order. Folder
			// entries and other files are skipped.
			if (!entry.isDirectory() && FileUtil.isImageFile(entry.getName()))
				list.add(entry);
		}
		return list;
	}

	private static String contentType(String name) {
		// Lower-cased, so an upper-case extension such as .JPG is recognised too.
		String type = URLConnection.guessContentTypeFromName(name.toLowerCase());
		return type != null ? type : "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// no-store tells the browser to keep no copy of any response.
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		// -1: no body; 0 would mean a chunked body of unknown length.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		// Closing the body stream ends the exchange.
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
