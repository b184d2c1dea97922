/*
 * Saves a web page into a folder for offline use. It takes the page either from a URL or from HTML
 * text resolved against baseUri. It downloads every linked stylesheet/link target, script and
 * image into link/, script/ and img/ subfolders, and rewrites each attribute to a relative
 * "./dir/name" path. Only then does it write the changed document as index.html with the
 * configured charset. Each download first deletes the whole target folder, and the first failed
 * resource aborts it with false.
 */
package com.mimevan.framework.baselib.web;

import com.google.common.base.Strings;
import com.mimevan.framework.baselib.util.base.FsUtils;
import com.mimevan.framework.baselib.util.net.NetUtils;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class PageDownloader {

	// 定义常量
	public static final String IndexFileName = "index.html";
	public static final String linkDirName = "/link/";
	public static final String scriptDirName = "/script/";
	public static final String imgDirName = "/img/";

	// 定义字段
	private String baseUri;
	private String basePath;
	private String charsetName;

	public PageDownloader(String baseUri, String basePath, String charsetName) {
		this.baseUri = baseUri;
		this.basePath = basePath;
		this.charsetName = charsetName;
	}

	/**
	 * For example, basePath "/data", type "news" and id "7" give "/data/news/7". getIndexFilePath
	 * appends "/index.html" to the same path.
	 */
	public String getDataPath(String type, String id) {
		return String.format("%s/%s/%s", basePath, type, id);
	}

	public String getIndexFilePath(String type, String id) {
		return String.format("%s/%s/%s/%s", basePath, type, id, IndexFileName);
	}

	public boolean downloadByUrl(String url, final String savePath) {
		// An empty or null URL counts as success but writes nothing and leaves the folder
		// untouched.
		if (Strings.isNullOrEmpty(url)) {
			return true;
		}
		try {
			Document doc = Jsoup.connect(url).get();
			if (!download(doc, savePath)) {
				return false;
			}

			// index.html is written only after download() has rewritten the resource attributes,
			// so the saved page points at the local copies.
			FsUtils.createTextFile(new File(savePath, IndexFileName), doc.html(), charsetName);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs downloadByHtml on a new thread and returns at once. Its boolean result is not reported
	 * to anyone.
	 */
	public void downloadByHtmlAsync(final String html, final String savePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadByHtml(html, savePath);
			}
		}).start();
	}

	public boolean downloadByHtml(final String html, final String savePath) {
		if (Strings.isNullOrEmpty(html)) {
			return true;
		}
		// baseUri lets absUrl() in download() turn relative src/href values into full URLs.
		Document doc = Jsoup.parse(html, baseUri);

		if (!download(doc, savePath)) {
			return false;
		}

		FsUtils.createTextFile(new File(savePath, IndexFileName), doc.html(), charsetName);

		return true;
	}

	private boolean download(Document doc, final String savePath) {
		// clear & create
		FsUtils.deleteDir(new File(savePath));
		String linkSavePath = savePath + linkDirName;
		String scriptSavePath = savePath + scriptDirName;
		String imgSavePath = savePath + imgDirName;
		boolean result;
		{
			// link
			for (Element link : doc.select("link")) {
				String tUrl = link.attr("href");
				if (Strings.isNullOrEmpty(tUrl)) {
					continue;
				}
				// A bare "#" href points at no resource, so it is skipped along with empty hrefs.
				if (tUrl.equals("#")) {// char 23
					continue;
				}
				String absUrl = link.absUrl("href");
				String fileName = NetUtils.getUrlName(absUrl);
				result = NetUtils.downloadFile(absUrl, linkSavePath, fileName, null);
				if (!result) {
					return false;
				}
				// linkDirName starts with "/", so savePath "/tmp/p" stores into "/tmp/p/link/" and
				// the href becomes "./link/a.css". The script and img loops below follow the same
				// pattern.
				link.attr("href", "." + linkDirName + fileName);
			}

			// script
			for (Element script : doc.select("script")) {
				String tUrl = script.attr("src");
				if (Strings.isNullOrEmpty(tUrl)) {
					continue;
				}
				String absUrl = script.absUrl("src");
				String fileName = NetUtils.getUrlName(absUrl);
				result = NetUtils.downloadFile(absUrl, scriptSavePath, fileName, null);
				if (!result) {
					return false;
				}
				script.attr("src", "." + scriptDirName + fileName);
			}

			// img
			for (Element img : doc.select("img")) {
				String tUrl = img.attr("src");
				if (Strings.isNullOrEmpty(tUrl)) {
					continue;
				}
				String absUrl = img.absUrl("src");
				String fileName = NetUtils.getUrlName(absUrl);
				result = NetUtils.downloadFile(absUrl, imgSavePath, fileName, null);
				if (!result) {
					return false;
				}
				img.attr("src", "." + imgDirName + fileName);
			}
		}

		return true;
	}

}
