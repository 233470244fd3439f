package com.welbeno.manga.bookstore.model;

/**
 * A comic row. like and history are 0/1 flags, and server is the database server number.
 */
public class Comic {
	String name;
	String link;
	int like;
	int history;
	int server;

	public Comic(String name, String link) {
		super();
		this.name = name;
		this.link = link;
	}

	public Comic(String name, String link, int like, int history, int server) {
		super();
		this.name = name;
		this.link = link;
		this.like = like;
		this.history = history;
		this.server = server;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}

	public int getLike() {
		return like;
	}

	public int getHistory() {
		return history;
	}

	public int getServer() {
		return server;
	}

}
