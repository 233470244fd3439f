/*
 * Plain data holder for one chapter: its name, chapter link, date string, the link of its parent
 * comic, and two int flags for downloaded and reading, set through the full constructor or the
 * setters.
 */
package com.welbeno.manga.bookstore.model;

public class Chapter {
	String name;
	String chapterLink;
	String date;
	String comicLink;
	int downloaded;
	int reading;

	/**
	 * Leaves all strings null and both ints at 0.
	 */
	public Chapter() {
		super();
	}

	/**
	 * Parameter link is stored as chapterLink and comic as comicLink.
	 */
	public Chapter(String name, String link, String date, String comic,
			int download, int reading) {
		super();
		this.name = name;
		this.chapterLink = link;
		this.date = date;
		this.comicLink = comic;
		this.downloaded = download;
		this.reading = reading;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChapterLink() {
		return chapterLink;
	}

	public void setChapterLink(String link) {
		this.chapterLink = link;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getComicLink() {
		return comicLink;
	}

	public void setComicLink(String comic) {
		this.comicLink = comic;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int download) {
		this.downloaded = download;
	}

	public int getReading() {
		return reading;
	}

	public void setReading(int reading) {
		this.reading = reading;
	}

}
