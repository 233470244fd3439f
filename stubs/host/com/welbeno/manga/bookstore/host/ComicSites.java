/*
 * Stand-in for the eight comic sites the app reads (not the real sites, which cannot be reached
 * here). A small web server on this machine that the JVM's proxy setting (http.proxyHost and
 * http.proxyPort) points the app's HTTP at: each request arrives with its absolute URL, and the
 * answer is the page or image stored under that URL, or 404. Every site's pages are built from
 * one small catalog, in the markup that the app's own selectors read; images are small PNGs of
 * one colour each, colourOf(url).
 */
package com.welbeno.manga.bookstore.host;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Fills the pages map and the images set once, on the first start(), with comic pages and chapter
 * pages for each site, plus a listing page for every site but BlogTruyen. It then answers each
 * request from that data alone. The request URI as received, query included, is the only key:
 * method and headers are ignored, a page wins over an image at the same URL, and anything else
 * gets a 404 with no body. Images are generated per request as a one-colour 16 x 24 PNG.
 */
public class ComicSites {
	public static final int CHAPTERS = 2, PAGES = 2;
	/** Two comics a site; BlogTruyen's come from the app's own assets/comics.json. */
	public static final String[] THIENDUONG = {"Hoa Anh Đào", "Biển Xanh"}, VNSHARING = {"Rồng Lửa", "Mèo Đen"},
			EDEN = {"Iron Garden", "Paper Moon"}, GOODMANGA = {"Silver Fang", "Quiet Harbor"},
			MANGAFOX = {"Night Parade", "Glass Sword"}, MANGAREADER = {"Star Courier", "Ember Road"},
			PERVEDEN = {"Velvet Mask", "Crimson Lily"};

	/** The pages by URL, and the image URLs; a test may change them for a case of its own. */
	public static final Map<String, String> pages = new HashMap<>();
	public static final Set<String> images = new HashSet<>();
	static HttpServer server;

	/** Starts the server once on a free port and points the JVM's HTTP proxy setting at it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			build();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				String url = exchange.getRequestURI().toString();
				byte[] body = pages.containsKey(url) ? pages.get(url).getBytes(StandardCharsets.UTF_8)
						: images.contains(url) ? png(colourOf(url)) : null;
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.getResponseHeaders().set("Content-Type",
							images.contains(url) ? "image/png" : "text/html; charset=utf-8");
					exchange.sendResponseHeaders(200, body.length);
					try (OutputStream os = exchange.getResponseBody()) {
						os.write(body);
					}
				}
				exchange.close();
			});
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** The colour of the image served at url, as 0xRRGGBB. */
	public static int colourOf(String url) {
		return (url.hashCode() * 0x9E3779B1 >>> 8) & 0xFFFFFF;
	}

	/** The name in lower-case ASCII with dashes, for URLs. */
	public static String slug(String name) {
		return Normalizer.normalize(name.toLowerCase().replace('đ', 'd'), Normalizer.Form.NFD)
				.replaceAll("\\p{M}", "").replace(' ', '-');
	}

	static String author(String name) {
		return "Author of " + name;
	}

	static String description(String name) {
		return "The story of " + name + ".";
	}

	static String date(int chapter) {
		return "0" + chapter + "/06/2014";
	}

	static String image(String url) {
		images.add(url);
		return url;
	}

	/** Page p's image of chapter c of a comic, under the site's host. */
	static String pageImage(String host, String slug, int c, int p) {
		return image(host + "/img/" + slug + "/" + c + "/" + p + ".png");
	}

	static String cover(String host, String slug) {
		return image(host + "/cover/" + slug + ".png");
	}

	static void build() throws IOException {
		blogTruyen();
		thienduong();
		vnsharing();
		eden("http://www.mangaeden.com", EDEN);
		eden("http://www.perveden.com", PERVEDEN);
		goodManga();
		mangaFox();
		mangaReader();
	}

	static void blogTruyen() throws IOException {
		String host = "http://blogtruyen.com";
		String json = new String(Files.readAllBytes(Paths.get("src/main/assets/comics.json")),
				StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("\"name\":\\s*\"([^\"]*)\",\\s*\"link\":\\s*\"([^\"]*)\"").matcher(json);
		while (m.find()) {
			String name = m.group(1), link = m.group(2), slug = link.substring(link.lastIndexOf('/') + 1);
			StringBuilder list = new StringBuilder();
			for (int c = CHAPTERS; c >= 1; c--) {
				String chapter = "/c/" + slug + "/chap-" + c;
				list.append("<div class=\"content_cacchuong link_chapter\"><a href=\"").append(chapter)
						.append("\">").append(name).append(" chap ").append(c).append("</a></div>")
						.append("<div class=\"content_cacchuong\">").append(date(c)).append("</div>")
						.append("<div class=\"content_cacchuong link_download\"><a href=\"")
						.append(chapter).append("\">tải</a></div>");
				StringBuilder imgs = new StringBuilder();
				for (int p = 1; p <= PAGES; p++) {
					imgs.append("<img src=\"").append(pageImage(host, slug, c, p)).append("\">");
				}
				pages.put(host + chapter, html("<div id=\"noidungchuong\">" + imgs + "</div>"));
			}
			pages.put(link, html("<div class=\"nd_truyen\"><a href=\"/\">BlogTruyen</a><a href=\"" + link
					+ "\"><img src=\"" + cover(host, slug) + "\"></a><div><font>" + author(name)
					+ "</font></div><div></div><div><div></div><div>" + description(name)
					+ "</div></div></div><div id=\"listChapter\">" + list + "</div>"));
		}
	}

	static void thienduong() {
		String host = "http://thienduongmanga.com";
		StringBuilder ranking = new StringBuilder("<div class=\"divTable\">");
		for (int i = 0; i < THIENDUONG.length; i++) {
			String name = THIENDUONG[i], slug = slug(name), comic = "/truyen/" + slug;
			ranking.append("<div class=\"divRow").append(i % 2 == 0 ? "" : "2").append("\"><div class=\"divCell\"><a href=\"")
					.append(comic).append("\">").append(name).append("</a> (").append(CHAPTERS).append(")</div></div>");
			StringBuilder list = new StringBuilder("<div class=\"divTable\">");
			for (int c = 1; c <= CHAPTERS; c++) {
				String chapter = "/doc/" + slug + "/" + c;
				list.append("<div class=\"divRow\"><div class=\"divCell\"><a href=\"").append(chapter).append("\">")
						.append(name).append(" ").append(c).append("</a></div><div class=\"divCell\">")
						.append(10 * c).append("</div><div class=\"divCell\">").append(date(c)).append("</div></div>");
				StringBuilder slides = new StringBuilder();
				for (int p = 1; p <= PAGES; p++) {
					String image = pageImage(host, slug, c, p);
					slides.append(p > 1 ? "," : "").append('"').append(image.substring(host.length())).append('"');
				}
				pages.put(host + chapter, html("<script>var slides2=[" + slides
						+ "];chieudai = slides2.length-1;</script>"));
			}
			pages.put(host + comic, html("<span class=\"series-info\">" + name + "</span><span class=\"series-info\">"
					+ "Đang tiến hành</span><span class=\"series-info\"><a href=\"/tac-gia\">" + author(name)
					+ "</a></span><div class=\"title-logo1\"><img src=\"" + cover(host, slug).substring(host.length())
					+ "\"></div><div class=\"gioithieu-chitiet\">" + description(name) + "</div>" + list + "</div>"));
		}
		pages.put(host + "/xep-hang", html(ranking + "</div>"));
	}

	static void vnsharing() {
		String host = "http://truyen.vnsharing.net";
		String head = "<table class=\"listing\"><tr><th>Tên</th><th>Ngày</th></tr><tr><td colspan=\"2\"></td></tr>";
		StringBuilder directory = new StringBuilder(head);
		for (int i = 0; i < VNSHARING.length; i++) {
			String name = VNSHARING[i], slug = slug(name), comic = "/Truyen/" + slug;
			directory.append("<tr><td><a href=\"").append(comic).append("?id=").append(i).append("\">").append(name)
					.append("</a></td><td>").append(date(1)).append("</td></tr>");
			StringBuilder list = new StringBuilder(head);
			for (int c = 1; c <= CHAPTERS; c++) {
				String chapter = comic + "/Chuong-" + c;
				list.append("<tr><td><a href=\"").append(chapter).append("\">").append(name).append(" ").append(c)
						.append("</a></td><td>").append(date(c)).append("</td></tr>");
				StringBuilder push = new StringBuilder();
				for (int p = 1; p <= PAGES; p++) {
					push.append("lstImages.push(\"").append(pageImage(host, slug, c, p)).append("\");");
				}
				pages.put(host + chapter, html("<b>1</b><b>2</b><b>3</b><b>4</b><b><script>var lstImages = new Array();"
						+ push + "var currImage = 0;</script></b>"));
			}
			pages.put(host + comic + "?confirm=yes", html("<div class=\"barContent\"><a class=\"bigChar\" href=\"" + comic
					+ "\">" + name + "</a><p>Tác giả: <a class=\"dotUnder\" href=\"/TacGia\">" + author(name)
					+ "</a></p><p>Thể loại</p><p>Tình trạng</p><p>Lượt xem</p><p>Nhóm dịch</p><p>"
					+ description(name) + "</p><p>Sơ lược Tập " + CHAPTERS + "</p></div><div class=\"rightBox\">"
					+ "<div class=\"barContent\"><div><img src=\"" + cover(host, slug) + "\"></div></div></div>"
					+ list + "</table>"));
		}
		pages.put(host + "/DanhSach/XemNhieu?page=1", html(directory + "</table>"));
	}

	/** Manga Eden and Perv Eden share a layout. */
	static void eden(String host, String[] names) {
		StringBuilder directory = new StringBuilder("<table>");
		for (String name : names) {
			String slug = slug(name), comic = "/en/en-manga/" + slug + "/";
			directory.append("<tr><td><a class=\"openManga\" href=\"").append(comic).append("\">").append(name)
					.append("</a></td></tr>");
			StringBuilder list = new StringBuilder("<table>");
			for (int c = 1; c <= CHAPTERS; c++) {
				String chapter = comic + c + "/";
				list.append("<tr><td><a class=\"chapterLink\" href=\"").append(chapter).append("\">")
						.append(name).append(" ").append(c)
						.append("</a></td><td class=\"chapterDate\">").append(date(c)).append("</td></tr>");
				StringBuilder pagination = new StringBuilder("<div class=\"pagination\">");
				for (int p = 1; p <= PAGES; p++) {
					pagination.append("<a class=\"ui-state-default\" href=\"").append(chapter).append(p).append("/\">")
							.append(p).append("</a>");
				}
				pagination.append("<a class=\"ui-state-default\" href=\"").append(chapter).append(PAGES).append("/\">»</a></div>");
				for (int p = 1; p <= PAGES; p++) {
					String page = html(pagination + "<img id=\"mainImg\" src=\"" + pageImage(host, slug, c, p) + "\">");
					pages.put(host + chapter + (p == 1 ? "" : p + "/"), page);
				}
			}
			pages.put(host + comic, html("<div class=\"rightBox\">Ongoing</div><div id=\"leftContent\">"
					+ "<div class=\"mangaImage2\"><img src=\"" + cover(host, slug) + "\"></div><p>" + description(name)
					+ "</p>" + list + "</table></div><div class=\"rightBox\"><a href=\"/en/en-author/\">"
					+ author(name) + "</a></div>"));
		}
		pages.put(host + "/en-directory/", html(directory + "</table>"));
	}

	static void goodManga() {
		String host = "http://www.goodmanga.net";
		StringBuilder directory = new StringBuilder();
		for (String name : GOODMANGA) {
			String slug = slug(name), comic = host + "/" + slug;
			directory.append("<div class=\"right_col\"><a href=\"").append(comic).append("\">").append(name)
					.append("</a> <a href=\"").append(comic).append("\">More</a></div>");
			StringBuilder list = new StringBuilder("<ul id=\"chapters\">");
			for (int c = 1; c <= CHAPTERS; c++) {
				String chapter = comic + "/chapter/" + c;
				list.append("<li><a href=\"").append(chapter).append("\">").append(name).append(" ").append(c)
						.append("</a><span>").append(date(c)).append("</span></li>");
				StringBuilder options = new StringBuilder("<select class=\"page_select\">");
				for (int p = 1; p <= PAGES; p++) {
					options.append("<option value=\"").append(chapter).append("/").append(p).append("\">").append(p)
							.append("</option>");
				}
				String select = options + "</select>";
				for (int p = 1; p <= PAGES; p++) {
					String page = html(select + select + select + "<div id=\"manga_viewer\"><a href=\"" + chapter
							+ "\"><img src=\"" + pageImage(host, slug, c, p) + "\"></a></div>");
					pages.put(chapter + "/" + p, page);
					if (p == 1) {
						pages.put(chapter, page);
					}
				}
			}
			pages.put(comic, html("<div id=\"series_info\"><div class=\"left_col\"><img src=\"" + cover(host, slug)
					+ "\"></div><div class=\"right_col\"><div id=\"series_details\"><div>Name: " + name
					+ "</div><div>Status: Ongoing</div><div>Authors: " + author(name) + "</div></div>"
					+ "<div id=\"full_notes\">" + description(name) + "</div></div></div>" + list + "</ul>"));
		}
		pages.put(host + "/popular-manga", html(directory.toString()));
	}

	static void mangaFox() {
		String host = "http://mangafox.me";
		StringBuilder directory = new StringBuilder("<ul class=\"list\">");
		for (String name : MANGAFOX) {
			String slug = slug(name), comic = host + "/manga/" + slug + "/";
			directory.append("<li><div class=\"manga_text\"><a href=\"").append(comic).append("\">").append(name)
					.append("</a></div></li>");
			StringBuilder list = new StringBuilder();
			for (int c = 1; c <= CHAPTERS; c++) {
				String chapter = comic + "c00" + c + "/";
				list.append("<ul class=\"chlist\"><li><div><h3><a class=\"tips\" href=\"").append(chapter)
						.append("1.html\">").append(name).append(" ").append(c).append("</a> <span class=\"title\">Part ")
						.append(c).append("</span></h3><span class=\"date\">").append(date(c)).append("</span></div></li></ul>");
				StringBuilder options = new StringBuilder("<select class=\"m\">");
				for (int p = 1; p <= PAGES; p++) {
					options.append("<option value=\"").append(p).append("\">").append(p).append("</option>");
				}
				for (int p = 1; p <= PAGES; p++) {
					pages.put(chapter + p + ".html", html(options + "</select><div id=\"viewer\"><a href=\"" + chapter
							+ "\"><img src=\"" + pageImage(host, slug, c, p) + "\"></a></div>"));
				}
			}
			pages.put(comic, html("<div id=\"title\"><table><tr><th>Released</th><th>Author(s)</th></tr><tr><td>2014</td>"
					+ "<td><a href=\"/search/author/\">" + author(name) + "</a></td></tr></table><p class=\"summary\">"
					+ description(name) + "</p></div><div class=\"cover\"><img src=\"" + cover(host, slug) + "\"></div>"
					+ list));
		}
		pages.put(host + "/directory/", html(directory + "</ul>"));
	}

	static void mangaReader() {
		String host = "http://www.mangareader.net";
		StringBuilder directory = new StringBuilder("<div id=\"mangaresults\">");
		for (String name : MANGAREADER) {
			String slug = slug(name), comic = "/" + slug;
			directory.append("<div class=\"mangaresultitem\"><h3><a href=\"").append(comic).append("\">").append(name)
					.append("</a></h3></div>");
			StringBuilder list = new StringBuilder("<table id=\"listing\"><tr><th>Chapter Name</th><th>Date Added</th></tr>");
			for (int c = 1; c <= CHAPTERS; c++) {
				String chapter = comic + "/" + c;
				list.append("<tr><td><a href=\"").append(chapter).append("\">").append(name).append(" ").append(c)
						.append("</a></td><td>").append(date(c)).append("</td></tr>");
				StringBuilder options = new StringBuilder("<select id=\"pageMenu\">");
				for (int p = 1; p <= PAGES; p++) {
					options.append("<option value=\"").append(chapter).append(p == 1 ? "" : "/" + p).append("\">")
							.append(p).append("</option>");
				}
				for (int p = 1; p <= PAGES; p++) {
					pages.put(host + chapter + (p == 1 ? "" : "/" + p), html(options + "</select><img id=\"img\" src=\""
							+ pageImage(host, slug, c, p) + "\">"));
				}
			}
			StringBuilder info = new StringBuilder("<table>");
			String[][] rows = {{"Name:", name}, {"Alternate Name:", ""}, {"Year of Release:", "2014"},
					{"Status:", "Ongoing"}, {"Reading Direction:", "Right to Left"}, {"Author:", author(name)}};
			for (String[] row : rows) {
				info.append("<tr><td>").append(row[0]).append("</td><td>").append(row[1]).append("</td></tr>");
			}
			pages.put(host + comic, html("<div id=\"mangaimg\"><img src=\"" + cover(host, slug) + "\"></div>" + info
					+ "</table><div id=\"readmangasum\"><p>" + description(name) + "</p></div>" + list + "</table>"));
		}
		pages.put(host + "/popular", html(directory + "</div>"));
	}

	static String html(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}

	/** A 16 x 24 PNG of one colour. */
	static byte[] png(int rgb) throws IOException {
		int width = 16, height = 24;
		byte[] raw = new byte[height * (1 + 3 * width)];
		for (int y = 0, i = 0; y < height; y++) {
			raw[i++] = 0;
			for (int x = 0; x < width; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			zipped.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, data.length);
		out.write(typeBytes);
		out.write(data);
		writeInt(out, (int) crc.getValue());
	}

	static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
