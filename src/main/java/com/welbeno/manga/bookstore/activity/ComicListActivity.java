/*
 * onCreate connects an empty adapter to the list once, and onResume swaps in whatever the
 * subclass's getComics returns and notifies the list, so each subclass supplies only its query.
 * showDetailView stacks a detail view inside the frame layout that holds the list.
 */
package com.welbeno.manga.bookstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.adapter.ComicHomeAdapter;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.model.Comic;
import com.welbeno.manga.bookstore.view.DetailView;

import java.util.ArrayList;

/**
 * A tab that lists comics from the database, read again each time the tab shows. showDetailView
 * covers the list with a DetailView as HomeActivity's does.
 */
public abstract class ComicListActivity extends Activity {
	ListView listView;
	ComicHomeAdapter adapter;
	ComicDatabase database;
	FrameLayout listLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list);
		database = new ComicDatabase(getApplicationContext());
		listLayout = (FrameLayout) findViewById(R.id.list_layout);
		listView = (ListView) findViewById(R.id.comic_list);
		// The list starts empty because onResume, which always follows onCreate, loads the first
		// real rows.
		adapter = new ComicHomeAdapter(this, new ArrayList<Comic>());
		listView.setAdapter(adapter);
	}

	abstract ArrayList<Comic> getComics();

	@Override
	public void onResume() {
		super.onResume();
		adapter.setList(getComics());
		adapter.notifyDataSetChanged();
	}

	/**
	 * result must hold at least five strings, passed in order as the detail's first five
	 * arguments; with fewer, result.get throws IndexOutOfBoundsException before anything is added.
	 */
	public void showDetailView(ArrayList<String> result, Comic comic) {
		DetailView detailView = new DetailView(this, result.get(0),
				result.get(1), result.get(2), result.get(3), result.get(4),
				comic);
		listLayout.addView(detailView);
	}
}
