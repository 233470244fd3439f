package com.welbeno.manga.bookstore.activity;

import com.welbeno.manga.bookstore.model.Comic;

import java.util.ArrayList;

/**
 * The comics read, whose Read button was pressed.
 */
public class HistoryActivity extends ComicListActivity {

	@Override
	ArrayList<Comic> getComics() {
		return database.getAllHistoryComics();
	}
}
