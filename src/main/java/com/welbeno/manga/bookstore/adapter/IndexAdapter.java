/*
 * Lists the chapters of one comic, with each row showing name, date, download progress and a
 * download button. The button is hidden when there is no network, or when the ComicDatabase record
 * found by the chapter name has downloaded set to 1. Progress text comes from the shared
 * GlobalVar.statusDownload map, keyed by Chapter. Tapping the name starts AsynTaskParsePage and
 * tapping the button starts AsynTaskDownloadPage; both then store the row position in the default
 * SharedPreferences under comicTitle, and the row whose position matches that value is painted
 * green. setComicTitle needs to run before rows are drawn or tapped, because until then that key
 * is null.
 */
package com.welbeno.manga.bookstore.adapter;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.activity.IndexActivity;
import com.welbeno.manga.bookstore.asyntask.AsynTaskDownloadPage;
import com.welbeno.manga.bookstore.asyntask.AsynTaskParsePage;
import com.welbeno.manga.bookstore.asyntask.AsyntaskParseChapter;
import com.welbeno.manga.bookstore.asyntask.ChapterDownloadManager;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.infastructure.GlobalVar;
import com.welbeno.manga.bookstore.model.Chapter;
import com.welbeno.manga.bookstore.model.Comic;

import java.util.ArrayList;

public class IndexAdapter extends BaseAdapter {

    ArrayList<Chapter> list;
    IndexActivity activity;
    AsynTaskParsePage parsePage;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    String comicTitle;
    TextView percent;
    AsyntaskParseChapter parseChapter;
    ChapterDownloadManager downloadManager;
    ComicDatabase database;
    Comic comic;

    public IndexAdapter(ArrayList<Chapter> list, IndexActivity activity,
                        Comic comic) {
        super();
        this.list = list;
        this.activity = activity;
        this.comic = comic;
        database = new ComicDatabase(activity);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = preferences.edit();
    }

    public String getComicTitle() {
        return comicTitle;
    }

    public void setComicTitle(String comicTitle) {
        this.comicTitle = comicTitle;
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

        // Every row reports id 0, so rows are told apart by position only.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on each call and convertView is ignored, so every field below is
        // set afresh for each row.
        View view = inflater.inflate(R.layout.index_row, null);
        ViewHolder holder = new ViewHolder();
        holder.chapter_name = (TextView) view.findViewById(R.id.index_row);
        holder.date_time = (TextView) view.findViewById(R.id.date);
        holder.percent = (TextView) view.findViewById(R.id.percent);
        holder.download = (Button) view.findViewById(R.id.download);
        view.setTag(holder);
        if (!GlobalVar.isNetworkAvailable(activity)) {
            holder.download.setVisibility(View.GONE);
        }
        Log.e("thuutai", "hide Download download =>" + database.getChapter(list.get(position).getName()).getDownloaded() + " reading  " + database.getChapter(list.get(position).getName()).getReading() + " name  " + database.getChapter(list.get(position).getName()).getName());
        // Each getChapter call is a separate lookup by chapter name alone, and only a stored value
        // of exactly 1 hides the button.
        if (database.getChapter(list.get(position).getName()).getDownloaded() == 1) {
            Log.e("thuutai", "hide Download download " + database.getChapter(list.get(position).getName()).getDownloaded() + " reading  " + database.getChapter(list.get(position).getName()).getReading() + " name  " + database.getChapter(list.get(position).getName()).getName());
            holder.download.setVisibility(View.GONE);
        }
        // With no value stored for this comic the default 0 matches, so the first row is green
        // until a row is tapped.
        if (preferences.getInt(comicTitle, 0) == position) {
            view.setBackgroundColor(Color.GREEN);
        }
        holder.chapter_name.setText(list.get(position).getName());
        holder.date_time.setText(list.get(position).getDate());
        // When the map has no entry for this chapter, String.valueOf(null) yields the text null,
        // which replace turns into an empty string.
        if (GlobalVar.statusDownload.get(list.get(position)) == null)
            holder.percent.setText(String.valueOf(
                    GlobalVar.statusDownload.get(list.get(position)))
                    .replace("null", ""));
        else {
            int status = GlobalVar.statusDownload.get(list.get(position));
            // 0 shows pending, 1 to 89 shows the number (for example 45 gives "45 % "), and values
            // above 90 show complete; 90 itself and negative values leave the text as inflated.
            if (status == 0) {
                holder.percent.setText(R.string.pending);
            } else if (status > 0 && status < 90) {
                holder.percent.setText(status + " % ");
            } else if (status > 90) {
                holder.percent.setText(R.string.complete);
            }
        }

        holder.chapter_name.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                parsePage = new AsynTaskParsePage(activity, list.get(position)
                        .getName(), activity.getResources().getString(
                        R.string.connecttoserver), list.get(position), comic);
                // The task is started first and the tapped position is then committed, so the next
                // redraw highlights this row.
                parsePage.execute();
                editor.putInt(comicTitle, position);
                editor.commit();

            }
        });
        holder.download.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                AsynTaskDownloadPage downloadPage = new AsynTaskDownloadPage(
                        activity, comicTitle, "connect to server ...",
                        comicTitle, list.get(position), comic);
                downloadPage.execute();
                editor.putInt(comicTitle, position);
                editor.commit();
            }
        });

        return view;
    }

    /**
     * Replaces the list only; the caller has to call notifyDataSetChanged for the shown rows to
     * change.
     */
    public void setlist(ArrayList<Chapter> result) {
        this.list = result;

    }

    private class ViewHolder {

        TextView chapter_name;
        TextView date_time;
        TextView percent;
        Button download;
    }
}
