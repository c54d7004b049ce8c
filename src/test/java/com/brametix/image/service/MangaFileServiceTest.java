/*
 * Tests MangaFileService.fileSave, which downloads a list of image URLs into a named manga folder.
 * A local HttpServer on a free port serves the two PNGs, and the test waits until both files
 * exist, then checks the relative URL list and fetches one file back through getFileUrl. The
 * server is stopped in finally.
 */
package com.brametix.image.service;

import static org.junit.Assert.*;

import com.brametix.image.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class MangaFileServiceTest {

	@Test
	public void fileSave() throws Exception {
		File src = TestSupport.newFolder("manga");
		byte[] a = Files.readAllBytes(TestSupport.png(src, "a.png", 3, 3, 0xFF0000).toPath());
		byte[] b = Files.readAllBytes(TestSupport.png(src, "b.png", 5, 5, 0xFF).toPath());
		// The nanoTime suffix gives a folder name no earlier run has used.
		String part = "P" + System.nanoTime();
		// Port 0 lets the system choose a free port, read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img/", ex -> {
			// A path ending in /a.png gets a's bytes and any other path gets b's.
			byte[] body = ex.getRequestURI().getPath().endsWith("/a.png") ? a : b;
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/" + part + "/";
			MangaFileService service = MangaFileService.getInstance();
			service.fileSave(List.of(base + "a.png", base + "b.png"), part);
			File dir = new File(service.getMangaDirPath(part));
			// Saving finishes after fileSave returns, so the test polls for both files.
			TestSupport.waitUntil(() -> new File(dir, "a.png").exists() && new File(dir, "b.png").exists());
			String url = "/contents/manga/" + part + "/";
			// The listed URLs are relative paths under /contents/manga/ and the folder name, in no
			// fixed order, hence the set.
			assertEquals(Set.of(url + "a.png", url + "b.png"), new HashSet<>(service.getFileUrlList(part)));
			try (InputStream in = URI.create(service.getFileUrl(part, "a.png")).toURL().openStream()) {
				// The file served at getFileUrl has the same bytes as the downloaded a.png.
				assertArrayEquals(a, in.readAllBytes());
			}
		} finally {
			server.stop(0);
		}
	}
}
