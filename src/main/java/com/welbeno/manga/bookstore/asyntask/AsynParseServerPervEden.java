/*
 * Downloads 23 fixed directory pages from one comic site in a background task, collects each
 * listed comic's name and absolute link, and hands them to the home screen. AsyncTask runs
 * onPreExecute on the UI thread first to build the progress dialog. It then runs doInBackground
 * off the UI thread, and onProgressUpdate and onPostExecute run back on the UI thread, reusing
 * that dialog. Each comic is both written to ComicDatabase and returned in a list that becomes the
 * adapter's content and the activity's raw list.
 */
package com.welbeno.manga.bookstore.asyntask;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welbeno.manga.bookstore.R;
import com.welbeno.manga.bookstore.activity.HomeActivity;
import com.welbeno.manga.bookstore.adapter.ComicHomeAdapter;
import com.welbeno.manga.bookstore.database.ComicDatabase;
import com.welbeno.manga.bookstore.model.Comic;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class AsynParseServerPervEden extends AsyncTask<String, Integer, ArrayList<Comic>> {
    /**
     * Holds the most recently fetched page; each loop pass overwrites it, so after the task it is
     * the last page that loaded.
     */
    public Document doc;
    ProgressDialog progressDialog;
    ComicHomeAdapter adapter;
    HomeActivity activity;
    String progressMessage, progressTitle;
    ComicDatabase comicDatabase;

    public AsynParseServerPervEden(ComicHomeAdapter adapter, HomeActivity activity, String progressMessage, String progressTitle) {
        this.adapter = adapter;
        this.activity = activity;
        this.progressMessage = progressMessage;
        this.progressTitle = progressTitle;
        // The database helper is built from the activity when the task is created, and
        // doInBackground uses it later on the worker thread.
        this.comicDatabase = new ComicDatabase(activity);
    }

    /**
     * Pages are fetched in array order, and the array length is also the denominator of the
     * progress percentage.
     */
    public static String[] IndexUrls = new String[]{"http://www.perveden.com/en-directory/", "http://www.perveden.com/en-directory/?page=2", "http://www.perveden.com/en-directory/?page=3", "http://www.perveden.com/en-directory/?page=4", "http://www.perveden.com/en-directory/?page=5", "http://www.perveden.com/en-directory/?page=6", "http://www.perveden.com/en-directory/?page=7", "http://www.perveden.com/en-directory/?page=8", "http://www.perveden.com/en-directory/?page=9", "http://www.perveden.com/en-directory/?page=10", "http://www.perveden.com/en-directory/?page=11", "http://www.perveden.com/en-directory/?page=12", "http://www.perveden.com/en-directory/?page=13", "http://www.perveden.com/en-directory/?page=14", "http://www.perveden.com/en-directory/?page=15", "http://www.perveden.com/en-directory/?page=16", "http://www.perveden.com/en-directory/?page=17", "http://www.perveden.com/en-directory/?page=18", "http://www.perveden.com/en-directory/?page=19", "http://www.perveden.com/en-directory/?page=20", "http://www.perveden.com/en-directory/?page=21", "http://www.perveden.com/en-directory/?page=22", "http://www.perveden.com/en-directory/?page=23"};

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(progressMessage);
        progressDialog.setTitle(progressTitle);
        progressDialog.setIndeterminate(false);
        // A maximum of 100 lets the values published from doInBackground act directly as
        // percentages.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(ArrayList<Comic> result) {
        progressDialog.dismiss();
        // Nothing loaded: the device is offline or the site did not answer.
        if (result.size() == 0) {
            Toast.makeText(activity, R.string.moWifihay3GdeTaiTruyen, Toast.LENGTH_SHORT).show();
        }
        // An empty result is still applied, so a failed load clears the list shown before; the
        // adapter and the activity receive the same list instance.
        adapter.setList(result);
        adapter.notifyDataSetChanged();
        activity.setRawList(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Zero is published only after the first page finishes, so the connecting message stays up
        // while the second page is being fetched.
        if (values[0] == 0)
            progressDialog.setMessage("connecting to server ...");
        else
            progressDialog.setMessage(activity.getResources().getString(R.string.init));
        progressDialog.setProgress(values[0]);
        super.onProgressUpdate(values);

    }

    @Override
    protected ArrayList<Comic> doInBackground(String... params) {
        // params is not read; the URLs come only from IndexUrls.
        ArrayList<Comic> list = new ArrayList<>();
        for (int j = 0; j < IndexUrls.length; j++) {
            try {
                doc = Jsoup.connect(IndexUrls[j]).timeout(10000).get();

            } catch (IOException ex) {
                ex.printStackTrace();
                continue;
            }

            Elements e = doc.select("a.openManga");
            int count = e.size();
            for (int i = 0; i < count; i++) {
                // getElementsByTag includes the anchor itself, so the name is that anchor's text
                // and the link is the site root plus its href.
                String comic_name = e.get(i).getElementsByTag("a").text();
                String comic_link = "http://www.perveden.com" + e.get(i).getElementsByTag("a").attr("href");
                // Each comic is inserted with fixed extra arguments, while the returned list gets
                // the two-argument Comic; nothing here filters duplicates across pages.
                comicDatabase.insertComics(new Comic(comic_name, comic_link,0,0,8));
                list.add(new Comic(comic_name, comic_link));
            }
            // Progress counts the pages done before this one: index 22 of 23 gives 2200 / 23 = 95,
            // so the bar stops short of 100 before the dialog closes.
            publishProgress(j * 100 / (IndexUrls.length));
        }

        return list;
    }

}
