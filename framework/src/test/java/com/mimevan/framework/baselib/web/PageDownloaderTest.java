/*
 * Serves a page and its stylesheet, script and image from a JDK HttpServer on loopback. It then
 * saves the page twice with PageDownloader, once fetched by URL and once from the same HTML
 * string. Each target folder must hold index.html, with links rewritten to local subfolders, plus
 * the three resource files.
 */
package com.mimevan.framework.baselib.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

public class PageDownloaderTest {

	/**
	 * Registers a fixed 200 reply whose declared length is the UTF-8 byte count rather than the
	 * character count, so bodies with Chinese text are framed correctly.
	 */
	private static void serve(HttpServer server, String path, String type, String body) {
		server.createContext(path, ex -> {
			byte[] bytes = body.getBytes(Charsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	/**
	 * Describes the saved layout: each resource goes into a subfolder named after its tag, link,
	 * script or img, and keeps its file name without any query string, so /css/site.css?v=1
	 * becomes ./link/site.css.
	 */
	private static void assertSaved(File dir) throws Exception {
		String index = Files.toString(new File(dir, "index.html"), Charsets.UTF_8);
		assertTrue(index, index.contains("href=\"./link/site.css\""));
		assertTrue(index, index.contains("src=\"./script/app.js\""));
		assertTrue(index, index.contains("src=\"./img/logo.png\""));
		assertEquals("body{}", Files.toString(new File(dir, "link/site.css"), Charsets.UTF_8));
		assertEquals("var a;", Files.toString(new File(dir, "script/app.js"), Charsets.UTF_8));
		assertEquals("PNG", Files.toString(new File(dir, "img/logo.png"), Charsets.UTF_8));
	}

	@Test
	public void savesThePageWithItsFilesAndRewrittenLinks() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 10);
		String html = "<html><head><link rel=\"stylesheet\" href=\"/css/site.css?v=1\"><script src=\"/js/app.js\"></script></head>"
				+ "<body><h1>标题</h1><img src=\"/img/logo.png\"></body></html>";
		serve(server, "/index.html", "text/html; charset=UTF-8", html);
		serve(server, "/css/site.css", "text/css", "body{}");
		serve(server, "/js/app.js", "application/javascript", "var a;");
		serve(server, "/img/logo.png", "image/png", "PNG");
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			File root = Files.createTempDir();
			PageDownloader downloader = new PageDownloader(base + "/", root.getPath(), "UTF-8");
			// getDataPath builds the target folder from the two keys, and the different second
			// keys keep the two saves apart.
			assertTrue(downloader.downloadByUrl(base + "/index.html", downloader.getDataPath("page", "1")));
			assertSaved(new File(downloader.getDataPath("page", "1")));
			// Saving from an HTML string still has to fetch the root-relative resources, which can
			// only resolve against the base URL given to the constructor.
			assertTrue(downloader.downloadByHtml(html, downloader.getDataPath("page", "2")));
			assertSaved(new File(downloader.getDataPath("page", "2")));
		} finally {
			// Stopping in finally with no delay frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
