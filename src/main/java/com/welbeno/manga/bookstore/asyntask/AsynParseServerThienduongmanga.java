/*
 * Fetches one comic listing page, passed as the first execute argument, in a background task. Each
 * row of the page's first table becomes a comic name and absolute link for the home screen. The
 * dialog built in onPreExecute is updated once per row and dismissed in onPostExecute, which
 * passes the list to the adapter and the activity. Every parsed comic is also inserted into
 * ComicDatabase.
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
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AsynParseServerThienduongmanga extends AsyncTask<String, Integer, ArrayList<Comic>> {
    public Document doc;
    ProgressDialog progressDialog;
    ComicHomeAdapter adapter;
    HomeActivity activity;
    String progressMessage, progressTitle;
    ComicDatabase comicDatabase;

    public AsynParseServerThienduongmanga(ComicHomeAdapter adapter, HomeActivity activity, String progressMessage, String progressTitle) {
        this.adapter = adapter;
        this.activity = activity;
        this.progressMessage = progressMessage;
        this.progressTitle = progressTitle;
        // Created from the activity when the task is built and used later from doInBackground.
        comicDatabase = new ComicDatabase(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(progressMessage);
        progressDialog.setTitle(progressTitle);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(ArrayList<Comic> result) {
        // Dismissing first closes the dialog whether or not any comics were found.
        progressDialog.dismiss();
        // Nothing loaded: the device is offline or the site did not answer.
        if (result.size() == 0) {
            Toast.makeText(activity, R.string.moWifihay3GdeTaiTruyen, Toast.LENGTH_SHORT).show();
        }
        adapter.setList(result);
        adapter.notifyDataSetChanged();
        activity.setRawList(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Row 0 publishes 0, so the connecting message stays up while the first row is being
        // handled.
        if (values[0] == 0)
            progressDialog.setMessage("connecting to server ...");
        else
            progressDialog.setMessage("Downloading....");
        progressDialog.setProgress(values[0]);
        super.onProgressUpdate(values);

    }

    @Override
    protected ArrayList<Comic> doInBackground(String... params) {
        ArrayList<Comic> list = new ArrayList<>();
        // execute must be given at least one argument; only the first is read, and with none this
        // indexing throws.
        String serverUrl = params[0];
        try {
            // Timeout is 6 seconds; on failure the empty list is returned, which sends
            // onPostExecute down its no-data branch.
            doc = Jsoup.connect(serverUrl).timeout(6000).get();

        } catch (IOException ex) {
            ex.printStackTrace();
            return list;
        }

        // Only the first divTable is read; a page without one, such as an error page, gives the
        // empty list. The selector takes rows of either class in document order.
        if (doc.getElementsByClass("divTable").isEmpty()) {
            return list;
        }
        Elements childs = doc.getElementsByClass("divTable").get(0).select("div.divRow, div.divRow2");
        int count = childs.size();
        for (int i = 0; i < count; i++) {
            // Only the first divCell of a row is read, and only its first anchor supplies the
            // link.
            Element e = childs.get(i).getElementsByClass("divCell").get(0);
            // The href is trimmed before being appended to the site root.
            String link = "http://thienduongmanga.com" + e.getElementsByTag("a").get(0).attr("href").trim();
            // Keeps the text before the first "(", trimmed; "Name (12)" gives "Name", and a text
            // without one is kept whole.
            String title = e.text().split("\\(")[0].trim();
            comicDatabase.insertComics(new Comic(title, link,0,0,2));
            list.add(new Comic(title, link));
            // Progress is counted per row: with 50 rows, the last call publishes 49 * 100 / 50 =
            // 98. With no rows the loop never runs, so count is never zero in this division.
            publishProgress(i * 100 / (count));
        }

        return list;
    }
}
