/*
 * Fills the shared list screen with database.getAllLikedComics, queried on each resume.
 */
package com.welbeno.manga.bookstore.activity;

import com.welbeno.manga.bookstore.model.Comic;

import java.util.ArrayList;

/**
 * The liked comics.
 */
public class FavoritesActivity extends ComicListActivity {

	@Override
	ArrayList<Comic> getComics() {
		return database.getAllLikedComics();
	}
}
