/*
 * Holds one page's link together with its chapter, both as strings; the empty constructor leaves
 * both null.
 */
package com.welbeno.manga.bookstore.model;

public class Page {
	String chapter;
	String pageLink;

	public Page() {
		super();
	}

	public Page(String chapter, String link) {
		super();
		this.chapter = chapter;
		this.pageLink = link;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public String getPageLink() {
		return pageLink;
	}

	public void setPageLink(String link) {
		this.pageLink = link;
	}

}
