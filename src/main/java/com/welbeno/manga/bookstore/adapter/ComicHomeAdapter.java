/*
 * Shows one row per Comic name and turns a tap on a row into the next step of opening that comic.
 * On HomeActivity with a network, the tap starts AsynInitComic and hands it this adapter, so its
 * server picker can swap the list through setList. On FavoritesActivity or HistoryActivity, the
 * comic's name and link go into the default SharedPreferences and AsyntaskParseChapter starts on
 * the link. In every other case a toast is shown.
 */
package com.welbeno.manga.bookstore.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.activity.FavoritesActivity;
import com.welbeno.manga.bookstore.activity.HistoryActivity;
import com.welbeno.manga.bookstore.activity.HomeActivity;
import com.welbeno.manga.bookstore.asyntask.AsynInitComic;
import com.welbeno.manga.bookstore.asyntask.AsyntaskParseChapter;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.infastructure.GlobalVar;
import com.welbeno.manga.bookstore.model.Comic;

import java.util.ArrayList;

public class ComicHomeAdapter extends BaseAdapter {
	Activity activity;
	ArrayList<Comic> list;
	/**
	 * Each tap overwrites these with the task it just started, and the adapter keeps no other
	 * reference to earlier tasks.
	 */
	AsynInitComic asynInitComic;
	AsyntaskParseChapter parseChapter;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	ComicDatabase database;

	public ArrayList<Comic> getList() {
		return list;
	}

	public void setList(ArrayList<Comic> list) {
		this.list = list;
	}

	public ComicHomeAdapter(Activity activity, ArrayList<Comic> list) {
		super();
		this.activity = activity;
		this.list = list;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		editor = preferences.edit();
		database = new ComicDatabase(activity);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {

		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so callers must tell rows apart by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = activity.getLayoutInflater();
		// A fresh row is inflated on every call and convertView is not reused, so the yellow
		// highlight set on a tap is lost whenever the row is redrawn.
		View view = inflater.inflate(R.layout.home_comic_row, null);
		ViewHolder holder = new ViewHolder();

		holder.story_name = (TextView) view.findViewById(R.id.row);
		view.setTag(holder);
		holder.story_name.setText(list.get(position).getName());

		holder.story_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				v.setBackgroundColor(Color.YELLOW);
				// A HomeActivity without network fails this test and also the HistoryActivity test
				// below, so it ends at the toast.
				if (activity instanceof HomeActivity && GlobalVar.isNetworkAvailable(activity)) {
					asynInitComic = new AsynInitComic(activity, list.get(position), "waiting", ComicHomeAdapter.this);
					asynInitComic.execute();

				} else if (activity instanceof FavoritesActivity) {


					// commit writes synchronously, so both keys are stored before the task starts;
					// the _comicName key receives the link, not the name.
					editor.putString("_comicTitle", list.get(position).getName());
					editor.putString("_comicName", list.get(position).getLink());
					editor.commit();
					parseChapter = new AsyntaskParseChapter(activity, list.get(position).getName(), "connect to server",
							list.get(position));
					parseChapter.execute(list.get(position).getLink());

				} else    {
					if(activity instanceof HistoryActivity){
						editor.putString("_comicTitle", list.get(position).getName());
						editor.putString("_comicName", list.get(position).getLink());
						editor.commit();
						parseChapter = new AsyntaskParseChapter(activity, list.get(position).getName(), "connect to server",
								list.get(position));
						parseChapter.execute(list.get(position).getLink());
					}
					else
					Toast.makeText(activity, R.string.moWifihay3GdeTaiTruyen, Toast.LENGTH_SHORT).show();

				}

			}
		});

		return view;
	}

	private class ViewHolder {

		TextView story_name;
	}

}
