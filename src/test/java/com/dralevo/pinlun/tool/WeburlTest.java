/*
 * Checks Weburl's fetch methods against SiteServer, started once for the whole class and stopped
 * after it. It runs as plain JUnit without the Robolectric runner. listFile holds the raw file
 * that the server sends for LIST and serves both as the expected bytes and, decoded as UTF-8, as
 * the expected text.
 */
package com.dralevo.pinlun.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sites.SiteServer;

public class WeburlTest {
	private static final String LIST = "http://www.52rkl.cn/xinwenge/";
	private static HttpServer server;
	private static byte[] listFile;

	@BeforeClass
	public static void startSites() throws Exception {
		server = SiteServer.serve(new File("stubs/pages"));
		// LIST ends in /, so the server answers with this index.html.
		listFile = Files.readAllBytes(new File("stubs/pages/www.52rkl.cn/xinwenge/index.html").toPath());
	}

	@AfterClass
	public static void stopSites() {
		server.stop(0);
	}

	/**
	 * fetchDataDetail must return the file's bytes unchanged, and the one-argument getDataDetail
	 * must match their UTF-8 decoding. The GBK overload must decode the other site's page with
	 * that charset.
	 */
	@Test
	public void fetchesPagesAsBytesAndText() throws Exception {
		Weburl web = new Weburl();
		assertArrayEquals(listFile, web.fetchDataDetail(LIST));
		assertEquals(new String(listFile, StandardCharsets.UTF_8), web.getDataDetail(LIST));
		assertTrue(web.getDataDetail("http://news.sohu.com/spit/", "GBK").contains("<title>神吐槽_搜狐新闻</title>"));
	}

	/**
	 * The static two-argument fetch must equal the plain file, so any gzip body that the server
	 * sends has to be unpacked.
	 */
	@Test
	public void staticFetchUnzipsGzipBody() {
		assertEquals(new String(listFile, StandardCharsets.UTF_8), Weburl.fetchDataDetail(LIST, "utf-8"));
	}

	/**
	 * A 404 and a string that is not a URL both give null from every variant rather than an
	 * exception.
	 */
	@Test
	public void failuresGiveNull() {
		Weburl web = new Weburl();
		String missing = "http://www.52rkl.cn/none.html";
		assertNull(web.fetchDataDetail(missing));
		assertNull(web.getDataDetail(missing));
		assertNull(web.getDataDetail(missing, "GBK"));
		assertNull(Weburl.fetchDataDetail(missing, "utf-8"));
		assertNull(web.fetchDataDetail("no url"));
		assertNull(web.getDataDetail("no url"));
		assertNull(Weburl.fetchDataDetail("no url", "utf-8"));
	}
}
