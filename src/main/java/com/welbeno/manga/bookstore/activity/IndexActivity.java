/*
 * Shows the chapter index of one comic, whose link and title are read from the "_comicName" and
 * "_comicTitle" preferences. The list comes from GlobalVar.chapterList and falls back to
 * ComicDatabase chapters for that link when it is empty; the same reload runs in onResume and
 * onRestoreInstanceState. The first visible position is saved under the comic link in onPause and
 * restored on resume, and a banner ad is loaded in onCreate and destroyed in onDestroy.
 */
package com.welbeno.manga.bookstore.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.adapter.IndexAdapter;
import com.welbeno.manga.bookstore.asyntask.AsyntaskParseChapter;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.infastructure.GlobalVar;
import com.welbeno.manga.bookstore.model.Chapter;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class IndexActivity extends Activity {
	ListView indexList;
	ArrayList<Chapter> chapters;
	IndexAdapter indexAdapter;
	ProgressDialog progressDialog;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	ComicDatabase database;
	AsyncTask<Void, Void, Void> mRegisterTask;
	AsyntaskParseChapter asyntaskParseIndex;
	String comicTitle;
	String comicLink;
	AdView adView;
	int index;
	LinearLayout adLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index);

		indexList = (ListView) findViewById(R.id.indexListView);
		database = new ComicDatabase(getApplicationContext());
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		comicTitle = preferences.getString("_comicTitle", "");
		comicLink = preferences.getString("_comicName", "");
		// Shows the list the chapter task handed on; the stored chapters only when it is empty.
		if (GlobalVar.chapterList.size() == 0) {
			GlobalVar.chapterList = database
					.getAllChaptersByComicLink(comicLink);
		}
		// The adapter also gets the comic record looked up by the same link.
		indexAdapter = new IndexAdapter(GlobalVar.chapterList, this,
				database.getComicByLink(comicLink));
		indexAdapter.setComicTitle(comicTitle);
		indexList.setAdapter(indexAdapter);

		// ADVIEW
		adLayout = (LinearLayout) findViewById(R.id.adIndexLayout);
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		adLayout.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);

		// Logs only the size of the list returned for this link; the list itself is not kept.
		Log.e("devlog",
				"read + down  "
						+ database.getAllChaptersByReadingAndDownLoad(
								comicLink).size());

		Toast.makeText(getApplicationContext(), R.string.tip, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The key is the comic link itself, so each comic keeps its own position in the default
		// preferences.
		index = indexList.getFirstVisiblePosition();
		editor = preferences.edit();
		editor.putInt(comicLink, index);
		editor.commit();
	}

	@Override
	public void onDestroy() {
		// Releases the ad view before the activity is torn down.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when the shared chapter list has been emptied elsewhere, and shows the
		// reloaded list.
		if (GlobalVar.chapterList.size() == 0) {
			GlobalVar.chapterList = database
					.getAllChaptersByComicLink(comicLink);
			indexAdapter = new IndexAdapter(GlobalVar.chapterList, this,
					database.getComicByLink(comicLink));
			indexAdapter.setComicTitle(comicTitle);
			indexList.setAdapter(indexAdapter);
		}
		// Notifies even when nothing was reloaded, so changes made to the shared list while paused
		// are shown.
		indexAdapter.notifyDataSetChanged();
		indexList.setSelection(preferences.getInt(comicLink, 0));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The platform calls this before onResume, which then repeats the same check and
		// selection.
		if (GlobalVar.chapterList.size() == 0) {
			GlobalVar.chapterList = database
					.getAllChaptersByComicLink(comicLink);
			indexAdapter = new IndexAdapter(GlobalVar.chapterList, this,
					database.getComicByLink(comicLink));
			indexAdapter.setComicTitle(comicTitle);
			indexList.setAdapter(indexAdapter);
		}
		indexAdapter.notifyDataSetChanged();
		indexList.setSelection(preferences.getInt(comicLink, 0));
	}
}
