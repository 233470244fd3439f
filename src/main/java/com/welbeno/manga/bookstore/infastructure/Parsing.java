/*
 * Extracts a comic's cover image URL, summary and author from an already-fetched jsoup Document,
 * choosing CSS selectors by the server key stored in shared preferences. The caller passes in the
 * list to fill and gets the same list back. When the key is recognised, five strings are appended
 * in a fixed order.
 */
package com.welbeno.manga.bookstore.infastructure;

import android.content.SharedPreferences;

import com.welbeno.manga.bookstore.model.Comic;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Parsing {
	// Appends link, name, image link, description and author of the comic
	// to result, parsed according to the current server.
	public static ArrayList<String> InitComicParsing(Comic comic,
			ArrayList<String> result, SharedPreferences preferences,
			Document doc) {
		// These defaults remain for any field whose lookup throws before the field is assigned.
		String image_link = "";
		String description = "updating";
		String author = "updating";
		// An absent key falls back to serverMangaReader, so preferences with no server set take
		// the second branch.
		if (preferences.getString("currentServer", "serverMangaReader").equals("serverMangaFox")) {
			Element info;
			// Fields are assigned in order inside one try. A failure partway, such as a missing td
			// at index 1, keeps the image and description already read and leaves the author at
			// its default.
			try {
				info = doc.select("div.cover").get(0);
				image_link = info.getElementsByTag("img").attr("src");
				info = doc.getElementById("title");
				description = info.getElementsByClass("summary").text();
				author = doc.getElementById("title").getElementsByTag("tbody")
						.get(0).getElementsByTag("td").get(1)
						.getElementsByTag("a").text();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The appends sit outside the try, so the entries are added even when parsing failed.
			// Indices 0 to 4 hold link, name, image, description and author.
			result.add(comic.getLink());
			result.add(comic.getName());
			result.add(image_link);
			result.add(description);
			result.add(author);

		} else {
			if (preferences.getString("currentServer", "serverMangaReader").equals("serverMangaReader")) {
				Element info;
				try {
					info = doc.getElementById("mangaimg");
					image_link = info.getElementsByTag("img").get(0).attr("src");
					info = doc.getElementById("readmangasum");
					description = info.getElementsByTag("p").get(0).text();
					info = doc.select("tbody").get(0);
					// The author is the second cell of the sixth row in the first tbody of the
					// page.
					author = info.getElementsByTag("tr").get(5)
							.getElementsByTag("td").get(1).text();
				} catch (Exception e) {
					e.printStackTrace();
				}
				result.add(comic.getLink());
				result.add(comic.getName());
				result.add(image_link);
				result.add(description);
				result.add(author);
			}
			else {
				if (preferences.getString("currentServer", "serverMangaReader").equals("serverGoodManga")) {
					try {
						Element info = doc.getElementById("series_info");
						image_link = info.getElementsByClass("left_col").get(0)
								.getElementsByTag("img").get(0).attr("src");
						description = info.getElementsByClass("right_col").get(0)
								.getElementById("full_notes").text();
						// Takes the div at index 3 of the series_details lookup, strips the
						// "Authors:" label and trims surrounding whitespace.
						author = info.getElementsByClass("right_col").get(0)
								.getElementById("series_details").getElementsByTag("div")
								.get(3).text().replace("Authors:", "").trim();
					} catch (Exception e) {
						e.printStackTrace();
					}
					result.add(comic.getLink());
					result.add(comic.getName());
					result.add(image_link);
					result.add(description);
					result.add(author);
				}
				else {
					if (preferences.getString("currentServer", "serverMangaReader").equals("serverMangaEdenEng")) {
						try {
							Element info = doc.select("div.mangaImage2").get(0);
							image_link = info.getElementsByTag("img").attr("src");
							description = doc.getElementById("leftContent")
									.getElementsByTag("p").text();
							author = doc.select("div.rightBox").get(1)
									.getElementsByTag("a").get(0).text();
						} catch (Exception e) {
							e.printStackTrace();
						}
						result.add(comic.getLink());
						result.add(comic.getName());
						result.add(image_link);
						result.add(description);
						result.add(author);
					}
					else {
						// This branch uses the same selectors as serverMangaEdenEng. Any other
						// server key matches no branch, and the list comes back with no new
						// entries.
						if (preferences.getString("currentServer", "serverMangaReader").equals("serverPervEng")) {
							try {
								Element info = doc.select("div.mangaImage2").get(0);
								image_link = info.getElementsByTag("img").attr("src");
								description = doc.getElementById("leftContent")
										.getElementsByTag("p").text();
								author = doc.select("div.rightBox").get(1)
										.getElementsByTag("a").get(0).text();
							} catch (Exception e) {
								e.printStackTrace();
							}
							result.add(comic.getLink());
							result.add(comic.getName());
							result.add(image_link);
							result.add(description);
							result.add(author);
						}
					}
				}
			}
		}
		// The returned list is the one passed in, mutated in place.
		return result;
	}
}
