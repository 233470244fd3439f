/*
 * Runs a reset in the background behind a progress dialog: it empties the FileCache, removes every
 * key from the default SharedPreferences and deletes the chapter table, then dismisses the dialog
 * and shows a toast. Removing all preference keys also drops values that other code keeps there,
 * such as the current server and the stored chapter positions.
 */
package com.welbeno.manga.bookstore.asyntask;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.welbeno.manga.bookstore.FileCache;
import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.activity.PictureBookActivity;
import com.welbeno.manga.bookstore.database.ComicDatabase;

public class AsynDeleteCache extends AsyncTask<String, Integer, Void> {

	ProgressDialog progressDialog;
	PictureBookActivity activity;
	String processTitle, processMessage;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	ComicDatabase comicDatabase;

	public AsynDeleteCache(PictureBookActivity activity, String processTitle,
			String processMessage) {
		super();
		this.activity = activity;
		this.processTitle = processTitle;
		this.processMessage = processMessage;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		editor = preferences.edit();
		comicDatabase = new ComicDatabase(activity);

	}

	@Override
	protected void onPostExecute(Void result) {

		// progressDialog is assigned in onPreExecute, which AsyncTask runs before doInBackground,
		// so it is set by the time this runs.
		progressDialog.dismiss();
		Toast.makeText(activity, R.string.delete, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(activity, processTitle,
				processMessage);
	}

	@Override
	protected Void doInBackground(String... params) {
		FileCache cache = new FileCache(activity);
		cache.clear();
		editor.clear();
		editor.commit();
		comicDatabase.deleteTableChapter();
		return null;
	}

}
